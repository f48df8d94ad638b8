/*
 * Builds rows for a default table model from CustomerCostSpecification objects. The constructor
 * declares six columns, each with an upper-case key, a header, a class, a flag and a property
 * name. mapObjectToRow turns one object into a list of values in that same order.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The cost specifications of a customer; a row is ID (hidden), code, description, active, system
 * user, timestamp, in the order of the columns added in the constructor.
 */
public class CostSpecPerCustomerTableModel extends ABSDefaultTableModel {
	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("CostSpecPerCustomer_Res");

	public CostSpecPerCustomerTableModel() {
		// The flag argument is false only for this ID column, the one the class comment calls
		// hidden; the ID also has no property name.
		addColumn("CUSTOMERCOSTSPECIFICATION_ID", "ID", Long.class, false, null);
		addColumn("CODE", res.getString("colCode"), String.class, true, "code");
		addColumn("DESCRIPTION", res.getString("colDescription"), String.class, true, "description");
		addColumn("ACTIVE", res.getString("colActive"), Boolean.class, true, "active");
		// String rather than an ID type, because mapObjectToRow stores the looked-up user name.
		addColumn("SYSTEMUSER_ID", res.getString("colSystemUser"), String.class, true, null);
		addColumn("TIMESTAMP", res.getString("colTimestamp"), Timestamp.class, true, null);
	}

	/**
	 * Position i of the returned list fills column i, so adding or moving a column means changing
	 * both this method and the constructor.
	 */
	protected ArrayList mapObjectToRow(Object obj) {
		CustomerCostSpecification ccs = (CustomerCostSpecification) obj;
		ArrayList row = new ArrayList(6);
		// The primitive ID is boxed to Long to match the class declared for column 0.
		row.add(Long.valueOf(ccs.getID()));
		row.add(ccs.getCode());
		row.add(ccs.getDescription());
		row.add(Boolean.valueOf(ccs.isActive()));
		row.add(ProxyAppServer.getInstance().getSysUserName(ccs.getSystemUserID()));
		row.add(ccs.getTimestamp());
		return row;
	}
}
