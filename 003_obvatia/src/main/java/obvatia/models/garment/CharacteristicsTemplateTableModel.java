/*
 * Lists characteristics templates in a table with four columns: an active flag, the code, the
 * system user's name and the timestamp. getValueAt reads each cell from the template at that row.
 * getColumnClass gives the matching types, so the active flag shows as a check box.
 * getColumnProperty ties the first two columns to bean property names.
 */
package obvatia.models.garment;

import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CharacteristicsTemplate rows: active, code, system user, timestamp.
 */
public class CharacteristicsTemplateTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Characteristics_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActive");
		case 1:
			return res.getString("colCode");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Boolean.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row holding anything other than a CharacteristicsTemplate shows empty in every column.
		if (!(getObjectAt(row) instanceof CharacteristicsTemplate)) {
			return null;
		}
		CharacteristicsTemplate characteristicsTemplate = (CharacteristicsTemplate) getObjectAt(row);
		switch (col) {
		case 0:
			return characteristicsTemplate.isActive();
		case 1:
			return characteristicsTemplate.getCode();
		case 2:
			// The user name is fetched through the application server proxy on each call, from the
			// ID the template stores.
			return ProxyAppServer.getInstance().getSysUserName(characteristicsTemplate.getSystemUserID());
		case 3:
			return characteristicsTemplate.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the active flag and the code have a property name; the user and timestamp columns
		// return null.
		switch (col) {
		case 0:
			return "active";
		case 1:
			return "code";
		default:
			return null;
		}
	}
}
