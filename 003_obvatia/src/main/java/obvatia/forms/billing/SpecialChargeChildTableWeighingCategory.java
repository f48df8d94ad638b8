/*
 * Special charge grid using collection type 4, captioned by weighing category.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;

public class SpecialChargeChildTableWeighingCategory extends SpecialChargeChildTable {

	public SpecialChargeChildTableWeighingCategory(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 4);
	}
}
