/*
 * Declares the persistence contract for UniqueItemFixedInfo records. It covers purchase-info
 * lookups for an item, point updates on a single unique item, and batch loss-invoice updates over
 * raw lists. Every date parameter is java.sql.Date, so callers holding a java.util.Date must
 * convert first.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of UniqueItemFixedInfo objects, implemented by PDUniqueItemFixedInfo.
 */
public interface IPDUniqueItemFixedInfo extends IPersistenceDelegate<UniqueItemFixedInfo> {

	/**
	 * Returns nothing, so any purchase info it finds can reach the caller only through the passed
	 * UniqueItemFixedInfo or through persisted data.
	 */
	public void getFIFOPurchaseInfoViaWO(UniqueItemFixedInfo uniqueItemFixedInfo, long stockRoomID, long issuedByWorkOrderID, long productID, long sizeDefinitionID, long qualityGradeID, Date date)
			throws ServerArchipelException;

	public void getDefaultSupplierPurchaseInfo(UniqueItemFixedInfo uniqueItemFixedInfo, long stockRoomID, long productID, long sizeDefinitionID, Date date)
			throws ServerArchipelException;

	public void updateStockRoomLocation(long uniqueItemID, long transitStockRoomLocationID)
			throws ServerArchipelException;

	/**
	 * There are three overloads of updateLossInvoiceLine, which differ in whether they take an
	 * invoice date and whether they take one or two booleans. Their lists are raw ArrayLists, so
	 * element types are not compiler-checked.
	 */
	public void updateLossInvoiceLine(ArrayList processedDecreaseWINV, Date invoiceDate, boolean flag)
			throws ServerArchipelException;

	public void updateLossInvoiceLine(ArrayList processedLossWearerInventories, boolean updateBasedOnStay)
			throws ServerArchipelException;

	public void updateLossInvoiceLine(ArrayList processedLossDecreaseWearerInventories, Date invoiceDate, boolean updateBasedOnStay, boolean flag)
			throws ServerArchipelException;

	public void resetToZeroLossInvoiceLineFromSettlement(ArrayList wearerInv) throws ServerArchipelException;

	public void updateLossChargeDate(long invoicelineID, Date invoiceDate) throws ServerArchipelException;

	public boolean checkOutOfService(long itemID) throws ServerArchipelException;

	/**
	 * Declares the general PersistentObject type, so callers must cast to the concrete class they
	 * expect.
	 */
	public PersistentObject getUniqueItemForLossCharge(long wiID) throws ServerArchipelException;

	/**
	 * These two omit public, but interface methods are implicitly public, so their access matches
	 * the rest.
	 */
	void updateLastIssueDate(long uniqueItemID, Date lastIssueDate) throws ServerArchipelException;
	void updateRewashEmployeeID(long uniqueItemID, long rewashEmployeeID) throws ServerArchipelException;
}
