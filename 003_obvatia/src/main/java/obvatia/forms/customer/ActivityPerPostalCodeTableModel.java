/*
 * A table model that shows, per row, a postal code activity: the activity code and its description
 * in the current language, the names of its two sales employees, and the postal code. getValueAt
 * guards every nested object, so a missing activity, employee or postal code shows as an empty
 * cell.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.PostalCodeActivities;
import obvatia.bl.plant.Employee;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The activities of a postal code: the activity and the two sales employees who serve it.
 */
public class ActivityPerPostalCodeTableModel extends ABSPOChildTableModel {

	/**
	 * Being transient, the bundle is left out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ActivityPerPostalCode_Res");

	@Override
	public int getColumnCount() {
		// Five columns, matching cases 0 to 4 in getColumnName and getValueAt.
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActivityCode");
		case 1:
			return res.getString("lblActivity");
		case 2:
			return res.getString("lblSalesEmpl1");
		case 3:
			return res.getString("lblSalesEmpl2");
		case 4:
			return res.getString("lblPostalCode");
		default:
			return "";
		}
	}

	/**
	 * Returns null for a missing employee, so the cell stays blank.
	 */
	private static String name(Employee e) {
		return e == null ? null : e.getName();
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a PostalCodeActivities object shows null in every column.
		if (!(getObjectAt(row) instanceof PostalCodeActivities))
			return null;
		PostalCodeActivities pca = (PostalCodeActivities) getObjectAt(row);
		switch (col) {
		case 0:
			return pca.getActivity() == null ? null : pca.getActivity().getCode();
		case 1:
			// The description is looked up in the current language and is null when the activity
			// or that description is missing.
			return pca.getActivity() == null || pca.getActivity().getDescription(ABSSettings.getCurrentLanguage()) == null ? null
					: pca.getActivity().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return name(pca.getSalesEmployee1());
		case 3:
			return name(pca.getSalesEmployee2());
		case 4:
			return pca.getPostalCode() == null ? null : pca.getPostalCode().getPostalCode();
		default:
			return null;
		}
	}
}
