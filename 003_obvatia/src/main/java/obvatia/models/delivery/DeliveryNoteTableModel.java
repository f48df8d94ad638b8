/*
 * Shows PackingNote objects in eight columns: the note number, customer name, production and
 * delivery dates, the customer, department and distribution point numbers, and the status, with
 * headers from the DeliveryNote_Res bundle. getValueAt reads each cell from the object that
 * getObjectAt returns, following the customer, department, distribution point and status links
 * when they are set. getColumnProperty names only the note number and the two date columns.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of the PackingNote rows of the delivery note search field: note number, customer name, production date,
 * delivery date, customer number, department number, distribution point number, status.
 */
public class DeliveryNoteTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colNoteNumber");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colProductionDate");
		case 3:
			return res.getString("colDeliveryDate");
		case 4:
			return res.getString("colCustomerNumber");
		case 5:
			return res.getString("colDepartmentNumber");
		case 6:
			return res.getString("colDistributionPointNumber");
		case 7:
			return res.getString("colStatus");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The note number and the three number columns (4 to 6) are typed Long and the two dates
		// Date. The customer name and the status fall through to String.
		switch (col) {
		case 0:
		case 4:
		case 5:
		case 6:
			return Long.class;
		case 2:
		case 3:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PackingNote)) {
			return null;
		}
		PackingNote packingNote = (PackingNote) getObjectAt(row);
		switch (col) {
		case 0:
			return packingNote.getNoteNumber();
		case 1:
			return packingNote.getCustomer() == null ? null : packingNote.getCustomer().getName();
		case 2:
			return packingNote.getProductionDate();
		case 3:
			return packingNote.getDeliveryDate();
		case 4:
			// The customer name and the customer number come from the same customer link, so both
			// are empty when it is missing.
			return packingNote.getCustomer() == null ? null : packingNote.getCustomer().getNumber();
		case 5:
			return packingNote.getDepartment() == null ? null : packingNote.getDepartment().getNumber();
		case 6:
			return packingNote.getDistributionPoint() == null ? null : packingNote.getDistributionPoint().getDistributionPointNumber();
		case 7:
			if (packingNote.getStatus() == null)
				return null;
			// A status whose description is null shows its factory description instead. A note
			// with no status at all gives an empty cell.
			return packingNote.getStatus().getDescription() != null
					? packingNote.getStatus().getDescription() : packingNote.getStatus().getFactoryDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "noteNumber";
		case 2:
			return "productionDate";
		case 3:
			return "deliveryDate";
		default:
			return null;
		}
	}
}
