/*
 * Shows garment sales history rows over twenty column indexes, of which fourteen are named and
 * visible. Indexes 6 to 8, 11, 12 and 17 have no name and no value, and isColumnSuposeToShow hides
 * them. The tab number given at construction is only stored and handed back to callers. Values
 * come straight from the sale, or through its invoice business unit, product, size definition,
 * distribution point, customer and wearer employment; any of these may be absent, and the cell is
 * then null.
 */
package obvatia.models.garment;

import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.Wearer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of GarmentSalesHistory rows, the garment charges of sales: quantity, sales date, discount percentage,
 * invoice business unit code, sales price, product code, size code (9), amount (10), the wearer's number and name (13,
 * 14), status, distribution point, the customer's number and name (18, 19). The columns between those are none.
 */
public class GarmentSalesHistoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");
	/** the tab of the garment charges form the model is shown on: 1 per customer, 2 per date */
	private int tabNumber;

	/**
	 * Leaves tabNumber at 0, which matches neither tab.
	 */
	public GarmentSalesHistoryTableModel() {
	}

	public GarmentSalesHistoryTableModel(int tabNumber) {
		this.tabNumber = tabNumber;
	}

	public int getTabNumber() {
		return tabNumber;
	}

	@Override
	public int getColumnCount() {
		return 20;
	}

	/**
	 * Trace: 0 to 5 pass col <= 5, 9 and 10 pass by equality, and 13 to 16, 18 and 19 pass the
	 * last test. Indexes 6 to 8, 11, 12 and 17 fail every test, which leaves fourteen shown
	 * columns out of twenty.
	 */
	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col <= 5 || col == 9 || col == 10 || (col >= 13 && col != 17);
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colQuantity");
		case 1:
			return res.getString("colSalesdate");
		case 2:
			return res.getString("colDiscountPercentage");
		case 3:
			return res.getString("colInvoiceBusinessUnitCode");
		case 4:
			return res.getString("colSalesPrice");
		case 5:
			return res.getString("colProductCode");
		case 9:
			return res.getString("colSizeDefinitionCode");
		case 10:
			return res.getString("colAmount");
		case 13:
			return res.getString("colWearerNumber");
		case 14:
			return res.getString("colWearerName");
		case 15:
			return res.getString("colStatus");
		case 16:
			return res.getString("colDistributionPointDescription");
		case 18:
			return res.getString("colCustomerNumber");
		case 19:
			return res.getString("colCustomerName");
		default:
			return "";
		}
	}

	/**
	 * Quantity and status are Integer, the sales date is a Date, and discount, sales price and
	 * amount are Double. Wearer and customer numbers are Long; hidden and unknown indexes default
	 * to String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
		case 15:
			return Integer.class;
		case 1:
			return Date.class;
		case 2:
		case 4:
		case 10:
			return Double.class;
		case 13:
		case 18:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a GarmentSalesHistory, null included, gives null everywhere.
		if (!(getObjectAt(row) instanceof GarmentSalesHistory)) {
			return null;
		}
		GarmentSalesHistory garmentSalesHistory = (GarmentSalesHistory) getObjectAt(row);
		switch (col) {
		case 0:
			return garmentSalesHistory.getQuantity();
		case 1:
			return garmentSalesHistory.getSalesdate();
		case 2:
			return garmentSalesHistory.getDiscountPercentage();
		case 3:
			return garmentSalesHistory.getInvoiceBusinessUnit() == null
					? null : garmentSalesHistory.getInvoiceBusinessUnit().getCode();
		case 4:
			return garmentSalesHistory.getSalesPrice();
		case 5:
			return garmentSalesHistory.getProduct() == null ? null : garmentSalesHistory.getProduct().getCode();
		case 9:
			return garmentSalesHistory.getSizeDefinition() == null
					? null : garmentSalesHistory.getSizeDefinition().getCode();
		case 10:
			return garmentSalesHistory.getAmount();
		case 13:
			// wearer is called twice here, once for the null test and once for the value, and it
			// reads the wearer employment each time.
			return wearer(garmentSalesHistory) == null ? null : wearer(garmentSalesHistory).getWearerNumber();
		case 14:
			return wearer(garmentSalesHistory) == null ? null : wearer(garmentSalesHistory).getFullName();
		case 15:
			return garmentSalesHistory.getStatus();
		case 16:
			return garmentSalesHistory.getDistributionPoint() == null
					? null : garmentSalesHistory.getDistributionPoint().getDescription();
		case 18:
			return garmentSalesHistory.getCustomer() == null ? null : garmentSalesHistory.getCustomer().getNumber();
		case 19:
			return garmentSalesHistory.getCustomer() == null ? null : garmentSalesHistory.getCustomer().getName();
		default:
			return null;
		}
	}

	/** @return the wearer of the sale as the server hands it with the row, null for none */
	private static Wearer wearer(GarmentSalesHistory garmentSalesHistory) {
		// Null when the sale has no wearer employment. Otherwise this is whatever getDTOWearer
		// returns, which can itself be null and is tested by the callers.
		return garmentSalesHistory.getWearerEmployment() == null ? null : garmentSalesHistory.getWearerEmployment().getDTOWearer();
	}

	/**
	 * Only the sales date and status columns have property names.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 1:
			return "salesdate";
		case 15:
			return "status";
		default:
			return null;
		}
	}
}
