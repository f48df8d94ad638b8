/*
 * Adds mat ordering info access to the child-object operations: one method fills a given object in
 * place, one returns an object by product-list-per-customer id, and one gives a boolean check.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.MatOrderingInfo;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of MatOrderingInfo objects, implemented by PDMatOrderingInfo.
 */
public interface IPDMatOrderingInfo extends IPDPOChild<MatOrderingInfo> {

	/**
	 * Returns void and works on the passed object; the two flags are passed straight through to
	 * the implementing class.
	 */
	public void loadMatOrderingInfo(MatOrderingInfo po, boolean loadBlob, boolean logNoDataFound)
			throws ServerArchipelException;

	public MatOrderingInfo getMatOrderingInfo(long productListPerCustomerID, boolean loadBlob)
			throws ServerArchipelException;

	public boolean isLogoMat(long plpcID) throws ServerArchipelException;
}
