/*
 * Holds one storage location of a stock room as a persistent object: its row, location and area
 * codes, its location type and owning stock room, flags for its standard, check-in, prewash,
 * overflow and storage-system roles, and its capacity and stock figures. Each field is read and
 * written through plain accessors that run no checks, so the object carries only what its loader
 * or caller puts in. The one conversion is on the date of the last inventory check, which is kept
 * as a java.sql.Date.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class StockRoomLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The list given to setAllProducts is stored as is, not copied, so a caller who changes that
	 * list later also changes what getAllProducts returns; its element type is not fixed here.
	 */
	private ArrayList allProducts;
	private String areaCode;
	private String cycleCountGroup;
	/**
	 * Kept as java.sql.Date, the date type the JDBC layer reads and writes, while the setter
	 * accepts any java.util.Date.
	 */
	private java.sql.Date dateLastInvCheck;
	/**
	 * These flags and counts are independent fields: nothing here keeps empty,
	 * emptyVolumeAvailable, noOfItemsStocked or quantity in step with volume or
	 * howManyItemsWouldFit, so whoever sets one of them has to set the related ones too.
	 */
	private boolean empty;
	private long emptyVolumeAvailable;
	private byte exportToStorageSystem;
	private long howManyItemsWouldFit;
	private String locationCode;
	private LocationType locationType;
	private boolean makeEmpty;
	private long noOfItemsStocked;
	private boolean overflowLocation;
	private int pickingSequence;
	private int priority;
	private String productCodeToDisplay;
	private long quantity;
	private String rowCode;
	private boolean standardCheckinLocation;
	private boolean standardLocation;
	private boolean standardPrewashLocation;
	private boolean standardWMSOverflowLocation;
	private StockRoom stockRoom;
	private String uniqueID;
	private int volume;

	/**
	 * Leaves the ID as the PersistentObject no-argument constructor sets it; the constructor below
	 * passes a known ID up to the superclass instead.
	 */
	public StockRoomLocation() {
	}

	public StockRoomLocation(long id) {
		super(id);
	}

	public ArrayList getAllProducts() {
		return allProducts;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getCycleCountGroup() {
		return cycleCountGroup;
	}

	public void setCycleCountGroup(String cycleCountGroup) {
		this.cycleCountGroup = cycleCountGroup;
	}

	/**
	 * Returns the stored object itself; java.sql.Date is mutable, so a caller calling setTime on
	 * the result changes this location's date as well.
	 */
	public java.sql.Date getDateLastInvCheck() {
		return dateLastInvCheck;
	}

	public void setDateLastInvCheck(java.util.Date dateLastInvCheck) {
		// A new java.sql.Date is built from the millisecond value, so a later change to the
		// caller's object does not reach this field, and null clears the date; a java.util.Date of
		// 1,000 ms becomes a java.sql.Date of the same 1,000 ms.
		this.dateLastInvCheck = dateLastInvCheck == null ? null : new java.sql.Date(dateLastInvCheck.getTime());
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public void setEmptyVolumeAvailable(long emptyVolumeAvailable) {
		this.emptyVolumeAvailable = emptyVolumeAvailable;
	}

	public byte getExportToStorageSystem() {
		return exportToStorageSystem;
	}

	public void setExportToStorageSystem(byte exportToStorageSystem) {
		this.exportToStorageSystem = exportToStorageSystem;
	}

	public long getHowManyItemsWouldFit() {
		return howManyItemsWouldFit;
	}

	public void setHowManyItemsWouldFit(long howManyItemsWouldFit) {
		this.howManyItemsWouldFit = howManyItemsWouldFit;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	public void setLocationType(LocationType locationType) {
		this.locationType = locationType;
	}

	public boolean isMakeEmpty() {
		return makeEmpty;
	}

	public void setMakeEmpty(boolean makeEmpty) {
		this.makeEmpty = makeEmpty;
	}

	public long getNoOfItemsStocked() {
		return noOfItemsStocked;
	}

	public void setNoOfItemsStocked(long noOfItemsStocked) {
		this.noOfItemsStocked = noOfItemsStocked;
	}

	public boolean isOverflowLocation() {
		return overflowLocation;
	}

	public void setOverflowLocation(boolean overflowLocation) {
		this.overflowLocation = overflowLocation;
	}

	public int getPickingSequence() {
		return pickingSequence;
	}

	public void setPickingSequence(int pickingSequence) {
		this.pickingSequence = pickingSequence;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProductCodeToDisplay(String productCodeToDisplay) {
		this.productCodeToDisplay = productCodeToDisplay;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public boolean isStandardCheckinLocation() {
		return standardCheckinLocation;
	}

	public void setStandardCheckinLocation(boolean standardCheckinLocation) {
		this.standardCheckinLocation = standardCheckinLocation;
	}

	public void setStandardLocation(boolean standardLocation) {
		this.standardLocation = standardLocation;
	}

	public boolean isStandardPrewashLocation() {
		return standardPrewashLocation;
	}

	public void setStandardPrewashLocation(boolean standardPrewashLocation) {
		this.standardPrewashLocation = standardPrewashLocation;
	}

	public boolean isStandardWMSOverflowLocation() {
		return standardWMSOverflowLocation;
	}

	public void setStandardWMSOverflowLocation(boolean standardWMSOverflowLocation) {
		this.standardWMSOverflowLocation = standardWMSOverflowLocation;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setAllProducts(ArrayList allProducts) {
		this.allProducts = allProducts;
	}

	public String getProductCodeToDisplay() {
		return productCodeToDisplay;
	}

	public long getQuantity() {
		return quantity;
	}

	public boolean isEmpty() {
		return empty;
	}

	public long getEmptyVolumeAvailable() {
		return emptyVolumeAvailable;
	}
}
