/*
 * Every call returns the same shared generic provider instance, whatever the connection.
 */
package dbtree.cfp;

import java.sql.Connection;

public class ConnectionFunctionalityProviderSystem
{
  private static final ConnectionFunctionalityProvider GENERIC = new ConnectionFunctionalityProvider();

  public static ConnectionFunctionalityProvider getAppropriateConnectionFunctionalityProviderFor(Connection connection)
  {
    return GENERIC;
  }
}
