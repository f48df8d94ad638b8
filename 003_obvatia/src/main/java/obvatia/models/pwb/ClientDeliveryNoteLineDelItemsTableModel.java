package obvatia.models.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ClientDeliveryNoteLine rows: origin, product code, size definition code,
 * finishing method code, qty scanned in, qty counted in, qty scanned out, qty counted out, price,
 * invoice line code, self payment, system user, timestamp.
 */
public class ClientDeliveryNoteLineDelItemsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

	/**
	 * @param type the items shown: 0 delayed items, 1 delivered delayed items; both have the same
	 *            columns
	 */
	public ClientDeliveryNoteLineDelItemsTableModel(int type) {
		super();
	}

	@Override
	public int getColumnCount() {
		return 13;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colOrigin");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizeDefinitionCode");
		case 3:
			return res.getString("colFinishingMethodCode");
		case 4:
			return res.getString("colQtyScannedIn");
		case 5:
			return res.getString("colQtyCountedIn");
		case 6:
			return res.getString("colQtyScannedOut");
		case 7:
			return res.getString("colQtyCountedOut");
		case 8:
			return res.getString("colPrice");
		case 9:
			return res.getString("colInvoiceLineCode");
		case 10:
			return res.getString("colSelfPayment");
		case 11:
			return res.getString("colSystemUser");
		case 12:
			return res.getString("colTimestamp");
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
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		case 8:
			return Double.class;
		case 9:
			return String.class;
		case 10:
			return Integer.class;
		case 11:
			return String.class;
		case 12:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ClientDeliveryNoteLine)) {
			return null;
		}
		ClientDeliveryNoteLine clientDeliveryNoteLine = (ClientDeliveryNoteLine) getObjectAt(row);
		switch (col) {
		case 0:
			return clientDeliveryNoteLine.getOrigin();
		case 1:
			return clientDeliveryNoteLine.getProduct() == null
					? null : clientDeliveryNoteLine.getProduct().getCode();
		case 2:
			return clientDeliveryNoteLine.getSizeDefinition() == null
					? null : clientDeliveryNoteLine.getSizeDefinition().getCode();
		case 3:
			return clientDeliveryNoteLine.getFinishingMethod() == null
					? null : clientDeliveryNoteLine.getFinishingMethod().getCode();
		case 4:
			return clientDeliveryNoteLine.getQtyScannedIn();
		case 5:
			return clientDeliveryNoteLine.getQtyCountedIn();
		case 6:
			return clientDeliveryNoteLine.getQtyScannedOut();
		case 7:
			return clientDeliveryNoteLine.getQtyCountedOut();
		case 8:
			return clientDeliveryNoteLine.getPrice();
		case 9:
			return clientDeliveryNoteLine.getInvoiceLine() == null
					? null : clientDeliveryNoteLine.getInvoiceLine().getCode();
		case 10:
			return clientDeliveryNoteLine.getSelfPayment();
		case 11:
			return ProxyAppServer.getInstance().getSysUserName(clientDeliveryNoteLine.getSystemUserID());
		case 12:
			return clientDeliveryNoteLine.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "origin";
		case 1:
			return "product.code";
		case 2:
			return "sizeDefinition.code";
		case 3:
			return "finishingMethod.code";
		case 4:
			return "qtyScannedIn";
		case 5:
			return "qtyCountedIn";
		case 6:
			return "qtyScannedOut";
		case 7:
			return "qtyCountedOut";
		case 8:
			return "price";
		case 9:
			return "invoiceLine.code";
		case 10:
			return "selfPayment";
		default:
			return null;
		}
	}
}
