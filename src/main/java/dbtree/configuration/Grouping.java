package dbtree.configuration;

import dbtree.model.TableDatabaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of a connection's tables.
 */
public class Grouping
{
  String groupingName;
  /**
   * Raw list of TableDatabaseObject entries, kept in insertion order; getTable casts each one back
   * and getTableCount is its size.
   */
  List tables = new ArrayList();

  public String getGroupingName()
  {
    return groupingName;
  }

  public void setGroupingName(String groupingName)
  {
    this.groupingName = groupingName;
  }

  public void addTable(TableDatabaseObject table)
  {
    tables.add(table);
  }

  public int getTableCount()
  {
    return tables.size();
  }

  public TableDatabaseObject getTable(int index)
  {
    return (TableDatabaseObject) tables.get(index);
  }
}
