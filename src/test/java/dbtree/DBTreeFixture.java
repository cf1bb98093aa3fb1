/*
 * Each test calls newHome first, because user.home is a JVM-wide property that FileConfig reads on
 * every call. configuration builds a one-driver, one-connection setup, connect and shop open
 * connections through DBTreeConnection.Factory, and the window helpers poll the AWT window list
 * and act on the event thread.
 */
package dbtree;

import dbtree.configuration.DBTreeConfiguration;
import dbtree.configuration.DBTreeConnectionConfiguration;
import dbtree.configuration.DBTreeDriver;
import dbtree.model.ConnectionInfo;
import dbtree.model.DBTreeConnection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shared setup of the tests: a temporary user.home, a configuration that names
 * H2 by its jar path, a small shop database, and finding the windows the
 * program opens.
 */
public class DBTreeFixture
{
  /**
   * Replaces user.home for the whole JVM, so every later FileConfig path points into the new empty
   * temp directory.
   */
  public static File newHome() throws Exception
  {
    File home = Files.createTempDirectory("dbtree-home").toFile();
    System.setProperty("user.home", home.toString());
    return home;
  }

  public static DBTreeConfiguration configuration(String database)
  {
    DBTreeConfiguration configuration = new DBTreeConfiguration();
    DBTreeDriver driver = new DBTreeDriver();
    driver.setDriverID(1);
    driver.setDriverName("H2");
    driver.setDriverClass("org.h2.Driver");
    // Takes the path of the jar or folder that H2's Driver class was loaded from, so the
    // configured driver classpath is real on any machine.
    driver.addClasspath(new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().getPath()).toString());
    configuration.addDBTreeDriver(driver);
    DBTreeConnectionConfiguration connection = new DBTreeConnectionConfiguration(configuration);
    connection.setConnectionId(7);
    connection.setName("Shop");
    // DB_CLOSE_DELAY=-1 keeps H2's named in-memory database alive after its last connection
    // closes, so separate connections with the same name reach the same tables.
    connection.setUrl("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
    connection.setUser("sa");
    connection.setPassword("");
    connection.setKeepAlive(false);
    connection.setDBTreeDriver(driver);
    configuration.addDBTreeConnection(connection);
    return configuration;
  }

  public static DBTreeConnection connect(DBTreeConnectionConfiguration cc, String password) throws Exception
  {
    // The user is always "sa", whatever the connection configuration holds; only the password
    // varies.
    return DBTreeConnection.Factory.createDBTreeConnection(new ConnectionInfo(cc, "sa", password));
  }

  /**
   * A connection to a new database with CUSTOMER (2 rows) and ORDERS (3 rows, referencing CUSTOMER).
   */
  public static DBTreeConnection shop(String database) throws Exception
  {
    // Uses the single connection of a fresh configuration, so the tables land in the in-memory
    // database named by the argument.
    DBTreeConnection connection = connect(configuration(database).getDBTreeConnection(0), "");
    Statement s = connection.createStatement();
    s.execute("create table customer(id int primary key, name varchar(40) not null)");
    s.execute("create table orders(id int primary key, customer_id int references customer(id), total int)");
    s.execute("insert into customer values (1, 'Ann'), (2, 'Bob')");
    s.execute("insert into orders values (10, 1, 5), (11, 1, 7), (12, 2, 9)");
    s.close();
    return connection;
  }

  /**
   * Waits for a visible window of that type whose labels contain the text.
   */
  public static Window waitForWindow(Class type, String text) throws Exception
  {
    // 200 tries with 50 ms between them gives roughly ten seconds before the AssertionError.
    for (int i = 0; i < 200; i++)
    {
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++)
      {
        // A null text accepts any showing window of the given type.
        if (type.isInstance(windows[w]) && windows[w].isShowing() && (text == null || labelsContain(windows[w], text)))
        {
          return windows[w];
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no window " + type.getName() + " showing " + text);
  }

  static boolean labelsContain(Component c, String text)
  {
    // String.valueOf turns a null label text into "null", so indexOf never meets a null.
    if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).indexOf(text) != -1)
    {
      return true;
    }
    if (c instanceof Container)
    {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++)
      {
        if (labelsContain(children[i], text))
        {
          return true;
        }
      }
    }
    return false;
  }

  public static void close(final Window window) throws Exception
  {
    // invokeAndWait disposes on the event thread and returns only once that has happened.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        window.dispose();
      }
    });
  }

  public static void onEDT(Runnable runnable) throws Exception
  {
    SwingUtilities.invokeAndWait(runnable);
  }
}
