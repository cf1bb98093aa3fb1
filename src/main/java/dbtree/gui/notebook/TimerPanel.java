/*
 * Label showing the milliseconds elapsed since startTimer, refreshed on the event thread every 200
 * ms by a Swing Timer until stopTimer.
 */
package dbtree.gui.notebook;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class TimerPanel extends JLabel
{
  private long startTime;
  private Timer timer = new Timer (200, new ActionListener()
  {
    public void actionPerformed (ActionEvent e)
    {
      // Computed fresh on each tick, so after stopTimer the last value stays shown.
      setText ("Time: ["+(System.currentTimeMillis()-startTime)+"]");
    }
  });

  public TimerPanel()
  {
    setBorder (new EmptyBorder(0,0,0,0));
  }

  public synchronized void startTimer()
  {
    startTime = System.currentTimeMillis();
    timer.start();
  }

  public synchronized void stopTimer()
  {
    timer.stop();
  }
}
