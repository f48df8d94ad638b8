/*
 * Read-only table that is filled only through populate(Customer). It asks the customer manager
 * twice, once for customers whose debtor is the given customer and once for those whose master
 * account it is, and merges both answers into one list. getCollection returns null and the delete
 * and dialog hooks do nothing, so the inherited loading and editing paths are not used.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only list of the (delivered-to) customers that have the given customer as debtor or as
 * master account; the customer itself is left out.
 */
public class DeltoCustomersForDebtorAndMasterAccountTable extends JABSTablePanel {

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	public DeltoCustomersForDebtorAndMasterAccountTable() {
		this(null);
	}

	public DeltoCustomersForDebtorAndMasterAccountTable(JABSPresentationObject parentDataEntryForm) {
		// The configuration is 0, so no add, modify or delete actions are set.
		super(false, 0);
		if (parentDataEntryForm != null) setParentPresentationObject(parentDataEntryForm);
	}

	/** fills the table with the customers of the given debtor / master account; null empties it */
	public void populate(Customer customer) {
		ArrayList rows = new ArrayList();
		// A null or unsaved customer gives an empty table.
		if (customer != null && customer.getID() > 0) {
			try {
				for (String link : new String[] { "debtor", "masterAccount" }) {
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition(link, 1, Long.valueOf(customer.getID()), 9);
					for (Object o : ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Customer.class)) {
						// Leaves out the customer itself and skips rows already added. For
						// example, a customer whose debtor and master account are both customer 5
						// appears only once.
						if (((Customer) o).getID() != customer.getID() && !rows.contains(o)) rows.add(o);
					}
				}
			} catch (Exception e) {
				// On failure, the rows gathered before the error are still shown.
				ExceptionHandler.handle(e);
			}
		}
		tableModel.setDataArray(rows);
		// The counter is refreshed here because the inherited populate is bypassed.
		displayCounter();
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			public int getColumnCount() {
				return 2;
			}

			public String getColumnName(int col) {
				return res.getString(col == 0 ? "lblNumber_Text" : "lblName_Text");
			}

			public Object getValueAt(int row, int col) {
				Customer c = (Customer) getObjectAt(row);
				// Column 0 shows the customer number, column 1 the name; an empty row gives empty
				// cells.
				return c == null ? null : col == 0 ? Long.valueOf(c.getNumber()) : c.getName();
			}
		};
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}
}
