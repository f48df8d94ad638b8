package obvatia.models.customer;

import obvatia.bl.delivery.DeliveryHistory;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DeliveryHistory rows: amount delivered, amount ordered, amount shortage, amount
 * standard, currency code, customer link name.
 */
public class PLPCDeliveryHistoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAmountDelivered");
		case 1:
			return res.getString("colAmountOrdered");
		case 2:
			return res.getString("colAmountShortage");
		case 3:
			return res.getString("colAmountStandard");
		case 4:
			return res.getString("colCurrencyCode");
		case 5:
			return res.getString("colCustomerLinkName");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Long.class;
		case 2:
			return Long.class;
		case 3:
			return Long.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DeliveryHistory)) {
			return null;
		}
		DeliveryHistory deliveryHistory = (DeliveryHistory) getObjectAt(row);
		switch (col) {
		case 0:
			return deliveryHistory.getAmountDelivered();
		case 1:
			return deliveryHistory.getAmountOrdered();
		case 2:
			return deliveryHistory.getAmountShortage();
		case 3:
			return deliveryHistory.getAmountStandard();
		case 4:
			return deliveryHistory.getCurrency() == null ? null : deliveryHistory.getCurrency().getCode();
		case 5:
			return deliveryHistory.getCustomerLink() == null
					? null : deliveryHistory.getCustomerLink().getName();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "amountDelivered";
		case 1:
			return "amountOrdered";
		case 2:
			return "amountShortage";
		case 3:
			return "amountStandard";
		case 4:
			return "currency.code";
		case 5:
			return "customerLink.name";
		default:
			return null;
		}
	}
}
