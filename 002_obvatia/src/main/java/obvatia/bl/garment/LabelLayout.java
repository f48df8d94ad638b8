/*
 * Describes a label layout by code and description, with flags for default use, receiving on
 * stock, sterility and pool use, plus an integer label type, a current price and untyped lists of
 * engines and prices. The three constructors differ only in how much they fill: nothing, the id
 * handed to the parent, or that id with code and description.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class LabelLayout extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Set apart from allPrices; changing one leaves the other as it was.
	 */
	private IPOPrice actualPrice;
	/**
	 * Raw ArrayList, so the compiler checks no element type and readers must cast. The getter
	 * hands out the stored list itself, so changes made through it show up in this object.
	 */
	private ArrayList allEngines;
	private ArrayList allPrices;
	private String code;
	private boolean defaultLayout;
	private String description;
	private int labelType;
	private boolean layoutReceiveOnStock;
	private boolean sterile;
	private boolean usedForPool;

	public LabelLayout() {
	}

	public LabelLayout(long id) {
		super(id);
	}

	/**
	 * Leaves every flag false, labelType zero and the price and both lists null.
	 */
	public LabelLayout(long id, String code, String description) {
		super(id);
		this.code = code;
		this.description = description;
	}

	public IPOPrice getActualPrice() {
		return actualPrice;
	}

	public ArrayList getAllEngines() {
		return allEngines;
	}

	public ArrayList getAllPrices() {
		return allPrices;
	}

	public void setAllEngines(ArrayList allEngines) {
		this.allEngines = allEngines;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultLayout() {
		return defaultLayout;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public boolean isLayoutReceiveOnStock() {
		return layoutReceiveOnStock;
	}

	public void setLayoutReceiveOnStock(boolean layoutReceiveOnStock) {
		this.layoutReceiveOnStock = layoutReceiveOnStock;
	}

	public boolean isSterile() {
		return sterile;
	}

	public boolean isUsedForPool() {
		return usedForPool;
	}

	public void setActualPrice(IPOPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public void setAllPrices(ArrayList allPrices) {
		this.allPrices = allPrices;
	}

	public void setDefaultLayout(boolean defaultLayout) {
		this.defaultLayout = defaultLayout;
	}

	public void setSterile(boolean sterile) {
		this.sterile = sterile;
	}

	public void setUsedForPool(boolean usedForPool) {
		this.usedForPool = usedForPool;
	}
}
