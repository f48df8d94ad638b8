/*
 * Shows the ProductSortGroupPerPlant objects held by ABSPOTableModel. Code and description are
 * read from the linked ProductSortGroup. Sequence number, system user and timestamp come from the
 * per-plant object itself. Headers come from the ProductSortGroup_Res bundle, and the user name is
 * looked up through the app server proxy each time the cell is read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ProductSortGroup;
import obvatia.bl.garment.ProductSortGroupPerPlant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of the product sort groups of the plant (ProductSortGroupPerPlant rows): code,
 * description, sequence number, system user, timestamp.
 */
public class ProductSortGroupTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductSortGroup_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		// Columns 0 and 1 use the lbl keys of the bundle; the other columns use col keys.
		switch (col) {
		case 0:
			return res.getString("lblCode");
		case 1:
			return res.getString("lblDescription");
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
		// Columns 0, 1 and 3, and any index out of range, are declared String.
		switch (col) {
		case 2:
			return Integer.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that do not hold a ProductSortGroupPerPlant, including null rows, show no values.
		if (!(getObjectAt(row) instanceof ProductSortGroupPerPlant)) {
			return null;
		}
		ProductSortGroupPerPlant perPlant = (ProductSortGroupPerPlant) getObjectAt(row);
		// A per-plant entry without a group leaves only columns 0 and 1 empty. Sequence number,
		// user and timestamp are still read from perPlant.
		ProductSortGroup productSortGroup = perPlant.getProductSortGroup();
		switch (col) {
		case 0:
			return productSortGroup == null ? null : productSortGroup.getCode();
		case 1:
			return productSortGroup == null ? null : productSortGroup.getDescription();
		case 2:
			// The int sequence number is boxed to match the Integer class declared for column 2.
			return Integer.valueOf(perPlant.getSequenceNumber());
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(perPlant.getSystemUserID());
		case 4:
			return perPlant.getTimestamp();
		default:
			return null;
		}
	}
}
