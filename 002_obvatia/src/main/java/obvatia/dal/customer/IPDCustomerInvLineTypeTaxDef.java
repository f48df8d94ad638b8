/*
 * Declares create and remove for tax definitions of a customer and an invoice line type, with the
 * delegate typed on PersistentObject.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerInvLineTypeTaxDef;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerInvLineTypeTaxDef objects, implemented by PDCustomerInvLineTypeTaxDef.
 */
public interface IPDCustomerInvLineTypeTaxDef extends IPersistenceDelegate<PersistentObject> {

	/**
	 * A typed create, so callers pass the concrete definition.
	 */
	public void create(CustomerInvLineTypeTaxDef tax) throws ServerArchipelException;

	/**
	 * Removal is keyed by the customer and invoice line type ID pair, not by the object.
	 */
	public void removeCustomerInvLineTypeTaxDef(long customerID, long invLineTypeID) throws ServerArchipelException;
}
