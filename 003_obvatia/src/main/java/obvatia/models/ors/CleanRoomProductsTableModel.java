/*
 * Maps five column indexes over inherited OrLabelsPerWorkstation rows to
 * SterilizationRunStatusControl_Res header keys, classes, values and property paths. Columns 0 to
 * 2 show the codes of the product, size and finishing method the row refers to, each null when
 * that reference is null. Column 3 turns the stored system user id into a name through
 * ProxyAppServer, and column 4 is the timestamp. Only the three code columns have property paths,
 * written as dotted paths such as size.code.
 */
package obvatia.models.ors;

import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of OrLabelsPerWorkstation rows: product code, size code, finishing method code,
 * system user, timestamp.
 */
public class CleanRoomProductsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colSizeCode");
		case 2:
			return res.getString("colFinishingMethodCode");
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
			return String.class;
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
		// A null or foreign row yields null for every column instead of a failed cast.
		if (!(getObjectAt(row) instanceof OrLabelsPerWorkstation)) {
			return null;
		}
		OrLabelsPerWorkstation orLabelsPerWorkstation = (OrLabelsPerWorkstation) getObjectAt(row);
		switch (col) {
		case 0:
			return orLabelsPerWorkstation.getProduct() == null
					? null : orLabelsPerWorkstation.getProduct().getCode();
		case 1:
			return orLabelsPerWorkstation.getSize() == null
					? null : orLabelsPerWorkstation.getSize().getCode();
		case 2:
			return orLabelsPerWorkstation.getFinishingMethod() == null
					? null : orLabelsPerWorkstation.getFinishingMethod().getCode();
		case 3:
			// The name is fetched from the ProxyAppServer singleton each time this cell is read;
			// nothing is cached here.
			return ProxyAppServer.getInstance().getSysUserName(orLabelsPerWorkstation.getSystemUserID());
		case 4:
			return orLabelsPerWorkstation.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "size.code";
		case 2:
			return "finishingMethod.code";
		default:
			return null;
		}
	}
}
