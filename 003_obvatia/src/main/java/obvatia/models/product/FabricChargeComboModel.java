/*
 * Lists FabricCharge objects in a two-column combo, showing the charge and the charge date, with
 * headers from FabricCharge_Res. Only the no-argument constructor exists, so rows are set through
 * the inherited model.
 */
package obvatia.models.product;

import obvatia.bl.product.FabricCharge;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Combo model of FabricCharge rows: charge, charge date.
 * The empty placeholder row shows as empty in every column.
 */
public class FabricChargeComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FabricCharge_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCharge");
		case 1:
			return res.getString("colChargeDate");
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
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Apart from null and the nullValue placeholder, rows must be FabricCharge objects, or the
		// cast below throws ClassCastException.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		FabricCharge fabricCharge = (FabricCharge) getObjectAt(row);
		switch (col) {
		case 0:
			return fabricCharge.getCharge();
		case 1:
			// Matches the Date class declared for column 1.
			return fabricCharge.getChargeDate();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "charge";
		case 1:
			return "chargeDate";
		default:
			return null;
		}
	}
}
