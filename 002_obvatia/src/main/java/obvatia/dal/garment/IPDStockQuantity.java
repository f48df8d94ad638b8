/*
 * Declares data access for StockQuantity records, tied to stock room locations and
 * StockReservationPerGrade entries. Methods look up and change quantities per location, apply
 * differences, reduce items in a location, move a work order's stock between locations and return
 * check-in monitor lines. One method throws SQLException instead of ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockQuantity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of StockQuantity objects, implemented by PDStockQuantity.
 */
public interface IPDStockQuantity extends IPersistenceDelegate<StockQuantity> {

	public ArrayList getCollectionForCorrection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns the general PersistentObject type. The flag selects whether a picking location is
	 * used.
	 */
	public PersistentObject getAvailableStockQuantity(long sgrID, boolean usePickingLocation)
			throws ServerArchipelException;

	public StockQuantity getStockQuantityPerFields(long stockRoomLocationID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long customerID, long stockroomID)
			throws ServerArchipelException;

	/**
	 * Takes the quantity as a long, unlike the int quantities in the neighbouring methods, and a
	 * flag for unique items.
	 */
	public void decreaseQtyUniqueOrNotUnique(long srgID, long truckLocationID, long qty, boolean unique)
			throws ServerArchipelException;

	/**
	 * The addQuantity flag decides the direction of the change.
	 */
	public void updateQtyNONUniqueSQ(long stockReservationPerGradeID, int quantity, long stockRoomLocationID, boolean addQuantity)
			throws ServerArchipelException;

	/**
	 * Returns void despite its name, so any outcome must come through an exception or a side
	 * effect.
	 */
	public void existsStockQuantityPerLocation(long stockRoomLocationID, long stockReservationPerGradeID)
			throws ServerArchipelException;

	public StockQuantity getStockQuantityInfoForPickingAssistant(long stockRoomLocationID, long stockReservationPerGradeID)
			throws ServerArchipelException;

	public void updateStockDifference(StockQuantity stockQuantity, long difference) throws ServerArchipelException;

	/**
	 * Throws java.sql.SQLException rather than ServerArchipelException, so callers must handle it
	 * separately.
	 */
	public void reduceItemsOnStockInLocation(int stockType, int qtyPicked, long stockReservationPerGradeID)
			throws SQLException;

	/**
	 * Takes both a source and a target location ID, an origin code, a packing note flag and a
	 * java.sql.Date.
	 */
	public void processWorkOrderToMove(long woID, int origin, long sourceStockroomLocID, long targetStockromLocID, boolean packingNote, java.sql.Date destDate)
			throws ServerArchipelException;

	/**
	 * Returns an int quantity for the same keys as getStockQuantityPerFields, without the stock
	 * room ID.
	 */
	public int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long customerID)
			throws ServerArchipelException;

	public ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockroomID, boolean showCompletedLines, long stockroomLocationID)
			throws ServerArchipelException;
}
