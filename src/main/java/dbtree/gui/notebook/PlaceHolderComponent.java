/*
 * A focusable white strip, preferred 10 by 8, that draws a gray middle line while it has focus and
 * hides its StyledEntryPane. A mouse press focuses the strip so that it gets keys. A printable
 * typed key swaps the strip out of its parent for the entry pane, which then holds that character
 * and takes focus. Up and Down walk the enclosing NotebookPanel's children to focus the nearest
 * text entry component.
 */
package dbtree.gui.notebook;

import camfucius.gui.GuiUtils;

import dbtree.gui.connectionpanel.StyledEntryPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * The thin slot between cells.  It holds its entry pane hidden; typing into
 * the slot puts the entry pane in its place with what was typed.
 */
public class PlaceHolderComponent extends JPanel
{
  StyledEntryPane entryPane;

  public PlaceHolderComponent(StyledEntryPane entryPane)
  {
    super(new BorderLayout());
    this.entryPane = entryPane;
    entryPane.setVisible(false);
    add(entryPane);
    setBackground(Color.WHITE);
    setFocusable(true);
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        requestFocusInWindow();
      }
    });
    addFocusListener(new FocusAdapter()
    {
      // Repainting on focus gain and loss is what makes paintComponent show and hide the gray
      // line.
      public void focusGained(FocusEvent e)
      {
        repaint();
      }

      public void focusLost(FocusEvent e)
      {
        repaint();
      }
    });
    addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        char c = e.getKeyChar();
        // Control characters below space, such as Enter, Tab and Backspace, are skipped, as are
        // DEL and any key held with Ctrl or Meta. Typing a, for example, calls startEntry("a").
        if (c >= ' ' && c != KeyEvent.VK_DELETE && !e.isControlDown() && !e.isMetaDown())
        {
          // Consumed so that the key is not handled again after the entry pane replaces this
          // strip.
          e.consume();
          startEntry(String.valueOf(c));
        }
      }

      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_DOWN)
        {
          moveFocus(1);
        }
        else if (e.getKeyCode() == KeyEvent.VK_UP)
        {
          moveFocus(-1);
        }
      }
    });
  }

  void startEntry(String text)
  {
    // The parent is read first because getParent returns null once this strip has been removed
    // from it.
    Container parent = getParent();
    remove(entryPane);
    parent.remove(this);
    entryPane.setVisible(true);
    parent.add(entryPane);
    entryPane.setText(text);
    // The caret goes after the seeded text, so for "a" it sits at 1 and further typing appends.
    entryPane.setCaretPosition(text.length());
    parent.revalidate();
    entryPane.requestFocusInWindow();
  }

  void moveFocus(int step)
  {
    Container notebook = GuiUtils.getParentInstanceOf(this, NotebookPanel.class);
    // Starts one step past the index getComponentIndex gives for this strip's parent. With step -1
    // from index 3, for example, it checks 2, 1 and 0. It stops at the first child holding a text
    // entry component; if no child has one, focus stays here.
    for (int i = GuiUtils.getComponentIndex(notebook, getParent()) + step; i >= 0 && i < notebook.getComponentCount(); i += step)
    {
      Component c = GuiUtils.getNextInstanceOf((Container) notebook.getComponent(i), StyledEntryPane.TEXT_ENTRY_CLASSES);
      if (c != null)
      {
        c.requestFocusInWindow();
        return;
      }
    }
  }

  public Dimension getPreferredSize()
  {
    return new Dimension(10, 8);
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (hasFocus())
    {
      g.setColor(Color.GRAY);
      g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
    }
  }
}
