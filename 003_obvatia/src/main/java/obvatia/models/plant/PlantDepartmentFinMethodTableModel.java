/*
 * Shows PlantDepartmentFinMethod rows as two string columns, code and description, with headers
 * from the Plant_Res bundle. The description is taken for the language currently set in
 * ABSSettings.
 */
package obvatia.models.plant;

import obvatia.bl.plant.PlantDepartmentFinMethod;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of PlantDepartmentFinMethod rows: code, description of the finishing method.
 */
public class PlantDepartmentFinMethodTableModel extends ABSPOChildTableModel {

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
			return res.getString("colDescription");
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
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or other row types give null.
		if (!(getObjectAt(row) instanceof PlantDepartmentFinMethod)) {
			return null;
		}
		PlantDepartmentFinMethod finishingMethod = (PlantDepartmentFinMethod) getObjectAt(row);
		switch (col) {
		case 0:
			return finishingMethod.getCode();
		case 1:
			// The current-language description is fetched twice; when there is none for that
			// language the cell is null.
			return finishingMethod.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : finishingMethod.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		default:
			return null;
		}
	}
}
