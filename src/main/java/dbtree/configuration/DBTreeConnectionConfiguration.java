/*
 * Holds one saved database connection: its name, URL, credentials, flags, chosen driver and table
 * groupings, plus a link back to the owning DBTreeConfiguration. Callers fill it through the
 * setters after construction, and getClassName reads through to the driver, so the driver must be
 * set before that call.
 */
package dbtree.configuration;

import java.util.ArrayList;
import java.util.List;

public class DBTreeConnectionConfiguration
{
  DBTreeConfiguration configuration;
  long connectionId;
  String name;
  String url;
  String user;
  String password;
  /**
   * Both flags start true, so a connection whose settings never touch them commits each statement
   * and stays alive.
   */
  boolean autoCommit = true;
  boolean keepAlive = true;
  DBTreeDriver driver;
  /**
   * Raw list; every element is a Grouping, which getGrouping relies on when it casts.
   */
  List groupings = new ArrayList();

  public DBTreeConnectionConfiguration(DBTreeConfiguration configuration)
  {
    this.configuration = configuration;
  }

  public DBTreeConfiguration getConfiguration()
  {
    return configuration;
  }

  public long getConnectionId()
  {
    return connectionId;
  }

  public void setConnectionId(long connectionId)
  {
    this.connectionId = connectionId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public boolean isAutoCommit()
  {
    return autoCommit;
  }

  public void setAutoCommit(boolean autoCommit)
  {
    this.autoCommit = autoCommit;
  }

  public boolean isKeepAlive()
  {
    return keepAlive;
  }

  public void setKeepAlive(boolean keepAlive)
  {
    this.keepAlive = keepAlive;
  }

  public DBTreeDriver getDBTreeDriver()
  {
    return driver;
  }

  public void setDBTreeDriver(DBTreeDriver driver)
  {
    this.driver = driver;
  }

  /**
   * Delegates to the driver, so it throws NullPointerException until setDBTreeDriver has been
   * called.
   */
  public String getClassName()
  {
    return driver.getDriverClass();
  }

  public int getGroupingCount()
  {
    return groupings.size();
  }

  public Grouping getGrouping(int index)
  {
    return (Grouping) groupings.get(index);
  }

  public void addGrouping(Grouping grouping)
  {
    groupings.add(grouping);
  }

  public String toString()
  {
    return name;
  }
}
