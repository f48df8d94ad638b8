/*
 * Declares ProductFinishingMethod child persistence through IPDPOChild. It adds loading of a
 * product's finishing methods and their related special charges, plus derived values such as
 * expiration days and the quantity delivered per special charge. Every method declares
 * ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ProductFinishingMethod objects, implemented by PDProductFinishingMethod.
 */
public interface IPDProductFinishingMethod extends IPDPOChild<ProductFinishingMethod> {

	/**
	 * The justFirstOneNeeded and loadSpecialCharges flags let callers narrow the load;
	 * getFirstFinMethod returns a single FinishingMethod instead of a list.
	 */
	public ArrayList<ProductFinishingMethod> loadAll(long idProduct, boolean justFirstOneNeeded, boolean loadSpecialCharges)
			throws ServerArchipelException;

	public ArrayList loadRelatedSpecialCharges(long productID, long finMethodID, int type) throws ServerArchipelException;

	public ArrayList loadRelatedSpecialCharges(long productID, long finMethodID, int type, boolean specialChargeDelPerPieceRent)
			throws ServerArchipelException;

	/**
	 * CREATE and REMOVE are plain String parameters that the caller supplies together with the raw
	 * object list for one product and finishing method.
	 */
	public void updateRelatedSpecialCharges(String CREATE, String REMOVE, long productID, long finMethodID, ArrayList objectList)
			throws ServerArchipelException;

	public int getExpirationDays(long product_id, long finishingmethod_id) throws ServerArchipelException;

	public FinishingMethod getFirstFinMethod(long productID) throws ServerArchipelException;

	public int getQtyDeliveredForSpecialChargeFromDeliveryNote(long noteID, long specialChargeID)
			throws ServerArchipelException;

	public List<ProductFinishingMethod> getAllProductFinishingMethods(long productID) throws ServerArchipelException;

	public List<ProductFinishingMethod> getAvailableProductFMPerCustomer(long customerID) throws ServerArchipelException;
}
