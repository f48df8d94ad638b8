package obvatia.models.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of StockQuantity rows: qty counted, qty non unique, db flag, date counted, last
 * count user id, qty unique, qty unique with modifications, stock difference, system user,
 * timestamp.
 */
public class MoveStockWithinStockroomStockInventoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res");
	/** whether the counted quantity (column 0) may be edited */
	private boolean editable;

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return editable && col == 0;
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colQtyCounted");
		case 1:
			return res.getString("colQtyNonUnique");
		case 2:
			return res.getString("colDBFlag");
		case 3:
			return res.getString("colDateCounted");
		case 4:
			return res.getString("colLastCountUserID");
		case 5:
			return res.getString("colQtyUnique");
		case 6:
			return res.getString("colQtyUniqueWithModifications");
		case 7:
			return res.getString("colStockDifference");
		case 8:
			return res.getString("colSystemUser");
		case 9:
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
			return String.class;
		case 3:
			return Timestamp.class;
		case 4:
			return Long.class;
		case 5:
			return Long.class;
		case 6:
			return Long.class;
		case 7:
			return Long.class;
		case 8:
			return String.class;
		case 9:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof StockQuantity)) {
			return null;
		}
		StockQuantity stockQuantity = (StockQuantity) getObjectAt(row);
		switch (col) {
		case 0:
			return stockQuantity.getQtyCounted();
		case 1:
			return stockQuantity.getQtyNonUnique();
		case 2:
			return String.valueOf(stockQuantity.getDBFlag());
		case 3:
			return stockQuantity.getDateCounted();
		case 4:
			return stockQuantity.getLastCountUserID();
		case 5:
			return stockQuantity.getQtyUnique();
		case 6:
			return stockQuantity.getQtyUniqueWithModifications();
		case 7:
			return stockQuantity.getStockDifference();
		case 8:
			return ProxyAppServer.getInstance().getSysUserName(stockQuantity.getSystemUserID());
		case 9:
			return stockQuantity.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "qtyCounted";
		case 1:
			return "qtyNonUnique";
		case 2:
			return "dBFlag";
		case 3:
			return "dateCounted";
		case 4:
			return "lastCountUserID";
		case 5:
			return "qtyUnique";
		case 6:
			return "qtyUniqueWithModifications";
		case 7:
			return "stockDifference";
		default:
			return null;
		}
	}
}
