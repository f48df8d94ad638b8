/*
 * Extends IPDPOChild for InventoryCategoryProduct with a product query, a copy between categories,
 * a per-product existence check and a per-customer map. Each method declares
 * ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.InventoryCategoryProduct;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Data access of InventoryCategoryProduct objects, implemented by PDInventoryCategoryProduct.
 */
public interface IPDInventoryCategoryProduct extends IPDPOChild<InventoryCategoryProduct> {

	public ArrayList getAllAvailableProductsPerInventoryCategory(long customerID, long parentID, long taxGroupID, int useForInvoicing)
			throws ServerArchipelException;

	/**
	 * Takes a CallbackObject first, then a source and target category and a target customer, then
	 * a boolean and an int. It returns nothing.
	 */
	public void copyProductsFromInventoryCategory(CallbackObject pl, long fromInventoryCategoryID, long toInventoryCategoryID, long toCustomerID, boolean eraseProducts, int useForInvoicing)
			throws ServerArchipelException;

	/**
	 * Takes only a product ID, with no customer.
	 */
	public boolean existsInventoryCategoryForProduct(long productID) throws ServerArchipelException;

	/**
	 * Returns a raw Hashtable. Hashtable rejects null keys and values, and its element types are
	 * unchecked here.
	 */
	public Hashtable getAllInventoryCategoryUseForInvoicingPerCustomer(long customerID, long countryID)
			throws ServerArchipelException;
}
