/*
 * Shows Country objects in six columns: code, description, default currency code, the define-tax
 * flag, last system user and timestamp. getValueAt checks the row's type and reads the matching
 * getter, following the currency reference for its code and resolving the user ID through
 * ProxyAppServer. Headers come from Country_Res. getColumnProperty maps the first four columns to
 * bean property paths, including the nested one for the currency.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Country;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Country rows: code, description, default currency code, define tax, system user,
 * timestamp.
 */
public class CountryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colDefaultCurrencyCode");
		case 3:
			return res.getString("colDefineTax");
		case 4:
			return res.getString("colSystemUser");
		case 5:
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
			return Boolean.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof is false for null as well, so blank or foreign rows give empty cells instead
		// of a failed cast.
		if (!(getObjectAt(row) instanceof Country)) {
			return null;
		}
		Country country = (Country) getObjectAt(row);
		switch (col) {
		case 0:
			return country.getCode();
		case 1:
			return country.getDescription();
		case 2:
			// A country without a default currency shows an empty cell instead of throwing on
			// getCode.
			return country.getDefaultCurrency() == null ? null : country.getDefaultCurrency().getCode();
		case 3:
			// The flag boxes to Boolean, matching column 3's class, which JTable shows as a check
			// box by default.
			return country.isDefineTax();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(country.getSystemUserID());
		case 5:
			return country.getTimestamp();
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
			// A nested path through the currency object, matching the value shown in column 2.
			return "defaultCurrency.code";
		case 3:
			return "defineTax";
		// The user and timestamp columns return null, so they have no property name.
		default:
			return null;
		}
	}
}
