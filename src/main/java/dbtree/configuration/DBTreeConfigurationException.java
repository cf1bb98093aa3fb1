/*
 * Checked exception that wraps the exception raised while handling configuration.
 */
package dbtree.configuration;

public class DBTreeConfigurationException extends Exception
{
  public DBTreeConfigurationException(Exception cause)
  {
    super(cause);
  }
}
