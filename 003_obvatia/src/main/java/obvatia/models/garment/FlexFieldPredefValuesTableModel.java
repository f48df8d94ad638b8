/*
 * Shows the predefined values of a flex field, held as CharacteristicPredefValue objects, in three
 * columns: sequence number, user name and timestamp. Headings come from FlexField_Res.
 */
package obvatia.models.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CharacteristicPredefValue rows: sequence number, system user, timestamp.
 */
public class FlexFieldPredefValuesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FlexField_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSequenceNumber");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// Integer matches the sequence number that getValueAt returns for column 0.
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row object or one that is not a CharacteristicPredefValue gives null in every
		// column.
		if (!(getObjectAt(row) instanceof CharacteristicPredefValue)) {
			return null;
		}
		CharacteristicPredefValue characteristicPredefValue = (CharacteristicPredefValue) getObjectAt(row);
		switch (col) {
		case 0:
			return characteristicPredefValue.getSequenceNumber();
		case 1:
			// The user ID is resolved to a name through the application server proxy on each call.
			return ProxyAppServer.getInstance().getSysUserName(characteristicPredefValue.getSystemUserID());
		case 2:
			return characteristicPredefValue.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the sequence number has a property path.
		switch (col) {
		case 0:
			return "sequenceNumber";
		default:
			return null;
		}
	}
}
