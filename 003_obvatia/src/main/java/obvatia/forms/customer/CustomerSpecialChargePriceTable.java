/*
 * Grid of one customer's special charge prices in which price, percentage and start date can be
 * edited. populate builds a filter on the parent customer's ID and hands it to the inherited
 * populate, which fetches the rows from the contract manager through getCollection. On save, each
 * stored row is loaded again from the server, overwritten with the three grid values by
 * mapRowToObject and written back. After a successful save, actionSave reloads the grid and clears
 * the parent form's changed flag.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.models.customer.CustomerSpecialChargePricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Special charge prices of one customer (its own and those of its general price lists); price,
 * percentage and start date of the customer's own prices are edited in the grid.
 */
public class CustomerSpecialChargePriceTable extends JABSEditableTablePanel {

	/**
	 * Supplies the panel title and the label of the printed header row.
	 */
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	public CustomerSpecialChargePriceTable(JABSPresentationObject parentDataEntryForm) {
		super("", true, 96);
		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		// The title passed to super is empty; the real title is set here from the bundle.
		setTitle(res.getString("titleSpecialCharge"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		// The parent form is needed again in actionSave, which clears its changed flag.
		setParentPresentationObject(parentDataEntryForm);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			// The conditions come from populate(), so only the parent customer's prices are
			// returned.
			return ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, CustomerSpecialChargePrice.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			// Errors are reported through ExceptionHandler and null is returned, so no rows are
			// loaded.
			return null;
		}
	}

	/** Loads the prices of the parent customer; with no customer the grid stays empty. */
	@Override
	public void populate() {
		Customer customer = (Customer) getParentObject();
		// Cleared first, so a missing customer leaves an empty grid and no rows of a previous
		// customer remain.
		tableModel.removeAllRows();
		if (customer != null) {
			SelectionCriteria sc = new SelectionCriteria();
			// Filters on the customer field with the parent customer's ID.
			sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
			populate(sc);
		}
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, CustomerSpecialChargePrice.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CustomerSpecialChargePricesTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The model columns start at 1, so model column 0 is never shown; the widths are in
		// pixels.
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 200));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 75));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(8, 50));
		tcm.addColumn(new TableColumn(9, 75));
		tcm.addColumn(new TableColumn(10, 150));
		return tcm;
	}

	@Override
	protected void configureTable() {
		table.setNextRowOnEnter(false);
		// An edit in progress is kept when the table loses focus.
		table.putClientProperty("terminateEditOnFocusLost", false);
		// Columns 3, 4 and 5 get the editors; they are the same columns that mapRowToObject reads
		// back.
		table.setCellRenderer(3, new AmountCellRenderer());
		table.setCellEditor(3, RealCellEditor.createRealCellEditor(10, 2));
		table.setCellEditor(4, RealCellEditor.createRealCellEditor(5, 2));
		table.setCellEditor(5, DateCellEditor.createDateCellEditor());
	}

	/** The stored price is loaded first, so the fields not in the grid keep their stored values. */
	@Override
	public void saveRecord(int row) throws Exception {
		long id = tableModel.getRowID(row);
		// Rows with no stored ID are skipped, so this grid only updates existing prices and never
		// inserts.
		if (id <= 0) {
			return;
		}
		CustomerSpecialChargePrice price = ProxyAppServer.getInstance().getContractMgr().genericLoad(id, CustomerSpecialChargePrice.class);
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(mapRowToObject(row, price));
	}

	@Override
	public PersistentObject mapRowToObject(int row, PersistentObject obj) {
		CustomerSpecialChargePrice cp = (CustomerSpecialChargePrice) obj;
		// Expects Double values in columns 3 and 4 and a java.sql.Date in column 5.
		cp.setPrice(((Double) tableModel.getValueAt(row, 3)).doubleValue());
		cp.setPercentage(((Double) tableModel.getValueAt(row, 4)).doubleValue());
		cp.setStartDate((Date) tableModel.getValueAt(row, 5));
		return cp;
	}

	/** After a save the rows are read again and the parent no longer counts as changed. */
	@Override
	public boolean actionSave() {
		boolean ret = super.actionSave();
		if (ret) {
			// Runs only when the inherited save reports success, so a failed save leaves the grid
			// and the changed flag as they were.
			populate();
			getParentPresentationObject().setSomethingChanged(false);
		}
		return ret;
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		Customer customer = (Customer) getParentObject();
		// The header row shows the label, the parent customer's number and its name.
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(customer.getNumber()), customer.getName()));
		return header;
	}
}
