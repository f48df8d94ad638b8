package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Table model of UserDefinedReport rows: the hidden ID, the description and the report file (the two
 * columns of UserDefinedReportTable, whose launch button reads the file at index 2 of the selected row),
 * system user, timestamp.
 */
public class UserDefinedReportTableModel extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("UserDefinedReport_Res");

	public UserDefinedReportTableModel() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("lblDescription"), String.class, true, "description");
		addColumn("COLUMN_2", res.getString("lblRptFileName"), String.class, true, "rptFileName");
		addColumn("COLUMN_3", res.getString("colSystemUser"), String.class, true, null);
		addColumn("COLUMN_4", res.getString("colTimestamp"), Timestamp.class, true, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		UserDefinedReport userDefinedReport = (UserDefinedReport) obj;
		ArrayList row = new ArrayList(5);
		row.add(Long.valueOf(userDefinedReport.getID()));
		row.add(userDefinedReport.getDescription());
		row.add(userDefinedReport.getRptFileName());
		row.add(ProxyAppServer.getInstance().getSysUserName(userDefinedReport.getSystemUserID()));
		row.add(userDefinedReport.getTimestamp());
		return row;
	}
}
