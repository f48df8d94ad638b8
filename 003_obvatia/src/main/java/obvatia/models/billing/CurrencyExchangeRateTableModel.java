package obvatia.models.billing;

import obvatia.bl.customer.CurrencyExchangeRate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The exchange rates of a currency over time: base and exchange currency, rate (also in column 3
 * for the six-decimal renderer), the user and time of the last change, and the start date.
 */
public class CurrencyExchangeRateTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Currency_Res");
	private static final String[] KEYS = { "colBaseCurrencyCode", "colExchangeCurrencyCode", "colExchangeRate",
			"colExchangeRate", "colSystemUser", "colStartDate", "colTimestamp" };

	public int getColumnCount() {
		return KEYS.length;
	}

	public String getColumnName(int col) {
		return res.getString(KEYS[col]);
	}

	public Class getColumnClass(int col) {
		switch (col) {
		case 2:
		case 3:
			return Double.class;
		case 5:
			return java.sql.Date.class;
		case 6:
			return java.sql.Timestamp.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CurrencyExchangeRate)) {
			return null;
		}
		CurrencyExchangeRate o = (CurrencyExchangeRate) getObjectAt(row);
		switch (col) {
		case 0:
			return o.getBaseCurrency() == null ? null : o.getBaseCurrency().getCode();
		case 1:
			return o.getExchangeCurrency() == null ? null : o.getExchangeCurrency().getCode();
		case 2:
		case 3:
			return Double.valueOf(o.getExchangeRate());
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(o.getSystemUserID());
		case 5:
			return o.getStartDate();
		case 6:
			return o.getTimestamp();
		default:
			return null;
		}
	}
}
