/*
 * Table model whose rows are shipment list lines. Each cell is read through the line, its work
 * order line, that line's work order and the work order's customer. Column names are looked up in
 * the resource bundle by key, and column classes come from a parallel array.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Model of the RelatedWorkOrdersTable: one ShipmentListLine a row, shown with its shipment list,
 * transport unit, work order and customer (seven columns, as the table's column model).
 */
public class RelatedWorkOrdersTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");

	/**
	 * KEYS and CLASSES must keep the same length and order, because index i of each describes
	 * column i.
	 */
	private static final String[] KEYS = { "colShipmentListNumber", "colTransportUnitNumber", "colWorkOrderNumber",
			"colCustomerNumber", "colCustomerName", "colQuantityOrdered", "colDnGenerated" };
	private static final Class[] CLASSES = { Long.class, Integer.class, Long.class, Long.class, String.class,
			Integer.class, Boolean.class };

	@Override
	public int getColumnCount() {
		return KEYS.length;
	}

	@Override
	public String getColumnName(int col) {
		// A column past the end of the key list gets an empty name instead of an exception.
		return col < KEYS.length ? res.getString(KEYS[col]) : "";
	}

	@Override
	public Class getColumnClass(int col) {
		return col < CLASSES.length ? CLASSES[col] : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a shipment list line shows empty in every column.
		if (!(getObjectAt(row) instanceof ShipmentListLine)) {
			return null;
		}
		ShipmentListLine sll = (ShipmentListLine) getObjectAt(row);
		// Without a work order line, columns 2 to 5 give null rather than throwing.
		WorkOrder wo = sll.getWorkOrderLine() == null ? null : sll.getWorkOrderLine().getWorkOrder();
		switch (col) {
		case 0:
			return sll.getShipmentList() == null ? null : sll.getShipmentList().getShipmentListNumber();
		case 1:
			return sll.getTransportUnitNumber();
		case 2:
			return wo == null ? null : wo.getWorkOrderNumber();
		case 3:
			return wo == null || wo.getCustomer() == null ? null : wo.getCustomer().getNumber();
		case 4:
			return wo == null || wo.getCustomer() == null ? null : wo.getCustomer().getName();
		case 5:
			return sll.getWorkOrderLine() == null ? null : sll.getWorkOrderLine().getQuantityOrdered();
		case 6:
			// Only a stored 1 shows as ticked; 0 or any other value gives false, which the Boolean
			// column class displays as a check box.
			return sll.getDnGenerated() == 1;
		default:
			return null;
		}
	}
}
