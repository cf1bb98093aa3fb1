/*
 * Shows a NotebookTabPanel in a frame and drives its cells with synthetic key and mouse events.
 * layout renders the notebook's children as a string of slots and cells, and ctrlEnter polls the
 * component tree until a new result appears under a cell. The tests cover statement results,
 * running every cell as a script, and adding and removing cells.
 */
package dbtree.gui.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import camfucius.gui.GuiUtils;
import camfucius.xml.XmlElement;

import dbtree.DBTreeFixture;
import dbtree.gui.connectionpanel.StyledEntryPane;
import dbtree.model.DBTreeConnection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

public class NotebookTest
{
  /**
   * One frame per test instance, disposed after each test.
   */
  JFrame frame = new JFrame();

  /**
   * The tab is shown so components get sizes and accept dispatched events; the notebook inside it
   * is returned.
   */
  NotebookPanel show(DBTreeConnection connection) throws Exception
  {
    final NotebookTabPanel tab = new NotebookTabPanel(connection);
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        frame.add(tab);
        frame.setSize(700, 600);
        frame.setVisible(true);
      }
    });
    return tab.getNotebookPanel();
  }

  @After
  public void close() throws Exception
  {
    DBTreeFixture.close(frame);
  }

  static void key(Component c, int id, int modifiers, int code, char ch)
  {
    c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, ch));
  }

  /**
   * Each child is a row container; a PlaceHolderComponent as its first child prints "_", anything
   * else "C", so an empty slot, a cell and another slot read "_C_".
   */
  static String layout(NotebookPanel notebook)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < notebook.getComponentCount(); i++)
    {
      b.append(((Container) notebook.getComponent(i)).getComponent(0) instanceof PlaceHolderComponent ? "_" : "C");
    }
    return b.toString();
  }

  /**
   * Runs the entry's statement with Ctrl-Enter and waits for what lands under its cell.
   */
  static Component ctrlEnter(final StyledEntryPane entry, final String sql, Component previous) throws Exception
  {
    // Presses Ctrl, then Enter with the Ctrl mask, then releases Ctrl, all on the event thread.
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        entry.setText(sql);
        key(entry, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
        key(entry, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_ENTER, '\n');
        key(entry, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
      }
    });
    while (true)
    {
      // Holding the tree lock stops the hierarchy changing while it is read.
      synchronized (entry.getTreeLock())
      {
        // The entry's grandparent is the cell's group, and the group's second child holds the
        // result.
        Container group = entry.getParent().getParent();
        Container bottom = group.getComponentCount() < 2 ? null : (Container) group.getComponent(1);
        Component result = bottom == null || bottom.getComponentCount() == 0 ? null : bottom.getComponent(0);
        // A TimerPanel or the previous result means the run is not finished; the loop sleeps 20 ms
        // and tries again until the test's timeout.
        if (result != null && result != previous && !(result instanceof TimerPanel))
        {
          return result;
        }
      }
      Thread.sleep(20);
    }
  }

  @Test(timeout = 30000)
  public void ctrlEnterShowsRowsUpdateCountsAndErrorsUnderTheCell() throws Exception
  {
    final NotebookPanel notebook = show(DBTreeFixture.shop("notebook"));
    final StyledEntryPane entry = (StyledEntryPane) GuiUtils.getNextInstanceOf(notebook, StyledEntryPane.class, true);
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        key(entry, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_S, 's');
      }
    });
    // A key release in the first entry leaves slot, cell, slot.
    assertEquals("_C_", layout(notebook));

    Component rows = ctrlEnter(entry, "-- counting\nselect x from system_range(1, 150);", null);
    JTable table = (JTable) ((JScrollPane) rows).getViewport().getView();
    // The query yields 150 rows but the table holds 100.
    assertEquals("at most the default row selection", 100, table.getRowCount());
    // H2 gives system_range values as Long.
    assertEquals(1L, table.getValueAt(0, 0));

    final boolean[] offEventThread = {false};
    ((Container) rows.getParent()).addContainerListener(new ContainerAdapter()
    {
      public void componentAdded(ContainerEvent e)
      {
        // Records whether any result was added off the event thread.
        offEventThread[0] |= !EventQueue.isDispatchThread();
      }
    });
    Component update = ctrlEnter(entry, "update customer set name = upper(name)", rows);
    assertFalse("the result is added on the event thread", offEventThread[0]);
    assertEquals("Updated rows: 2", ((JLabel) update).getText());

    Component error = ctrlEnter(entry, "select * from nosuch", update);
    // Errors show as red text naming the missing table.
    assertEquals(Color.red, error.getForeground());
    assertTrue(((JTextArea) error).getText().contains("NOSUCH"));
  }

  @Test(timeout = 30000)
  public void runAsScriptRunsEveryCellInOrder() throws Exception
  {
    final NotebookTabPanel tab = new NotebookTabPanel(DBTreeFixture.shop("script"));
    final XmlElement xml = new XmlElement("Notebook");
    xml.addChild("PlaceHolder");
    xml.addChild("Entry", "delete from orders where id = 10;");
    xml.addChild("PlaceHolder");
    xml.addChild("Entry", "select count(*) from orders");
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        tab.initFromXML(xml);
        // Results are checked right after this task, with no polling.
        tab.getNotebookPanel().runAsScript();
      }
    });
    NotebookPanel notebook = tab.getNotebookPanel();
    assertEquals("_C_C", layout(notebook));
    // Child 1 is the first cell; its second component holds the result. Deleting order 10 leaves 3
    // - 1 = 2 orders, as checked below.
    Container deleted = (Container) ((Container) notebook.getComponent(1)).getComponent(1);
    assertEquals("Updated rows: 1", ((JLabel) deleted.getComponent(0)).getText());
    Container counted = (Container) ((Container) notebook.getComponent(3)).getComponent(1);
    JTable table = (JTable) ((JScrollPane) counted.getComponent(0)).getViewport().getView();
    assertEquals(2L, table.getValueAt(0, 0));
  }

  @Test(timeout = 30000)
  public void typingInASlotMakesACellAndDeleteFromItsBracketRemovesIt() throws Exception
  {
    // No connection, since these steps run no statement.
    final NotebookPanel notebook = show(null);
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        StyledEntryPane first = (StyledEntryPane) GuiUtils.getNextInstanceOf(notebook, StyledEntryPane.class, true);
        key(first, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_A, 'a');
        Component slot = ((Container) notebook.getComponent(2)).getComponent(0);
        // A typed character in the slot at index 2 turns it into an entry holding that character.
        key(slot, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, 'x');
        Component entry = ((Container) notebook.getComponent(2)).getComponent(0);
        assertEquals("x", ((StyledEntryPane) entry).getText());
        // The key release in the new entry adds a slot after it, giving "_C_C_".
        key(entry, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_X, 'x');
      }
    });
    assertEquals("_C_C_", layout(notebook));
    Component second = notebook.getComponent(3);

    final NotebookLineItem cell = (NotebookLineItem) notebook.getComponent(1);
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        // validate gives the cell its width before the click position is worked out from it.
        notebook.validate();
        // Pressing 3 pixels in from the right edge selects the cell, so Delete then removes it.
        cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, 0, cell.getWidth() - 3, 5, 1, false, MouseEvent.BUTTON1));
        key(cell, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
      }
    });
    assertEquals("_C_", layout(notebook));
    // The second cell's row takes index 1, so one slot and one cell went away together.
    assertEquals(second, notebook.getComponent(1));
    assertNotSame(cell, notebook.getComponent(1));
  }
}
