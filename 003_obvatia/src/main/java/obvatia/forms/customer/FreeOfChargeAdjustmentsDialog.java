/*
 * Dialog around the JFreeOfChargeAdjustments form. It keeps that form in a public field so
 * frequency updates can reach it, and on close it copies the form's adjustments into the quantity
 * field before the normal close runs.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Companion dialog of JABSFreeOfChargeAdjQtyField: the free-of-charge adjustments of one
 * ProductListPerDistributionPoint. On close the adjustments are handed back to the field.
 */
public class FreeOfChargeAdjustmentsDialog extends JDataEntryDialog {

	public JFreeOfChargeAdjustments jFreeOfChargeAdjustments;
	/**
	 * The field may be null; in that case nothing is copied back on close.
	 */
	private final JABSFreeOfChargeAdjQtyField field;

	public FreeOfChargeAdjustmentsDialog(int accessLevel, IABSTableModel myModel,
			JABSFreeOfChargeAdjQtyField field) throws Exception {
		super(accessLevel, myModel, false);
		this.field = field;
		setTitleForm(ABSResourceBundle.getBundle("JABSFreeOfChargeAdjQtyField_Res").getString("titleFreeOfChargeAdjustment"));
	}

	protected JABSPresentationObject createPresentationObject() {
		// Until this runs, the field is null and refreshFrequency does nothing.
		jFreeOfChargeAdjustments = new JFreeOfChargeAdjustments(this);
		return jFreeOfChargeAdjustments;
	}

	public void refreshFrequency(ProductListPerDistributionPoint plpdp) {
		if (jFreeOfChargeAdjustments != null) jFreeOfChargeAdjustments.refreshFrequency(plpdp);
	}

	public boolean actionClose() {
		// The copy happens only for a visible dialog with a field and a loaded object, and it is
		// done before super.actionClose, whose result is returned in every case.
		if (isVisible() && field != null && jFreeOfChargeAdjustments.getObject() != null) {
			field.setAllFreeOfChargeAdjustments(jFreeOfChargeAdjustments.getAllAdjustments());
		}
		return super.actionClose();
	}
}
