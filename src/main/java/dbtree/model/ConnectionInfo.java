/*
 * Holds a connection configuration with the user name and password to connect with;
 * DBTreeConnection.Factory passes it to the invocation handler. Values are set once in the
 * constructor, and there are no setters.
 */
package dbtree.model;

import dbtree.configuration.DBTreeConnectionConfiguration;

public class ConnectionInfo
{
	private DBTreeConnectionConfiguration dbTreeConnectionConfiguration;
	private String user, password;

	public ConnectionInfo( DBTreeConnectionConfiguration dbTreeConnectionConfiguration, String user, String password )
	{
		this.dbTreeConnectionConfiguration = dbTreeConnectionConfiguration;
		this.user = user;
		this.password = password;
	}
	public DBTreeConnectionConfiguration getDbTreeConnectionConfiguration()
	{
		return dbTreeConnectionConfiguration;
	}
	public String getUser()
	{
		return user;
	}
	public String getPassword()
	{
		return password;
	}
}
