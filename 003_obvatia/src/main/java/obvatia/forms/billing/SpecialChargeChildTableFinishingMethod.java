/*
 * Special charge grid using collection type 3, captioned by finishing method.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;

public class SpecialChargeChildTableFinishingMethod extends SpecialChargeChildTable {

	public SpecialChargeChildTableFinishingMethod(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 3);
	}
}
