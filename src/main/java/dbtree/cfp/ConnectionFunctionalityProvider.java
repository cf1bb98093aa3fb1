package dbtree.cfp;

import dbtree.model.DBTreeConnection;

/**
 * Gives the database specific functionality of a connection.  This generic
 * provider serves every database.
 */
public class ConnectionFunctionalityProvider
{
  protected DBTreeConnection connection;

  public ConnectionFunctionalityProvider newInstance(DBTreeConnection connection)
  {
    ConnectionFunctionalityProvider provider = new ConnectionFunctionalityProvider();
    provider.connection = connection;
    return provider;
  }
}
