/*
 * Presents PurgePlantConfig objects as a five-column table, turning each column index into a
 * bundle header key, a cell type and a value. The plant and purge table cells follow references
 * that may be null and give null when they are missing. The system user cell turns the stored user
 * ID into a name through the ProxyAppServer singleton every time it is read. Only the first two
 * columns carry a property name; the rest give null from getColumnProperty.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.PurgePlantConfig;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PurgePlantConfig rows: plant code, number of weeks kept (the purge used over), purge table, system user,
 * timestamp.
 */
public class PurgePlantConfigTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurgePlantConfig_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("lblNumberOfWeeksToKeep");
		case 2:
			return res.getString("lblPurgeTable");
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
			return String.class;
		case 1:
			// The week count column is typed Integer, kept in step with getNumberOfWeeksToKeep in
			// column 1 of getValueAt.
			return Integer.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PurgePlantConfig)) {
			return null;
		}
		PurgePlantConfig purgePlantConfig = (PurgePlantConfig) getObjectAt(row);
		switch (col) {
		case 0:
			return purgePlantConfig.getPlant() == null ? null : purgePlantConfig.getPlant().getCode();
		case 1:
			return purgePlantConfig.getNumberOfWeeksToKeep();
		case 2:
			return purgePlantConfig.getPurgeTable() == null ? null : purgePlantConfig.getPurgeTable().getDescription();
		case 3:
			// The lookup runs on every read of this cell; nothing here caches the name.
			return ProxyAppServer.getInstance().getSysUserName(purgePlantConfig.getSystemUserID());
		case 4:
			return purgePlantConfig.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "plant.code";
		case 1:
			return "numberOfWeeksToKeep";
		// Columns 2 to 4 have no property name and fall through to null here.
		default:
			return null;
		}
	}
}
