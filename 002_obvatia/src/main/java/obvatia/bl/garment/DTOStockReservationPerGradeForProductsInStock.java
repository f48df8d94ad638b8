/*
 * Holds one flattened stock row. Plant, stock room, customer, product group, product, size and
 * quality grade each appear as codes, names or DescriptionObject values. On-stock and available
 * quantities are split into unique, unique with modifications and non-unique. The row also carries
 * an OutOfServiceProduct reference and the id of its stock definition item. Every quantity is a
 * long, and no field is computed from another.
 */
package obvatia.bl.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.OutOfServiceProduct;

public class DTOStockReservationPerGradeForProductsInStock extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * customerName is null and customerNumber is 0 until set, and customerOwned defaults to false.
	 */
	private String customerName;
	private long customerNumber;
	private boolean customerOwned;
	/**
	 * Null unless setOutOfServiceProduct is called.
	 */
	private OutOfServiceProduct outOfServiceProduct;
	private String plantCode;
	private String plantName;
	private String productCode;
	/**
	 * Product, product group and size descriptions are held as DescriptionObject values rather
	 * than text, while the matching codes are plain strings.
	 */
	private DescriptionObject productDescription;
	private String productGroupCode;
	private DescriptionObject productGroupDescription;
	/**
	 * Nothing here derives the available quantities from qtyOnStock, and their sum is not checked
	 * against it, so the caller must fill each one.
	 */
	private long qtyAvailableNonUnique;
	private long qtyAvailableOnStock;
	private long qtyAvailableUnique;
	private long qtyAvailableUniqueWithModifications;
	private long qtyOnStock;
	private String qualityGradeCode;
	private String sizeCode;
	private DescriptionObject sizeDescription;
	/**
	 * Kept alongside sizeCode and sizeDescription, and 0 until set.
	 */
	private long sizeID;
	/**
	 * 0 until set.
	 */
	private long stockDefinitionPerItemId;
	private String stockRoomCode;
	private String stockRoomName;

	/**
	 * The only constructor, so an id must always be supplied.
	 */
	public DTOStockReservationPerGradeForProductsInStock(long id) {
		super(id);
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public OutOfServiceProduct getOutOfServiceProduct() {
		return outOfServiceProduct;
	}

	public void setOutOfServiceProduct(OutOfServiceProduct outOfServiceProduct) {
		this.outOfServiceProduct = outOfServiceProduct;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getPlantName() {
		return plantName;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public DescriptionObject getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(DescriptionObject productDescription) {
		this.productDescription = productDescription;
	}

	public String getProductGroupCode() {
		return productGroupCode;
	}

	public void setProductGroupCode(String productGroupCode) {
		this.productGroupCode = productGroupCode;
	}

	public DescriptionObject getProductGroupDescription() {
		return productGroupDescription;
	}

	public void setProductGroupDescription(DescriptionObject productGroupDescription) {
		this.productGroupDescription = productGroupDescription;
	}

	public long getQtyAvailableNonUnique() {
		return qtyAvailableNonUnique;
	}

	public void setQtyAvailableNonUnique(long qtyAvailableNonUnique) {
		this.qtyAvailableNonUnique = qtyAvailableNonUnique;
	}

	public long getQtyAvailableOnStock() {
		return qtyAvailableOnStock;
	}

	public void setQtyAvailableOnStock(long qtyAvailableOnStock) {
		this.qtyAvailableOnStock = qtyAvailableOnStock;
	}

	public long getQtyAvailableUnique() {
		return qtyAvailableUnique;
	}

	public void setQtyAvailableUnique(long qtyAvailableUnique) {
		this.qtyAvailableUnique = qtyAvailableUnique;
	}

	public long getQtyAvailableUniqueWithModifications() {
		return qtyAvailableUniqueWithModifications;
	}

	public void setQtyAvailableUniqueWithModifications(long qtyAvailableUniqueWithModifications) {
		this.qtyAvailableUniqueWithModifications = qtyAvailableUniqueWithModifications;
	}

	public long getQtyOnStock() {
		return qtyOnStock;
	}

	public void setQtyOnStock(long qtyOnStock) {
		this.qtyOnStock = qtyOnStock;
	}

	public String getQualityGradeCode() {
		return qualityGradeCode;
	}

	public void setQualityGradeCode(String qualityGradeCode) {
		this.qualityGradeCode = qualityGradeCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public DescriptionObject getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(DescriptionObject sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public long getStockDefinitionPerItemId() {
		return stockDefinitionPerItemId;
	}

	public void setStockDefinitionPerItemId(long stockDefinitionPerItemId) {
		this.stockDefinitionPerItemId = stockDefinitionPerItemId;
	}

	public String getStockRoomCode() {
		return stockRoomCode;
	}

	public void setStockRoomCode(String stockRoomCode) {
		this.stockRoomCode = stockRoomCode;
	}

	public String getStockRoomName() {
		return stockRoomName;
	}

	public void setStockRoomName(String stockRoomName) {
		this.stockRoomName = stockRoomName;
	}
}
