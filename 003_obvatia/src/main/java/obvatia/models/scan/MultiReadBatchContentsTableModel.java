package obvatia.models.scan;

import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Contents of a multi-read scan batch: product, size and quantity per line, with the total
 * quantity in the footer. The scan forms subclass it for their own kinds of lines.
 */
public class MultiReadBatchContentsTableModel extends ABSPOTableModel {

	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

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
			return res.getString("colSizeDescription");
		case 2:
			return res.getString("colQuantity");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		return col == 2 ? Long.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof MultiReadInscanBatchContents)) {
			return null;
		}
		MultiReadInscanBatchContents line = (MultiReadInscanBatchContents) getObjectAt(row);
		switch (col) {
		case 0:
			return line.getProductDescription();
		case 1:
			return line.getSizeDescription();
		case 2:
			return line.getQuantity();
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * @return the total quantity of the lines; 0 without lines
	 */
	public long getNoOfApprovedItems() {
		long sum = 0;
		for (int row = 0; row < getRowCount(); row++) {
			if (getObjectAt(row) instanceof MultiReadInscanBatchContents) {
				sum += ((MultiReadInscanBatchContents) getObjectAt(row)).getQuantity();
			}
		}
		return sum;
	}

	/**
	 * The footer shows "Totals" under the product and the total quantity under the quantity.
	 */
	@Override
	public Object getColumnFooterValue(int col) {
		switch (col) {
		case 0:
			return res.getString("Totals");
		case 1:
			return "";
		case 2:
			return getNoOfApprovedItems();
		default:
			return null;
		}
	}
}
