/*
 * Checks the statement the entry pane picks at the caret, and its code insight popup of tables and
 * columns driven by synthetic key events on a shown frame.
 */
package dbtree.gui.connectionpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dbtree.DBTreeFixture;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.ListModel;

import org.junit.Test;

public class StyledEntryPaneTest
{
  /**
   * A pane with no connection is enough for getSQL, which works only on the text and the caret.
   */
  static String sql(String text, int caret)
  {
    StyledEntryPane pane = new StyledEntryPane(null);
    pane.setText(text);
    pane.setCaretPosition(caret);
    return pane.getSQL();
  }

  @Test
  public void getSQLTakesTheStatementAtTheCaretWithoutComments()
  {
    String two = "select 1;\nselect 2;";
    assertEquals("select 2", sql(two, two.indexOf('2')));
    // "select 1;" has nine characters, so caret 9 sits right after the semicolon and still picks
    // the first statement.
    assertEquals("just after a semicolon the statement before it", "select 1", sql(two, 9));
    assertEquals("on an empty line after the last statement", "select 1", sql("select 1;\n", 10));
    String commented = "-- heading\nselect a, /* the b */ b from t -- trailing\n;";
    // Line and block comments are cut out and the text around them kept, which leaves two spaces
    // where the block comment was.
    assertEquals("select a,  b from t", sql(commented, 0));
    // An unclosed block comment drops everything after its start, leaving the trailing space.
    assertEquals("select 1 ", sql("select 1 /* open", 3));
  }

  static void key(StyledEntryPane pane, int id, int modifiers, int code, char c)
  {
    pane.dispatchEvent(new KeyEvent(pane, id, System.currentTimeMillis(), modifiers, code, c));
  }

  static String items(ListModel model)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < model.getSize(); i++)
    {
      b.append(model.getElementAt(i)).append('|');
    }
    return b.toString();
  }

  @Test(timeout = 30000)
  public void codeInsightListsTablesAndColumnsAndInsertsTheChoice() throws Exception
  {
    final StyledEntryPane pane = new StyledEntryPane(DBTreeFixture.shop("insight"));
    final JFrame frame = new JFrame();
    // Holds results out of the event-thread task so the assertions run on the test thread.
    final String[] lists = new String[3];
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        frame.add(pane);
        frame.setSize(400, 300);
        frame.setVisible(true);
        pane.setText("select * from ");
        pane.setCaretPosition(14);
        // Releasing T with Ctrl held opens the table list at the caret.
        key(pane, KeyEvent.KEY_RELEASED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_T, 't');
        lists[0] = items(pane.codeInsightList.getModel());
        // Typing o and then pressing Enter inserts the remaining table, orders, after the caret.
        key(pane, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_O, 'o');
        key(pane, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ENTER, '\n');
        lists[2] = pane.getText();

        pane.setText("select CUSTOMER.");
        pane.setCaretPosition(16);
        // A period after a table name lists that table's columns.
        key(pane, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_PERIOD, '.');
        lists[1] = items(pane.codeInsightList.getModel());
      }
    });
    assertTrue(lists[0], lists[0].contains("|customer BASE TABLE|") && lists[0].contains("|orders BASE TABLE|"));
    assertTrue(lists[2], lists[2].startsWith("select * from orders"));
    // Columns are lower-cased and shown with type, precision and nullability, in table order.
    assertEquals("id INTEGER(32) not nullable|name CHARACTER VARYING(40) not nullable|", lists[1]);
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        key(pane, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
      }
    });
    // Escape closes the popup and clears the code insight field.
    assertNull(pane.codeInsight);
    DBTreeFixture.close(frame);
  }
}
