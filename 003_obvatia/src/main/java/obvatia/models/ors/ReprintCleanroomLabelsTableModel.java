/*
 * Gives a table the columns of labels per workstation to reprint: finishing method code, product
 * code, quantity, size code, workstation code, system user and timestamp. Four of the columns show
 * the code of a referenced object, and each of these is guarded so that a missing reference gives
 * an empty cell. getColumnProperty returns dotted names for those nested codes, such as
 * product.code. The column switches share one index order and must stay aligned with
 * getColumnCount.
 */
package obvatia.models.ors;

import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of OrLabelsPerWorkstation rows: finishing method code, product code, quantity, size
 * code, workstation code, system user, timestamp.
 */
public class ReprintCleanroomLabelsTableModel extends ABSPOTableModel {

	/**
	 * Header texts come from OrLabelsPerWorkstation_Res. The field is transient, so it is skipped
	 * in any serialized form.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OrLabelsPerWorkstation_Res");

	@Override
	public int getColumnCount() {
		// Indexes 0 to 6. Every switch below must cover the same range.
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colFinishingMethodCode");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colQuantity");
		case 3:
			return res.getString("colSizeCode");
		case 4:
			return res.getString("colWorkstationCode");
		case 5:
			return res.getString("colSystemUser");
		case 6:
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
			// Quantity is the only numeric column. Marking it Integer lets the table treat it as a
			// number instead of text.
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or non-OrLabelsPerWorkstation row gives null for every column.
		if (!(getObjectAt(row) instanceof OrLabelsPerWorkstation)) {
			return null;
		}
		OrLabelsPerWorkstation orLabelsPerWorkstation = (OrLabelsPerWorkstation) getObjectAt(row);
		switch (col) {
		case 0:
			// Without the null check, a label with no finishing method would throw. The same guard
			// repeats for product, size and workstation.
			return orLabelsPerWorkstation.getFinishingMethod() == null
					? null : orLabelsPerWorkstation.getFinishingMethod().getCode();
		case 1:
			return orLabelsPerWorkstation.getProduct() == null
					? null : orLabelsPerWorkstation.getProduct().getCode();
		case 2:
			return orLabelsPerWorkstation.getQuantity();
		case 3:
			return orLabelsPerWorkstation.getSize() == null
					? null : orLabelsPerWorkstation.getSize().getCode();
		case 4:
			return orLabelsPerWorkstation.getWorkstation() == null
					? null : orLabelsPerWorkstation.getWorkstation().getCode();
		case 5:
			// The user ID is resolved to a name through the application server proxy on every
			// call.
			return ProxyAppServer.getInstance().getSysUserName(orLabelsPerWorkstation.getSystemUserID());
		case 6:
			return orLabelsPerWorkstation.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Nested codes are named by a dotted path through the referenced object, for example
			// finishingMethod then code.
			return "finishingMethod.code";
		case 1:
			return "product.code";
		case 2:
			return "quantity";
		case 3:
			return "size.code";
		case 4:
			return "workstation.code";
		// System user and timestamp have no property name.
		default:
			return null;
		}
	}
}
