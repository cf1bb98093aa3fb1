package dbtree.gui.connectionpanel;

/**
 * The type of the tabs of a ConnectionPanel.
 */
public interface ConnectionPanelItem
{
}
