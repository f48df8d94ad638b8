/*
 * Lists the customers for which the customer manager's query with hasReasonCodes set to TRUE
 * returns rows, by number and name, inside the JReasonCodes form set as its parent. The
 * constructor sets the parent and the title and then fills the grid at once. getCollection is the
 * query behind the rows, and CustomerModel turns each Customer into two columns.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * Customers that have reason codes of their own.
 */
public class CustomersForReasonCodeTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");

	public CustomersForReasonCodeTable(JReasonCodes parent) {
		super(false, 0);
		setParentPresentationObject(parent);
		setTitle(res.getString("titleCustomer_ReasonCodes"));
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Passed-in criteria are changed in place; null gives a new set that holds only this
		// condition.
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		sc.addConditionWithDeletePrevious("hasReasonCodes", 1, Boolean.TRUE, 9);
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Customer.class);
	}


	@Override
	protected IABSTableModel initTableModel() {
		return new CustomerModel();
	}

	/** Customers by number and name. */
	private class CustomerModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int col) {
			Customer customer = (Customer) getObjectAt(row);
			// Column 0 is the number as Long, to agree with getColumnClass; any other column index
			// gives the name.
			return col == 0 ? (Object) Long.valueOf(customer.getNumber()) : customer.getName();
		}

		public String getColumnName(int col) {
			return col == 0 ? res.getString("colCustomerNumber") : res.getString("colCustomerName");
		}

		public Class getColumnClass(int col) {
			return col == 0 ? Long.class : String.class;
		}
	}
}
