/*
 * Declares create, delete and listing of tax definitions per customer and product, with the
 * delegate typed on PersistentObject.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.CustomerProductTaxDef;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of CustomerProductTaxDef objects, implemented by PDCustomerProductTaxDef.
 */
public interface IPDCustomerProductTaxDef extends IPersistenceDelegate<PersistentObject> {

	/**
	 * A typed create for CustomerProductTaxDef.
	 */
	public void create(CustomerProductTaxDef cptd) throws ServerArchipelException;

	/**
	 * Deletes by the customer and product ID pair.
	 */
	public void deleteCustomerProductTax(long customerID, long productID) throws ServerArchipelException;

	/**
	 * Returns a raw list for the same key pair.
	 */
	public ArrayList getAllCustomerProductTaxTurnoverDefs(long customerID, long productID) throws ServerArchipelException;
}
