/*
 * populate(customer, product, text) stores three filters in fields and reloads the grid.
 * getCollection hands those fields, together with true, to the scan manager's
 * getAllBundleProducts, and it ignores the selection criteria. Because the filters persist between
 * calls, a plain populate() repeats the last search. RowModel shows each Product's code and its
 * description in the current language.
 */
package obvatia.forms.scan;

import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * Products that can be bundled, for a customer or product or by a part of the short description.
 */
public class BundleProductsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("UniqueBundle_Res");
	/**
	 * These filters keep their values between calls; before the first populate(long, long, String)
	 * they are 0, 0 and null.
	 */
	private long customerID;
	private long productID;
	private String shortDescription;

	public BundleProductsTable() {
		super(false, 0);
		setTitle(res.getString("titleProducts"));
	}

	/** Lists the bundle products of the customer and product (0 for all) whose short description holds the text. */
	public void populate(long customerID, long productID, String shortDescription) {
		this.customerID = customerID;
		this.productID = productID;
		this.shortDescription = shortDescription;
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The SelectionCriteria argument is not used; only the stored fields and the constant true
		// reach the server.
		return ProxyAppServer.getInstance().getScanMgr().getAllBundleProducts(customerID, productID, true, shortDescription);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	private class RowModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int col) {
			// A row without an object gives empty cells.
			Product r = (Product) getObjectAt(row);
			if (r == null) {
				return null;
			}
			switch (col) {
			case 0: return r.getCode();
			// The description is looked up in the current language. A product with no description
			// in that language gives an empty cell instead of a NullPointerException.
			case 1: return (r == null || r.getDescription(obvatia.swing.ABSSettings.getCurrentLanguage()) == null ? null : r.getDescription(obvatia.swing.ABSSettings.getCurrentLanguage()).getDescription());
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colProduct");
			case 1: return res.getString("colDescription");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			// Both columns are declared as String.
			switch (col) {

			default: return String.class;
			}
		}
	}
}
