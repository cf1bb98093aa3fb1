/*
 * Builds a workbook tab around a NotebookPanel for one connection, with a fixed toolbar whose
 * button calls the panel's runAsScript. The tab also keeps the owning ConnectionPanel and the file
 * it is saved to, both null until set, for its ConnectionPanelItem and Saveable roles. toXML and
 * initFromXML round-trip the notebook's children in order: each child is written as PlaceHolder or
 * Entry, and reading rebuilds it through addPlaceHolderComponent or addStyledEntryPane.
 */
package dbtree.gui.notebook;

import camfucius.gui.GuiUtils;
import camfucius.xml.XmlElement;

import dbtree.gui.connectionpanel.ConnectionPanel;
import dbtree.gui.connectionpanel.ConnectionPanelItem;
import dbtree.gui.connectionpanel.Saveable;
import dbtree.gui.connectionpanel.StyledEntryPane;
import dbtree.model.DBTreeConnection;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * A workbook tab: a scrolled NotebookPanel and a button that runs it as a script.
 */
public class NotebookTabPanel extends JPanel implements ConnectionPanelItem, Saveable
{
  NotebookPanel notebookPanel;
  ConnectionPanel connectionPanel = null;
  File saveFile = null;

  public NotebookTabPanel(DBTreeConnection connection)
  {
    super(new BorderLayout());
    notebookPanel = new NotebookPanel(connection);
    JButton run = new JButton("Run as Script");
    // Not focusable, so clicking Run leaves keyboard focus in the cell being edited.
    run.setFocusable(false);
    run.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        notebookPanel.runAsScript();
      }
    });
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.add(run);
    add(toolBar, BorderLayout.NORTH);
    JScrollPane scrollPane = new JScrollPane(notebookPanel);
    // Scrolls 16 pixels per arrow or wheel step instead of the scroll bar's default unit.
    scrollPane.getVerticalScrollBar().setUnitIncrement(16);
    add(scrollPane, BorderLayout.CENTER);
  }

  public NotebookPanel getNotebookPanel()
  {
    return notebookPanel;
  }

  public void setConnectionPanel(ConnectionPanel connectionPanel)
  {
    this.connectionPanel = connectionPanel;
  }

  public ConnectionPanel getConnectionPanel()
  {
    return connectionPanel;
  }

  public void setSaveFile(File saveFile)
  {
    this.saveFile = saveFile;
  }

  public File getSaveFile()
  {
    return saveFile;
  }

  /**
   * The notebook's lines in order: a PlaceHolder for each slot, an Entry with the text of each cell.
   */
  public XmlElement toXML()
  {
    XmlElement root = new XmlElement("Notebook");
    for (int i = 0; i < notebookPanel.getComponentCount(); i++)
    {
      // Each child of the notebook must hold at least one component, because getComponent(0) fails
      // on an empty child.
      Container item = (Container) notebookPanel.getComponent(i);
      if (item.getComponent(0) instanceof PlaceHolderComponent)
      {
        root.addChild("PlaceHolder");
      }
      else
      {
        root.addChild("Entry", ((StyledEntryPane) GuiUtils.getNextInstanceOf(item, StyledEntryPane.class, true)).getText());
      }
    }
    return root;
  }

  public void initFromXML(XmlElement element)
  {
    // Clears the notebook first, so loading replaces the current cells rather than appending to
    // them.
    notebookPanel.removeAll();
    for (int i = 0; i < element.getChildCount(); i++)
    {
      XmlElement e = element.getChild(i);
      // Only the exact name Entry restores a text cell; PlaceHolder and any other name become a
      // slot.
      if (e.getName().equals("Entry"))
      {
        notebookPanel.addStyledEntryPane(e.getValue());
      }
      else
      {
        notebookPanel.addPlaceHolderComponent();
      }
    }
    // The children were added after layout, so the panel must be laid out again to show them.
    notebookPanel.revalidate();
  }
}
