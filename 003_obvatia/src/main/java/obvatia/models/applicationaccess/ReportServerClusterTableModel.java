/*
 * Six-column table of report server clusters that cannot be edited: description, report type,
 * active and default flags, timestamp and the name of the last system user. Headers come from the
 * ReportServerCluster_Res bundle. The report type column names the nested option group, which maps
 * the stored type number to localized text.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class ReportServerClusterTableModel extends ABSPOTableModel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("ReportServerCluster_Res");

	@Override
	public Object getValueAt (int row, int col) {
		ReportServerCluster reportServerCluster = (ReportServerCluster) getObjectAt(row);
		switch (col) {
			case 0:  return reportServerCluster.getDescription();
			case 1:  return reportServerCluster.getReportType();
			case 2:  return reportServerCluster.isActive();
			case 3:  return reportServerCluster.isDefaultServerCluster();
			case 4:  return reportServerCluster.getTimestamp();
			// The user ID is turned into a display name through the app server on every read of
			// this cell.
			case 5:  return ProxyAppServer.getInstance().getSysUserName(reportServerCluster.getSystemUserID());
			default:  return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) { return false; }

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			case 0: return res.getString("lblDescription");
			case 1: return res.getString("lblReportType");
			case 2: return res.getString("lblActive");
			case 3: return res.getString("lblDefault");
			case 4: return res.getString("lblTimestamp");
			case 5: return res.getString("lblSystemUser");
			default: return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
			case 0: return String.class;
			// Typed as the option group below rather than as a plain number.
			case 1: return ReportTypeRBBtnGroup.class;
			case 2: return Boolean.class;
			case 3: return Boolean.class;
			case 4: return Timestamp.class;
			case 5: return String.class;
			default: return String.class;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
			case 0: return "description";
			case 1: return "reporttype";
			case 2: return "active";
			case 3: return "defaultservercluster";
			case 4: return null;
			case 5: return null;
			default: return null;
		}
	}

	/**
	 * Maps report type 0 to the production label and 1 to the reporting label. Being static, it
	 * loads its own copy of the bundle rather than using the outer model's field.
	 */
	public static class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel {
		public ReportTypeRBBtnGroup(){
			ABSResourceBundle res = ABSResourceBundle.getBundle("ReportServerCluster_Res");

			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 0;
			optionText[0] =  res.getString("lblProduction");
			optionValues[1] = 1;
			optionText[1] =  res.getString("lblReporting");
		}
	}
}
