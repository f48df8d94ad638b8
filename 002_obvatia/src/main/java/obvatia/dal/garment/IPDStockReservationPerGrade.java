/*
 * Declares data access for StockReservationPerGrade records, each tied to a StockDefinitionPerItem
 * and a quality grade. Read methods find reservations by stock room, product, size, customer and
 * grade, and list sizes reserved through many overloads. Others compute on-stock, ordered and
 * to-order quantities and return lists for apparel center, purchasing and replenishment. Write
 * methods update non-unique, ordered and direct-issue quantities and reduce the global
 * reservation. Most methods throw ServerArchipelException, but three throw SQLException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.SrpgApparelCenter;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of StockReservationPerGrade objects, implemented by PDStockReservationPerGrade.
 */
public interface IPDStockReservationPerGrade extends IPersistenceDelegate<StockReservationPerGrade> {

	/**
	 * The overload below adds flags for loading all stock quantities and using DTOs, plus a raw
	 * list of StockDefinitionPerItem data.
	 */
	public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, boolean justFirstRecord, boolean loadAllStockQuantities, boolean useDTO, ArrayList sdiList)
			throws ServerArchipelException;

	/**
	 * Finds by six keys, while the overload below finds by a definition ID and a grade ID. Both
	 * return the general PersistentObject type.
	 */
	public PersistentObject getStockReservationPerGrade(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, long qualityGradeID)
			throws ServerArchipelException;

	public PersistentObject getStockReservationPerGrade(long stockDefPerItemID, long qualityGradeID)
			throws ServerArchipelException;

	/**
	 * Takes ten arguments, including a priority grade, an unfinished size and a work order line
	 * ID. The per-location variant below has the same parameter list.
	 */
	public ArrayList getMixedStockReservationsPerGrade(long stockRoomID, long productID, long sizeID, boolean customerOwned, boolean customerRelatedLaundryOwned, long customerID, int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID)
			throws ServerArchipelException;

	/**
	 * Returns a long quantity. The flag decides whether alternative sizes are added to the count.
	 */
	public long getNUQuantityOnStock(long productID, long sizeID, long customerID, int priorityGrade, long unfinishedSizeID, boolean addAlternativeSizes, long stockroomId)
			throws ServerArchipelException;

	/**
	 * Returns an int for a single work order line ID.
	 */
	public int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException;

	public void updateQtyNONUnique(long stockReservationPerGradeID, int quantity) throws ServerArchipelException;

	/**
	 * Updates the non-unique and unique reserved quantities in one call, each passed as a long.
	 */
	public void updateQtyNONUniqueReserved(long stockReservationPerGradeID, long quantity_nu, long quantity_u)
			throws ServerArchipelException;

	/**
	 * This overload and the four below take various combinations of selection criteria, size,
	 * grade and the notEmptyOnly flag. Each returns a raw ArrayList, so the caller picks the
	 * overload by the arguments it has.
	 */
	public ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly)
			throws ServerArchipelException;

	public ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly)
			throws ServerArchipelException;

	/**
	 * Replaces the notEmptyOnly flag of the first overload with a size ID and a grade ID.
	 */
	public ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, long sizeDefinitionID, long qualityGradeID)
			throws ServerArchipelException;

	public ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, long sizeDefinitionID, long qualityGradeID, boolean notEmptyOnly)
			throws ServerArchipelException;

	public ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, long sizeDefinitionID, long qualityGradeID, boolean notEmptyOnly)
			throws ServerArchipelException;

	/**
	 * Takes one quantity, while the overload below takes the ordered and direct-issue quantities
	 * separately.
	 */
	public void updateQtyOrderedDirectIssue(long stockReservationPerGradeID, int quantity, boolean unique)
			throws ServerArchipelException;

	public void updateQtyOrderedDirectIssue(long stockReservationPerGradeID, int quantityOrdered, int quantityOrderedDirectIssue, boolean unique)
			throws ServerArchipelException;

	public ArrayList getProductsInStockForGrid(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes a raw list of IDs and a work order origin code. The method for picked orders below
	 * takes a typed Long list and returns typed SrpgApparelCenter elements.
	 */
	public ArrayList getStockReservationPerGradeForApparelCenter(ArrayList IDlist, int originWO)
			throws ServerArchipelException;

	/**
	 * Returns an int percentage for one reservation ID.
	 */
	public int getProductPercentageForSRPG(long srgID) throws ServerArchipelException;

	/**
	 * Takes the same two keys as the definition-and-grade lookup above but returns a typed
	 * StockReservationPerGrade.
	 */
	public StockReservationPerGrade getStockReservationPerGradeFirstLocation(long stockDefPerItemID, long qualityGradeID)
			throws ServerArchipelException;

	public void updateQtyOrdered(long stockReservationPerGradeID, int quantityOrdered, boolean unique)
			throws ServerArchipelException;

	public ArrayList<SrpgApparelCenter> getStockReservationPerGradeForPickedOrdersAC(ArrayList<Long> IDlist)
			throws ServerArchipelException;

	/**
	 * Returns only the reservation's QualityGrade. getSRGSize below returns only its
	 * SizeDefinition.
	 */
	public QualityGrade getSRGQuality(long srgID) throws ServerArchipelException;

	public ArrayList getMixedStockReservationsPerGradePerLocation(long stockRoomID, long productID, long sizeID, boolean customerOwned, boolean customerRelatedLaundryOwned, long customerID, int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID)
			throws ServerArchipelException;

	public SizeDefinition getSRGSize(long srgID) throws ServerArchipelException;

	/**
	 * Takes supplier type, purchase type, grade generation setting, a slow-movers flag, selection
	 * criteria and a reservations-only flag, so the set of rows returned depends on all of them.
	 */
	public ArrayList getSDIListForPurchasingExternal(int supplierType, long stockRoomID, int genPurchaseReqForGrades, int purchaseType, boolean slowMovers, SelectionCriteria sc, boolean isReservationsOnly)
			throws ServerArchipelException;

	/**
	 * Returns a long for the given reservation, supplier type and grade settings.
	 */
	public long getPhysicalOnStock(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades)
			throws ServerArchipelException;

	/**
	 * The caller supplies five purchase order status values as longs. Like the two methods below,
	 * it throws SQLException.
	 */
	public long getQuantityOrdered(StockDefinitionPerItem sdpi, StockReservationPerGrade srpg, long statusPO_WaitingForApproval, long statusPO_New, long statusPO_Send, long statusPO_Confirmed, long statusPO_Received)
			throws SQLException;

	public long getQuantityToOrder(StockDefinitionPerItem sdpi, StockReservationPerGrade srpg) throws SQLException;

	/**
	 * Shares its parameter list and SQLException with reduceItemsOnStockInLocation in the stock
	 * quantity data access.
	 */
	public void reduceGlobalReservation(int stockType, int qtyPicked, long stockReservationPerGradeID) throws SQLException;

	/**
	 * Takes selection criteria, an int back-orders setting and a flag for a stock room that
	 * restricts out-of-stock, and returns typed replenishment DTOs.
	 */
	public ArrayList<DTOStockReservationPerGradeForReplenishment> getSRGListForWorkOrderReplenishment(SelectionCriteria sc, int backOrdersInAvailableCalc, boolean isOOSRestrictedForStockRoom)
			throws ServerArchipelException;

	/**
	 * Needs both the parent StockDefinitionPerItem and the PurchaseRequisition to create the
	 * reservation.
	 */
	public StockReservationPerGrade createSRGForPurchaseRequisition(StockDefinitionPerItem sdi, PurchaseRequisition pr)
			throws ServerArchipelException;

	/**
	 * Takes a boxed Boolean, so callers may pass null. How null is handled is left to the
	 * implementation.
	 */
	public boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID)
			throws ServerArchipelException;

	/**
	 * Filters by a product code range and a size code range given as strings, a stock grade type
	 * and ownership flags.
	 */
	public ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID)
			throws ServerArchipelException;
}
