/*
 * Extends the persistence delegate for PickList with queries and status updates for pick lists,
 * their lines, locations and picked quantities. These are keyed mostly by pick list, stockroom,
 * mobile device and picking sequence IDs. Status changes such as PDA assignment, cancel, issue and
 * picking in progress are separate void methods. Most methods throw ServerArchipelException. The
 * last four throw SQLException instead, and generateUniqueOptimizedPickListFromPool also declares
 * UniqueOptimizedPickListException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueOptimizedPickListException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of PickList objects, implemented by PDPickList.
 */
public interface IPDPickList extends IPersistenceDelegate<PickList> {

	/**
	 * Both the work order list passed in and the result are raw ArrayLists with undeclared element
	 * types.
	 */
	public ArrayList getCollectionFromVCreatePickList(ArrayList workOrders) throws ServerArchipelException;

	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Answers with an int rather than a boolean, so callers compare against the int values the
	 * implementation returns.
	 */
	public int isPickListCompletelyConfirmed(long pickListID) throws ServerArchipelException;

	public PickList getPickListForPickingScan(long pickListID, boolean idAsParameter) throws ServerArchipelException;

	public int getAllPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException;

	public ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds)
			throws ServerArchipelException;

	public ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException;

	public boolean getAllPickListsProcessed(long stockroomId) throws ServerArchipelException;

	/**
	 * Same as the overload above, plus a forPDA flag.
	 */
	public boolean getAllPickListsProcessed(long stockroomId, boolean forPDA) throws ServerArchipelException;

	/**
	 * Declares UniqueOptimizedPickListException besides ServerArchipelException, so callers can
	 * handle that case apart from general failures.
	 */
	public PickList generateUniqueOptimizedPickListFromPool(long businessunitId, long stockroomId, String areaCode, long mobileDeviceId)
			throws UniqueOptimizedPickListException, ServerArchipelException;

	public ArrayList getPickListInfoForAssignPDA(long pickListID) throws ServerArchipelException;

	public void updatePickListAfterAssignToPDA(long pickListID, long mobileDeviceID) throws ServerArchipelException;

	public void updatePickListAfterCancel(long pickListID) throws ServerArchipelException;

	/**
	 * Takes the whole PickList rather than an ID, followed by two flags in the order release, then
	 * updateTimestamp.
	 */
	public void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp)
			throws ServerArchipelException;

	public ArrayList<PickListLine> getPickListLinesItemsFromStock(long pickListID) throws ServerArchipelException;

	/**
	 * This overload adds a boolean named areaCode. Both overloads return a typed
	 * ArrayList<PickListLine>, while getPickListLinesItemsActiveStock returns a raw ArrayList.
	 */
	public ArrayList<PickListLine> getPickListLinesItemsFromStock(long pickListID, boolean areaCode)
			throws ServerArchipelException;

	public ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException;

	public void updatePickListStatusAfterIssue(long pickListId) throws ServerArchipelException;

	/**
	 * Returns a long, the same type as the pickListId that getPickListForPickingAssistant takes.
	 */
	public long getMinPickListIdForPickingAssistant(long stockRoomId, long mobileDeviceId, String areaCode)
			throws ServerArchipelException;

	public PickList getPickListForPickingAssistant(long pickListId) throws ServerArchipelException;

	public void updatePickListToPickingInProgress(long pickListId) throws ServerArchipelException;

	public boolean isPickingSequenceRelatedToPickListId(long pickingSequenceId, long pickListId)
			throws ServerArchipelException;

	public boolean isPickListStatusProposalOrInProgress(long pickListId) throws ServerArchipelException;

	public ArrayList<PickList> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	public boolean isPrintPickListFromPDA(long pickListId) throws ServerArchipelException;

	public long getWONumberForPL(long pickListId) throws ServerArchipelException;

	/**
	 * stockType is an int code passed alongside the stock reservation ID.
	 */
	public int getAlreadyAllocatedQty(long srpgId, int stockType) throws ServerArchipelException;

	/**
	 * This method and the next three throw java.sql.SQLException, not ServerArchipelException, so
	 * callers must handle that type instead. Each update takes the int quantity first and the ID
	 * second.
	 */
	public void updatePickedQuantity(int qtyPicked, long pickingSequenceID) throws SQLException;

	public void updatePickedQuantityForLocation(int qtyPicked, long picklistLocationID) throws SQLException;

	public void updatePickedQuantityForWorkOrderLine(int qtyPicked, long picklistLineOriginID) throws SQLException;

	/**
	 * Needs both the pick list ID and the picking sequence ID.
	 */
	public PickList getPickListDetailsForUpdateStock(long pickListID, long pickingSequenceID) throws SQLException;
}
