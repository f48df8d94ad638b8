/*
 * Lists delivery history for a customer's product lists in a read-only table, filtered by customer
 * and optionally by active deliveries. populate(Customer) and the Only active checkbox set the
 * customerId and onlyActive conditions on the selection criteria, then reload. getCollection
 * applies the same conditions and fetches the rows from the contract manager. res and the checkbox
 * are created in the header and tool panel hooks and used by the rest.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.models.customer.PLPCDeliveryHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ColorCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * This class implements the Delivery History Table list functionality for the
 * product List Per Customer screen.
 *         
 */
public class PLPCDeliveryHistoryTable extends JABSTablePanel {
	private ABSResourceBundle res;
	private JCheckBox cbOnlyShowActive;
	private Customer customer;
	
	public PLPCDeliveryHistoryTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 112, false, true, false, true);
		// res is assigned only in createHeaderPanel, so that hook must already have run when the
		// title is set.
		setTitle(res.getString("titleDelHistoryTable"));
		setParentPresentationObject(parentDataEntryForm);
	}

	protected DataEntryFormIC createDataEntryDialog() {
		// No data entry dialog is returned; records here are only viewed.
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new PLPCDeliveryHistoryTableModel();
	}

	public Collection getCollection(SelectionCriteria sc) {
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		
		if (customer != null) {
			// Replaces any earlier customer condition, so only one customer filter applies.
			sc.addConditionWithDeletePrevious("customerId", 1, customer.getID(), 9);
		}

		// if only show active checkbox selected, add only active condition to get only the active deliveries in the history table
		if(cbOnlyShowActive.isSelected()) {
			sc.addConditionWithDeletePrevious("onlyActive", 1, true, 9);
		} else {
			// When unticked, the filter is removed, so all deliveries for the customer are
			// returned.
			sc.removeCondition("onlyActive", 1, true, 9);
		}
		try {
			return ProxyAppServer.getInstance().getContractMgr().getPLPCDeliveryHistory(sc);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// A server failure is handled, and null is returned instead of a collection.
		return null;
	}

	/**
	 * load the records into the table.
	 */
	public void populate(Customer customer) {
		this.customer = customer ;
		// The customer is stored even when it is invalid. With null or an ID of 0 or below, the
		// table is emptied instead of loaded.
		if (customer != null && customer.getID() > 0) {
			// Starting from the current criteria keeps any other filters while the customer and
			// active conditions are replaced.
			SelectionCriteria sc = getCurrentSelectionCriteria();
			if (sc == null) {
				sc = new SelectionCriteria();
			}
			sc.addConditionWithDeletePrevious("customerId", 1, customer.getID(), 9);
			if(cbOnlyShowActive.isSelected()) {
				sc.addConditionWithDeletePrevious("onlyActive", 1, true, 9);
			} else {
				sc.removeCondition("onlyActive", 1, true, 9);
			}
			populate(sc);
		} else {
			tableModel.removeAllRows();
		}
	}
	
	/**
	 * as we do not create any PLPCDeliveryHistory record, we do not have to delete any
	 */
	public void deleteRecord(long id) {
	}
	
	protected void createHeaderPanel() {
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		super.createHeaderPanel();
	}

	protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
		// Ticked before the listener is added, so setting the default does not trigger a reload,
		// and the first load shows only active deliveries.
		cbOnlyShowActive.setSelected(true);
		cbOnlyShowActive.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Toggling reloads for the stored customer only once a parent object is set.
				if (getParentObject() != null) {
					populate(customer);
				}
			}
		});
		addToolPanel.add(cbOnlyShowActive);
	}

	protected void configureTable() {
		table.setCellRenderer(17, new ColorCellRenderer(Color.PINK));
	}
	
}
