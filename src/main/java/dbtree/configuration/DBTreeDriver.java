/*
 * Bean for one JDBC driver entry: a numeric id, a name, a driver class name and an ordered list of
 * classpath strings. Classpaths keep insertion order and duplicates, and getClasspaths copies them
 * into a new array sized to the list.
 */
package dbtree.configuration;

import java.util.ArrayList;
import java.util.List;

public class DBTreeDriver
{
  long driverID;
  String driverName;
  String driverClass;
  List classpaths = new ArrayList();

  public long getDriverID()
  {
    return driverID;
  }

  public void setDriverID(long driverID)
  {
    this.driverID = driverID;
  }

  public String getDriverName()
  {
    return driverName;
  }

  public void setDriverName(String driverName)
  {
    this.driverName = driverName;
  }

  public String getDriverClass()
  {
    return driverClass;
  }

  public void setDriverClass(String driverClass)
  {
    this.driverClass = driverClass;
  }

  public void addClasspath(String classpath)
  {
    classpaths.add(classpath);
  }

  public int getClasspathCount()
  {
    return classpaths.size();
  }

  public String getClasspath(int index)
  {
    return (String) classpaths.get(index);
  }

  public String[] getClasspaths()
  {
    return (String[]) classpaths.toArray(new String[classpaths.size()]);
  }
}
