/*
 * Modal dialog listing the configured connections; choosing one fills the user and password fields
 * from its configuration. OK builds a ConnectionInfo from the chosen configuration and the typed
 * credentials and opens a DBTreeConnection through the factory, recording it and hiding only when
 * that succeeds. The instance is reused across openings, so show() resets the result before each
 * display. Callers read choseCancel() and getSelectedConnection() after setVisible returns.
 */
package dbtree.gui;

import dbtree.configuration.DBTreeConfiguration;
import dbtree.configuration.DBTreeConnectionConfiguration;
import dbtree.model.ConnectionInfo;
import dbtree.model.DBTreeConnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Picks a configured connection, asks for its user and password and connects.
 */
public class NewConnectionDialog extends JDialog
{
  /**
   * Holds DBTreeConnectionConfiguration objects directly; the list shows their toString.
   */
  JComboBox connections = new JComboBox();
  JTextField userField = new JTextField(20);
  JPasswordField passwordField = new JPasswordField(20);
  /**
   * Stays true unless connect() succeeds, so Cancel and closing the window both count as
   * cancelling.
   */
  boolean choseCancel = true;
  /**
   * One-shot flag set by focusPasswordBox and consumed by the next show().
   */
  boolean focusPassword = false;
  DBTreeConnection selectedConnection = null;

  public NewConnectionDialog(Frame owner, DBTreeConfiguration configuration)
  {
    super(owner, "New Connection", true);
    for (int i = 0; i < configuration.getDBTreeConnectionCount(); i++)
    {
      connections.addItem(configuration.getDBTreeConnection(i));
    }
    connections.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        fillFromConfiguration();
      }
    });
    // The first addItem already selected the first configuration before the listener existed, so
    // the fields are filled once here; with an empty list nothing is filled.
    fillFromConfiguration();

    // Zero rows means as many rows as needed, two columns of label then field.
    JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
    fields.setBorder(new EmptyBorder(10, 10, 10, 10));
    fields.add(new JLabel("Connection"));
    fields.add(connections);
    fields.add(new JLabel("User"));
    fields.add(userField);
    fields.add(new JLabel("Password"));
    fields.add(passwordField);

    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        connect();
      }
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);

    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Enter in any field presses OK.
    getRootPane().setDefaultButton(ok);
    pack();
    setLocationRelativeTo(owner);
  }

  private void fillFromConfiguration()
  {
    DBTreeConnectionConfiguration cc = getSelectedDBTreeConnectionConfiguration();
    if (cc != null)
    {
      userField.setText(cc.getUser());
      passwordField.setText(cc.getPassword());
    }
  }

  void connect()
  {
    // With no configuration selected, OK does nothing and the dialog stays open.
    DBTreeConnectionConfiguration cc = getSelectedDBTreeConnectionConfiguration();
    if (cc == null)
    {
      return;
    }
    try
    {
      // The password comes from the field, not the configuration, so a typed or edited password is
      // used.
      ConnectionInfo info = new ConnectionInfo(cc, getUser(), new String(passwordField.getPassword()));
      selectedConnection = DBTreeConnection.Factory.createDBTreeConnection(info);
      choseCancel = false;
      setVisible(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // On failure the dialog stays open with its fields as they were, so the user can correct
      // them and retry.
      JOptionPane.showMessageDialog(this, "Could not connect: " + e, "New Connection", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * AWT routes setVisible(true) through show(boolean) to show(), so this reset runs on every
   * opening, not only on direct show() calls.
   */
  public void show()
  {
    choseCancel = true;
    selectedConnection = null;
    if (focusPassword)
    {
      focusPassword = false;
      // super.show() blocks for a modal dialog, so the focus request is queued on the event thread
      // to run once the dialog is up.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          passwordField.requestFocusInWindow();
        }
      });
    }
    super.show();
  }

  public void setSelectedDBTreeConnectionConfiguration(DBTreeConnectionConfiguration cc)
  {
    connections.setSelectedItem(cc);
  }

  public DBTreeConnectionConfiguration getSelectedDBTreeConnectionConfiguration()
  {
    return (DBTreeConnectionConfiguration) connections.getSelectedItem();
  }

  public void setUser(String user)
  {
    userField.setText(user);
  }

  public String getUser()
  {
    return userField.getText();
  }

  public void focusPasswordBox()
  {
    focusPassword = true;
  }

  public boolean choseCancel()
  {
    return choseCancel;
  }

  public DBTreeConnection getSelectedConnection()
  {
    return selectedConnection;
  }
}
