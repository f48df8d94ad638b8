package obvatia.models.garment;

import obvatia.bl.garment.Characteristic;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Characteristic rows: code, description, system user, timestamp.
 */
public class CharacteristicsTemplateLineTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Characteristics_Res");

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
		if (!(getObjectAt(row) instanceof Characteristic)) {
			return null;
		}
		Characteristic characteristic = (Characteristic) getObjectAt(row);
		switch (col) {
		case 0:
			return characteristic.getCode();
		case 1:
			return characteristic.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : characteristic.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(characteristic.getSystemUserID());
		case 3:
			return characteristic.getTimestamp();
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
		default:
			return null;
		}
	}

	/**
	 * Options of a template's type: 1 a characteristics template (treatment types), 2 a group of flexible fields.
	 */
	public static class CharacteristicsTemplateTypeComboModel extends ABSRBBtnGroupModel {

		public CharacteristicsTemplateTypeComboModel() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("Characteristics_Res");
			optionValues = new int[] { 1, 2 };
			optionText = new String[] { res.getString("TypeCharacteristics"), res.getString("TypeFlexFields") };
		}
	}
}
