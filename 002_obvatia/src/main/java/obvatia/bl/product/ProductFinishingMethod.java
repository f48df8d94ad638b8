/*
 * Holds the settings of one finishing method of a product, such as code, colour, sort address and
 * expiration days, along with further flags and numbers and a list of special charges. Every
 * accessor reads or replaces a field directly, with no checks and no derived values.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.ISpecialCharge;

public class ProductFinishingMethod extends PersistentObjectDesc implements IPOChild, IPOCodeMLDescription, ISpecialCharge {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean chipped;
	private String code;
	private String color;
	/**
	 * Starts as a blank character; only setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private int expirationDays;
	private int priceFactor;
	private Product product;
	private String sortAddress;
	/**
	 * Raw list handed in and out as the same reference, so changes a caller makes to the returned
	 * list show in this object; null until set.
	 */
	private ArrayList specialCharges;
	private int washType;

	public ProductFinishingMethod() {
	}

	/**
	 * Passes the ID to the superclass; the no-argument form leaves it to the superclass default.
	 */
	public ProductFinishingMethod(long id) {
		super(id);
	}

	public void setActive(boolean active) {
		this.active = active;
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

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getExpirationDays() {
		return expirationDays;
	}

	public void setExpirationDays(int expirationDays) {
		this.expirationDays = expirationDays;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public ArrayList getSpecialCharges() {
		return specialCharges;
	}

	public void setSpecialCharges(ArrayList specialCharges) {
		this.specialCharges = specialCharges;
	}

	public void setWashType(int washType) {
		this.washType = washType;
	}
}
