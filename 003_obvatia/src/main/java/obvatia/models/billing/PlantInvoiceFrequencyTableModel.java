/*
 * Lists the invoice frequencies linked to a plant in a child grid whose width is fixed by the
 * constructor: four columns normally, five when it is built with the invoice-per-activity flag.
 * The number and factory description are read through the linked InvoiceFrequency. The system user
 * ID is turned into a name by the application server proxy. The fifth column shows the link's
 * document type. getColumnName and getColumnClass answer for index 4 either way; only
 * getColumnCount hides it.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PlantInvoiceFrequency rows: the frequency's number and factory description (as the frequencies available
 * to the plant show them), system user, timestamp.
 */
public class PlantInvoiceFrequencyTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceFrequency_Res");

	/** with the invoice per activity module the document type of the frequency is shown too */
	private boolean hasInvoicePerActivity;

	/**
	 * Leaves the flag false, giving the four-column layout.
	 */
	public PlantInvoiceFrequencyTableModel() {
	}

	public PlantInvoiceFrequencyTableModel(boolean hasInvoicePerActivity) {
		this.hasInvoicePerActivity = hasInvoicePerActivity;
	}

	@Override
	public int getColumnCount() {
		// Built with true, the count is 5 and index 4 (the document type) is shown; otherwise the
		// count is 4 and index 4 is never asked for.
		return hasInvoicePerActivity ? 5 : 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colFrequencyNumber");
		case 1:
			return res.getString("colFactoryDescription");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		case 4:
			return res.getString("colDocumentType");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		case 4:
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
		// Fetched once per cell. A link without a frequency leaves columns 0 and 1 empty but still
		// shows the user, the timestamp and the document type.
		InvoiceFrequency frequency = plantInvoiceFrequency.getInvoiceFrequency();
		switch (col) {
		case 0:
			return frequency == null ? null : Integer.valueOf(frequency.getInvoiceFrequencyNumber());
		case 1:
			return frequency == null ? null : frequency.getFactoryDescription();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(plantInvoiceFrequency.getSystemUserID());
		case 3:
			return plantInvoiceFrequency.getTimestamp();
		case 4:
			return Integer.valueOf(plantInvoiceFrequency.getDocumentType());
		default:
			return null;
		}
	}
}
