/*
 * Lists ProductionProcessBuffer records in six columns: code, description, system user name,
 * timestamp, plant code and the active flag. Cells are read per call from the row object. The user
 * name is looked up from the stored ID through ProxyAppServer, and the plant is followed to its
 * code. Only code and description name properties for getColumnProperty.
 */
package obvatia.models.scan;

import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductionProcessBuffer rows: code, description, system user, timestamp, plant code, active.
 */
public class ProductionProcessBufferTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductionProcessBuffer_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		case 4:
			return res.getString("colPlant");
		case 5:
			return res.getString("colActive");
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
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		case 4:
			return String.class;
		case 5:
			// Active is Boolean, which matches the boxed value that getValueAt returns for column
			// 5.
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows of another type, and null rows, show as empty cells.
		if (!(getObjectAt(row) instanceof ProductionProcessBuffer)) {
			return null;
		}
		ProductionProcessBuffer productionProcessBuffer = (ProductionProcessBuffer) getObjectAt(row);
		switch (col) {
		case 0:
			return productionProcessBuffer.getCode();
		case 1:
			return productionProcessBuffer.getDescription();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(productionProcessBuffer.getSystemUserID());
		case 3:
			return productionProcessBuffer.getTimestamp();
		case 4:
			// A buffer without a plant shows an empty plant cell.
			return productionProcessBuffer.getPlant() == null ? null : productionProcessBuffer.getPlant().getCode();
		case 5:
			return Boolean.valueOf(productionProcessBuffer.isActive());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
