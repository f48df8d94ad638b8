package obvatia.models.customer;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;


/**
 * Table model of StandardDelivery rows, a customer's consumption points: the department's number and description
 * and the consumption point's number and description (StandardDeliveryTable greys 0 and 1 for an inactive department,
 * 2 and 3 for an inactive consumption point).
 */
public class StandardDeliveryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

	/** the standard delivery table's modules: SHL database, web planned data */
	private final boolean isSHL;
	private final boolean hasWebPlannedData;

	public StandardDeliveryTableModel() {
		this(false, false);
	}

	public StandardDeliveryTableModel(boolean isSHL, boolean hasWebPlannedData) {
		this.isSHL = isSHL;
		this.hasWebPlannedData = hasWebPlannedData;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDepartmentNumber");
		case 1:
			return res.getString("colDepartmentDescription");
		case 2:
			return res.getString("colDistributionPointDistributionPointNumber");
		case 3:
			return res.getString("colDistributionPointDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 0 || col == 2 ? Long.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof StandardDelivery)) {
			return null;
		}
		DistributionPoint dp = ((StandardDelivery) getObjectAt(row)).getDistributionPoint();
		if (dp == null || (col < 2 && dp.getDepartment() == null)) {
			return null;
		}
		switch (col) {
		case 0:
			return dp.getDepartment().getNumber();
		case 1:
			return dp.getDepartment().getDescription();
		case 2:
			return dp.getDistributionPointNumber();
		case 3:
			return dp.getDescription();
		default:
			return null;
		}
	}
}
