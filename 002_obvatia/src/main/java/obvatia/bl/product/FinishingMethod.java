/*
 * Holds a finishing method's settings: a code and descriptions, a colour name, a sort address,
 * creditFoapalCode and a list of special charges. It also has flags for active, chipped, emblem
 * and stock replenishment defaults and sticker printing at outscan, and numbers for price factor,
 * maximum sort and wash type. It implements IPOActive, IPOCodeMLDescription and ISpecialCharge.
 * Every accessor reads or writes one field, with no checks or derived values.
 */
package obvatia.bl.product;

import obvatia.bl.billing.ISpecialCharge;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObjectDesc;

public class FinishingMethod extends PersistentObjectDesc implements IPOActive, IPOCodeMLDescription, ISpecialCharge {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean chipped;
	private String code;
	/**
	 * A plain String, not a Color object; nothing here ties it to the Color class.
	 */
	private String color;
	private String creditFoapalCode;
	private String description;
	private boolean emblemDefault;
	/**
	 * maxSort is a long, and priceFactor and washType are ints. None of them is range-checked, and
	 * each reads 0 until set.
	 */
	private long maxSort;
	private int priceFactor;
	private boolean printStickerAtOutscan;
	/**
	 * Only stored; this class does not work it out from any product data.
	 */
	private boolean productFinishingMethodDefined;
	private String sortAddress;
	/**
	 * Raw ArrayList, so elements come back as Object and must be cast. getSpecialCharges returns
	 * the stored list itself, which is null until setSpecialCharges is called.
	 */
	private java.util.ArrayList specialCharges;
	private boolean stockReplenishmentDefault;
	/**
	 * Kept apart from description; setting one leaves the other unchanged.
	 */
	private String strDescription;
	private int washType;

	public FinishingMethod() {
	}

	public FinishingMethod(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isChipped() {
		return chipped;
	}

	public void setChipped(boolean chipped) {
		this.chipped = chipped;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getCreditFoapalCode() {
		return creditFoapalCode;
	}

	public void setCreditFoapalCode(String creditFoapalCode) {
		this.creditFoapalCode = creditFoapalCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEmblemDefault() {
		return emblemDefault;
	}

	public void setEmblemDefault(boolean emblemDefault) {
		this.emblemDefault = emblemDefault;
	}

	public long getMaxSort() {
		return maxSort;
	}

	public void setMaxSort(long maxSort) {
		this.maxSort = maxSort;
	}

	public int getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}

	public boolean isPrintStickerAtOutscan() {
		return printStickerAtOutscan;
	}

	public void setPrintStickerAtOutscan(boolean printStickerAtOutscan) {
		this.printStickerAtOutscan = printStickerAtOutscan;
	}

	public boolean isProductFinishingMethodDefined() {
		return productFinishingMethodDefined;
	}

	public void setProductFinishingMethodDefined(boolean productFinishingMethodDefined) {
		this.productFinishingMethodDefined = productFinishingMethodDefined;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public java.util.ArrayList getSpecialCharges() {
		return specialCharges;
	}

	public boolean isStockReplenishmentDefault() {
		return stockReplenishmentDefault;
	}

	public void setStockReplenishmentDefault(boolean stockReplenishmentDefault) {
		this.stockReplenishmentDefault = stockReplenishmentDefault;
	}

	public String getStrDescription() {
		return strDescription;
	}

	public int getWashType() {
		return washType;
	}

	public void setWashType(int washType) {
		this.washType = washType;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public void setSpecialCharges(java.util.ArrayList specialCharges) {
		this.specialCharges = specialCharges;
	}
}
