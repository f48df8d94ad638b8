/*
 * Modification rows are shown with their repair type and two flags, with headers from the
 * Modification_Res bundle. getColumnClass reports Boolean for columns 3 and 4, so a JTable shows
 * those flags as check boxes, and String otherwise. Unlike the other models here, all five columns
 * have a property name; the repair type column uses the nested path repairType.code.
 */
package obvatia.models.product;

import obvatia.bl.product.Modification;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of Modification rows: code, description, repair type code, stock with standard size,
 * use in web application.
 */
public class ModificationsByRepairTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Modification_Res");

	@Override
	public int getColumnCount() {
		return 5;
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
		case 3:
			return res.getString("colStockWithStandardSize");
		case 4:
			return res.getString("colUseInWebApplication");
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
			return Boolean.class;
		case 4:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row or one of another type gives null in every column.
		if (!(getObjectAt(row) instanceof Modification)) {
			return null;
		}
		Modification modification = (Modification) getObjectAt(row);
		switch (col) {
		case 0:
			return modification.getCode();
		case 1:
			// The current-language description is looked up twice, first to guard against a
			// missing entry, then to read its text.
			return modification.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : modification.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// A modification with no repair type gives an empty code cell.
			return modification.getRepairType() == null ? null : modification.getRepairType().getCode();
		case 3:
			return modification.isStockWithStandardSize();
		case 4:
			return modification.isUseInWebApplication();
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
		case 3:
			return "stockWithStandardSize";
		case 4:
			return "useInWebApplication";
		default:
			return null;
		}
	}
}
