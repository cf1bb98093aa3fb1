/*
 * Main window holding one ConnectionPanel per open connection in a tabbed pane, driven from the
 * File menu. New connections come from a NewConnectionDialog that is created lazily and reused;
 * editing the configuration drops it so the next one is rebuilt. Closing the window and the Exit
 * item both go through exit(), which asks the TerminationManager first. Saving a tab writes its
 * XML to a file and then retitles the tab after that file.
 */
package dbtree.gui;

import camfucius.io.IOUtils;
import camfucius.xml.XmlElement;

import dbtree.Driver;
import dbtree.configuration.DBTreeConfiguration;
import dbtree.configuration.DBTreeConnectionConfiguration;
import dbtree.gui.connectionpanel.ConnectionPanel;
import dbtree.gui.connectionpanel.Saveable;
import dbtree.model.DBTreeConnection;
import dbtree.termination.TerminationManager;
import dbtree.termination.TerminationManagerFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * The main window: a tab for each open connection.
 */
public class DBTreeFrame extends JFrame
{
  DBTreeConfiguration configuration;
  JTabbedPane connectionTabs = new JTabbedPane();
  NewConnectionDialog newConnectionDialog = null;

  public DBTreeFrame(DBTreeConfiguration configuration)
  {
    super("DBTree " + Driver.VERSION);
    this.configuration = configuration;
    getContentPane().add(connectionTabs);

    JMenu file = new JMenu("File");
    file.setMnemonic('F');
    // The labels double as action commands that MenuListener compares against, so renaming an item
    // means changing both places.
    String[] items = {"New Connection", "Edit Configuration", "Save", "Exit"};
    MenuListener listener = new MenuListener();
    for (int i = 0; i < items.length; i++)
    {
      JMenuItem item = new JMenuItem(items[i]);
      item.addActionListener(listener);
      file.add(item);
    }
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(file);
    setJMenuBar(menuBar);

    // The frame ignores the close button itself so that the window listener can route closing
    // through exit() and honour a veto.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        exit();
      }
    });
    setSize(1000, 700);
    setLocationRelativeTo(null);
  }

  private class MenuListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      String command = e.getActionCommand();
      if (command.equals("New Connection"))
      {
        showNewConnectionDialog();
      }
      else if (command.equals("Edit Configuration"))
      {
        new EditConfigurationDialog(DBTreeFrame.this, configuration).setVisible(true);
        // The edit dialog is modal, so this runs after it closes; dropping the cached dialog makes
        // the next one list the edited connections.
        newConnectionDialog = null;
      }
      else if (command.equals("Save"))
      {
        saveSelectedTab();
      }
      else
      {
        // Any command other than the first three, which here is only Exit.
        exit();
      }
    }
  }

  /**
   * Exits through the TerminationManager; a veto's reason is shown and the program stays.
   */
  public void exit()
  {
    TerminationManager.TerminationVeto veto = TerminationManagerFactory.getInstance().terminate();
    if (veto == null)
    {
      // System.exit does not return, so the message below is reached only when a veto came back.
      System.exit(0);
    }
    JOptionPane.showMessageDialog(this, veto.getVetoReason(), "Exit", JOptionPane.WARNING_MESSAGE);
  }

  public NewConnectionDialog getNewConnectionDialog()
  {
    if (newConnectionDialog == null)
    {
      newConnectionDialog = new NewConnectionDialog(this, configuration);
    }
    return newConnectionDialog;
  }

  public void showNewConnectionDialog()
  {
    NewConnectionDialog dialog = getNewConnectionDialog();
    dialog.setVisible(true);
    // choseCancel is reset on each show and cleared only by a successful connect, so this branch
    // runs only with an open connection.
    if (!dialog.choseCancel())
    {
      try
      {
        addNewConnection(dialog.getSelectedDBTreeConnectionConfiguration(), dialog.getSelectedConnection(), dialog.getUser(), true);
      }
      catch (SQLException e)
      {
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, "Could not read the database's structure: " + e.getMessage());
      }
    }
  }

  /**
   * Adds a tab for the connection.
   * @param addWorkbook whether to open a first workbook tab in it.
   */
  public ConnectionPanel addNewConnection(DBTreeConnectionConfiguration configuration, DBTreeConnection connection, String user, boolean addWorkbook) throws SQLException
  {
    ConnectionPanel connectionPanel = new ConnectionPanel(connection);
    // The tab title is the configuration's name and the tooltip is user@url.
    connectionTabs.addTab(configuration.getName(), null, connectionPanel, user + "@" + configuration.getUrl());
    connectionTabs.setSelectedComponent(connectionPanel);
    if (addWorkbook)
    {
      connectionPanel.setSelectedTab(connectionPanel.addNewWorkbookTab());
    }
    return connectionPanel;
  }

  public int getConnectionPanelCount()
  {
    return connectionTabs.getTabCount();
  }

  public ConnectionPanel getConnectionPanel(int index)
  {
    // addNewConnection puts only ConnectionPanels into connectionTabs, which this cast relies on.
    return (ConnectionPanel) connectionTabs.getComponentAt(index);
  }

  /**
   * File > Save: writes the selected tab to its file, asking for one the first time.
   */
  public void saveSelectedTab()
  {
    ConnectionPanel connectionPanel = (ConnectionPanel) connectionTabs.getSelectedComponent();
    // With no connection tab open the selected component is null; a selected tab that is not
    // Saveable is ignored without a message.
    if (connectionPanel == null || !(connectionPanel.getSelectedTab() instanceof Saveable))
    {
      return;
    }
    Saveable saveable = (Saveable) connectionPanel.getSelectedTab();
    // Only the first save asks for a file; later saves overwrite the remembered file. Cancelling
    // the chooser leaves the tab without a file.
    if (saveable.getSaveFile() == null)
    {
      JFileChooser chooser = new JFileChooser();
      if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
      {
        return;
      }
      // The file is remembered before writing, so it stays set even if saveTab then fails.
      saveable.setSaveFile(chooser.getSelectedFile());
    }
    try
    {
      saveTab(saveable);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Could not save: " + e.getMessage());
    }
  }

  /**
   * Writes the tab to its file as a root holding TabClass and TabXml, the form Driver opens.
   */
  public static void saveTab(Saveable saveable) throws IOException
  {
    XmlElement root = new XmlElement("DBTreeTab");
    // Unlike the session form, the file holds no tab title; the tab is renamed after the file
    // instead.
    root.addChild("TabClass", saveable.getClass().getName());
    root.addChild("TabXml").addChild(saveable.toXML());
    File file = saveable.getSaveFile();
    Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n" + root);
    // The saveable's ConnectionPanel must be set and the saveable must be one of its tabs, since
    // both calls find the tab by component.
    saveable.getConnectionPanel().setConnectionPanelItemTitle(saveable, IOUtils.getMostAbstractFileName(file));
    saveable.getConnectionPanel().setConnectionPanelItemToolTipText(saveable, file.toString());
  }
}
