/*
 * Declares data access for supplier EDI settings: the inherited generic operations plus a lookup
 * by supplier.
 */
package obvatia.dal.product;

import obvatia.bl.product.SupplierEDISettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of SupplierEDISettings objects.
 */
public interface IPDSupplierEDISettings extends IPersistenceDelegate<SupplierEDISettings> {

	/**
	 * Keyed by the supplier's ID rather than the settings' own ID.
	 */
	SupplierEDISettings getForSupplier(long supplierID) throws ServerArchipelException;
}
