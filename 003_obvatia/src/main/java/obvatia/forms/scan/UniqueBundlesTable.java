package obvatia.forms.scan;

import java.util.Collection;
import java.util.Date;
import obvatia.bl.scan.UniqueBundle;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * Unique bundles, in general or of a customer, outscanned on a date.
 */
public class UniqueBundlesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("UniqueBundle_Res");
	private boolean general;
	private long customerID;
	private Date outscanDate;

	public UniqueBundlesTable(JUniqueBundle parent) {
		super(false, 0);
		setParentPresentationObject(parent);
		setTitle(res.getString("titleUniqueBundles"));
	}

	/** Lists the general bundles, or those of the customer, outscanned on the date (none: all dates). */
	public void populate(boolean general, long customerID, Date outscanDate) {
		this.general = general;
		this.customerID = customerID;
		this.outscanDate = outscanDate;
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		sc.addConditionWithDeletePrevious("customer", 1, Long.valueOf(general ? -1 : customerID), 9);
		if (outscanDate != null) {
			sc.addConditionWithDeletePrevious("outscanDate", 1, outscanDate, 9);
		}
		return ProxyAppServer.getInstance().getApplicationAccessMgr().getDetailsUniqueBundles(sc);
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
			UniqueBundle r = (UniqueBundle) getObjectAt(row);
			if (r == null) {
				return null;
			}
			switch (col) {
			case 0: return r.getPrimaryID();
			case 1: return r.getProduct() == null ? null : r.getProduct().getCode();
			case 2: return r.getSizeDefinition() == null ? null : r.getSizeDefinition().getCode();
			case 3: return r.getQuantity();
			case 4: return r.getMaxQuantity();
			case 5: return (r.getStatus() == null || r.getStatus().getDescription(obvatia.swing.ABSSettings.getCurrentLanguage()) == null ? null : r.getStatus().getDescription(obvatia.swing.ABSSettings.getCurrentLanguage()).getDescription());
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colBundleID");
			case 1: return res.getString("colProduct");
			case 2: return res.getString("colSize");
			case 3: return res.getString("colQuantity");
			case 4: return res.getString("colMaxQuantity");
			case 5: return res.getString("colStatus");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			case 3: return Integer.class;
			case 4: return Integer.class;
			default: return String.class;
			}
		}
	}
}
