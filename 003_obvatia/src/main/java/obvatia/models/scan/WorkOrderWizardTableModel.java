package obvatia.models.scan;

import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOUniqueItemReturnToStock rows: residual value percentage, return action.
 */
public class WorkOrderWizardTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colResidualValuePercentage");
		case 1:
			return res.getString("colReturnAction");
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
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTOUniqueItemReturnToStock)) {
			return null;
		}
		DTOUniqueItemReturnToStock dtoUniqueItemReturnToStock = (DTOUniqueItemReturnToStock) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoUniqueItemReturnToStock.getResidualValuePercentage();
		case 1:
			return dtoUniqueItemReturnToStock.getReturnAction();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "residualValuePercentage";
		case 1:
			return "returnAction";
		default:
			return null;
		}
	}
}
