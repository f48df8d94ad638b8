package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;

/**
 * Contract Component Grm Settings of the contract domain, as its callers use it.
 */
public class ContractComponentGrmSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean allowAutomaticSales;
	private LabelLayout nameLabelLayout;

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
}
