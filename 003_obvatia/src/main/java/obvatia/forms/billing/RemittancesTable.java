/*
 * Lists the AR transactions whose RemitBatch is the ID of the parent form's current object,
 * fetching them through the billing manager. The parent form is set in the constructor, and
 * getCollection reads it again on every call. deleteRecord removes a row from the database by its
 * ID. New and changed rows go through a private dialog that shows a JRemittance.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.models.billing.RemittancesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The remittances (payments received) of the remit batch shown in the parent form; a remittance
 * is entered and changed in its own dialog.
 */
public class RemittancesTable extends JABSTablePanel {

	/**
	 * Label strings for the panel and its dialog; both take their title from titleRemittances.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");

	public RemittancesTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleRemittances"));
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// A missing parent, or one not yet saved (ID zero or less), has no remittances to look up,
		// so null is returned without querying the server.
		if (getParentObject() == null || getParentObject().getID() <= 0) {
			return null;
		}
		// A fresh criteria is built and the sc argument is not used, so the batch condition is the
		// only filter.
		SelectionCriteria criteria = new SelectionCriteria();
		criteria.addCondition("RemitBatch", 1, Long.valueOf(getParentObject().getID()), 9);
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(criteria, ARTransaction.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, ARTransaction.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new RemittanceDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new RemittancesTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// One column per model column, each 90 wide, so the column model follows the count
		// RemittancesTableModel reports.
		for (int col = 0; col < tableModel.getColumnCount(); col++) {
			tcm.addColumn(new TableColumn(col, 90));
		}
		return tcm;
	}

	private class RemittanceDialog extends JDataEntryDialog {

		RemittanceDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, true);
			setTitleForm(res.getString("titleRemittances"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JRemittance();
		}
	}
}
