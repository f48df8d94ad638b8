/*
 * Maps each StockValueFifo row object of the underlying ABSPOTableModel onto eight fixed columns.
 * The column count, header names, column classes, cell values and property names are all keyed by
 * the same index from 0 to 7, so a change to one switch has to be matched in the others. Headers
 * come from the StockValueFifo_Res bundle and values from the row's getters. The system user
 * column is resolved to a name through the application server proxy on each read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockValueFifo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of StockValueFifo rows: qty actual stock, delivery note number, origin, piece value,
 * purchase order number, quantity, system user, timestamp.
 */
public class StockValueFifoTableModel extends ABSPOTableModel {

	/**
	 * The bundle is transient, so it is left out when the model is serialized; every header lookup
	 * goes through it.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockValueFifo_Res");

	@Override
	public int getColumnCount() {
		// This count is one more than the last case index, 7; any index past it falls to the
		// default branches.
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colQtyActualStock");
		case 1:
			return res.getString("colDeliveryNoteNumber");
		case 2:
			return res.getString("colOrigin");
		case 3:
			return res.getString("colPieceValue");
		case 4:
			return res.getString("colPurchaseOrderNumber");
		case 5:
			return res.getString("colQuantity");
		case 6:
			return res.getString("colSystemUser");
		case 7:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Long.class;
		case 2:
			return Integer.class;
		case 3:
			return Double.class;
		case 4:
			return Long.class;
		case 5:
			return Long.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not a StockValueFifo, null included, show every cell as empty instead of
		// failing the cast below.
		if (!(getObjectAt(row) instanceof StockValueFifo)) {
			return null;
		}
		StockValueFifo stockValueFifo = (StockValueFifo) getObjectAt(row);
		switch (col) {
		case 0:
			return stockValueFifo.getQtyActualStock();
		case 1:
			return stockValueFifo.getDeliveryNoteNumber();
		case 2:
			return stockValueFifo.getOrigin();
		case 3:
			return stockValueFifo.getPieceValue();
		case 4:
			return stockValueFifo.getPurchaseOrderNumber();
		case 5:
			return stockValueFifo.getQuantity();
		case 6:
			// The row holds only the system user ID, so the name is looked up via ProxyAppServer
			// every time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(stockValueFifo.getSystemUserID());
		case 7:
			return stockValueFifo.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "qtyActualStock";
		case 1:
			return "deliveryNoteNumber";
		case 2:
			return "origin";
		case 3:
			return "pieceValue";
		case 4:
			return "purchaseOrderNumber";
		case 5:
			return "quantity";
		default:
			return null;
		}
	}
}
