/*
 * Shows the scans recorded for the parent form's item in a grid that has no entry dialog.
 * populate(boolean) can lower the access level before the inherited populate runs. getCollection
 * asks the PWB manager for the scans of the parent object's ID, and returns null while there is no
 * parent or its ID is not positive. ScanTableModel then turns each DTOResidentialItemScan into one
 * row of six columns, with titles from MaintainUnique_Res.
 */
package obvatia.forms.pwb;

import obvatia.dto.pwb.DTOResidentialItemScan;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * Read-only scan history of the unique residential item of the parent form.
 */
public class UniqueResidentialItemScanTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public UniqueResidentialItemScanTable(JABSPresentationObject parent) {
		// Only the print and show-columns flags are passed, whereas the clean count grid passes
		// CONFIG_ADD and CONFIG_DELETE.
		super(false, CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
		setParentPresentationObject(parent);
	}

	/** Loads the scans of the item; shown from the items per client, the grid is read only. */
	public void populate(boolean readOnly) {
		// Access level 1 is set only when readOnly is true; false leaves the level as it was
		// rather than resetting it.
		if (readOnly) {
			setAccessLevel(1);
		}
		populate();
	}

	protected IABSTableModel initTableModel() {
		return new ScanTableModel();
	}

	/**
	 * Returning null gives the grid no dialog for adding or changing scans.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// With no parent, or a parent with an ID of 0 or below, the server is not asked and null
		// is returned instead of an empty collection.
		if (getParentObject() == null || getParentObject().getID() <= 0) {
			return null;
		}
		return ProxyAppServer.getInstance().getPWBMgr().getScansForUniqueItem(getParentObject().getID());
	}

	/** Scan time, kind of scan, status, station, business unit and delivery note number. */
	private static class ScanTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");

		public int getColumnCount() {
			return 6;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("lblScanTimestamp");
			case 1: return res.getString("colTransactionType");
			case 2: return res.getString("colStatus");
			case 3: return res.getString("colScanStation");
			case 4: return res.getString("colBusinessUnit");
			case 5: return res.getString("colClientDeliveryNote");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			// These classes match getValueAt: a Timestamp for the scan time and a Long for the
			// delivery note number.
			case 0: return Timestamp.class;
			case 5: return Long.class;
			default: return String.class;
			}
		}

		public Object getValueAt(int row, int col) {
			DTOResidentialItemScan scan = (DTOResidentialItemScan) getObjectAt(row);
			switch (col) {
			case 0: return scan.getScanTimestamp();
			case 1: return scan.getTransactionTypeDesc();
			case 2: return scan.getStatusDesc();
			case 3: return scan.getScanStation();
			case 4: return scan.getBusinessUnitCode();
			// A note number of 0 or below shows as an empty cell; for example 0 gives null, while
			// 1234 gives Long 1234.
			case 5: return scan.getClientDeliveryNoteNumber() > 0 ? Long.valueOf(scan.getClientDeliveryNoteNumber()) : null;
			default: return null;
			}
		}
	}
}
