/*
 * Feeds a combo with the treatment types linked by TreatmentsPerSubcontractor rows. It reads the
 * code and the current-language description through each row's treatment type. Headers come from
 * TreatmentType_Res, and the property paths also go through treatmentType.
 */
package obvatia.models.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of TreatmentsPerSubcontractor rows, the treatments of one subcontractor: treatment type code and description.
 * The empty placeholder row shows as empty in every column.
 */
public class TreatmentsPerSubcontractorComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentType_Res");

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
		// Null is checked before equals, so a null row is never dereferenced; the nullValue
		// placeholder yields null cells.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		// Rows other than the placeholder must be TreatmentsPerSubcontractor; the unchecked cast
		// throws ClassCastException for any other object.
		TreatmentType treatmentType = ((TreatmentsPerSubcontractor) getObjectAt(row)).getTreatmentType();
		// Resolved once before the switch, so both columns handle a missing treatment type, or a
		// missing description for the current language, by returning null.
		DescriptionObject description = treatmentType == null ? null : treatmentType.getDescription(ABSSettings.getCurrentLanguage());
		switch (col) {
		case 0:
			return treatmentType == null ? null : treatmentType.getCode();
		case 1:
			return description == null ? null : description.getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "treatmentType.code";
		case 1:
			return "treatmentType.description";
		default:
			return null;
		}
	}
}
