/*
 * Presents each SortBatchContents row as five cells, each with a localized header, a cell class
 * and a property name. Headers come from the SortBatchControl_Res bundle. Cell values are read
 * from the row object's getters on every call, so the table shows whatever the object holds when
 * it is drawn.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.SortBatchContents;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the contents of a sort batch: sequence, position, item code, customer and last scan time.
 */
public class SortBatchControlContentsTableModel extends ABSPOTableModel {

	/**
	 * Transient, so the bundle is not written out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortBatchControl_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSequenceNumber");
		case 1:
			return res.getString("colPosition");
		case 2:
			return res.getString("colIdCode");
		case 3:
			return res.getString("colCustomer");
		case 4:
			return res.getString("colLastScanTime");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return java.sql.Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a SortBatchContents, null included, gives an empty cell in every
		// column instead of a ClassCastException.
		if (!(getObjectAt(row) instanceof SortBatchContents)) {
			return null;
		}
		SortBatchContents o = (SortBatchContents) getObjectAt(row);
		switch (col) {
		case 0:
			return Integer.valueOf(o.getSequenceNumber());
		case 1:
			return Long.valueOf(o.getPosition());
		case 2:
			return o.getIdCode();
		case 3:
			// A contents row with no customer shows an empty cell rather than failing on getName.
			return o.getCustomer() == null ? null : o.getCustomer().getName();
		case 4:
			return o.getLastScanTime();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The customer column 3 and any out-of-range column return null.
		switch (col) {
		case 0:
			return "sequenceNumber";
		case 1:
			return "position";
		case 2:
			return "idCode";
		case 4:
			return "lastScanTime";
		default:
			return null;
		}
	}
}
