/*
 * Starts the program through Driver.main on a background thread, then watches for the windows it
 * opens in a fresh home directory: the empty-configuration message and the main frame on a first
 * run, or the new-connection dialog once an old configuration file has been copied into place.
 */
package dbtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dbtree.configuration.DBTreeConfiguration;
import dbtree.gui.DBTreeFrame;
import dbtree.gui.NewConnectionDialog;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class StartTest
{
  /**
   * Daemon thread, so a main that keeps blocking cannot stop the JVM from exiting after the tests.
   */
  void startDriver()
  {
    Thread main = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          Driver.main(new String[0]);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    main.setDaemon(true);
    main.start();
  }

  /**
   * Disposes every window after each test so the next test's waitForWindow cannot find a leftover.
   */
  @After
  public void closeWindows() throws Exception
  {
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++)
    {
      DBTreeFixture.close(windows[i]);
    }
  }

  @Test(timeout = 60000)
  public void firstRunMakesTheFoldersAndSaysTheConfigurationIsEmpty() throws Exception
  {
    File home = DBTreeFixture.newHome();
    startDriver();
    DBTreeFixture.close(DBTreeFixture.waitForWindow(JDialog.class, "Your Configuration is empty"));
    assertTrue(new File(home, "DBTree/sessions").isDirectory());
    assertTrue(((Frame) DBTreeFixture.waitForWindow(DBTreeFrame.class, null)).getTitle().indexOf(Driver.VERSION) != -1);

    // an uncaught exception is shown over the window
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        // Thrown on the event thread with no handler here, so the program's own handling must turn
        // it into a dialog whose labels hold this message.
        throw new IllegalStateException("broken on the event thread");
      }
    });
    DBTreeFixture.close(DBTreeFixture.waitForWindow(JDialog.class, "broken on the event thread"));
  }

  @Test(timeout = 60000)
  public void anOldConfigurationIsCopiedAndTheNewConnectionDialogOpens() throws Exception
  {
    DBTreeFixture.newHome();
    DBTreeConfiguration configuration = DBTreeFixture.configuration("start");
    // The folder must exist before save writes into it.
    FileConfig.getDBTreeDirectory().mkdir();
    configuration.save();
    // Moving the saved file to user.home recreates the old location that start-up is expected to
    // copy from.
    FileConfig.getConfigurationFile().renameTo(FileConfig.getOldConfigurationFile());

    startDriver();
    NewConnectionDialog dialog = (NewConnectionDialog) DBTreeFixture.waitForWindow(NewConnectionDialog.class, null);
    assertTrue(FileConfig.getConfigurationFile().exists());
    assertEquals(7, dialog.getSelectedDBTreeConnectionConfiguration().getConnectionId());
    assertEquals("sa", dialog.getUser());
  }
}
