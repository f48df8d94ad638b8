package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of InvoiceHeaderCurrency rows: exchange rate, currency code, system user, timestamp.
 */
public class ForeignCurrenciesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceHeaderCurrency_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colExchangeRate");
		case 1:
			return res.getString("colCurrencyCode");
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
			return Double.class;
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
		if (!(getObjectAt(row) instanceof InvoiceHeaderCurrency)) {
			return null;
		}
		InvoiceHeaderCurrency invoiceHeaderCurrency = (InvoiceHeaderCurrency) getObjectAt(row);
		switch (col) {
		case 0:
			return invoiceHeaderCurrency.getExchangeRate();
		case 1:
			return invoiceHeaderCurrency.getCurrency() == null
					? null : invoiceHeaderCurrency.getCurrency().getCode();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(invoiceHeaderCurrency.getSystemUserID());
		case 3:
			return invoiceHeaderCurrency.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "exchangeRate";
		case 1:
			return "currency.code";
		default:
			return null;
		}
	}
}
