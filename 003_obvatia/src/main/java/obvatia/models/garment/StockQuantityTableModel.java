package obvatia.models.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Table model of StockQuantity rows: db flag, qty non unique, qty unique, qty unique with
 * modifications, date counted, last count user id, qty counted, stock difference, system user,
 * timestamp.
 */
public class StockQuantityTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrection_Res");

	public StockQuantityTableModel() {
		super();
	}

	public StockQuantityTableModel(ArrayList objects) {
		super(objects);
	}

	/** the model of the given table: it shows the table's rows */
	public StockQuantityTableModel(obvatia.swing.JABSTablePanel table) {
		super();
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDBFlag");
		case 1:
			return res.getString("colQtyNonUnique");
		case 2:
			return res.getString("colQtyUnique");
		case 3:
			return res.getString("colQtyUniqueWithModifications");
		case 4:
			return res.getString("colDateCounted");
		case 5:
			return res.getString("colLastCountUserID");
		case 6:
			return res.getString("colQtyCounted");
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
			return String.class;
		case 1:
			return Long.class;
		case 2:
			return Long.class;
		case 3:
			return Long.class;
		case 4:
			return Timestamp.class;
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
			return String.valueOf(stockQuantity.getDBFlag());
		case 1:
			return stockQuantity.getQtyNonUnique();
		case 2:
			return stockQuantity.getQtyUnique();
		case 3:
			return stockQuantity.getQtyUniqueWithModifications();
		case 4:
			return stockQuantity.getDateCounted();
		case 5:
			return stockQuantity.getLastCountUserID();
		case 6:
			return stockQuantity.getQtyCounted();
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
			return "dBFlag";
		case 1:
			return "qtyNonUnique";
		case 2:
			return "qtyUnique";
		case 3:
			return "qtyUniqueWithModifications";
		case 4:
			return "dateCounted";
		case 5:
			return "lastCountUserID";
		case 6:
			return "qtyCounted";
		case 7:
			return "stockDifference";
		default:
			return null;
		}
	}
}
