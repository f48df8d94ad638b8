/*
 * Presents a customer's UnrelatedLoan objects in twelve columns and lets the user edit only the
 * corrected returned quantity. isCellEditable and setValueAt both check for column 8. An edit
 * writes the new number into the loan, changes the loan's flag unless it is 'I', sets the
 * inherited isAnythingEdited marker and redraws that row. Product descriptions follow the language
 * currently set in ABSSettings.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of a customer's UnrelatedLoan rows: start date, note number, reference number, product code and
 * description, size code, delivered qty, returned qty, corrected returned qty (the one the user corrects), billed for
 * loss qty, expected return date, return date.
 */
public class UnrelatedLoanTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStartDate");
		case 1:
			return res.getString("colNoteNumber");
		case 2:
			return res.getString("colReferenceNumber");
		case 3:
			return res.getString("colProductCode");
		case 4:
			return res.getString("colProductDescription");
		case 5:
			return res.getString("colSizeDefinitionCode");
		case 6:
			return res.getString("colDeliveredQty");
		case 7:
			return res.getString("colReturnedQty");
		case 8:
			return res.getString("colCorrectedReturnedQty");
		case 9:
			return res.getString("colBilledForLossQty");
		case 10:
			return res.getString("colExpectedReturnDate");
		case 11:
			return res.getString("colReturnDate");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
		case 10:
		case 11:
			return Date.class;
		case 1:
			return Long.class;
		case 6:
		case 7:
		case 8:
		case 9:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Column 8 is the only editable cell; keep this in step with the column check in
		// setValueAt.
		return col == 8;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof UnrelatedLoan)) {
			return null;
		}
		UnrelatedLoan unrelatedLoan = (UnrelatedLoan) getObjectAt(row);
		switch (col) {
		case 0:
			return unrelatedLoan.getStartDate();
		case 1:
			// A negative note number, such as -1, shows as an empty cell instead of the number.
			return unrelatedLoan.getNoteNumber() < 0 ? null : unrelatedLoan.getNoteNumber();
		case 2:
			return unrelatedLoan.getReferenceNumber();
		case 3:
			return unrelatedLoan.getProduct() == null ? null : unrelatedLoan.getProduct().getCode();
		case 4:
			// Empty when the loan has no product, or when the product has no description in the
			// current language. The description is looked up twice, once to test it and once to
			// read it.
			return unrelatedLoan.getProduct() == null || unrelatedLoan.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : unrelatedLoan.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 5:
			return unrelatedLoan.getSizeDefinition() == null ? null : unrelatedLoan.getSizeDefinition().getCode();
		case 6:
			return unrelatedLoan.getDeliveredQty();
		case 7:
			return unrelatedLoan.getReturnedQty();
		case 8:
			return unrelatedLoan.getCorrectedReturnedQty();
		case 9:
			return unrelatedLoan.getBilledForLossQty();
		case 10:
			return unrelatedLoan.getExpectedReturnDate();
		case 11:
			return unrelatedLoan.getReturnDate();
		default:
			return null;
		}
	}

	/** A corrected returned quantity marks the loan changed ('U'), so the table checks and saves it. */
	@Override
	public void setValueAt(Object value, int row, int col) {
		// The cast runs before the column check, so the row must hold an UnrelatedLoan or null; a
		// null row is then ignored.
		UnrelatedLoan unrelatedLoan = (UnrelatedLoan) getObjectAt(row);
		if (col != 8 || unrelatedLoan == null) {
			return;
		}
		// Clearing the cell stores 0; any other value must be a Number, which is cut to an int.
		unrelatedLoan.setCorrectedReturnedQty(value == null ? 0 : ((Number) value).intValue());
		// A loan flagged 'I' keeps that flag; any other flag becomes 'U'.
		if (unrelatedLoan.getDbFlag() != 'I') {
			unrelatedLoan.setDbFlag('U');
		}
		isAnythingEdited = true;
		// Only the edited row is redrawn.
		fireTableRowsUpdated(row, row);
	}

	@Override
	public String getColumnProperty(int col) {
		// Note number, product code, product description and size code have no property and return
		// null.
		switch (col) {
		case 0:
			return "startDate";
		case 2:
			return "referenceNumber";
		case 6:
			return "deliveredQty";
		case 7:
			return "returnedQty";
		case 8:
			return "correctedReturnedQty";
		case 9:
			return "billedForLossQty";
		case 10:
			return "expectedReturnDate";
		case 11:
			return "returnDate";
		default:
			return null;
		}
	}
}
