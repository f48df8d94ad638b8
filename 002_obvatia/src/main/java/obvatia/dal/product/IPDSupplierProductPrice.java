/*
 * Declares data access for supplier product prices, handled as child objects of a parent through
 * IPDPOChild.
 */
package obvatia.dal.product;

import obvatia.bl.product.SupplierProductPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of SupplierProductPrice objects.
 */
public interface IPDSupplierProductPrice extends IPDPOChild<SupplierProductPrice> {

	/**
	 * Returns one price for a supplier product ID at the given date.
	 */
	SupplierProductPrice getActualPrice(long supplierproductID, Date date) throws ServerArchipelException;
}
