// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;

public class GuiUtils
{
  public static boolean isControlDown(KeyEvent e)
  {
    return e.isControlDown();
  }

  public static boolean isAppleDown(KeyEvent e)
  {
    return e.isMetaDown();
  }

  public static Container getParentInstanceOf(Component c, Class type)
  {
    Container parent = c.getParent();
    while (parent != null && !type.isInstance(parent))
    {
      parent = parent.getParent();
    }
    return parent;
  }

  public static Component getNextInstanceOf(Container c, Class[] types)
  {
    return findInstance(c, types, true);
  }

  public static Component getNextInstanceOf(Container c, Class type, boolean visibleOnly)
  {
    return findInstance(c, new Class[] {type}, visibleOnly);
  }

  private static Component findInstance(Component c, Class[] types, boolean visibleOnly)
  {
    if (visibleOnly && !c.isVisible())
    {
      return null;
    }
    for (int i = 0; i < types.length; i++)
    {
      if (types[i].isInstance(c))
      {
        return c;
      }
    }
    if (c instanceof Container)
    {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++)
      {
        Component found = findInstance(children[i], types, visibleOnly);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }

  public static int getComponentIndex(Container parent, Component child)
  {
    for (int i = 0; i < parent.getComponentCount(); i++)
    {
      if (parent.getComponent(i) == child)
      {
        return i;
      }
    }
    return -1;
  }

  public static boolean containerContains(Container c, Component comp)
  {
    for (Component p = comp; p != null; p = p.getParent())
    {
      if (p == c)
      {
        return true;
      }
    }
    return false;
  }
}
