/*
 * Print-only table of the orders behind one label row of the pack status control.
 * populate(labelRow) stores the row and then reloads. getCollection asks getOROrders for that
 * row's product, size and finishing method IDs in the current business unit, and OrdersTableModel
 * shows five columns per order.
 */
package obvatia.forms.ors;

import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.dto.ors.DTOORPackStatusControlShowOrders;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.Collection;

/**
 * The open orders of the product (size and finishing method) of a label row of the pack status
 * control.
 */
public class ORPackStatusControlShowOrdersTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until populate(labelRow) is called; until then getCollection returns null and the table
	 * stays empty.
	 */
	private DTOORPackStatusControlLabels labelRow;

	public ORPackStatusControlShowOrdersTable(JABSPresentationObject parent) {
		// Printing is the only table action offered.
		super(false, CONFIG_PRINT);
		setParentPresentationObject(parent);
	}

	public void populate(DTOORPackStatusControlLabels labelRow) {
		this.labelRow = labelRow;
		populate();
	}

	protected IABSTableModel initTableModel() {
		return new OrdersTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No dialog exists, so rows cannot be opened.
		return null;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (labelRow == null) {
			return null;
		}
		// The current business unit is passed for both business unit parameters of getOROrders.
		long bu = ABSSettings.getCurrentBusinessUnit().getID();
		// Null criteria are replaced by an empty SelectionCriteria before the call.
		return ProxyAppServer.getInstance().getOrsMgr().getOROrders(labelRow.getProductID(), labelRow.getProductSizeID(),
				labelRow.getProductFinishingMethodID(), bu, bu, sc == null ? new SelectionCriteria() : sc);
	}

	/** Customer, delivery point, packing note, delivery date and quantity of each order. */
	private static class OrdersTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

		public int getColumnCount() {
			return 5;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colCustomer");
			case 1: return res.getString("colDeliveryPoint");
			case 2: return res.getString("colPackingNote");
			case 3: return res.getString("colDeliveryDate");
			case 4: return res.getString("colOrdered");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			// The packing note column holds a Long number, the delivery date a Date and the
			// ordered quantity an Integer; the customer and delivery point columns are text.
			case 2: return Long.class;
			case 3: return Date.class;
			case 4: return Integer.class;
			default: return String.class;
			}
		}

		public Object getValueAt(int row, int col) {
			DTOORPackStatusControlShowOrders order = (DTOORPackStatusControlShowOrders) getObjectAt(row);
			switch (col) {
			// The customer number and name are joined with one space into a single column.
			case 0: return order.getCustomerNumber() + " " + order.getCustomerName();
			case 1: return order.getDeliveryPoint();
			case 2: return order.getPackingNoteNumber();
			case 3: return order.getDeliveryDate();
			case 4: return order.getQuantity();
			default: return null;
			}
		}
	}
}
