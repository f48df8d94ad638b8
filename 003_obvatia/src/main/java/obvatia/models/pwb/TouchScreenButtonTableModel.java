/*
 * Renders TouchScreenPage rows as application code, user name and timestamp, with headers from
 * TouchScreenButton_Res. A static factory and a nested group model build the application code
 * choices: each enabled flag adds one code with its localized text, in a fixed order.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.TouchScreenPage;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of TouchScreenPage rows: application code, system user, timestamp.
 */
public class TouchScreenButtonTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TouchScreenButton_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colApplicationCode");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// Column 0 holds the numeric application code, so it is typed Integer.
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof TouchScreenPage)) {
			return null;
		}
		TouchScreenPage touchScreenPage = (TouchScreenPage) getObjectAt(row);
		switch (col) {
		case 0:
			return touchScreenPage.getApplicationCode();
		case 1:
			// The user name is resolved through the proxy singleton on each read.
			return ProxyAppServer.getInstance().getSysUserName(touchScreenPage.getSystemUserID());
		case 2:
			return touchScreenPage.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the application code column has a property path.
		switch (col) {
		case 0:
			return "applicationCode";
		default:
			return null;
		}
	}

	/**
	 * The touch screen applications the plant's modules allow: 1 residential items (PWB), 2 soil
	 * counting (TSSoil), 3 service charge registration (VariableServices).
	 */
	public static TouchScreenAppRBGroup getAppliComboGroup(boolean hasVariableServices, boolean hasPWB, boolean hasTSSoil) {
		return new TouchScreenAppRBGroup(hasVariableServices, hasPWB, hasTSSoil);
	}

	/** The application codes of touch screen pages, as chosen by getAppliComboGroup. */
	public static class TouchScreenAppRBGroup extends ABSRBBtnGroupModel {
		/**
		 * Codes are added in the fixed order 1, 2, 3 whatever the parameter order; for example
		 * hasVariableServices true, hasPWB false and hasTSSoil true give values 2 and 3, with
		 * texts from the keys touchscreen_appli_2 and touchscreen_appli_3. With all three flags
		 * false, both arrays are empty.
		 */
		public TouchScreenAppRBGroup(boolean hasVariableServices, boolean hasPWB, boolean hasTSSoil) {
			// The nested class is static and cannot read the outer instance's res field, so it
			// loads the same bundle itself.
			ABSResourceBundle res = ABSResourceBundle.getBundle("TouchScreenButton_Res");
			java.util.ArrayList<Integer> values = new java.util.ArrayList<Integer>();
			if (hasPWB) {
				values.add(1);
			}
			if (hasTSSoil) {
				values.add(2);
			}
			if (hasVariableServices) {
				values.add(3);
			}
			// The inherited optionValues and optionText arrays are sized together and filled at
			// the same index, keeping each value paired with its text.
			optionValues = new int[values.size()];
			optionText = new String[values.size()];
			for (int i = 0; i < values.size(); i++) {
				optionValues[i] = values.get(i);
				optionText[i] = res.getString("touchscreen_appli_" + values.get(i));
			}
		}
	}
}
