/*
 * Presents ClientDeliveryNoteSpecCharge objects as six columns. The first three show the codes or
 * name of the invoice line, client delivery note and cost center each charge points to, followed
 * by price, saving user and timestamp. Labels come from the MaintainClientDeliveryNotes_Res
 * bundle, and the four switch methods use the same indices 0 to 5.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ClientDeliveryNoteSpecCharge rows: invoice line code, client delivery note name,
 * cost center code, price, system user, timestamp.
 */
public class ClientDeliveryNoteSpecChargeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInvoiceLineCode");
		case 1:
			return res.getString("colClientDeliveryNoteName");
		case 2:
			return res.getString("colCostCenterCode");
		case 3:
			return res.getString("colPrice");
		case 4:
			return res.getString("colSystemUser");
		case 5:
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
			return Double.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Any other row object, or a null row, shows as null in each column.
		if (!(getObjectAt(row) instanceof ClientDeliveryNoteSpecCharge)) {
			return null;
		}
		ClientDeliveryNoteSpecCharge clientDeliveryNoteSpecCharge = (ClientDeliveryNoteSpecCharge) getObjectAt(row);
		switch (col) {
		case 0:
			// Each of the three referenced objects is checked for null on its own, so a charge
			// without a cost center still shows its invoice line and note.
			return clientDeliveryNoteSpecCharge.getInvoiceLine() == null
					? null : clientDeliveryNoteSpecCharge.getInvoiceLine().getCode();
		case 1:
			return clientDeliveryNoteSpecCharge.getClientDeliveryNote() == null
					? null : clientDeliveryNoteSpecCharge.getClientDeliveryNote().getName();
		case 2:
			return clientDeliveryNoteSpecCharge.getCostCenter() == null
					? null : clientDeliveryNoteSpecCharge.getCostCenter().getCode();
		case 3:
			return clientDeliveryNoteSpecCharge.getPrice();
		case 4:
			// The user name is looked up from the stored ID through ProxyAppServer whenever this
			// cell is read.
			return ProxyAppServer.getInstance().getSysUserName(clientDeliveryNoteSpecCharge.getSystemUserID());
		case 5:
			return clientDeliveryNoteSpecCharge.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 0 to 3 map to properties, the first three as dotted paths such as
		// invoiceLine.code that match the getters read in getValueAt. User and timestamp return
		// null.
		switch (col) {
		case 0:
			return "invoiceLine.code";
		case 1:
			return "clientDeliveryNote.name";
		case 2:
			return "costCenter.code";
		case 3:
			return "price";
		default:
			return null;
		}
	}
}
