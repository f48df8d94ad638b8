package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ARTransaction rows: invoice number, applied amount, currency code, bill to
 * customer lin k name.
 */
public class ApplyCashAppliedToDebitsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInvoiceNumber");
		case 1:
			return res.getString("colAppliedAmount");
		case 2:
			return res.getString("colCurrencyCode");
		case 3:
			return res.getString("colBillToCustomerLinKName");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Double.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ARTransaction)) {
			return null;
		}
		ARTransaction arTransaction = (ARTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			return arTransaction.getInvoiceNumber();
		case 1:
			return arTransaction.getAppliedAmount();
		case 2:
			return arTransaction.getCurrency() == null ? null : arTransaction.getCurrency().getCode();
		case 3:
			return arTransaction.getBillToCustomerLinK() == null
					? null : arTransaction.getBillToCustomerLinK().getName();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "invoiceNumber";
		case 1:
			return "appliedAmount";
		case 2:
			return "currency.code";
		case 3:
			return "billToCustomerLinK.name";
		default:
			return null;
		}
	}

	public void setAnythingEdited(boolean anythingEdited) {
		isAnythingEdited = anythingEdited;
	}
}
