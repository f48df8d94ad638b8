/*
 * Holds stock figures for one product, with size, stockroom, customer and supplier fields beside
 * them: new, used and defect quantities split into available, allocated, blocked, picked,
 * reserved, ordered, in transit in and out, and on truck, plus product, color, fabric and supplier
 * descriptions. The product ID doubles as the object's own ID, since setProductID also calls setID
 * and the descriptive constructor goes through setProductID. Stock definition item IDs are
 * gathered in a list that is created on the first add or replaced as a whole by
 * setAllStockDefinitionItem.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Supplier;

public class ProductPerStock extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Each figure comes in a new, used and defect variant; the three are stored independently and
	 * none is summed into totalQtyInStock or any other field here.
	 */
	private long allocationsDefect;
	private long allocationsNew;
	private long allocationsUsed;
	private boolean assignedProduct;
	private long availableDefect;
	private long availableNew;
	private long availableUsed;
	private long blockedDefect;
	private long blockedNew;
	private long blockedUsed;
	private String colorCode;
	private String colorDescription;
	/**
	 * Filled either directly by setCustomerID or from a Customer by addCustomer; both write this
	 * same field.
	 */
	private long customerID;
	private String customerName;
	private long customerNr;
	/**
	 * customerRelated and notCustomerRelated are stored side by side; their sum is not checked
	 * against any total.
	 */
	private long customerRelated;
	/**
	 * defectItem, model and newGarment are flags of the product row, separate from the defect and
	 * new quantities.
	 */
	private boolean defectItem;
	private String fabricCode;
	private String fabricDescription;
	private boolean model;
	private boolean newGarment;
	private long notCustomerRelated;
	private long pickedDefect;
	private long pickedNew;
	private long pickedUsed;
	private String productCode;
	private String productDescription;
	private long productID;
	private long qtyDefectOrdered;
	private long qtyDefectReserved;
	private long qtyNew;
	private long qtyNewOrdered;
	private long qtyNewReserved;
	private long qtyUsed;
	private long qtyUsedOrdered;
	private long qtyUsedReserved;
	private long sdiID;
	private String sizeCode;
	private String sizeDescription;
	/**
	 * sizeID, sizeCode and sizeDescription are set independently; nothing here checks that they
	 * describe the same size.
	 */
	private long sizeID;
	private long stockDefect;
	/**
	 * Null until the first addStockDefinitionItem or setAllStockDefinitionItem;
	 * getStockDefinitionItems then returns the live list, not a copy.
	 */
	private ArrayList<Long> stockDefinitionItems;
	private long stockroomID;
	/**
	 * An object reference, while supplierName and supplierNumber are separate values; changing the
	 * supplier does not update them.
	 */
	private Supplier supplier;
	private String supplierName;
	private long supplierNumber;
	private boolean supplyChainDefinition;
	/**
	 * Stored as given; it is not computed from qtyNew, qtyUsed, stockDefect or any other figure.
	 */
	private long totalQtyInStock;
	private long transitInDefect;
	private long transitInNew;
	private long transitInUsed;
	private long transitOutDefect;
	private long transitOutNew;
	private long transitOutUsed;
	private long truckDefect;
	private long truckNew;
	private long truckUsed;

	/**
	 * Leaves productID at zero and does not call setID, so this constructor does not set the
	 * inherited ID.
	 */
	public ProductPerStock() {
	}

	/**
	 * Fills the product values; newGarment arrives as a string and becomes true only for exactly
	 * "Y", so "y", "N" or null all give false.
	 */
	public ProductPerStock(long productID, String productCode, String productDescription, boolean model,
			String fabricCode, String colorCode, String newGarment, String colorDescription, String fabricDescription) {
		// Goes through the setter rather than a plain assignment so the inherited ID is set too:
		// new ProductPerStock(42, ...) leaves productID at 42 and passes 42 to setID.
		setProductID(productID);
		this.productCode = productCode;
		this.productDescription = productDescription;
		this.model = model;
		this.fabricCode = fabricCode;
		this.colorCode = colorCode;
		// equals is called on the literal, so a null argument yields false instead of a
		// NullPointerException.
		this.newGarment = "Y".equals(newGarment);
		this.colorDescription = colorDescription;
		this.fabricDescription = fabricDescription;
	}

	/** sets the IDs of the stock definitions per item (read back by getStockDefinitionItems) */
	public void setAllStockDefinitionItem(ArrayList<Long> allStockDefinitionItem) {
		// Keeps the caller's list itself; later adds through addStockDefinitionItem go into that
		// same list, and passing null returns the field to its unset state, so the next add starts
		// a new list.
		this.stockDefinitionItems = allStockDefinitionItem;
	}

	public void setAllocationsDefect(long allocationsDefect) {
		this.allocationsDefect = allocationsDefect;
	}

	public void setAllocationsNew(long allocationsNew) {
		this.allocationsNew = allocationsNew;
	}

	public void setAllocationsUsed(long allocationsUsed) {
		this.allocationsUsed = allocationsUsed;
	}

	public void setAssignedProduct(boolean assignedProduct) {
		this.assignedProduct = assignedProduct;
	}

	public void setAvailableDefect(long availableDefect) {
		this.availableDefect = availableDefect;
	}

	public void setAvailableNew(long availableNew) {
		this.availableNew = availableNew;
	}

	public void setAvailableUsed(long availableUsed) {
		this.availableUsed = availableUsed;
	}

	public void setBlockedDefect(long blockedDefect) {
		this.blockedDefect = blockedDefect;
	}

	public void setBlockedNew(long blockedNew) {
		this.blockedNew = blockedNew;
	}

	public void setBlockedUsed(long blockedUsed) {
		this.blockedUsed = blockedUsed;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getColorDescription() {
		return colorDescription;
	}

	public void setColorDescription(String colorDescription) {
		this.colorDescription = colorDescription;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNr() {
		return customerNr;
	}

	public void setCustomerNr(long customerNr) {
		this.customerNr = customerNr;
	}

	public void setCustomerRelated(long customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setDefectItem(boolean defectItem) {
		this.defectItem = defectItem;
	}

	public String getFabricCode() {
		return fabricCode;
	}

	public void setFabricCode(String fabricCode) {
		this.fabricCode = fabricCode;
	}

	public String getFabricDescription() {
		return fabricDescription;
	}

	public void setFabricDescription(String fabricDescription) {
		this.fabricDescription = fabricDescription;
	}

	public void setModel(boolean model) {
		this.model = model;
	}

	public void setNewGarment(boolean newGarment) {
		this.newGarment = newGarment;
	}

	public void setNotCustomerRelated(long notCustomerRelated) {
		this.notCustomerRelated = notCustomerRelated;
	}

	public void setPickedDefect(long pickedDefect) {
		this.pickedDefect = pickedDefect;
	}

	public void setPickedNew(long pickedNew) {
		this.pickedNew = pickedNew;
	}

	public void setPickedUsed(long pickedUsed) {
		this.pickedUsed = pickedUsed;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getProductID() {
		return productID;
	}

	/** A product in stock is known by its product: the product's ID is its ID too, as the forms load it by that. */
	public void setProductID(long productID) {
		this.productID = productID;
		// Each call moves the inherited ID along with productID, so right after this setter the
		// two hold the same value.
		setID(productID);
	}

	public void setQtyDefectOrdered(long qtyDefectOrdered) {
		this.qtyDefectOrdered = qtyDefectOrdered;
	}

	public void setQtyDefectReserved(long qtyDefectReserved) {
		this.qtyDefectReserved = qtyDefectReserved;
	}

	public void setQtyNew(long qtyNew) {
		this.qtyNew = qtyNew;
	}

	public void setQtyNewOrdered(long qtyNewOrdered) {
		this.qtyNewOrdered = qtyNewOrdered;
	}

	public void setQtyNewReserved(long qtyNewReserved) {
		this.qtyNewReserved = qtyNewReserved;
	}

	public void setQtyUsed(long qtyUsed) {
		this.qtyUsed = qtyUsed;
	}

	public void setQtyUsedOrdered(long qtyUsedOrdered) {
		this.qtyUsedOrdered = qtyUsedOrdered;
	}

	public void setQtyUsedReserved(long qtyUsedReserved) {
		this.qtyUsedReserved = qtyUsedReserved;
	}

	public void setSdiID(long sdiID) {
		this.sdiID = sdiID;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public void setStockDefect(long stockDefect) {
		this.stockDefect = stockDefect;
	}

	public ArrayList<Long> getStockDefinitionItems() {
		return stockDefinitionItems;
	}

	public void setStockroomID(long stockroomID) {
		this.stockroomID = stockroomID;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public long getSupplierNumber() {
		return supplierNumber;
	}

	public void setSupplierNumber(long supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

	public void setSupplyChainDefinition(boolean supplyChainDefinition) {
		this.supplyChainDefinition = supplyChainDefinition;
	}

	public void setTotalQtyInStock(long totalQtyInStock) {
		this.totalQtyInStock = totalQtyInStock;
	}

	public void setTransitInDefect(long transitInDefect) {
		this.transitInDefect = transitInDefect;
	}

	public void setTransitInNew(long transitInNew) {
		this.transitInNew = transitInNew;
	}

	public void setTransitInUsed(long transitInUsed) {
		this.transitInUsed = transitInUsed;
	}

	public void setTransitOutDefect(long transitOutDefect) {
		this.transitOutDefect = transitOutDefect;
	}

	public void setTransitOutNew(long transitOutNew) {
		this.transitOutNew = transitOutNew;
	}

	public void setTransitOutUsed(long transitOutUsed) {
		this.transitOutUsed = transitOutUsed;
	}

	public void setTruckDefect(long truckDefect) {
		this.truckDefect = truckDefect;
	}

	public void setTruckNew(long truckNew) {
		this.truckNew = truckNew;
	}

	public void setTruckUsed(long truckUsed) {
		this.truckUsed = truckUsed;
	}

	/** records the customer of a customer related stock and keeps its ID */
	public void addCustomer(Customer customer) {
		// Keeps only the ID, no reference to the customer; a null customer throws a
		// NullPointerException, and a second call overwrites the first ID rather than adding to
		// it.
		this.customerID = customer.getID();
	}

	public void addStockDefinitionItem(long stockDefinitionItemID) {
		// Creates the list on first use, so a fresh object needs no setup before adding;
		// duplicates are not filtered.
		if (stockDefinitionItems == null)
			stockDefinitionItems = new ArrayList<Long>();
		// The long is boxed to a Long here; the list keeps every added ID in the order of the
		// calls.
		stockDefinitionItems.add(stockDefinitionItemID);
	}

}
