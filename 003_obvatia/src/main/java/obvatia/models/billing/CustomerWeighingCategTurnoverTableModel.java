/*
 * Shows the turnover groups tied to a customer's weighing category: group code, the group's
 * description in the current UI language, and the percentage. Headings come from the
 * SpecificTaxTurnoverDefinition_Res bundle. The class extends the child table model base.
 * getValueAt reads each row's object and reaches through its turnover group for the code and the
 * description. Only the code and percentage columns get property paths.
 */
package obvatia.models.billing;

import obvatia.bl.customer.CustomerWeighingCategTogDef;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of CustomerWeighingCategTogDef rows: turnover group code, its description and the percentage. The rows are
 * stored with the customer's weighing category by their flags (a removed row is flagged 'D').
 */
public class CustomerWeighingCategTurnoverTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTurnoverGroupCode");
		case 1:
			return res.getString("Turnover_Group1");
		case 2:
			return res.getString("lblPercentage_Text");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 2 reports Double; any other index, including out-of-range ones, reports String.
		return col == 2 ? Double.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof also rejects null, so empty or foreign rows show no values in any column.
		if (!(getObjectAt(row) instanceof CustomerWeighingCategTogDef)) {
			return null;
		}
		CustomerWeighingCategTogDef def = (CustomerWeighingCategTogDef) getObjectAt(row);
		switch (col) {
		case 0:
			return def.getTurnoverGroup() == null ? null : def.getTurnoverGroup().getCode();
		case 1:
			// A row without a group, or whose group has no description for the current language,
			// shows null. When the description exists, it is looked up twice.
			return def.getTurnoverGroup() == null || def.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : def.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return Double.valueOf(def.getPercentage());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "turnoverGroup.code";
		case 2:
			// Column 1 (description) gets no property and returns null.
			return "percentage";
		default:
			return null;
		}
	}
}
