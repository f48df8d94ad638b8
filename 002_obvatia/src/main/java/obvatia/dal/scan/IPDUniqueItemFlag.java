/*
 * Declares the data-access contract for UniqueItemFlag records as a child delegate: it extends
 * IPDPOChild rather than IPersistenceDelegate like the sibling interfaces. Its methods load,
 * attach, remove and count flags keyed by unique item, customer, work order, invoice line or flag
 * ID. Date parameters are java.sql.Date except in the six-argument createOrUpdateUniqueItemFlag,
 * which takes java.util.Date, so callers must supply the matching type. Every method declares
 * ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.Flag;
import obvatia.bl.scan.RepairPointerInfo;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemsSelectFilter;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of UniqueItemFlag objects, implemented by PDUniqueItemFlag.
 */
public interface IPDUniqueItemFlag extends IPDPOChild<UniqueItemFlag> {

	/**
	 * Returns a typed list, unlike the raw ArrayList results of getAllTreatmentTypesForUniqueItem.
	 */
	public ArrayList<UniqueItemFlag> loadAll(long uniqueItemID, boolean justActive) throws ServerArchipelException;

	public void updateUniqueItemFlagForWS(UniqueItemFlag uiFlagForUpdate) throws ServerArchipelException;

	/**
	 * Overloads the one-argument removeUniqueItemFlag. Both take long IDs, so only the argument
	 * count picks the method, and swapping uniqueItemID and flagID still compiles.
	 */
	public void removeUniqueItemFlag(long uniqueItemID, long flagID) throws ServerArchipelException;

	public void updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(long pnID, Date deliveryDate)
			throws ServerArchipelException;

	public void createUniqueItemFlagWhenForReplacedItems(long invoicelineID, long lossFlagID, Date invoiceDate)
			throws ServerArchipelException;

	public void createUniqueItemFlagWhenMakeCOG(ArrayList wiLinesForMakeCOGGracePeriod, long lossFlagID, Date invoiceDate)
			throws ServerArchipelException;

	/**
	 * Of the three overloads of this name, only this one takes a caller's Connection, so the
	 * update can run on a connection the caller already holds. All three return an int.
	 */
	public int updateUniqueItemFlagWhenReplaced(Connection connection, long workOrderLineID, long workOrderID, int quantity, boolean flag, int startRentFrom, Date startDateFullRent, boolean flag2, boolean flag3)
			throws ServerArchipelException;

	public int updateUniqueItemFlagWhenSubstitute(long workOrderLineID, int quantity) throws ServerArchipelException;

	public void removeUniqueItemFlagForPLPC(long customer_ID, long prodID, long fmID, long sdID)
			throws ServerArchipelException;

	public void createOrUpdateUniqueItemFlagForPLPC(long customer_ID, long prodID, long fmID, long sdID, Date flagStartDate)
			throws ServerArchipelException;

	public void removeFlagForUniqueItemsPerFabricCharge(ArrayList<UniqueItemPool> uniqueItems, long flagID)
			throws ServerArchipelException;

	/**
	 * Takes the same arguments as putUniqueItemsFlag minus its CallbackObject, so a caller can get
	 * the count with the exact filter it then passes to the put.
	 */
	public long getCountForUniqueItemsFlag(boolean bPutFlag, Flag flag, String flagRemark, Date flagDate, UniqueItemsSelectFilter filter)
			throws ServerArchipelException;

	public void putUniqueItemsFlag(CallbackObject pl, boolean bPutFlag, Flag flag, String flagRemark, Date flagDate, UniqueItemsSelectFilter filter)
			throws ServerArchipelException;

	public int updateUniqueItemFlagWhenReplaced(long workOrderLineID, long id, int quantity)
			throws ServerArchipelException;

	public int updateUniqueItemFlagWhenReplaced(long workOrderLineID, long workOrderID, int quantity, boolean flag)
			throws ServerArchipelException;

	/**
	 * Overloaded by the six-argument version, which takes a java.util.Date instead of a
	 * java.sql.Date.
	 */
	public void createOrUpdateUniqueItemFlag(long customer_ID, Date date) throws ServerArchipelException;

	public void removeUniqueItemFlag(long customer_ID) throws ServerArchipelException;

	/**
	 * Has the same parameter list as the two-argument removeUniqueItemFlag, so only the method
	 * name chooses between them.
	 */
	public void removeUniqueItemFlagForFlag(long uniqueItemID, long flagID) throws ServerArchipelException;

	/**
	 * The raw ArrayList leaves element types unchecked, so callers must cast.
	 */
	public ArrayList getAllTreatmentTypesForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	public ArrayList<RepairPointerInfo> getAllRepairPointers(SelectionCriteria selections)
			throws ServerArchipelException;

	public UniqueItemFlag getUniqueItemFlag(long uisiID, long flagID) throws ServerArchipelException;

	public String getFreeTextRepairFlag(long uiID) throws ServerArchipelException;

	public List<UniqueItemFlag> loadAllForWEB(long uniqueItemId, long languageId) throws ServerArchipelException;

	/**
	 * The wearerEmploymentIDs list is raw, so the compiler checks none of its element types.
	 */
	public void createOrUpdateUniqueItemFlag(long customerID, long wearerID, long flagID, java.util.Date attachFlagStartDate, String attachFlagRemark, ArrayList wearerEmploymentIDs)
			throws ServerArchipelException;

	public boolean existsFlagForUniqueItem(long flagShowOnReplID, long uinpID) throws ServerArchipelException;

	/**
	 * These methods omit public, but interface methods are implicitly public.
	 */
	boolean existsAutomaticFlagForUnique(int automaticFlag, long uniqueItemID) throws ServerArchipelException;
	void deleteUPUCRemovableFlags(long uniqueItemID) throws ServerArchipelException;
	/**
	 * The parameters arg1, arg2 and arg3 are positional, so callers must pass them in the order
	 * int, int, boolean.
	 */
	void removeUniqueItemFlagWhenReplaced(long replacementWorkOrderID, int arg1, int arg2, boolean arg3) throws ServerArchipelException;
	String getFreeTextReplacementFlagFutureDate(long uniqueItemID) throws ServerArchipelException;
	void removeForTreatmentTypeIDs(long uniqueItemID, ArrayList treatmentTypeIDs) throws ServerArchipelException;
	/**
	 * Declares an Object result, so callers must cast to whatever the implementation returns.
	 */
	Object addUniqueItemFlagRA(long uniqueItemID, long flagID, Date startDate, String freeText) throws ServerArchipelException;
}
