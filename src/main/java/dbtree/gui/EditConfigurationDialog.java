/*
 * Modal dialog that shows the running configuration as XML text and, on Save, parses the edited
 * text and copies its drivers, connections, temp directory and tools jar into the existing
 * configuration object before saving it. The object is updated in place, so everything holding
 * that reference sees the change. Parsing happens before anything is removed, so text that fails
 * to read leaves the running configuration as it was.
 */
package dbtree.gui;

import dbtree.configuration.ConfigurationReader;
import dbtree.configuration.DBTreeConfiguration;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The configuration's XML to edit; saving reads it with ConfigurationReader's
 * rules and replaces the running configuration's drivers and connections.
 */
public class EditConfigurationDialog extends JDialog
{
  DBTreeConfiguration configuration;
  JTextArea text;

  public EditConfigurationDialog(Frame owner, DBTreeConfiguration configuration)
  {
    // true makes the dialog modal, so setVisible(true) blocks the caller until the dialog is
    // hidden.
    super(owner, "Edit Configuration", true);
    this.configuration = configuration;
    // The text starts as the configuration's own XML serialization, 30 rows by 90 columns.
    text = new JTextArea(configuration.toXML().toString(), 30, 90);
    text.setFont(new Font("Monospaced", Font.PLAIN, 12));

    JButton save = new JButton("Save");
    save.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        save();
      }
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(save);
    buttons.add(cancel);

    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(owner);
  }

  /**
   * @return whether the text was read and saved; if not the error is shown
   * and the configuration is left as it was.
   */
  public boolean save()
  {
    try
    {
      DBTreeConfiguration edited;
      // ConfigurationReader takes a File, so the text goes through a temporary file that the
      // finally block deletes whether reading succeeds or not.
      File file = File.createTempFile("dbtree-config", ".xml");
      try
      {
        Files.writeString(file.toPath(), text.getText());
        edited = ConfigurationReader.readConfiguration(file);
      }
      finally
      {
        file.delete();
      }
      // Clearing starts only after the edited text was read without error; an exception after this
      // point, for example from configuration.save(), leaves the in-memory configuration already
      // replaced.
      configuration.removeAllDBTreeDrivers();
      configuration.removeAllDBTreeConnections();
      for (int i = 0; i < edited.getDBTreeDriverCount(); i++)
      {
        configuration.addDBTreeDriver(edited.getDBTreeDriver(i));
      }
      for (int i = 0; i < edited.getDBTreeConnectionCount(); i++)
      {
        configuration.addDBTreeConnection(edited.getDBTreeConnection(i));
      }
      configuration.setTempDirectory(edited.getTempDirectory());
      configuration.setToolsJar(edited.getToolsJar());
      configuration.save();
      setVisible(false);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "The configuration was not saved: " + e.getMessage(), "Edit Configuration", JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }
}
