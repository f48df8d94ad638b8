package obvatia.models.billing;

import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PlantInvoiceLineType rows: system user, timestamp.
 */
public class PlantInvoiceLineTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSystemUser");
		case 1:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PlantInvoiceLineType)) {
			return null;
		}
		PlantInvoiceLineType plantInvoiceLineType = (PlantInvoiceLineType) getObjectAt(row);
		switch (col) {
		case 0:
			return ProxyAppServer.getInstance().getSysUserName(plantInvoiceLineType.getSystemUserID());
		case 1:
			return plantInvoiceLineType.getTimestamp();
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
				line.setSequenceNumber(row + 1);
				if (line.getDbFlag() != 'I') {
					line.setDbFlag('U');
				}
			}
		}
	}
}
