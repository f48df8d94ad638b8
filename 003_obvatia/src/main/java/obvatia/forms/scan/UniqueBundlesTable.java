package obvatia.forms.scan;

import java.util.Collection;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.dto.scan.UniqueBundleDTO;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * Unique bundles, in general or of a customer, outscanned on a date; a bundle opens in JUniqueIDBundle, where a new
 * bundle's customer, product, size, finishing method, quantity and contents are changed.
 */
public class UniqueBundlesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("UniqueBundle_Res");
	private boolean general;
	private long customerID;
	private Date outscanDate;

	public UniqueBundlesTable(JUniqueBundle parent) {
		super(false, CONFIG_MODIFY);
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

	/**
	 * The general bundles (of no customer), a customer's or all of them, each still in production or outscanned on the
	 * date, as the delegate's conditions name them.
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		SelectionCriteria sc = conditions != null ? conditions : new SelectionCriteria();
		if (general) {
			sc.addCondition("general", 1, "", 9);
		} else if (customerID > 0) {
			sc.addCondition("customer", 1, Long.valueOf(customerID), 9);
		}
		if (outscanDate != null) {
			sc.addCondition("outscanDate", 1, outscanDate, 9);
		} else {
			sc.addCondition("in_production", 1, "", 9);
		}
		return ProxyAppServer.getInstance().getApplicationAccessMgr().getDetailsUniqueBundles(encapsulateIndexes(sc));
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new BundleDialog(getAccessLevel(), tableModel);
	}

	/** One bundle, loaded and stored by itself. */
	private static class BundleDialog extends JDataEntryDialog {
		private static final long serialVersionUID = 1L;

		BundleDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model);
			setTitleForm(res.getString("titleUniqueBundleID_Text"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JUniqueIDBundle();
		}

		/** the grid keeps the bundle's listed row; the bundles are listed again once it is saved */
		@Override
		protected PersistentObject formObjectToTableObject(PersistentObject po) {
			return (PersistentObject) tableModel.getObjectAt(getCurrentRowInModel());
		}

		@Override
		protected void actionAfterSave() {
			tablePanel.populate();
		}
	}

	private class RowModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 6;
		}

		public Object getValueAt(int row, int col) {
			UniqueBundleDTO r = (UniqueBundleDTO) getObjectAt(row);
			if (r == null) {
				return null;
			}
			switch (col) {
			case 0: return r.getPrimaryID();
			case 1: return r.getProductCode();
			case 2: return r.getSizeCode();
			case 3: return r.getQuantity();
			case 4: return r.getMaxQuantity();
			case 5: return r.getStatusDescription();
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
