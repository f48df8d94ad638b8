package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;


/**
 * Combo model of ARTransaction rows: ar transaction type code, age.
 * The empty placeholder row shows as empty in every column.
 */
public class ARTransactionComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ARTransaction_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colARTransactionTypeCode");
		case 1:
			return res.getString("colAge");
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
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		ARTransaction aRTransaction = (ARTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			return aRTransaction.getARTransactionType() == null ? null : aRTransaction.getARTransactionType().getCode();
		case 1:
			return aRTransaction.getAge();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "aRTransactionType.code";
		case 1:
			return "age";
		default:
			return null;
		}
	}
}
