/*
 * Reuses the price history table of PriceCogTableModel but replaces column 4: the COG-only flag
 * becomes an editable reason code. Reading column 4 goes through ContractCompliancyDetailsDialog
 * and wraps the result for the combo box. Writing column 4 reaches only ContractPrice and
 * CustomerPrepCharge rows. All other columns and edits are handed to the parent.
 */
package obvatia.models.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractPrice;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.forms.contract.ContractCompliancyDetailsDialog;
import obvatia.forms.garment.ReasonCodeComboBox;

/**
 * Prep charges per start date: as {@link PriceCogTableModel}, with the reason code of the charge in
 * column 4.
 */
public class PricePrepChargeTableModel extends PriceCogTableModel {

	public String getColumnName(int col) {
		return col == 4 ? res.getString("colReasonCode") : super.getColumnName(col);
	}

	public Class getColumnClass(int col) {
		return col == 4 ? ReasonCodeComboBox.ReasonCodeForCombo.class : super.getColumnClass(col);
	}

	public boolean isCellEditable(int row, int col) {
		// Columns 2 and 3, the user and the timestamp, stay read-only as in the parent.
		return col <= 1 || col == 4;
	}

	protected Object getValueAtColumn(IPOChild poChild, int col) {
		if (col != 4) {
			return super.getValueAtColumn(poChild, col);
		}
		// A child that is not an IPOPrice, or a price without a reason code, shows an empty cell.
		ReasonCode rc = poChild instanceof IPOPrice ? ContractCompliancyDetailsDialog.getReasonCodeFromPrice((IPOPrice) poChild) : null;
		return rc == null ? null : new ReasonCodeComboBox.ReasonCodeForCombo(rc);
	}

	public void setValueAt(Object value, int row, int col) {
		Object obj = getObjectAt(row);
		// For any other row type, a column 4 edit falls through to the parent, whose setValueAt
		// handles only columns 0 and 1. It returns there without changing the row.
		if (col == 4 && (obj instanceof CustomerPrepCharge || obj instanceof ContractPrice)) {
			if (obj instanceof ContractPrice)
				((ContractPrice) obj).setReasonCode((ReasonCode) value);
			else
				((CustomerPrepCharge) obj).setReasonCode((ReasonCode) value);
			// Updates the row without an event, then fires one update for that row only, in the
			// same order the parent uses.
			updateObjectWithoutFire(row, obj);
			fireTableRowsUpdated(row, row);
		} else {
			super.setValueAt(value, row, col);
		}
	}
}
