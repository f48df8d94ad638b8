/*
 * Holds one group of contract settings as a persistable record: a flag for automatic sales, a name
 * label layout and a list of that layout's prices, each read and replaced through its own getter
 * and setter with no logic between them.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;

public class ContractComponentGrmSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean allowAutomaticSales;
	private LabelLayout nameLabelLayout;
	/**
	 * Raw list, so nothing checks the element types; the getter hands out this same list object,
	 * so a change made through it changes these settings, and the field stays null until a list is
	 * set.
	 */
	private java.util.ArrayList allNameLabelLayoutPrices;

	public ContractComponentGrmSettings() {
	}

	public boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	/** the contract's name label layout prices (ContractPrice), stored with the settings */
	public java.util.ArrayList getAllNameLabelLayoutPrices() {
		return allNameLabelLayoutPrices;
	}

	public void setAllNameLabelLayoutPrices(java.util.ArrayList allNameLabelLayoutPrices) {
		this.allNameLabelLayoutPrices = allNameLabelLayoutPrices;
	}
}
