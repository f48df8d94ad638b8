/*
 * Shows Municipality rows as code and description, with headers from the Municipality_Res bundle.
 * Cells are read from the row object, and any row that is not a Municipality shows as empty.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Municipality;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of Municipality rows: code, description.
 */
public class MunicipalityTableModel extends ABSPOTableModel {

	/**
	 * The field is transient, so the bundle is not written when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Municipality_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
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
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// The instanceof test also rejects null rows, and every column is then null.
		if (!(getObjectAt(row) instanceof Municipality)) {
			return null;
		}
		Municipality municipality = (Municipality) getObjectAt(row);
		switch (col) {
		case 0:
			return municipality.getCode();
		case 1:
			return municipality.getDescription();
		default:
			// An index past 1 gives null.
			return null;
		}
	}
}
