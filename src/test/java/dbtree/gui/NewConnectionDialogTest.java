/*
 * Opens the new-connection dialog, checks that a wrong password is reported while the dialog stays
 * open, then connects with the right one and expects a connection panel whose connection sees the
 * shop tables.
 */
package dbtree.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dbtree.DBTreeFixture;
import dbtree.configuration.DBTreeConfiguration;
import dbtree.gui.connectionpanel.ConnectionPanel;
import dbtree.gui.notebook.NotebookTabPanel;

import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class NewConnectionDialogTest
{
  @Test(timeout = 60000)
  public void aFailedConnectionIsReportedAndOkThenOpensTheConnectionInATab() throws Exception
  {
    DBTreeFixture.newHome();
    // The tables are made first; the configuration then points at the same named in-memory
    // database.
    DBTreeFixture.shop("dialog");
    DBTreeConfiguration configuration = DBTreeFixture.configuration("dialog");
    final DBTreeFrame frame = new DBTreeFrame(configuration);
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        // invokeLater, since the dialog is modal and showing it blocks the calling thread.
        frame.showNewConnectionDialog();
      }
    });
    final NewConnectionDialog dialog = (NewConnectionDialog) DBTreeFixture.waitForWindow(NewConnectionDialog.class, null);
    assertEquals("Shop", dialog.getSelectedDBTreeConnectionConfiguration().getName());

    // The fixture's user has the empty password, so any other text makes H2 refuse the login.
    dialog.passwordField.setText("wrong");
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        dialog.connect();
      }
    });
    DBTreeFixture.close(DBTreeFixture.waitForWindow(JDialog.class, "Could not connect"));
    assertTrue(dialog.isShowing());

    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        dialog.passwordField.setText("");
        dialog.connect();
      }
    });
    // An empty task queued behind connect's work, so the checks run after it finishes.
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
      }
    });
    assertEquals(1, frame.getConnectionPanelCount());
    ConnectionPanel panel = frame.getConnectionPanel(0);
    assertTrue(panel.getSelectedTab() instanceof NotebookTabPanel);
    ResultSet rs = panel.getDBTreeConnection().createStatement().executeQuery("select count(*) from customer");
    rs.next();
    // CUSTOMER was created with two rows.
    assertEquals(2, rs.getInt(1));
    DBTreeFixture.close(frame);
  }
}
