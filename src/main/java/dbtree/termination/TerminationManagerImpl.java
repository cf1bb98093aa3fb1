/*
 * Keeps TerminationListeners and runs shutdown in two passes: every listener is asked first, and
 * they are told to terminate only if none vetoed. Add and remove lock on this object, and
 * terminate copies the list under the same lock.
 */
package dbtree.termination;

import java.util.ArrayList;
import java.util.List;

public class TerminationManagerImpl implements TerminationManager
{
  /**
   * A raw list that allows duplicates: a listener added twice is asked twice, and a remove drops
   * one occurrence.
   */
  private List listeners = new ArrayList();

  public synchronized void addTerminationListener(TerminationListener t)
  {
    listeners.add(t);
  }

  public synchronized void removeTerminationListener(TerminationListener t)
  {
    listeners.remove(t);
  }

  /**
   * Asks every listener; the first veto stops the termination and is returned.
   * Otherwise every listener terminates and null is returned.
   */
  public TerminationVeto terminate()
  {
    List copy;
    synchronized (this)
    {
      // Working on a copy lets listeners add or remove listeners during callbacks. Those changes
      // take effect only in a later terminate call.
      copy = new ArrayList(listeners);
    }
    TerminationEvent event = new TerminationEvent()
    {
      public TerminationManagerImpl getTerminationManager()
      {
        return TerminationManagerImpl.this;
      }
    };
    for (int i = 0; i < copy.size(); i++)
    {
      TerminationVeto veto = ((TerminationListener) copy.get(i)).terminationAcceptable(event);
      if (veto != null)
      {
        return veto;
      }
    }
    // Reached only when every listener accepted, so no listener terminates after a veto.
    for (int i = 0; i < copy.size(); i++)
    {
      ((TerminationListener) copy.get(i)).terminate(event);
    }
    return null;
  }
}
