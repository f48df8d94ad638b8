package obvatia.models.customer;

import obvatia.bl.customer.PatientDays;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.text.DateFormatSymbols;

import javax.swing.JPanel;

/**
 * Patient days of a customer's distribution points for a year: distribution point number, description
 * and row total, then one editable column per month (or per week in the weekly layout).
 */
public class PatientDaysPerMonthTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PatientDaysPerMonth_Res");
	private boolean weeklyModel;
	private int year;
	private JPanel parentPanel;

	public boolean isWeeklyModel() {
		return weeklyModel;
	}

	public void setWeeklyModel(boolean weeklyModel) {
		this.weeklyModel = weeklyModel;
		fireTableStructureChanged();
	}

	public void setYear(int year) {
		int oldSlotCount = getSlotCount();
		this.year = year;
		if (getSlotCount() != oldSlotCount) {
			fireTableStructureChanged();
		}
	}

	public void setParentPanel(JPanel parentPanel) {
		this.parentPanel = parentPanel;
	}

	public JPanel getParentPanel() {
		return parentPanel;
	}

	/** number of month or week columns */
	private int getSlotCount() {
		return weeklyModel ? Math.max(52, ABSUtil.getWeeksInYear(year)) : 12;
	}

	@Override
	public int getColumnCount() {
		return 3 + getSlotCount();
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDistributionPoint");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colTotal");
		default:
			if (weeklyModel) {
				return res.getString("colWeek") + " " + (col - 2);
			}
			return new DateFormatSymbols().getShortMonths()[col - 3];
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return String.class;
		default:
			return Integer.class;
		}
	}

	/** Only the month or week columns are edited; in the weekly layout only the weeks that were read. */
	@Override
	public boolean isCellEditable(int row, int col) {
		if (col < 3) {
			return false;
		}
		PatientDays pd = (PatientDays) getObjectAt(row);
		if (pd.isWeekly()) {
			return col - 2 >= pd.getFromWeek() && col - 2 <= pd.getToWeek();
		}
		return true;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PatientDays)) {
			return null;
		}
		PatientDays pd = (PatientDays) getObjectAt(row);
		switch (col) {
		case 0:
			return pd.getDistributionPoint() != null ? Long.valueOf(pd.getDistributionPoint().getDistributionPointNumber()) : null;
		case 1:
			return pd.getDistributionPoint() != null ? pd.getDistributionPoint().getDescription() : "";
		case 2:
			return Integer.valueOf(getRowTotal(pd));
		default:
			return Integer.valueOf(pd.getPatientDay(col - 3));
		}
	}

	/** A new value is stored in its month or week and marks the row for saving ('U'). */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col < 3) {
			return;
		}
		PatientDays pd = (PatientDays) getObjectAt(row);
		int v = value instanceof Number ? ((Number) value).intValue() : 0;
		if (pd.getPatientDay(col - 3) != v) {
			pd.setPatientDay(col - 3, v);
			pd.setDbFlag('U');
			fireTableRowsUpdated(row, row);
		}
	}

	private int getRowTotal(PatientDays pd) {
		int total = 0;
		for (int i = 0; i < getSlotCount(); i++) {
			total += pd.getPatientDay(i);
		}
		return total;
	}

	/** The footer shows "Total" under the description and the sum of every number column. */
	@Override
	public Object getColumnFooterValue(int col) {
		if (col == 0) {
			return "";
		}
		if (col == 1) {
			return res.getString("colTotal");
		}
		int sum = 0;
		for (int i = 0; i < getRowCount(); i++) {
			sum += ((Integer) getValueAt(i, col)).intValue();
		}
		return Integer.valueOf(sum);
	}
}
