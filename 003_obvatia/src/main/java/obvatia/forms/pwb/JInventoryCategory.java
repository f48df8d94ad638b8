/*
 * Edits one inventory category inside a JDataEntryDialog opened from a grid whose parent object is
 * the customer. mapObjectToScreen fills the fields and the two tabbed tables from the category.
 * mapScreenToObject writes the fields back, taking the customer from the grid when the category
 * has none and the product list from the products table. load, create, store and remove call the
 * PWB manager's generic methods directly. The use-for-invoicing field is shown only when the
 * current plant has either of two modules, and it is written back only while visible.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.models.pwb.InventoryCategoriesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Screen for one inventory category of a customer: code, description, how it is used for
 * invoicing (only with capped client invoices or a residential flat rate) and its products.
 */
public class JInventoryCategory extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res;
	private JABSTextField txtCategoryCode;
	private JABSTextField txtDescription;
	private JLabel lblUseForInvoicing;
	private JABSOptionsComboBox cmbUseForInvoicing;
	/**
	 * Its table model's data array is what mapScreenToObject stores as the category's products.
	 */
	private ProductsPerInventoryCategoryTable productsTable;
	private ClientCategoriesPerInventoryCategoryTable clientCategoriesTable;

	public JInventoryCategory() {
		super();
		setCurrentObject(new InventoryCategory());
	}

	/** The customer of the categories grid that opened the dialog. */
	private Customer getCustomer() {
		// Gives null when the screen is not inside a JDataEntryDialog or that dialog has no table
		// panel.
		if (getParentDataEntryForm() instanceof JDataEntryDialog
				&& ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel() != null) {
			// The cast requires that the grid's parent object is a Customer.
			return (Customer) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getParentObject();
		}
		return null;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		InventoryCategory category = (InventoryCategory) po;
		txtCategoryCode.setText(category.getCategoryCode());
		txtDescription.setText(category.getDescription());
		cmbUseForInvoicing.setSelectedOption(category.getUseForInvoicing());
		// A category with a null product list shows an empty table rather than failing.
		productsTable.populate(category.getAllProducts() != null ? category.getAllProducts() : new java.util.ArrayList());
		// Product buttons are enabled only at access level 0.
		productsTable.setEnabledButton(getAccessLevel() == 0);
		// This table receives the whole category, while the products table gets only the
		// category's list.
		clientCategoriesTable.populate(category);
	}

	protected void mapScreenToObject(PersistentObject po) {
		InventoryCategory category = (InventoryCategory) po;
		// Only a category without a customer gets the grid's customer, so a loaded category keeps
		// its own; the value set may be null when getCustomer finds no grid.
		if (category.getCustomer() == null) {
			category.setCustomer(getCustomer());
		}
		category.setCategoryCode(txtCategoryCode.getText());
		category.setDescription(txtDescription.getText());
		// While the combo is hidden, the category's stored value is left as it is instead of being
		// replaced with whatever the hidden combo holds.
		if (cmbUseForInvoicing.isVisible()) {
			category.setUseForInvoicing(cmbUseForInvoicing.getSelectedOption());
		}
		// Replaces the category's product list with the table rows, so products added or removed
		// in the tab are saved with the category.
		category.setAllProducts(productsTable.getTableModel().getDataArray());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, InventoryCategory.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by the server is set on the object, so later store and remove calls
		// address the created record.
		po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericDelete(getCurrentObject().getID(), InventoryCategory.class);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ClientCategories_Res");
		txtCategoryCode = new JABSStringTextField();
		txtCategoryCode.setNotNull(true);
		txtCategoryCode.setNoOfChars(6);
		txtCategoryCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(40);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblUseForInvoicing = new JLabel(res.getString("colUseForInvoicing"));
		cmbUseForInvoicing = new InventoryCategoriesTableModel.UseForInvoicingRBBtnGroupModel().createComboBox();
		cmbUseForInvoicing.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		boolean invoicing = false;
		// A failing module lookup is reported but not rethrown; invoicing then stays false and the
		// field stays hidden.
		try {
			String plant = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();
			// Either module is enough; for example, a plant with only CLIENTCEILINGAMOUNT still
			// shows the field.
			invoicing = ProxyAppServer.getInstance().hasModule(plant, "CAPPEDCLIENTINVOICES")
					|| ProxyAppServer.getInstance().hasModule(plant, "CLIENTCEILINGAMOUNT");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		lblUseForInvoicing.setVisible(invoicing);
		cmbUseForInvoicing.setVisible(invoicing);
		// The table is created before the layout and the mapping methods, which all use it, and it
		// gets this screen as its parent.
		productsTable = new ProductsPerInventoryCategoryTable(this);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		panel.addComponent(new JLabel(res.getString("lblCategoryCode")), line, 1);
		panel.addComponent(txtCategoryCode, line++, 2);
		panel.addComponent(new JLabel(res.getString("lblDescription")), line, 1);
		panel.addComponent(txtDescription, line++, 2);
		panel.addComponent(lblUseForInvoicing, line, 1);
		panel.addComponent(cmbUseForInvoicing, line++, 2);
		// the category's products, and the client categories that use it
		clientCategoriesTable = new ClientCategoriesPerInventoryCategoryTable(this);
		javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane();
		tabs.addTab(productsTable.getTitle(), productsTable);
		tabs.addTab(res.getString("titleClientCategoriesPerInventoryCategory"), clientCategoriesTable);
		// The tabs go on the row after the use-for-invoicing field, starting at column 1.
		panel.addFilledComponent(tabs, line, 1, 2, 1, 1);
		add(panel, BorderLayout.CENTER);
	}
}
