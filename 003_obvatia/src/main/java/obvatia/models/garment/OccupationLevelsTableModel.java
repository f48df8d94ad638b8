package obvatia.models.garment;

import obvatia.bl.garment.Budget2;
import obvatia.bl.garment.DepartmentWithBudget;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.text.DateFormatSymbols;

/**
 * The occupation levels (budgeted quantities) of departments for a budget unit and year: the
 * department's number and description, then one editable column per month. A changed month is
 * flagged 'U', or 'I' while it is not stored yet.
 */
public class OccupationLevelsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OccupationLevels_Res");
	private static final String[] MONTHS = new DateFormatSymbols().getShortMonths();

	public int getColumnCount() {
		return 14;
	}

	public String getColumnName(int col) {
		switch (col) {
			case 0: return res.getString("colNumber");
			case 1: return res.getString("colDescription");
			default: return MONTHS[col - 2];
		}
	}

	public Class getColumnClass(int col) {
		return col == 0 ? Long.class : col == 1 ? String.class : Integer.class;
	}

	public boolean isCellEditable(int row, int col) {
		return col >= 2 && getBudget(row, col) != null;
	}

	public Object getValueAt(int row, int col) {
		DepartmentWithBudget dwb = (DepartmentWithBudget) getObjectAt(row);
		if (col == 0) {
			return Long.valueOf(dwb.getNumber());
		}
		if (col == 1) {
			return dwb.getDescription();
		}
		Budget2 budget = getBudget(row, col);
		return budget == null ? null : budget.getQuantity();
	}

	public void setValueAt(Object value, int row, int col) {
		Budget2 budget = getBudget(row, col);
		if (budget == null) {
			return;
		}
		budget.setQuantity(value == null ? 0 : ((Number) value).intValue());
		budget.setDbFlag(budget.getID() > 0 ? 'U' : 'I');
		isAnythingEdited = true;
		fireTableCellUpdated(row, col);
	}

	/** @return the budget of the month of the column (2 is January), null when there is none */
	private Budget2 getBudget(int row, int col) {
		DepartmentWithBudget dwb = (DepartmentWithBudget) getObjectAt(row);
		if (dwb == null || dwb.getAllBudgets() == null) {
			return null;
		}
		for (Budget2 budget : dwb.getAllBudgets()) {
			if (budget.getMonth() == col - 1) {
				return budget;
			}
		}
		return null;
	}
}
