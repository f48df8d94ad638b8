/*
 * Shows the check-in monitor's summary lines with product, size and grade, the quantities to
 * issue, to put away and in check-in, and the stock reservation ID. getColumnName, getColumnClass,
 * getValueAt and getColumnProperty all switch on the same index, so their cases must stay aligned.
 * Product, size and grade are objects on the DTO, and the table shows only their codes.
 * getColumnProperty gives the matching dotted paths, such as "product.code".
 */
package obvatia.models.garment;

import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOCheckinMonitor rows: type of merchandise, product code, size code, grade code,
 * quantity to issue, quantity to put away, quantity in check in, stock reservation per grade id.
 */
public class CheckinMonitorTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CheckinMonitor_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTypeOfMerchandise");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizeCode");
		case 3:
			return res.getString("colGradeCode");
		case 4:
			return res.getString("colQuantityToIssue");
		case 5:
			return res.getString("colQuantityToPutAway");
		case 6:
			return res.getString("colQuantityInCheckIn");
		case 7:
			return res.getString("colStockReservationPerGradeID");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// The type of merchandise is held as a number, so the column is typed Integer.
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a DTOCheckinMonitor shows empty in every column.
		if (!(getObjectAt(row) instanceof DTOCheckinMonitor)) {
			return null;
		}
		DTOCheckinMonitor dtoCheckinMonitor = (DTOCheckinMonitor) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoCheckinMonitor.getTypeOfMerchandise();
		case 1:
			// Each of the three code columns shows empty when the DTO has no product, size or
			// grade.
			return dtoCheckinMonitor.getProduct() == null ? null : dtoCheckinMonitor.getProduct().getCode();
		case 2:
			return dtoCheckinMonitor.getSize() == null ? null : dtoCheckinMonitor.getSize().getCode();
		case 3:
			return dtoCheckinMonitor.getGrade() == null ? null : dtoCheckinMonitor.getGrade().getCode();
		case 4:
			return dtoCheckinMonitor.getQuantityToIssue();
		case 5:
			return dtoCheckinMonitor.getQuantityToPutAway();
		case 6:
			return dtoCheckinMonitor.getQuantityInCheckIn();
		case 7:
			return dtoCheckinMonitor.getStockReservationPerGradeID();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "typeOfMerchandise";
		case 1:
			// Dotted paths reach into the product, size and grade objects for the code each column
			// shows.
			return "product.code";
		case 2:
			return "size.code";
		case 3:
			return "grade.code";
		case 4:
			return "quantityToIssue";
		case 5:
			return "quantityToPutAway";
		case 6:
			return "quantityInCheckIn";
		case 7:
			return "stockReservationPerGradeID";
		default:
			return null;
		}
	}
}
