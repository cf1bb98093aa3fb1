/*
 * Hands every caller the same CommandSystem, built once at class load.
 */
package dbtree.gui.notebook.command;

public class CommandSystemFactory
{
  private static CommandSystem instance = new CommandSystem();

  public static CommandSystem getInstance()
  {
    return instance;
  }
}
