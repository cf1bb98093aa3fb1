/*
 * Maps each notebook statement to a Command and bundles the state a command runs with. getCommand
 * ignores its argument and always returns the one shared SQLCommand. newContext wraps the
 * connection, the bottom component and the variable store into a Context, which run receives
 * alongside the statement text. SQLCommand executes on a new Statement, closes it in every case,
 * and returns either a label with the update count or a read-only scrolled table of the query's
 * rows.
 */
package dbtree.gui.notebook.command;

import dbtree.model.DBTreeConnection;
import dbtree.script.VariableStore;

import java.awt.Component;
import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Finds the command for a notebook statement; every statement is SQL.
 */
public class CommandSystem
{
  public interface Command
  {
    /**
     * @return the component that shows the command's result under its cell.
     */
    public Component run(Context context, String sql) throws Exception;
  }

  /**
   * The fields and the constructor are package-private, so code outside this package creates a
   * Context only through newContext.
   */
  public static class Context
  {
    DBTreeConnection connection;
    Component bottomComponent;
    VariableStore variableStore;

    Context(DBTreeConnection connection, Component bottomComponent, VariableStore variableStore)
    {
      this.connection = connection;
      this.bottomComponent = bottomComponent;
      this.variableStore = variableStore;
    }
  }

  /**
   * Runs the statement: a query's rows (at most the configuration's default
   * row selection) in a table, or another statement's update count.
   */
  static class SQLCommand implements Command
  {
    public Component run(Context context, String sql) throws SQLException
    {
      Statement statement = context.connection.createStatement();
      try
      {
        // execute returns false when there is no result set. Then the label shows getUpdateCount;
        // a DELETE that hits 3 rows, for example, shows Updated rows: 3.
        if (!statement.execute(sql))
        {
          return new JLabel("Updated rows: " + statement.getUpdateCount());
        }
        ResultSet rs = statement.getResultSet();
        ResultSetMetaData md = rs.getMetaData();
        DefaultTableModel model = new DefaultTableModel(0, 0);
        for (int i = 1; i <= md.getColumnCount(); i++)
        {
          // JDBC columns start at 1. The column label, which includes any alias, becomes the
          // header.
          model.addColumn(md.getColumnLabel(i));
        }
        int maxRows = context.connection.getDBTreeConnectionConfiguration().getConfiguration().getDefaultRowSelection();
        // The row count is checked before rs.next, so the cursor never moves past the cap. With a
        // cap of 100 and 250 rows, 100 are shown; a cap of 0 or less shows none.
        while (model.getRowCount() < maxRows && rs.next())
        {
          Object[] row = new Object[md.getColumnCount()];
          for (int i = 0; i < row.length; i++)
          {
            row[i] = rs.getObject(i + 1);
          }
          model.addRow(row);
        }
        JTable table = new JTable(model);
        // DefaultTableModel reports Object for every column, so removing the Object editor leaves
        // no cell with an editor.
        table.setDefaultEditor(Object.class, null);
        Dimension size = table.getPreferredSize();
        // Height is capped at 200 pixels: a table 800 high shows 200 and scrolls, while one 120
        // high shows all 120.
        table.setPreferredScrollableViewportSize(new Dimension(size.width, Math.min(size.height, 200)));
        return new JScrollPane(table);
      }
      finally
      {
        // Closing the statement also closes its result set. This is done last because the rows
        // were already copied into the table model.
        statement.close();
      }
    }
  }

  /**
   * SQLCommand has no fields, so one instance serves every statement.
   */
  Command sqlCommand = new SQLCommand();

  public Command getCommand(String sql)
  {
    return sqlCommand;
  }

  public Context newContext(DBTreeConnection connection, Component bottomComponent, VariableStore variableStore)
  {
    return new Context(connection, bottomComponent, variableStore);
  }
}
