/*
 * Builds a live frame with one connection panel holding a workbook of two entries, then checks
 * both ways it is saved. The session route writes the whole frame to XML and rebuilds the tab with
 * Driver's own private method; the file route saves the tab alone and reopens it. Each check
 * compares the rebuilt tab's XML with the original's.
 */
package dbtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import camfucius.xml.XmlElement;
import camfucius.xml.XmlUtil;

import dbtree.configuration.DBTreeConfiguration;
import dbtree.gui.DBTreeFrame;
import dbtree.gui.connectionpanel.ConnectionPanel;
import dbtree.gui.notebook.NotebookTabPanel;
import dbtree.model.DBTreeConnection;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;

import org.junit.Test;

public class SessionTest
{
  DBTreeFrame frame;
  ConnectionPanel panel;
  NotebookTabPanel workbook;

  /**
   * Runs on the event thread; the fields it sets are read by the test once invokeAndWait returns.
   */
  void openWorkbookWithTwoEntries(String database) throws Exception
  {
    DBTreeFixture.newHome();
    final DBTreeConfiguration configuration = DBTreeFixture.configuration(database);
    final DBTreeConnection connection = DBTreeFixture.shop(database);
    DBTreeFixture.onEDT(new Runnable()
    {
      public void run()
      {
        frame = new DBTreeFrame(configuration);
        try
        {
          panel = frame.addNewConnection(configuration.getDBTreeConnection(0), connection, "sa", false);
        }
        catch (SQLException e)
        {
          throw new RuntimeException(e);
        }
        // A distinctive divider position that the session XML is checked to carry as the
        // dividerLocation attribute.
        panel.setDividerLocation(321);
        workbook = panel.addNewWorkbookTab();
        XmlElement entries = new XmlElement("Notebook");
        entries.addChild("PlaceHolder");
        // The text holds an angle-bracketed word and an ampersand, so the XML round trip must
        // escape and restore them.
        entries.addChild("Entry", "select * from customer;\n-- <first> & only");
        entries.addChild("PlaceHolder");
        entries.addChild("Entry", "select 2");
        workbook.initFromXML(entries);
        frame.setVisible(true);
      }
    });
  }

  /**
   * Calls a private static method of Driver by reflection; the method must take the argument's
   * type, a DBTreeFrame and a ConnectionPanel, in that order.
   */
  static void driver(String method, Class type, Object argument, DBTreeFrame frame, ConnectionPanel panel) throws Exception
  {
    Method m = Driver.class.getDeclaredMethod(method, new Class[]{type, DBTreeFrame.class, ConnectionPanel.class});
    m.setAccessible(true);
    m.invoke(null, new Object[]{argument, frame, panel});
  }

  @Test(timeout = 60000)
  public void theSavedSessionRebuildsTheWorkbookAsDriverReadsIt() throws Exception
  {
    openWorkbookWithTwoEntries("session");
    File file = new File(System.getProperty("user.home"), "session.xml");
    new SessionSaver().saveSession(file);
    DBTreeFixture.close(frame);

    XmlElement root = XmlUtil.buildXmlElement(file);
    assertEquals(1, root.getChildCount("frame"));
    XmlElement connection = root.getChild("frame").getChild("connection");
    assertEquals("321", connection.getAttribute("dividerLocation").getValue());
    assertEquals(7, connection.getChild("connection-id").getLongValue());
    assertEquals("sa", connection.getChild("user").getValue());
    XmlElement tab = connection.getChild("DBTreeTab");
    assertEquals("Workbook 1", tab.getChild("TabName").getValue());
    // Two Entry children are expected; the PlaceHolder children are counted separately.
    assertEquals(2, tab.getChild("TabXml").getChild(0).getChildCount("Entry"));

    // Feeds the saved DBTreeTab element back to Driver, which adds a new tab and selects it.
    driver("createInlineTab", XmlElement.class, tab, frame, panel);
    NotebookTabPanel rebuilt = (NotebookTabPanel) panel.getSelectedTab();
    assertNotSame(workbook, rebuilt);
    // A new object with equal XML shows that the saved form carries everything toXML writes.
    assertEquals(workbook.toXML().toString(), rebuilt.toXML().toString());
  }

  @Test(timeout = 60000)
  public void aTabSavedWithFileSaveOpensAgainFromItsFile() throws Exception
  {
    openWorkbookWithTwoEntries("savedtab");
    File file = new File(System.getProperty("user.home"), "workbook.xml");
    workbook.setSaveFile(file);
    // After saving, the tab's title becomes the file name.
    DBTreeFrame.saveTab(workbook);
    assertEquals("workbook.xml", panel.getTabTitle(0));

    // Opens the file as a second tab next to the first, so the panel then has two.
    driver("createFileBasedTab", String.class, file.toString(), frame, panel);
    NotebookTabPanel opened = (NotebookTabPanel) panel.getSelectedTab();
    assertEquals(2, panel.getTabCount());
    assertEquals("workbook.xml", panel.getTabTitle(1));
    assertEquals(file, opened.getSaveFile());
    assertEquals(workbook.toXML().toString(), opened.toXML().toString());
    DBTreeFixture.close(frame);
  }
}
