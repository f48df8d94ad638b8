/*
 * Declares WearerInventoryCredit data access on top of IPDPOChild<WearerInventoryCredit>. It
 * covers a single-credit lookup, a summed amount, the not-credited credits of a customer, and a
 * comparison of returned against billed quantities.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of WearerInventoryCredit objects, implemented by PDWearerInventoryCredit.
 */
public interface IPDWearerInventoryCredit extends IPDPOChild<WearerInventoryCredit> {

	/**
	 * The record is located by three values together: the inventory id, the return date and the
	 * invoiceID.
	 */
	public WearerInventoryCredit getWearerInventoryCredit(long wearerinventoryID, Date returnDate, long invoiceID)
			throws ServerArchipelException;

	/**
	 * The sum is returned as a double, so callers get floating-point rounding rather than an exact
	 * decimal.
	 */
	public double getSumAmount(long wearerinventoryID) throws ServerArchipelException;

	public ArrayList getNotCreditedWearerInventoryCredits(long customerID) throws ServerArchipelException;

	/**
	 * The billed quantity is passed as a double and compared per wearer inventory together with a
	 * loss charge invoice line id.
	 */
	public boolean isNoOfReturnedItemsHigherThanNoOfBilledItemsPerWI(long wearerInventoryID, long lossChargeInvoiceLineID, double billedQty)
			throws ServerArchipelException;
}
