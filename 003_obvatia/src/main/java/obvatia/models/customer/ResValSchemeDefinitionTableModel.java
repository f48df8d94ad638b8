package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the definitions of a residual value scheme (child rows of the scheme): definition
 * type, range start, range end, start percentage, end percentage, fixed percentage.
 */
public class ResValSchemeDefinitionTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ResidualValueScheme_Res");

	private static final String[] PROPERTIES = { "definitionType", "rangeStart", "rangeEnd", "startPercentage",
			"endPercentage", "fixedPercentage" };

	/** what the ranges count: weeks in circulation (1 and 3) or washes (2) */
	private int calculationBasis = 1;

	public ResValSchemeDefinitionTableModel() {
	}

	public ResValSchemeDefinitionTableModel(int calculationBasis) {
		this.calculationBasis = calculationBasis;
	}

	/** the range columns are named after what they count */
	public void setCalculationBasis(int calculationBasis) {
		this.calculationBasis = calculationBasis;
		fireTableStructureChanged();
	}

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
			return res.getString(calculationBasis == 2 ? "colRangeStartWashes" : "colRangeStartWeeks");
		case 2:
			return res.getString(calculationBasis == 2 ? "colRangeEndWashes" : "colRangeEndWeeks");
		case 3:
			return res.getString("colStartPercentage");
		case 4:
			return res.getString("colEndPercentage");
		case 5:
			return res.getString("colFixedPercentage");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 5 ? Double.class : Integer.class;
	}

	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		ResValSchemeDefinition def = (ResValSchemeDefinition) poChild;
		switch (col) {
		case 0:
			return def.getDefinitionType();
		case 1:
			return def.getRangeStart();
		case 2:
			return def.getRangeEnd();
		case 3:
			return def.getStartPercentage();
		case 4:
			return def.getEndPercentage();
		case 5:
			return def.getFixedPercentage();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		return col >= 0 && col < PROPERTIES.length ? PROPERTIES[col] : null;
	}
}
