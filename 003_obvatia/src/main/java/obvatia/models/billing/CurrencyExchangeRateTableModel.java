package obvatia.models.billing;

import obvatia.bl.customer.CurrencyExchangeRate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * The exchange rates of a currency over time: base and exchange currency, rate (also in column 3
 * for the six-decimal renderer), the user and time of the last change, and the start date. Each
 * row is a list, as ExchangeRatesTable reads it: the ID first and the start date at index 3
 * (hidden), then the columns shown.
 */
public class CurrencyExchangeRateTableModel extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Currency_Res");

	public CurrencyExchangeRateTableModel() {
		addColumn(null, "ID", Long.class, false, null);
		addColumn(null, res.getString("colBaseCurrencyCode"), String.class, true, null);
		addColumn(null, res.getString("colExchangeCurrencyCode"), String.class, true, null);
		addColumn(null, res.getString("colStartDate"), java.sql.Date.class, false, null);
		addColumn(null, res.getString("colExchangeRate"), Double.class, true, null);
		addColumn(null, res.getString("colExchangeRate"), Double.class, true, null);
		addColumn(null, res.getString("colSystemUser"), String.class, true, null);
		addColumn(null, res.getString("colStartDate"), java.sql.Date.class, true, null);
		addColumn(null, res.getString("colTimestamp"), java.sql.Timestamp.class, true, null);
	}

	protected ArrayList mapObjectToRow(Object obj) {
		CurrencyExchangeRate o = (CurrencyExchangeRate) obj;
		ArrayList row = new ArrayList(9);
		row.add(Long.valueOf(o.getID()));
		row.add(o.getBaseCurrency() == null ? null : o.getBaseCurrency().getCode());
		row.add(o.getExchangeCurrency() == null ? null : o.getExchangeCurrency().getCode());
		row.add(o.getStartDate());
		row.add(Double.valueOf(o.getExchangeRate()));
		row.add(Double.valueOf(o.getExchangeRate()));
		row.add(ProxyAppServer.getInstance().getSysUserName(o.getSystemUserID()));
		row.add(o.getStartDate());
		row.add(o.getTimestamp());
		return row;
	}
}
