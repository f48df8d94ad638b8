/*
 * Extends IPersistenceDelegate for CustomerResidentialSettings with per-client and per-customer
 * reads returning booleans, an int, a long and a LabelLayout. Each method declares
 * ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerResidentialSettings objects.
 */
public interface IPDCustomerResidentialSettings extends IPersistenceDelegate<CustomerResidentialSettings> {

	public boolean clientHasPresortCustomer(long clientID) throws ServerArchipelException;

	/**
	 * Returns an int for a client ID rather than a boolean.
	 */
	public int getClientFilterAssignProduct(long clientId) throws ServerArchipelException;

	/**
	 * Takes a unique item ID and a boolean, and returns a LabelLayout from the garment package.
	 */
	public LabelLayout getCodeLabelLayoutForResidentialItem(long uniqueItemID, boolean isRag) throws ServerArchipelException;

	/**
	 * Takes an invoice number, not a customer ID, and returns a long.
	 */
	public long getCustomerForEndUserPriceListDefined(long invoiceNumber) throws ServerArchipelException;

	public boolean getCustomerPrintStickerAtPackingStation(long customerID) throws ServerArchipelException;

	public boolean isResidentialCustomer(long customerID) throws ServerArchipelException;
}
