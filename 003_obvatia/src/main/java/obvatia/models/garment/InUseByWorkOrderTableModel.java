/*
 * Lists the work orders that use a reference number, driven by two parallel arrays read by column
 * index. COLUMNS holds the bundle keys for the headers and CLASSES holds the column types.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The work orders that use a work order reference number: number, status, customer, needed date.
 */
public class InUseByWorkOrderTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");
	/**
	 * COLUMNS and CLASSES must stay the same length and follow the order of the getValueAt cases.
	 * An index past their end throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] COLUMNS = {"colWorkOrderNumber", "colStatus", "colCustomerName", "colNeededDate"};
	private static final Class[] CLASSES = {Long.class, String.class, String.class, java.sql.Date.class};

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col) {
		return CLASSES[col];
	}

	public Object getValueAt(int row, int col) {
		// Casts without a type test, so every row must hold a non-null WorkOrder.
		WorkOrder wo = (WorkOrder) getObjectAt(row);
		switch (col) {
		case 0:
			return wo.getWorkOrderNumber();
		case 1:
			return wo.getStatus() == null ? null : wo.getStatus().getDescription();
		case 2:
			return wo.getCustomer() == null ? null : wo.getCustomer().getName();
		case 3:
			return wo.getNeededDate();
		}
		return null;
	}

	/**
	 * No column has a property name.
	 */
	public String getColumnProperty(int col) {
		return null;
	}
}
