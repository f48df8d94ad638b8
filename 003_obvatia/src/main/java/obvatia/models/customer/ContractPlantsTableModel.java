/*
 * Shows PlantsPerRSContract objects in two String columns, code and name, with titles from the
 * Plant_Res bundle under the keys colCode and Name. Each column maps to the property of the same
 * name, code or name, in getColumnProperty.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PlantsPerRSContract;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of PlantsPerRSContract rows: the plant's code and name.
 */
public class ContractPlantsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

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
			return res.getString("Name");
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
		// Null rows or objects of other types give null in both columns.
		if (!(getObjectAt(row) instanceof PlantsPerRSContract)) {
			return null;
		}
		PlantsPerRSContract plantsPerRSContract = (PlantsPerRSContract) getObjectAt(row);
		switch (col) {
		case 0:
			return plantsPerRSContract.getCode();
		case 1:
			return plantsPerRSContract.getName();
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
			return "name";
		default:
			return null;
		}
	}
}
