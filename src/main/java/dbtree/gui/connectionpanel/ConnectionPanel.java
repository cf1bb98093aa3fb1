/*
 * Split pane for one open connection: on the left a tree of schemas and their tables above a
 * detail view of the selected table, on the right the connection's tabs. The tree is filled once
 * from the JDBC metadata when the panel is built. nodes maps each TableDatabaseObject to its tree
 * node, so a change notification from the connection repaints just that node on the event thread.
 * Saveable tabs are found by component to set their title and tooltip.
 */
package dbtree.gui.connectionpanel;

import dbtree.gui.dbstructurepanel.TableTreeNode;
import dbtree.gui.notebook.NotebookTabPanel;
import dbtree.model.AbstractDatabaseObject;
import dbtree.model.DBTreeConnection;
import dbtree.model.DatabaseObjectDescriptor;
import dbtree.model.DatabaseObjectListener;
import dbtree.model.TableDatabaseObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * An open connection: the database structure tree on the left, the
 * connection's tabs on the right.
 */
public class ConnectionPanel extends JSplitPane
{
  DBTreeConnection connection;
  JTabbedPane tabs = new JTabbedPane();
  DefaultTreeModel treeModel;
  JTree tree;
  JPanel tableView = new JPanel(new BorderLayout());
  /**
   * Filled only by loadTables; the change listener ignores objects with no entry here.
   */
  Map nodes = new HashMap();
  /**
   * Counts every workbook added and is never lowered, so after Workbook 2 is closed the next one
   * is still Workbook 3.
   */
  int workbookCount = 0;

  public ConnectionPanel(DBTreeConnection connection) throws SQLException
  {
    super(JSplitPane.HORIZONTAL_SPLIT);
    this.connection = connection;
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(connection.getDBTreeConnectionConfiguration().getName());
    treeModel = new DefaultTreeModel(root);
    // Tables load before the JTree exists, so the tree starts from a complete model, and a
    // SQLException aborts building the panel.
    loadTables(root);
    tree = new JTree(treeModel);
    tree.addTreeSelectionListener(new TreeSelectionListener()
    {
      public void valueChanged(TreeSelectionEvent e)
      {
        showTableView(e.getPath().getLastPathComponent());
      }
    });
    connection.addGlobalDatabaseObjectListener(new DatabaseObjectListener()
    {
      public void databaseObjectChanged(final AbstractDatabaseObject object)
      {
        // invokeLater moves the update to the event thread, where Swing models must be changed;
        // nodeChanged makes the tree re-read the node's label and its row count.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            TableTreeNode node = (TableTreeNode) nodes.get(object);
            if (node != null)
            {
              treeModel.nodeChanged(node);
            }
          }
        });
      }
    });
    setLeftComponent(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), tableView));
    setRightComponent(tabs);
    setDividerLocation(250);
  }

  /**
   * One node a schema, holding the schema's tables and views from the metadata.
   */
  private void loadTables(DefaultMutableTreeNode root) throws SQLException
  {
    // Null catalog, schema pattern, name pattern and types ask for every object; the type filter
    // follows below.
    ResultSet rs = connection.getToolConnection().getMetaData().getTables(null, null, null, null);
    try
    {
      Map schemaNodes = new HashMap();
      while (rs.next())
      {
        String type = rs.getString("table_type");
        // Keeps types that contain TABLE or VIEW, so TABLE, SYSTEM TABLE and VIEW pass while
        // SEQUENCE does not; rows with no type are skipped.
        if (type == null || (type.indexOf("TABLE") == -1 && type.indexOf("VIEW") == -1))
        {
          continue;
        }
        String schema = rs.getString("table_schem");
        // A schema node is created the first time its schema appears, in metadata order; tables
        // with a null schema are grouped under a node labelled Tables.
        DefaultMutableTreeNode schemaNode = (DefaultMutableTreeNode) schemaNodes.get(schema);
        if (schemaNode == null)
        {
          schemaNode = new DefaultMutableTreeNode(schema == null ? "Tables" : schema);
          schemaNodes.put(schema, schemaNode);
          root.add(schemaNode);
        }
        TableDatabaseObject table = connection.getTableDatabaseObject(
          new DatabaseObjectDescriptor(rs.getString("table_cat"), schema, rs.getString("table_name")));
        TableTreeNode node = new TableTreeNode(table);
        nodes.put(table, node);
        schemaNode.add(node);
      }
    }
    finally
    {
      // The result set is handed back to the connection rather than closed here, even when reading
      // fails.
      connection.releaseResultSetResources(rs);
    }
  }

  void showTableView(Object node)
  {
    // Clearing first means choosing the root, a schema node or a table whose view fails leaves the
    // view empty.
    tableView.removeAll();
    if (node instanceof TableTreeNode)
    {
      try
      {
        tableView.add(((TableTreeNode) node).getTableView());
      }
      catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    tableView.revalidate();
    tableView.repaint();
  }

  public DBTreeConnection getDBTreeConnection()
  {
    return connection;
  }

  public void addTab(String name, JComponent component)
  {
    tabs.addTab(name, component);
  }

  public void setSelectedTab(JComponent component)
  {
    tabs.setSelectedComponent(component);
  }

  public Component getSelectedTab()
  {
    return tabs.getSelectedComponent();
  }

  public void removeSelectedTab()
  {
    int index = tabs.getSelectedIndex();
    // The selected index is -1 when there are no tabs.
    if (index >= 0)
    {
      tabs.remove(index);
    }
  }

  public int getTabCount()
  {
    return tabs.getTabCount();
  }

  public Component getTab(int index)
  {
    return tabs.getComponentAt(index);
  }

  public String getTabTitle(int index)
  {
    return tabs.getTitleAt(index);
  }

  public NotebookTabPanel addNewWorkbookTab()
  {
    NotebookTabPanel notebook = new NotebookTabPanel(connection);
    notebook.setConnectionPanel(this);
    // Pre-increment makes the first workbook Workbook 1.
    addTab("Workbook " + (++workbookCount), notebook);
    return notebook;
  }

  public void setConnectionPanelItemToolTipText(Saveable saveable, String text)
  {
    // indexOfComponent gives -1 for a saveable that is not one of these tabs, and JTabbedPane then
    // throws IndexOutOfBoundsException, so the saveable must be a Component added here.
    tabs.setToolTipTextAt(tabs.indexOfComponent((Component) saveable), text);
  }

  public void setConnectionPanelItemTitle(Saveable saveable, String title)
  {
    tabs.setTitleAt(tabs.indexOfComponent((Component) saveable), title);
  }
}
