package dbtree.model;

import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * The user's connection to a database together with DBTree's operations on it.
 */
public interface DBTreeConnection extends Connection, DBTreeConnectionInterface
{
	/**
	 * Makes a DBTreeConnection over a new DBTreeConnectionInvocationHandler and connects it.
	 */
	public static class Factory
	{
		public static DBTreeConnection createDBTreeConnection( ConnectionInfo info )
		throws Exception
		{
			DBTreeConnectionInvocationHandler handler = new DBTreeConnectionInvocationHandler( info );
			DBTreeConnection connection = (DBTreeConnection)Proxy.newProxyInstance(
				DBTreeConnection.class.getClassLoader(),
				new Class[] { DBTreeConnection.class },
				handler
			);
			handler.setDBTreeConnection( connection );
			handler.establishConnections();
			return connection;
		}
	}
}
