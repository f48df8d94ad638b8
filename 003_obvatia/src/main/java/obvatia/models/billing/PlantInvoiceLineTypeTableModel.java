package obvatia.models.billing;

import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.models.POSequenceTableModel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PlantInvoiceLineType rows (or of a special charge's InvoiceLineType rows): the code (type number) and
 * description of the line type, system user, timestamp. The rows are children of the plant (or the charge), saved
 * together: an added row is inserted, a changed one updated and a removed one deleted when the plant's line types are
 * stored.
 */
public class PlantInvoiceLineTypeTableModel extends POSequenceTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblCode");
		case 1:
			return res.getString("lblDescription");
		case 2:
			return res.getString("colSystemUser");
		case 3:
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
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// a plant's line type, or the line type itself (a special charge's line types, InvoiceLineTypeChildTable)
		PersistentObject line = (PersistentObject) getObjectAt(row);
		if (line == null) {
			return null;
		}
		InvoiceLineType type = line instanceof PlantInvoiceLineType ? ((PlantInvoiceLineType) line).getInvoiceLineType() : (InvoiceLineType) line;
		switch (col) {
		case 0:
			return type == null ? null : Integer.valueOf(type.getType());
		case 1:
			if (type == null)
				return null;
			// the line type's description in the user's language, else the factory's
			DescriptionObject description = type.getDescription(ABSSettings.getCurrentLanguage());
			return description != null && description.getDescription() != null ? description.getDescription() : type.getFactoryDescription();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(line.getSystemUserID());
		case 3:
			return line.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Numbers the rows 1, 2, ... in their order before the selected row is moved, so the moved rows
	 * carry sequence numbers to swap; a renumbered stored row is marked for update.
	 */
	public void recalculateSequenceNumbers(int modelRow) {
		for (int row = 0; row < getRowCount(); row++) {
			PlantInvoiceLineType line = (PlantInvoiceLineType) getObjectAt(row);
			if (line.getSequenceNumber() != row + 1) {
				line.setSequenceNumber((short) (row + 1));
				if (line.getDbFlag() != 'I') {
					line.setDbFlag('U');
				}
			}
		}
	}
}
