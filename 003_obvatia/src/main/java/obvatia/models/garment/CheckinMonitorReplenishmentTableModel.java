/*
 * Lists replenishment lines of the check-in monitor in eight columns and picks out those with
 * something to put away. getColumnName, getColumnClass, getValueAt and getColumnProperty each
 * switch on the same column index, so a column added or moved has to change in all four.
 * getValueAt reads each cell from the DTOCheckinMonitorReplenishment at that row.
 * getLinesForProcessing walks all rows and keeps the lines whose put-away quantity is above zero.
 */
package obvatia.models.garment;

import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOCheckinMonitorReplenishment rows: back order execution wol id, back order wol
 * id, cancelled qty, purchase order line id, put away grade code, put away qty, replenishment qty,
 * selected stockroom location id.
 */
public class CheckinMonitorReplenishmentTableModel extends ABSPOTableModel {

	/**
	 * The bundle is looked up once per model; being transient, it is not written when the model is
	 * serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DTOCheckinMonitorReplenishment_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBackOrderExecutionWolID");
		case 1:
			return res.getString("colBackOrderWolID");
		case 2:
			return res.getString("colCancelledQty");
		case 3:
			return res.getString("colPurchaseOrderLineID");
		case 4:
			return res.getString("colPutAwayGradeCode");
		case 5:
			return res.getString("colPutAwayQty");
		case 6:
			return res.getString("colReplenishmentQty");
		case 7:
			return res.getString("colSelectedStockroomLocationID");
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
			return Integer.class;
		case 3:
			return Long.class;
		case 4:
			return String.class;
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
		// Rows of any other type show empty in every column.
		if (!(getObjectAt(row) instanceof DTOCheckinMonitorReplenishment)) {
			return null;
		}
		DTOCheckinMonitorReplenishment dtoCheckinMonitorReplenishment = (DTOCheckinMonitorReplenishment) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoCheckinMonitorReplenishment.getBackOrderExecutionWolID();
		case 1:
			return dtoCheckinMonitorReplenishment.getBackOrderWolID();
		case 2:
			return dtoCheckinMonitorReplenishment.getCancelledQty();
		case 3:
			return dtoCheckinMonitorReplenishment.getPurchaseOrderLineID();
		case 4:
			// Only the grade's code is shown; a line without a put-away grade shows an empty cell.
			return dtoCheckinMonitorReplenishment.getPutAwayGrade() == null
					? null : dtoCheckinMonitorReplenishment.getPutAwayGrade().getCode();
		case 5:
			return dtoCheckinMonitorReplenishment.getPutAwayQty();
		case 6:
			return dtoCheckinMonitorReplenishment.getReplenishmentQty();
		case 7:
			return dtoCheckinMonitorReplenishment.getSelectedStockroomLocationID();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "backOrderExecutionWolID";
		case 1:
			return "backOrderWolID";
		case 2:
			return "cancelledQty";
		case 3:
			return "purchaseOrderLineID";
		case 4:
			// A dotted path to the grade's code, matching what column 4 displays.
			return "putAwayGrade.code";
		case 5:
			return "putAwayQty";
		case 6:
			return "replenishmentQty";
		case 7:
			return "selectedStockroomLocationID";
		// Columns past 7 have no property.
		default:
			return null;
		}
	}

	/** The lines with a quantity to put away. */
	public java.util.List<DTOCheckinMonitorReplenishment> getLinesForProcessing() {
		java.util.List<DTOCheckinMonitorReplenishment> lines = new java.util.ArrayList<DTOCheckinMonitorReplenishment>();
		for (int row = 0; row < getRowCount(); row++) {
			DTOCheckinMonitorReplenishment line = (DTOCheckinMonitorReplenishment) getObjectAt(row);
			// A put-away quantity of 5 selects the line; 0 or a negative value leaves it out.
			if (line.getPutAwayQty() > 0)
				lines.add(line);
		}
		return lines;
	}
}
