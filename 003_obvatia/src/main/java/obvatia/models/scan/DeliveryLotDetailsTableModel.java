/*
 * Shows the lines of a delivery lot in twelve columns. For columns 0 to 5, getValueAt follows each
 * DeliveryLoadDetail's wearer inventory line to the wearer (through the wearer employment) and to
 * the product, size and finishing method. The sort position and the quantities in columns 6 to 11
 * come straight from the detail. DeliveryLotTableModel extends this class and maps its own columns
 * onto these indexes through a fixed table, so renumbering a column here also changes what that
 * subclass shows.
 */
package obvatia.models.scan;

import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DeliveryLoadDetail rows, the lines of a delivery lot: wearer name and number, product description and
 * code, size code, finishing method code, sort position, quantity to deliver, personalized available quantity (8),
 * scanned personalized (9) and scanned from the pool (10), which DeliveryLotDetailsTable colours, and the quantity still
 * to do (11).
 */
public class DeliveryLotDetailsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryLoadDetail_Res");

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colWearer");
		case 1:
			return res.getString("colWearerNumber");
		case 2:
			return res.getString("colProduct");
		case 3:
			return res.getString("colProductCode");
		case 4:
			return res.getString("colSize");
		case 5:
			return res.getString("colFinishingMethod");
		case 6:
			return res.getString("colSortPosition");
		case 7:
			return res.getString("colToDeliveryQty");
		case 8:
			return res.getString("colPersonalizedAvailableQty");
		case 9:
			return res.getString("colScannedPersonalized");
		case 10:
			return res.getString("colScannedPool");
		case 11:
			return res.getString("colToDo");
		default:
			return "";
		}
	}

	/**
	 * Column 1 is Long because getValueAt boxes the wearer number as a Long.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
			return String.class;
		case 1:
			return Long.class;
		// Columns 6 to 11 reach Integer through this default, and so would any new column added
		// past 11 unless a case is given for it.
		default:
			return Integer.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not a DeliveryLoadDetail give empty cells.
		if (!(getObjectAt(row) instanceof DeliveryLoadDetail)) {
			return null;
		}
		DeliveryLoadDetail deliveryLoadDetail = (DeliveryLoadDetail) getObjectAt(row);
		WearerInventory wi = deliveryLoadDetail.getWearerInventory();
		// A missing inventory line or employment leaves wearer null, which empties columns 0 and 1
		// only; the product, size and finishing method columns still show whenever the inventory
		// line exists.
		Wearer wearer = wi == null || wi.getWearerEmployment() == null ? null : wi.getWearerEmployment().getWearer();
		switch (col) {
		case 0:
			return wearer == null ? null : wearer.getFullName();
		case 1:
			// The wearer number is boxed as a Long to match the class declared for column 1.
			return wearer == null ? null : Long.valueOf(wearer.getWearerNumber());
		case 2:
			return wi == null || wi.getProduct() == null ? null : wi.getProduct().getDescription();
		case 3:
			return wi == null || wi.getProduct() == null ? null : wi.getProduct().getCode();
		case 4:
			return wi == null || wi.getSizeDefinition() == null ? null : wi.getSizeDefinition().getCode();
		case 5:
			return wi == null || wi.getFinishingMethod() == null ? null : wi.getFinishingMethod().getCode();
		case 6:
			return deliveryLoadDetail.getSortPosition();
		case 7:
			return deliveryLoadDetail.getToDeliveryQty();
		case 8:
			return deliveryLoadDetail.getPersonalizedAvailableQty();
		case 9:
			return deliveryLoadDetail.getScannedPersonalized();
		case 10:
			return deliveryLoadDetail.getScannedPool();
		case 11:
			return deliveryLoadDetail.getToDo();
		default:
			return null;
		}
	}
}
