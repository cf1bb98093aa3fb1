package dbtree.gui.notebook;

/**
 * Holds NotebookLineItems and removes them when the user deletes one.
 */
public interface NotebookLineItemContainer
{
  public void removeNotebookLineItem(NotebookLineItem notebookLineItem);
}
