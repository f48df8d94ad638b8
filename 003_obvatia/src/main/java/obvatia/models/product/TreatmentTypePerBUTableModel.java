/*
 * Shows TreatmentTypePerBU rows in three columns: the linked treatment type's code, its
 * description for the current language, and the register-by-default flag as a Boolean. Headers
 * come from the TreatmentTypesPerBU_Res bundle, and the third reuses a checkbox label key.
 * getValueAt returns null for rows that are not TreatmentTypePerBU. Only column 0 has a property
 * path.
 */
package obvatia.models.product;

import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.models.POSequenceTableModel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of TreatmentTypePerBU rows, in their sequence (POSequenceTable moves them): treatment
 * type code and description, register by default.
 */
public class TreatmentTypePerBUTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentTypesPerBU_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTreatmentTypeCode");
		case 1:
			return res.getString("colTreatmentTypeDescription");
		case 2:
			return res.getString("cbRegisterByDefault_Text");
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
		case 2:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof TreatmentTypePerBU)) {
			return null;
		}
		TreatmentTypePerBU treatmentTypePerBU = (TreatmentTypePerBU) getObjectAt(row);
		switch (col) {
		case 0:
			return treatmentTypePerBU.getTreatmentType() == null
					? null : treatmentTypePerBU.getTreatmentType().getCode();
		case 1:
			// A missing treatment type or a missing description for the current language leaves
			// the cell null; the || short-circuits, so getDescription is never called on a null
			// type.
			return treatmentTypePerBU.getTreatmentType() == null
					|| treatmentTypePerBU.getTreatmentType().getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : treatmentTypePerBU.getTreatmentType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return Boolean.valueOf(treatmentTypePerBU.isRegisterByDefault());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "treatmentType.code";
		default:
			// Columns 1 and 2 have no property path and return null.
			return null;
		}
	}
}
