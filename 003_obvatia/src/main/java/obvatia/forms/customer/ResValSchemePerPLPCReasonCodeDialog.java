/*
 * Hosts the table of residual value schemes per PLPC reason code in a dialog whose access level
 * follows a parent form. The constructor stores the frame and parent form before calling jbInit,
 * because jbInit passes both to the table it creates; it then packs, centres and shows the dialog.
 * Each time the window is activated, the table is repopulated unless the parent is in mode 1.
 * Activation also resets the table's access level, which drops to level 1 when there is no parent
 * or the parent is in mode 3.
 */
package obvatia.forms.customer;

import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

public class ResValSchemePerPLPCReasonCodeDialog extends ABSSimpleDialog {
  
  ResValSchemePerPLPCReasonCodeTable resValSchemePerPLPCReasonCodeTable;
  JABSPresentationObject parentDataEntryForm;
  Frame parentFrame;
  ABSResourceBundle res;
  
  JABSSaveAndExitButton btnSave;
  
  /**
   * Uses the main frame and no parent form, so the constructor leaves the table's access level at
   * whatever the table set for itself.
   */
  public ResValSchemePerPLPCReasonCodeDialog() {
    this(MainFrame.getInstance(), null);
  }
  
  public ResValSchemePerPLPCReasonCodeDialog(Frame frame, JABSPresentationObject parentDataEntryForm) {
    super(frame);
    parentFrame = frame;
    this.parentDataEntryForm = parentDataEntryForm; 
    try {
      jbInit();
      if (parentDataEntryForm != null) {
        if (parentDataEntryForm.getMode() == 3)
          resValSchemePerPLPCReasonCodeTable.setAccessLevel(1);
        else
          resValSchemePerPLPCReasonCodeTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
      }
    }
    catch(Exception e) {
      e.printStackTrace();
      ExceptionHandler.handle(e);
    }

    // Setup toolbar
    btnExit.setText(res.getString("btnExit"));
    if (ABSSettings.isShowToolbarText())
      btnExit.setABSText();    
    
    pack();
    centerDialog();
    setVisible(true);
  }

  public void jbInit() throws Exception {    
    super.jbInit();   
    res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
    
    setTitleDialog(res.getString("titleResValSchemesPerPLPCReasonCode"));    
    
    // Both parentFrame and parentDataEntryForm must already be set here, because the table reads
    // its parent from them.
    resValSchemePerPLPCReasonCodeTable = new ResValSchemePerPLPCReasonCodeTable(parentFrame, parentDataEntryForm);
    resValSchemePerPLPCReasonCodeTable.populate();
    resValSchemePerPLPCReasonCodeTable.setPreferredSize(new Dimension(700, 200));  
    getContentPane().add(resValSchemePerPLPCReasonCodeTable,  BorderLayout.CENTER);
  }
  
  /**
   * Closes the table's data-entry dialog before this dialog goes, and returning true lets the
   * close continue.
   */
  public boolean actionsBeforeClosing() {
    resValSchemePerPLPCReasonCodeTable.actionCloseDataEntryDialog();
    return true;
  }
  
  protected void processWindowEvent(WindowEvent e) {
    if(e.getID() == WindowEvent.WINDOW_ACTIVATED) {
      // Repopulating on every activation reloads the rows, so changes made while this dialog was
      // inactive appear when it regains focus.
      if(parentDataEntryForm != null && parentDataEntryForm.getMode() != 1)
        resValSchemePerPLPCReasonCodeTable.populate();            
      if (parentDataEntryForm != null && parentDataEntryForm.getMode() != 3)
        resValSchemePerPLPCReasonCodeTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
      else
        resValSchemePerPLPCReasonCodeTable.setAccessLevel(1);      
    }
    // The base handler still runs for every event, activation included.
    super.processWindowEvent(e);
  }  
  
  public void removeAllRows() {
    resValSchemePerPLPCReasonCodeTable.getTableModel().removeAllRows();
  }
}
