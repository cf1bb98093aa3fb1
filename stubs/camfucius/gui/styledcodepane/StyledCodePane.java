// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.gui.styledcodepane;

import java.awt.Color;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class StyledCodePane extends JTextPane
{
  private final StyledCodeModel model;
  private final Restyler restyler = new Restyler();
  private boolean restylePending = false;

  public StyledCodePane(StyledCodeModel model)
  {
    this.model = model;
    getDocument().addDocumentListener(restyler);
  }

  public void setDocument(Document doc)
  {
    Document old = getDocument();
    if (old != null && restyler != null)
    {
      old.removeDocumentListener(restyler);
    }
    super.setDocument(doc);
    if (doc != null && restyler != null)
    {
      doc.addDocumentListener(restyler);
      scheduleRestyle();
    }
  }

  private void scheduleRestyle()
  {
    if (!restylePending)
    {
      restylePending = true;
      SwingUtilities.invokeLater(restyler);
    }
  }

  private void restyle()
  {
    restylePending = false;
    StyledDocument doc = getStyledDocument();
    String text;
    try
    {
      text = doc.getText(0, doc.getLength());
    }
    catch (BadLocationException e)
    {
      throw new IllegalStateException(e);
    }
    SimpleAttributeSet plain = new SimpleAttributeSet();
    SimpleAttributeSet keyword = new SimpleAttributeSet();
    StyleConstants.setBold(keyword, true);
    StyleConstants.setForeground(keyword, new Color(0, 0, 139));
    doc.setCharacterAttributes(0, text.length(), plain, true);
    int i = 0;
    while (i < text.length())
    {
      if (isWordChar(text.charAt(i)))
      {
        int start = i;
        while (i < text.length() && isWordChar(text.charAt(i)))
        {
          i++;
        }
        if (model.isKeyword(text.substring(start, i)))
        {
          doc.setCharacterAttributes(start, i - start, keyword, false);
        }
      }
      else
      {
        i++;
      }
    }
  }

  private static boolean isWordChar(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private class Restyler implements DocumentListener, Runnable
  {
    public void insertUpdate(DocumentEvent e)
    {
      scheduleRestyle();
    }

    public void removeUpdate(DocumentEvent e)
    {
      scheduleRestyle();
    }

    public void changedUpdate(DocumentEvent e)
    {
      // attribute changes (our own restyling among them) need no restyling
    }

    public void run()
    {
      // the tree lock before the document's, as layout takes them, so that a layout off the event thread cannot deadlock with this
      synchronized (getTreeLock())
      {
        restyle();
      }
    }
  }
}
