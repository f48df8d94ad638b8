package obvatia.forms.contract;

import obvatia.swing.JABSPresentationObject;

/**
 * The price attributes of the product line selected in the compliancy status grid of the pricing
 * group; shown like the other groups' attributes.
 */
public class ProductAttributePricingCompliancyStatusTable extends ProductAttributeCompliancyStatusTable {

	private static final long serialVersionUID = 1L;

	public ProductAttributePricingCompliancyStatusTable(JABSPresentationObject parent) {
		super(parent);
	}
}
