/*
 * Each test gets a fresh home with the DBTree folder made, then reads and writes the configuration
 * file through ConfigurationReader and save.
 */
package dbtree.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dbtree.DBTreeFixture;
import dbtree.FileConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class ConfigurationTest
{
  @Before
  public void home() throws Exception
  {
    DBTreeFixture.newHome();
    FileConfig.getDBTreeDirectory().mkdir();
  }

  @Test
  public void legacyFileIsReadUpgradedAndSavedAgain() throws Exception
  {
    File file = FileConfig.getConfigurationFile();
    // Legacy form: a single classpath element, no connectionID and no keep-alive, plus a second
    // connection naming driver 99, which no Driver element defines.
    Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<DBTree><TempDir>/tmp</TempDir><ToolsJar></ToolsJar>"
      + "<Driver><driverID>3</driverID><name>H2</name><classpath>/opt/h2.jar</classpath><driverClass>org.h2.Driver</driverClass></Driver>"
      + "<Connection><name>Old</name><url>jdbc:h2:mem:old</url><driverID>3</driverID><user>sa</user><password>pw</password>"
      + "<Groupings><Grouping name=\"Sales\"><Table schema=\"PUBLIC\" table=\"ORDERS\"/></Grouping></Groupings></Connection>"
      + "<Connection><name>Orphan</name><url>jdbc:x</url><driverID>99</driverID></Connection></DBTree>");

    DBTreeConfiguration configuration = ConfigurationReader.readConfiguration(file);
    assertEquals("/opt/h2.jar", configuration.getDBTreeDriver(0).getClasspath(0));
    // The orphan connection is dropped, leaving only the first.
    assertEquals("connections of an unknown driver are left out", 1, configuration.getDBTreeConnectionCount());
    DBTreeConnectionConfiguration connection = configuration.getDBTreeConnection(0);
    // keep-alive is absent from the file, so the default true stays.
    assertTrue(connection.isKeepAlive());
    assertEquals("pw", connection.getPassword());

    String saved = Files.readString(file.toPath());
    // Reading rewrote the file in the new form, with a classpaths list, a connection ID and
    // keep-alive.
    assertTrue(saved, saved.contains("<classpaths>") && saved.contains("<connectionID>") && saved.contains("<keep-alive>true"));
    // The grouping survives the rewrite, with the Table element eight spaces deep.
    assertTrue("groupings are kept", saved.contains("<Grouping name=\"Sales\">\n        <Table schema=\"PUBLIC\" table=\"ORDERS\">"));
    DBTreeConfiguration again = ConfigurationReader.readConfiguration(file);
    assertEquals(connection.getConnectionId(), again.getDBTreeConnection(0).getConnectionId());
    // A second read keeps the assigned ID and writes a byte-identical file, so the upgrade happens
    // once.
    assertEquals(saved, Files.readString(file.toPath()));
  }

  @Test
  public void savedConfigurationReadsBackTheSame() throws Exception
  {
    DBTreeConfiguration configuration = DBTreeFixture.configuration("saved");
    // A path holding less-than, ampersand and greater-than checks that classpaths are escaped and
    // read back unchanged.
    configuration.getDBTreeDriver(0).addClasspath("/opt/second <&> one.jar");
    DBTreeConnectionConfiguration connection = configuration.getDBTreeConnection(0);
    connection.setAutoCommit(false);
    connection.setPassword("a<b&c");
    configuration.save();

    DBTreeConfiguration read = ConfigurationReader.readConfiguration(FileConfig.getConfigurationFile());
    // Comparing the whole XML catches any field the targeted checks below miss.
    assertEquals(configuration.toXML().toString(), read.toXML().toString());
    DBTreeConnectionConfiguration back = read.getDBTreeConnection(0);
    assertFalse(back.isAutoCommit());
    assertFalse(back.isKeepAlive());
    assertEquals("a<b&c", back.getPassword());
    assertEquals("org.h2.Driver", back.getClassName());
    assertEquals("/opt/second <&> one.jar", back.getDBTreeDriver().getClasspath(1));
  }
}
