/*
 * Supplies nine columns for the budget protection prices of a general price list, with headers
 * from GeneralPriceList_Res. Instead of getValueAt it implements getValueAtColumn, which takes the
 * row's child object directly rather than a row index. Product and size are each shown as code
 * plus description in the current language.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the budget protection prices of a general price list: product, size, price
 * component, price, start date, system user, timestamp.
 */
public final class GeneralBgProtectionPriceTableModel extends ABSPOActiveChildTableModel {

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public int getColumnCount() {
		return 9;
	}

	public String getColumnName(int col) {
		// Keys are indexed by column, so their order must match the cases of getValueAtColumn; an
		// index of 9 or more gets null, not an empty string.
		String[] keys = { "Code", "Description", "Size_Code", "Size_Descr", "PriceComponent", "Price", "Start_Date",
				"System_user", "Timestamp" };
		return col < keys.length ? res.getString(keys[col]) : null;
	}

	public Class getColumnClass(int col) {
		switch (col) {
		case 4:
			return Integer.class;
		case 5:
			return Double.class;
		case 6:
			// The start date is java.sql.Date; columns 0 to 3 and 7 fall through to String.
			return java.sql.Date.class;
		case 8:
			return java.sql.Timestamp.class;
		default:
			return String.class;
		}
	}

	protected Object getValueAtColumn(IPOChild poChild, int col) {
		// The cast is unchecked, so the child passed in must be a GeneralBgProtectionPrice.
		GeneralBgProtectionPrice gp = (GeneralBgProtectionPrice) poChild;
		switch (col) {
		case 0:
			return gp.getProduct() == null ? null : gp.getProduct().getCode();
		case 1:
			// Null when either the product or its description in the current language is missing,
			// both checked before the text is read.
			return gp.getProduct() == null || gp.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? null
					: gp.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return gp.getSizeDefinition() == null ? null : gp.getSizeDefinition().getCode();
		case 3:
			return gp.getSizeDefinition() == null || gp.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) == null ? null
					: gp.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 4:
			return gp.getPriceComponent();
		case 5:
			return gp.getPrice();
		case 6:
			return gp.getStartDate();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(gp.getSystemUserID());
		case 8:
			return gp.getTimestamp();
		default:
			return null;
		}
	}
}
