/*
 * Lists the change history of one master agreement read-only. The owner sets the agreement ID, and
 * getCollection asks the customer manager for that agreement's history, returning null while the
 * ID is 0 or less. The model takes the rows as they come and shows timestamp, user, field, old
 * value and new value after a hidden ID column. deleteRecord does nothing, and no data entry
 * dialog is created.
 */
package obvatia.forms.customer;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only list of the changes of one master agreement (the history tab of JMasterAgreement).
 */
public class MasterAgreementHistoryTable extends JABSTablePanel {

	// static: the grid that the super constructor builds reads its column names
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("MasterAgreement_Res");
	/**
	 * Stays -1 until setMasterAgreementID is called; any value of 0 or less makes getCollection
	 * return null without calling the server.
	 */
	private long masterAgreementID = -1;

	public MasterAgreementHistoryTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 1);
		setTitle(res.getString("tabHistory"));
		setParentPresentationObject(parentDataEntryForm);
	}

	public void setMasterAgreementID(long masterAgreementID) {
		this.masterAgreementID = masterAgreementID;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return masterAgreementID <= 0 ? null
				: ProxyAppServer.getInstance().getCustomerMgr().getMasterAgreementHistory(masterAgreementID);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	/** the rows come from the server as lists in the order of the columns, the ID (hidden) first */
	protected IABSTableModel initTableModel() {
		ABSDefaultTableModel model = new ABSDefaultTableModel() {
			public void populate(Collection rows) {
				// A null collection gives an empty list; otherwise the rows are copied unchanged
				// into a new ArrayList.
				setDataArray(rows == null ? new java.util.ArrayList() : new java.util.ArrayList(rows));
			}
		};
		model.addColumn("ID", "ID", Long.class, false, null);
		model.addColumn("TIMESTAMP", res.getString("colHistoryTimestamp"), Timestamp.class, true, null);
		model.addColumn("SYSTEMUSER", res.getString("colHistoryUser"), String.class, true, null);
		model.addColumn("FIELD", res.getString("colHistoryField"), String.class, true, null);
		model.addColumn("OLDVALUE", res.getString("colHistoryOldValue"), String.class, true, null);
		model.addColumn("NEWVALUE", res.getString("colHistoryNewValue"), String.class, true, null);
		return model;
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 130));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 150));
		return tcm;
	}
}
