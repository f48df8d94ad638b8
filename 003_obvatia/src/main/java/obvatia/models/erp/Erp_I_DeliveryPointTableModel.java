package obvatia.models.erp;

import obvatia.bl.erp.Erp_I_DeliveryPoint;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of Erp_I_DeliveryPoint rows: customer exists.
 */
public class Erp_I_DeliveryPointTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ErpCustomerIntegration_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerExists");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof Erp_I_DeliveryPoint)) {
			return null;
		}
		Erp_I_DeliveryPoint erp_I_DeliveryPoint = (Erp_I_DeliveryPoint) getObjectAt(row);
		switch (col) {
		case 0:
			return erp_I_DeliveryPoint.isCustomerExists();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customerExists";
		default:
			return null;
		}
	}
}
