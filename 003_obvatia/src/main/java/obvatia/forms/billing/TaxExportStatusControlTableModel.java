/*
 * Shows one InvoiceHeaderTaxExport per row in eight columns, with headers from
 * TaxExportStatusControl_Res. Column 5 looks up the user name through the proxy for every cell
 * read, and column 7 turns the numeric export status into text. getColumnProperty maps each column
 * to the property it is sorted or selected by: columns 4 and 7 share EXPORTSTATUS, and column 1
 * has none.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of the tax export status of invoices: one InvoiceHeaderTaxExport per row; column 7
 * is the status text that the status colour renderer reads.
 */
public class TaxExportStatusControlTableModel extends ABSPOTableModel {

	/**
	 * Indexed by export status 0, 1 and 2.
	 */
	private static final String[] STATUS_KEYS = { "lblTaxExportOK", "lblTaxExportWarning", "lblTaxExportError" };

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TaxExportStatusControl_Res");
	/**
	 * The status texts come from MaintainInvoices_Res; only the pending text comes from this
	 * model's own bundle.
	 */
	private transient ABSResourceBundle resStatus = ABSResourceBundle.getBundle("MaintainInvoices_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInvoiceID");
		case 1:
			return res.getString("colRequestNumber");
		case 2:
			return res.getString("colErrorCode");
		case 3:
			return res.getString("colMessage");
		case 4:
			return res.getString("colExportStatusCode");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		case 7:
			return res.getString("colExportStatus");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 4:
			return Integer.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof InvoiceHeaderTaxExport)) {
			return null;
		}
		InvoiceHeaderTaxExport export = (InvoiceHeaderTaxExport) getObjectAt(row);
		switch (col) {
		case 0:
			return Long.valueOf(export.getID());
		case 1:
			return export.getRequestNumber();
		case 2:
			return export.getErrorCode();
		case 3:
			return export.getMessage();
		case 4:
			return Integer.valueOf(export.getExportStatus());
		case 5:
			// The name is fetched through the proxy each time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(export.getSystemUserID());
		case 6:
			return export.getTimestamp();
		case 7:
			return getStatusText(export.getExportStatus());
		default:
			return null;
		}
	}

	/** The text of an export status: 0 exported, 1 exported with a warning, 2 refused, -1 not reported yet (pending). */
	private String getStatusText(int exportStatus) {
		// Example: -1 gives the pending text, 1 gives the text of lblTaxExportWarning, and -3 or 5
		// give "-3" or "5" as plain numbers.
		if (exportStatus == -1) {
			return res.getString("lblPending");
		}
		if (exportStatus < 0 || exportStatus >= STATUS_KEYS.length) {
			return String.valueOf(exportStatus);
		}
		return resStatus.getString(STATUS_KEYS[exportStatus]);
	}

	@Override
	public String getColumnProperty(int col) {
		// Column 1 falls to the default and has no property.
		switch (col) {
		case 0:
			return "INVOICEHEADERTAXEXPORT_ID";
		case 2:
			return "ERRORCODE";
		case 3:
			return "MESSAGE";
		case 4:
		case 7:
			return "EXPORTSTATUS";
		case 5:
			return "SYSTEMUSER_ID";
		case 6:
			return "TIMESTAMP";
		default:
			return null;
		}
	}
}
