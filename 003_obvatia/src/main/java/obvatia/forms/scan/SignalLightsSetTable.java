/*
 * Lists every signal lights set through the scan manager and opens each in a SignalLightsSetDialog
 * built on JSignalLightsSet. Unlike the component tables, deleting a row deletes the set on the
 * server by its ID. The table reads its rows once in the constructor, and later reads go through
 * getCollection with the criteria given.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.SignalLightsSet;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

/**
 * Table panel of the signal lights sets that the workstations choose; each set opens in a dialog with JSignalLightsSet.
 */
public class SignalLightsSetTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("SignalLightsSet_Res");

	public SignalLightsSetTable(Frame parent) {
		super(true, 111);
		setTitle(res.getString("titleSignalLightsSets"));
		// Reads the sets straight away, so the table is filled as soon as it is built.
		populate(null);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The criteria are passed on unchanged, null included; every set is of the one
		// SignalLightsSet class.
		return ProxyAppServer.getInstance().getScanMgr().genericGetAll(conditions, SignalLightsSet.class);
	}

	public void deleteRecord(long id) throws Exception {
		// Deletes the stored set itself, not only its row in the table.
		ProxyAppServer.getInstance().getScanMgr().genericDelete(id, SignalLightsSet.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SignalLightsSetDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new SignalLightsSetTableModel();
	}

	private class SignalLightsSetDialog extends JDataEntryDialog {

		private static final long serialVersionUID = 1L;

		SignalLightsSetDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			// The dialog works on this table's model, so saved sets show up in the list.
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("lblSignalLightsSet"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JSignalLightsSet();
		}
	}

	/** Code and description of each set. */
	private class SignalLightsSetTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int col) {
			SignalLightsSet set = (SignalLightsSet) getObjectAt(row);
			// Column 0 is the code, and any other column the description.
			return col == 0 ? set.getCode() : set.getDescription();
		}

		public String getColumnName(int col) {
			return res.getString(col == 0 ? "lblCode" : "lblDescription");
		}
	}
}
