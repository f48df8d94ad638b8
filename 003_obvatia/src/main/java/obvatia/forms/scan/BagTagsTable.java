/*
 * Holds at most one row. getCollection asks the delivery manager for the last bag tag matching the
 * selection criteria and wraps it in a list, which stays empty when the criteria are null or no
 * tag is found. RowModel maps each DTOBagTag to six columns: tag, customer, distribution point,
 * stay, delivery date and last scan, with titles from BagTag_Res.
 */
package obvatia.forms.scan;

import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.delivery.DTOBagTag;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * Bag tags delivered to a distribution point; the one to print is taken from them.
 */
public class BagTagsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("BagTag_Res");

	public BagTagsTable() {
		// Passes no configuration flags (0).
		super(false, 0);
		setTitle(res.getString("titleBagTags"));
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		ArrayList rows = new ArrayList();
		// Without criteria the server is not asked, and an empty list, not null, is returned.
		if (conditions == null) {
			return rows;
		}
		DTOBagTag last = ProxyAppServer.getInstance().getDeliveryMgr().getLastBagTagForPrint(conditions);
		// A null answer leaves the list empty, so the grid shows no rows.
		if (last != null) {
			rows.add(last);
		}
		return rows;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	private class RowModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 6;
		}

		public Object getValueAt(int row, int col) {
			DTOBagTag r = (DTOBagTag) getObjectAt(row);
			// A row without an object gives empty cells in every column.
			if (r == null) {
				return null;
			}
			switch (col) {
			case 0: return r.getPrimaryID();
			case 1: return r.getCustomerName();
			case 2: return r.getDistributionPointDesc();
			case 3: return r.getStayDescription();
			case 4: return r.getDeliveryDate();
			case 5: return r.getLastScanTimestamp();
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colBagTag");
			case 1: return res.getString("colCustomer");
			case 2: return res.getString("colDistributionPoint");
			case 3: return res.getString("colStay");
			case 4: return res.getString("colDeliveryDate");
			case 5: return res.getString("colLastScan");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			// Only the delivery date and the last scan get date classes; every other column is
			// declared as String.
			case 4: return java.util.Date.class;
			case 5: return java.sql.Timestamp.class;
			default: return String.class;
			}
		}
	}
}
