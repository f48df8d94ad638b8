package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ARTransaction rows: invoice number, applied amount, bill to customer lin k name,
 * age, amount.
 */
public class UnapplyPaymentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplicationUnapply_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInvoiceNumber");
		case 1:
			return res.getString("colAppliedAmount");
		case 2:
			return res.getString("colBillToCustomerLinKName");
		case 3:
			return res.getString("colAge");
		case 4:
			return res.getString("colAmount");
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
			return Integer.class;
		case 4:
			return Double.class;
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
			return arTransaction.getBillToCustomerLinK() == null
					? null : arTransaction.getBillToCustomerLinK().getName();
		case 3:
			return arTransaction.getAge();
		case 4:
			return arTransaction.getAmount();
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
			return "billToCustomerLinK.name";
		case 3:
			return "age";
		case 4:
			return "amount";
		default:
			return null;
		}
	}
}
