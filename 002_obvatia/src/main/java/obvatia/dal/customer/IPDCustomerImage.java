/*
 * Declares image reads next to the generic delegate, which is typed on PersistentObject.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerImage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

/**
 * Data access of CustomerImage objects, implemented by PDCustomerImage.
 */
public interface IPDCustomerImage extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Returns raw bytes keyed by the customer ID.
	 */
	public byte[] getCustomerImage(long customerId) throws ServerArchipelException;

	/**
	 * Returns an InternalImage keyed by its own ID, not by a customer.
	 */
	public InternalImage getImage(long id) throws ServerArchipelException;
}
