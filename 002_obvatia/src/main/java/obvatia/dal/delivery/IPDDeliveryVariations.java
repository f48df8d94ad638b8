/*
 * Declares DeliveryVariations data access beyond IPersistenceDelegate: lookups, sums, counts and
 * bulk updates. Many methods take distribution point, product, size and finishing method IDs as
 * longs in that order, and overloads differ in their trailing parameters. A call with misordered
 * or extra longs can therefore still compile against another method. Many results are raw
 * ArrayList or HashMap values whose element types are not declared. Each method fails with
 * ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data access of DeliveryVariations objects, implemented by PDDeliveryVariations.
 */
public interface IPDDeliveryVariations extends IPersistenceDelegate<DeliveryVariations> {

	/**
	 * Unlike most lists here, the result is typed. It takes a reference String and two flags.
	 */
	public ArrayList<DeliveryVariations> lockNotProcessedDeliveryVariations(long distributionPointID, Date deliveryDate, String reference, boolean noSoilCountDV, boolean forInscan)
			throws ServerArchipelException;

	/**
	 * Adds three flags to a SelectionCriteria; getAllDeliveryVariationssLoadOpt declares the same
	 * four parameters.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean bIntcalculateAvgQty, boolean filterPNnull, boolean filterProcessed)
			throws ServerArchipelException;

	public ArrayList getAllWithPackingNote(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getAllWithBulkPackingNote(long bulkPackingNoteID) throws ServerArchipelException;

	public boolean isStockCountFoundFoundForDepartment(long departmentID, Date date) throws ServerArchipelException;

	/**
	 * Twenty-five positional parameters: four dates, six long min/max bounds, the status, quantity
	 * and type ints, ten origin flags and two BU flags. Swapping any two of the same type still
	 * compiles.
	 */
	public ArrayList getCleanUpCollection(Date fromDeliveryDate, Date toDeliveryDate, Date fromCreationDate, Date toCreationDate, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo, int status, int quantity, int type, boolean origin1, boolean origin2, boolean origin3, boolean origin4, boolean origin5, boolean origin6, boolean origin7, boolean origin8, boolean origin9, boolean origin10, boolean onlyCurrentBUForDataHistory, boolean onlyCurrentBUForCustomer)
			throws ServerArchipelException;

	public int getExistenDeliveryVariationsTotalAmount(PersistentObject po) throws ServerArchipelException;

	/**
	 * Three overloads follow: one from a PersistentObject, one that adds an origin, and one from
	 * eleven separate fields.
	 */
	public long getDeliveryVariationID(PersistentObject po) throws ServerArchipelException;

	/**
	 * Here origin is a long, while in the eleven-field overload it is an int.
	 */
	public long getDeliveryVariationID(PersistentObject po, long origin) throws ServerArchipelException;

	/**
	 * getDeliveryVariationsByUniqueIndex repeats these eleven parameters in the same order.
	 */
	public long getDeliveryVariationID(long distrPointID, long productID, long sizeDefID, long finMethID, long packingNoteID, boolean processed, Date deliveryDate, int origin, long causeNoteID, boolean updateRentQty, int soilCountSubType)
			throws ServerArchipelException;

	/**
	 * Takes a PersistentObject, as do getExistenDeliveryVariationsTotalAmount and the first
	 * getDeliveryVariationID overload.
	 */
	public void updateNotProcessedStockCountDeliveryVariation(PersistentObject po) throws ServerArchipelException;

	/**
	 * populateShowOption is an int that follows the four usual long IDs.
	 */
	public ArrayList getFutureAdjustments(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int populateShowOption)
			throws ServerArchipelException;

	public ArrayList getDeliveryVariationsQtyForCompleteSettlement(long dipID, long productID, long sizeID, long finishingID, Date deliveryDate, int origin, boolean updRentQty)
			throws ServerArchipelException;

	/**
	 * Keyed by customerID rather than distribution point. The overload below adds an int origin.
	 */
	public int getQuantityOutstandingDeliveryVariations(long customerID, long productID, long sizeID, long finishingID, Date startDate, Date endDate, long excludingID)
			throws ServerArchipelException;

	public int getQuantityOutstandingDeliveryVariations(long customerID, long productID, long sizeID, long finishingID, Date startDate, Date endDate, long excludingID, int origin)
			throws ServerArchipelException;

	public boolean existsOutstandingDeliveryVariations(long customerID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList. It takes source and destination finishing method IDs plus
	 * sizeStarID, all as longs.
	 */
	public ArrayList changeFinishingMethod(long dipID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID, long sizeStarID)
			throws ServerArchipelException;

	public int getNumberOfDeliveries(DeliveryVariations dv) throws ServerArchipelException;

	public int getDeliveredQty(DeliveryVariations dv) throws ServerArchipelException;

	/**
	 * Fifteen parameters. The ones it shares with IPDCleanCountDelivery.getAmountForCleanCount
	 * come in a different order; for example, calledFromScansAndCountsDialog is ninth here and
	 * third there.
	 */
	public ArrayList getDeliveryVariationsAmount(long distributionPointID, Date date, boolean onlySoilCounts, long processingBusinessUnitID, long internalBusinessUnitId, boolean hasInternalCalc, long processingPlantDepartmentID, long internalPlantDepartmentId, boolean calledFromScansAndCountsDialog, boolean showAllInOutscanSortBatch, long productID, long sizeID, long finishingMethodID, long cleanroomBatchID, long cleanroomBatchCustomerID)
			throws ServerArchipelException;

	public void updateSoilCounts(ArrayList soilCounts) throws ServerArchipelException;

	public void updateForImportOrdersTVNO(long distribPointID, long productID, long sizeID, long finMethodID)
			throws ServerArchipelException;

	public void updateDeliveryVariationsForWebOrder(long custAllocMethod, long webOrderID) throws ServerArchipelException;

	/**
	 * Sixteen parameters: the eleven of getDeliveryVariationID in the same order, then a reference
	 * String and four long IDs.
	 */
	public DeliveryVariations getDeliveryVariationsByUniqueIndex(long dipID, long productID, long sizeID, long finishingID, long packingNoteID, boolean processed, Date deliveryDate, int origin, long causeNoteID, boolean updRentQty, int soilCountSubtype, String reference, long webOrderLineID, long dvID, long reasonCodeID, long adjustmentReasonID)
			throws ServerArchipelException;

	public ArrayList getAllDeliveryVariationScansForOutscanSort(Date date, long customerID, long departmentID, boolean calledFromScansAndCountsDialog, long processingBusinessUnitID, long processingPlantDepartmentID, long internalBusinessUnitID, long internalPlantDepartmentID)
			throws ServerArchipelException;

	/**
	 * The fully written java.sql.Date is the same type as the imported Date.
	 */
	public int getDeliveryAmountFromUnrelatedLoan(java.sql.Date deliveryDate, long productID, long sizeDefinitionID, long customerID, long distributionPointID)
			throws ServerArchipelException;

	/**
	 * In this method and the PLPC methods below, customerID sits between the size and finishing
	 * method IDs, unlike the order used elsewhere here.
	 */
	public int getAllDeliveryVariationsPLPCSum(int type, long productID, long sizeID, long customerID, long finishingMethodID, long packingNoteID, long costCenterID)
			throws ServerArchipelException;

	public int getShortageAndRejectedDeliveryVariationsPLPCSum(long productID, long sizeDefinitionID, long customerID, long finishingMethodID, long packingNoteID, long costcenterID)
			throws ServerArchipelException;

	public DeliveryVariations loadAdditionalInfoDeliveryVariations(long deliveryVariationsID)
			throws ServerArchipelException;

	public boolean isShortageAndRejectedDeliveryVariationsPLPC(long productID, long sizeDefinitionID, long customerID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Returns a raw HashMap, so key and value types are not checked.
	 */
	public HashMap getShortageAndRejectedPackingNotesFromDeliveryVariationsPLPC(long productID, long sizeDefinitionID, long customerID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Takes and returns raw collections, leaving the element types to the caller.
	 */
	public HashMap getAllForPackingNoteLine(ArrayList packingNoteLineIDs) throws ServerArchipelException;

	public ArrayList getAllDeliveryVariationssLoadOpt(SelectionCriteria sc, boolean bIntcalculateAvgQty, boolean filterPNnull, boolean filterProcessed)
			throws ServerArchipelException;

	public void updateProcessedDVNotOnPN(ArrayList idArray) throws ServerArchipelException;

	/**
	 * Takes the DistributionPoint object rather than its ID.
	 */
	public void approveScrutiny(DistributionPoint dp, Date deliveryDate, boolean onlyWithReference, String reference)
			throws ServerArchipelException;

	public boolean areProcessedSoilForBagTag(long distributionPointID, Date bagTagPlannedDeliveryDate)
			throws ServerArchipelException;

	public void updateDeliveryVariationsForLoadOptimizer(Date deliveryDate, long deliverySchemeID, long deliveryVariationsID)
			throws ServerArchipelException;

	public Date getCauseNoteDeliveryDate(long deliveryVarID) throws ServerArchipelException;

	/**
	 * Like the customer-keyed outstanding quantity queries above, but keyed by distributionPointID
	 * and without excludingID.
	 */
	public int getQuantityOutstandingDeliveryVariationsPerDP(long distributionPointID, long productID, long sizeID, long finishingID, Date startDate, Date endDate, int origin)
			throws ServerArchipelException;

	public int getAmountForAddToCCDPackingNoteLinesCGP(CleanCountDelivery ccd) throws ServerArchipelException;

	/**
	 * Takes the CleanCountDelivery with a separate packingNoteID, while
	 * getAmountForAddToCCDPackingNoteLinesCGP takes only the object.
	 */
	public void updateDVForCleanCountDeliveriesCGP(CleanCountDelivery ccd, long packingNoteID)
			throws ServerArchipelException;

	public void updateRentBusinessUnitFromPLPC(ProductListPerCustomer plpc, long packingNoteProcessingBuID)
			throws ServerArchipelException;

	public long getPNForAddToExisting(long distributionPointID, long buID, long internalBUID, Date deliveryDate)
			throws ServerArchipelException;

	public void updateProcessedDeliveryVariationsForMoveStop(long stopID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Takes the new and then the old delivery date, both java.sql.Date, so swapping them still
	 * compiles.
	 */
	public void updateNotProcessedDeliveryVariationsForMoveStop(long stopID, Date newDeliveryDate, Date oldDeliveryDate)
			throws ServerArchipelException;

	public boolean isNegativeDeliveryVariationLinkedToPN(long pnID) throws ServerArchipelException;

	public DeliveryVariations getDeliveryVariationsForIssuePool(long dipID, long productID, long sizeID, long finishingID, Date deliveryDate)
			throws ServerArchipelException;

	public ArrayList<DeliveryVariations> getNotProcessedDeliveryVariationsForConversion(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Keyed only by cleanroomBatchID, and returns nothing.
	 */
	public void deleteDeliveryVariations(long cleanroomBatchID) throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date, not a count.
	 */
	public Date getOldestNegativeDeliveryVariationDate(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Returns a long where the other amount sums in this interface return int.
	 */
	public long getAllDVAmountInInterval(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date fromDate, Date toDate)
			throws ServerArchipelException;

	public int getAllOutstandingDeliveryVariationsForDeliveryDate(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * One of the few typed collection parameters, a List<Long>.
	 */
	public boolean doPackingNotesHaveDeliveryVariations(List<Long> pnIDs) throws ServerArchipelException;

	public void updateDeliveryVariationsAsProcessed(Date dateInactive, long plpcID) throws ServerArchipelException;

	/**
	 * Public although not marked so, like every interface method.
	 */
	int getAllDeliveryVariationsProductSum(Date date, long customerID, long departmentID, long routeID, long productID) throws ServerArchipelException;
}
