/*
 * Turns each scanned item of a garment batch into one table row of nine columns, with headers from
 * the GarmentBatch_Res bundle. getColumnName, getColumnClass and getValueAt all switch on the same
 * column index, so a column that is added or moved must change in all three, and in
 * getColumnProperty if it gets a property name. Values are reached through the scan's unique item,
 * its garment batch sort and its route control. A missing link on any of these paths gives an
 * empty cell rather than an exception.
 */
package obvatia.models.garment;

import obvatia.bl.garment.GarmentBatchScan;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of the GarmentBatchScan rows of a garment batch: the item's ID code, scan type (0 into, 1 out of a box),
 * the item's product and size code, box number, the box's customer name and number, delivery date, route number.
 */
public class GarmentBatchScansTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentBatch_Res");

	/**
	 * Must match the nine cases, indexes 0 to 8, of getColumnName and getValueAt.
	 */
	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPrimaryID");
		case 1:
			return res.getString("colScanType");
		case 2:
			return res.getString("colProductCode");
		case 3:
			return res.getString("colSizeCode");
		case 4:
			return res.getString("colBoxNumber");
		case 5:
			return res.getString("colCustomerName");
		case 6:
			return res.getString("colCustomerNumber");
		case 7:
			return res.getString("colDeliveryDate");
		case 8:
			return res.getString("colRouteNumber");
		default:
			return "";
		}
	}

	/**
	 * Box number (4) and customer number (6) are Long, while scan type (1) and route number (8)
	 * are Integer; every other index, including one out of range, is String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 1:
		case 8:
			return Integer.class;
		case 4:
		case 6:
			return Long.class;
		case 7:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row holding anything other than a GarmentBatchScan, null included, gives null in every
		// column.
		if (!(getObjectAt(row) instanceof GarmentBatchScan)) {
			return null;
		}
		GarmentBatchScan garmentBatchScan = (GarmentBatchScan) getObjectAt(row);
		switch (col) {
		case 0:
			return garmentBatchScan.getUniqueItem() == null ? null : garmentBatchScan.getUniqueItem().getPrimaryID();
		case 1:
			return garmentBatchScan.getScanType();
		case 2:
			return garmentBatchScan.getUniqueItem() == null || garmentBatchScan.getUniqueItem().getProduct() == null
					? null : garmentBatchScan.getUniqueItem().getProduct().getCode();
		case 3:
			return garmentBatchScan.getUniqueItem() == null || garmentBatchScan.getUniqueItem().getSizeDefinition() == null
					? null : garmentBatchScan.getUniqueItem().getSizeDefinition().getCode();
		case 4:
			return garmentBatchScan.getGarmentBatchSort() == null ? null : garmentBatchScan.getGarmentBatchSort().getBoxNumber();
		case 5:
			// Columns 5 and 6 both go through the box's customer link, so a sort without one shows
			// no customer name or number.
			return garmentBatchScan.getGarmentBatchSort() == null || garmentBatchScan.getGarmentBatchSort().getCustomerLink() == null
					? null : garmentBatchScan.getGarmentBatchSort().getCustomerLink().getName();
		case 6:
			return garmentBatchScan.getGarmentBatchSort() == null || garmentBatchScan.getGarmentBatchSort().getCustomerLink() == null
					? null : garmentBatchScan.getGarmentBatchSort().getCustomerLink().getCustomerNumber();
		case 7:
			return garmentBatchScan.getDeliveryDate();
		case 8:
			// The route number needs both a route control and its route; if either is missing the
			// cell is null.
			return garmentBatchScan.getRouteControl() == null || garmentBatchScan.getRouteControl().getRoute() == null
					? null : garmentBatchScan.getRouteControl().getRoute().getRouteNumber();
		default:
			return null;
		}
	}

	/**
	 * Only the delivery date column has a property name; every other column returns null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 7:
			return "deliveryDate";
		default:
			return null;
		}
	}
}
