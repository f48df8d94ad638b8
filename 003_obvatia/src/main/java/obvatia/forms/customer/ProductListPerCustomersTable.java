/*
 * Shows the product lists of one customer and edits them through a dialog. populate stores the
 * customer, then either clears the grid or loads rows from the contract manager, with the two
 * check boxes passed as filters; the boxes reload the rows once a customer has been set as parent
 * object. Add and duplicate are kept off unless the customer is active today, and add also needs
 * access level 0.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.models.customer.ProductListPerCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of the product lists of one customer (the first tab of the product list per customer
 * form). Adding and changing rows needs full access and a customer active today.
 */
public class ProductListPerCustomersTable extends JABSTablePanel {

	/** set by createHeaderPanel while the super constructor runs; no initializer on purpose */
	ABSResourceBundle res;
	/**
	 * Starts ticked; its state is passed as the only-active flag of the query.
	 */
	protected JCheckBox cbOnlyShowActive;
	protected JCheckBox cbShowPrices;
	private Customer customer;

	public ProductListPerCustomersTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 127, false, true, false, true);
		// res is already set here because createHeaderPanel ran inside the super call.
		setTitle(res.getString("titleProduct_Lists_Per"));
		setParentPresentationObject(parentDataEntryForm);
	}

	@Override
	protected void configureTable() {
		table.setDefaultRenderer(GenericPrice.class, new GenericPriceCellRenderer());
		table.setDefaultRenderer(GenericDiscount.class, new GenericDiscountCellRenderer());
	}

	@Override
	protected void createHeaderPanel() {
		// Set before calling the superclass, so the bundle is ready for the header and for
		// setTitle in the constructor.
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		super.createHeaderPanel();
	}

	@Override
	protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
		cbOnlyShowActive.setSelected(true);
		cbOnlyShowActive.addItemListener(new MyItemListener());
		addToolPanel.add(cbOnlyShowActive);
		cbShowPrices = new JCheckBox(res.getString("Show_Prices"));
		cbShowPrices.addItemListener(new MyItemListener());
		addToolPanel.add(cbShowPrices);
	}

	public void setAddEnabled() {
		if (btnAdd != null) {
			// Example: with a customer, access level 0 and the customer active today, add is
			// enabled; a higher access level or no customer leaves it off.
			btnAdd.setEnabled(customer != null && getAccessLevel() == 0 && isCustomerActive());
		}
	}

	private boolean isCustomerActive() {
		// A missing customer counts as active, so this check never disables buttons on its own;
		// setAddEnabled and populate test for the customer separately.
		return customer == null || customer.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis()));
	}

	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		// The superclass state is only narrowed: a button the superclass turned off stays off.
		btnAdd.setEnabled(btnAdd.isEnabled() && isCustomerActive());
		btnDuplicate.setEnabled(btnDuplicate.isEnabled() && isCustomerActive());
	}

	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		return ((ProductListPerCustomerTableModel) tableModel).isColumnSuposeToShow(columnIndex);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ProductListPerCustomerTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		ProductListPerCustomerTableModel model = (ProductListPerCustomerTableModel) tableModel;
		// Starts at 1, so model column 0 is never shown; only columns the model marks as shown are
		// added, column 2 with width 210 and the others with 90.
		for (int i = 1; i < model.getColumnCount(); i++) {
			if (model.isColumnSuposeToShow(i)) {
				tcm.addColumn(new TableColumn(i, i == 2 ? 210 : 90));
			}
		}
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) {
		// Without a customer there is nothing to load, so add is switched off and null returned.
		if (customer == null) {
			btnAdd.setEnabled(false);
			return null;
		}
		try {
			return ProxyAppServer.getInstance().getContractMgr().getAllProductListsPerCustomer(sc, customer.getID(),
					cbOnlyShowActive.isSelected(), cbShowPrices.isSelected(), "", false);
		} catch (Exception ex) {
			// On failure add is switched off and the error reported, and the grid gets no rows.
			btnAdd.setEnabled(false);
			ExceptionHandler.handle(ex);
			return null;
		}
	}

	public void populate(Customer customer) {
		this.customer = customer;
		// A customer with ID 0 or less is treated like none: rows cleared, load buttons and add
		// switched off.
		if (customer == null || customer.getID() <= 0) {
			tableModel.removeAllRows();
			enableLoadButtons(false);
			btnAdd.setEnabled(false);
			return;
		}
		btnAdd.setEnabled(getAccessLevel() == 0 && isCustomerActive());
		populate(getCurrentSelectionCriteria());
		// Set only after loading, so MyItemListener reloads only once a customer has been shown.
		setParentObject(customer);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().deleteProductListPerCustomer(id);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ProductListPerCustomerDialog(getAccessLevel(), tableModel);
	}

	private class ProductListPerCustomerDialog extends JDataEntryDialog {
		public ProductListPerCustomerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleProduct_List_Per"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JProductListPerCustomer();
		}
	}

	/** reloads the rows when a check box changes, once a customer is shown */
	private class MyItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			if (getParentObject() != null) {
				populate(customer);
			}
		}
	}
}
