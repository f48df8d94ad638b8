/*
 * Lists the PurchaseOrderLineDetail children held by ABSPOChildTableModel, overriding getValueAt
 * itself. Column 0 follows the customer link to its name. Columns 1 to 4 show the detail's own
 * values, and columns 5 and 6 show the system user, resolved through the app server proxy, and the
 * timestamp. getColumnProperty gives a property path for columns 0 to 4 only, matching what
 * getValueAt reads.
 */
package obvatia.models.garment;

import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PurchaseOrderLineDetail rows: customer link name, origin, prewash, quantity
 * cancelled, quantity on back order execution wol, system user, timestamp.
 */
public class PurchaseOrderLineDetailTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	/**
	 * Seven columns, 0 to 6; all four switches below use the same indexes.
	 */
	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerLinkName");
		case 1:
			return res.getString("colOrigin");
		case 2:
			return res.getString("colPrewash");
		case 3:
			return res.getString("colQuantityCancelled");
		case 4:
			return res.getString("colQuantityOnBackOrderExecutionWOL");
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
		// Columns 1 to 4 (origin, prewash and the two quantities) are declared Integer. Column 0
		// and column 5 hold text.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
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
		// A child of another type, or a null one, leaves the whole row blank.
		if (!(getObjectAt(row) instanceof PurchaseOrderLineDetail)) {
			return null;
		}
		PurchaseOrderLineDetail purchaseOrderLineDetail = (PurchaseOrderLineDetail) getObjectAt(row);
		switch (col) {
		case 0:
			// A detail without a customer link shows an empty name rather than throwing.
			return purchaseOrderLineDetail.getCustomerLink() == null
					? null : purchaseOrderLineDetail.getCustomerLink().getName();
		case 1:
			return purchaseOrderLineDetail.getOrigin();
		case 2:
			return purchaseOrderLineDetail.getPrewash();
		case 3:
			return purchaseOrderLineDetail.getQuantityCancelled();
		case 4:
			return purchaseOrderLineDetail.getQuantityOnBackOrderExecutionWOL();
		case 5:
			// The system user ID is resolved to a name through the proxy on each read of the cell.
			return ProxyAppServer.getInstance().getSysUserName(purchaseOrderLineDetail.getSystemUserID());
		case 6:
			return purchaseOrderLineDetail.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The dotted path "customerLink.name" follows the same link that column 0 displays. The
		// user and timestamp columns, and any other index, get null.
		switch (col) {
		case 0:
			return "customerLink.name";
		case 1:
			return "origin";
		case 2:
			return "prewash";
		case 3:
			return "quantityCancelled";
		case 4:
			return "quantityOnBackOrderExecutionWOL";
		default:
			return null;
		}
	}
}
