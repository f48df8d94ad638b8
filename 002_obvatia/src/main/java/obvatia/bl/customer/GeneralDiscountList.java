/*
 * A persistent, activatable list of discount lines with a code, a description and a price type;
 * the lines are held in an untyped list that the class stores and returns without inspecting.
 */
package obvatia.bl.customer;

import java.util.ArrayList;

import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObject;

public class GeneralDiscountList extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private String description;
	/**
	 * A raw ArrayList: the element type is not fixed here, so readers cast each line, and the
	 * getter returns the very list that was set.
	 */
	private ArrayList discountLines;
	private int priceType;

	public GeneralDiscountList() {
	}

	public GeneralDiscountList(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList getDiscountLines() {
		return discountLines;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setDiscountLines(ArrayList discountLines) {
		this.discountLines = discountLines;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
}
