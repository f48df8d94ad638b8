package obvatia.models.pwb;

import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of ClientCategoryInventory rows: client category category code, client category
 * description, min quantity, invoice to, capped amount, inventory category description.
 */
public class ClientCategoryInventoryTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colClientCategoryCategoryCode");
		case 1:
			return res.getString("colClientCategoryDescription");
		case 2:
			return res.getString("colMinQuantity");
		case 3:
			return res.getString("colInvoiceTo");
		case 4:
			return res.getString("colCappedAmount");
		case 5:
			return res.getString("colInventoryCategoryDescription");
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
		case 3:
			return Integer.class;
		case 4:
			return Double.class;
		case 5:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ClientCategoryInventory)) {
			return null;
		}
		ClientCategoryInventory clientCategoryInventory = (ClientCategoryInventory) getObjectAt(row);
		switch (col) {
		case 0:
			return clientCategoryInventory.getClientCategory() == null
					? null : clientCategoryInventory.getClientCategory().getCategoryCode();
		case 1:
			return clientCategoryInventory.getClientCategory() == null
					? null : clientCategoryInventory.getClientCategory().getDescription();
		case 2:
			return clientCategoryInventory.getMinQuantity();
		case 3:
			return clientCategoryInventory.getInvoiceTo();
		case 4:
			return clientCategoryInventory.getCappedAmount();
		case 5:
			return clientCategoryInventory.getInventoryCategory() == null
					? null : clientCategoryInventory.getInventoryCategory().getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "clientCategory.categoryCode";
		case 1:
			return "clientCategory.description";
		case 2:
			return "minQuantity";
		case 3:
			return "invoiceTo";
		case 4:
			return "cappedAmount";
		case 5:
			return "inventoryCategory.description";
		default:
			return null;
		}
	}
}
