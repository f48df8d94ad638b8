/*
 * Shows EmblemHistory rows in eleven columns. getValueAt reads the amounts, emblem type, invoice
 * header ID, issue date and quantity directly. It takes a code, name or description from the
 * linked business unit, customer, distribution point, emblem template line and product, and gives
 * null where a link is missing. getColumnProperty gives every column a property path, using dotted
 * paths for the linked objects. tabNumber is only stored and returned, and the columns and cells
 * do not depend on it.
 */
package obvatia.models.scan;

import obvatia.bl.scan.EmblemHistory;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of EmblemHistory rows: amount, business unit code, customer name, distribution point
 * description, emblem charge, emblem template line description, emblem type, invoice header id,
 * issue date, product code, quantity.
 */
public class EmblemHistoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");
	/** the tab of the garment charges form the model is shown on: 1 per customer, 2 per date */
	private int tabNumber;

	/**
	 * This constructor leaves tabNumber at 0, which is neither of the two tabs named above.
	 */
	public EmblemHistoryTableModel() {
	}

	/**
	 * Fixes which tab the model is for; there is no setter, so only the constructor sets it.
	 */
	public EmblemHistoryTableModel(int tabNumber) {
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
			return res.getString("colBusinessUnitCode");
		case 2:
			return res.getString("colCustomerName");
		case 3:
			return res.getString("colDistributionPointDescription");
		case 4:
			return res.getString("colEmblemCharge");
		case 5:
			return res.getString("colEmblemTemplateLineDescription");
		case 6:
			return res.getString("colEmblemType");
		case 7:
			return res.getString("colInvoiceHeaderID");
		case 8:
			return res.getString("colIssueDate");
		case 9:
			return res.getString("colProductCode");
		case 10:
			return res.getString("colQuantity");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The class declared for each column should match what getValueAt returns for it: Double
		// for the amount and emblem charge, Integer for emblem type and invoice header ID, Long
		// for quantity and Date for the issue date.
		switch (col) {
		case 0:
			return Double.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Double.class;
		case 5:
			return String.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		case 8:
			return Date.class;
		case 9:
			return String.class;
		case 10:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not an EmblemHistory, null rows included, give empty cells.
		if (!(getObjectAt(row) instanceof EmblemHistory)) {
			return null;
		}
		EmblemHistory emblemHistory = (EmblemHistory) getObjectAt(row);
		switch (col) {
		case 0:
			return emblemHistory.getAmount();
		case 1:
			return emblemHistory.getBusinessUnit() == null ? null : emblemHistory.getBusinessUnit().getCode();
		case 2:
			return emblemHistory.getCustomer() == null ? null : emblemHistory.getCustomer().getName();
		case 3:
			return emblemHistory.getDistributionPoint() == null
					? null : emblemHistory.getDistributionPoint().getDescription();
		case 4:
			return emblemHistory.getEmblemCharge();
		case 5:
			return emblemHistory.getEmblemTemplateLine() == null
					? null : emblemHistory.getEmblemTemplateLine().getDescription();
		case 6:
			return emblemHistory.getEmblemType();
		case 7:
			return emblemHistory.getInvoiceHeaderID();
		case 8:
			return emblemHistory.getIssueDate();
		case 9:
			return emblemHistory.getProduct() == null ? null : emblemHistory.getProduct().getCode();
		case 10:
			return emblemHistory.getQuantity();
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
			// A dotted path names a property of a linked object, here the business unit's code
			// shown in column 1. The other dotted paths follow the same getValueAt columns in the
			// same way.
			return "businessUnit.code";
		case 2:
			return "customer.name";
		case 3:
			return "distributionPoint.description";
		case 4:
			return "emblemCharge";
		case 5:
			return "emblemTemplateLine.description";
		case 6:
			return "emblemType";
		case 7:
			return "invoiceHeaderID";
		case 8:
			return "issueDate";
		case 9:
			return "product.code";
		case 10:
			return "quantity";
		default:
			return null;
		}
	}
}
