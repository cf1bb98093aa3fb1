package dbtree.gui.connectionpanel;

import camfucius.xml.XmlElement;

import java.io.File;

/**
 * A tab that can be written to a file and to the session, and rebuilt from its XML.
 */
public interface Saveable
{
  public void setConnectionPanel(ConnectionPanel connectionPanel);

  public ConnectionPanel getConnectionPanel();

  public void setSaveFile(File saveFile);

  public File getSaveFile();

  public XmlElement toXML();

  public void initFromXML(XmlElement element) throws Exception;
}
