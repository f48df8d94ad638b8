/*
 * Lists WorkOrderLine rows using the COLUMNS array of resource keys. The array's length fixes the
 * column count, and its order fixes which index each getValueAt case serves. Column 0 holds the
 * work order number as a Long, columns 1 to 3 hold strings, and columns 4 to 6 hold Integer
 * quantities, as getColumnClass declares.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WorkOrderLine;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Read-only rows of the work order lines linked to a purchase order line: work order, customer,
 * product, size and the ordered, filled and cancelled quantities.
 */
public class PurchaseWorkOrderLinesTableModel extends ABSPOTableModel
{
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	private static final String[] COLUMNS = { "lblWorkOrder_Text", "lblCustomer_Text", "lblCode", "lblSize", "lblRequest", "lblFilled",
			"lblQuantity_cancelled" };

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int col)
	{
		// An index outside 0 to 6 throws ArrayIndexOutOfBoundsException instead of returning an
		// empty name.
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col)
	{
		return col == 0 ? Long.class : col >= 4 ? Integer.class : String.class;
	}

	public Object getValueAt(int row, int col)
	{
		// The cast has no check, so every row must hold a non-null WorkOrderLine.
		WorkOrderLine line = (WorkOrderLine) getObjectAt(row);
		switch (col)
		{
			case 0:
				return line.getWorkOrder() == null ? null : Long.valueOf(line.getWorkOrder().getWorkOrderNumber());
			case 1:
				// Both the work order and its customer are null-checked, so either one missing
				// gives a null cell.
				return line.getWorkOrder() == null || line.getWorkOrder().getCustomer() == null ? null : line.getWorkOrder().getCustomer().getName();
			case 2:
				return line.getProduct() == null ? null : line.getProduct().getCode();
			case 3:
				return line.getSizeDefinition() == null ? null : line.getSizeDefinition().getCode();
			case 4:
				return Integer.valueOf(line.getQuantityOrdered());
			case 5:
				return Integer.valueOf(line.getQuantityFilled());
			// Default serves column 6, and also any larger index, with the cancelled quantity.
			default:
				return Integer.valueOf(line.getQuantityCancelled());
		}
	}
}
