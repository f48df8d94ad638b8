/*
 * Shows a dialog holding a SurveyTypesPerCustomerTable for one customer and passes its rows back
 * to the customer form that opened it. The constructor stores the customer, parent form and
 * survey-type list, builds the table in jbInit, and takes the table's access level from the
 * parent's mode and access level. In modes 1 and 4 it also preloads the passed list. It then
 * packs, centres and shows the dialog. On activation the access level and toolbar are refreshed
 * again. On closing or closed, the table's data array is written back to the parent, cast to
 * JCustomer, and focus returns to the customer name.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

public class CustomerSurveyTypeDialog extends ABSSimpleDialog {
	
	SurveyTypesPerCustomerTable surveyTypesTable;
	Customer customer;
	JABSPresentationObject parentDataEntryForm;
	ArrayList surveyTypes;
	
	/**
	 * Delegates with a null customer, parent and list, so no access level or data is taken from a
	 * parent form.
	 */
	public CustomerSurveyTypeDialog(){
		this(MainFrame.getInstance(), null, null, null);
	}
	public CustomerSurveyTypeDialog(Frame ownerFrame, Customer cust, JABSPresentationObject presentationObject, ArrayList surveyTypes) {
		super(ownerFrame);
		this.customer=cust;
		this.parentDataEntryForm = presentationObject;
		this.surveyTypes = surveyTypes;
		try {
			// Must run before the table is touched, since jbInit is what creates surveyTypesTable.
			jbInit();
			if (parentDataEntryForm != null) {
				// mode 3: the parent form is only viewing, so the table is read-only
				if (parentDataEntryForm.getMode() == 3){
					surveyTypesTable.setAccessLevel(1);
				} else {
				    surveyTypesTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
				    
				    // Only modes 1 and 4 copy the passed list into the table model; other editable
				    // modes keep whatever data the table has itself.
				    if (parentDataEntryForm.getMode() == 1 || parentDataEntryForm.getMode() == 4){
						surveyTypesTable.getTableModel().setDataArray(surveyTypes);
					}
				}
		    }
		}
		catch(Exception e) {
		      e.printStackTrace();
		      // Returning here skips pack and setVisible, so a failed setup never shows the
		      // dialog.
		      return;
		    }
		pack();
		centerDialog();
		setVisible(true);
	}

	public void jbInit() throws Exception{

		super.jbInit();

		surveyTypesTable = new SurveyTypesPerCustomerTable((Frame)getParent(), parentDataEntryForm); 
		surveyTypesTable.setOneFaddingLabel();
		surveyTypesTable.setCustomer(customer);
		surveyTypesTable.setPreferredSize(new Dimension(900, 400));
		this.setTitleDialog(surveyTypesTable.getTitle());
		getContentPane().add(surveyTypesTable, BorderLayout.CENTER);

	}

	/**
	 * Closing goes ahead only if the table agrees to be destroyed.
	 */
	public boolean actionsBeforeClosing() {
		if(!surveyTypesTable.actionDestroy()) return false;
		return true;
	}


	protected void processWindowEvent(WindowEvent e) {

		// The access level is read from the parent on every activation, so any change to its mode
		// or access level since the last activation is applied here.
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
			
			if (parentDataEntryForm != null && parentDataEntryForm.getMode() == 3){
				surveyTypesTable.setAccessLevel(1);
				surveyTypesTable.refreshToolbar();
			} else {
				if (parentDataEntryForm != null) {
					surveyTypesTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
			    }
				surveyTypesTable.refreshToolbar();
				// The table takes focus and selects its first row only when activation comes from
				// no other window or from the MainFrame.
				if((e.getOppositeWindow() == null) || (e.getOppositeWindow() instanceof MainFrame)) {
					surveyTypesTable.requestFocus();
					if(surveyTypesTable.getTable().getRowCount() > 0) {
						surveyTypesTable.getTable().setRowSelectionInterval(0, 0);
					}

				}
				
			}
		}
		
		if (e.getID() == WindowEvent.WINDOW_CLOSED) {
			surveyTypes = surveyTypesTable.getTableModel().getDataArray();
			// Both the closing and closed events push the data back, so the parent gets it on
			// either path; the cast requires the parent to be a JCustomer.
			if (parentDataEntryForm != null)  ((JCustomer)parentDataEntryForm).setSurveyTypes(surveyTypes);
			if (parentDataEntryForm != null)  ((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
		}

		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			surveyTypes = surveyTypesTable.getTableModel().getDataArray();
			if (parentDataEntryForm != null)  ((JCustomer)parentDataEntryForm).setSurveyTypes(surveyTypes);
			if (parentDataEntryForm != null)  ((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
		}
		// The default window handling runs only after the data has been copied back.
		super.processWindowEvent(e);
	}
}
