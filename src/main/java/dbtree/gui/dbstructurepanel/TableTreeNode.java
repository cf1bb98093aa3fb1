/*
 * Tree node wrapping one TableDatabaseObject that allows no children. Its label is the table name
 * plus a row count when one is known, and it builds the column detail view shown under the tree.
 */
package dbtree.gui.dbstructurepanel;

import dbtree.model.TableDatabaseObject;

import java.awt.BorderLayout;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A table or view in the database structure tree.
 */
public class TableTreeNode extends DefaultMutableTreeNode
{
  TableDatabaseObject table;

  public TableTreeNode(TableDatabaseObject table)
  {
    // false means the node allows no children, so it is always a leaf.
    super(table, false);
    this.table = table;
  }

  public TableDatabaseObject getTableDatabaseObject()
  {
    return table;
  }

  /**
   * The table's name, with its row count once the task runner has counted it.
   */
  public String toString()
  {
    int rowCount = -1;
    try
    {
      // A negative count or a SQLException leaves the count out, giving a label like orders
      // instead of orders (42).
      rowCount = table.getRowCount(true);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return table.getTableName() + (rowCount >= 0 ? " (" + rowCount + ")" : "");
  }

  /**
   * The table's columns with their key marks, and its row count.
   */
  public JComponent getTableView() throws SQLException
  {
    DefaultTableModel model = new DefaultTableModel(new Object[]{"Column", "Type", "Size", "Nullable", "PK", "FK"}, 0);
    ResultSet rs = table.getColumnInfo();
    try
    {
      while (rs.next())
      {
        String column = rs.getString("column_name");
        // A nullable value of 0 shows as no; any other value, including unknown, shows as yes.
        model.addRow(new Object[]{column, rs.getString("type_name"), Integer.valueOf(rs.getInt("column_size")),
          rs.getInt("nullable") == 0 ? "no" : "yes",
          table.isColumnPartOfPrimaryKey(column) ? "PK" : "",
          table.isColumnForiegnKey(column) ? "FK" : ""});
      }
    }
    finally
    {
      rs.close();
    }
    JPanel view = new JPanel(new BorderLayout());
    view.add(new JLabel(table.getTableName() + "   rows: " + table.getRowCount()), BorderLayout.NORTH);
    JTable columns = new JTable(model);
    // Removing the editor for Object, the class DefaultTableModel reports for every column, makes
    // all cells read-only.
    columns.setDefaultEditor(Object.class, null);
    view.add(new JScrollPane(columns), BorderLayout.CENTER);
    return view;
  }
}
