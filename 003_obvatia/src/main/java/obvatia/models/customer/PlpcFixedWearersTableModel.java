/*
 * Lists PlpcFixedWearers rows in six columns: start and end date, the linked cost center's code,
 * the number of changes and of wearers, then the cost center's description. It extends the
 * child-row table model, and headings come from the ProductListPerCustomer_Res bundle.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of PlpcFixedWearers rows: start date, end date, cost center code, nr of changes, nr
 * of wearers, cost center description.
 */
public class PlpcFixedWearersTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStartDate");
		case 1:
			return res.getString("colEndDate");
		case 2:
			return res.getString("colCostCenterCode");
		case 3:
			return res.getString("colNrOfChanges");
		case 4:
			return res.getString("colNrOfWearers");
		case 5:
			return res.getString("colCostCenterDescription");
		default:
			return "";
		}
	}

	/**
	 * The dates are Date and the two counts Integer; both cost center columns are String, the
	 * description through the default case.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return Date.class;
		case 2:
			return String.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Anything other than a PlpcFixedWearers row, null included, shows empty.
		if (!(getObjectAt(row) instanceof PlpcFixedWearers)) {
			return null;
		}
		PlpcFixedWearers plpcFixedWearers = (PlpcFixedWearers) getObjectAt(row);
		switch (col) {
		case 0:
			return plpcFixedWearers.getStartDate();
		case 1:
			return plpcFixedWearers.getEndDate();
		case 2:
			// Code and description both come from the linked cost center, so a row without one is
			// empty in both columns.
			return plpcFixedWearers.getCostCenter() == null
					? null : plpcFixedWearers.getCostCenter().getCode();
		case 3:
			return plpcFixedWearers.getNrOfChanges();
		case 4:
			return plpcFixedWearers.getNrOfWearers();
		case 5:
			return plpcFixedWearers.getCostCenter() == null
					? null : plpcFixedWearers.getCostCenter().getDescription();
		default:
			return null;
		}
	}

	/**
	 * The cost center code has a dotted path into the linked object, but its description in column
	 * 5 has none and returns null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "startDate";
		case 1:
			return "endDate";
		case 2:
			return "costCenter.code";
		case 3:
			return "nrOfChanges";
		case 4:
			return "nrOfWearers";
		default:
			return null;
		}
	}
}
