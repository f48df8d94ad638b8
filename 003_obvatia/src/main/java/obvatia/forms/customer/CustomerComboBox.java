/*
 * Combo box of customers whose list can be filled from several customer queries: by selection
 * criteria, the delivery load of a given date, pay-by customers per business-unit range, customers
 * using garment dispensers, temporary assignment candidates, or one fixed customer. Every refresh
 * replaces the model's data array in full. Selecting a customer writes its number to the shared
 * default customer number in JABSCustomerSearchField, and selectDefaultValue reads that number
 * back to preselect the matching entry.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.models.customer.CustomerComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomerComboBox extends JABSComboBox {
	//ComboBox with all customers
	private CustomerComboModel custTableModel;

	public CustomerComboBox() {
		super(new CustomerComboModel());
	}

	public CustomerComboBox(CustomerComboModel model) {
		super(model);
	}

	public static CustomerComboBox createComboBox() {
		CustomerComboModel customerComboModel = new CustomerComboModel();
		CustomerComboBox cmbSequenceNumber = new CustomerComboBox(customerComboModel);
		// The current time is turned into the long date form the delivery load query takes, so the
		// list starts with today's delivery load customers.
		cmbSequenceNumber.refreshForDeliveryLoad(ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
		return cmbSequenceNumber;
	}

    /**
     * Refreshes the combo-box for Delivery Load
     */
    public void refreshForDeliveryLoad(long deliveryDate) {
        ArrayList<Customer> customerList = new ArrayList<Customer>();
        try {
            // If the call fails, the error is handled and the empty list built above is kept, so
            // the combo ends up empty instead of keeping stale data.
            customerList = ProxyAppServer.getInstance().getScanMgr().getDeliveryLoadCustomers(deliveryDate);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        ((CustomerComboModel)this.getModel()).setDataArray(customerList);
    }
	
	public void refresh(ArrayList data) {
		((CustomerComboModel)this.getModel()).setDataArray(data);
	}
	
	public void refresh(SelectionCriteria sc) {
		ArrayList data = null;
		try {
			// A failing call leaves data as null, and that null is passed on to the model.
			data = ProxyAppServer.getInstance().getCustomerMgr().getCollectionForCombo(sc) ;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		((CustomerComboModel)this.getModel()).setDataArray(data);
	}
	
	/**
	 * Refreshes the combo-box with the pay-by customers of the business units in the range [minBUCode, maxBUCode].
	 * @param sendPayByList passed on to the customer manager
	 * @param minBUCode lowest business unit code of the range
	 * @param maxBUCode highest business unit code of the range
	 **/
	public void refreshForPayByCustomerPerBU(boolean sendPayByList, String minBUCode, String maxBUCode) {
		ArrayList data = null;
		try {
			// The -1 first argument and the flag are passed through to the manager as they are.
			data = ProxyAppServer.getInstance().getCustomerMgr().getAllPayByCustomersForComboPerBU(-1, sendPayByList, minBUCode, maxBUCode);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		((CustomerComboModel)this.getModel()).setDataArray(data);
	}
	
	public void refreshForGD() {
		Date today = new Date(System.currentTimeMillis());
		SelectionCriteria sc = new SelectionCriteria();
		// Selects active garment dispenser customers of the current business unit, with the active
		// dates checked against today.
		sc.addCondition("usesgarmentdispenser", 1, "Y", 9);
        sc.addCondition("DPbusinessunit_id", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
        sc.addCondition("active_YN", 1, "Y", 9);
        sc.addCondition("dateactive", 5, today, 9);
        sc.addCondition("dateinactive", 4, today, 9);
        refresh(sc);
	}
	
	public void selectDefaultValue() {
		ArrayList allCustomers = ((CustomerComboModel) getModel()).getDataArray();
		// Nothing is selected when the list is empty or not yet loaded.
		if ((allCustomers == null) || (allCustomers.size() == 0)) {
			return;
		}
		String defCustNumberStr = JABSCustomerSearchField.getDefaultCustomerNumber();
		long defCustNumber = 0;
		try{
			// A default number that does not parse as a long, such as an empty string, leaves the
			// selection as it is.
			defCustNumber = Long.parseLong(defCustNumberStr);
		} catch(Exception e) {
			return;
		}
		Iterator it = allCustomers.iterator();
		Customer defaultCustomer = null;
		boolean found = false;
		// Linear scan that stops at the first customer with a matching number; null entries are
		// skipped.
		while(it.hasNext() && !found) {
			defaultCustomer = (Customer)it.next();
			if (defaultCustomer != null) {
				if (defCustNumber == defaultCustomer.getNumber()) found = true;
			}
		}
		// found is checked because after a failed scan defaultCustomer still holds the last
		// element.
		if (found && defaultCustomer != null) {
			setSelectedItem(defaultCustomer);
		}
		return;
	}
	
	public void setSelectedItem(Object anObject) {
		// Any customer selection, including the one made by selectDefaultValue, becomes the new
		// shared default number, for example "1050" for customer number 1050.
		super.setSelectedItem(anObject);
		if (anObject != null && anObject instanceof Customer) {
			JABSCustomerSearchField.setDefaultCustomerNumber(""+((Customer)anObject).getNumber());
		}
	}
	
	/**
	 * Sets the Customer who own the given Delivery Lot Detail (Item) 
	 * @param customer
	 */
	public void setCustomerForDeliveryLotDetails(Customer customer) {
	    ArrayList<Customer> customerList = new ArrayList<Customer>();
	    customerList.add(customer);
	    ((CustomerComboModel)this.getModel()).setDataArray(customerList);

	    // The list holds just the owning customer, and the combo is disabled so the user cannot
	    // change it.
	    setEnabled(false);
	}
	
	public void refreshForTemporaryAssignment(long uniqueItemID) {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getCustomerMgr().getCustomersForTemporaryAssignmentComboBox(uniqueItemID) ;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		((CustomerComboModel)this.getModel()).setDataArray(data);		
	}
}
