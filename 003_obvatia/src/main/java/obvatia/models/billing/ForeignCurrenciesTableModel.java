/*
 * Shows an invoice header's amounts per currency. KEYS fixes both the number of columns and the
 * bundle key for each heading. getValueAt reads each row's object from the base model and boxes
 * the primitive fields, which are the currency type and the exchange rate. The class does not
 * override getColumnProperty.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

/**
 * An invoice header's amounts per currency (InvoiceHeaderCurrency rows): currency code, invoice currency type, total
 * amount without VAT, pre-billed amount, under-use amount, amount to pay, exchange rate and its date.
 */
public class ForeignCurrenciesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceHeaderCurrency_Res");

	/**
	 * The order here is the column order. It must match the indexes in getColumnClass and
	 * getValueAt: 0 code, 1 type, 2 to 5 amounts, 6 rate, 7 rate date.
	 */
	private static final String[] KEYS = { "colCurrencyCode", "colCurrencyType", "colTotalAmountExclVAT", "colPreBillAmount", "colUnderUseAmount",
			"colPayThisAmount", "colExchangeRate", "colExchangeRateDate" };

	@Override
	public int getColumnCount() {
		return KEYS.length;
	}

	@Override
	public String getColumnName(int col) {
		// No default case: a column outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		return res.getString(KEYS[col]);
	}

	@Override
	public Class getColumnClass(int col) {
		// Example: col 1 gives Integer, col 7 gives Date, and cols 2 to 6 fall through to Double.
		return col == 0 ? String.class : col == 1 ? Integer.class : col == 7 ? Date.class : Double.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof InvoiceHeaderCurrency)) {
			return null;
		}
		InvoiceHeaderCurrency ihc = (InvoiceHeaderCurrency) getObjectAt(row);
		switch (col) {
		case 0:
			return ihc.getCurrency() == null ? null : ihc.getCurrency().getCode();
		case 1:
			return Integer.valueOf(ihc.getInvoiceCurrencyType());
		case 2:
			return ihc.getTotalAmountExclVAT();
		case 3:
			return ihc.getPreBillAmount();
		case 4:
			return ihc.getUnderUseAmount();
		case 5:
			return ihc.getPayThisAmount();
		case 6:
			return Double.valueOf(ihc.getExchangeRate());
		default:
			// Catches column 7 and also any other index not handled above, so an out-of-range
			// column returns the date as well.
			return ihc.getExchangeRateDate();
		}
	}
}
