/*
 * The columns match the first three of ModificationsByRepairTypeTableModel, but this model extends
 * POSequenceTableModel and takes its headers from the ModificationGroup_Res bundle. getValueAt
 * casts each row to Modification and reads its code, its current-language description and its
 * repair type's code. getColumnProperty gives code, description and repairType.code for the three
 * columns.
 */
package obvatia.models.product;

import obvatia.bl.product.Modification;
import obvatia.models.POSequenceTableModel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of Modification rows: code, description, repair type code.
 */
public class ModificationsPerGroupTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModificationGroup_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colRepairTypeCode");
		default:
			return "";
		}
	}

	/**
	 * All three columns, and any other index, report String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or non-Modification rows give null cells.
		if (!(getObjectAt(row) instanceof Modification)) {
			return null;
		}
		Modification modification = (Modification) getObjectAt(row);
		switch (col) {
		case 0:
			return modification.getCode();
		case 1:
			return modification.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : modification.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return modification.getRepairType() == null ? null : modification.getRepairType().getCode();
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
			return "repairType.code";
		default:
			return null;
		}
	}
}
