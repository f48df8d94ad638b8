/*
 * Declares data access for StockDefinitionPerItem records. Lookups find a definition by stock
 * room, product, size and customer ownership, or by a StockReservationPerGrade ID. Other methods
 * manage default and alternative suppliers, list unique items and work order reservations, and
 * update minimum quantities. A definition can also be created from a PurchaseRequisition.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of StockDefinitionPerItem objects, implemented by PDStockDefinitionPerItem.
 */
public interface IPDStockDefinitionPerItem extends IPersistenceDelegate<StockDefinitionPerItem> {

	/**
	 * Returns void, so it can deliver results only through the object passed in or through other
	 * side effects.
	 */
	public void getAdditionalInformation(StockDefinitionPerItem stockdefinitionperitem) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList keyed by a definition ID.
	 */
	public ArrayList getUniqueItemsPerStock(long stockDefinitionPerItemID) throws ServerArchipelException;

	/**
	 * Returns a list of rows, each an ArrayList of Object, so callers must know each column's
	 * position and type.
	 */
	public ArrayList<ArrayList<Object>> getWorkOrderReservationsPerStock(long stockDefinitionPerItemID, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem stockDefinitionPerItem, boolean transitIN)
			throws ServerArchipelException;

	/**
	 * Returns the general PersistentObject type. The overload below adds a loadDetails flag.
	 */
	public PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID)
			throws ServerArchipelException;

	public PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, boolean loadDetails)
			throws ServerArchipelException;

	public void updateSupplier(long stockdefinitionperitemID, long supplierID) throws ServerArchipelException;

	/**
	 * Also returns void, working on the definition object passed in.
	 */
	public void putDefaultSupplier(StockDefinitionPerItem stockdefinitionperitem) throws ServerArchipelException;

	public Supplier getDefaultSupplier(long stockRoomID, long productID, boolean customerOwned, long customerID)
			throws ServerArchipelException;

	public long getMinQuantityForWorkOrderLine(long wolID) throws ServerArchipelException;

	/**
	 * Needs the purchase type and a definition ID in addition to the location and product keys
	 * used by the default supplier lookup.
	 */
	public Supplier getAlternativeSupplier(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, int purchaseType, long sdiID)
			throws ServerArchipelException;

	public ArrayList getSuppliersQtyPerSDI(long stockDefinitionPerItemID, long requestedQualityId, long requestedQty)
			throws ServerArchipelException;

	/**
	 * Returns the whole definition, while the method below returns only its ID for the same
	 * reservation ID.
	 */
	public StockDefinitionPerItem getStockDefintionPerItemPerSRG(long stockReservationPerGradeID)
			throws ServerArchipelException;

	public long getStockDefintionPerItemID(long stockReservationPerGradeID) throws ServerArchipelException;

	public StockDefinitionPerItem createSDIForPurchaseRequisition(PurchaseRequisition pr) throws ServerArchipelException;

	/**
	 * Takes the new minimum stock quantity as a long.
	 */
	public void updateMinQtyNew(long stockDefinitionPerItemID, long minimumStockQuantityNew)
			throws ServerArchipelException;
}
