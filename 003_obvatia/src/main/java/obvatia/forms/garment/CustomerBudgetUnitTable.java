/*
 * Panel listing the budget units of its parent customer, with add, delete and bulk save. Loading,
 * saving and the add button all need a parent customer; without one the list is empty, saving does
 * nothing and adding is disabled. Before a delete, the panel asks the server whether a budget
 * definition uses the selected unit and refuses if it does. The delete then removes the selected
 * row's object rather than the passed ID.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.models.garment.CustomerBudgetUnitTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerBudgetUnitTable extends JABSTablePanel {
	private ABSResourceBundle res;

	public CustomerBudgetUnitTable(JABSPresentationObject parent) {
		super(false, 101);
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());
		if (res == null) {
			res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");
		}
		setTitle(res.getString("formTitle"));
	}

	public Collection<?> getCollection(SelectionCriteria conditions)
			throws Exception {
		// With no parent customer, an empty list is returned instead of making a server call.
		Customer customer = (Customer) getParentObject();
		if (customer == null) {
			return new ArrayList<Object>();
		}
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoadAll(
				customer.getID(), CustomerBudgetUnit.class);
	}

	public void deleteRecord(long id) throws Exception {
		// The id argument is not used; the record comes from the selected view row mapped to its
		// model row, so sorting does not change which unit is deleted.
		int row = this.getTable().convertViewRowToModelRow(
				getTable().getSelectedRow());
		CustomerBudgetUnit customerBudgetUnit = (CustomerBudgetUnit) tableModel
				.getObjectAt(row);
		ProxyAppServer.getInstance().getCustomerMgr().genericChildDelete(
				customerBudgetUnit, CustomerBudgetUnit.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableBudgetUnits(getAccessLevel(), this);
	}

	protected IABSTableModel initTableModel() {
		return new CustomerBudgetUnitTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 110));
		tcm.addColumn(new TableColumn(1, 170));
		tcm
				.addColumn(new TableColumn(2,
						110));
		tcm.addColumn(new TableColumn(3,
				130));
		return tcm;
	}

	private void refreshAddButton() {
		Customer cust = (Customer) getParentObject();
		if (btnAdd != null) {
			// Adding needs both a parent customer and access level 0.
			btnAdd.setEnabled(cust != null
					&& getAccessLevel() == 0);
		}
	}

	public void actionAfterSelectingCustomer() {
		refreshAddButton();
		populate();
	}

	public void saveAllLines() {
		Customer customer = (Customer) getParentObject();
		if (customer == null) {
			return;
		}
		// Every row in the model is sent in one call and the table is then reloaded; a failure
		// shows an error dialog and skips the reload, so the rows stay as edited.
		ArrayList<CustomerBudgetUnit> data = tableModel.getDataArray();
		try {
			ProxyAppServer.getInstance().getCustomerMgr()
					.storeAllCustomerBudgetUnits(customer.getID(), data);
			populate();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");
		}
	}

	public ArrayList<ABSPrintGridHeaderRow> getHeaderForPrint() {
		ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
		Customer c = ((Customer) this.getParentObject());
		// One header row with the customer's number and name, both blank when no customer is
		// selected.
		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), c == null ? "" : ""
				+ c.getNumber(), c == null ? "" : c.getName()));
		return header;
	}

	@Override
	public boolean actionsBeforeDeleteMultiple() {
		int selected = table.getSelectedRow();
		CustomerBudgetUnit bu = (CustomerBudgetUnit) tableModel
				.getObjectAt(table.convertViewRowToModelRow(selected));
		// Starts as true so that a failed server check blocks the delete rather than allowing it.
		boolean existsCbd = true;
		long dateL = ABSUtil.fromDateToLong(null);
		try {
			existsCbd = ProxyAppServer.getInstance().getCustomerMgr()
					.existsCustomerBudgetDefinition(bu.getCustomer().getID(),
							bu.getID(), dateL);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		if (existsCbd) {
			JOptionPane.showMessageDialog(this, res
					.getString("msgDeleteNotAllowed1")
					+ "\r\n" + res.getString("msgDeleteNotAllowed2"), res
					.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		// Runs after the base refresh so the customer and access-level rule sets the final state
		// of the add button.
		refreshAddButton();
	}
}
