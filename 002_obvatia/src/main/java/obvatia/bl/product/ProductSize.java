/*
 * Describes one size as offered for a particular product, extending the general size definition
 * with that product's own settings for it: supplier lists, default stock room, billing and
 * provision groups, packing, cart limit, weight, area, sequence and flags. The object keeps a
 * back-reference to its Product, and canModifyStandardLength combines that product's alternative
 * size reservation flag with the inherited size grouping code. Every other member stores or
 * returns a field unchanged, so lists handed in are kept by reference rather than copied, and
 * changes made through a returned list show up in this object.
 */
package obvatia.bl.product;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import obvatia.bl.IPOSequence;
import obvatia.bl.garment.StockRoom;

public class ProductSize extends SizeDefinition implements IPOSequence, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private java.util.ArrayList allSuppliers;
	private ArrayList<SupplierProduct> allSuppliersToDisplay;
	/**
	 * Starts as a space character rather than the char default of zero, so a freshly built size
	 * already carries that flag value until setDbFlag replaces it.
	 */
	private char dbFlag = ' ';
	private StockRoom defaultStockRoom;
	private boolean fixedStockRoom;
	private String legacyCode;
	private long maxCartQty;
	private SizeBillingGroup mySizeBillingGroup;
	private long packingAmount;
	/**
	 * Stays null until setProduct is called, and while it is null canModifyStandardLength returns
	 * false.
	 */
	private Product product;
	private ProvisionGroup provisionGroup;
	private short sequenceNumber;
	private String sortAddress;
	private boolean specialSize;
	private double squareMeters;
	private boolean standardLength;
	private double theoreticalWeight;
	private ArrayList<ProductTransportArticle> transportArticles;

	public ProductSize() {
	}

	/**
	 * Passes the ID up to the size definition's constructor; the product-specific fields keep
	 * their Java defaults (false, zero, null) and dbFlag keeps its space.
	 */
	public ProductSize(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public java.util.ArrayList getAllSuppliers() {
		return allSuppliers;
	}

	public ArrayList<SupplierProduct> getAllSuppliersToDisplay() {
		return allSuppliersToDisplay;
	}

	public void setAllSuppliersToDisplay(ArrayList<SupplierProduct> allSuppliersToDisplay) {
		this.allSuppliersToDisplay = allSuppliersToDisplay;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public StockRoom getDefaultStockRoom() {
		return defaultStockRoom;
	}

	public void setDefaultStockRoom(StockRoom defaultStockRoom) {
		this.defaultStockRoom = defaultStockRoom;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public long getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(long maxCartQty) {
		this.maxCartQty = maxCartQty;
	}

	public SizeBillingGroup getMySizeBillingGroup() {
		return mySizeBillingGroup;
	}

	public void setMySizeBillingGroup(SizeBillingGroup mySizeBillingGroup) {
		this.mySizeBillingGroup = mySizeBillingGroup;
	}

	public long getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(long packingAmount) {
		this.packingAmount = packingAmount;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ProvisionGroup getProvisionGroup() {
		return provisionGroup;
	}

	public void setProvisionGroup(ProvisionGroup provisionGroup) {
		this.provisionGroup = provisionGroup;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public boolean isSpecialSize() {
		return specialSize;
	}

	public void setSpecialSize(boolean specialSize) {
		this.specialSize = specialSize;
	}

	public double getSquareMeters() {
		return squareMeters;
	}

	public void setSquareMeters(double squareMeters) {
		this.squareMeters = squareMeters;
	}

	/**
	 * Stores the flag as given without consulting canModifyStandardLength, so that query is a
	 * separate step for whoever decides to change the value.
	 */
	public void setStandardLength(boolean standardLength) {
		this.standardLength = standardLength;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public ArrayList<ProductTransportArticle> getTransportArticles() {
		return transportArticles;
	}

	/**
	 * The standard length chooses the size that stands for its size grouping when alternative sizes
	 * are reserved, so it can be set only on a size of a grouping code of a product that reserves
	 * alternative sizes.
	 */
	public boolean canModifyStandardLength() {
		// The && order matters: with no grouping code the result is false before the product is
		// touched, and a null product yields false without calling isAlternativeSizeReservation,
		// so no NullPointerException arises; only a grouping code, a product and a set reservation
		// flag together give true.
		return getSizeGroupingCode() != null && product != null && product.isAlternativeSizeReservation();
	}

	public void setAllSuppliers(java.util.ArrayList allSuppliers) {
		this.allSuppliers = allSuppliers;
	}

	public void setTransportArticles(ArrayList<ProductTransportArticle> transportArticles) {
		this.transportArticles = transportArticles;
	}
}
