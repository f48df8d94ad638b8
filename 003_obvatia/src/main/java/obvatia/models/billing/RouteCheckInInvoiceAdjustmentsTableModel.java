package obvatia.models.billing;

import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of InvoiceLineProduct rows: delivered qty, code, description, abused quantity,
 * adjustment amount, adjustment billed qty, adjustment delivered qty, adjustment price, amount,
 * auto replacement invoice line code, system user, timestamp.
 */
public class RouteCheckInInvoiceAdjustmentsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDeliveredQty");
		case 1:
			return res.getString("colCode");
		case 2:
			return res.getString("colDescription");
		case 3:
			return res.getString("colAbusedQuantity");
		case 4:
			return res.getString("colAdjustmentAmount");
		case 5:
			return res.getString("colAdjustmentBilledQty");
		case 6:
			return res.getString("colAdjustmentDeliveredQty");
		case 7:
			return res.getString("colAdjustmentPrice");
		case 8:
			return res.getString("colAmount");
		case 9:
			return res.getString("colAutoReplacementInvoiceLineCode");
		case 10:
			return res.getString("colSystemUser");
		case 11:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Double.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Long.class;
		case 4:
			return Double.class;
		case 5:
			return Double.class;
		case 6:
			return Double.class;
		case 7:
			return Double.class;
		case 8:
			return Double.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof InvoiceLineProduct)) {
			return null;
		}
		InvoiceLineProduct invoiceLineProduct = (InvoiceLineProduct) getObjectAt(row);
		switch (col) {
		case 0:
			return invoiceLineProduct.getDeliveredQty();
		case 1:
			return invoiceLineProduct.getCode();
		case 2:
			return invoiceLineProduct.getDescription();
		case 3:
			return invoiceLineProduct.getAbusedQuantity();
		case 4:
			return invoiceLineProduct.getAdjustmentAmount();
		case 5:
			return invoiceLineProduct.getAdjustmentBilledQty();
		case 6:
			return invoiceLineProduct.getAdjustmentDeliveredQty();
		case 7:
			return invoiceLineProduct.getAdjustmentPrice();
		case 8:
			return invoiceLineProduct.getAmount();
		case 9:
			return invoiceLineProduct.getAutoReplacementInvoiceLine() == null
					? null : invoiceLineProduct.getAutoReplacementInvoiceLine().getCode();
		case 10:
			return ProxyAppServer.getInstance().getSysUserName(invoiceLineProduct.getSystemUserID());
		case 11:
			return invoiceLineProduct.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "deliveredQty";
		case 1:
			return "code";
		case 2:
			return "description";
		case 3:
			return "abusedQuantity";
		case 4:
			return "adjustmentAmount";
		case 5:
			return "adjustmentBilledQty";
		case 6:
			return "adjustmentDeliveredQty";
		case 7:
			return "adjustmentPrice";
		case 8:
			return "amount";
		case 9:
			return "autoReplacementInvoiceLine.code";
		default:
			return null;
		}
	}
}
