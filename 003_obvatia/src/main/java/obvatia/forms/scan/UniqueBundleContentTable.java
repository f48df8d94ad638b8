/*
 * Shows the unique items linked to one unique ID bundle in three columns: ID code, product code
 * and bundle scan date. populate(long) stores the bundle ID and refreshes, and getCollection then
 * asks the scan manager for the links filtered on that bundle. Rows can be deleted from the grid,
 * but setDelFromDatabase(false) keeps the delete from going to the database.
 */
package obvatia.forms.scan;

import java.util.Collection;
import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The unique items in a unique ID bundle.
 */
public class UniqueBundleContentTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("UniqueBundle_Res");
	/**
	 * Stays -1 until populate(long) is called, so a refresh before that filters on a bundle ID of
	 * -1.
	 */
	private long uniqueBundleID = -1;

	public UniqueBundleContentTable(JUniqueIDBundle parent) {
		super(false, CONFIG_DELETE);
		setParentPresentationObject(parent);
		setDelFromDatabase(false);
		setTitle(res.getString("Unique_Contents"));
	}

	/** Lists the items of the bundle. */
	public void populate(long uniqueBundleID) {
		this.uniqueBundleID = uniqueBundleID;
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Criteria passed in are changed in place rather than copied.
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		sc.addConditionWithDeletePrevious("uniqueBundle", 1, Long.valueOf(uniqueBundleID), 9);
		return ProxyAppServer.getInstance().getScanMgr().getAllUniqueBundleItemLinks(sc);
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
			UniqueBundleItemLink r = (UniqueBundleItemLink) getObjectAt(row);
			if (r == null) {
				return null;
			}
			switch (col) {
			// A link without an item, or an item without a product, shows an empty cell instead of
			// failing.
			case 0: return r.getUniqueItem() == null ? null : r.getUniqueItem().getPrimaryID();
			case 1: return r.getUniqueItem() == null || r.getUniqueItem().getProduct() == null ? null : r.getUniqueItem().getProduct().getCode();
			case 2: return r.getBundleScanDate();
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colIDCode");
			case 1: return res.getString("colProduct");
			case 2: return res.getString("colScanDate");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			// Only the scan date column is typed Date; the ID code and product code columns are
			// text.
			case 2: return java.util.Date.class;
			default: return String.class;
			}
		}
	}
}
