/*
 * Lists the customers for which the customer manager's query with hasRagReasons set to TRUE
 * returns rows, in a table of number and name, and opens a CustomerRagReasonDialog built on
 * JCustomerRagReason to edit the rag reasons of a customer. The constructor calls populate at
 * once, and getCollection is the query behind the rows. initTableModel supplies the CustomerModel,
 * and the same tableModel is handed to each dialog created.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * Customers that have rag reasons of their own; a customer is opened to choose its rag reasons.
 */
public class CustomersForRagReasonTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("RagReason_Res");

	public CustomersForRagReasonTable() {
		super(false, CONFIG_MODIFY);

		setTitle(res.getString("titleCustomerRag_Reasons"));
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The caller's criteria are used when given, so any filters they already hold are kept;
		// null starts a new empty set.
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		// The condition is added to the caller's object itself, so passed-in criteria are changed
		// in place; the other arguments are passed as they stand.
		sc.addConditionWithDeletePrevious("hasRagReasons", 1, Boolean.TRUE, 9);
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Customer.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Each call builds a new dialog and passes it the panel's tableModel together with the
		// panel's access level.
		return new CustomerRagReasonDialog(getAccessLevel(), tableModel);
	}

	/** Entry dialog of the rag reasons of one customer. */
	private class CustomerRagReasonDialog extends JDataEntryDialog {
		private static final long serialVersionUID = 1L;

		CustomerRagReasonDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, true);
			setTitleForm(res.getString("titleCustomerRag_Reasons"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			// Every dialog gets its own new JCustomerRagReason as content.
			return new JCustomerRagReason();
		}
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
			// Rows are the Customer objects returned by getCollection, and any other row type
			// fails this cast.
			Customer customer = (Customer) getObjectAt(row);
			// Column 0 is the number boxed as Long to agree with getColumnClass, so the table
			// renders it as a number; every other column index gives the name.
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
