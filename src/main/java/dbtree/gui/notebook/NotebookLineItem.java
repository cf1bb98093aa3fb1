/*
 * Panel for one notebook line that stacks its children with NotebookLayout and draws a bracket in
 * its right border strip. A press in that strip selects the item and makes it focusable so it can
 * take the key focus; losing focus unselects it again. Delete or Backspace while selected removes
 * it from the enclosing NotebookLineItemContainer. When resizable, dragging from the strip sets a
 * fixed height that overrides the children's preferred height.
 */
package dbtree.gui.notebook;

import camfucius.gui.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * A line of a notebook; its children are laid out top to bottom and its
 * bracket on the right selects it (then Delete removes it) and, when it is
 * resizable, drags its height.
 */
public class NotebookLineItem extends JPanel
{
  static final int BRACKET_WIDTH = 10;
  boolean thingiesVisible = true;
  boolean selectable = true;
  boolean resizable = false;
  boolean selected = false;
  int fixedHeight = -1;
  /**
   * dragStartHeight of -1 means no press began in the bracket; dragStartY is that press's screen
   * Y.
   */
  int dragStartY, dragStartHeight = -1;

  public NotebookLineItem()
  {
    setLayout(new NotebookLayout());
    setBackground(Color.WHITE);
    // The right border reserves BRACKET_WIDTH pixels so the layout never places children over the
    // bracket.
    setBorder(new EmptyBorder(1, 0, 1, BRACKET_WIDTH));
    // The item stays out of the focus cycle until a bracket press selects it.
    setFocusable(false);
    MouseInputAdapter bracketListener = new MouseInputAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        // Reset on every press so a drag that began outside the bracket does not resize.
        dragStartHeight = -1;
        // Only presses in the last BRACKET_WIDTH pixels count; at width 400 that is x from 390 up.
        if (!thingiesVisible || e.getX() < getWidth() - BRACKET_WIDTH)
        {
          return;
        }
        if (selectable)
        {
          selected = true;
          setFocusable(true);
          requestFocusInWindow();
          repaint();
        }
        // The drag origin is recorded even when the item is not selectable, so a resizable but
        // unselectable item can still be dragged.
        dragStartY = e.getYOnScreen();
        dragStartHeight = getHeight();
      }

      public void mouseDragged(MouseEvent e)
      {
        if (resizable && dragStartHeight >= 0)
        {
          // Screen coordinates stay fixed while the panel resizes under the mouse; the height
          // never drops below 20, so starting at 100 and dragging up 95 gives 20.
          fixedHeight = Math.max(20, dragStartHeight + e.getYOnScreen() - dragStartY);
          // revalidate makes the parent lay out again with the new preferred height.
          revalidate();
        }
      }
    };
    addMouseListener(bracketListener);
    addMouseMotionListener(bracketListener);
    addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        selected = false;
        setFocusable(false);
        repaint();
      }
    });
    addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        // Keys are acted on only while the item is selected.
        if (selected && (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE))
        {
          removeFromContainer();
        }
      }
    });
  }

  /**
   * Removes the container's line that holds this item.
   */
  void removeFromContainer()
  {
    Component line = this;
    // Climbs until the parent is a NotebookLineItemContainer, so a nested item removes the line
    // directly inside that container; with no such ancestor nothing happens.
    while (line.getParent() != null && !(line.getParent() instanceof NotebookLineItemContainer))
    {
      line = line.getParent();
    }
    if (line.getParent() != null)
    {
      ((NotebookLineItemContainer) line.getParent()).removeNotebookLineItem((NotebookLineItem) line);
    }
  }

  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    // A fixedHeight of -1 means no drag has set one, so the children's preferred height is used.
    if (fixedHeight >= 0)
    {
      d.height = fixedHeight;
    }
    return d;
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (!thingiesVisible)
    {
      return;
    }
    int x = getWidth() - BRACKET_WIDTH;
    int h = getHeight();
    if (selected)
    {
      g.setColor(new Color(200, 215, 255));
      g.fillRect(x + 1, 1, BRACKET_WIDTH - 2, h - 2);
    }
    g.setColor(selected ? Color.BLUE : Color.GRAY);
    g.drawLine(x + 6, 2, x + 6, h - 3);
    g.drawLine(x + 2, 2, x + 6, 2);
    g.drawLine(x + 2, h - 3, x + 6, h - 3);
  }

  public void setAreThingiesVisible(boolean thingiesVisible)
  {
    this.thingiesVisible = thingiesVisible;
    repaint();
  }

  public boolean areThingiesVisible()
  {
    return thingiesVisible;
  }

  public void setIsSelectable(boolean selectable)
  {
    this.selectable = selectable;
  }

  public void setIsResizable(boolean resizable)
  {
    this.resizable = resizable;
  }
}
