/*
 * Presents PackingNoteLineDetails rows as five columns. getColumnName, getColumnClass and
 * getValueAt all use the same column order, and getColumnProperty names the property behind the
 * first three columns.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.PackingNoteLineDetails;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the delivery instructions of packing note lines: item number, quantity, instructions, user and time of change.
 */
public class PackingNoteLineDetailsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PackingNoteLineDetails_Res");

	@Override
	public int getColumnCount() {
		// Columns 0 to 4; the four switches below must keep the same order.
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colItemNumber");
		case 1:
			return res.getString("colQuantity");
		case 2:
			return res.getString("colInstructions");
		case 3:
			return res.getString("colSystemUser");
		case 4:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return java.sql.Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that holds any other object shows as empty cells instead of failing the cast.
		if (!(getObjectAt(row) instanceof PackingNoteLineDetails)) {
			return null;
		}
		PackingNoteLineDetails o = (PackingNoteLineDetails) getObjectAt(row);
		switch (col) {
		case 0:
			return Integer.valueOf(o.getItemNumber());
		case 1:
			return Integer.valueOf(o.getQuantity());
		case 2:
			return o.getInstructions() == null ? null : String.valueOf(o.getInstructions());
		case 3:
			// The user column looks up the name for the stored user ID through the
			// application-server proxy on every call for that cell.
			return obvatia.proxy.ProxyAppServer.getInstance().getSysUserName(o.getSystemUserID());
		case 4:
			return o.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "itemNumber";
		case 1:
			return "quantity";
		case 2:
			return "instructions";
		// The user and timestamp columns have no property name.
		default:
			return null;
		}
	}
}
