/*
 * Serializes every displayable DBTreeFrame into one session XML file: a frame element per window,
 * a connection element per connection panel with its divider location, connection id and user, and
 * a DBTreeTab element per Saveable tab. A tab that already has a save file is stored only as that
 * file's path. Any other tab embeds its class name, tab title and its own XML so it can be
 * rebuilt. The whole tree is built in memory and written in a single call at the end, so an
 * exception before that leaves the target file untouched.
 */
package dbtree;

import camfucius.xml.XmlElement;

import dbtree.gui.DBTreeFrame;
import dbtree.gui.connectionpanel.ConnectionPanel;
import dbtree.gui.connectionpanel.Saveable;
import dbtree.model.ConnectionInfo;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes the open windows, their connections and their tabs in the form
 * Driver reads back at the next start.
 */
public class SessionSaver
{
  public void saveSession(File file) throws IOException
  {
    XmlElement root = new XmlElement("session");
    Frame[] frames = Frame.getFrames();
    for (int iframe = 0; iframe < frames.length; iframe++)
    {
      // Frame.getFrames() can return frames of other kinds and frames that were disposed but not
      // yet collected; a disposed frame is not displayable, so closed windows are skipped.
      if (!(frames[iframe] instanceof DBTreeFrame) || !frames[iframe].isDisplayable())
      {
        continue;
      }
      DBTreeFrame frame = (DBTreeFrame) frames[iframe];
      XmlElement eframe = root.addChild("frame");
      for (int iconnection = 0; iconnection < frame.getConnectionPanelCount(); iconnection++)
      {
        ConnectionPanel connectionPanel = frame.getConnectionPanel(iconnection);
        ConnectionInfo info = connectionPanel.getDBTreeConnection().getConnectionInfo();
        XmlElement econnection = eframe.addChild("connection");
        econnection.setAttribute("dividerLocation", String.valueOf(connectionPanel.getDividerLocation()));
        // Only the connection id and user are recorded here; no password is written to the
        // session.
        econnection.addChild("connection-id", info.getDbTreeConnectionConfiguration().getConnectionId());
        econnection.addChild("user", info.getUser());
        for (int itab = 0; itab < connectionPanel.getTabCount(); itab++)
        {
          if (!(connectionPanel.getTab(itab) instanceof Saveable))
          {
            continue;
          }
          Saveable saveable = (Saveable) connectionPanel.getTab(itab);
          XmlElement etab = econnection.addChild("DBTreeTab");
          if (saveable.getSaveFile() != null)
          {
            etab.addChild("SaveableFile", saveable.getSaveFile().toString());
          }
          else
          {
            etab.addChild("TabClass", saveable.getClass().getName());
            etab.addChild("TabName", connectionPanel.getTabTitle(itab));
            etab.addChild("TabXml").addChild(saveable.toXML());
          }
        }
      }
    }
    // Files.writeString encodes as UTF-8 and replaces any existing file, writing the XML header
    // followed by the root element's text.
    Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n" + root);
  }
}
