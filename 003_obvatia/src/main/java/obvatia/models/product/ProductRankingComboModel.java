/*
 * Shows product rankings in a combo list as two columns, the priority as an Integer and the name
 * of the last saving user, with headers from ProductRanking_Res. The rows start empty, or come
 * from the list passed to the second constructor.
 */
package obvatia.models.product;

import obvatia.bl.product.ProductRanking;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of ProductRanking rows: priority, system user.
 * The empty placeholder row shows as empty in every column.
 */
public class ProductRankingComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductRanking_Res");

	public ProductRankingComboModel() {
		super();
	}

	public ProductRankingComboModel(ArrayList objects) {
		super(objects);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPriority");
		case 1:
			return res.getString("colSystemUser");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and the placeholder return null before the cast, so the placeholder shows
		// blank.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		ProductRanking productRanking = (ProductRanking) getObjectAt(row);
		switch (col) {
		case 0:
			// Boxed so the value matches the Integer class that getColumnClass reports for column
			// 0.
			return Integer.valueOf(productRanking.getPriority());
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(productRanking.getSystemUserID());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the priority column has a property; column 1 returns null.
		switch (col) {
		case 0:
			return "priority";
		default:
			return null;
		}
	}
}
