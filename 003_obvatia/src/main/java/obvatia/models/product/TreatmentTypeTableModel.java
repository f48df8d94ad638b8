/*
 * Maps each TreatmentType to seven columns, with headers from TreatmentType_Res. The column index
 * keys the parallel switches in getColumnName, getColumnClass, getValueAt and getColumnProperty,
 * so a new column needs a case in each of them and a higher count. Linked values fall back to null
 * when the linked object is missing. The system user name is resolved through the ProxyAppServer
 * singleton on each read.
 */
package obvatia.models.product;

import obvatia.bl.product.TreatmentType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of TreatmentType rows: code, description, characteristics template code, color,
 * cooldowntime, system user, timestamp.
 */
public class TreatmentTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentType_Res");

	@Override
	public int getColumnCount() {
		// Covers indices 0 to 6; the system user column at 5 and the timestamp at 6 have no
		// property path.
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colCharacteristicsTemplateCode");
		case 3:
			return res.getString("colColor");
		case 4:
			return res.getString("colCooldowntime");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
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
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof TreatmentType)) {
			return null;
		}
		TreatmentType treatmentType = (TreatmentType) getObjectAt(row);
		switch (col) {
		case 0:
			return treatmentType.getCode();
		case 1:
			// The description is looked up for ABSSettings' current language on every call, so the
			// cell follows a language change; a language with no description gives null.
			return treatmentType.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : treatmentType.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// A type without a characteristics template shows null instead of throwing.
			return treatmentType.getCharacteristicsTemplate() == null
					? null : treatmentType.getCharacteristicsTemplate().getCode();
		case 3:
			return treatmentType.getColor();
		case 4:
			return treatmentType.getCooldowntime();
		case 5:
			// The stored user ID becomes a name through the ProxyAppServer singleton each time the
			// cell is read.
			return ProxyAppServer.getInstance().getSysUserName(treatmentType.getSystemUserID());
		case 6:
			return treatmentType.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "characteristicsTemplate.code";
		case 3:
			return "color";
		case 4:
			return "cooldowntime";
		default:
			return null;
		}
	}
}
