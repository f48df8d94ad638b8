/*
 * Shows each row's ContractWearerFuncBrand link through its wearer function, so both columns come
 * from that function and are reported as String.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractWearerFuncBrand;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Code and description of the wearer functions linked to a contract brand.
 */
public class ContractWearerFuncBrandTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractBrand_Res");

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("colCode");
		case 1: return res.getString("colDescription");
		// Columns other than 0 and 1 have an empty heading.
		default: return "";
		}
	}

	public Class getColumnClass(int col) {
		return String.class;
	}

	public Object getValueAt(int row, int col) {
		// A row object that is not a ContractWearerFuncBrand, null included, gives a null value
		// and so an empty cell.
		if (!(getObjectAt(row) instanceof ContractWearerFuncBrand)) {
			return null;
		}
		ContractWearerFuncBrand link = (ContractWearerFuncBrand) getObjectAt(row);
		// A link without a wearer function also shows blank in both columns.
		if (link.getContractWearerFunction() == null) {
			return null;
		}
		switch (col) {
		case 0: return link.getContractWearerFunction().getCode();
		case 1: return link.getContractWearerFunction().getDescription();
		default: return null;
		}
	}
}
