package obvatia.models.delivery;

import obvatia.bl.plant.PlantDepartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PlantDepartment rows: plant code, code, description, default, use on internet wo,
 * system user, timestamp.
 */
public class DeliveryNoteTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("colCode");
		case 2:
			return res.getString("colDescription");
		case 3:
			return res.getString("colDefault");
		case 4:
			return res.getString("colUseOnInternetWO");
		case 5:
			return res.getString("colSystemUser");
		case 6:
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
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Boolean.class;
		case 4:
			return Boolean.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PlantDepartment)) {
			return null;
		}
		PlantDepartment plantDepartment = (PlantDepartment) getObjectAt(row);
		switch (col) {
		case 0:
			return plantDepartment.getPlant() == null ? null : plantDepartment.getPlant().getCode();
		case 1:
			return plantDepartment.getCode();
		case 2:
			return plantDepartment.getDescription();
		case 3:
			return plantDepartment.isDefault();
		case 4:
			return plantDepartment.isUseOnInternetWO();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(plantDepartment.getSystemUserID());
		case 6:
			return plantDepartment.getTimestamp();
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
			return "code";
		case 2:
			return "description";
		case 3:
			return "default";
		case 4:
			return "useOnInternetWO";
		default:
			return null;
		}
	}
}
