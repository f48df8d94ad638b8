/*
 * Shows a customer's invoice appendixes in an editable table inside a dialog, and on save either
 * hands the rows back to the parent customer form or stores them on the server. The constructor
 * builds the controls through jbInit, shows the dialog, and only then sets the table's direct
 * flag. Any change to the table model enables the save button. actionSave chooses by the parent
 * form's mode: modes 1 and 6 copy the rows into the JCustomer, mode 2 stores them through the
 * customer manager, and every other mode just closes. Each window activation reloads rows and
 * resets access level and focus from that same mode.
 */
package obvatia.forms.customer;

import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class CustomerInvoiceAppendixDialog extends ABSSimpleDialog {
   
	CustomerInvoiceAppendixTable invoiceAppendixesTable;
	JABSPresentationObject parentDataEntryForm;
   ABSResourceBundle res;
   JABSSaveAndExitButton btnSave;
   
   /**
    * Passes MainFrame as owner and no parent form. With a null parent, activation sets access
    * level 1 and disables save, and actionSave only closes the dialog.
    */
   public CustomerInvoiceAppendixDialog() {
      this(MainFrame.getInstance(), null);
   }

   /**
    * CustomerInvoiceAppendixDialog
    *
    * @param owner Frame
    */
   public CustomerInvoiceAppendixDialog(Frame owner, JABSPresentationObject parentDataEntryForm) {
      this(owner, parentDataEntryForm, false);
   }

   public CustomerInvoiceAppendixDialog(Frame owner, JABSPresentationObject parentDataEntryForm, boolean direct) {
   
      super(owner);
      this.parentDataEntryForm = parentDataEntryForm;
      try {
         // Exceptions from jbInit are only printed, so construction goes on with whatever controls
         // were built.
         jbInit();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      // The exit button closes without saving, which is why it is relabelled as cancel; saving has
      // its own button.
      btnExit.setText(res.getString("btnCancel"));
      if (ABSSettings.isShowToolbarText()) {
         btnExit.setABSText();
      }
      pack();
      centerDialog();
      setVisible(true);
      // Runs after setVisible, so the flag is not yet set while the dialog is first being shown.
      invoiceAppendixesTable.setDirect(direct);
   }

   /**
    * jbInit
    *
    * @throws Exception
    */
   public void jbInit() throws Exception {
      super.jbInit();
      res = ABSResourceBundle.getBundle("Customer_Res");

      setTitleDialog(res.getString("titleCustomerInvoiceAppendixes"));
      
      // populate runs before the model listener below is attached, so the initial load does not
      // enable the save button.
      invoiceAppendixesTable = new CustomerInvoiceAppendixTable(parentDataEntryForm);
      invoiceAppendixesTable.populate();
      invoiceAppendixesTable.setPreferredSize(new Dimension(500, 200));
      invoiceAppendixesTable.getTableModel().addTableModelListener(new TableModelListener(){
         public void tableChanged(TableModelEvent e) {
            btnSave.setEnabled(true);
         }
      });

      
      btnSave = new JABSSaveAndExitButton(true);
      btnSave.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            actionSave();
         }
      });
      // Save starts disabled until the first model change.
      btnSave.setEnabled(false);
      ArrayList btns = new ArrayList();
      btns.add(btnSave);
      toolBar.addButtonsToolBar(btns, true);
      
      getContentPane().add(invoiceAppendixesTable, BorderLayout.CENTER);
   }

   
   public void actionSave() {
      // Commits a cell that is still being edited, so the typed value reaches the model before the
      // data array is read.
      if (invoiceAppendixesTable.getTable().isEditing())   {
         invoiceAppendixesTable.getTable().editingStopped(null);
      }
      if (parentDataEntryForm != null && parentDataEntryForm instanceof JCustomer &&
          (parentDataEntryForm.getMode() == 1 || 
          parentDataEntryForm.getMode() == 6)) {
         //save changes to JCustomer
        
           ((JCustomer)parentDataEntryForm).setAllInvoiceAppendixesForAddMode(
                  invoiceAppendixesTable.getTableModel().getDataArray());          
      }
      // outside mode 2 the changes are not stored here, the dialog is just closed
      if (parentDataEntryForm == null || parentDataEntryForm.getMode() != 2) {
         btnExit.doClick();
         return;
      }
      try {
         // Uses the customer ID the table recorded in populate. The dialog closes only if the
         // store succeeds; on failure an error dialog appears and this dialog stays open with its
         // edits.
         ProxyAppServer.getInstance().getCustomerMgr().storeAllCustomerInvoiceAppendixes(invoiceAppendixesTable.customerID, invoiceAppendixesTable.getTableModel().getDataArray());
         btnExit.doClick();
      }
      catch (Exception ex) {
         ExceptionHandler.handleWithDialog(ex, res.getString("msgSaveFailedAppendix"));
      }
   }

   /**
    * Always returns true, so closing is never vetoed. It returns focus to the customer name and
    * closes the table's data-entry dialog first.
    */
   public boolean actionsBeforeClosing() { 
      
      if(parentDataEntryForm != null && parentDataEntryForm instanceof JCustomer) {
         ((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
      }        
      invoiceAppendixesTable.actionCloseDataEntryDialog();
      return true;      
   }

   
   protected void processWindowEvent(WindowEvent e) {
                   
      if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
         
         // Mode 1 skips the reload, so rows edited here but not yet handed back are not replaced
         // by the form's stored list.
         if(parentDataEntryForm != null && parentDataEntryForm.getMode() != 1) {
            invoiceAppendixesTable.populate();
         }
         
         // Mode 3 and a null parent fall to the else branch, which forces access level 1 and keeps
         // save disabled.
         if (parentDataEntryForm != null && parentDataEntryForm.getMode() != 3) {
            invoiceAppendixesTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
         
            // Focus and first-row selection happen only when activation comes from no window or
            // from the main frame.
            if (e.getOppositeWindow() == null || e.getOppositeWindow() instanceof MainFrame) {
               invoiceAppendixesTable.getTable().requestFocus();
               if (invoiceAppendixesTable.getTable().getRowCount() > 0)
                  invoiceAppendixesTable.getTable().setRowSelectionInterval(0,0);
            }
         }
         else {
            invoiceAppendixesTable.setAccessLevel(1);
            if(btnSave != null) {
               btnSave.setEnabled(false);
            }
         }
      }
      // Always passed on, so normal window handling continues after the extra activation work.
      super.processWindowEvent(e);
   }
   
   
   /**
    * Clears the rows in the model only; nothing is stored until a save.
    */
   public void removeAllRows() {
      invoiceAppendixesTable.getTableModel().removeAllRows();
   }
   
}
