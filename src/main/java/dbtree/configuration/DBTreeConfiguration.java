/*
 * Holds the application settings in memory: a temp directory, a tools jar, a session-on-exit flag,
 * and ordered lists of drivers and connection configurations. The lists have index-based access
 * and linear lookups by id. toXML writes the form that ConfigurationReader reads: a DBTree root
 * with TempDir, ToolsJar and save-session-on-exit, followed by Driver and Connection elements.
 * save writes that tree to FileConfig's configuration file. Neither list rejects duplicate ids, so
 * the lookups return the first match.
 */
package dbtree.configuration;

import camfucius.xml.XmlElement;

import dbtree.FileConfig;
import dbtree.model.TableDatabaseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class DBTreeConfiguration
{
  /**
   * Raw lists, one of DBTreeConnectionConfiguration and one of DBTreeDriver; the casts in the
   * getters rely on only those types being added.
   */
  List connections = new ArrayList();
  List drivers = new ArrayList();
  /**
   * Empty strings rather than null, so a configuration that was never read still writes its
   * TempDir and ToolsJar elements.
   */
  String tempDirectory = "";
  String toolsJar = "";
  private boolean saveSessionOnExit;

  public DBTreeConfiguration()
  {
  }

  public void save() throws IOException
  {
    File file = FileConfig.getConfigurationFile();
    // The file is overwritten from the start, with the XML declaration printed before the string
    // form of toXML. PrintStream does not throw on write errors, so the IOException can come only
    // from opening the file.
    PrintStream out = new PrintStream(new FileOutputStream(file));
    out.println("<?xml version=\"1.0\"?>");
    out.println(toXML());
    out.close();
  }

  public boolean isSaveSessionOnExit()
  {
    return saveSessionOnExit;
  }

  public void setSaveSessionOnExit(boolean saveSessionOnExit)
  {
    this.saveSessionOnExit = saveSessionOnExit;
  }

  /**
   * A fixed 100; it is not stored in the object or read from the file.
   */
  public int getDefaultRowSelection()
  {
    return 100;
  }

  public void setTempDirectory(String tempDirectory)
  {
    this.tempDirectory = tempDirectory;
  }

  public void setToolsJar(String toolsJar)
  {
    this.toolsJar = toolsJar;
  }

  public String getTempDirectory()
  {
    return tempDirectory;
  }

  public String getToolsJar()
  {
    return toolsJar;
  }

  public void addDBTreeConnection(DBTreeConnectionConfiguration connection)
  {
    connections.add(connection);
  }

  public int getDBTreeConnectionCount()
  {
    return connections.size();
  }

  public DBTreeConnectionConfiguration getDBTreeConnection(int index)
  {
    return (DBTreeConnectionConfiguration) connections.get(index);
  }

  public void removeAllDBTreeConnections()
  {
    // Calling removeAll with the list itself empties it, the same effect as clear.
    connections.removeAll(connections);
  }

  public void addDBTreeDriver(DBTreeDriver driver)
  {
    drivers.add(driver);
  }

  public int getDBTreeDriverCount()
  {
    return drivers.size();
  }

  public DBTreeDriver getDBTreeDriver(int index)
  {
    return (DBTreeDriver) drivers.get(index);
  }

  public void removeAllDBTreeDrivers()
  {
    drivers.removeAll(drivers);
  }

  /**
   * Linear search returning the first driver with a matching id, or null if none matches.
   * ConfigurationReader relies on the null to skip connections.
   */
  public DBTreeDriver getDBTreeDriverWithID(long id)
  {
    int size = drivers.size();
    for (int driverIndex = 0; driverIndex < size; driverIndex++)
    {
      DBTreeDriver driver = (DBTreeDriver) drivers.get(driverIndex);
      if (driver.getDriverID() == id)
      {
        return driver;
      }
    }
    return null;
  }

  public XmlElement toXML()
  {
    XmlElement root = new XmlElement("DBTree");
    root.addChild("TempDir", getTempDirectory());
    root.addChild("ToolsJar", getToolsJar());
    root.addChild("save-session-on-exit", isSaveSessionOnExit());

    int driverCount = getDBTreeDriverCount();
    for (int driverIndex = 0; driverIndex < driverCount; driverIndex++)
    {
      DBTreeDriver driver = getDBTreeDriver(driverIndex);
      XmlElement e = new XmlElement("Driver");
      e.addChild("driverID", driver.getDriverID());
      e.addChild("name", driver.getDriverName());
      e.addChild("driverClass", driver.getDriverClass());
      XmlElement eClasspaths = e.addChild("classpaths");
      int size = driver.getClasspathCount();
      for (int classpathIndex = 0; classpathIndex < size; classpathIndex++)
      {
        eClasspaths.addChild("classpath", driver.getClasspath(classpathIndex));
      }
      root.addChild(e);
    }

    int connectionCount = getDBTreeConnectionCount();
    for (int connectionIndex = 0; connectionIndex < connectionCount; connectionIndex++)
    {
      DBTreeConnectionConfiguration connection = getDBTreeConnection(connectionIndex);
      XmlElement xmlConnection = new XmlElement("Connection");
      xmlConnection.addChild("connectionID", connection.getConnectionId());
      xmlConnection.addChild("name", connection.getName());
      // The driver must be non-null here. ConfigurationReader adds a connection only after setting
      // its driver.
      xmlConnection.addChild("driverID", connection.getDBTreeDriver().getDriverID());
      xmlConnection.addChild("url", connection.getUrl());
      // A null user or password becomes an empty string, so both elements are always written.
      xmlConnection.addChild("user", emptyIfNull(connection.getUser()));
      xmlConnection.addChild("password", emptyIfNull(connection.getPassword()));
      // Booleans are written as the text true or false, which the reader reads back with
      // getBooleanValue.
      xmlConnection.addChild("auto-commit", Boolean.toString(connection.isAutoCommit()));
      xmlConnection.addChild("keep-alive", Boolean.toString(connection.isKeepAlive()));
      root.addChild(xmlConnection);

      // Groupings is always written, even with no groupings, so a file written here always
      // contains it.
      XmlElement xmlGroupings = xmlConnection.addChild("Groupings");
      int groupingCount = connection.getGroupingCount();
      for (int groupingIndex = 0; groupingIndex < groupingCount; groupingIndex++)
      {
        Grouping grouping = connection.getGrouping(groupingIndex);
        XmlElement xmlGroup = xmlGroupings.addChild("Grouping");
        xmlGroup.setAttribute("name", grouping.getGroupingName());
        int tableCount = grouping.getTableCount();
        for (int tableIndex = 0; tableIndex < tableCount; tableIndex++)
        {
          TableDatabaseObject tdo = grouping.getTable(tableIndex);
          XmlElement xmlTable = xmlGroup.addChild("Table");
          // Null names are left out as attributes; on reading, getAttributeValue turns the missing
          // ones back into null, so nulls survive a save and reload.
          if (tdo.getCatalogName() != null)
          {
            xmlTable.setAttribute("catalog", tdo.getCatalogName());
          }
          if (tdo.getSchemaName() != null)
          {
            xmlTable.setAttribute("schema", tdo.getSchemaName());
          }
          if (tdo.getTableName() != null)
          {
            xmlTable.setAttribute("table", tdo.getTableName());
          }
        }
      }
    }
    return root;
  }

  /**
   * Linear search returning the first connection with a matching id, or null if none matches. The
   * session restore in Driver skips an entry when this returns null.
   */
  public DBTreeConnectionConfiguration getConnectionById(long id)
  {
    int size = getDBTreeConnectionCount();
    for (int connectionIndex = 0; connectionIndex < size; connectionIndex++)
    {
      DBTreeConnectionConfiguration connection = getDBTreeConnection(connectionIndex);
      if (connection.getConnectionId() == id)
      {
        return connection;
      }
    }
    return null;
  }

  /**
   * Used for the user and password, which may be null on a connection.
   */
  public static String emptyIfNull(String value)
  {
      return value == null? "" : value;
  }

}
