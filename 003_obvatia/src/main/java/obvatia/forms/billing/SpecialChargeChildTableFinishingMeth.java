/*
 * Special charge grid for a product finishing method parent, using collection type 2 with product
 * and finishing method header fields.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;

public class SpecialChargeChildTableFinishingMeth extends SpecialChargeChildTable {

	public SpecialChargeChildTableFinishingMeth(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 2); // Applicable Charges / Product
	}
}
