/*
 * A table panel that lists issue history records, fetching rows from the scan manager with the
 * given selection criteria and showing them through IssueHistoryTableModel. It is view-only:
 * deletion is switched off and deleteRecord does nothing. No data entry dialog is supplied. The
 * parent presentation object supplies the access level and becomes this panel's parent.
 */
package obvatia.forms.scan;

import obvatia.models.scan.IssueHistoryTableModel;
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

public class IssueHistoryTable extends JABSTablePanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");

	public IssueHistoryTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, false);
	}

	/**
	 * fetchOnePage is passed on to the superclass. Access level and parent are copied from
	 * parentDataEntryForm, so it must not be null.
	 */
	public IssueHistoryTable(JABSPresentationObject parentDataEntryForm, boolean fetchOnePage) {
		super(false, 96, true, true, false, fetchOnePage);
		setTitle(res.getString("titleIssueHistory"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(false);
		setParentPresentationObject(parentDataEntryForm);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getAllIssueHistorys(conditions);
	}

	/**
	 * Left empty; with setDelFromDatabase(false), nothing is removed.
	 */
	public void deleteRecord(long id) throws Exception {
	}

	/**
	 * Returning null means the table offers no data entry form for a row.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new IssueHistoryTableModel();
	}

	/**
	 * Twelve columns, mapped in order to model indexes 0 through 11 by the i++ counter. The second
	 * argument is each column's preferred width in pixels. Adding a column to the model needs a
	 * matching entry here at the same position.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		int i = 0;
		tcm.addColumn(new TableColumn(i++, 69));
		tcm.addColumn(new TableColumn(i++, 97));
		tcm.addColumn(new TableColumn(i++, 94));
		tcm.addColumn(new TableColumn(i++, 110));
		tcm.addColumn(new TableColumn(i++, 61));
		tcm.addColumn(new TableColumn(i++, 114));
		tcm.addColumn(new TableColumn(i++, 59));
		tcm.addColumn(new TableColumn(i++, 93));
		tcm.addColumn(new TableColumn(i++, 56));
		tcm.addColumn(new TableColumn(i++, 75));
		tcm.addColumn(new TableColumn(i++, 87));
		tcm.addColumn(new TableColumn(i++, 150));
		return tcm;
	}

	/**
	 * Its presentation object is null, so it has no editable content; only the title comes from
	 * the shared resource bundle.
	 */
	private class IssueHistoryDialog extends JDataEntryDialog {
		public IssueHistoryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, false);
			setTitleForm(IssueHistoryTable.this.res.getString("titleIssueHistory"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return null;
		}
	}

}
