/*
 * Shows the fields of a flex field group, held as CharacteristicsTemplateLine objects, in four
 * columns: code, description in the current language, user name and timestamp. Headings come from
 * FlexField_Res. The base class is POSequenceTableModel, and this class only supplies the column
 * mapping.
 */
package obvatia.models.garment;

import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CharacteristicsTemplateLine rows: code, description, system user, timestamp. The rows are the fields of
 * a flex field group in their sequence, which the grid's Up and Down change; the group stores them with their flags.
 */
public class FlexFieldsTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FlexField_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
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
		// All columns are String except the timestamp in column 3.
		switch (col) {
		case 0:
			return String.class;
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
		// A null row object or one that is not a CharacteristicsTemplateLine gives null in every
		// column.
		if (!(getObjectAt(row) instanceof CharacteristicsTemplateLine)) {
			return null;
		}
		CharacteristicsTemplateLine characteristicsTemplateLine = (CharacteristicsTemplateLine) getObjectAt(row);
		switch (col) {
		case 0:
			return characteristicsTemplateLine.getCode();
		case 1:
			// A line without a description in the current language shows null; the description is
			// fetched twice.
			return characteristicsTemplateLine.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : characteristicsTemplateLine.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// The user ID is resolved to a name through the application server proxy on each call.
			return ProxyAppServer.getInstance().getSysUserName(characteristicsTemplateLine.getSystemUserID());
		case 3:
			return characteristicsTemplateLine.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only code and description have property names.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
