/*
 * Shows ProductListPerDistributionPoint rows in ten columns defined by two parallel arrays:
 * COLUMNS holds the header keys and PROPERTIES the dotted property paths for the same indexes.
 * getValueAt resolves the distribution point and its department once per call. It reads the
 * department and point fields from them, then reads the line's own settings and quantities.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the ProductListPerDistributionPoint rows of one product list line, as the server
 * loads them (ContractMgr.getAllPLPDPForPLPC): department number and description, distribution
 * point number and description, count sequence, holiday usage factor, ordering method, rental
 * quantity, on-site inventory quantity and free of charge quantity.
 */
public class RentalQtysTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	/**
	 * Must keep the same length and order as PROPERTIES and as the cases in getValueAt, since the
	 * column count comes from this array.
	 */
	private static final String[] COLUMNS = { "colDepartmentNumber", "colDepartmentDescription",
			"colDistributionPointDistributionPointNumber", "colDistributionPointDescription", "colCountSequence",
			"colHolydayUsageFactor", "colOrderingMethod", "colRentalQuantity", "colOnSiteQuantity",
			"colFreeOfChargeQuantity" };

	/**
	 * Index i names the property behind header i; for example, index 2 is
	 * distributionPoint.distributionPointNumber.
	 */
	private static final String[] PROPERTIES = { "distributionPoint.department.number",
			"distributionPoint.department.description", "distributionPoint.distributionPointNumber",
			"distributionPoint.description", "countSequence", "holydayUsageFactor", "orderingMethod", "rentalQuantity",
			"onSiteQuantity", "freeOfChargeQuantity" };

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int col) {
		return col < 0 || col >= COLUMNS.length ? "" : res.getString(COLUMNS[col]);
	}

	@Override
	public Class getColumnClass(int col) {
		// Department and distribution point numbers are Long and descriptions String, while
		// columns 4 to 9 all fall to Integer.
		switch (col) {
		case 0:
		case 2:
			return Long.class;
		case 1:
		case 3:
			return String.class;
		default:
			return Integer.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ProductListPerDistributionPoint)) {
			return null;
		}
		ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) getObjectAt(row);
		DistributionPoint dp = plpdp.getDistributionPoint();
		// A missing distribution point also leaves the department null, so columns 0 to 3 show
		// empty cells instead of failing.
		Department department = dp == null ? null : dp.getDepartment();
		switch (col) {
		case 0:
			return department == null ? null : department.getNumber();
		case 1:
			return department == null ? null : department.getDescription();
		case 2:
			return dp == null ? null : dp.getDistributionPointNumber();
		case 3:
			return dp == null ? null : dp.getDescription();
		case 4:
			return Integer.valueOf(plpdp.getCountSequence());
		case 5:
			return plpdp.getHolydayUsageFactor();
		case 6:
			return Integer.valueOf(plpdp.getOrderingMethod());
		case 7:
			return plpdp.getRentalQuantity();
		case 8:
			return plpdp.getOnSiteQuantity();
		case 9:
			return plpdp.getFreeOfChargeQuantity();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Out-of-range indexes, negative ones included, give null instead of an array exception.
		return col < 0 || col >= PROPERTIES.length ? null : PROPERTIES[col];
	}
}
