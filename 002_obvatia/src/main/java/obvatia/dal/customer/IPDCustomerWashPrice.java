/*
 * Declares a child delegate for wash prices with two boolean checks on the same product, size
 * definition and finishing method keys.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWashPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerWashPrice objects, implemented by PDCustomerWashPrice.
 */
public interface IPDCustomerWashPrice extends IPDPOChild<CustomerWashPrice> {

	/**
	 * The keys start with plpcID, not with a customer ID.
	 */
	public boolean isOnlyCOGWashPrice(long plpcID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Adds an int priceType to the same keys.
	 */
	public boolean isWashPriceType(long plpcID, int priceType, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;
}
