package obvatia.models.pwb;

import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ClientInvoiceCategoryProduct rows: client invoice category code, finishing method
 * code, system user, timestamp.
 */
public class ClientInvoiceCategoryProductTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colClientInvoiceCategoryCode");
		case 1:
			return res.getString("colFinishingMethodCode");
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
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ClientInvoiceCategoryProduct)) {
			return null;
		}
		ClientInvoiceCategoryProduct clientInvoiceCategoryProduct = (ClientInvoiceCategoryProduct) getObjectAt(row);
		switch (col) {
		case 0:
			return clientInvoiceCategoryProduct.getClientInvoiceCategory() == null
					? null : clientInvoiceCategoryProduct.getClientInvoiceCategory().getCode();
		case 1:
			return clientInvoiceCategoryProduct.getFinishingMethod() == null
					? null : clientInvoiceCategoryProduct.getFinishingMethod().getCode();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(clientInvoiceCategoryProduct.getSystemUserID());
		case 3:
			return clientInvoiceCategoryProduct.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "clientInvoiceCategory.code";
		case 1:
			return "finishingMethod.code";
		default:
			return null;
		}
	}
}
