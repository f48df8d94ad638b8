package obvatia.models.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the invoice line adjustments (RouteTransaction rows) of the route check-in, at the model columns that
 * RouteCheckInInvoiceAdjustmentsTable shows and renders: 0 stop number, 1 customer number, 2 customer name, 3 transaction
 * type, 4 the adjusted invoice line's description, 5 reason, 6 adjustment quantity (number value 1), 7 adjustment price
 * (double value 1), 8 adjustment amount (their product, as the check-in's orders grid reckons its total), 9 and 10 the
 * line's delivered quantity and amount, 11 system user; 23 the line's adjustment amount, 26 its delivered quantity after
 * the adjustment, 27 its amount after the adjustment, 28 its original amount. The indexes between them hold nothing and
 * are not offered to the user.
 */
public class RouteCheckInInvoiceAdjustmentsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");

	@Override
	public int getColumnCount() {
		return 29;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStopNumber");
		case 1:
			return res.getString("colCustomerNumber");
		case 2:
			return res.getString("colCustomerName");
		case 3:
			return res.getString("colTransactionType");
		case 4:
			return res.getString("colDescription");
		case 5:
			return res.getString("colReasonCode");
		case 6:
			return res.getString("colAdjustmentDeliveredQty");
		case 7:
			return res.getString("colAdjustmentPrice");
		case 8:
			return res.getString("colAdjustmentAmount");
		case 9:
			return res.getString("colDeliveredQty");
		case 10:
			return res.getString("colAmount");
		case 11:
			return res.getString("colSystemUser");
		case 23:
			return res.getString("colInvoiceLineAdjustmentAmount");
		case 26:
			return res.getString("colAdjustedDeliveredQty");
		case 27:
			return res.getString("colAdjustedAmount");
		case 28:
			return res.getString("colOriginalAmount");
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
			return Long.class;
		case 6:
			return Long.class;
		case 7:
		case 8:
		case 9:
		case 10:
		case 23:
		case 26:
		case 27:
		case 28:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof RouteTransaction)) {
			return null;
		}
		RouteTransaction routeTransaction = (RouteTransaction) getObjectAt(row);
		InvoiceLine line = routeTransaction.getInvoiceLine();
		double deliveredQty = line instanceof InvoiceLineProduct ? ((InvoiceLineProduct) line).getDeliveredQty() : 0;
		switch (col) {
		case 0:
			return routeTransaction.getStop() == null ? null : routeTransaction.getStop().getStopNumber();
		case 1:
			return routeTransaction.getCustomerLink() == null ? null : routeTransaction.getCustomerLink().getNumber();
		case 2:
			return routeTransaction.getCustomerLink() == null ? null : routeTransaction.getCustomerLink().getName();
		case 3:
			if (routeTransaction.getRouteTransactionType() == null)
				return null;
			DescriptionObject description = routeTransaction.getRouteTransactionType().getDescription(ABSSettings.getCurrentLanguage());
			return description != null ? description.getDescription() : routeTransaction.getRouteTransactionType().getFactoryDescription();
		case 4:
			return line == null ? null : line.getDescription();
		case 5:
			return routeTransaction.getReasonCode() == null ? null : routeTransaction.getReasonCode().getDescription();
		case 6:
			return routeTransaction.getNumberValue1();
		case 7:
			return routeTransaction.getDoubleValue1();
		case 8:
			return routeTransaction.getNumberValue1() * routeTransaction.getDoubleValue1();
		case 9:
			return line instanceof InvoiceLineProduct ? deliveredQty : null;
		case 10:
			return line == null ? null : line.getAmount();
		case 11:
			return ProxyAppServer.getInstance().getSysUserName(routeTransaction.getSystemUserID());
		case 23:
			return line == null ? null : line.getAdjustmentAmount();
		case 26:
			return deliveredQty + routeTransaction.getNumberValue1();
		case 27:
			return line == null ? null : line.getAmount() + routeTransaction.getNumberValue1() * routeTransaction.getDoubleValue1();
		case 28:
			return line == null ? null : line.getOriginalAmount();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "stop.stopNumber";
		case 1:
			return "customerLink.number";
		case 2:
			return "customerLink.name";
		case 6:
			return "numberValue1";
		case 7:
			return "doubleValue1";
		default:
			return null;
		}
	}

	/** the indexes without a column of their own are not offered in the grid's column choice */
	@Override
	public boolean isColumnSuposeToShow(int col) {
		return !getColumnName(col).isEmpty();
	}
}
