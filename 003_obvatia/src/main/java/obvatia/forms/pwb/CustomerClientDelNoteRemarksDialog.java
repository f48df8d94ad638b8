/*
 * Shows a CustomerClientDelNoteRemarkTable in a dialog opened from a customer form and keeps the
 * two in step. The table's access level follows the parent form's mode, both when the dialog is
 * built and each time its window is activated. In some modes the table starts from a remark list
 * the caller passes in instead of the rows loaded from the server. When the window closes, the
 * table's rows go back to the parent JCustomer and focus returns to its name field.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JCustomer;
import obvatia.swing.JABSPresentationObject;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

public class CustomerClientDelNoteRemarksDialog extends ABSSimpleDialog
{
	CustomerClientDelNoteRemarkTable customerClientDelNoteRemarkTable;
	Customer customer;
  JABSPresentationObject parentDataEntryForm;
  /**
   * Remark list handed in by the caller; replaced with the table's rows when the window closes,
   * then passed back to the parent.
   */
  ArrayList clientDelNoteRemarks;

	public CustomerClientDelNoteRemarksDialog() {
		this(MainFrame.getInstance(), null, null, null);
	}
	
	public CustomerClientDelNoteRemarksDialog(Frame frame, Customer customer, JABSPresentationObject parentDataEntryForm, ArrayList custDelNoteRemark) {
		super(frame);
		this.customer = customer;
		this.parentDataEntryForm = parentDataEntryForm;
		this.clientDelNoteRemarks = custDelNoteRemark;
		try {
			// The fields are set before this call because jbInit reads customer and
			// parentDataEntryForm.
			jbInit();
			if (parentDataEntryForm != null) {
				// Parent mode 3 gives the table access level 1; any other mode uses the parent's
				// level, and in modes 1 and 4 the rows setCustomer just loaded are replaced with
				// the caller's list.
				if (parentDataEntryForm.getMode() == 3)
					customerClientDelNoteRemarkTable.setAccessLevel(1);
				else {				
					customerClientDelNoteRemarkTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
					if (parentDataEntryForm.getMode() == 1 || parentDataEntryForm.getMode() == 4)
						customerClientDelNoteRemarkTable.getTableModel().setDataArray(clientDelNoteRemarks);
				}
			}
		}
		catch (Exception e) {
			// Errors are only printed; the dialog is still packed and shown.
			e.printStackTrace();
		}
		
		pack();
		centerDialog();
		setVisible(true);
	}
	
	public void jbInit() throws Exception {
		super.jbInit();
		customerClientDelNoteRemarkTable = new CustomerClientDelNoteRemarkTable((Frame)getParent(), parentDataEntryForm);
		customerClientDelNoteRemarkTable.setOneFaddingLabel();
		// setCustomer locks the search field and loads this customer's remarks from the server.
		customerClientDelNoteRemarkTable.setCustomer(customer);
		customerClientDelNoteRemarkTable.setParentObject(customer);
		customerClientDelNoteRemarkTable.setPreferredSize(new Dimension(500, 450));
		setTitleDialog(customerClientDelNoteRemarkTable.getTitle());
		getContentPane().add(customerClientDelNoteRemarkTable, "Center");	
	}

  public boolean actionsBeforeClosing()
  {
  	// Passes on the table's actionDestroy result, so the table can refuse the close.
  	if (!customerClientDelNoteRemarkTable.actionDestroy())
  	  return false;
  	else
  		return true;
  }
	
	protected void processWindowEvent(WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
			// Rechecked on each activation so the toolbar follows the parent's current mode and
			// level; with no parent, or in mode 3, the level is 1.
			if ((parentDataEntryForm != null) && (parentDataEntryForm.getMode() != 3))
			 {
				customerClientDelNoteRemarkTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
				customerClientDelNoteRemarkTable.refreshToolbar();
			  
			  // Focus moves to the grid, with its first row selected, only when no other window or
			  // the main frame was active before.
			  if ((e.getOppositeWindow() == null) || (e.getOppositeWindow() instanceof MainFrame)) {
			  	customerClientDelNoteRemarkTable.getTable().requestFocus();
			  	if (customerClientDelNoteRemarkTable.getTable().getRowCount() > 0)
			  		customerClientDelNoteRemarkTable.getTable().setRowSelectionInterval(0, 0);
			  }
			}
			else {
				customerClientDelNoteRemarkTable.setAccessLevel(1);
				customerClientDelNoteRemarkTable.refreshToolbar();
			}
		}		
		
		// CLOSED and CLOSING both copy the rows back, so the parent gets the list however the
		// window goes away; a parent passed in must be a JCustomer.
		if (e.getID() == WindowEvent.WINDOW_CLOSED) {
  		clientDelNoteRemarks = customerClientDelNoteRemarkTable.getTableModel().getDataArray();
  		if (parentDataEntryForm != null) {
				((JCustomer)parentDataEntryForm).setClientDelNoteRemarks(clientDelNoteRemarks); 
				((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
  		}
  	}
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {// click on the close button
  		clientDelNoteRemarks = customerClientDelNoteRemarkTable.getTableModel().getDataArray();
  		if (parentDataEntryForm != null) {
				((JCustomer)parentDataEntryForm).setClientDelNoteRemarks(clientDelNoteRemarks); 
				((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
  		}
  	}
		super.processWindowEvent(e);
	}		
}
