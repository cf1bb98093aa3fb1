/*
 * Tests the termination manager. Every listener is asked whether exit is acceptable before any
 * listener is told to terminate, all in registration order, and removed listeners take no part.
 * The first veto stops the asking, keeps the main window open and shows its reason in a dialog.
 * Each listener records its calls in the shared list, as its name plus "?" for the question and
 * "!" for termination, so the order of calls can be checked as one string.
 */
package dbtree.termination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dbtree.DBTreeFixture;
import dbtree.configuration.DBTreeConfiguration;
import dbtree.gui.DBTreeFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.junit.Test;

public class TerminationTest
{
  /**
   * JUnit 4 creates a new instance for each test, so this list starts empty in each one.
   */
  List calls = new ArrayList();

  /**
   * A null veto text gives a listener that accepts by returning no veto. Any other text becomes
   * the reason of the veto it returns.
   */
  TerminationManager.TerminationListener listener(final String name, final String veto)
  {
    return new TerminationManager.TerminationListener()
    {
      public TerminationManager.TerminationVeto terminationAcceptable(TerminationManager.TerminationEvent e)
      {
        calls.add(name + "?");
        return veto == null ? null : new TerminationManager.TerminationVeto()
        {
          public String getVetoReason()
          {
            return veto;
          }
        };
      }

      public void terminate(TerminationManager.TerminationEvent e)
      {
        calls.add(name + "!");
      }
    };
  }

  @Test
  public void everyListenerIsAskedThenTerminatedInOrder()
  {
    TerminationManagerImpl manager = new TerminationManagerImpl();
    manager.addTerminationListener(listener("a", null));
    manager.addTerminationListener(listener("b", null));
    TerminationManager.TerminationListener removed = listener("c", "no");
    manager.addTerminationListener(removed);
    // The removed listener would veto with "no", so the null result below also shows that it is no
    // longer asked.
    manager.removeTerminationListener(removed);

    // With no veto, terminate() returns null, and both listeners are asked before either is
    // terminated: a?, b?, then a!, b!.
    assertNull(manager.terminate());
    assertEquals("[a?, b?, a!, b!]", calls.toString());
  }

  @Test
  public void theFirstVetoStopsTheExitAndTheWindowShowsItsReason() throws Exception
  {
    // The listeners go on the manager from the factory, which the frame's exit is expected to
    // consult. The finally block removes them again so they cannot affect later uses of that
    // manager.
    TerminationManager manager = TerminationManagerFactory.getInstance();
    TerminationManager.TerminationListener first = listener("first", null);
    TerminationManager.TerminationListener veto = listener("veto", "A query is still running");
    // This listener would veto too, but the expected calls show it is never reached once the
    // earlier veto stops the asking.
    TerminationManager.TerminationListener last = listener("last", "never asked");
    manager.addTerminationListener(first);
    manager.addTerminationListener(veto);
    manager.addTerminationListener(last);
    final DBTreeFrame frame = new DBTreeFrame(new DBTreeConfiguration());
    try
    {
      // exit() runs on the Swing event thread, which leaves this thread free to find and close the
      // dialog it opens.
      javax.swing.SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          frame.exit();
        }
      });
      DBTreeFixture.close(DBTreeFixture.waitForWindow(JDialog.class, "A query is still running"));
      // Only the first two listeners were asked, none was terminated, and the frame is still
      // displayable.
      assertEquals("[first?, veto?]", calls.toString());
      assertTrue(frame.isDisplayable());
    }
    finally
    {
      manager.removeTerminationListener(first);
      manager.removeTerminationListener(veto);
      manager.removeTerminationListener(last);
      DBTreeFixture.close(frame);
    }
  }
}
