/*
 * Feeds a two-column combo from Printer rows. The first column is the printer's name, not a code.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.Printer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of Printer rows: name, description.
 * The empty placeholder row shows as empty in every column.
 */
public class PrinterComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Printers_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colName");
		case 1:
			return res.getString("colDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// All columns answer String.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Both a null row and the nullValue placeholder give empty cells. Every other row is cast
		// unchecked and must be a Printer.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		Printer printer = (Printer) getObjectAt(row);
		switch (col) {
		case 0:
			return printer.getName();
		case 1:
			// The description is read with no language argument.
			return printer.getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Column numbers other than 0 and 1 return null.
		switch (col) {
		case 0:
			return "name";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
