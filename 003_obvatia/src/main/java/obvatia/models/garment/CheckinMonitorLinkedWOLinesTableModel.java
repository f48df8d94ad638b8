/*
 * Shows the work order lines that wait for a checked-in purchase order line and lets the user
 * enter how many to prepare for each. COLUMNS and CLASSES are read by the same index, so they must
 * stay in step, with nine entries each. A value typed into column 7 is written into the row's
 * DTOCheckinMonitorLinkedWOLines and marks the model as edited. getLinesForProcessing later
 * returns the lines whose quantity to prepare is above zero.
 */
package obvatia.models.garment;

import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The work order lines waiting for a checked-in purchase order line, with the quantity the user
 * prepares for each (column 7).
 */
public class CheckinMonitorLinkedWOLinesTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CheckinMonitor_Res");
	private static final String[] COLUMNS = {"colWorkOrderNumber", "colCustomerNumber", "colCustomerName",
			"colCustomerRanking", "colReqDeliveryDate", "colExpDeliveryDate", "colQtyOrdered", "colQtyToPrepare",
			"colPrinted"};
	private static final Class[] CLASSES = {Long.class, Long.class, String.class, String.class, Date.class,
			Date.class, Integer.class, Integer.class, Boolean.class};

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
		DTOCheckinMonitorLinkedWOLines line = (DTOCheckinMonitorLinkedWOLines) getObjectAt(row);
		switch (col) {
		case 0: return line.getWorkOrderNumber();
		case 1: return line.getCustomerNumber();
		case 2: return line.getCustomerName();
		case 3: return line.getCustomerRanking();
		case 4: return line.getReqDeliveryDate();
		case 5: return line.getExpDeliveryDate();
		case 6: return line.getQtyOrdered();
		case 7: return line.getQtyToPrepare();
		// Column 8 and any higher index return the printed flag, shown as a Boolean.
		default: return line.isPrinted();
		}
	}

	public boolean isCellEditable(int row, int col) {
		return col == 7;
	}

	public void setValueAt(Object value, int row, int col) {
		if (col != 7)
			return;
		((DTOCheckinMonitorLinkedWOLines) getObjectAt(row)).setQtyToPrepare(value == null ? 0 : ((Number) value).intValue());
		isAnythingEdited = true;
		fireTableCellUpdated(row, col);
	}

	/** The lines with a quantity to prepare. */
	public List<DTOCheckinMonitorLinkedWOLines> getLinesForProcessing() {
		List<DTOCheckinMonitorLinkedWOLines> lines = new ArrayList<DTOCheckinMonitorLinkedWOLines>();
		for (int row = 0; row < getRowCount(); row++) {
			DTOCheckinMonitorLinkedWOLines line = (DTOCheckinMonitorLinkedWOLines) getObjectAt(row);
			// Only positive quantities count: a line with 3 is returned, one with 0 or -1 is left
			// out.
			if (line.getQtyToPrepare() > 0)
				lines.add(line);
		}
		return lines;
	}
}
