/*
 * Lays out product rankings in four columns: the ranking, its priority, the last saving user's
 * name and the timestamp. Headers come from ProductRanking_Res, where column 0 uses the lblRanking
 * key and the rest use col keys.
 */
package obvatia.models.product;

import obvatia.bl.product.ProductRanking;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductRanking rows: ranking, priority, system user, timestamp.
 */
public class ProductRankingTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductRanking_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblRanking");
		case 1:
			return res.getString("colPriority");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Columns 0 and 2 fall to the default and report String.
		switch (col) {
		case 1:
			return Integer.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and rows that are not rankings give null in every column.
		if (!(getObjectAt(row) instanceof ProductRanking)) {
			return null;
		}
		ProductRanking productRanking = (ProductRanking) getObjectAt(row);
		switch (col) {
		case 0:
			return productRanking.getRanking();
		case 1:
			return Integer.valueOf(productRanking.getPriority());
		case 2:
			// The user ID is resolved to a name through the app server proxy each time the cell is
			// read.
			return ProxyAppServer.getInstance().getSysUserName(productRanking.getSystemUserID());
		case 3:
			return productRanking.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Ranking and priority carry properties; the user and timestamp columns return null.
		switch (col) {
		case 0:
			return "ranking";
		case 1:
			return "priority";
		default:
			return null;
		}
	}
}
