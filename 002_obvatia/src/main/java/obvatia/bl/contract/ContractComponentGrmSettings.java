package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.garment.LabelLayout;

/**
 * Contract Component Grm Settings of the contract domain, as its callers use it.
 */
public class ContractComponentGrmSettings implements Serializable {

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
}
