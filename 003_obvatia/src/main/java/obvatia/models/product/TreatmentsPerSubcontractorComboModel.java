package obvatia.models.product;

import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of TreatmentsPerSubcontractor rows: plant code, subcontractor name.
 * The empty placeholder row shows as empty in every column.
 */
public class TreatmentsPerSubcontractorComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentsPerSubcontractor_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("colSubcontractorName");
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
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		TreatmentsPerSubcontractor treatmentsPerSubcontractor = (TreatmentsPerSubcontractor) getObjectAt(row);
		switch (col) {
		case 0:
			return treatmentsPerSubcontractor.getPlant() == null
					? null : treatmentsPerSubcontractor.getPlant().getCode();
		case 1:
			return treatmentsPerSubcontractor.getSubcontractor() == null
					? null : treatmentsPerSubcontractor.getSubcontractor().getName();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "plant.code";
		case 1:
			return "subcontractor.name";
		default:
			return null;
		}
	}
}
