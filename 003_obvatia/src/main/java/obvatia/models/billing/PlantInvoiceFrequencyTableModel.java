package obvatia.models.billing;

import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PlantInvoiceFrequency rows: plant code, system user, timestamp.
 */
public class PlantInvoiceFrequencyTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceFrequency_Res");

	/** with the invoice per activity module the document type of the frequency is shown too */
	private boolean hasInvoicePerActivity;

	public PlantInvoiceFrequencyTableModel() {
	}

	public PlantInvoiceFrequencyTableModel(boolean hasInvoicePerActivity) {
		this.hasInvoicePerActivity = hasInvoicePerActivity;
	}

	@Override
	public int getColumnCount() {
		return hasInvoicePerActivity ? 4 : 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPlantCode");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colTimestamp");
		case 3:
			return res.getString("colDocumentType");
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
		case 3:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PlantInvoiceFrequency)) {
			return null;
		}
		PlantInvoiceFrequency plantInvoiceFrequency = (PlantInvoiceFrequency) getObjectAt(row);
		switch (col) {
		case 0:
			return plantInvoiceFrequency.getPlant() == null
					? null : plantInvoiceFrequency.getPlant().getCode();
		case 1:
			return ProxyAppServer.getInstance().getSysUserName(plantInvoiceFrequency.getSystemUserID());
		case 2:
			return plantInvoiceFrequency.getTimestamp();
		case 3:
			return Integer.valueOf(plantInvoiceFrequency.getDocumentType());
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "plant.code";
		default:
			return null;
		}
	}
}
