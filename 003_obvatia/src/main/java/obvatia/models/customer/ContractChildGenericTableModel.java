/*
 * Shows any ContractChildGeneric subtype in two String columns, code and description, with titles
 * from ContractComponents_Res. The type parameter T is not used in the class body. Because
 * getValueAt checks against the raw ContractChildGeneric type, a model declared for one subtype
 * still displays any ContractChildGeneric row it holds.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractChildGeneric;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table of the generic children of a contract (brands, quality marks, ...): code and description.
 */
public class ContractChildGenericTableModel<T extends ContractChildGeneric<?, ?>> extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows, or objects that are not ContractChildGeneric, give null in both columns.
		if (!(getObjectAt(row) instanceof ContractChildGeneric)) {
			return null;
		}
		ContractChildGeneric<?, ?> child = (ContractChildGeneric<?, ?>) getObjectAt(row);
		switch (col) {
		case 0:
			return child.getCode();
		case 1:
			return child.getDescription();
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
		default:
			return null;
		}
	}
}
