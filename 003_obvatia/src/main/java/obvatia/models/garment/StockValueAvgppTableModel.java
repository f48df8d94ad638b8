/*
 * Shows a product's average purchase price history in nine read-only columns with headers from the
 * StockValueFifo_Res bundle. Every value comes straight from its getter, except the system user,
 * which is resolved to a name through the app server proxy.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockValueAvgpp;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of StockValueAvgpp rows, the history of a product's average purchase price: date,
 * origin, purchase order number, delivery note number, quantity, piece value, average piece value,
 * qty actual stock, system user.
 */
public class StockValueAvgppTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockValueFifo_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDate");
		case 1:
			return res.getString("colOrigin");
		case 2:
			return res.getString("colPurchaseOrderNumber");
		case 3:
			return res.getString("colDeliveryNoteNumber");
		case 4:
			return res.getString("colQuantity");
		case 5:
			return res.getString("colPieceValue");
		case 6:
			return res.getString("colAvgPieceValue");
		case 7:
			return res.getString("colQtyActualStock");
		case 8:
			return res.getString("colSystemUser");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Long is the default: it covers order number, delivery note number, quantity and actual
		// stock (2, 3, 4, 7) and any out-of-range index; piece values are Double and origin is
		// Integer.
		switch (col) {
		case 0:
			return Timestamp.class;
		case 1:
			return Integer.class;
		case 5:
		case 6:
			return Double.class;
		case 8:
			return String.class;
		default:
			return Long.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Cast without a type check, so each row must hold a StockValueAvgpp.
		StockValueAvgpp sva = (StockValueAvgpp) getObjectAt(row);
		switch (col) {
		case 0:
			return sva.getDate();
		case 1:
			return sva.getOrigin();
		case 2:
			return sva.getPurchaseOrderNumber();
		case 3:
			return sva.getDeliveryNoteNumber();
		case 4:
			return sva.getQuantity();
		case 5:
			return sva.getPieceValue();
		case 6:
			return sva.getAvgPieceValue();
		case 7:
			return sva.getQtyActualStock();
		case 8:
			// The name is looked up through the proxy on each call.
			return ProxyAppServer.getInstance().getSysUserName(sva.getSystemUserID());
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// No cell can be edited.
		return false;
	}
}
