package obvatia.models.garment;

import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of GarmentSalesHistory rows: amount, discount percentage, distribution point
 * description, invoice business unit code, process business unit code, product code, quantity,
 * sales price, salesdate, size definition code, status.
 */
public class GarmentSalesHistoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");
	/** the tab of the garment charges form the model is shown on: 1 per customer, 2 per date */
	private int tabNumber;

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
		return 11;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAmount");
		case 1:
			return res.getString("colDiscountPercentage");
		case 2:
			return res.getString("colDistributionPointDescription");
		case 3:
			return res.getString("colInvoiceBusinessUnitCode");
		case 4:
			return res.getString("colProcessBusinessUnitCode");
		case 5:
			return res.getString("colProductCode");
		case 6:
			return res.getString("colQuantity");
		case 7:
			return res.getString("colSalesPrice");
		case 8:
			return res.getString("colSalesdate");
		case 9:
			return res.getString("colSizeDefinitionCode");
		case 10:
			return res.getString("colStatus");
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
			return Double.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Integer.class;
		case 7:
			return Double.class;
		case 8:
			return Date.class;
		case 9:
			return String.class;
		case 10:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof GarmentSalesHistory)) {
			return null;
		}
		GarmentSalesHistory garmentSalesHistory = (GarmentSalesHistory) getObjectAt(row);
		switch (col) {
		case 0:
			return garmentSalesHistory.getAmount();
		case 1:
			return garmentSalesHistory.getDiscountPercentage();
		case 2:
			return garmentSalesHistory.getDistributionPoint() == null
					? null : garmentSalesHistory.getDistributionPoint().getDescription();
		case 3:
			return garmentSalesHistory.getInvoiceBusinessUnit() == null
					? null : garmentSalesHistory.getInvoiceBusinessUnit().getCode();
		case 4:
			return garmentSalesHistory.getProcessBusinessUnit() == null
					? null : garmentSalesHistory.getProcessBusinessUnit().getCode();
		case 5:
			return garmentSalesHistory.getProduct() == null
					? null : garmentSalesHistory.getProduct().getCode();
		case 6:
			return garmentSalesHistory.getQuantity();
		case 7:
			return garmentSalesHistory.getSalesPrice();
		case 8:
			return garmentSalesHistory.getSalesdate();
		case 9:
			return garmentSalesHistory.getSizeDefinition() == null
					? null : garmentSalesHistory.getSizeDefinition().getCode();
		case 10:
			return garmentSalesHistory.getStatus();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "amount";
		case 1:
			return "discountPercentage";
		case 2:
			return "distributionPoint.description";
		case 3:
			return "invoiceBusinessUnit.code";
		case 4:
			return "processBusinessUnit.code";
		case 5:
			return "product.code";
		case 6:
			return "quantity";
		case 7:
			return "salesPrice";
		case 8:
			return "salesdate";
		case 9:
			return "sizeDefinition.code";
		case 10:
			return "status";
		default:
			return null;
		}
	}
}
