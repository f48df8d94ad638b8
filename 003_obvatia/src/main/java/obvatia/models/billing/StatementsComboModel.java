/*
 * Lists InvoiceHeader rows as statements in a two-column combo: the statement number as a Long,
 * then the statement date.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of statements (statement headers): statement number and date.
 */
public class StatementsComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int col) {
		// Any index other than 0, out-of-range ones included, is treated as the date column here
		// and in the methods below.
		return col == 0 ? res.getString("Statement") : res.getString("colStatementDate");
	}

	public Class getColumnClass(int col) {
		return col == 0 ? Long.class : java.sql.Date.class;
	}

	public Object getValueAt(int row, int col) {
		// Rows that are null or not an InvoiceHeader show null in both columns.
		if (!(getObjectAt(row) instanceof InvoiceHeader)) {
			return null;
		}
		InvoiceHeader statement = (InvoiceHeader) getObjectAt(row);
		// The invoice number goes through Long.valueOf so the value matches the Long column class
		// declared for column 0.
		return col == 0 ? (Object) Long.valueOf(statement.getInvoiceNumber()) : statement.getInvoiceDate();
	}

	public String getColumnProperty(int col) {
		return col == 0 ? "invoiceNumber" : "invoiceDate";
	}
}
