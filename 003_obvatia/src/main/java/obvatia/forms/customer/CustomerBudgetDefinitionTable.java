/*
 * Shows and edits the budget definitions of the customer set as parent object, in a
 * single-selection table whose seventh column is drawn as an amount. When a customer is selected,
 * actionAfterSelectingCustomer takes the decimals from the customer's currency and calls populate,
 * which in turn calls getCollection to fetch the rows filtered by customer ID. The Add button is
 * enabled only while a customer is set and the access level is 0. Edits go through a modal dialog
 * whose saved object is copied back into the table model when the window closes.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.models.customer.CustomerBudgetDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table containing the CustomerBudgetDefinition items of a customer.
 */
public class CustomerBudgetDefinitionTable extends JABSTablePanel {
	/**
	 * Loaded in the constructor, and loaded again by the methods that use it if it is still null.
	 */
	private ABSResourceBundle res;
	/**
	 * ID of the customer whose rows were last loaded, or -1 when the table was cleared; it stops a
	 * reselection of the same customer from reloading.
	 */
	private long prevCustomerID = -1;
	
	/**
	 * Created in configureTable; setFractionDigits needs it to exist before it is called.
	 */
	protected AmountCellRenderer priceCellRenderer;
	
	/**
	 * Fraction digits from the current customer's currency, applied to the amount column on each
	 * load.
	 */
	private int decimals;
	
	public CustomerBudgetDefinitionTable(JABSPresentationObject parent) {
		super(true, 111);
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());
		if (res == null) {
			res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");
		}
		setTitle(res.getString("formTitle"));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	public void setFractionDigits(int fractionDigits) {
		priceCellRenderer.setFractionDigits(fractionDigits);
	}
	
	/*=============================*/
	/*          Overridden         */
	/*=============================*/
	protected void configureTable() {
		priceCellRenderer = new AmountCellRenderer();
		// Column 6 is the ninth-column model's seventh entry, which is shown through the amount
		// renderer so its decimals follow the customer's currency.
		getTable().setCellRenderer(6, priceCellRenderer);
	}

	/**
	 * Returns null rather than an empty collection when no customer is set, so callers must handle
	 * both.
	 */
	public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
		if (conditions == null) {
			conditions = new SelectionCriteria();
		}
		
		// The digits are applied here so a reload picks up the value that
		// actionAfterSelectingCustomer stored just before calling populate.
		this.setFractionDigits(decimals);
		
		Customer cust = (Customer) getParentObject();
		
		if (cust != null) {
			conditions.addCondition("customer_id", 1, cust.getID(), 9);
			
			return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, CustomerBudgetDefinition.class);
		}
		
		return null;
	}

	public void deleteRecord(long ID) throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(ID, CustomerBudgetDefinition.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog shares the table model, so the closing listener below can write the edited
		// row straight into it.
		final JDataEntryDialog dialog = new CustomerBudgetDefinitionDialog(this.getAccessLevel(), tableModel);
		
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				if (dialog.getPresentationObject() == null) {
					return;
				}
				
				PersistentObject po = dialog.getPresentationObject().getObject();
				
				try {
					// The row is found by the object's ID and replaced without firing model
					// events; any failure, such as an ID not in the model, is only logged.
					tableModel.updateObjectWithoutFire(tableModel.getIndexOf(po.getID()), po);
				} catch (Exception ex) {
					ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
				}
			}
		});
		
		return dialog;
	}

	protected IABSTableModel initTableModel() {
		return new CustomerBudgetDefinitionTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Nine columns bound to model indexes 0 to 8, with preferred widths in pixels.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 100));
		tcm.addColumn(new TableColumn(6, 75));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(8, 75));

		return tcm;
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		// The Add button is recomputed after the base toolbar refresh, so the customer and
		// access-level rule wins over the base setting.
		refreshAddButton();
	}
	

	public String getDeleteErrorMessage() {
		if (res == null) res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");
		String msgDeleteConfirmation;
		int[] selectedRows = table.getSelectedRows();
		// Requires at least one selected row; the first selected view row is mapped to its model
		// row before the object is read.
		CustomerBudgetDefinition customerBudgetDefinition = (CustomerBudgetDefinition)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[0]));
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMERBUDGETDEFINITION_ID", 1, customerBudgetDefinition.getID(), 9);
		
		try {
			// If the manager's check returns true the budget-active message is returned instead of
			// the confirmation; an exception from the check is reported and falls through to the
			// confirmation text.
			if (ProxyAppServer.getInstance().getGarmentMgr().canCustomerBudgetDefinitionBeDeleted(sc)) {
				return res.getString("msgBudgetActive");
			}
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		msgDeleteConfirmation = res.getString("msgDo_you_want_to_delete");
		return msgDeleteConfirmation;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}
	
	public int getDecimals() {
		return decimals;
	}
	
	private void refreshAddButton()	{
		Customer cust = (Customer)getParentObject();
		if (btnAdd != null) {
			// Example: with no customer, or with access level 1, the button stays disabled.
			this.btnAdd.setEnabled(cust != null && this.getAccessLevel() == 0);
		}
	}
	
	public void actionAfterSelectingCustomer() {
		refreshAddButton();
		Customer cust = (Customer)getParentObject();
		// Example: selecting customer 42 loads its rows and stores 42; selecting 42 again does
		// nothing; selecting no customer clears the table and resets to -1, so picking 42
		// afterwards reloads it.
		if(cust != null && cust.getID() > 0) {
			if (cust.getID() != prevCustomerID) {
				setDecimals(cust.getCurrency().getDecimals());
				populate();
				prevCustomerID = cust.getID();
			}
		} else {
			clearTable();
			prevCustomerID = -1;
		}
	}
	
	/**
	 * getHeaderForPrint.
	 *
	 * @return the header to use in the printout, with the customer number and name.
	 */
	public ArrayList<ABSPrintGridHeaderRow> getHeaderForPrint() {
		ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
		Customer c = (Customer)getParentObject();
		
		// One header row with the customer label, number and name; the number and name become
		// empty strings when no customer is set.
		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), c == null ? "" : ("" + c.getNumber()), c == null ? "" : c.getName()));
		
		return header;
	}
	
	/*=============================*/
	/*      Inner classes          */
	/*=============================*/

	private class CustomerBudgetDefinitionDialog extends JDataEntryDialog {

		public CustomerBudgetDefinitionDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			if (res == null) res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");
			setTitleForm(res.getString("title"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JCustomerBudgetDefinition();
		}

	} // end of inner class CustomerBudgetDefinitionDialog

}
