/*
 * Shows the check-ins of a purchase order line in eight columns and lets the user enter one
 * corrected quantity per check-in. COLUMNS holds the column keys and CLASSES the types, both read
 * by the same index, so the two arrays must keep the same length and order. An edit in column 5 is
 * written straight into the row's DTOCheckinMonitorCorrections and flags the model as edited.
 * getLinesForProcessing then collects the rows whose correction is not zero.
 */
package obvatia.models.garment;

import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The check-ins of a purchase order line, with the quantity the user corrects (column 5, empty
 * while nothing is corrected).
 */
public class CheckinMonitorHistoryTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CheckinMonitor_Res");
	private static final String[] COLUMNS = {"colReceiptNumber", "colPurchaseOrderNumber", "colCheckinDate",
			"colQtyCheckedIn", "colQtyPrepared", "colQtyToCorrect", "colLotNumber", "colSupplierReferenceNumber"};
	private static final Class[] CLASSES = {Long.class, Long.class, Date.class, Integer.class, Integer.class,
			Integer.class, String.class, String.class};

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col) {
		return CLASSES[col];
	}

	public Object getValueAt(int row, int col) {
		DTOCheckinMonitorCorrections line = (DTOCheckinMonitorCorrections) getObjectAt(row);
		switch (col) {
		case 0: return line.getReceiptNumber();
		case 1: return line.getPurchaseOrderNumber();
		case 2: return line.getCheckinDate();
		case 3: return line.getQTYCheckedIn();
		case 4: return line.getQTYPrepared();
		// Zero means no correction, so it is shown as an empty cell rather than 0.
		case 5: return line.getQTYToCorrect() == 0 ? null : Integer.valueOf(line.getQTYToCorrect());
		case 6: return line.getLotNumber();
		// Column 7 and any higher index fall through to the supplier reference number.
		default: return line.getSupplierReferenceNumber();
		}
	}

	public boolean isCellEditable(int row, int col) {
		return col == 5;
	}

	public void setValueAt(Object value, int row, int col) {
		if (col != 5)
			return;
		((DTOCheckinMonitorCorrections) getObjectAt(row)).setQTYToCorrect(value == null ? 0 : ((Number) value).intValue());
		isAnythingEdited = true;
		fireTableCellUpdated(row, col);
	}

	/** The check-ins with a corrected quantity. */
	public List<DTOCheckinMonitorCorrections> getLinesForProcessing() {
		List<DTOCheckinMonitorCorrections> lines = new ArrayList<DTOCheckinMonitorCorrections>();
		for (int row = 0; row < getRowCount(); row++) {
			DTOCheckinMonitorCorrections line = (DTOCheckinMonitorCorrections) getObjectAt(row);
			// Any non-zero value counts, negative ones included: a correction of -2 is returned, a
			// cleared cell (0) is not.
			if (line.getQTYToCorrect() != 0)
				lines.add(line);
		}
		return lines;
	}
}
