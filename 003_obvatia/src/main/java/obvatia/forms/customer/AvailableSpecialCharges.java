/*
 * Offers special charges found by a filtered server query and treats the parent table's rows as
 * the current selection. The available list is the SpecialCharge objects from the billing manager
 * as they come back. selectedObject2TableObject returns them unchanged, so a table row is the
 * charge itself. Saving defers to the base class, then marks the parent presentation object as
 * changed.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSCodeMLDescriptionTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Two-list dialog to pick the special charges of a weighing category per customer: the charges
 * without a fixed amount are offered, the selected ones are the rows of the parent table (not
 * read from the database).
 */
public class AvailableSpecialCharges extends JABSAvailableOptions {

	public AvailableSpecialCharges(int accessLevel, JABSTablePanel tablePanel) {
		super(accessLevel, tablePanel, false);
		ABSResourceBundle res = ABSResourceBundle.getBundle("SpecialCharge_Res");
		setTitleForm(res.getString("Maintain_Special"));
		setTitleAvailable(res.getString("Available_Special"));
		setTitleSelected(res.getString("Selected_Special"));
	}

	protected IABSTableModel initTableModel() {
		return new ABSCodeMLDescriptionTableModel();
	}

	protected boolean saveSelectedItems() {
		// setSomethingChanged(true) runs whatever the base save returned, and that result is
		// passed on unchanged.
		boolean ret = super.saveSelectedItems();
		getParentPresentationObject().setSomethingChanged(true);
		return ret;
	}

	public ArrayList getInitialCollectionAvailable() {
		SelectionCriteria sc = new SelectionCriteria();
		// Both conditions go into one criteria object sent with a single query. If the query
		// fails, the error is reported and an empty list is offered.
		sc.addCondition("fixedAmount", 1, "N", 9);
		sc.addCondition("frequency", 2, Integer.valueOf(10), 9);
		try {
			return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, SpecialCharge.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return new ArrayList();
		}
	}

	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Iterator it = parentTablePanel.getTableModel().getDataArray().iterator(); it.hasNext();) {
			SpecialCharge sc = (SpecialCharge) it.next();
			// Charges flagged 'D' stay in the table but are not part of the selection.
			if (sc.getDbFlag() != 'D') selected.add(sc);
		}
		return selected;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		return po;
	}

	public void fillHeaderPanelControls() {
	}
}
