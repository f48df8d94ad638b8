/*
 * Special charge grid using collection type 6, captioned by invoice line type, offering no fixed
 * amount charges.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;

public class SpecialChargeChildTableSpecialChargeInvoiceLineType extends SpecialChargeChildTable {

	public SpecialChargeChildTableSpecialChargeInvoiceLineType(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 6);
	}
}
