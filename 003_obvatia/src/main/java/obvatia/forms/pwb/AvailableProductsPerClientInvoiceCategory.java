/*
 * Two-list picker for a client invoice category: the available side holds the products of the
 * category's customer that the PWB manager offers, the selected side the rows of the parent table
 * panel. getInitialCollectionAvailable asks the server for the candidates; getCollectionAvailable
 * filters initialCollectionAvailable, dropping every candidate whose product, size and finishing
 * method match a selected row not flagged for deletion. A chosen candidate is tied to the parent
 * category and flagged 'I' by selectedObject2TableObject before it goes into the table. The header
 * shows the category code.
 */
package obvatia.forms.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Picks the products (product, size and finishing method) invoiced to clients under a client
 * invoice category, from those of the customer not yet in the category.
 */
public class AvailableProductsPerClientInvoiceCategory extends JABSAvailableOptions {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned only in createHeaderPanel; the constructor reads it right after super, so
	 * createHeaderPanel must already have run by then.
	 */
	private ABSResourceBundle res;
	private JABSRedisplayField txtCategory;

	public AvailableProductsPerClientInvoiceCategory(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		super(accessLevel, tablePanel, dbAccessEnabled);
		setTitleForm(res.getString("titleProductsInvoicedToClient"));
		setTitleAvailable(res.getString("titleAvailableProducts"));
		setTitleSelected(res.getString("titleProductsInvoicedToClient"));
	}

	protected IABSTableModel initTableModel() {
		return new ProductsTableModel();
	}

	public ArrayList getInitialCollectionAvailable() {
		ClientInvoiceCategory category = (ClientInvoiceCategory) getParentObject();
		// With no category or no customer nothing can be offered, so the list is empty.
		if (category == null || category.getCustomer() == null) {
			return new ArrayList();
		}
		try {
			return ProxyAppServer.getInstance().getPWBMgr().getAllAvailableProductsPerClientInvoiceCategory(
					category.getCustomer().getID(), category.getID());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return new ArrayList();
		}
	}

	/** The rows of the category that are not pending deletes. */
	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Iterator it = parentTablePanel.getTableModel().getDataArray().iterator(); it.hasNext();) {
			ClientInvoiceCategoryProduct cicp = (ClientInvoiceCategoryProduct) it.next();
			// Rows flagged 'D' are pending deletes; leaving them out makes their products
			// available again.
			if (cicp.getDbFlag() != 'D') {
				selected.add(cicp);
			}
		}
		return selected;
	}

	/** The available products less those chosen, compared by product, size and finishing method. */
	public ArrayList getCollectionAvailable() {
		ArrayList selected = getCollectionSelected();
		ArrayList available = new ArrayList();
		// For each candidate the inner loop stops at the first match: a candidate with product 5,
		// size 2 and method 1 is dropped as soon as any selected row has those three IDs.
		for (Iterator it = initialCollectionAvailable.iterator(); it.hasNext();) {
			ClientInvoiceCategoryProduct candidate = (ClientInvoiceCategoryProduct) it.next();
			boolean chosen = false;
			for (Iterator s = selected.iterator(); s.hasNext() && !chosen;) {
				chosen = sameCombination(candidate, (ClientInvoiceCategoryProduct) s.next());
			}
			if (!chosen) {
				available.add(candidate);
			}
		}
		return available;
	}

	/**
	 * Compares IDs only, so two separate objects for the same combination count as equal; all
	 * three references must be non-null on both sides.
	 */
	private static boolean sameCombination(ClientInvoiceCategoryProduct a, ClientInvoiceCategoryProduct b) {
		return a.getProduct().getID() == b.getProduct().getID()
				&& a.getSizeDefinition().getID() == b.getSizeDefinition().getID()
				&& a.getFinishingMethod().getID() == b.getFinishingMethod().getID();
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		ClientInvoiceCategoryProduct cicp = (ClientInvoiceCategoryProduct) po;
		// The object passed in is changed and returned itself; no copy is made.
		cicp.setClientInvoiceCategory((ClientInvoiceCategory) getParentObject());
		cicp.setDbFlag('I');
		return cicp;
	}

	public void fillHeaderPanelControls() {
		ClientInvoiceCategory category = (ClientInvoiceCategory) getParentObject();
		// Empty text while no parent object is set.
		txtCategory.setText(category != null ? category.getCode() : "");
	}

	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("ClientCategories_Res");
		headerPanel = new ABSGridBagPanel();
		txtCategory = new JABSRedisplayField();
		txtCategory.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		// Runs after txtCategory exists, since it writes into that field.
		fillHeaderPanelControls();
		((ABSGridBagPanel) headerPanel).addComponent(new JLabel(res.getString("lblClientInvoiceCategory_Text")), 1, 1);
		((ABSGridBagPanel) headerPanel).addComponent(txtCategory, 1, 2);
	}

	/** Product code and description, size and finishing method. */
	private static class ProductsTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * The class is static, so it loads its own bundle.
		 */
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

		public int getColumnCount() {
			return 4;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("lblProductCode");
			case 1: return res.getString("lblProductDesc");
			case 2: return res.getString("lblSize");
			case 3: return res.getString("lblFinishingMethod");
			default: return "";
			}
		}

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			// A row of any other type shows empty cells.
			if (!(obj instanceof ClientInvoiceCategoryProduct)) {
				return null;
			}
			ClientInvoiceCategoryProduct cicp = (ClientInvoiceCategoryProduct) obj;
			switch (col) {
			case 0: return cicp.getProduct().getCode();
			// Descriptions are taken in the current language; text turns a missing description
			// into null.
			case 1: return text(cicp.getProduct().getDescription(ABSSettings.getCurrentLanguage()));
			case 2: return text(cicp.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
			case 3: return text(cicp.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()));
			default: return null;
			}
		}

		private static String text(DescriptionObject description) {
			return description != null ? description.getDescription() : null;
		}
	}
}
