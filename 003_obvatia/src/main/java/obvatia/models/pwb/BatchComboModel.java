/*
 * Casts each row other than the placeholder to Batch and reads its code and number directly, with
 * headers from Batch_Res.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of Batch rows: batch code, batch number.
 * The empty placeholder row shows as empty in every column.
 */
public class BatchComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBatchCode");
		case 1:
			return res.getString("colBatchNumber");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			// The batch number is declared Long, the same as column 1 of BatchTableModel.
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null is checked before equals, so a null row never reaches equals; the nullValue
		// placeholder gives null in both columns.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		// Any other row object must be a Batch; the cast is unchecked and throws
		// ClassCastException otherwise.
		Batch batch = (Batch) getObjectAt(row);
		switch (col) {
		case 0:
			return batch.getBatchCode();
		case 1:
			return batch.getBatchNumber();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "batchCode";
		case 1:
			return "batchNumber";
		default:
			return null;
		}
	}
}
