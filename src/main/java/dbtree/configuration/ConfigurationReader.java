/*
 * Parses the configuration XML into a DBTreeConfiguration: the scalar settings first, then every
 * Driver element, then every Connection element. Drivers must be loaded first because each
 * connection looks up its driver by id. Older layouts are upgraded while reading: a single
 * classpath, a missing connectionID or a missing keep-alive sets a flag, and when the flag is set
 * the upgraded configuration is written back with save. Any exception during parsing is wrapped in
 * DBTreeConfigurationException.
 */
package dbtree.configuration;

import camfucius.xml.XmlElement;
import camfucius.xml.XmlUtil;

import dbtree.model.TableDatabaseObject;

import java.io.File;

public class ConfigurationReader
{
  public static DBTreeConfiguration readConfiguration(String filename) throws DBTreeConfigurationException
  {
    return readConfiguration(new File(filename));
  }

  public static DBTreeConfiguration readConfiguration(File file) throws DBTreeConfigurationException
  {
    try
    {
      boolean needsSaved = false;
      DBTreeConfiguration configuration = new DBTreeConfiguration();
      XmlElement root = XmlElement.pruneThenConvertToXmlElement(XmlUtil.buildDocument(file));
      configuration.setTempDirectory(root.getChild("TempDir").getValue());
      configuration.setToolsJar(root.getChild("ToolsJar").getValue());
      configuration.setSaveSessionOnExit(false); //TODO  this needs to be implemented

      // -- Load in the drivers ----------------------
      int driverCount = root.getChildCount("Driver");
      for (int driverIndex = 0; driverIndex < driverCount; driverIndex++)
      {
        DBTreeDriver driver = new DBTreeDriver();
        XmlElement e = root.getChild("Driver", driverIndex);
        driver.setDriverID(Long.parseLong(e.getChild("driverID").getValue()));
        driver.setDriverName(e.getChild("name").getValue());
        // An older driver entry has one classpath element, while newer files have a classpaths
        // element whose children are each a path. The older form marks the configuration for
        // saving, and toXML then writes it in the newer form.
        if (!e.containsChild("classpath"))
        {
          XmlElement eClasspaths = e.getChild("classpaths");
          int size = eClasspaths.getChildCount();
          for (int classpathIndex = 0; classpathIndex < size; classpathIndex++)
          {
            driver.addClasspath(eClasspaths.getChild(classpathIndex).getValue());
          }
        }
        else
        {
          driver.addClasspath(e.getChild("classpath").getValue());
          needsSaved = true;
        }
        driver.setDriverClass(e.getChild("driverClass").getValue());
        configuration.addDBTreeDriver(driver);
      }

      // -- Load in the connections ----------------------
      long initialId = System.currentTimeMillis();
      int connectionCount = root.getChildCount("Connection");
      for (int connectionIndex = 0; connectionIndex < connectionCount; connectionIndex++)
      {
        DBTreeConnectionConfiguration connection = new DBTreeConnectionConfiguration(configuration);
        XmlElement e = root.getChild("Connection", connectionIndex);

        if (e.containsChild("connectionID"))
        {
          connection.setConnectionId(Long.parseLong(e.getChild("connectionID").getValue()));
        }
        else
        {
          connection.setConnectionId(initialId++);
          needsSaved = true;
        }

        connection.setName(e.getChild("name").getValue());
        connection.setUrl(e.getChild("url").getValue());

        // auto-commit is optional; when it is absent the connection keeps whatever
        // DBTreeConnectionConfiguration sets by default.
        if (e.containsChild("auto-commit"))
        {
          connection.setAutoCommit(e.getChild("auto-commit").getBooleanValue());
        }

        DBTreeDriver driver = configuration.getDBTreeDriverWithID(Long.parseLong(e.getChild("driverID").getValue()));
        // A connection whose driverID matches no loaded driver is not added, so a later save no
        // longer writes it. A non-numeric driverID throws instead.
        if (driver != null)
        {
          connection.setDBTreeDriver(driver);
          // A password is read only when a user element is present.
          if (e.containsChild("user"))
          {
            connection.setUser(e.getChild("user").getValue());
            if (e.containsChild("password"))
            {
              connection.setPassword(e.getChild("password").getValue());
            }
          }
          if (e.containsChild("keep-alive"))
          {
            connection.setKeepAlive(e.getChild("keep-alive").getBooleanValue());
          }
          else
          {
            // A missing keep-alive defaults to true and marks the configuration for saving.
            connection.setKeepAlive(true);
            needsSaved = true;
          }
          if (e.containsChild("Groupings"))
          {
            XmlElement eGroupings = e.getChild("Groupings");
            int groupingCount = eGroupings.getChildCount("Grouping");
            for (int groupingIndex = 0; groupingIndex < groupingCount; groupingIndex++)
            {
              XmlElement eGrouping = eGroupings.getChild("Grouping", groupingIndex);
              Grouping grouping = new Grouping();
              // A missing name, catalog, schema or table attribute becomes null through
              // getAttributeValue, and toXML in turn omits null ones when writing.
              grouping.setGroupingName(getAttributeValue(eGrouping, "name"));
              int tableCount = eGrouping.getChildCount("Table");
              for (int tableIndex = 0; tableIndex < tableCount; tableIndex++)
              {
                XmlElement eTable = eGrouping.getChild("Table", tableIndex);
                grouping.addTable(new TableDatabaseObject(getAttributeValue(eTable, "catalog"),
                    getAttributeValue(eTable, "schema"), getAttributeValue(eTable, "table")));
              }
              connection.addGrouping(grouping);
            }
          }
          configuration.addDBTreeConnection(connection);
        }
      }
      if (needsSaved)
      {
        System.out.println("I've auto-updated!  Now saving.");
        try
        {
          // Save errors are only printed, so the loaded configuration is still returned. The file
          // written is FileConfig's configuration file, which need not be the file argument.
          configuration.save();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      return configuration;
    }
    catch (Exception e)
    {
      throw new DBTreeConfigurationException(e);
    }
  }

  private static String getAttributeValue(XmlElement e, String name)
  {
    return e.containsAttribute(name) ? e.getAttribute(name).getValue() : null;
  }
}
