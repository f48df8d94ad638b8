/*
 * Maps each DeliveryHistory row to nineteen columns: the date and its calendar position, the
 * linked customer name, the codes of product, size, finishing method, both business units and
 * currency, the prices and piece weight, and four amounts. Headings come from the
 * ProductListPerCustomer_Res bundle. The model only reads its rows. A value drawn from a linked
 * object falls back to null when the link is missing, and only columns read straight from the row
 * name a property path.
 */
package obvatia.models.customer;

import obvatia.bl.delivery.DeliveryHistory;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of the delivery history of a customer's product list (DeliveryHistory rows), all of
 * which PLPCDeliveryHistoryTable shows: delivery date, year, week, day number, customer, product,
 * size, finishing method, process and invoice business unit, price, discount, internal price,
 * currency, piece weight, then the standard, ordered, delivered (which the table highlights) and
 * short amounts.
 */
public class PLPCDeliveryHistoryTableModel extends ABSPOTableModel {

	/**
	 * Heading bundle, kept out of serialization by transient.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 19;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDeliveryDate");
		case 1:
			return res.getString("colYear");
		case 2:
			return res.getString("colWeek");
		case 3:
			return res.getString("colDayNumber");
		case 4:
			return res.getString("colCustomerLinkName");
		case 5:
			return res.getString("colProductCode");
		case 6:
			return res.getString("colSizeDefinitionCode");
		case 7:
			return res.getString("colFinishingMethodCode");
		case 8:
			return res.getString("colProcessBusinessUnitCode");
		case 9:
			return res.getString("colInvoiceBusinessUnitCode");
		case 10:
			return res.getString("colPrice");
		case 11:
			return res.getString("colDiscount");
		case 12:
			return res.getString("colInternalPrice");
		case 13:
			return res.getString("colCurrencyCode");
		case 14:
			return res.getString("colPieceWeight");
		case 15:
			return res.getString("colAmountStandard");
		case 16:
			return res.getString("colAmountOrdered");
		case 17:
			return res.getString("colAmountDelivered");
		case 18:
			return res.getString("colAmountShortage");
		default:
			return "";
		}
	}

	/**
	 * The declared classes follow the values getValueAt returns. The delivery date is Date, and
	 * year, week and day number are Integer. Price, discount, internal price and piece weight are
	 * Double, the four amounts are Long, and names and codes are String. Keep both methods in step
	 * when moving a column.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		case 10:
			return Double.class;
		case 11:
			return Double.class;
		case 12:
			return Double.class;
		case 13:
			return String.class;
		case 14:
			return Double.class;
		case 15:
			return Long.class;
		case 16:
			return Long.class;
		case 17:
			return Long.class;
		case 18:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows of another type, or null, give an empty cell in every column.
		if (!(getObjectAt(row) instanceof DeliveryHistory)) {
			return null;
		}
		DeliveryHistory deliveryHistory = (DeliveryHistory) getObjectAt(row);
		switch (col) {
		case 0:
			return deliveryHistory.getDeliveryDate();
		case 1:
			return deliveryHistory.getYear();
		case 2:
			return deliveryHistory.getWeek();
		case 3:
			return deliveryHistory.getDayNumber();
		case 4:
			// Each linked object is tested for null before its name or code is read, so a row
			// missing a link shows an empty cell instead of throwing.
			return deliveryHistory.getCustomerLink() == null
					? null : deliveryHistory.getCustomerLink().getName();
		case 5:
			return deliveryHistory.getProductLink() == null
					? null : deliveryHistory.getProductLink().getCode();
		case 6:
			return deliveryHistory.getSizeDefinitionLink() == null
					? null : deliveryHistory.getSizeDefinitionLink().getCode();
		case 7:
			return deliveryHistory.getFinishingMethod() == null
					? null : deliveryHistory.getFinishingMethod().getCode();
		case 8:
			return deliveryHistory.getProcessBusinessUnit() == null
					? null : deliveryHistory.getProcessBusinessUnit().getCode();
		case 9:
			return deliveryHistory.getInvoiceBusinessUnit() == null
					? null : deliveryHistory.getInvoiceBusinessUnit().getCode();
		case 10:
			return deliveryHistory.getPrice();
		case 11:
			return deliveryHistory.getDiscount();
		case 12:
			return deliveryHistory.getInternalPrice();
		case 13:
			// Currency shows only its code; it sits between the prices and the piece weight, so
			// column 13 is String while its neighbours are Double.
			return deliveryHistory.getCurrency() == null
					? null : deliveryHistory.getCurrency().getCode();
		case 14:
			return deliveryHistory.getPieceWeight();
		case 15:
			return deliveryHistory.getAmountStandard();
		case 16:
			return deliveryHistory.getAmountOrdered();
		case 17:
			return deliveryHistory.getAmountDelivered();
		case 18:
			return deliveryHistory.getAmountShortage();
		default:
			return null;
		}
	}

	/**
	 * Property paths exist only for values stored on the row itself (columns 0–3, 10–12 and
	 * 14–18); the linked-object columns 4–9 and 13 return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "deliveryDate";
		case 1:
			return "year";
		case 2:
			return "week";
		case 3:
			return "dayNumber";
		case 10:
			return "price";
		case 11:
			return "discount";
		case 12:
			return "internalPrice";
		case 14:
			return "pieceWeight";
		case 15:
			return "amountStandard";
		case 16:
			return "amountOrdered";
		case 17:
			return "amountDelivered";
		case 18:
			return "amountShortage";
		default:
			return null;
		}
	}
}
