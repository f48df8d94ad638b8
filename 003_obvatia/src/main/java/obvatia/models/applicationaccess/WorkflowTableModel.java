/*
 * Presents Workflow objects in six columns with headers from Workflow_Res. The description column
 * picks the Workflow's description for the current language in ABSSettings and shows null when
 * that language has none. The system user column turns the stored ID into a name through
 * ProxyAppServer on every read. Only code and description have property names.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.Workflow;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Workflow rows: code, description, display sequence (which WorkflowTable does not
 * show), active, system user, timestamp.
 */
public class WorkflowTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workflow_Res");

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
			return res.getString("colDisplaySequence");
		case 3:
			return res.getString("colActive");
		case 4:
			return res.getString("colSystemUser");
		case 5:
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
			return Integer.class;
		case 3:
			// Boolean lets a standard JTable renderer draw the isActive flag as a check box.
			return Boolean.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof Workflow)) {
			return null;
		}
		Workflow workflow = (Workflow) getObjectAt(row);
		switch (col) {
		case 0:
			return workflow.getCode();
		case 1:
			// Example: when no description is stored for the current language, the first call
			// returns null and the cell is empty instead of throwing.
			return workflow.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : workflow.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return workflow.getDisplaySequence();
		case 3:
			return workflow.isActive();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(workflow.getSystemUserID());
		case 5:
			return workflow.getTimestamp();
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
		// Columns 2 to 5 give null.
		default:
			return null;
		}
	}
}
