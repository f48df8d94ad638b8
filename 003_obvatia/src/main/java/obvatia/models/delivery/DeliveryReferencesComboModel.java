package obvatia.models.delivery;

import obvatia.swing.table.ABSPOTableModel;

import java.util.ArrayList;

/**
 * Combo model of the references (external order numbers) of a customer's packing notes; each row
 * is the reference text.
 */
public class DeliveryReferencesComboModel extends ABSPOTableModel {

	public DeliveryReferencesComboModel(ArrayList references) {
		super(references == null ? new ArrayList() : references);
	}

	public int getColumnCount() {
		return 1;
	}

	public String getColumnName(int col) {
		return "";
	}

	public Object getValueAt(int row, int col) {
		Object reference = getObjectAt(row);
		return reference == null || reference.equals(nullValue) ? null : reference;
	}
}
