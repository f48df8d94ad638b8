/*
 * Lists the POLineConfirmation objects of a purchase order. Each row combines fields of the
 * confirmation's PurchaseOrderLine (product and size codes, supplier product code, quantity
 * ordered) with the confirmation's own quantity, date, user and timestamp. Column labels come from
 * PurchaseOrder_Res, and this class does not override getColumnProperty.
 */
package obvatia.models.garment;

import obvatia.bl.garment.POLineConfirmation;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of the POLineConfirmation rows of a purchase order: the line's product code, size code, supplier product
 * code and quantity ordered, the quantity confirmed, confirmed date, system user, timestamp.
 */
public class POLineConfirmationsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	@Override
	public int getColumnCount() {
		// Indexes 0..7 must match the cases in getColumnName, getColumnClass and getValueAt.
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colSizeCode");
		case 2:
			return res.getString("colSupplierProductCode");
		case 3:
			return res.getString("colQuantityOrdered");
		case 4:
			return res.getString("colQuantityConfirmed");
		case 5:
			return res.getString("colConfirmedDate");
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
		// Quantities are Integer, the confirmed date is a java.util.Date and the timestamp a
		// java.sql.Timestamp; all other columns are strings.
		switch (col) {
		case 3:
		case 4:
			return Integer.class;
		case 5:
			return Date.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Anything that is not a POLineConfirmation, null included, shows as empty cells.
		if (!(getObjectAt(row) instanceof POLineConfirmation)) {
			return null;
		}
		POLineConfirmation poLineConfirmation = (POLineConfirmation) getObjectAt(row);
		// Columns 0 to 3 come from this line. A confirmation without a line shows blanks there,
		// while its own columns still show.
		PurchaseOrderLine line = poLineConfirmation.getPurchaseOrderLine();
		switch (col) {
		case 0:
			return line == null || line.getProduct() == null ? null : line.getProduct().getCode();
		case 1:
			return line == null || line.getSizeDefinition() == null ? null : line.getSizeDefinition().getCode();
		case 2:
			return line == null ? null : line.getSupplierProductCode();
		case 3:
			return line == null ? null : line.getQuantityOrdered();
		case 4:
			return poLineConfirmation.getQuantityConfirmed();
		case 5:
			return poLineConfirmation.getConfirmedDate();
		case 6:
			// The user name is looked up through ProxyAppServer on each read.
			return ProxyAppServer.getInstance().getSysUserName(poLineConfirmation.getSystemUserID());
		case 7:
			return poLineConfirmation.getTimestamp();
		default:
			return null;
		}
	}
}
