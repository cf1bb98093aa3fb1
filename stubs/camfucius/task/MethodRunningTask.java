// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.task;

import java.lang.reflect.InvocationTargetException;

public class MethodRunningTask implements Runnable
{
  private final Object target;
  private final String methodName;

  public MethodRunningTask(Object target, String methodName)
  {
    this.target = target;
    this.methodName = methodName;
  }

  public void run()
  {
    try
    {
      target.getClass().getMethod(methodName).invoke(target);
    }
    catch (InvocationTargetException e)
    {
      e.getCause().printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
