package obvatia.models.customer;

import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ResValSchemeDefinition rows: definition type, end percentage, fixed percentage,
 * range end, range start, start percentage.
 */
public class ResValSchemeDefinitionTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ResidualValueScheme_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDefinitionType");
		case 1:
			return res.getString("colEndPercentage");
		case 2:
			return res.getString("colFixedPercentage");
		case 3:
			return res.getString("colRangeEnd");
		case 4:
			return res.getString("colRangeStart");
		case 5:
			return res.getString("colStartPercentage");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return Double.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ResValSchemeDefinition)) {
			return null;
		}
		ResValSchemeDefinition resValSchemeDefinition = (ResValSchemeDefinition) getObjectAt(row);
		switch (col) {
		case 0:
			return resValSchemeDefinition.getDefinitionType();
		case 1:
			return resValSchemeDefinition.getEndPercentage();
		case 2:
			return resValSchemeDefinition.getFixedPercentage();
		case 3:
			return resValSchemeDefinition.getRangeEnd();
		case 4:
			return resValSchemeDefinition.getRangeStart();
		case 5:
			return resValSchemeDefinition.getStartPercentage();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "definitionType";
		case 1:
			return "endPercentage";
		case 2:
			return "fixedPercentage";
		case 3:
			return "rangeEnd";
		case 4:
			return "rangeStart";
		case 5:
			return "startPercentage";
		default:
			return null;
		}
	}
}
