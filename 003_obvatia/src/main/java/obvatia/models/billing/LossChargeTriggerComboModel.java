package obvatia.models.billing;

import obvatia.swing.table.ABSPOTableModel;

import java.util.ArrayList;

/**
 * Combo model of the loss charge triggers, one column with the trigger's text.
 */
public class LossChargeTriggerComboModel extends ABSPOTableModel {

	public LossChargeTriggerComboModel(ArrayList triggers) {
		super(triggers);
	}

	public int getColumnCount() {
		return 1;
	}

	public String getColumnName(int col) {
		return "";
	}

	public Object getValueAt(int row, int col) {
		Object trigger = getObjectAt(row);
		return trigger == null || trigger.equals(nullValue) ? null : trigger.toString();
	}
}
