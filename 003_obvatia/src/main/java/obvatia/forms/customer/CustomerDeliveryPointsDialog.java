/*
 * Shows a customer's delivery points in a DeliveryPointTable inside a dialog, giving the table
 * access rights based on the parent form's mode and access level. In parent modes 1 and 4 it also
 * seeds the table with the list it was given. When the window is closing or closed, the table's
 * data array is written back to the parent form, which is cast to JCustomer, and focus returns to
 * that form's customer name. The constructor builds, packs, centres and shows the dialog itself,
 * so callers only construct it.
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

public class CustomerDeliveryPointsDialog extends ABSSimpleDialog{

	DeliveryPointTable deliveryPointTable;
	Customer customer;
	JABSPresentationObject parentDataEntryForm;
	/**
	 * List handed in by the caller; it is replaced by the table model's data array when the window
	 * closes.
	 */
	ArrayList deliveryPoints;
	
	public CustomerDeliveryPointsDialog() {
		// Passes null customer, parent form and list, so the access-level block in the main
		// constructor is skipped.
		this(MainFrame.getInstance(),null,null,null);
	}
	
	public CustomerDeliveryPointsDialog(Frame frame, Customer customer, JABSPresentationObject parentDataEntryForm, ArrayList deliveryPoints){
		super(frame);
		this.customer = customer;
		this.parentDataEntryForm = parentDataEntryForm;
		this.deliveryPoints = deliveryPoints;
		try {
			// Must run before the access-level code, because jbInit is what creates
			// deliveryPointTable.
			jbInit();
			//set up this table with the same access rights as the upper data entry form
			if (parentDataEntryForm != null){
				// In parent mode 3 the table gets access level 1 and the given list is not loaded;
				// in other modes the parent's level is copied.
				if (parentDataEntryForm.getMode() == 3) {
					deliveryPointTable.setAccessLevel(1);
				} else {
					deliveryPointTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
					if (parentDataEntryForm.getMode() == 1 || parentDataEntryForm.getMode() == 4){
						deliveryPointTable.getTableModel().setDataArray(deliveryPoints);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips pack and setVisible, so a failed setup leaves the dialog
			// undisplayed.
			return;
		}
		pack();
		centerDialog();
		setVisible(true);
	}
	

	public void jbInit() throws Exception{
		super.jbInit();
		deliveryPointTable = new DeliveryPointTable((Frame)getParent(), parentDataEntryForm);
		deliveryPointTable.setOneFaddingLabel();
		deliveryPointTable.setCustomer(customer);
		deliveryPointTable.setPreferredSize(new Dimension(500, 450));
		setTitleDialog(deliveryPointTable.getTitle());	
		getContentPane().add(deliveryPointTable, BorderLayout.CENTER);	
	}

	/**
	 * The dialog may close only when the table's actionDestroy succeeds.
	 */
	public boolean actionsBeforeClosing() {
		if (!deliveryPointTable.actionDestroy()) {
			return false;
		} else {
			return true;
		}
	}

	protected void processWindowEvent(WindowEvent e) {
		
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED){
			// Access level is recomputed on every activation so that changes made in the parent
			// form while this dialog is open are picked up.
			if (parentDataEntryForm != null && parentDataEntryForm.getMode() != 3){
				deliveryPointTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
				deliveryPointTable.refreshToolbar();
				// Focus and first-row selection happen only when activation comes from no window
				// or from the main frame.
				if (e.getOppositeWindow() == null || e.getOppositeWindow() instanceof MainFrame) {
					deliveryPointTable.getTable().requestFocus();
					if (deliveryPointTable.getTable().getRowCount() > 0){
						deliveryPointTable.getTable().setRowSelectionInterval(0,0);
					}
					
				} 
			} else {
				deliveryPointTable.setAccessLevel(1);
				deliveryPointTable.refreshToolbar();
			}
		}
		if (e.getID() == WindowEvent.WINDOW_CLOSED){
			deliveryPoints = deliveryPointTable.getTableModel().getDataArray();
			// Any non-null parent must be a JCustomer, or these casts throw ClassCastException.
			if (parentDataEntryForm != null){
				((JCustomer)parentDataEntryForm).setDeliveryPoints(deliveryPoints);
				((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
			}
		}
		if (e.getID() == WindowEvent.WINDOW_CLOSING){
			deliveryPoints = deliveryPointTable.getTableModel().getDataArray();
			if (parentDataEntryForm != null){
				((JCustomer)parentDataEntryForm).setDeliveryPoints(deliveryPoints);
				((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
			}
		}
		// Called last so the base dialog still handles every event after the data is synced.
		super.processWindowEvent(e);
	}
	
}
