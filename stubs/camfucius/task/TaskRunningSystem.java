// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.task;

import java.util.LinkedList;

public class TaskRunningSystem
{
  private static TaskRunner globalTaskRunner;

  public static synchronized TaskRunner getGlobalTaskRunner()
  {
    if (globalTaskRunner == null)
    {
      globalTaskRunner = new TaskRunner();
    }
    return globalTaskRunner;
  }

  public static class TaskRunner
  {
    private final LinkedList tasks = new LinkedList();

    TaskRunner()
    {
      Thread thread = new Thread(new Runnable()
      {
        public void run()
        {
          runTasks();
        }
      }, "camfucius-task-runner");
      thread.setDaemon(true);
      thread.start();
    }

    public void addImmediateTask(Runnable task)
    {
      synchronized (tasks)
      {
        tasks.addFirst(task);
        tasks.notifyAll();
      }
    }

    public void addAsapTask(Runnable task)
    {
      synchronized (tasks)
      {
        tasks.addLast(task);
        tasks.notifyAll();
      }
    }

    private void runTasks()
    {
      while (true)
      {
        Runnable task;
        synchronized (tasks)
        {
          while (tasks.isEmpty())
          {
            try
            {
              tasks.wait();
            }
            catch (InterruptedException e)
            {
              return;
            }
          }
          task = (Runnable) tasks.removeFirst();
        }
        try
        {
          task.run();
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
      }
    }
  }
}
