/*
 * Extends IPDPOChild for ClientInvoiceCategoryProduct with a removal keyed by four IDs, a
 * per-customer product query and an int-valued lookup. Each method declares
 * ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ClientInvoiceCategoryProduct objects, implemented by PDClientInvoiceCategoryProduct.
 */
public interface IPDClientInvoiceCategoryProduct extends IPDPOChild<ClientInvoiceCategoryProduct> {

	/**
	 * The removal key is the parent ID plus product, size and finishing-method IDs.
	 */
	public void removeClientInvoiceCategoryProduct(long parentID, long productID, long sizeID, long finMethID)
			throws ServerArchipelException;

	public ArrayList getAllAvailableProductsPerClientInvoiceCategory(long customerID, long parentID)
			throws ServerArchipelException;

	/**
	 * Keyed by client, product, size and finishing-method IDs, it returns an int rather than a
	 * boolean.
	 */
	public int getClientInvoiceCategoryProductSelfPaid(long clientID, long productID, long sizeID, long fmID)
			throws ServerArchipelException;
}
