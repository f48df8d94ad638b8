/*
 * Declares DeliveryHistory data access beyond IPersistenceDelegate: single-record lookups, lists,
 * quantity and average queries, updates and plant processes. Many methods take several long IDs in
 * a row, and a swapped pair still compiles, so keep the declared order. Most methods fail with
 * ServerArchipelException, but the three process methods throw SQLException, either alone or
 * together with it.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of DeliveryHistory objects, implemented by PDDeliveryHistory.
 */
public interface IPDDeliveryHistory extends IPersistenceDelegate<DeliveryHistory> {

	public PersistentObject getUnique(long customerID, long departmentID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long processBusinessUnitID, long parentPackProductID, short packIndication)
			throws ServerArchipelException;

	/**
	 * Same parameters as the overload above plus a leading lockRecord flag. Both return
	 * PersistentObject, so callers must cast.
	 */
	public PersistentObject getUnique(boolean lockRecord, long customerID, long departmentID, long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, long processBusinessUnitID, long parentPackProductID, short packIndication)
			throws ServerArchipelException;

	/**
	 * Four getDeliveriesToAllocate overloads follow, all returning raw ArrayLists. They are told
	 * apart by parameter count: three, five, six and seven.
	 */
	public ArrayList getDeliveriesToAllocate(long customerID, java.sql.Date date, long languageID)
			throws ServerArchipelException;

	public ArrayList getDeliveriesToAllocate(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date date)
			throws ServerArchipelException;

	/**
	 * Differs from the previous overload only by the leading webUserID, so one extra long selects
	 * this version.
	 */
	public ArrayList getDeliveriesToAllocate(long webUserID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date date)
			throws ServerArchipelException;

	public void updateRellocatedDeliveryForWeb(DeliveryHistory dh, long toReallocateQty) throws ServerArchipelException;

	public long updateBulkDeliveries(long custID, Date date, long prodID, long sizeID, long finMethID, long quantity)
			throws ServerArchipelException;

	public ArrayList getDeliveriesToAllocate(long custID, long languageID, Date date, long fromDipID, long toDipID, long replenishmentScheduleID, boolean isFromNewWeb)
			throws ServerArchipelException;

	public DeliveryHistory findDH(long customerID, long departmentID, long dipID, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
			throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList<Long>.
	 */
	public ArrayList<Long> updateDeliveryHistoryForRouteStop(long stopID, Date destDate) throws ServerArchipelException;

	/**
	 * Takes a date range, dateStart and dateFin, where findDH takes a single date.
	 */
	public int findQtyDelivered(long customerID, long departmentID, long dipID, long productID, long sizeDefinitionID, long finishingMethodID, Date dateStart, Date dateFin)
			throws ServerArchipelException;

	public DeliveryHistory findLastDelivery(long customerID, long departmentID, long dipID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * noOfDeliveries is an int that follows four long IDs, and the result is an int.
	 */
	public int getAverageAmount(long dipID, long productID, long sizeID, long finMethID, int noOfDeliveries)
			throws ServerArchipelException;

	public void updateForClientDeliveryNotesClientResident(long clientID, long clientDeliveryNoteID, long customerID, Date oldDeliveryDate, Date newDeliveryDate)
			throws ServerArchipelException;

	public void updateForClientDeliveryNotesClientPrivatePerson(long clientID, long clientDeliveryNoteID, long customerID, Date oldDeliveryDate, Date newDeliveryDate)
			throws ServerArchipelException;

	public boolean existsDHForFinMethod(long finMethodID) throws ServerArchipelException;

	/**
	 * Throws only the checked SQLException, not ServerArchipelException, so callers must handle it
	 * differently from most methods here.
	 */
	public void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId, long systemUserId)
			throws SQLException;

	public void processRecalculateNormStockLevels(PlantProcess plantprocess) throws SQLException, ServerArchipelException;

	public void processRecalculateStandardDeliveries(PlantProcess plantprocess)
			throws SQLException, ServerArchipelException;

	public DTODeliveredAmountPerStatusCode getSumDeliveryHistoryForProcessingNote(long deliveryhistoryID, long packingNoteLineID)
			throws ServerArchipelException;
}
