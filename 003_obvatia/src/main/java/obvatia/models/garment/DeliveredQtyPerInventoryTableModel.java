/*
 * Shows the wearer inventories of a customer in sixteen columns, with their resource keys in
 * COLUMN_KEYS and the delivered quantity last. getColumnClass maps indexes to types by hand, so a
 * key added to COLUMN_KEYS also needs its case there and in getValueAt. setValueAt writes an edit
 * into the DeliveredQtyPerInventory at that row, flags it 'U' and marks the model as edited.
 */
package obvatia.models.garment;

import obvatia.bl.garment.DeliveredQtyPerInventory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * The wearer inventories of a customer with the quantity delivered on one date; only the delivery
 * quantity (column 15) is edited, and an edited row is flagged 'U'.
 */
public class DeliveredQtyPerInventoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveredQtyPerInventory_Res");

	private static final String[] COLUMN_KEYS = { "colWearerNumber", "colWearerName", "colEmploymentSequence",
			"colDepartment", "colProductCode", "colProductDescription", "colSizeCode", "colInvoiceCategory",
			"colQuantity", "colNextSize", "colLastDeliveredQty", "colLastDeliveryDate", "colWearerInventoryID",
			"colSystemUser", "colTimestamp", "colDeliveredQty" };

	@Override
	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	@Override
	public String getColumnName(int col) {
		// An index past the last key gets an empty name instead of an out-of-range error.
		return col < COLUMN_KEYS.length ? res.getString(COLUMN_KEYS[col]) : "";
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
		case 12:
			return Long.class;
		case 2:
		case 8:
		case 10:
		case 15:
			return Integer.class;
		case 11:
			// This column uses java.sql.Date, the class imported here, not java.util.Date.
			return Date.class;
		case 14:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		DeliveredQtyPerInventory dqi = (DeliveredQtyPerInventory) getObjectAt(row);
		switch (col) {
		case 0: return dqi.getWearerNumber();
		case 1: return dqi.getWearerName();
		case 2: return dqi.getEmploymentSequence();
		case 3: return dqi.getDepartment();
		case 4: return dqi.getProductCode();
		case 5: return dqi.getProductDescription();
		case 6: return dqi.getSizeCode();
		case 7: return dqi.getInvoiceCategory();
		case 8: return dqi.getQuantity();
		case 9: return dqi.getNextSizeCode();
		case 10: return dqi.getLastDeliveredQty();
		case 11: return dqi.getLastDeliveryDate();
		case 12: return dqi.getWearerInventoryID();
		// The user ID is turned into a name through the application server proxy on each read.
		case 13: return ProxyAppServer.getInstance().getSysUserName(dqi.getSystemUserID());
		case 14: return dqi.getTimestamp();
		case 15: return dqi.getDeliveredQty();
		default: return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 15;
	}

	/** Stores the delivery quantity; an empty cell clears it. */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col != 15)
			return;
		DeliveredQtyPerInventory dqi = (DeliveredQtyPerInventory) getObjectAt(row);
		// Anything other than a Number, null included, clears the quantity; a Double of 4.7 is
		// stored as 4.
		dqi.setDeliveredQty(value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null);
		dqi.setDbFlag('U');
		isAnythingEdited = true;
		// The whole row is repainted, not just the edited cell.
		fireTableRowsUpdated(row, row);
	}
}
