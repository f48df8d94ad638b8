package obvatia.models.garment;

import obvatia.bl.garment.EmbroideryColor;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of EmbroideryColor rows: color code, sequence number, system user, timestamp.
 */
public class EmbroideryColorTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colColorCode");
		case 1:
			return res.getString("colSequenceNumber");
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
			return String.class;
		case 1:
			return Integer.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof EmbroideryColor)) {
			return null;
		}
		EmbroideryColor embroideryColor = (EmbroideryColor) getObjectAt(row);
		switch (col) {
		case 0:
			return embroideryColor.getColor() == null ? null : embroideryColor.getColor().getCode();
		case 1:
			return embroideryColor.getSequenceNumber();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(embroideryColor.getSystemUserID());
		case 3:
			return embroideryColor.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "color.code";
		case 1:
			return "sequenceNumber";
		default:
			return null;
		}
	}
}
