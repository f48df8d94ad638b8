/*
 * Exposes PackingNote rows to a combo box as the bulk packing note id and the id of the note it
 * corrects, with the inherited placeholder row shown blank.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of PackingNote rows: bulk packing note id, correction for note id.
 * The empty placeholder row shows as empty in every column.
 */
public class PackingNoteComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PackingNote_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBulkPackingNoteID");
		case 1:
			return res.getString("colCorrectionForNoteID");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Both ids are typed Long; any other index is String.
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row or the inherited nullValue placeholder yields null; any other row must be a
		// PackingNote, or the cast below throws ClassCastException.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		PackingNote packingNote = (PackingNote) getObjectAt(row);
		switch (col) {
		case 0:
			return packingNote.getBulkPackingNoteID();
		case 1:
			return packingNote.getCorrectionForNoteID();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Other indexes have no property and return null.
		switch (col) {
		case 0:
			return "bulkPackingNoteID";
		case 1:
			return "correctionForNoteID";
		default:
			return null;
		}
	}
}
