/*
 * Grid of the free-of-charge adjustments of one product list entry, with add, modify and delete
 * allowed. Its dialog gets a back-reference to this panel, and frequency changes are passed on to
 * that dialog once it exists. Rows are deleted on the server by ID through the contract manager.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.models.customer.FreeOfChargeAdjustmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * Free-of-charge adjustments of one ProductListPerDistributionPoint (the parent object of
 * JFreeOfChargeAdjustments); rows come from the parent, not from a query.
 */
public class FreeOfChargeAdjustmentTable extends JABSTablePanel {

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("JABSFreeOfChargeAdjQtyField_Res");

	public FreeOfChargeAdjustmentTable(JABSPresentationObject parentDataEntryForm) {
		// The three CONFIG_ flags are combined with a bitwise or.
		super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
		setTitle(res.getString("titleFreeOfChargeAdjustment"));
		setParentPresentationObject(parentDataEntryForm);
		// With no parent form, the panel keeps its default access level.
		if (parentDataEntryForm != null) setAccessLevel(parentDataEntryForm.getAccessLevel());
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		FreeOfChargeAdjustmentDialog dlg = new FreeOfChargeAdjustmentDialog(getAccessLevel(), tableModel);
		// This gives the dialog a way back to the panel that opened it.
		dlg.myTablePanel = this;
		return dlg;
	}

	public void refreshFrequency(ProductListPerDistributionPoint plpdp) {
		// Before the dialog has been created, the call is dropped; the cast holds because
		// createDataEntryDialog builds this type.
		if (dataEntryDialog != null) ((FreeOfChargeAdjustmentDialog) dataEntryDialog).refreshFrequency(plpdp);
	}

	protected IABSTableModel initTableModel() {
		return new FreeOfChargeAdjustmentTableModel();
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, FreeOfChargeAdjustment.class);
	}
}
