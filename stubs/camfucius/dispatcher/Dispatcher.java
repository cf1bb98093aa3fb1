// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.dispatcher;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class Dispatcher
{
  private final Class listenerInterface;
  private final List listeners = new ArrayList();
  private Object proxy;

  public Dispatcher(Class listenerInterface)
  {
    this.listenerInterface = listenerInterface;
  }

  public synchronized Object getListenerProxy()
  {
    if (proxy == null)
    {
      proxy = Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class[] {listenerInterface},
          new Handler());
    }
    return proxy;
  }

  public synchronized void addListener(Object l)
  {
    listeners.add(l);
  }

  public synchronized void removeListener(Object l)
  {
    listeners.remove(l);
  }

  private synchronized Object[] copyListeners()
  {
    return listeners.toArray();
  }

  private class Handler implements InvocationHandler
  {
    public Object invoke(Object self, Method method, Object[] args) throws Throwable
    {
      if (method.getDeclaringClass() == Object.class)
      {
        String name = method.getName();
        if (name.equals("equals"))
        {
          return Boolean.valueOf(self == args[0]);
        }
        if (name.equals("hashCode"))
        {
          return Integer.valueOf(System.identityHashCode(self));
        }
        return "Dispatcher proxy for " + listenerInterface.getName();
      }
      Object[] targets = copyListeners();
      for (int i = 0; i < targets.length; i++)
      {
        try
        {
          method.invoke(targets[i], args);
        }
        catch (InvocationTargetException e)
        {
          throw e.getCause();
        }
      }
      return null;
    }
  }
}
