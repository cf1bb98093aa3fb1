// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.exception;

import java.util.ArrayList;
import java.util.List;

public class ExceptionHandler
{
  private static final List listeners = new ArrayList();
  private static boolean installed = false;

  public static synchronized void addExceptionHandlerListener(ExceptionHandlerListener l)
  {
    listeners.add(l);
    if (!installed)
    {
      installed = true;
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
      {
        public void uncaughtException(Thread thread, Throwable throwable)
        {
          throwable.printStackTrace();
          Object[] targets;
          synchronized (ExceptionHandler.class)
          {
            targets = listeners.toArray();
          }
          for (int i = 0; i < targets.length; i++)
          {
            ((ExceptionHandlerListener) targets[i]).exceptionOccurred(thread, throwable);
          }
        }
      });
    }
  }
}
