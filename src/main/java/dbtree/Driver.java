/*
 * Starts the application. It creates the working directories, loads the configuration (an empty
 * one if no file exists) and gives it to FastFileBasedCompiler before any window is built. It then
 * rebuilds the frames, connections and tabs recorded in the last-session XML file in the user's
 * home directory. If that file is missing or its restore throws, it opens one fresh frame instead.
 * Finally one SessionSaver is shared by an exit listener and a daemon thread that rewrites that
 * same session file every minute, so restore and saves all use one path.
 */
package dbtree;

import camfucius.exception.ExceptionHandler;
import camfucius.exception.GuiExceptionReporter;
import camfucius.io.IOUtils;
import camfucius.xml.XmlElement;
import camfucius.xml.XmlUtil;

import dbtree.configuration.ConfigurationReader;
import dbtree.configuration.DBTreeConfiguration;
import dbtree.configuration.DBTreeConnectionConfiguration;
import dbtree.dbscript.compiler.filebased.FastFileBasedCompiler;
import dbtree.gui.DBTreeFrame;
import dbtree.gui.NewConnectionDialog;
import dbtree.gui.connectionpanel.ConnectionPanel;
import dbtree.gui.connectionpanel.ConnectionPanelItem;
import dbtree.gui.connectionpanel.Saveable;
import dbtree.model.DBTreeConnection;
import dbtree.termination.TerminationManager;
import dbtree.termination.TerminationManagerFactory;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Keymap;

/**
 * This class contains a static main method to launch the
 * application.
 */
public class Driver
{
  public static final String VERSION = "0.8.1 Beta";

  /**
   * Make sure the DBTree directory and the sessions directory exist (create
   * if they don't), and copy the old configuration file over if there is no
   * current one.
   * @throws java.io.IOException if there is an exception creating the file structure.
   */
  private static void initializeFileStructureIfNeeded() throws IOException
  {
    // mkdir creates a single directory level, and its boolean result is not checked.
    File dbtreeDirectory = FileConfig.getDBTreeDirectory();
    if (!dbtreeDirectory.exists())
    {
      dbtreeDirectory.mkdir();
    }

    File sessionsDirectory = FileConfig.getSessionsDirectory();
    if (!sessionsDirectory.exists())
    {
      sessionsDirectory.mkdir();
    }

    File configFile = FileConfig.getConfigurationFile();
    File oldConfigFile = FileConfig.getOldConfigurationFile();

    // The old file is copied only when no current file exists, so an existing configuration is
    // never overwritten. With neither file present nothing is created, and main starts from an
    // empty configuration.
    if (!configFile.exists() && oldConfigFile.exists())
    {
      IOUtils.copyFile(oldConfigFile, configFile);
    }
  }

  /**
   * Run the DBTree application.
   *
   * @param args command line arguments - ignored.
   */
  public static void main(String args[]) throws Exception
  {
    initializeFileStructureIfNeeded();

    // Set before any Swing component is created, so every frame and dialog built afterwards uses
    // the cross-platform look and feel.
    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    // -- Read the configuration ----------
    File configFile = FileConfig.getConfigurationFile();
    // Starts as an empty configuration so the later steps always get a non-null object. A failing
    // read throws DBTreeConfigurationException out of main before any window appears.
    DBTreeConfiguration configuration = new DBTreeConfiguration();
    if (configFile.exists())
    {
      configuration = ConfigurationReader.readConfiguration(configFile);
    }

    // The compiler reads this static field, so it is assigned before any frame is created.
    FastFileBasedCompiler.config = configuration;

    // A throwaway JTextField is created only to reach its keymap. The keymap's name is printed,
    // and meta+F7 is bound there to the copy action.
    Keymap keymap = new JTextField().getKeymap();
    System.out.println(keymap.getName());
    // F7 with the meta modifier
    KeyStroke keystroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, InputEvent.META_DOWN_MASK);
    keymap.addActionForKeyStroke(keystroke, new DefaultEditorKit.CopyAction());

    File lastSessionFile = getLastSessionFile();
    // A failed restore is printed and followed by a fresh frame. Frames already opened before the
    // failure stay open.
    if (lastSessionFile.exists())
    {
      try
      {
        initFromLastSessionFile(lastSessionFile, configuration);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        initOther(configuration, configFile);
      }
    }
    else
    {
      initOther(configuration, configFile);
    }

    // One saver instance is shared by the exit listener and the auto-save thread, so both write
    // the session file the same way.
    final SessionSaver sessionSaver = new SessionSaver();

    TerminationManager tm = TerminationManagerFactory.getInstance();
    tm.addTerminationListener(new TerminationManager.TerminationListener()
    {
      public TerminationManager.TerminationVeto terminationAcceptable(TerminationManager.TerminationEvent e)
      {
        return null;
      }

      public void terminate(TerminationManager.TerminationEvent e)
      {
        try
        {
          // Save failures at exit are printed and swallowed, so they do not propagate out of
          // terminate.
          sessionSaver.saveSession(getLastSessionFile());
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    });


    Thread t = new Thread(new Runnable()
    {
      public void run()
      {
        // Loops for the life of the process, sleeping 60 * 1000 ms (one minute) before each save.
        // An interrupted sleep is ignored and the save still runs.
        while (true)
        {
          try
          {
            Thread.sleep(60 * 1000);
          }
          catch (Exception e1)
          {
            //  ignore
          }
          try
          {
            System.out.print("Auto-Saving...");
            sessionSaver.saveSession(getLastSessionFile());
          }
          catch (Exception e1)
          {
            e1.printStackTrace();
          }
          finally
          {
            // Because this is in finally, Done! is printed even when the save threw, after the
            // stack trace.
            System.out.println("Done!");
          }
        }
      }
    });


    // As a daemon, this endless loop does not keep the JVM running once the non-daemon threads
    // have ended.
    t.setDaemon(true);
    t.start();
  }

  /**
   * Opens one empty frame and registers it as the GUI target for reported exceptions. It then
   * opens the new-connection dialog when a configuration file exists, and otherwise shows a
   * message that the configuration is empty.
   */
  private static void initOther(DBTreeConfiguration configuration, File configFile)
  {
    DBTreeFrame frame = new DBTreeFrame(configuration);

    ExceptionHandler.addExceptionHandlerListener(new GuiExceptionReporter(frame));

    frame.setVisible(true);
    if (configFile.exists())
    {
      frame.showNewConnectionDialog();
    } else
    {
      JOptionPane.showMessageDialog(frame, "Your Configuration is empty.  To edit your configuration go to File/Edit Configuration.");
    }
  }


  /**
   * For each frame element it shows a new frame. For each connection element it presets that
   * frame's dialog with the configured connection found by connection-id and the saved user,
   * focuses the password box, and shows the dialog. Entries whose id matches no configured
   * connection, or which the user cancels, are skipped along with their tabs. Any parse or lookup
   * exception stops the rest of the restore.
   */
  private static void initFromLastSessionFile(File lastSessionFile, DBTreeConfiguration configuration) throws Exception
  {
    XmlElement root = XmlUtil.buildXmlElement(lastSessionFile);
    int cframe = root.getChildCount("frame");
    for (int iframe = 0; iframe < cframe; iframe++)
    {
      XmlElement eframe = root.getChild("frame", iframe);
      DBTreeFrame frame = new DBTreeFrame(configuration);

      frame.show();
      frame.toFront();
      // One dialog per frame is reused for every connection element, so its selection and user are
      // set again before each show.
      NewConnectionDialog dialog = frame.getNewConnectionDialog();
      int cconnection = eframe.getChildCount("connection");
      for (int iconnection = 0; iconnection < cconnection; iconnection++)
      {
        XmlElement econnection = eframe.getChild("connection", iconnection);
        long connectionId = econnection.getChild("connection-id").getLongValue();
        DBTreeConnectionConfiguration cc = configuration.getConnectionById(connectionId);
        if (cc != null)
        {
          dialog.setSelectedDBTreeConnectionConfiguration(cc);
          dialog.setUser(econnection.getChild("user").getValue());
          dialog.focusPasswordBox();
          dialog.show();
          // The connection and user are read back from the dialog after show, so they reflect what
          // the user finally chose, not only the preset values.
          if (!dialog.choseCancel())
          {
            DBTreeConnectionConfiguration connectionConfiguration = dialog.getSelectedDBTreeConnectionConfiguration();
            DBTreeConnection connection = dialog.getSelectedConnection();
            ConnectionPanel connectionPanel = frame.addNewConnection(connectionConfiguration, connection, dialog.getUser(), false);
            // dividerLocation is optional. When present it is parsed as an int, so a non-numeric
            // value throws and ends the restore.
            if (econnection.containsAttribute("dividerLocation"))
            {
              connectionPanel.setDividerLocation(Integer.parseInt(econnection.getAttribute("dividerLocation").getValue()));
            }
            int ctab = econnection.getChildCount("DBTreeTab");
            for (int itab = 0; itab < ctab; itab++)
            {
              XmlElement etab = econnection.getChild("DBTreeTab", itab);
              // A tab with a SaveableFile child is reloaded from the file at that path. Otherwise
              // its class, content and name are stored inline in the session element.
              if (etab.containsChild("SaveableFile"))
              {
                createFileBasedTab(etab.getChild("SaveableFile").getValue(), frame, connectionPanel);
              }
              else
              {
                createInlineTab(etab, frame, connectionPanel);
              }
            }
          }
        }
      }
    }
  }

  /**
   * The file's root holds TabClass, a class name, and TabXml, whose first child is the tab's
   * content. The class is instantiated by reflection with the panel's DBTreeConnection and cast to
   * ConnectionPanelItem and Saveable. It is then bound to the panel and file, loaded from the XML,
   * and added as the selected tab named from the file. Any exception is shown and printed, and the
   * restore moves on to the next tab.
   */
  private static void createFileBasedTab(String filename, DBTreeFrame dbTreeFrame, ConnectionPanel connectionPanel)
  {
    try
    {
      File saveFile = new File(filename);

      XmlElement root = XmlUtil.buildXmlElement(saveFile);
      XmlElement tabClassE = root.getChild("TabClass");
      XmlElement codeE = root.getChild("TabXml").getChild(0);

      Class tabClass = Class.forName(tabClassE.getValue());
      Constructor constructor = tabClass.getConstructor(DBTreeConnection.class);
      ConnectionPanelItem cpi = null;

      if (constructor == null)
      {
        constructor = tabClass.getConstructor(null);
      }
      else
      {
        cpi = (ConnectionPanelItem) constructor.newInstance(connectionPanel.getDBTreeConnection());
      }

      if (constructor == null)
      {
        JOptionPane.showMessageDialog(dbTreeFrame, "Couldn't open file!");
      }
      else if (cpi == null)
      {
        cpi = (ConnectionPanelItem) constructor.newInstance(null);
      }

      Saveable saveable = (Saveable) cpi;
      saveable.setConnectionPanel(connectionPanel);
      // Unlike an inline tab, this tab is given its save file, and both its title and tool tip
      // come from that file.
      saveable.setSaveFile(saveFile);
      saveable.initFromXML(codeE);
      connectionPanel.addTab(IOUtils.getMostAbstractFileName(saveFile), (JComponent) cpi);
      connectionPanel.setSelectedTab((JComponent) cpi);
      saveable.getConnectionPanel().setConnectionPanelItemToolTipText(saveable, saveFile.toString());

    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(dbTreeFrame, "The following error occured while trying to open: " + ex.getMessage());
      ex.printStackTrace();
    }
  }


  /**
   * Creates the tab by the same reflection as createFileBasedTab, but reads TabClass, TabXml and
   * TabName from the session element itself. No save file is set, and the stored TabName is used
   * as both the tab title and the tool tip.
   */
  private static void createInlineTab(XmlElement root, DBTreeFrame dbTreeFrame, ConnectionPanel connectionPanel)
  {
    try
    {
      XmlElement tabClassE = root.getChild("TabClass");
      XmlElement codeE = root.getChild("TabXml").getChild(0);

      Class tabClass = Class.forName(tabClassE.getValue());
      Constructor constructor = tabClass.getConstructor(DBTreeConnection.class);
      ConnectionPanelItem cpi = null;

      if (constructor == null)
      {
        constructor = tabClass.getConstructor(null);
      }
      else
      {
        cpi = (ConnectionPanelItem) constructor.newInstance(connectionPanel.getDBTreeConnection());
      }

      if (constructor == null)
      {
        JOptionPane.showMessageDialog(dbTreeFrame, "Couldn't open file!");
      }
      else if (cpi == null)
      {
        cpi = (ConnectionPanelItem) constructor.newInstance(null);
      }

      Saveable saveable = (Saveable) cpi;
      saveable.setConnectionPanel(connectionPanel);
      saveable.initFromXML(codeE);
      String name = root.getChild("TabName").getValue();
      connectionPanel.addTab(name, (JComponent) cpi);
      connectionPanel.setSelectedTab((JComponent) cpi);
      saveable.getConnectionPanel().setConnectionPanelItemToolTipText(saveable, name);

    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(dbTreeFrame, "The following error occured while trying to open: " + ex.getMessage());
      ex.printStackTrace();
    }
  }


  /**
   * The path is fixed as dbtree-last-session.xml directly in user.home, apart from FileConfig's
   * sessions directory. The restore, the exit save and the auto-save all use it.
   */
  private static final File getLastSessionFile()
  {
    String filename = System.getProperty("user.home") + File.separatorChar + "dbtree-last-session.xml";
    return new File(filename);
  }
}
