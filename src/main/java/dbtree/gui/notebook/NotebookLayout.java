/*
 * Keeps no per-component state: the size queries and the layout both walk the visible children in
 * order, so hidden children take no space.
 */
package dbtree.gui.notebook;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the children out top to bottom, each the full width and its preferred height.
 */
public class NotebookLayout implements LayoutManager
{
  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  /**
   * Width is the widest visible child and height the sum of their heights, plus insets; children
   * 100x20 and 80x30 with no insets give 100x50.
   */
  public Dimension preferredLayoutSize(Container parent)
  {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = insets.top + insets.bottom;
    for (int i = 0; i < parent.getComponentCount(); i++)
    {
      Component c = parent.getComponent(i);
      if (c.isVisible())
      {
        Dimension d = c.getPreferredSize();
        width = Math.max(width, d.width);
        height += d.height;
      }
    }
    return new Dimension(width + insets.left + insets.right, height);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    // Minimum equals preferred, so a parent asking for the minimum still gets the full stacked
    // height.
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent)
  {
    Insets insets = parent.getInsets();
    // Width comes from the container, not the children, so each child is stretched or shrunk to
    // it; extra height stays empty at the bottom.
    int width = parent.getWidth() - insets.left - insets.right;
    int y = insets.top;
    for (int i = 0; i < parent.getComponentCount(); i++)
    {
      Component c = parent.getComponent(i);
      if (c.isVisible())
      {
        int height = c.getPreferredSize().height;
        c.setBounds(insets.left, y, width, height);
        y += height;
      }
    }
  }
}
