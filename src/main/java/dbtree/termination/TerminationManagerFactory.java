/*
 * Returns the single TerminationManagerImpl created when this class loads.
 */
package dbtree.termination;

public class TerminationManagerFactory
{
  private static TerminationManager instance = new TerminationManagerImpl();

  public static TerminationManager getInstance()
  {
    return instance;
  }
}
