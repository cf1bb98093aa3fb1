/*
 * A SQL editor pane bound to one database connection: it pulls out the statement around the caret
 * with comments stripped, and offers completion popups filled from JDBC metadata. Key releases
 * ('.' or Ctrl with a letter) open a popup and record popupCaretPosition. While the popup is open,
 * key presses move its selection, filter it through codeInsightBuffer, or accept an entry, which
 * replaces the text typed since popupCaretPosition. Up and Down on the first or last visual line
 * move focus to neighbouring entry components in the enclosing NotebookPanel, and Ctrl or Apple
 * with T or W opens or closes a ConnectionPanel tab.
 */
package dbtree.gui.connectionpanel;

import camfucius.gui.GuiUtils;
import camfucius.gui.styledcodepane.StyledCodeModel;
import camfucius.gui.styledcodepane.StyledCodePane;
import camfucius.util.ArraysUtil;
import camfucius.util.StringUtils;

import dbtree.gui.notebook.NotebookPanel;
import dbtree.gui.notebook.NotebookTabPanel;
import dbtree.gui.notebook.PlaceHolderComponent;
import dbtree.model.DBTreeConnection;
import dbtree.model.TableDatabaseObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class StyledEntryPane extends StyledCodePane {
    
	/**
	 * Component types that Up/Down focus movement may land on when searching sibling notebook
	 * entries.
	 */
	public static final Class[] TEXT_ENTRY_CLASSES={
		StyledEntryPane.class,
		PlaceHolderComponent.class
	};

    /**
     * The pane's own styled document; completion text is inserted into and removed from it.
     */
    StyledDocument doc;
    StyleContext styles;    
    /**
     * Source of all metadata for the popups; every show*Insight method dereferences it.
     */
    DBTreeConnection connection=null;
    Style codeStyle=null;
    Style normalStyle=null;
    Style commentStyle=null;
    Style sqlStyle=null;
    

    /**
     * The shared CODE_MODEL is a static field, so it is already built when this constructor hands
     * it to the superclass.
     */
    public StyledEntryPane(DBTreeConnection connection) {
        super(CODE_MODEL);
        styles = new StyleContext();
        doc = this.getStyledDocument();
        setFont(new Font("Courier New", Font.PLAIN, 12));
        this.connection=connection;
        addKeyListener(new MyKeyHandler());
        addFocusListener(new MyFocusListener());
        // Zero margins keep modelToView positions, used for popup placement and first/last line
        // checks, flush with the text.
        setMargin(new Insets(0,0,0,0));
    }


    /**
     * Shows the pane alone in a window with no connection, so the metadata popups have no
     * connection to query.
     */
    public static void main(String args[]) throws Exception {
        JFrame f = new JFrame();
        f.setContentPane(new StyledEntryPane(null));
        f.setSize(100, 100);
        f.setVisible(true);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    private class MyFocusListener extends FocusAdapter{
        public void focusLost(FocusEvent e) {
            // Closes any open popup so it does not stay on screen after the editor loses focus.
            StyledEntryPane.this.hideCodeInsight();
        }
        
    }

    public void setText(String text){
        super.setText(text);
    }
    

    /**
     Extracts the SQL statement delimited by ';' around the current caret position, with comments removed.
    */
    public String getSQL(){
        // On any exception the whole document text is returned instead of a single statement.
        try{
            Document document=getDocument();
            int i=getCaretPosition();
            int length= document.getLength();
            String pre= document.getText(0, i);
            String post= document.getText(i, length -i);            
            // If the caret sits just after a ';' on the same line, the split point moves back
            // before that ';'. For example, with "select 1; select 2;" and the caret at the end
            // (sci=18), pre becomes "select 1; select " and post "2;", which picks "select 2".
            if(pre.trim().endsWith(";")){
                int sci = pre.lastIndexOf(';');
                String tweener=pre.substring(sci);
                // A newline between the last ';' and the caret means the user has moved on, so the
                // split point stays where it is.
                if(tweener.indexOf("\n")==-1){
                    i= sci-1;
                    pre= document.getText(0, i);
                    post= document.getText(i, length -i);            
                }
            }
            
            // With nothing after the caret, a trailing ';' followed only by whitespace is dropped.
            // For example, "select 1;\n" with the caret at the end gives pre "select 1", so the
            // statement just finished is still chosen.
            if(post.trim().length()==0){
                i=pre.lastIndexOf(';');
                if(i>=0){
                    if(pre.substring(i+1).trim().length()==0){
                        pre= document.getText(0, i);
                    }
                }
            }


            //1. find	start of sql
            String sql="";
            // The statement runs from just after the last ';' before the split point to just
            // before the first ';' after it. Either end falls back to the document edge when no
            // ';' exists.
            int	preI=pre.lastIndexOf(";");
            int postI=post.indexOf(";");
            if ( preI==-1 ) {
                sql = pre;
            } else {
                sql = pre.substring( preI + 1 );
            }
    
            if(postI==-1){
                sql += post;
            }else{
                sql += post.substring( 0, postI );
            }
        
            sql= sql.trim();
            
            StringBuffer b= new StringBuffer();
            
            
            // Kill the line comments
            {
                int i2 = 0;
                int start= 0;
                // Each pass copies text up to the next "--" and resumes at the following newline,
                // which is kept. A comment with no newline after it ends the loop, dropping the
                // rest of the statement.
                while(i2 > -1 && start > -1){
                    i2= sql.indexOf("--", start); 
                    if(i2!=-1){
                        b.append(sql.substring(start,i2));
                        start= sql.indexOf('\n', i2);
                    
                    }else{
                        b.append(sql.substring(start));
                    }
                }
                sql=b.toString().trim();
    
                b= new StringBuffer();
            }


            // Kill the block comments
            {
                int start= 0;
                int i2 = 0;
                while(i2 > -1 && start > -1){
                    i2= sql.indexOf("/*", start); 
                    if(i2!=-1){
                        if(i2>start){
                            b.append(sql.substring(start,i2));
                        }
                        int end= sql.indexOf("*/", i2);
                        // an unterminated comment runs to the end of the statement
                        if(end==-1) break;
                        start= end+2;
                    
                    }else{
                        b.append(sql.substring(start));
                    }
                }
                sql=b.toString();
                
                
            }
        
  
            System.out.println(sql);

            // The line-comment pass trims its result, while this block-comment pass does not, so
            // removing a block comment can leave inner or edge whitespace.
            return sql;
        
        }catch(Exception e){
            e.printStackTrace();
            return getText();
        }
    }
 
    /**
     * Characters that end a word when scanning back from the caret for a table name.
     */
    public static final String[] DELIMITERS={" ", "\n", "\t", ",", "="};

    /**
     * Returns the text from just after the last delimiter up to one character before the caret,
     * leaving out the character just typed such as a '.'. As a side effect it records the caret as
     * popupCaretPosition.
     */
    private String getLastWord(){
        try{
            StyledDocument document=doc;
            String sql= document.getText(0, document.getLength());


            int i=getCaretPosition();
            i=i-1;
            popupCaretPosition=getCaretPosition();
            i= StringUtils.lastIndexOf(sql, DELIMITERS, i);
            String word=sql.substring(i+1, getCaretPosition()-1);
            return word;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    
	/**
	 * Popup state shared by the key handler, the mouse listener and the show/hide methods;
	 * codeInsight is non-null only while a popup is showing.
	 */
	Popup codeInsight=null;
    JList codeInsightList=null;
    /**
     * Document offset where accepted completion text is inserted; everything typed between it and
     * the caret is replaced.
     */
    int popupCaretPosition=0;
    /**
     * Characters typed since the popup opened, used only to pick the matching list entry.
     */
    StringBuffer codeInsightBuffer= new StringBuffer();
    
    /**
     * Callers must set popupCaretPosition before calling. The values array is sorted in place, so
     * entries come out in natural string order.
     */
    public void showCodeInsight(Object values[]){
        try{
            Arrays.sort(values);
            
			// The old popup is hidden before a new one replaces the reference, so two popups never
			// show at once.
			if(codeInsight!=null){
            	codeInsight.hide();
            }

			Rectangle r=getUI().modelToView(this, getCaretPosition());
			FontMetrics metrics=getGraphics().getFontMetrics(getFont());
			// Anchors the popup one line height below the caret's top, so it opens under the
			// current line.
			Point p=new Point(r.x, r.y+metrics.getHeight());
			codeInsightList=new JList(values);
            codeInsightList.setSelectionBackground(new Color(230,230,230));
            codeInsightList.setFont( codeInsightList.getFont().deriveFont(10.0f).deriveFont(Font.PLAIN) );
            codeInsightList.setBorder(new LineBorder( new Color(200,200,200), 1, true ));
			SwingUtilities.convertPointToScreen(p, this);
			
            JScrollPane jsp= new JScrollPane(codeInsightList);
            jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
            Dimension size= codeInsightList.getPreferredSize();
            // Widens the list by the vertical scrollbar width plus 5 so entries are not clipped
            // when the scrollbar appears; height is capped at 150 pixels and scrolls beyond that.
            size.width+= jsp.getVerticalScrollBar().getPreferredSize().width + 5;
            size.height+= 5;
            if(size.height>150) size.height=150;
            jsp.setPreferredSize(size);
			codeInsight=PopupFactory.getSharedInstance().getPopup( this, jsp, p.x, p.y);
			codeInsight.show();
			codeInsightList.addMouseListener(new PopupMouseListener());
			
			// Typing restarts from an empty filter, and focus returns to the editor so keystrokes
			// keep reaching MyKeyHandler.
			codeInsightBuffer.setLength(0);
            requestFocus();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Lists catalog names in lower case; an empty result opens no popup.
     */
    public void showCatalogsInsight(){
        try{
            List tables= new ArrayList();
        
            popupCaretPosition=getCaretPosition();

            DatabaseMetaData meta=connection.getMetaData();

            ResultSet rs= meta.getCatalogs();


            while (rs.next() ){
                StringBuffer b= new StringBuffer(100);
                b.append(rs.getString("table_cat").toLowerCase());
                
                tables.add(b.toString());
            }
            rs.close();
            
            if(tables.size()==0)return;
            
            showCodeInsight(tables.toArray());
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each entry is "schema catalog"; only the part before the first space is inserted on
     * acceptance.
     */
    public void showSchemasInsight(){
        try{
            List tables= new ArrayList();
        
            popupCaretPosition=getCaretPosition();

            DatabaseMetaData meta=connection.getMetaData();

            ResultSet rs= meta.getSchemas();


            while (rs.next() ){
                StringBuffer b= new StringBuffer(100);
                b.append(rs.getString("table_schem").toLowerCase());
                b.append(" ");
                b.append(rs.getString("table_catalog"));
                
                tables.add(b.toString());
            }
            rs.close();
            
            if(tables.size()==0)return;
            
            showCodeInsight(tables.toArray());
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null arguments ask for every table of every type. Each entry is "name TYPE", and the type is
     * shown only as a hint.
     */
    public void showTablesInsight(){
        try{
            List tables= new ArrayList();
        
            popupCaretPosition=getCaretPosition();

            DatabaseMetaData meta=connection.getMetaData();
            
            ResultSet rs= meta.getTables(null,null,null,null);


            while (rs.next() ){
                StringBuffer b= new StringBuffer(100);
                b.append(rs.getString("table_name").toLowerCase());
                b.append(" ");
                b.append(rs.getString("table_type"));
                
                tables.add(b.toString());
            }
            rs.close();
            
            if(tables.size()==0)return;
            
            showCodeInsight(tables.toArray());
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Splits a comma-separated metadata list into trimmed names. StringTokenizer skips empty
     * tokens, so consecutive commas add nothing.
     */
    private void parseAndAdd(String s, List t) {
    	System.out.println(s);
    	StringTokenizer tok= new StringTokenizer(s, ",");
    	while(tok.hasMoreTokens()){
    		String val= tok.nextToken();
    		if(val!=null) t.add(val.trim());
    	}
    }


    /**
     * Procedure kinds treated as functions: those that may or do return a result.
     */
    static final short[] FUNCTION_PROCEDURE_TYPES=new short[]{
        DatabaseMetaData.procedureResultUnknown,
        DatabaseMetaData.procedureReturnsResult
    };

    /**
     * Combines stored procedures of function kind with the driver's built-in string, system and
     * date/time function names. Built-in names are added as the driver reports them, without
     * lowercasing.
     */
    public void showFunctionsInsight(){
        try{
            List tables= new ArrayList();
        
            popupCaretPosition=getCaretPosition();

            DatabaseMetaData meta=connection.getMetaData();

            ResultSet rs= meta.getProcedures(null,null,null);


            while (rs.next() ){
                short type= rs.getShort("procedure_type");
                if( ArraysUtil.contains(FUNCTION_PROCEDURE_TYPES, type )){
                    StringBuffer b= new StringBuffer(100);
                    b.append(rs.getString("procedure_name").toLowerCase());
                    
                    tables.add(b.toString());
                }
            }
            rs.close();
             
            parseAndAdd(meta.getStringFunctions(), tables);
            parseAndAdd(meta.getSystemFunctions(), tables);
            parseAndAdd(meta.getTimeDateFunctions(), tables);
            
            
            if(tables.size()==0)return;
            
            showCodeInsight(tables.toArray());
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Procedure kinds treated as procedures: those that return no result.
     */
    static final short[] PROCEDURE_PROCEDURE_TYPES=new short[]{
        DatabaseMetaData.procedureNoResult
    };

    public void showProceduresInsight(){
        try{
            List tables= new ArrayList();
        
            popupCaretPosition=getCaretPosition();

            DatabaseMetaData meta=connection.getMetaData();

            ResultSet rs= meta.getProcedures(null,null,null);


            while (rs.next() ){
                short type= rs.getShort("procedure_type");
                if( ArraysUtil.contains(PROCEDURE_PROCEDURE_TYPES, type )){
                    StringBuffer b= new StringBuffer(100);
                    b.append(rs.getString("procedure_name").toLowerCase());
                    
                    tables.add(b.toString());
                }
            }
            rs.close();
            
            if(tables.size()==0)return;
            
            showCodeInsight(tables.toArray());
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called after a '.' is typed, so the word between the last delimiter and the '.' is taken as
     * a table name. For "from emp." the word is "emp". If no delimiter comes before it, as at the
     * start of the document, no popup opens.
     */
    public void showColumnsInsight(){
        try{


            StyledDocument document=doc;
            String sql= document.getText(0, document.getLength());


            int i=getCaretPosition();
            i=i-1;
            popupCaretPosition=getCaretPosition();
            i= StringUtils.lastIndexOf(sql, DELIMITERS, i);
            if(i==-1)return;
            String word=sql.substring(i+1, getCaretPosition()-1);
            try{
                List columns= new ArrayList();
                
                // Column info comes from the connection's table object first. Only a null result
                // falls back to DatabaseMetaData.getColumns, with the word as the table name
                // pattern.
                ResultSet rs=connection.getTableDatabaseObject(new TableDatabaseObject(null, null, word)).getColumnInfo();
                if(rs==null){
                    DatabaseMetaData meta=connection.getMetaData();
                    rs= meta.getColumns(null,null,word,null);
                }
                
                while (rs.next() ){

                    String column= rs.getString("column_name").toLowerCase();

                    StringBuffer b= new StringBuffer(100);
                    b.append(column).append(" ");
                    b.append(rs.getString("type_name")).append('(');
                    b.append(rs.getInt("column_size")).append(") ");

                    // JDBC reports columnNoNulls as 0, so only that value is shown as "not
                    // nullable"; unknown nullability counts as nullable.
                    b.append(rs.getInt("nullable")==0?"not nullable":"nullable");
                    columns.add(b.toString());
                }

                rs.close();
                
                if(columns.size()==0)return;
                
                showCodeInsight(columns.toArray());
            }catch(SQLException e){
                e.printStackTrace();
                return;
            }
            
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
    }



	/**
	 * Clearing the reference is what tells the key handler that no popup is open.
	 */
	private void hideCodeInsight(){
        if(codeInsight!=null){
            codeInsight.hide();       
            codeInsight=null;
            codeInsightBuffer.setLength(0);
        }
	}

    /**
     * Keeps only the name before the first space, so "emp TABLE" inserts "emp". If the popup
     * opened at offset 14 and the user typed "em" (caret 16), those 2 characters are removed and
     * "emp" is inserted at 14.
     */
    private void setCodeInsightText(String text) {
        int i=text.indexOf(' ');
        if(i!=-1){
            text= text.substring(0, i);
        }


        try{
            int currentCaretPosition=getCaretPosition();
            if(currentCaretPosition-popupCaretPosition>0){

                doc.remove(popupCaretPosition, currentCaretPosition-popupCaretPosition);
            }
            doc.insertString(popupCaretPosition, text, normalStyle);
        }catch(Exception e){
            e.printStackTrace();
        }
    }      

	/**
	 * Selects the first entry whose name, before any space, starts with the typed prefix, ignoring
	 * case. Since the list is sorted, that is the first match alphabetically. An empty prefix
	 * matches the first entry, and no match clears the selection.
	 */
	private void updateCodeInsightSelection() {
		String text=codeInsightBuffer.toString().toLowerCase();
		
        JList list=codeInsightList;
		ListModel model=list.getModel();
		int size=model.getSize();
		int index=-1;
		for(int i=0; i<size; i++){
            String itemText=model.getElementAt(i).toString().toLowerCase();
            int ii=itemText.indexOf(' ');
            if(ii!=-1){
                itemText= itemText.substring(0, ii);
            }
			
			if(itemText.startsWith(text)){
				index=i;
				break;
			}
	
		}
		

		if(index<0){
			list.clearSelection();
		}else{
			list.setSelectedIndex(index);
			// Scrolls only when the match is outside the visible rows, so the view does not jump
			// needlessly.
			if(index < list.getFirstVisibleIndex() || index > list.getLastVisibleIndex() ){
				list.scrollRectToVisible(
					list.getCellBounds(index, index)
				);
			}
		}
		
	}
	
	public class MyKeyHandler extends KeyAdapter{

		/**
		 * Runs on key press, before the key changes the document, so caret checks here see the
		 * position before the edit.
		 */
		public void keyPressed(KeyEvent e){
		
            int	keyCode=e.getKeyCode(); 
            
            char k=e.getKeyChar();
            
                          
            // Tab shortcuts consume the event and return before any popup or focus-movement
            // handling.
            if(GuiUtils.isAppleDown(e)|| GuiUtils.isControlDown(e)){
                if(e.getKeyChar()=='T'|| e.getKeyChar()=='t' ||keyCode==KeyEvent.VK_T){
                    e.consume();
                    ConnectionPanel cp=(ConnectionPanel)GuiUtils.getParentInstanceOf(
                        StyledEntryPane.this, 
                        ConnectionPanel.class
                    );
                    NotebookTabPanel ntp=cp.addNewWorkbookTab();
                    cp.setSelectedTab(ntp);
                    return;
                }
                if(e.getKeyChar()=='W'|| e.getKeyChar()=='w' ||keyCode==KeyEvent.VK_W){
                    e.consume();
                    ConnectionPanel cp=(ConnectionPanel)GuiUtils.getParentInstanceOf(
                        StyledEntryPane.this, 
                        ConnectionPanel.class
                    );
                    cp.removeSelectedTab();
                    return;
                }
            }
            
            try{
                // Handled before the popup logic; it does nothing while a popup is open, so Up and
                // Down then go to the list.
                handleInterEntryPaneMovement(e);
            }catch(Exception ex){
                ex.printStackTrace();
            }

            if (codeInsight!=null) {
                //++++UP_ARROW
				if(keyCode== KeyEvent.VK_UP){
					// Forwarding the event lets the list's own key bindings move its selection.
					codeInsightList.dispatchEvent(e);
				}
				
				//+++DOWN_ARROW
				else if(keyCode== KeyEvent.VK_DOWN){
					codeInsightList.dispatchEvent(e);
				}
				
				//+++LEFT_ARROW
				else if(keyCode== KeyEvent.VK_LEFT){
					hideCodeInsight();
				}
				
				//+++RIGHT_ARROW
				else if(keyCode== KeyEvent.VK_RIGHT){
					hideCodeInsight();
				}
		
				//+++ENTER, SPACE AND DELIMITERS
				else if(keyCode== KeyEvent.VK_ENTER || k=='.' || keyCode==KeyEvent.VK_SPACE || k==',' || k=='=' || k==';'){
					Object obj= codeInsightList.getSelectedValue();
					if(obj!=null){
						setCodeInsightText(obj.toString());
					}
					hideCodeInsight();
				}
				
				//+++ESCAPE
				else if(keyCode==KeyEvent.VK_ESCAPE){
					hideCodeInsight();
				}

				//+++BACKSPACE
				else if(keyCode==KeyEvent.VK_BACK_SPACE){
                    // Backspacing at or before the popup start would delete text from before the
                    // completion point, so the popup closes.
                    if(getCaretPosition()<=popupCaretPosition){
                        hideCodeInsight();
                        return;
                    }
					if(codeInsightBuffer.length()>0){
						codeInsightBuffer.setLength(codeInsightBuffer.length()-1);
						updateCodeInsightSelection();
					}
				}
				
				else if(Character.isLetterOrDigit(k) || k=='_'){
					codeInsightBuffer.append(k);
					updateCodeInsightSelection();
				}

			}
            
            
		}


        

        /**
         * Moves focus between entry components of the enclosing NotebookPanel. Shift-modified
         * arrows are left alone so they can still extend a text selection.
         */
        public void handleInterEntryPaneMovement(KeyEvent e) throws Exception {
            int keyCode=e.getKeyCode(); 
            
            int onmask=KeyEvent.SHIFT_DOWN_MASK;
            
            if( (e.getModifiersEx() & onmask) == onmask){
                return;
            }
            
            if(keyCode!=KeyEvent.VK_DOWN && keyCode!=KeyEvent.VK_UP) return;
            if(StyledEntryPane.this.codeInsight!=null) return;
            
            final Component source=StyledEntryPane.this;
            
			Container parent=GuiUtils.getParentInstanceOf(source, NotebookPanel.class);
			if(parent==null) return;

            
            int componentCount= parent.getComponentCount();
            int myIndex=-1;
            // Finds which direct child of the notebook holds this pane, searching nested
            // containers.
            for(int i=0; i<componentCount; i++){
                if(GuiUtils.containerContains((Container)parent.getComponent(i), source)){
                    myIndex=i;
                    break;
                }
            }
            
            
            if(keyCode==KeyEvent.VK_DOWN){
                // move to the next entry only from the last line
                Rectangle r1= modelToView(getCaretPosition());
                // Equal y coordinates of the caret and the document end mean the caret is on the
                // last visual line.
                Rectangle r2= modelToView(getDocument().getLength());
                if(r1.y==r2.y && myIndex< componentCount-1){
                    // Skips children holding no entry component and focuses the first one found,
                    // placing the caret at its start.
                    for(int i=myIndex+1; i<componentCount; i++){
                        Component c=GuiUtils.getNextInstanceOf((Container)parent.getComponent(i), TEXT_ENTRY_CLASSES);
                        if(c!=null){
                            c.requestFocusInWindow();
                            if(c instanceof StyledEntryPane) ((StyledEntryPane)c).setCaretPosition(0);
                            return;
                        }
                    }
                    return;
                }
            }else if (keyCode==KeyEvent.VK_UP){
                // move to the previous entry only from the first line
                Rectangle r1= modelToView(getCaretPosition());
                Rectangle r2= modelToView(0);
                if(r1.y==r2.y && myIndex > 0){
                    Component c=null;

                    // Searches backwards for the nearest earlier entry component and places the
                    // caret at its end, so Up continues naturally.
                    for(int i=myIndex-1; i>=0; i--){
                        c=GuiUtils.getNextInstanceOf((Container)parent.getComponent(i), TEXT_ENTRY_CLASSES);
                        if(c!=null) break;
                    }

                    if(c!=null){
                        c.requestFocusInWindow();
                        if(c instanceof StyledEntryPane) ((StyledEntryPane)c).setCaretPosition( ((StyledEntryPane)c).getDocument().getLength() );
                    }
                }
            }
        }


		/**
		 * Popups open on key release, after the typed '.' is already in the document, which
		 * showColumnsInsight relies on to find the word before it. Only Control is checked here,
		 * not the Apple key.
		 */
		public  void keyReleased(KeyEvent e){
            boolean isControlDown=GuiUtils.isControlDown(e);
			int keyCode=e.getKeyCode();
            if(e.getKeyChar()=='.'){
                showColumnsInsight();
            }else if(isControlDown && keyCode==KeyEvent.VK_T){
                showTablesInsight();
            }else if(isControlDown && keyCode==KeyEvent.VK_D){
                showCatalogsInsight();
            }else if(isControlDown && keyCode==KeyEvent.VK_S){
                showSchemasInsight();
            }else if(isControlDown && keyCode==KeyEvent.VK_Z){
                showColumnsInsight();
            }else if(isControlDown && keyCode==KeyEvent.VK_F){
                showFunctionsInsight();
            }else if(isControlDown && keyCode==KeyEvent.VK_P){
                showProceduresInsight();
            }
		}
	}
    
	public class PopupMouseListener extends MouseAdapter{
		public void mouseClicked(MouseEvent e){
			// The clicked row is already selected because the list updates its selection on mouse
			// press, before the click event.
			Object obj= codeInsightList.getSelectedValue();
			if(obj!=null){
				setCodeInsightText(obj.toString());
			}
			hideCodeInsight();
		}
		
	}
    
    /**
     * Shared by every pane and passed to the superclass in the constructor.
     */
    static final StyledCodeModel CODE_MODEL=new SQLStyledCodeModel();


}
