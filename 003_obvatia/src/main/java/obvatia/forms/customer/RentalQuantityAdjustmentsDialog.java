/*
 * Dialog around a JRentalQuantityAdjustments panel for one rental quantity field; the reloadSC
 * flag is fixed at construction and read by the panel through isReloadSC.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Companion dialog of JABSRentalQtyField: the rental quantity adjustments of one
 * ProductListPerDistributionPoint. On close the adjustments are handed back to the field.
 */
public class RentalQuantityAdjustmentsDialog extends JDataEntryDialog {

	public JRentalQuantityAdjustments jRentalQuantityAdjustments;
	private final JABSRentalQtyField field;
	private final boolean reloadSC;

	public RentalQuantityAdjustmentsDialog(int accessLevel, IABSTableModel myModel,
			JABSRentalQtyField field, boolean reloadSC) throws Exception {
		super(accessLevel, myModel, false);
		this.field = field;
		this.reloadSC = reloadSC;
		setTitleForm(ABSResourceBundle.getBundle("ProductListPerCustomer_Res").getString("titleRental_Quantity"));
	}

	protected JABSPresentationObject createPresentationObject() {
		// Kept in a field so actionClose can read the adjustments back.
		jRentalQuantityAdjustments = new JRentalQuantityAdjustments(this);
		return jRentalQuantityAdjustments;
	}

	public boolean isReloadSC() {
		return reloadSC;
	}

	public boolean actionClose() {
		// Adjustments go back to the field only while the dialog is shown, a field was given and
		// the panel holds an object; the superclass close runs in every case and its result is
		// returned.
		if (isVisible() && field != null && jRentalQuantityAdjustments.getObject() != null) {
			field.setAllRentalQuantityAdjustments(jRentalQuantityAdjustments.getAllAdjustments());
		}
		return super.actionClose();
	}
}
