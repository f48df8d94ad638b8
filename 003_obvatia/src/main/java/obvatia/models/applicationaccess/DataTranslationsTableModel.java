package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.Dwh_StringDesc;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of Dwh_StringDesc rows: language code.
 */
public class DataTranslationsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colLanguageCode");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof Dwh_StringDesc)) {
			return null;
		}
		Dwh_StringDesc dwh_StringDesc = (Dwh_StringDesc) getObjectAt(row);
		switch (col) {
		case 0:
			return dwh_StringDesc.getLanguageCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "languageCode";
		default:
			return null;
		}
	}
}
