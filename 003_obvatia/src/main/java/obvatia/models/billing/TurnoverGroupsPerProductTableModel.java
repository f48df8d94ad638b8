/*
 * Shows Product rows in ten text columns: the product's code and description, then, for rent,
 * wash, replacement and sales, the code and description of the turnover group set for that use.
 * Descriptions are read in the language returned by ABSSettings.getCurrentLanguage when the cell
 * is read. Every pair follows the same pattern, so adding a use means adding a name, class and
 * value case for both its code and description columns and raising the column count.
 */
package obvatia.models.billing;

import obvatia.bl.product.Product;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of products with their turnover groups for rent, wash, replacement and sales (code, then description).
 */
public class TurnoverGroupsPerProductTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TurnoverGroup_Res");

	@Override
	public int getColumnCount() {
		// Five code and description pairs: the product, then its rent, wash, replacement and sales
		// turnover groups.
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("Code");
		case 1:
			return res.getString("Description");
		case 2:
			return res.getString("Turnover_Group_Rent");
		case 3:
			return res.getString("Turnover_Group_Rent_Desc");
		case 4:
			return res.getString("Wash");
		case 5:
			return res.getString("Wash_Desc");
		case 6:
			return res.getString("Replacement");
		case 7:
			return res.getString("Replacement_Desc");
		case 8:
			return res.getString("Sales");
		case 9:
			return res.getString("Sales_Desc");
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
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are null or not a Product show null in every column.
		if (!(getObjectAt(row) instanceof Product)) {
			return null;
		}
		Product o = (Product) getObjectAt(row);
		switch (col) {
		case 0:
			return o.getCode();
		case 1:
			// When getDescription returns null for the current language, the cell is null.
			return o.getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// Any of the four turnover groups may be unset; its code column is then null.
			return o.getRentTurnoverGroup() == null ? null : o.getRentTurnoverGroup().getCode();
		case 3:
			// A description column needs both the group and its description in the current
			// language; if either is missing the cell is null, while the code column beside it can
			// still show.
			return o.getRentTurnoverGroup() == null || o.getRentTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getRentTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 4:
			return o.getWashTurnoverGroup() == null ? null : o.getWashTurnoverGroup().getCode();
		case 5:
			return o.getWashTurnoverGroup() == null || o.getWashTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getWashTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 6:
			return o.getReplacementTurnoverGroup() == null ? null : o.getReplacementTurnoverGroup().getCode();
		case 7:
			return o.getReplacementTurnoverGroup() == null || o.getReplacementTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getReplacementTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 8:
			return o.getSalesTurnoverGroup() == null ? null : o.getSalesTurnoverGroup().getCode();
		case 9:
			return o.getSalesTurnoverGroup() == null || o.getSalesTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : o.getSalesTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the product code has a property path; all turnover group columns and the
		// description return null.
		switch (col) {
		case 0:
			return "code";
		default:
			return null;
		}
	}
}
