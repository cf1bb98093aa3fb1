/*
 * Checks the connection model against databases that the test fixture builds, each test passing
 * the fixture its own name. The first test covers the two connections: a connection wraps a
 * separate user connection and tool connection, and the configured auto-commit setting reaches
 * only the user side. It also expects an unknown driver class to fail with ClassNotFoundException.
 * The other tests cover table objects, which are cached per descriptor and report row counts, keys
 * and references, and a delayed row count that is announced to global listeners.
 */
package dbtree.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dbtree.DBTreeFixture;
import dbtree.configuration.DBTreeConnectionConfiguration;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConnectionTest
{
  @Test
  public void connectingOpensAUserAndAToolConnectionThroughTheConfiguredDriverJar() throws Exception
  {
    DBTreeConnectionConfiguration cc = DBTreeFixture.configuration("connect").getDBTreeConnection(0);
    cc.setAutoCommit(false);
    DBTreeConnection connection = DBTreeFixture.connect(cc, "");
    // The connection is a java.lang.reflect proxy, and its handler exposes the underlying user
    // connection, which must be a different object from the tool connection.
    DBTreeConnectionInvocationHandler handler = (DBTreeConnectionInvocationHandler) Proxy.getInvocationHandler(connection);
    assertNotSame(handler.getUserConnection(), connection.getToolConnection());
    // Auto-commit switched off in the configuration shows through the proxy, while the tool
    // connection is expected to stay in auto-commit mode.
    assertFalse(connection.getAutoCommit());
    assertTrue(connection.getToolConnection().getAutoCommit());
    assertSame(cc, connection.getDBTreeConnectionConfiguration());
    // Equality is reflexive, and false for null and for an object that is not a connection.
    assertTrue(connection.equals(connection));
    assertFalse(connection.equals(null));
    assertFalse(connection.equals(cc));

    // The driver class changes on the same configuration object after the first connect, so only
    // later connects use it. A class that cannot be loaded must surface as ClassNotFoundException,
    // and fail() catches a connect that succeeds anyway.
    cc.getDBTreeDriver().setDriverClass("org.h2.NoSuchDriver");
    try
    {
      DBTreeFixture.connect(cc, "");
      fail();
    }
    catch (ClassNotFoundException e)
    {
    }
    connection.close();
  }

  @Test
  public void tableObjectsKnowTheirRowsKeysAndReferences() throws Exception
  {
    DBTreeConnection connection = DBTreeFixture.shop("model");
    // The lookup accepts a plain descriptor or a table object as the key.
    TableDatabaseObject orders = connection.getTableDatabaseObject(new DatabaseObjectDescriptor("MODEL", "PUBLIC", "ORDERS"));
    TableDatabaseObject customer = connection.getTableDatabaseObject(new TableDatabaseObject("MODEL", "PUBLIC", "CUSTOMER"));
    // A new but equal descriptor gives back the very same instance, so table objects are cached by
    // catalog, schema and name.
    assertSame(orders, connection.getTableDatabaseObject(new DatabaseObjectDescriptor("MODEL", "PUBLIC", "ORDERS")));
    assertEquals("MODEL.PUBLIC.ORDERS", orders.getCompleteDatabaseObjectName());

    assertEquals(3, orders.getRowCount());
    // Column names are passed in lower and upper case alike.
    assertTrue(orders.isColumnPartOfPrimaryKey("id"));
    assertFalse(orders.isColumnPartOfPrimaryKey("customer_id"));
    assertTrue(orders.isColumnForiegnKey("CUSTOMER_ID"));
    assertFalse(orders.isColumnForiegnKey("total"));
    // ORDERS refers to CUSTOMER, so only ORDERS references a table and only CUSTOMER is
    // referenced.
    assertTrue(orders.referencesTables());
    assertFalse(orders.isReferenced());
    assertTrue(customer.isReferenced());
    assertFalse(customer.referencesTables());

    // The row is inserted behind the table object's back. The count stays 3 until needsRefreshed()
    // marks it stale, and the next call then counts again and gets 4.
    Statement s = connection.createStatement();
    s.execute("insert into orders values (13, 2, 1)");
    s.close();
    assertEquals("the count is kept", 3, orders.getRowCount());
    orders.needsRefreshed();
    assertEquals(4, orders.getRowCount());
  }

  /**
   * The timeout ends the test if the listener never fires, instead of leaving the wait loop
   * hanging.
   */
  @Test(timeout = 20000)
  public void aDelayedRowCountReachesTheGlobalListeners() throws Exception
  {
    DBTreeConnection connection = DBTreeFixture.shop("delayed");
    final List changed = new ArrayList();
    connection.addGlobalDatabaseObjectListener(new DatabaseObjectListener()
    {
      public void databaseObjectChanged(AbstractDatabaseObject object)
      {
        // The listener may run on another thread, so the list is filled and the waiter woken under
        // the list's own lock.
        synchronized (changed)
        {
          changed.add(object);
          changed.notifyAll();
        }
      }
    });
    TableDatabaseObject customer = connection.getTableDatabaseObject(new DatabaseObjectDescriptor("DELAYED", "PUBLIC", "CUSTOMER"));
    // A delayed count returns -1 at once. The real count arrives later through the listener.
    assertEquals(-1, customer.getRowCount(true));
    synchronized (changed)
    {
      // The check runs under the same lock as the listener, so a notification sent before wait()
      // is still seen through the non-empty list. The loop also absorbs spurious wakeups.
      while (changed.isEmpty())
      {
        changed.wait();
      }
    }
    assertSame(customer, changed.get(0));
    assertEquals(2, customer.getRowCount(true));
  }
}
