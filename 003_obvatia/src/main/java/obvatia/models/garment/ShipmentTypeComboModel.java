package obvatia.models.garment;

import obvatia.bl.delivery.ShipmentType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of ShipmentType rows: active, system user.
 * The empty placeholder row shows as empty in every column.
 */
public class ShipmentTypeComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentType_Res");

	public ShipmentTypeComboModel() {
		super();
	}

	public ShipmentTypeComboModel(ArrayList objects) {
		super(objects);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActive");
		case 1:
			return res.getString("colSystemUser");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Boolean.class;
		case 1:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		ShipmentType shipmentType = (ShipmentType) getObjectAt(row);
		switch (col) {
		case 0:
			return shipmentType.isActive();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(shipmentType.getSystemUserID());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "active";
		default:
			return null;
		}
	}
}
