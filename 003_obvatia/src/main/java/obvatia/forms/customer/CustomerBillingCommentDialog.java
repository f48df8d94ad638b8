/*
 * Shows a dialog for editing a customer's invoice comment (type 1) or statement comment (any other
 * type) on the customer held by the parent JCustomer form. The constructor builds the UI, sizes
 * and centers the dialog and makes it visible. Save, by button or F10, runs actionOk, which
 * validates the dates and then either deletes or saves the comment. Cancel, Escape and the window
 * close button all run actionClose, which asks about unsaved changes. The parent form's mode
 * decides what saving means: in mode 2 the comment is written at once through the panel's create,
 * store or remove; in any other mode it is only set on the in-memory customer.
 */
package obvatia.forms.customer;

import obvatia.bl.billing.CustomerBillingComment;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * The parent form passed in is cast to JCustomer without a check in actionOk and jbInit, so it
 * must be a JCustomer.
 */
public class CustomerBillingCommentDialog extends JDialog {
  ABSResourceBundle res =
      ABSResourceBundle.getBundle("Customer_Res");

  JCustomerBillingComment   mainPanel;
  JABSPresentationObject parentDataEntryForm;
  JABSFaddingLabel      titleFaddingLabel;
  JPanel southPanel;
  JABSSaveAndExitButton btnOk;
  JABSCancelButton btnCancel;
  /**
   * Picks the comment being edited: 1 means the invoice comment, and every other value means the
   * statement comment.
   */
  int type;

  public CustomerBillingCommentDialog(Frame frame, JABSPresentationObject parentDataEntryForm,int type) {
    super(frame);

    this.parentDataEntryForm=parentDataEntryForm;
    this.type=type;
    // If jbInit fails, the stack trace is printed and the dialog is still packed and shown,
    // possibly with missing parts.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    pack();
    this.centerDialog();
    this.setVisible(true);
  }


  /**
   * Returns true only when the dialog has been disposed after a save or a delete. It returns false
   * when a check fails or an exception is handled, and the dialog then stays open.
   */
  public boolean actionOk(){
    try{
      if (!mainPanel.dfStartDate.isFilled()) {
        JOptionPane.showMessageDialog(this,
                                      mainPanel.dfStartDate.getAccessibleContext().getAccessibleName()+" "+res.getString("msgshould_be_filled_"),
                                      res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        return false;
      }
      if (!mainPanel.dfEndDate.isFilled()) {
        JOptionPane.showMessageDialog(this,
                                      mainPanel.dfEndDate.getAccessibleContext().getAccessibleName()+" "+res.getString("msgshould_be_filled_"),
                                      res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        return false;
      }
      // Both dates are known to be filled at this point. A start date after the end date is
      // rejected, while equal dates pass because compareTo returns 0.
      if (mainPanel.dfStartDate.getSQLDate().
         compareTo(mainPanel.dfEndDate.getSQLDate())>0) {
        JOptionPane.showMessageDialog(this,res.getString("msgDate_inactive_should"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // An empty description means the comment is dropped, not saved. In mode 2 the stored record
      // is removed, and in every mode the customer's reference for this type is set to null.
      if (!mainPanel.txtDescription.isFilled()){

        if( parentDataEntryForm.getMode() == 2 )
        mainPanel.remove();


        if (type==1)
                      ((JCustomer)parentDataEntryForm).initialCustomer.setInvoiceComment(null);
                else
                      ((JCustomer)parentDataEntryForm).initialCustomer.setStatementComment(null);;


        mainPanel.setSomethingChanged(false);
        dispose();
        return true;
      }

       // In mode 2 the comment is persisted right away. Otherwise the edited object is only set on
       // the customer, and saving is left to the parent form.
       if (type==1) {
         if( parentDataEntryForm.getMode() == 2 ){

          // 'I' marks a comment built in jbInit that was never stored, so it is created. Any other
          // flag means an update.
          if (mainPanel.customer.getInvoiceComment().getDbFlag() == 'I')
             mainPanel.create();
           else
             mainPanel.store();

          // After the first create the flag becomes 'U', so a later save of the same comment
          // object calls store rather than create.
          mainPanel.customer.getInvoiceComment().setDbFlag('U');
          }
          else
                ((JCustomer)parentDataEntryForm).initialCustomer.setInvoiceComment((CustomerBillingComment)mainPanel.getCurrentObject());
      }
      else{
            if( parentDataEntryForm.getMode() == 2 ){

              if (mainPanel.customer.getStatementComment().getDbFlag() == 'I')
               mainPanel.create();
            else
              mainPanel.store();

            mainPanel.customer.getStatementComment().setDbFlag('U');
           }
            else
             ((JCustomer)parentDataEntryForm).initialCustomer.setStatementComment((CustomerBillingComment)mainPanel.getCurrentObject());
       }

    mainPanel.setSomethingChanged(false);
    dispose();
      return true;
    }
    catch(Exception e){
      ExceptionHandler.handle(e);
      return false;
    }
  }


  /**
   * Builds the toolbar, binds the keys, attaches a comment object to the customer and applies the
   * parent's access level. It must run before pack, because pack sizes the dialog from the
   * components added here.
   */
  private void jbInit() throws Exception {

    titleFaddingLabel=new JABSFaddingLabel();
    titleFaddingLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));

    if (type==1){
      setTitle(res.getString("titleCustomerSpecificCommentsInvoice"));
      titleFaddingLabel.setText(res.getString("titleCustomerSpecificCommentsInvoice"));
    }
    else{
      setTitle(res.getString("titleCustomerSpecificCommentsStatement"));
      titleFaddingLabel.setText(res.getString("titleCustomerSpecificCommentsStatement"));
    }

    btnOk=new JABSSaveAndExitButton(true);
    btnOk.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          actionOk();
        }
      }
  );

  AbstractAction saveAction=new AbstractAction("save"){
    public void actionPerformed(ActionEvent e){
      actionOk();
    }
  };

  btnOk.setTABTraverseable(false);

  // The F10 binding fires on key release, because the last argument is true, and works from
  // anywhere in the window. The name "save" links the input map entry to the action registered on
  // the next line.
  btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
  btnOk.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);


 btnCancel = new JABSCancelButton(true);

  AbstractAction cancelAction=new AbstractAction("cancel"){
    public void actionPerformed(ActionEvent e){
      actionClose();
    }
  };

  btnCancel.setTABTraverseable(false);

  btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
  btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

   btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         actionClose();
      }
    });


    // If the customer has no comment of this type, a new one flagged 'I' is attached before
    // editing. This way the panel always edits an object the customer already refers to.
    mainPanel=new JCustomerBillingComment(type, ((JCustomer)parentDataEntryForm).initialCustomer);
    if (type==1) {
      CustomerBillingComment customerbillingcomment = ((JCustomer)parentDataEntryForm).initialCustomer.getInvoiceComment();
      if (customerbillingcomment == null) {
        customerbillingcomment = new CustomerBillingComment();
        customerbillingcomment.setDbFlag('I');
        ((JCustomer)parentDataEntryForm).initialCustomer.setInvoiceComment(customerbillingcomment);
      }
      mainPanel.setCurrentObject(customerbillingcomment);
    }
    else {
      CustomerBillingComment customerbillingcomment = ((JCustomer)parentDataEntryForm).initialCustomer.getStatementComment();
      if (customerbillingcomment == null) {
        customerbillingcomment = new CustomerBillingComment();
        customerbillingcomment.setDbFlag('I');
        ((JCustomer)parentDataEntryForm).initialCustomer.setStatementComment(customerbillingcomment);
      }
      mainPanel.setCurrentObject(((JCustomer)parentDataEntryForm).initialCustomer.getStatementComment());
    }

    ArrayList listToolBar = new ArrayList();

    listToolBar.add(btnOk);
    listToolBar.add(btnCancel); 

   JABSScrollableToolBar toolBar = new JABSScrollableToolBar(listToolBar);

   JPanel headerPanel = new JPanel(new BorderLayout());
   headerPanel.add(titleFaddingLabel,BorderLayout.NORTH);
   headerPanel.add(toolBar, BorderLayout.CENTER);
   getContentPane().setLayout(new BorderLayout());
   getContentPane().add(headerPanel, BorderLayout.NORTH);
   getContentPane().add(mainPanel, BorderLayout.CENTER);


   // Mode 3 overrides the inherited access level with 1. Access level 1 or mode 3 also disables
   // Save, which leaves the dialog read-only apart from Cancel.
   mainPanel.setAccessLevel(parentDataEntryForm.getAccessLevel());
   if (parentDataEntryForm.getMode() == 3) {
      mainPanel.setAccessLevel(1);
   }
   if ((parentDataEntryForm.getAccessLevel() == 1) ||
       (parentDataEntryForm.getMode() == 3)) {
     btnOk.setEnabled(false);
   }

   // Clears the changed flag set while the panel was filled, so closing at once shows no
   // unsaved-changes prompt.
   mainPanel.setSomethingChanged(false);

   addKeyListener(new KeyAdapter(){
      public void keyReleased(KeyEvent e) {
        e.consume();
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) actionClose();
      }
    });
  }

  public void setAccessDisabled(){
    btnOk.setEnabled(false);
    mainPanel.txtDescription.setEnabled(false);
    mainPanel.dfStartDate.setEnabled(false);
    mainPanel.dfEndDate.setEnabled(false);
  }

  public void setAccessEnabled(){
    btnOk.setEnabled(true);
    mainPanel.txtDescription.setEnabled(true);
    mainPanel.dfStartDate.setEnabled(true);
    mainPanel.dfEndDate.setEnabled(true);
  }


  /**
   * Returns true when the dialog was disposed. Yes saves through actionOk and returns its result,
   * No discards the edits and closes, and Cancel or closing the prompt returns false and leaves
   * the dialog open.
   */
  public boolean actionClose() {
    if (parentDataEntryForm != null&&parentDataEntryForm instanceof JCustomer) {
      ((JCustomer)parentDataEntryForm).
          restoreFocusOnCustomerName(); //keeps the focus from getting lost
    }
    if(mainPanel.isSomethingChanged()){
      int option=JOptionPane.showConfirmDialog(this,
                                            res.getString("msgYou_made_some_changes"),
                                            res.getString("msgConfirmation"),
                                            JOptionPane.YES_NO_CANCEL_OPTION);
      if(JOptionPane.YES_OPTION == option){
        return actionOk();
      }
      if((JOptionPane.CANCEL_OPTION == option) ||
          (JOptionPane.CLOSED_OPTION == option)){
          return false;
        }
    }
    mainPanel.setSomethingChanged(false);
    dispose();
    return true;
  }

  public boolean isSomethingModified(){
    return mainPanel.isSomethingChanged();
  }

  /**
   * Returning before super.processWindowEvent vetoes the close whenever actionClose keeps the
   * dialog open.
   */
  protected void processWindowEvent(WindowEvent e){
    if(e.getID() == WindowEvent.WINDOW_CLOSING){
      if(!actionClose()) return;
    }
    super.processWindowEvent(e);
  }

  /**
   * Centers over the main frame, not the screen. Example: a frame at (100,50) sized 1000x800 and a
   * dialog sized 400x300 give (100+300, 50+250) = (400,300).
   */
  protected void centerDialog(){
    Dimension screenSize = MainFrame.getInstance().getSize();
    Point p = MainFrame.getInstance().getLocation();

    Dimension frameSize = this.getSize();
    // Clamping a larger dialog to the frame's size makes its offset 0 on that axis. The dialog's
    // top-left corner then lines up with the frame's, and its real size does not change.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }

    this.setLocation( (int) p.getX() + (screenSize.width - frameSize.width) / 2,
                     (int) p.getY() + (screenSize.height - frameSize.height) / 2);

   }


}
