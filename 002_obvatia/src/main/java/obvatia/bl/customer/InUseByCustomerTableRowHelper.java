package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.session.IAppServerCommon;
import obvatia.util.ITableRowHelper;

public class InUseByCustomerTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;


	/**
	 * Gives the names of the system users; not kept when the helper crosses to another side.
	 */
	private final transient IAppServerCommon appServer;

	public InUseByCustomerTableRowHelper(IAppServerCommon appServer) {
		this.appServer = appServer;
	}

	/**
	 * @return the row of the table of customers using a record: ID, number, name, active and
	 *         inactive date, system user name, timestamp and active
	 */
	public ArrayList mapObjectToRow(Object value) {
		Customer customer = (Customer) value;
		ArrayList row = new ArrayList(8);
		row.add(Long.valueOf(customer.getID()));
		row.add(Long.valueOf(customer.getNumber()));
		row.add(customer.getName());
		row.add(customer.getDateActive());
		row.add(customer.getDateInactive());
		row.add(appServer != null ? appServer.getSysUserName(customer.getSystemUserID()) : null);
		row.add(customer.getTimestamp());
		row.add(Boolean.valueOf(customer.isActive()));
		return row;
	}
}
