/*
 * Builds a ConnectionPanel over the shop database, finds the ORDERS node under PUBLIC, selects it
 * on the event thread and reads the column table and title label that appear in the table view.
 */
package dbtree.gui.connectionpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import camfucius.gui.GuiUtils;

import dbtree.DBTreeFixture;
import dbtree.gui.dbstructurepanel.TableTreeNode;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class ConnectionPanelTest
{
  @Test(timeout = 30000)
  public void selectingATableInTheTreeShowsItsColumnsKeysAndRowCount() throws Exception
  {
    final ConnectionPanel panel = new ConnectionPanel(DBTreeFixture.shop("tree"));
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) panel.treeModel.getRoot();
    assertEquals("Shop", root.toString());
    DefaultMutableTreeNode schema = null;
    // The root may hold other schemas, so PUBLIC is found by name.
    for (int i = 0; i < root.getChildCount(); i++)
    {
      if (root.getChildAt(i).toString().equals("PUBLIC"))
      {
        schema = (DefaultMutableTreeNode) root.getChildAt(i);
      }
    }
    assertEquals(2, schema.getChildCount());
    // Index 1 is ORDERS, behind CUSTOMER at index 0.
    final TableTreeNode orders = (TableTreeNode) schema.getChildAt(1);
    assertEquals("ORDERS", orders.getTableDatabaseObject().getTableName());

    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        panel.tree.setSelectionPath(new TreePath(orders.getPath()));
      }
    });
    JTable columns = (JTable) GuiUtils.getNextInstanceOf(panel.tableView, JTable.class, true);
    // ORDERS has three columns, so three rows.
    assertEquals(3, columns.getRowCount());
    assertEquals("ID", columns.getValueAt(0, 0));
    assertEquals("PK", columns.getValueAt(0, 4));
    // customer_id references CUSTOMER, so column 5 marks it FK; total has no mark.
    assertEquals("FK", columns.getValueAt(1, 5));
    assertEquals("", columns.getValueAt(2, 5));
    JLabel title = (JLabel) GuiUtils.getNextInstanceOf(panel.tableView, JLabel.class, true);
    assertTrue(title.getText(), title.getText().endsWith("rows: 3"));
    // After selection the node label carries the row count, here 3.
    assertEquals("ORDERS (3)", orders.toString());
  }
}
