/*
 * Backs a proxied JDBC connection: calls declared on DBTreeConnectionInterface run on this
 * handler, equals compares proxy handlers, and every other call goes to the user connection.
 * establishConnections closes any earlier pair, opens a user connection and a separate tool
 * connection from the same ConnectionInfo, applies the configured auto-commit to the user
 * connection only, then builds a functionality provider from it. With keep-alive configured, each
 * opened connection gets a daemon thread that queries it periodically. Table objects are cached
 * per descriptor and report changes to a dispatcher that fans out to global listeners. The
 * provider and each table object receive whatever DBTreeConnection was set through
 * setDBTreeConnection when they are created.
 */
package dbtree.model;

import camfucius.dispatcher.Dispatcher;
import camfucius.jdbc.JDBCUtil;

import dbtree.cfp.ConnectionFunctionalityProvider;
import dbtree.cfp.ConnectionFunctionalityProviderSystem;
import dbtree.configuration.DBTreeConnectionConfiguration;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBTreeConnectionInvocationHandler
	implements InvocationHandler, DBTreeConnectionInterface
{
	// Connections
	private ConnectionInfo connectionInfo = null;
	/**
	 * The user connection receives every forwarded Connection call; the tool connection is a
	 * second session that table objects use for row counts and metadata, and it does not get the
	 * user's auto-commit setting.
	 */
	private Connection userConnection = null, toolConnection = null;


	// DBTreeConnection that generated this connection
	private DBTreeConnection dbTreeConnection = null;


	// Connection Functionality Provider
	private ConnectionFunctionalityProvider connectionFunctionalityProvider = null;


	private Dispatcher globalDOListeners = new Dispatcher(DatabaseObjectListener.class);
	/**
	 * Each table object registers this proxy as its listener in getTableDatabaseObject, so
	 * listeners added through addGlobalDatabaseObjectListener are reached via globalDOListeners.
	 */
	private DatabaseObjectListener databaseObjectDispatcher =
		(DatabaseObjectListener)globalDOListeners.getListenerProxy();


	public DBTreeConnectionInvocationHandler(ConnectionInfo connectionInfo)
	{
		this.connectionInfo = connectionInfo;
	}

	public ConnectionInfo getConnectionInfo()
	{
		return connectionInfo;
	}

	public Connection getUserConnection()
	{
		return userConnection;
	}

	public Connection getToolConnection()
	{
		return toolConnection;
	}

	/**
	 * Each close failure is printed and swallowed so the second connection is still closed and the
	 * keep-alive runnables are still stopped; the fields keep their references to the closed
	 * connections.
	 */
	public void closeConnections()
	throws Exception
	{
		if( userConnection != null ) {
			try {
				userConnection.close();
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}

		if( toolConnection != null ) {
			try {
				toolConnection.close();
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}

		stopKeepAliveRunnables();
	}
	/**
	 * Only clears the running flag; a keep-alive thread notices it when its loop next checks,
	 * after its current sleep of up to 15 seconds. Stopped runnables stay in the list.
	 */
	private void stopKeepAliveRunnables()
	{
		Iterator i = keepAliveRunnables.iterator();
		while( i.hasNext() ) {
			KeepAliveRunnable r = (KeepAliveRunnable)i.next();
			if( r.isRunning() ) {
				r.setRunning(false);
			}
		}
	}

	public void establishConnections()
	throws Exception
	{
		// Reopening replaces both connections, so the old pair and their keep-alive threads are
		// shut down first.
		closeConnections();

		// Establish new ones
		userConnection = getConnection( connectionInfo );
		toolConnection = getConnection( connectionInfo );
		// Done after both connections exist; the provider below is chosen by inspecting the user
		// connection, so it must be open first.
		userConnection.setAutoCommit( getDBTreeConnectionConfiguration().isAutoCommit() );

		// Establish functionality provider
		establishConnectionFunctionalityProvider();
	}

	private Connection getConnection( ConnectionInfo info )
	throws SQLException, MalformedURLException, ClassNotFoundException, IllegalAccessException, InstantiationException
	{
		DBTreeConnectionConfiguration conf = info.getDbTreeConnectionConfiguration();
		// The driver is loaded from the configured driver classpaths with the configured class
		// name and URL.
		Connection connection = JDBCUtil.getConnection(
			conf.getDBTreeDriver().getClasspaths(),
			conf.getClassName(),
			conf.getUrl(),
			info.getUser(),
			info.getPassword()
		);

		// Called once per connection, so a keep-alive configuration starts two threads per
		// establishConnections.
		if( conf.isKeepAlive() ) {
			startKeepAlive( connection );
		}

		return connection;
	}
	private void establishConnectionFunctionalityProvider()
	throws SQLException
	{
          ConnectionFunctionalityProvider connectionFunctionalityProvider =
	    ConnectionFunctionalityProviderSystem.getAppropriateConnectionFunctionalityProviderFor(userConnection);
          // The provider returned by the system is used as a factory for a per-connection instance
          // bound to dbTreeConnection.
          this.connectionFunctionalityProvider = connectionFunctionalityProvider.newInstance(dbTreeConnection);
	}

	//----------------------------------------------------------------------
	// Releases the resources assoicated with a ResultSet and its Statement
	//----------------------------------------------------------------------
	public void releaseResultSetAndStatementResources( ResultSet rs )
	{
		try {
			if( rs != null ) {
				// The statement is fetched before the result set is closed, because JDBC methods
				// on a closed result set throw.
				Statement s = rs.getStatement();
				rs.close();
				if( s != null ) {
					s.close();
				}
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	//----------------------------------------------------------------------
	// Releases the resources assoicated with a ResultSet
	//----------------------------------------------------------------------
	public void releaseResultSetResources( ResultSet rs )
	{
		try {
			if( rs != null ) {
				rs.close();
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	//----------------------------------------------------------------------
	// Sets the DBTreeConnection for this connection
	//----------------------------------------------------------------------
	protected void setDBTreeConnection( DBTreeConnection dbTreeConnection )
	{
		this.dbTreeConnection = dbTreeConnection;
	}
	public DBTreeConnectionConfiguration getDBTreeConnectionConfiguration()
	{
		return connectionInfo.getDbTreeConnectionConfiguration();
	}

	//----------------------------------------------------------------------
	// Handles invocation of calls to the DBTreeConnection or real Connection
	// instance
	//----------------------------------------------------------------------
	public Object invoke(Object target, Method method, Object[] args)
	throws Throwable, SQLException
	{
		// For example, proxy.getTableDatabaseObject(d) runs on this handler, while
		// proxy.createStatement(), hashCode and toString go to the user connection.
		try {
			// Invoke method on DBTreeConnection inteface if applicable
			Class declaringClass = method.getDeclaringClass();
			if( declaringClass == DBTreeConnectionInterface.class ) {
				return method.invoke( this, args );
			} else if( method.getName().equals("equals") ) {
				// True only when the argument is itself a proxy whose handler is this instance, so
				// two proxies over one handler are equal.
				return ( args[0] != null && Proxy.isProxyClass(args[0].getClass()) && this == Proxy.getInvocationHandler(args[0]) );
			} else {
				return method.invoke( userConnection, args );
			}
		} catch( InvocationTargetException ite ) {
			// Unwrapped so callers see the original SQLException rather than the reflection
			// wrapper.
			throw ite.getTargetException();
		}
	}

	//----------------------------------------------------------------------
	// The following are custom methods added to support DBTree operations
	//----------------------------------------------------------------------
	Map descriptorToObject = new HashMap();
	public ConnectionFunctionalityProvider getConnectionFunctionalityProvider()
	{
		return connectionFunctionalityProvider;
	}
	public void addDBTreeConnectionListener( DBTreeConnectionListener listener )
	{
	}
	public void removeDBTreeConnectionListener( DBTreeConnectionListener listener )
	{
	}
	public void addGlobalDatabaseObjectListener( DatabaseObjectListener listener )
	{
		globalDOListeners.addListener( listener );
	}
	public void removeGlobalDatabaseObjectListener( DatabaseObjectListener listener )
	{
		globalDOListeners.removeListener( listener );
	}

	/**
	 * One runnable per connection opened with keep-alive enabled, kept so closeConnections can
	 * stop them.
	 */
	private List keepAliveRunnables = new ArrayList();
	private void startKeepAlive( Connection connection )
	{
		KeepAliveRunnable runnable = new KeepAliveRunnable( connection );
		keepAliveRunnables.add( runnable );
		Thread t = new Thread( runnable );
		// A daemon thread does not keep the JVM running after other threads finish.
		t.setDaemon( true );
		t.start();
	}
	private class KeepAliveRunnable implements Runnable
	{
		private static final long KEEP_ALIVE_TIMEOUT_MILLIS = 15000;
		private Connection connection;
		/**
		 * Read and written only through the synchronized accessors, which makes the flag set by
		 * closeConnections visible to the keep-alive thread.
		 */
		private boolean running = false;
		private String sql;

		public KeepAliveRunnable( Connection connection )
		{
			this.connection = connection;
		}
		public void run()
		{
			try {
				setRunning( true );
				// The loop ends when the flag is cleared or the connection is null or closed; ping
				// failures are ignored so one failed query does not stop the thread.
				while( isRunning() ) {
					// Run statement
					try {
						// Ensure connection is not closed
						if( connection != null && !connection.isClosed() ) {
							pingDB();
						} else {
							break;
						}
					} catch( Exception e ) {
					}

					// Sleep
					try {
						Thread.sleep( KEEP_ALIVE_TIMEOUT_MILLIS );
					} catch( Exception e ) {
					}
				}
			} finally {
				// In finally so isRunning reports false however the loop ended.
				setRunning( false );
			}
		}
		private void pingDB()
		throws Exception
		{
			Statement statement = null;
			ResultSet rs = null;
			try {
				// The ping query is built once and reused; sql is assigned last, so if any
				// metadata step throws it stays null and is rebuilt on the next ping.
				if( sql == null ) {
					// Build the ping query from the first table reported by the metadata
					DatabaseMetaData md = connection.getMetaData();
					rs = md.getTables( null, null, null, null );
					rs.next();
					StringBuffer b = new StringBuffer();
					append( b, rs.getString("table_cat"), true );
					append( b, rs.getString("table_schem"), true );
					append( b, rs.getString("table_name"), false );
					rs.close();
					// For example, catalog c, no schema and table t give SELECT * FROM c.t LIMIT
					// 1.
					sql = "SELECT * FROM " + b.toString() + " LIMIT 1";
				}
					statement = connection.createStatement();
					rs = statement.executeQuery( sql );
					rs.next();
			} finally {
				if( rs != null ) {
					try { rs.close(); } catch( Exception e ) { }
				}
				if( statement != null ) {
					try { statement.close(); } catch( Exception e ) { }
				}
			}
		}
		/**
		 * A null part is skipped along with its period, so a missing catalog or schema leaves no
		 * leading dot.
		 */
		private void append( StringBuffer b, String s, boolean appendPeriod )
		{
			if( s == null ) {
				return;
			}
			b.append( s );
			if( appendPeriod ) {
				b.append( '.' );
			}
		}
		public synchronized void setRunning(boolean running)
		{
			this.running = running;

		}
		public synchronized boolean isRunning()
		{
			return running;
		}
	}
	/**
	 * Synchronized so concurrent callers share one object per table. The new object itself is
	 * stored as the key, so later lookups by a template find it only through matching equals and
	 * hashCode between the template and the stored object; entries are never removed.
	 */
	public synchronized TableDatabaseObject
	getTableDatabaseObject( DatabaseObjectDescriptor template )
	{
		TableDatabaseObject tdo = (TableDatabaseObject)descriptorToObject.get( template );
		if( tdo == null ) {
			tdo = new TableDatabaseObject( template );
			tdo.setDBTreeConnection( dbTreeConnection );
			tdo.addDatabaseObjectListener( databaseObjectDispatcher );
			descriptorToObject.put( tdo, tdo );
			System.out.println( "\tObject Count: " + descriptorToObject.size() );
		}
		return tdo;
	}
}
