/*
 * Declares Supplier persistence with lookups by stock room, supplier number, stock room code, work
 * order line details and supplier type. It also has existence checks for stock room and delivery
 * day links. Every method declares ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Supplier objects, implemented by PDSupplier.
 */
public interface IPDSupplier extends IPersistenceDelegate<Supplier> {

	public ArrayList<Supplier> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	public StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException;

	/**
	 * Resolves one Supplier from five values: stock room, product, whether the item is customer
	 * owned, customer, and size definition.
	 */
	public Supplier getSupplierForWorkOrderLine(long stockRoomID, long productID, boolean customerOwned, long customerID, long sizeDefinitionID)
			throws ServerArchipelException;

	public boolean existsStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException;

	public ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * Looks a supplier up by its int supplier number, not by the long record ID the other methods
	 * take.
	 */
	public Supplier getSupplierByNumber(int supplierNumber) throws ServerArchipelException;

	public ArrayList<Supplier> getAllInternalSuppliersForSupplyChains(long stockRoomID, long sdiID, int gradeCategory)
			throws ServerArchipelException;

	public ArrayList getSupplierAndCustomerForStockRoom(long stockRoomID, int type) throws ServerArchipelException;

	public long getSupplyingStockroomForSupplier(long supplierID) throws ServerArchipelException;

	/**
	 * getInternalSupplierForStockroomCode and getInternalSupplierForStockroom both return a
	 * Supplier, one starting from a code String and the other from a long stock room ID.
	 */
	public Supplier getInternalSupplierForStockroomCode(String stockroomCode) throws ServerArchipelException;

	public long getSupplierType(long supplierID) throws ServerArchipelException;

	public List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID, long laundrySizeID)
			throws ServerArchipelException;

	public Supplier getInternalSupplierForStockroom(long stockroomID) throws ServerArchipelException;

	public Supplier getSupplierMinimalInfo(long supplierID) throws ServerArchipelException;

	public boolean existsSupplierForDelDay(SupplierDelDays sdd) throws ServerArchipelException;
}
