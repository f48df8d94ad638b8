/*
 * Declares CleanCountDelivery queries and updates beyond IPersistenceDelegate, most taking IDs as
 * long and dates as java.sql.Date. Each method fails with ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOCleanCountsForPackingNote;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of CleanCountDelivery objects, implemented by PDCleanCountDelivery.
 */
public interface IPDCleanCountDelivery extends IPersistenceDelegate<CleanCountDelivery> {

	/**
	 * A raw ArrayList, so its element type is not checked at compile time.
	 */
	public void updateCleanCounts(ArrayList cCounts) throws ServerArchipelException;

	/**
	 * Ten positional parameters, with two booleans among the long IDs. Swapped longs or booleans
	 * still compile, so the declared order must be kept.
	 */
	public ArrayList getAmountForCleanCount(long distributionPointID, Date deliveryDate, boolean calledFromScansAndCountsDialog, boolean hasInternalCalc, long processingBusinessUnitID, long internalBusinessUnitId, long productID, long sizeDefinitionID, long finishingMethodID, long cleanroomBatchID)
			throws ServerArchipelException;

	public void updateCleanCountWithPN(long pnID, long ccdID) throws ServerArchipelException;

	public void updateCleanCountWithPNForCleanroomBatch(long pnID, long cleanroomBatchID, CleanCountDelivery ccd)
			throws ServerArchipelException;

	public void restoreCleanCounts(long pnID) throws ServerArchipelException;

	public List<DTOCleanCountsForPackingNote> getCleanCountsForPackingNotes(long distributionPointLinkID, long cleanroomBatchID, Date deliveryDate)
			throws ServerArchipelException;

	public List<CleanCountDelivery> getCleanCountDeliveriesForCleanroomBatch(long id, long cleanroomBatchID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * The two trailing booleans are told apart only by their position.
	 */
	public int getSumForDP(long dpID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean onlyOnPackingNotes, boolean flag2)
			throws ServerArchipelException;

	/**
	 * Public although not marked so, like every interface method.
	 */
	int getAllCleanCountSumForMakeDeliveryNote(Date date, long departmentID) throws ServerArchipelException;
}
