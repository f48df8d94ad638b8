/*
 * Shows CompliancyTemplate objects as code, description, user name and timestamp, with titles from
 * the CompliancyTemplate_Res bundle. Column numbers tie getColumnName, getColumnClass, getValueAt
 * and getColumnProperty together. Reordering one switch without the others would pair titles with
 * the wrong values.
 */
package obvatia.models.customer;

import obvatia.bl.contract.CompliancyTemplate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CompliancyTemplate rows: code, description (the two columns of
 * CompliancyTemplateTable), system user, timestamp.
 */
public class CompliancyTemplateTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("lblCode");
		case 1:
			return res.getString("lblDescription");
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
		// Only index 3, the timestamp, is typed Timestamp; every other index, unknown ones
		// included, falls back to String.
		switch (col) {
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are null or not a CompliancyTemplate give null cells.
		if (!(getObjectAt(row) instanceof CompliancyTemplate)) {
			return null;
		}
		CompliancyTemplate compliancyTemplate = (CompliancyTemplate) getObjectAt(row);
		switch (col) {
		case 0:
			return compliancyTemplate.getCode();
		case 1:
			return compliancyTemplate.getDescription();
		case 2:
			// The user column shows a name looked up from the row's system user ID through
			// ProxyAppServer.
			return ProxyAppServer.getInstance().getSysUserName(compliancyTemplate.getSystemUserID());
		case 3:
			return compliancyTemplate.getTimestamp();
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
		default:
			return null;
		}
	}
}
