/*
 * Hosts a WeighingCategoryPerCustomerTable for one customer in a dialog that is built, packed,
 * centered and shown by its constructor. The table's access level comes from the parent form: mode
 * 3 forces level 1, and any other mode copies the parent's level. This is applied again on every
 * window activation. Closing goes ahead only when the table's actionDestroy returns true.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.WeighingCategoryPerCustomerTable;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

public class WeighingCategoryPerCustomerDialog extends ABSSimpleDialog {

	WeighingCategoryPerCustomerTable weighingCatPerCustomerTable;
	Customer customer;
	JABSPresentationObject parentDataEntryForm;
	
	/**
	 * Uses the main frame with no customer and no parent form, so the constructor sets no access
	 * level and the first activation sets it to 1.
	 */
	public WeighingCategoryPerCustomerDialog() {
		this(MainFrame.getInstance(), null, null);
	}
	
	public WeighingCategoryPerCustomerDialog(Frame frame, Customer customer, JABSPresentationObject parentDataEntryForm) {
		super(frame);
		this.customer = customer;
		this.parentDataEntryForm = parentDataEntryForm;
		try {
			jbInit();
			// With a null parent the table keeps its own default access level until the window is
			// first activated.
			if(parentDataEntryForm != null){
				if(parentDataEntryForm.getMode() == 3){
					weighingCatPerCustomerTable.setAccessLevel(1);	
				}
				else{
					weighingCatPerCustomerTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
				}
			}
		}
		catch (Exception e) {
			// Any failure in jbInit is only printed, and the dialog is still packed and shown
			// below.
			e.printStackTrace();
		}
		pack();
		centerDialog();
		// Constructing this dialog opens it, so callers need no separate show call.
		setVisible(true);
	}
	
	/* (non-Javadoc)
	 * @see obvatia.forms.ABSSimpleDialog#jbInit()
	 */
	public void jbInit() throws Exception {
		super.jbInit();
		weighingCatPerCustomerTable = new WeighingCategoryPerCustomerTable((Frame) getParent(), 32);
		weighingCatPerCustomerTable.setOneFaddingLabel();
		weighingCatPerCustomerTable.setCustomer(customer);
		weighingCatPerCustomerTable.setPreferredSize(new Dimension(500,450));
		
		setTitleDialog(weighingCatPerCustomerTable.getTitle());
		getContentPane().add(weighingCatPerCustomerTable, BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see obvatia.forms.ABSSimpleDialog#actionsBeforeClosing()
	 */
	public boolean actionsBeforeClosing() {
		// check if to make save	
		if (!weighingCatPerCustomerTable.actionDestroy())
			return false;
		else
			return true;
	}
	
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
				// A null parent is handled here, unlike in the constructor, so the table always
				// gets an explicit access level once activated.
				if( (parentDataEntryForm == null) || (parentDataEntryForm.getMode() == 3) ){					
					weighingCatPerCustomerTable.setAccessLevel(1);
				}
				else{
					weighingCatPerCustomerTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
				}
			
				weighingCatPerCustomerTable.requestFocus();
			}
		// The base handling runs after the access level has been adjusted.
		super.processWindowEvent(e);

	}	
}
