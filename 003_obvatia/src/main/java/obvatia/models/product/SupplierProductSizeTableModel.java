/*
 * Presents supplier product sizes as a five-column grid, with headers from the
 * ModelsPerSupplier_Res bundle. The column index is the shared key: getColumnCount, getColumnName,
 * getColumnClass, getValueAt and getColumnProperty must agree on what each index means. populate
 * orders the incoming sizes by sequence number before passing them to the inherited populate, so
 * rows start in sequence order.
 */
package obvatia.models.product;

import obvatia.bl.product.AggSupplierProductSize;
import obvatia.proxy.ProxyAppServer;
import obvatia.models.POSequenceTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * Table model of AggSupplierProductSize rows: agg supplier product code, size code, sequence
 * number, system user, timestamp.
 */
public class SupplierProductSizeTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

	@Override
	public int getColumnCount() {
		// Must match the cases 0 to 4 in the switches below; raising it without adding cases gives
		// empty headers and null values.
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAggSupplierProductCode");
		case 1:
			return res.getString("colSizeCode");
		case 2:
			return res.getString("colSequenceNumber");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof is also false for null, so a missing or foreign row object yields null in
		// every column instead of a ClassCastException below.
		if (!(getObjectAt(row) instanceof AggSupplierProductSize)) {
			return null;
		}
		AggSupplierProductSize aggSupplierProductSize = (AggSupplierProductSize) getObjectAt(row);
		switch (col) {
		case 0:
			return aggSupplierProductSize.getAggSupplierProduct() == null
					? null : aggSupplierProductSize.getAggSupplierProduct().getCode();
		case 1:
			return aggSupplierProductSize.getSize() == null
					? null : aggSupplierProductSize.getSize().getCode();
		case 2:
			return Integer.valueOf(aggSupplierProductSize.getSequenceNumber());
		case 3:
			// The stored user ID is turned into a name through the ProxyAppServer singleton each
			// time the cell is read; the model keeps no name.
			return ProxyAppServer.getInstance().getSysUserName(aggSupplierProductSize.getSystemUserID());
		case 4:
			return aggSupplierProductSize.getTimestamp();
		default:
			return null;
		}
	}

	/** lists the sizes in their sequence, which the grid's Up and Down change: the supplier product's sizes come in no order */
	@Override
	public void populate(Collection sizes) {
		// Copies into a fresh list, so the sort does not reorder the caller's collection; a null
		// argument becomes an empty list and gives no rows.
		ArrayList<AggSupplierProductSize> list = new ArrayList<AggSupplierProductSize>(sizes == null ? new ArrayList() : sizes);
		// List.sort is stable, so sizes with equal sequence numbers keep their incoming order;
		// sequence numbers 3, 1, 2 come out as rows 1, 2, 3.
		list.sort(Comparator.comparingInt(AggSupplierProductSize::getSequenceNumber));
		super.populate(list);
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "aggSupplierProduct.code";
		case 1:
			return "size.code";
		case 2:
			return "sequenceNumber";
		default:
			return null;
		}
	}
}
