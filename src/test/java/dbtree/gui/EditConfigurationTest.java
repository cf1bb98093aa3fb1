/*
 * Drives the edit-configuration dialog through the frame's menu: invalid XML must leave both the
 * file and the in-memory configuration untouched, and valid text must replace the configuration
 * everywhere.
 */
package dbtree.gui;

import static org.junit.Assert.assertEquals;

import dbtree.DBTreeFixture;
import dbtree.FileConfig;
import dbtree.configuration.ConfigurationReader;
import dbtree.configuration.DBTreeConfiguration;

import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EditConfigurationTest
{
  @Test(timeout = 60000)
  public void editedTextReplacesTheConfigurationAndABadOneChangesNothing() throws Exception
  {
    DBTreeFixture.newHome();
    FileConfig.getDBTreeDirectory().mkdir();
    final DBTreeConfiguration configuration = DBTreeFixture.configuration("edit");
    configuration.save();
    String before = Files.readString(FileConfig.getConfigurationFile().toPath());
    final DBTreeFrame frame = new DBTreeFrame(configuration);
    // Creates the frame's new-connection dialog before the edit, so the final check shows that an
    // existing dialog sees the new connection name.
    frame.getNewConnectionDialog();
    // The edit item is taken by position: the second item of the first menu.
    final JMenuItem editItem = frame.getJMenuBar().getMenu(0).getItem(1);

    // invokeLater, because the click opens a modal dialog that would block invokeAndWait.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        editItem.doClick();
      }
    });
    final EditConfigurationDialog dialog = (EditConfigurationDialog) DBTreeFixture.waitForWindow(EditConfigurationDialog.class, null);
    // Inserting an unclosed element makes the text invalid XML.
    dialog.text.setText(dialog.text.getText().replace("<TempDir>", "<TempDir><oops>"));
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        dialog.save();
      }
    });
    DBTreeFixture.close(DBTreeFixture.waitForWindow(JDialog.class, "was not saved"));
    // After the failed save the file is byte-for-byte what it was.
    assertEquals(before, Files.readString(FileConfig.getConfigurationFile().toPath()));
    assertEquals(1, configuration.getDBTreeConnectionCount());

    // Valid new text is built from the configuration's own XML with only the connection name
    // changed.
    final String edited = configuration.toXML().toString().replace("<name>Shop</name>", "<name>Warehouse</name>");
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        dialog.text.setText(edited);
        dialog.save();
      }
    });
    // the menu's handler goes on once the modal dialog has closed
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
      }
    });
    assertEquals("Warehouse", configuration.getDBTreeConnection(0).getName());
    assertEquals("Warehouse", ConfigurationReader.readConfiguration(FileConfig.getConfigurationFile()).getDBTreeConnection(0).getName());
    assertEquals("Warehouse", frame.getNewConnectionDialog().getSelectedDBTreeConnectionConfiguration().getName());
    DBTreeFixture.close(frame);
  }
}
