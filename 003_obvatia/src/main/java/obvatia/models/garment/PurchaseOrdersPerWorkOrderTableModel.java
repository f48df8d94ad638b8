/*
 * Displays the PurchaseOrderLine objects held by ABSPOTableModel. Columns 0 to 3 are read from
 * each line's PurchaseOrderHeader, and columns 4 to 9 from the line itself. Column count and
 * header keys both follow the COLUMNS array, and getValueAt uses the same index order. A try block
 * turns a null anywhere along a getter chain into an empty cell.
 */
package obvatia.models.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Read-only rows of the purchase order lines that supply one work order, each with its purchase
 * order header.
 */
public class PurchaseOrdersPerWorkOrderTableModel extends ABSPOTableModel
{
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	/**
	 * The position of each key is its column index in getValueAt and getColumnClass. Inserting a
	 * key shifts every later column, so the switch and class rules must move with it.
	 */
	private static final String[] COLUMNS = { "colPurchaseOrderNumber", "colOrderDate", "colSupplierName", "colStatus", "colProductCode",
			"colSizeCode", "colConfirmedDate", "colQuantityOrdered", "colQuantityCancelled", "colQuantityReceived" };

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int col)
	{
		// An index at or past COLUMNS.length throws ArrayIndexOutOfBoundsException instead of
		// returning a default.
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col)
	{
		if (col == 0)
			return Long.class;
		if (col == 1 || col == 6)
			return Date.class;
		// Column 0 is Long and columns 1 and 6 are Date. Columns 7 to 9, the quantities, are
		// Integer, and columns 2 to 5 are String. For example, column 8 gives Integer.
		return col >= 7 ? Integer.class : String.class;
	}

	public Object getValueAt(int row, int col)
	{
		PurchaseOrderLine pol = (PurchaseOrderLine) getObjectAt(row);
		PurchaseOrderHeader poh = pol.getPurchaseOrderHeader();
		// Any missing link (supplier, status, its description in the current language, product or
		// size definition) raises NullPointerException here. That exception is caught below, so
		// only that one cell shows empty.
		try
		{
			switch (col)
			{
				case 0:
					return Long.valueOf(poh.getPurchaseOrderNumber());
				case 1:
					return poh.getOrderDate();
				case 2:
					return poh.getSupplier().getName();
				case 3:
					return poh.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
				case 4:
					return pol.getProduct().getCode();
				case 5:
					return pol.getSizeDefinition().getCode();
				case 6:
					return pol.getConfirmedDate();
				case 7:
					return Integer.valueOf(pol.getQuantityOrdered());
				case 8:
					return Integer.valueOf(pol.getQuantityCancelled());
				default:
					// The default covers column 9, the received quantity, and any higher index.
					return Integer.valueOf(pol.getQuantityReceived());
			}
		} catch (NullPointerException e)
		{
			return null;
		}
	}
}
