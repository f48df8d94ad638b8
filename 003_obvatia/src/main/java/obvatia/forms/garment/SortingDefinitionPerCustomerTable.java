/*
 * Limits the sorting-definition grid to the customer given by the parent object and uses the
 * per-customer field dialog for adding rows. populate(customer, cancelEvent) builds a "customer"
 * condition but reloads only when the customer ID differs from prevCustomerID, unless cancelEvent
 * forces it as the refresh action does. refreshToolbar adds rules for the Add button on top of the
 * generic ones.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.SelectionCriteria;

/**
 * This is part of a master detail-screen for showing a sorting definition for a specific customer.
 * This is the detail-presentation.
 */

public class SortingDefinitionPerCustomerTable extends SortingDefinitionGenericTable {
	
	/**
	 * ID of the customer last loaded; -1 before any load.
	 */
	long prevCustomerID = -1;
	private Customer customer;
	public SortingDefinitionPerCustomerTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
		populate();
		refreshToolbar();
	}
	
	public void populate() {
		populate(getParentObject());
	}
	
	public void populate(PersistentObject customer) {
		populate(customer, false);
	}
	
	public void populate(PersistentObject customer, boolean cancelEvent) {
		SelectionCriteria sc = new SelectionCriteria();
		if (customer instanceof Customer)
			this.customer = (Customer) customer;
		else
			this.customer = null;
		// A null parent builds a query for customer ID -1, but without cancelEvent that query is
		// never run, so the grid keeps its last rows.
		if (customer == null){
			sc.addCondition("customer", 1, Long.valueOf(-1L), 9);
		}else{
		    sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
		}
		if(cancelEvent){
			populate(sc);
		}else if (customer != null && this.prevCustomerID != customer.getID()){
			this.prevCustomerID = customer.getID();
			populate(sc);
			
		}
		
	} 
	
	public void actionRefreshGrid() {
		if (!actionsBeforeRefresh()) return;
		
		populate(getParentObject(), true);
		
		actionsAfterRefresh();
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableSortFieldsPerCustomer(getAccessLevel(), this, false);
	}
	
	protected void refreshToolbar() {
		super.refreshToolbar();
		boolean fullAccess = getAccessLevel() == 0;

		btnAdd.setEnabled(fullAccess && getParentObject() != null);
		// Add stays disabled for a customer of main type 3 with locker management, whatever the
		// access level.
		if(customer != null && customer.getMainCustomerType() == 3 &&  customer.isLockerManagement()){
			btnAdd.setEnabled(false);
		}
	}

	public Customer getCurrentCustomer() {
		if (customer instanceof Customer){
			return customer;
		}else{
			return null;
		}
	}
}
