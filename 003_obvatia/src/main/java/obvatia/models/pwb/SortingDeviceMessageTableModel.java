/*
 * Supplies sorting device message cells through getValueAtColumn, which receives the child object
 * itself rather than a row index; headers come from SortingDevice_Res.
 */
package obvatia.models.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.pwb.LTXSortingDeviceMessage;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the messages of a sorting device: message type, action, sequence, command,
 * active.
 */
public class SortingDeviceMessageTableModel extends ABSPOChildTableModel {

	private static final long serialVersionUID = 1L;
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingDevice_Res");

	public int getColumnCount() {
		// Five columns, matching the cases 0 to 4 below.
		return 5;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("colMessageType");
		case 1: return res.getString("colAction");
		case 2: return res.getString("colSequence");
		case 3: return res.getString("colCommand");
		case 4: return res.getString("colActive");
		default: return "";
		}
	}

	/**
	 * Command is text and active is Boolean; message type, action, sequence and any unknown index
	 * are declared Integer.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
		case 3: return String.class;
		case 4: return Boolean.class;
		default: return Integer.class;
		}
	}

	protected Object getValueAtColumn(IPOChild poChild, int col) {
		// Unchecked cast: every child passed in must be an LTXSortingDeviceMessage.
		LTXSortingDeviceMessage message = (LTXSortingDeviceMessage) poChild;
		switch (col) {
		case 0: return message.getMessageType();
		case 1: return message.getAction();
		case 2: return message.getSequence();
		case 3: return message.getCommand();
		// Column 4 reads isActive, matching the Boolean column class.
		case 4: return message.isActive();
		default: return null;
		}
	}
}
