package obvatia.models.scan;

import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of MultiReadInscanBatchContents rows: product description, quantity, size
 * description.
 */
public class MultiReadInscanRejectsFromCustomerTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadInscanBatchContents_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductDescription");
		case 1:
			return res.getString("colQuantity");
		case 2:
			return res.getString("colSizeDescription");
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
			return Long.class;
		case 2:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof MultiReadInscanBatchContents)) {
			return null;
		}
		MultiReadInscanBatchContents multiReadInscanBatchContents = (MultiReadInscanBatchContents) getObjectAt(row);
		switch (col) {
		case 0:
			return multiReadInscanBatchContents.getProductDescription();
		case 1:
			return multiReadInscanBatchContents.getQuantity();
		case 2:
			return multiReadInscanBatchContents.getSizeDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "productDescription";
		case 1:
			return "quantity";
		case 2:
			return "sizeDescription";
		default:
			return null;
		}
	}
}
