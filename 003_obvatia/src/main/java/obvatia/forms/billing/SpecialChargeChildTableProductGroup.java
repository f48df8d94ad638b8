/*
 * Special charge grid using collection type 1, captioned by product group.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;

public class SpecialChargeChildTableProductGroup extends SpecialChargeChildTable {

	public SpecialChargeChildTableProductGroup(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 1);
	}
}
