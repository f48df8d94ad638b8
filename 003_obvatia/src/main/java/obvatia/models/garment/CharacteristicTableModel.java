/*
 * Presents Characteristic objects in six columns whose header keys sit in the COLUMNS array. The
 * array's length sets the column count, and a column's index picks its header. The data type
 * number is turned into a localized label through DATA_TYPES, and descriptions follow the language
 * set in ABSSettings.
 */
package obvatia.models.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.Characteristic;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Characteristic rows: code, description, data type, active, system user, timestamp.
 */
public class CharacteristicTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Characteristics_Res");
	/**
	 * Header keys in column order. Adding a key here adds a column, and getColumnClass and
	 * getValueAt must then be extended to match.
	 */
	private static final String[] COLUMNS = { "colCode", "colDescription", "lblData_Type", "colActive", "colSystemUser", "colTimestamp" };
	/** the texts of the data types 1 to 4 */
	private static final String[] DATA_TYPES = { "rbData_Type_Number", "rbData_Type_String", "rbData_Type_Date", "rbData_Type_Scientific_Number" };

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int col) {
		// There is no default: a column outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		return res.getString(COLUMNS[col]);
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 3 ? Boolean.class : col == 5 ? Timestamp.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// There is no type check here: every row must be a Characteristic.
		Characteristic characteristic = (Characteristic) getObjectAt(row);
		switch (col) {
		case 0:
			return characteristic.getCode();
		case 1:
			DescriptionObject description = characteristic.getDescription(ABSSettings.getCurrentLanguage());
			return description == null ? null : description.getDescription();
		case 2:
			int type = characteristic.getDatatype();
			// Type 1 picks DATA_TYPES[0], so type 3 gives the rbData_Type_Date text. Type 0, type
			// 5 or any other number shows an empty cell.
			return type >= 1 && type <= DATA_TYPES.length ? res.getString(DATA_TYPES[type - 1]) : null;
		case 3:
			return characteristic.isActive();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(characteristic.getSystemUserID());
		default:
			// The default branch serves the timestamp column 5 and any other column number.
			return characteristic.getTimestamp();
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the code column has a property name.
		return col == 0 ? "CODE" : null;
	}
}
