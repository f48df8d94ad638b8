/*
 * Read-only table of the customers linked to one general price list. setGeneralList stores the
 * list, and populate filters on its ID and passes the filter to getCollection, which also sends
 * the state of the "active only" check box to the contract manager. Ticking or clearing the box
 * loads the table again. The nested model turns each link into the customer's number and name, the
 * active and inactive dates, the system user and the timestamp. The delete and data-entry hooks do
 * nothing, so the table cannot be edited.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lists the customers that use a general price list (their price lists per customer), optionally
 * only the active ones.
 */
public class CustomersInUseByPriceListTable extends JABSTablePanel {
	/**
	 * Has no initializer on purpose: createHeaderPanel assigns it while the super constructor
	 * runs, and an initializer would run afterwards and replace that value.
	 */
	ABSResourceBundle res;

	protected PersistentObject generalList = null;
	/**
	 * Also created in createHeaderPanel during the super constructor, so it has no initializer
	 * either.
	 */
	protected JCheckBox cbOnlyShowActive;

	public CustomersInUseByPriceListTable(Frame f) {
		// createHeaderPanel runs inside the super constructor and loads res.
		super(false, CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
		setTitle(res.getString("tabIn_Use_By1"));
	}

	@Override
	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
		cbOnlyShowActive = new JCheckBox(res.getString("cbShow_active_only"));
		// Starts ticked, so the first load shows only active links.
		cbOnlyShowActive.setSelected(true);
		cbOnlyShowActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each toggle reloads the table with the new state of the check box.
				populate();
			}
		});
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(cbOnlyShowActive);
	}

	public void setGeneralList(PersistentObject generalList) {
		this.generalList = generalList;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// The server applies the active-only filter; the conditions come from populate().
		return ProxyAppServer.getInstance().getContractMgr().getAllPriceListPerCustomers(conditions, cbOnlyShowActive.isSelected());
	}

	/**
	 * Loads the customers of the current list; without a list the table is emptied.
	 */
	@Override
	public void populate() {
		if (generalList != null) {
			SelectionCriteria conditions = new SelectionCriteria();
			// Filters on the ID of the list given to setGeneralList.
			conditions.addCondition("generalPriceListID", 1, Long.valueOf(generalList.getID()), 9);
			populate(conditions);
		} else {
			tableModel.removeAllRows();
		}
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No data-entry dialog is offered for a row.
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new InUseByTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// One column per model column, 0 to 5; the widths are in pixels.
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 120));
		return tcm;
	}

	/** One row per price list per customer: the customer and the validity of the link. */
	static class InUseByTableModel extends ABSPOTableModel {
		/**
		 * Column headers come from the customer bundle rather than the price list bundle of the
		 * outer class.
		 */
		private transient ABSResourceBundle resCust = ABSResourceBundle.getBundle("Customer_Res");

		public int getColumnCount() {
			return 6;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return resCust.getString("lblCustomer_Number");
			case 1: return resCust.getString("lblName");
			case 2: return resCust.getString("lblDate_Active");
			case 3: return resCust.getString("lblDate_Inactive");
			case 4: return resCust.getString("lblSystem_user");
			case 5: return resCust.getString("lblTimestamp");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			case 0: return Long.class;
			// The Date and Timestamp classes let the table pick matching renderers for columns 2,
			// 3 and 5.
			case 2: case 3: return Date.class;
			case 5: return Timestamp.class;
			default: return String.class;
			}
		}

		/** Rows are PriceListPerCustomer, or DiscountListPerCustomer for the discount list subclass. */
		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof PersistentObject)) {
				// Rows that are not persistent objects show blank cells.
				return null;
			}
			Customer customer = null;
			Date active = null;
			Date inactive = null;
			// Other persistent types leave the customer and the dates empty, but columns 4 and 5
			// are still filled.
			if (obj instanceof PriceListPerCustomer) {
				customer = ((PriceListPerCustomer) obj).getCustomer();
				active = ((PriceListPerCustomer) obj).getDateActive();
				inactive = ((PriceListPerCustomer) obj).getDateInactive();
			} else if (obj instanceof DiscountListPerCustomer) {
				customer = ((DiscountListPerCustomer) obj).getCustomer();
				active = ((DiscountListPerCustomer) obj).getDateActive();
				inactive = ((DiscountListPerCustomer) obj).getDateInactive();
			}
			switch (col) {
			case 0: return customer == null ? null : Long.valueOf(customer.getNumber());
			case 1: return customer == null ? null : customer.getName();
			case 2: return active;
			case 3: return inactive;
			// Looks up the name for the stored system user ID through the proxy.
			case 4: return ProxyAppServer.getInstance().getSysUserName(((PersistentObject) obj).getSystemUserID());
			case 5: return ((PersistentObject) obj).getTimestamp();
			default: return null;
			}
		}

		public boolean isCellEditable(int row, int col) {
			// Every cell is read-only.
			return false;
		}
	}
}
