/*
 * Shows the free-of-charge adjustments of one product list per distribution point in a table and
 * hands the table's rows back to that list. The data array of the table model is the state that
 * both mapping methods share, and refreshFrequency passes a changed parent list on to the table.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Shows one ProductListPerDistributionPoint with its free-of-charge adjustments in a child table.
 */
public class JFreeOfChargeAdjustments extends JABSPresentationObject {

	protected FreeOfChargeAdjustmentTable adjustmentsTable;

	public JFreeOfChargeAdjustments(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
	}

	protected void jbInit() {
		adjustmentsTable = new FreeOfChargeAdjustmentTable(this);
		setLayout(new BorderLayout());
		add(adjustmentsTable, BorderLayout.CENTER);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) po;
		// A missing list or a missing adjustment collection shows an empty table rather than the
		// rows of an earlier list.
		adjustmentsTable.getTableModel().setDataArray(plpdp == null || plpdp.getAllFreeOfChargeAdjustments() == null
				? new ArrayList() : plpdp.getAllFreeOfChargeAdjustments());
	}

	protected void mapScreenToObject(PersistentObject po) {
		// A null object is ignored; otherwise the list receives the table model's current data
		// array.
		if (po != null) ((ProductListPerDistributionPoint) po).setAllFreeOfChargeAdjustments(getAllAdjustments());
	}

	public ArrayList getAllAdjustments() {
		return adjustmentsTable.getTableModel().getDataArray();
	}

	/** hands the changed frequency of the parent on to an open adjustment dialog */
	public void refreshFrequency(ProductListPerDistributionPoint plpdp) {
		adjustmentsTable.refreshFrequency(plpdp);
	}
}
