package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;

/**
 * Non-business-days form whose parent object is a customer.
 */
public class CustomerNonBusinessDaysForm extends NonBusinessDaysForm {	
	
	private JABSPresentationObject parentDataEntryForm = null;

	/**
	 * @param nAccessLevel the access level of the form.
	 * @param customer is the parent customer.
	 * @param pres the calling presentation object.
	 */
	public CustomerNonBusinessDaysForm(
		int nAccessLevel,
		Customer customer, 
		JABSPresentationObject pres) {
		// The value 2 is passed to NonBusinessDaysForm unchanged.
		super(2);
        setParentPO(customer);
        setAccessLevel(nAccessLevel);
        parentDataEntryForm = pres;
	}

	@Override
	public boolean actionCancel(){
    	// On cancel, focus goes back to the customer name field when the form was opened from
    	// JCustomer.
    	if (parentDataEntryForm != null && parentDataEntryForm instanceof JCustomer)
    		((JCustomer)parentDataEntryForm).restoreFocusOnCustomerName();
    	
    	return super.actionCancel();
    }
    
}
