/*
 * Builds a notebook of SQL cells, each a NotebookLineItem holding an entry pane and, once run, a
 * second child with the result. The first key release in an uncovered placeholder pane turns it
 * into a runnable cell through handleMovement and textAreaPhase1, and fresh placeholders are
 * inserted so placeholders and cells alternate. Ctrl+Enter in a cell rewraps the pane with
 * textAreaPhase2 if needed and runs the statement through the CommandSystem on a new thread,
 * posting results back to the event thread. Every run shares the panel's connection and
 * VariableStore, and runAsScript runs the cells synchronously from top to bottom.
 */
package dbtree.gui.notebook;

import camfucius.gui.GuiUtils;

import dbtree.gui.connectionpanel.StyledEntryPane;
import dbtree.gui.dbstructurepanel.TableTreeNode;
import dbtree.gui.notebook.command.CommandSystem;
import dbtree.gui.notebook.command.CommandSystemFactory;
import dbtree.model.DBTreeConnection;
import dbtree.script.VariableStore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Direct children are NotebookLineItems laid out by NotebookLayout; a run cell has the shape outer
 * item -> [inner item -> entry pane, results item], and getBottomComponent depends on that by
 * reading child 1.
 */
public class NotebookPanel 
       extends JPanel 
       implements NotebookLineItemContainer
{
  File saveFile              = null;
  /**
   * The same store is passed to every command context created here, both by runAsScript and by
   * each Ctrl+Enter run.
   */
  private VariableStore variableStore = new VariableStore();
  DBTreeConnection connection = null;
  List items = new ArrayList();
  Font textFont = null;
  
  /**
   * One listener instance shared by the initial pane and every placeholder; handleMovement
   * detaches it from a pane once that pane becomes a cell.
   */
  MyKeyListener myKeyListener = new MyKeyListener();
  
  public NotebookPanel (DBTreeConnection connection)
  {
    this.connection = connection;
    
    StyledEntryPane initialEntryPane = getEntryPane (connection);
         
    setBorder (new EmptyBorder (1,3,1,3));
    
    textFont = new Font ("Courier", Font.PLAIN, 12);

    setLayout(new NotebookLayout());
    setBackground (Color.WHITE);
    setForeground (Color.BLACK);
    
    NotebookLineItem  textEntryItem = new NotebookLineItem();
    // Hidden thingies mark the item as not yet a cell, which keyReleased tests to catch the first
    // key release.
    textEntryItem.setAreThingiesVisible (false);
    
    textEntryItem.add (initialEntryPane);
    
    // Statement execution is wired later: the first key release in this pane converts it into a
    // cell carrying a MySQLKeyHandler.
    initialEntryPane.addKeyListener(myKeyListener);
    
    add(textEntryItem);
    

    initialEntryPane.setText("-- To run sql type CTRL-Enter on the sql\n--statement.  End sql statements\n--with a semi-colon.");
    initialEntryPane.requestDefaultFocus();
    initialEntryPane.getCaret();
    initialEntryPane.requestFocus();
  }

  /**
   * Runs each cell on the calling thread and puts its result or error text in the cell's second
   * child. Placeholder items are skipped because their first child is neither an entry pane nor a
   * line item.
   */
  public void runAsScript ()
  {
    int size = getComponentCount();
    
    for (int i=0;i<size;i++)
    {
      Component c = getComponent(i);
      if (c instanceof NotebookLineItem)
      {
        NotebookLineItem nbli = (NotebookLineItem)c;
        Component first = null;
        
        if (nbli.getComponentCount()>0)
          first = nbli.getComponent(0);
        
        if (first != null)
        {
          // A cell still in the textAreaPhase1 shape holds the pane directly; it is moved into an
          // inner item so the pane sits at child 0 and the result can go at child 1.
          if (first instanceof StyledEntryPane)
          {
            nbli.remove (first);
            NotebookLineItem ti = new NotebookLineItem();
            ti.setIsSelectable(false);
            ti.setIsResizable(false);
            ti.add(first);
            nbli.add (ti);
          }
          else
          if (first instanceof NotebookLineItem)
          {
            // Already in the two-level shape, so the pane is read from the inner item.
            first = ((NotebookLineItem)first).getComponent(0);
            if (first == null) continue;
          }
          
          // Reached both for a pane just rewrapped above and for one unwrapped from an inner item.
          if (first instanceof StyledEntryPane)
          {
            StyledEntryPane sep = (StyledEntryPane)first;
            sep.setCaretPosition(0);
            String sql = sep.getSQL();
            Component bottom = runSQL(sql);
            setBottomComponent (nbli, bottom);
          }
        }
      }
    }
  }

  /**
   * Runs one statement with no previous result in the context, returning the command's component
   * or, on any Throwable, a red read-only text area.
   */
  private Component runSQL (String sql)
  {
    CommandSystem cs = CommandSystemFactory.getInstance();

    try
    {
      CommandSystem.Command command = cs.getCommand(sql);
      CommandSystem.Context context = cs.newContext(connection, null, variableStore);
      Component c = command.run (context, sql);
      return c;
    }
    catch (Throwable e)
    {
      Toolkit.getDefaultToolkit().beep();

      JTextArea error = new JTextArea();

      error.setWrapStyleWord (true);
      error.setLineWrap (true);

      // Follows getCause to the end of the chain, so a RuntimeException caused by an IOException
      // shows the IOException's class and message.
      Throwable root = e;
      Throwable next = e;

      while (next != null)
      {
        root = next;
        next = root.getCause();
      }

      error.setText(root.getClass().getName()+": "+root.getMessage());
      error.setEditable(false);
      error.setForeground (Color.red);
      e.printStackTrace();

      return error;
    }
  }
  /**
   * Creates the results item as the group's second child on first use, then replaces its contents,
   * so a repeat run swaps out the previous result.
   */
  public void setBottomComponent (NotebookLineItem group, Component c)
  {
    JComponent resultsPanel = getBottomComponent (group);

    if (resultsPanel == null)
    {
      NotebookLineItem  item2 = new NotebookLineItem();
      item2.setIsResizable(true);
      item2.setIsSelectable(true);
      resultsPanel = item2;
      group.add (resultsPanel);
    }

    // The layout is reset on every call so the new component fills the results item.
    resultsPanel.setLayout (new BorderLayout());

    resultsPanel.removeAll();
    resultsPanel.add (c, BorderLayout.CENTER);
    c.setBackground(Color.white);
    validate();
    revalidate();
  }
  
  /**
   * Returns null while the group has no second child, which setBottomComponent takes as the signal
   * to create the results item.
   */
  public JComponent getBottomComponent (NotebookLineItem group)
  {
    int componentCount = group.getComponentCount();

    return (JComponent)((componentCount >= 2)?group.getComponent(1):null);
  }
  
  /**
   * The listener goes on both the placeholder and its pane because keyReleased acts only when the
   * event source is the StyledEntryPane.
   */
  public void addPlaceHolderComponent ()
  {
    StyledEntryPane text = new StyledEntryPane(connection);

    PlaceHolderComponent placeHolder = new PlaceHolderComponent(text);
    NotebookLineItem textEntryItem = new NotebookLineItem();
    textEntryItem.setAreThingiesVisible(false);
    textEntryItem.add (placeHolder);
    placeHolder.addKeyListener(myKeyListener);
    text.addKeyListener(myKeyListener);

    add(textEntryItem);
  }
  
  /**
   * Builds the two-level cell shape directly and attaches only MySQLKeyHandler, so the pane runs
   * on Ctrl+Enter without passing through handleMovement.
   */
  public void addStyledEntryPane (StyledEntryPane sep)
  {
    NotebookLineItem superNLI = new NotebookLineItem();
    superNLI.setIsSelectable(true);

    NotebookLineItem nli = new NotebookLineItem();

    superNLI.add (nli);

    sep.addKeyListener(new MySQLKeyHandler (sep));
    nli.add (sep);
    add(superNLI);
  }
  
  public void addStyledEntryPane (String text)
  {
    StyledEntryPane sep = new StyledEntryPane(connection);
    sep.setText(text);
    addStyledEntryPane(sep);
  }

  /**
   * Example: with children [P0, C1, P2], removing C1 at 1 leaves [P0, P2]; if the entry pane found
   * is empty, P2 at 1 is removed, index becomes 0 and focus goes to P0's first child.
   */
  public void removeNotebookLineItem (NotebookLineItem notebookLineItem)
  {
    // Taken before removal, so afterwards index names the slot the following item slides into.
    int index = GuiUtils.getComponentIndex(this, notebookLineItem);
    remove(notebookLineItem);

    StyledEntryPane sep = (StyledEntryPane)GuiUtils.getNextInstanceOf(this, StyledEntryPane.class, false);

    // drop the empty entry pane that followed the removed item
    if (sep.getText().length() == 0)
      remove(index--);

    ((Container)getComponent(index)).getComponent(0).requestFocus();
    revalidate();
    repaint();
  }
  
  
  /**
   * Listener for panes not yet converted to cells; only keyReleased changes anything.
   */
  public class MyKeyListener extends KeyAdapter
  {
    public void keyPressed(KeyEvent e)
    {
      if (!(e.getSource() instanceof StyledEntryPane)) return;

      StyledEntryPane entryPane = (StyledEntryPane)e.getSource();

      boolean controlDown = GuiUtils.isControlDown(e);

      if (controlDown)
      {
        e.getKeyCode();
      }
    }

    /**
     * Events from a PlaceHolderComponent also arrive here but fail the StyledEntryPane test.
     */
    public void keyReleased(KeyEvent e)
    {
      Component entryPane = (Component)e.getSource();
      NotebookLineItem textEntryItem = (NotebookLineItem)GuiUtils.getParentInstanceOf (entryPane, NotebookLineItem.class);

      if (entryPane instanceof StyledEntryPane &&
          !textEntryItem.areThingiesVisible())
      {
        textEntryItem.setAreThingiesVisible( ((StyledEntryPane)entryPane).
                                              getText().length()>0 );
        handleMovement ((StyledEntryPane)entryPane);
      }
    }

    /**
     * Example: children [X] where X becomes cell C give [C]; the loop sees C at 0 and inserts a
     * placeholder, giving [P, C]; it stops at i=2, and since the last child is C another
     * placeholder is appended, giving [P, C, P].
     */
    public void handleMovement (StyledEntryPane initialEntryPane)
    {
      NotebookLineItem  textEntryItem = (NotebookLineItem)GuiUtils.getParentInstanceOf (initialEntryPane, NotebookLineItem.class);
      textEntryItem.setIsSelectable (false);
      // If the item is not a direct child, index stays -1 and Container.add with -1 appends the
      // new cell at the end.
      int index = -1;

      for (int i=0;i<NotebookPanel.this.getComponentCount();i++)
      {
        if (NotebookPanel.this.getComponent(i) == textEntryItem)
        {
          index = i;
          break;
        }
      }
      NotebookPanel.this.remove(textEntryItem);

      // Detached so later keystrokes in the cell no longer reach keyReleased and handleMovement.
      initialEntryPane.removeKeyListener(this);
      NotebookPanel.this.add(textAreaPhase1 (initialEntryPane), index);
      initialEntryPane.requestFocus();

      // every even slot should hold a placeholder entry pane
      for (int i=0;i<NotebookPanel.this.getComponentCount();i+=2)
      {
        // The loop bound is re-read each pass, so inserted placeholders extend it; a slot already
        // holding a placeholder is left as is.
        if (((Container)NotebookPanel.this.getComponent(i)).getComponent(0) instanceof PlaceHolderComponent)
          continue;
        
        NotebookPanel.this.add (newEntryPane(), i);
         
      }

      int cc = NotebookPanel.this.getComponentCount();

      // The loop checks only even slots, so a trailing placeholder is appended here when the last
      // child is a cell.
      if (!(((Container)NotebookPanel.this.getComponent(cc-1)).getComponent(0) instanceof PlaceHolderComponent))
      {
        JComponent c = newEntryPane();
        NotebookPanel.this.add(c);
      }
      
      validate();

    }

    /**
     * Builds an uncovered placeholder item, registering this same listener instance on the
     * placeholder and on its pane.
     */
    private NotebookLineItem newEntryPane()
    {
      StyledEntryPane initialEntryPane = getEntryPane(NotebookPanel.this.connection);
      NotebookLineItem textEntryItem = new NotebookLineItem();
      textEntryItem.setAreThingiesVisible(false);
      PlaceHolderComponent placeHolder = new PlaceHolderComponent (initialEntryPane);
      textEntryItem.add (placeHolder);
      placeHolder.addKeyListener(this);
      initialEntryPane.addKeyListener(this);
      return textEntryItem;
    }
    
  }
  public static StyledEntryPane getEntryPane (DBTreeConnection connection)
  {
    StyledEntryPane textEntry = new StyledEntryPane (connection);
    return textEntry;
  }
  /**
   * Runs its pane's statement on Ctrl+Enter, tracking the Control key itself from VK_CONTROL
   * presses and releases instead of reading event modifiers.
   */
  public class MySQLKeyHandler
         extends KeyAdapter
  {
    boolean controlDown = false;
    StyledEntryPane sqlPanel = null;

    public MySQLKeyHandler(StyledEntryPane sqlPanel)
    {
      this.sqlPanel = sqlPanel;
    }


    public void keyPressed (KeyEvent keyEvent)
    {
      if (keyEvent.getKeyCode() == KeyEvent.VK_CONTROL)
        controlDown = true;
      else
      if (controlDown && keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
      {
        // The grandparent is a NotebookLineItem only in the two-level shape; a textAreaPhase1 cell
        // has the panel as grandparent, so the pane is rewrapped first.
        Component grouping = ((Component)keyEvent.getSource()).getParent().getParent();

        if (!(grouping instanceof NotebookLineItem))
        {
          grouping = textAreaPhase2 ((StyledEntryPane)keyEvent.getSource());
        }

        // Read again after the possible rewrap, so group is the outer cell item whose child 1
        // receives the result.
        final NotebookLineItem group = (NotebookLineItem)((Component)keyEvent.getSource()).getParent().getParent();

        // The statement runs off the event thread so the TimerPanel can tick meanwhile; each
        // Ctrl+Enter starts its own thread.
        Thread t = new Thread (new Runnable()
        {
          public void run()
          {
            runSQL(group);
          }
        });


        t.start();
      }
    }

    /**
     * The font switches to italic for the run and back to plain in finally, whether or not the
     * command failed.
     */
    private void runSQL(NotebookLineItem group)
    {
      String sql = sqlPanel.getSQL().trim();
      setSQLPanelFont (Font.ITALIC);

      CommandSystem cs = CommandSystemFactory.getInstance();

      final TimerPanel tp = new TimerPanel();
      try
      {
        CommandSystem.Command command = cs.getCommand(sql);

        // The context gets the group's current results item, or dummyPanel on a first run, before
        // the timer takes its place.
        CommandSystem.Context context = cs.newContext ( connection,
                                          getBottomComponent(group),
                                          variableStore);
        // This call and the later one with the result or error are both posted with invokeLater
        // from this thread, so they run in order and the timer is replaced.
        setBottomComponent(group, tp);
        tp.startTimer();

        Component c = command.run (context, sql);

        setBottomComponent (group, c);
      }
      catch (Throwable e)
      {
        Toolkit.getDefaultToolkit().beep();

        JTextArea error = new JTextArea();

        error.setWrapStyleWord (true);
        error.setLineWrap (true);

        Throwable root = e;
        Throwable next = e;

        while (next != null)
        {
          root = next;
          next = root.getCause();
        }

        error.setText(root.getClass().getName()+": "+root.getMessage());
        error.setEditable(false);
        error.setForeground (Color.red);

        setBottomComponent(group, error);

        e.printStackTrace();
      }
      finally
      {
        tp.stopTimer();
        setSQLPanelFont (Font.PLAIN);
      }
    }

    /**
     * Posted to the event thread because it is called from the statement's worker thread.
     */
    private void setSQLPanelFont (final int style)
    {
      SwingUtilities.invokeLater (new Runnable()
      {
        public void run()
        {
          sqlPanel.setFont (new Font ("Courier New", style, 12));
        }
      });
    }

    /**
     * Sentinel returned when a group has no results child; it is never added to a group, and
     * setBottomComponent compares against it by identity.
     */
    NotebookLineItem dummyPanel = new NotebookLineItem();
    
    public JComponent getBottomComponent (NotebookLineItem group)
    {
      int componentCount = group.getComponentCount();

      return (JComponent)((componentCount >= 2)?group.getComponent(1):dummyPanel);
    }
    
    /**
     * Returns null when the group has no results item (dummyPanel has no children) or when that
     * item is empty or not a NotebookLineItem.
     */
    public JComponent getBottomComponentComponent (NotebookLineItem group)
    {
      JComponent c = getBottomComponent(group);
      if (c instanceof NotebookLineItem)
      {
        if (c.getComponentCount() > 0)
          return (JComponent)c.getComponent(0);
        else
          return null;
      }
      else return null;
    }
    
    public void setBottomComponent (final NotebookLineItem group, final Component c)
    {
      // called from the statement's thread: the cell is changed on the event thread
      if (!SwingUtilities.isEventDispatchThread())
      {
        SwingUtilities.invokeLater (new Runnable()
        {
          public void run()
          {
            setBottomComponent (group, c);
          }
        });
        return;
      }
      JComponent resultsPanel = getBottomComponent (group);
      
      // On a first run there is no results item, so a resizable, selectable one is appended as the
      // group's second child.
      if (resultsPanel == dummyPanel)
      {
        NotebookLineItem  item2 = new NotebookLineItem();
        item2.setIsResizable(true);
        item2.setIsSelectable(true);
        resultsPanel = item2;
        group.add (resultsPanel);
      }
      
      resultsPanel.setLayout (new BorderLayout());
        
      resultsPanel.removeAll();
      resultsPanel.add (c, BorderLayout.CENTER);
      c.setBackground(Color.white);
      revalidate();
    }

    /**
     * Clearing the flag here keeps a later plain Enter from running the statement.
     */
    public void keyReleased(KeyEvent keyEvent)
    {
      if (keyEvent.getKeyCode() == KeyEvent.VK_CONTROL)
        controlDown = false;
    }
  }

  /**
   * With the pane as the outer item's only child, the new inner item ends up at index 0, leaving
   * index 1 for results; the outer item is returned.
   */
  private Component textAreaPhase2 (StyledEntryPane jta)
  {
    NotebookLineItem  superItem = (NotebookLineItem)jta.getParent();
    superItem.remove(jta);
    
    NotebookLineItem  item = new NotebookLineItem();
    item.add (jta);
    superItem.add (item);

    // Focus is requested again because removing the pane from its parent takes focus away from it.
    jta.requestFocus();
    
    return superItem;
  }

  /**
   * Makes a pane a runnable cell by wrapping it in a selectable outer item with a MySQLKeyHandler;
   * handleMovement puts the result where the uncovered item was.
   */
  private Component textAreaPhase1 (StyledEntryPane jta)
  {
    
    NotebookLineItem  superItem = new NotebookLineItem();
    superItem.setIsSelectable(true);
    
    MySQLKeyHandler handler = new MySQLKeyHandler(jta);
    jta.addKeyListener (handler);

    superItem.add (jta);

    return superItem;
  }

  public boolean needsDBStructureBrowser ()
  {
    return false;
  }
  
  /**
   * Shows a selected TableTreeNode's table view in the content panel; any other selection, or an
   * exception from getTableView, leaves the panel empty.
   */
  public class MyTreeSelectionListener implements TreeSelectionListener
  {
    JPanel content = null;

    public MyTreeSelectionListener (JPanel content)
    {
      this.content = content;
    }

    public void valueChanged(TreeSelectionEvent e)
    {
      Object o = e.getPath().getLastPathComponent();
      content.removeAll();

      if (o instanceof TableTreeNode)
      {
        TableTreeNode n= (TableTreeNode)o;

        try
        {
          content.add (n.getTableView());
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }

      NotebookPanel.this.validate();
      NotebookPanel.this.repaint();
    }
  }
}
