package obvatia.models.applicationaccess;

import obvatia.bl.scan.IIssueHistory;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of IIssueHistory rows: invoice header id, issue status.
 */
public class LabelQueueGarmentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");
	/** the tab of the garment charges form the model is shown on: 1 per customer, 2 per date */
	private int tabNumber;

	public LabelQueueGarmentTableModel() {
	}

	public LabelQueueGarmentTableModel(int tabNumber) {
		this.tabNumber = tabNumber;
	}

	public int getTabNumber() {
		return tabNumber;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colInvoiceHeaderID");
		case 1:
			return res.getString("colIssueStatus");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof IIssueHistory)) {
			return null;
		}
		IIssueHistory iIssueHistory = (IIssueHistory) getObjectAt(row);
		switch (col) {
		case 0:
			return iIssueHistory.getInvoiceHeaderID();
		case 1:
			return iIssueHistory.getIssueStatus();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "invoiceHeaderID";
		case 1:
			return "issueStatus";
		default:
			return null;
		}
	}
}
