/*
 * Shows ARTransaction rows in eight columns, reading each cell from the row on demand: the
 * transaction type's description in the current language, invoice number, transaction date,
 * bill-to customer number and name, apply date, applied amount and transaction amount. Each read
 * that crosses to another object is checked for null first, so a row with no type or no bill-to
 * customer renders with those cells empty.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of the debits a payment was applied to (ARTransaction rows, one per application):
 * transaction type, invoice number, transaction date, bill to customer number and name, the date
 * of the application, the amount applied and the amount of the debit, the last two rendered as
 * amounts by UnapplyPaymentTable.
 */
public class UnapplyPaymentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplicationUnapply_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTransactionType");
		case 1:
			return res.getString("colInvoiceNumber");
		case 2:
			return res.getString("colDate");
		case 3:
			return res.getString("colCustomerNumber");
		case 4:
			return res.getString("colBillToCustomerLinKName");
		case 5:
			return res.getString("colApplyDate");
		case 6:
			return res.getString("colAppliedAmount");
		case 7:
			return res.getString("colAmount");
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
			return Long.class;
		case 2:
			return Date.class;
		case 3:
			return Long.class;
		case 4:
			return String.class;
		case 5:
			return Date.class;
		case 6:
			return Double.class;
		case 7:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are null or not an ARTransaction show null in every column.
		if (!(getObjectAt(row) instanceof ARTransaction)) {
			return null;
		}
		ARTransaction arTransaction = (ARTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			// The type column needs both a transaction type and a description for the current
			// language; if either is missing the cell is null.
			if (arTransaction.getARTransactionType() == null
					|| arTransaction.getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()) == null) {
				return null;
			}
			return arTransaction.getARTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 1:
			return arTransaction.getInvoiceNumber();
		case 2:
			return arTransaction.getArtransactionDate();
		case 3:
			// Columns 3 and 4 are empty when the transaction has no bill-to customer link.
			return arTransaction.getBillToCustomerLinK() == null
					? null : arTransaction.getBillToCustomerLinK().getCustomerNumber();
		case 4:
			return arTransaction.getBillToCustomerLinK() == null
					? null : arTransaction.getBillToCustomerLinK().getName();
		case 5:
			return arTransaction.getLastApplyDate();
		case 6:
			return arTransaction.getAppliedAmount();
		case 7:
			return arTransaction.getAmount();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Column 0 has no case and falls to the default, so the type description has no property
		// path; columns 1 to 7 name the bean properties that getValueAt reads, with dotted paths
		// through the customer link.
		switch (col) {
		case 1:
			return "invoiceNumber";
		case 2:
			return "artransactionDate";
		case 3:
			return "billToCustomerLinK.customerNumber";
		case 4:
			return "billToCustomerLinK.name";
		case 5:
			return "lastApplyDate";
		case 6:
			return "appliedAmount";
		case 7:
			return "amount";
		default:
			return null;
		}
	}
}
