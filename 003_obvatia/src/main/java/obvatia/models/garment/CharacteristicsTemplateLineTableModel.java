package obvatia.models.garment;

import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Table model of a characteristics template's lines (Characteristic rows) in their sequence: code, description, system
 * user, timestamp.
 */
public class CharacteristicsTemplateLineTableModel extends POSequenceTableModel {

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

	/** lists the lines in their sequence, which the grid's Up and Down change: the template's lines are loaded in no order */
	@Override
	public void populate(Collection lines) {
		super.populate(lines);
		objectList.sort(Comparator.comparingInt(line -> ((CharacteristicsTemplateLine) line).getSequenceNumber()));
		updateVisibleRows(true);
	}

	/** keeps the lines in the order shown, in which the template's picker lists them and numbers them again */
	@Override
	public void swapRows(int row1, int row2) {
		int index1 = ((Integer) visibleIndexes.get(row1)).intValue();
		int index2 = ((Integer) visibleIndexes.get(row2)).intValue();
		super.swapRows(row1, row2);
		Collections.swap(objectList, index1, index2);
		Collections.swap(visibleIndexes, row1, row2);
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
