/*
 * Presents the ClientCategoryInventory objects of one client category in a child table, extending
 * ABSPOChildTableModel rather than ABSPOTableModel. Each row shows its inventory category code and
 * description, then its minimum quantity, invoice-to and capped-amount values. The model reports
 * seven columns and places data at indices 0, 1, 2, 5 and 6. All four switch methods must use
 * these same indices.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ClientCategoryInventory rows, the inventories of a client category: inventory category code and
 * description, min quantity, invoice to (5), capped amount (6).
 */
public class ClientCategoryInventoryTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCategoryCode");
		case 1:
			return res.getString("colInventoryCategoryDescription");
		case 2:
			return res.getString("colMinQuantity");
		case 5:
			return res.getString("colInvoiceTo");
		case 6:
			return res.getString("colCappedAmount");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not ClientCategoryInventory objects, null included, show as null.
		if (!(getObjectAt(row) instanceof ClientCategoryInventory)) {
			return null;
		}
		ClientCategoryInventory clientCategoryInventory = (ClientCategoryInventory) getObjectAt(row);
		switch (col) {
		case 0:
			// A missing inventory category gives null in both columns 0 and 1.
			return clientCategoryInventory.getInventoryCategory() == null
					? null : clientCategoryInventory.getInventoryCategory().getCategoryCode();
		case 1:
			return clientCategoryInventory.getInventoryCategory() == null
					? null : clientCategoryInventory.getInventoryCategory().getDescription();
		case 2:
			return clientCategoryInventory.getMinQuantity();
		case 5:
			return clientCategoryInventory.getInvoiceTo();
		case 6:
			return clientCategoryInventory.getCappedAmount();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only minQuantity, invoiceTo and cappedAmount have properties. The two inventory category
		// columns return null, unlike the sibling per-inventory-category model, which maps
		// clientCategory.categoryCode.
		switch (col) {
		case 2:
			return "minQuantity";
		case 5:
			return "invoiceTo";
		case 6:
			return "cappedAmount";
		default:
			return null;
		}
	}
}
