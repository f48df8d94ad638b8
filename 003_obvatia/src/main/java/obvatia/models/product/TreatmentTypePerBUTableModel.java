package obvatia.models.product;

import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of TreatmentTypePerBU rows: treatment type code, system user, timestamp.
 */
public class TreatmentTypePerBUTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentTypesPerBU_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colTreatmentTypeCode");
		case 1:
			return res.getString("colSystemUser");
		case 2:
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof TreatmentTypePerBU)) {
			return null;
		}
		TreatmentTypePerBU treatmentTypePerBU = (TreatmentTypePerBU) getObjectAt(row);
		switch (col) {
		case 0:
			return treatmentTypePerBU.getTreatmentType() == null
					? null : treatmentTypePerBU.getTreatmentType().getCode();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(treatmentTypePerBU.getSystemUserID());
		case 2:
			return treatmentTypePerBU.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "treatmentType.code";
		default:
			return null;
		}
	}
}
