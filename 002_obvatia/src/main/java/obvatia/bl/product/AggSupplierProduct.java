/*
 * Describes a supplier's product: code, description, remark, size type, supplier, supplier model,
 * active and inactive dates, and int settings for terms levels, prewash, code uniqueness and
 * supplier modifications. It owns three typed lists: its sizes, its ordering terms and its pricing
 * terms. The size and terms classes point back to a product through their own field, but nothing
 * here keeps those back references in step. Date setters copy into java.sql.Date, while list
 * setters store the list they are given.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class AggSupplierProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The getters return these lists themselves, not copies, and each stays null until it is set.
	 */
	private ArrayList<AggSupplierOrderingTerms> allSupplierOrderingTerms;
	private ArrayList<AggSupplierPriceTerms> allSupplierPricingTerms;
	private ArrayList<AggSupplierProductSize> allSupplierProductSizes;
	/**
	 * Held as an int rather than a boolean; the class stores any value.
	 */
	private int allowSupplierModifications;
	private String code;
	private int codeUniquely;
	/**
	 * dateActive and dateInactive are not compared with each other here.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	private String description;
	/**
	 * Sizes and terms objects carry their own levels; this class derives neither level from the
	 * other.
	 */
	private int orderTermsLevel;
	private int preWash;
	private int priceTermsLevel;
	private String remark;
	private SizeType sizeType;
	private Supplier supplier;
	private SupplierModel supplierModel;

	public AggSupplierProduct() {
	}

	public AggSupplierProduct(long id) {
		super(id);
	}

	public ArrayList<AggSupplierOrderingTerms> getAllSupplierOrderingTerms() {
		return allSupplierOrderingTerms;
	}

	public ArrayList<AggSupplierPriceTerms> getAllSupplierPricingTerms() {
		return allSupplierPricingTerms;
	}

	public ArrayList<AggSupplierProductSize> getAllSupplierProductSizes() {
		return allSupplierProductSizes;
	}

	public void setAllSupplierProductSizes(ArrayList<AggSupplierProductSize> allSupplierProductSizes) {
		this.allSupplierProductSizes = allSupplierProductSizes;
	}

	public int getAllowSupplierModifications() {
		return allowSupplierModifications;
	}

	public void setAllowSupplierModifications(int allowSupplierModifications) {
		this.allowSupplierModifications = allowSupplierModifications;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(int codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	/**
	 * A null argument clears the date. Otherwise the millisecond time is copied, so even a
	 * java.sql.Date passed in is not shared.
	 */
	public void setDateActive(java.util.Date dateActive) {
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.util.Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrderTermsLevel() {
		return orderTermsLevel;
	}

	public void setOrderTermsLevel(int orderTermsLevel) {
		this.orderTermsLevel = orderTermsLevel;
	}

	public int getPreWash() {
		return preWash;
	}

	public void setPreWash(int preWash) {
		this.preWash = preWash;
	}

	public int getPriceTermsLevel() {
		return priceTermsLevel;
	}

	public void setPriceTermsLevel(int priceTermsLevel) {
		this.priceTermsLevel = priceTermsLevel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public void setSizeType(SizeType sizeType) {
		this.sizeType = sizeType;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public SupplierModel getSupplierModel() {
		return supplierModel;
	}

	public void setSupplierModel(SupplierModel supplierModel) {
		this.supplierModel = supplierModel;
	}

	/**
	 * Replaces the list reference; nothing is done to the entries of the old list.
	 */
	public void setAllSupplierOrderingTerms(ArrayList<AggSupplierOrderingTerms> allSupplierOrderingTerms) {
		this.allSupplierOrderingTerms = allSupplierOrderingTerms;
	}

	public void setAllSupplierPricingTerms(ArrayList<AggSupplierPriceTerms> allSupplierPricingTerms) {
		this.allSupplierPricingTerms = allSupplierPricingTerms;
	}
}
