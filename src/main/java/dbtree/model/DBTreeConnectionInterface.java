/*
 * Lists the methods DBTreeConnection adds to java.sql.Connection. Because the factory makes
 * DBTreeConnection a dynamic proxy, every call to these methods reaches the invocation handler's
 * invoke.
 */
package dbtree.model;

import dbtree.configuration.DBTreeConnectionConfiguration;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * The DBTree operations of a DBTreeConnection, served by its
 * DBTreeConnectionInvocationHandler.
 */
public interface DBTreeConnectionInterface
{
	public ConnectionInfo getConnectionInfo();
	public DBTreeConnectionConfiguration getDBTreeConnectionConfiguration();
	public Connection getToolConnection();
	public void releaseResultSetAndStatementResources( ResultSet rs );
	public void releaseResultSetResources( ResultSet rs );
	public void addGlobalDatabaseObjectListener( DatabaseObjectListener listener );
	public TableDatabaseObject getTableDatabaseObject( DatabaseObjectDescriptor template );
}
