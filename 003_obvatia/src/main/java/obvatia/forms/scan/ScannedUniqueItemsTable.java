/*
 * Shows the unique items scanned into a bundle so far, with ID code, product code and customer
 * name per item. The rows are not read from the server: getCollection hands back the model's own
 * data array, so a refresh keeps whatever rows have been put into the model.
 */
package obvatia.forms.scan;

import java.util.Collection;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The unique items just scanned into a bundle; the rows are added as they are scanned.
 */
public class ScannedUniqueItemsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("UniqueBundle_Res");

	public ScannedUniqueItemsTable() {
		super(false, 0);
		setTitle(res.getString("titleScannedItems"));
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Returning the data array already held keeps the scanned rows across a populate; reading
		// from the server here would drop items not stored yet.
		return tableModel.getDataArray();
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	private class RowModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 3;
		}

		public Object getValueAt(int row, int col) {
			UniqueItemScanInfo r = (UniqueItemScanInfo) getObjectAt(row);
			if (r == null) {
				return null;
			}
			switch (col) {
			case 0: return r.getPrimaryID();
			case 1: return r.getProductCode();
			case 2: return r.getCustomerName();
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colIDCode");
			case 1: return res.getString("colProduct");
			case 2: return res.getString("colCustomer");
			default: return "";
			}
		}

		/**
		 * Every one of the three columns is text, the ID code included.
		 */
		public Class getColumnClass(int col) {
			switch (col) {

			default: return String.class;
			}
		}
	}
}
