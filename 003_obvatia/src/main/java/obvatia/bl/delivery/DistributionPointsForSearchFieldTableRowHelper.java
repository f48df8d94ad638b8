package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.util.ITableRowHelper;

/**
 * The cells of a distribution point in the distribution point search field: ID, number,
 * description, customer number and name, department number and description, then the customer
 * ID and the department ID.
 */
public class DistributionPointsForSearchFieldTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	public DistributionPointsForSearchFieldTableRowHelper() {
	}

	public ArrayList mapObjectToRow(Object object) {
		DistributionPoint dp = (DistributionPoint) object;
		Department dep = dp.getDepartment();
		Customer customer = dep != null ? dep.getCustomer() : null;
		ArrayList row = new ArrayList(9);
		row.add(Long.valueOf(dp.getID()));
		row.add(Long.valueOf(dp.getDistributionPointNumber()));
		row.add(dp.getDescription());
		row.add(customer != null ? Long.valueOf(customer.getNumber()) : null);
		row.add(customer != null ? customer.getName() : null);
		row.add(dep != null ? Long.valueOf(dep.getNumber()) : null);
		row.add(dep != null ? dep.getDescription() : null);
		row.add(customer != null ? Long.valueOf(customer.getID()) : null);
		row.add(dep != null ? Long.valueOf(dep.getID()) : null);
		return row;
	}
}
