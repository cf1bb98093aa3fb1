// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.jdbc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class JDBCUtil
{
  private static final Map DRIVERS = new HashMap();

  public static Connection getConnection(String[] classpaths, String driverClass, String url, String user,
      String password) throws SQLException, MalformedURLException, ClassNotFoundException, IllegalAccessException,
      InstantiationException
  {
    // one class loader a driver, so that connections of one driver share its state (an embedded database, say)
    List key = new ArrayList(Arrays.asList(classpaths));
    key.add(driverClass);
    Driver driver;
    synchronized (DRIVERS)
    {
      driver = (Driver) DRIVERS.get(key);
      if (driver == null)
      {
        URL[] urls = new URL[classpaths.length];
        for (int i = 0; i < classpaths.length; i++)
        {
          urls[i] = new File(classpaths[i]).toURI().toURL();
        }
        ClassLoader loader = new URLClassLoader(urls, JDBCUtil.class.getClassLoader());
        driver = (Driver) Class.forName(driverClass, true, loader).newInstance();
        DRIVERS.put(key, driver);
      }
    }
    Properties props = new Properties();
    if (user != null)
    {
      props.put("user", user);
    }
    if (password != null)
    {
      props.put("password", password);
    }
    Connection connection = driver.connect(url, props);
    if (connection == null)
    {
      throw new SQLException("The driver " + driverClass + " does not accept the URL " + url);
    }
    return connection;
  }
}
