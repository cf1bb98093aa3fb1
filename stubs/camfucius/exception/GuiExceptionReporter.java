// Replacement of the author's camfucius library (not served by any registry): only the members DBTree calls.
package camfucius.exception;

import java.awt.Component;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class GuiExceptionReporter implements ExceptionHandlerListener
{
  private final Component parent;

  public GuiExceptionReporter(Component parent)
  {
    this.parent = parent;
  }

  public void exceptionOccurred(Thread thread, final Throwable throwable)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog(parent, throwable.getClass().getName() + ": " + throwable.getMessage(),
            "Error", JOptionPane.ERROR_MESSAGE);
      }
    });
  }
}
