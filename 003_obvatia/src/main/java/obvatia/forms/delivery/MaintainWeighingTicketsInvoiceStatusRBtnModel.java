/*
 * Defines the four invoice-status options for a radio group: all, not invoiced, test invoice and
 * final invoice, with their labels from the resource bundle.
 */
package obvatia.forms.delivery;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

public class MaintainWeighingTicketsInvoiceStatusRBtnModel extends ABSRBBtnGroupModel {
	public static final int NOT_INVOICED = 1;
	public static final int TEST_INVOICE = 2;
	public static final int FINAL_INVOICE = 3;
	public static final int ALL_NOTES = 0;

	transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainWeighingTickets_Res");

	public MaintainWeighingTicketsInvoiceStatusRBtnModel() {
		// Each constant serves as both value and array index, from ALL_NOTES at 0 to FINAL_INVOICE
		// at 3, so a new option needs larger arrays and an unused index.
		optionValues = new int[4];
		optionText = new String[4];

		optionValues[ALL_NOTES] = ALL_NOTES;
		optionText[ALL_NOTES] = res.getString("btnAllNotes");
		optionValues[NOT_INVOICED] = NOT_INVOICED;
		optionText[NOT_INVOICED] = res.getString("btnNotInvoiced");
		optionValues[TEST_INVOICE] = TEST_INVOICE;
		optionText[TEST_INVOICE] = res.getString("btnTestInvoice");
		optionValues[FINAL_INVOICE] = FINAL_INVOICE;
		optionText[FINAL_INVOICE] = res.getString("btnFinalInvoice");
	}
}
