/*
 * Edits one customer's wearer invoice category: a header grid with the customer, code and
 * description, and two tabs for the category's product records and its linked wearer inventories.
 * mapObjectToScreen reads the product records from the garment manager, shows them in the product
 * table and keeps the loaded set in loadedProducts. store and create first save the header and
 * then call storeProducts. storeProducts compares the table's rows with that loaded set, deleting
 * records that were removed and creating rows that have no ID yet. validateProductDelete checks
 * the rows in the inventories tab before a product may be removed.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.garment.WearerInvoiceCategoryProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * A wearer invoice category of a customer: its code and description, the products that belong to
 * it and the wearer inventories linked to it. A product cannot be removed while wearer inventories
 * of that product are linked to the category.
 */
public class JWearerInvoiceCategory extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JABSRedisplayField txtCustomer;
	private JABSStringTextField txtCode;
	private JABSStringTextField txtDescription;
	private WearerInvoiceCategoryProductTable productTable;
	private WearerInventoriesForInvoiceCategoryTable inventoriesTable;
	/** the products of the category as they were loaded, to find the removed ones on save */
	private ArrayList loadedProducts = new ArrayList();

	/**
	 * Starts with an empty category, so the form shows a new record until one is loaded.
	 */
	public JWearerInvoiceCategory() {
		setCurrentObject(new WearerInvoiceCategory());
	}

	protected void jbInit() {
		// The bundle has to be loaded first because every label below reads its text from it.
		res = ABSResourceBundle.getBundle("WearerInvoiceCategory_Res");
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("lblCustomer")), 1, 1);
		grid.addComponent(txtCustomer, 1, 2);
		grid.addComponent(new JLabel(res.getString("colCode")), 2, 1);
		grid.addComponent(txtCode, 2, 2);
		grid.addComponent(new JLabel(res.getString("colDescription")), 3, 1);
		grid.addComponent(txtDescription, 3, 2);

		productTable = new WearerInvoiceCategoryProductTable(getParentFrame());
		productTable.setParentPresentationObject(this);
		inventoriesTable = new WearerInventoriesForInvoiceCategoryTable(getParentFrame());
		inventoriesTable.setParentPresentationObject(this);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(res.getString("WearerInvoiceCategoryProducts"), productTable);
		tabs.addTab(res.getString("WearerInventories"), inventoriesTable);

		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		WearerInvoiceCategory wic = (WearerInvoiceCategory) po;
		// a new category belongs to the customer chosen in the table; the product dialog reads it
		if (wic.getCustomer() == null)
			wic.setCustomer((Customer) getParentObject());
		Customer customer = wic.getCustomer();
		// If neither the category nor the parent supplies a customer, the customer field is not
		// set and keeps whatever text it already had.
		if (customer != null)
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		txtCode.setText(wic.getCode());
		txtDescription.setText(wic.getDescription());
		productTable.setParentObject(wic);
		// Reset on every load, so products of a previously shown category can never be deleted
		// when this one is saved.
		loadedProducts = new ArrayList();
		// Only a stored category (ID above zero) can have product records, so a new category
		// starts with an empty table and makes no server call.
		if (wic.getID() > 0) {
			try {
				// Selects the product records whose WEARERINVOICECATEGORY column equals this
				// category's ID.
				Collection c = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(
						new SelectionCriteria().addCondition("WEARERINVOICECATEGORY", SelectionCriteria.EQUAL, Long.valueOf(wic.getID()), SelectionCriteria.AND),
						WearerInvoiceCategoryProduct.class);
				if (c != null)
					loadedProducts.addAll(c);
			} catch (Exception e) {
				// After a failed read the table and loadedProducts both stay empty, so a later
				// save deletes nothing.
				obvatia.util.ExceptionHandler.handle(e);
			}
		}
		// The table gets a separate list, so adding or removing rows changes only the table and
		// not the baseline that storeProducts compares against.
		productTable.populate(new ArrayList(loadedProducts));
		// An unsaved category gives null to the inventories table.
		inventoriesTable.setWearerInvoiceCategory(wic.getID() > 0 ? wic : null);
		inventoriesTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
		WearerInvoiceCategory wic = (WearerInvoiceCategory) po;
		// Same customer fallback as in mapObjectToScreen, so an object saved without having been
		// displayed still gets the parent customer.
		if (wic.getCustomer() == null)
			wic.setCustomer((Customer) getParentObject());
		wic.setCode(txtCode.getText());
		wic.setDescription(txtDescription.getText());
	}

	/**
	 * @return false, after telling the user, when wearer inventories of the product are linked to
	 *         the category
	 */
	public boolean validateProductDelete(long productID) {
		// Each row is an ArrayList whose element at index 5 is compared with productID, for
		// example 42L against 42. Values that are not a Number are skipped.
		ArrayList rows = inventoriesTable.getTableModel().getDataArray();
		if (rows != null) {
			for (Object row : rows) {
				Object id = ((ArrayList) row).get(5);
				if (id instanceof Number && ((Number) id).longValue() == productID) {
					JOptionPane.showMessageDialog(this, res.getString("WearerInventoriesLinkedToProduct"),
							res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
		// A null data array, no rows, or no matching row all allow the delete.
		return true;
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, WearerInvoiceCategory.class);
	}

	public void store() throws Exception {
		// The header is saved before the products, so product changes are written only after the
		// category update has succeeded.
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
		storeProducts();
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The new ID is set on the category before storeProducts runs, so the product rows created
		// there are linked to the stored category.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
		storeProducts();
	}

	/** creates the products added in the table and deletes the ones removed from it */
	private void storeProducts() throws Exception {
		ArrayList current = productTable.getTableModel().getDataArray();
		// A null data array counts as an empty table, which deletes every loaded product.
		if (current == null)
			current = new ArrayList();
		// contains uses the products' equals. The table received the same objects, so unchanged
		// rows match. For example, with A and B loaded and the table holding A and C, B is deleted
		// and C is created.
		for (Object o : loadedProducts) {
			if (!current.contains(o))
				ProxyAppServer.getInstance().getGarmentMgr().genericDelete(((PersistentObject) o).getID(), WearerInvoiceCategoryProduct.class);
		}
		for (Object o : current) {
			WearerInvoiceCategoryProduct wicp = (WearerInvoiceCategoryProduct) o;
			// Only rows with an ID of zero or less are created. Rows that already have an ID are
			// neither linked again nor updated.
			if (wicp.getID() <= 0) {
				wicp.setWearerInvoiceCategory((WearerInvoiceCategory) getCurrentObject());
				wicp.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(wicp));
			}
		}
		// The saved rows become the new baseline, so a second save neither deletes B again nor
		// creates C twice.
		loadedProducts = new ArrayList(current);
	}
}
