/*
 * Presents log entries as an eight-column table: plant code, log type, timestamp, priority,
 * source, message, system user name and ID. The log type and priority columns report option group
 * classes rather than value types, and the two nested groups pair those numeric codes with
 * localized labels from the AbsLogForm_Res bundle. getColumnProperty gives a property name for the
 * first six columns only.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class ViewAbsLogTableModel extends ABSPOTableModel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");

	@Override
	public int getColumnCount() {
		
		return 8;
	}

	@Override
	public String getColumnName(int col) 
	{
		// Re-fetches the bundle when the field holds null, so column names still resolve in that
		// case.
		if(res == null)
			res = ABSResourceBundle.getBundle("AbsLogForm_Res");
		switch (col) {
		case 0:
			return res.getString("colPlant");
		case 1:
			return res.getString("colLogType");
		case 2:
			return res.getString("colTimestamp");
		case 3:
			return res.getString("colPriority");
		case 4:
			return res.getString("colLogSource");
		case 5:
			return res.getString("colMessage");

		case 6:
			return res.getString("colSysUser");
		case 7:
			return res.getString("colID");
		default:
			return null;
		}
	}
	
	@Override
	public Object getValueAt(int row, int col) 
	{
		AbsLog absLog = (AbsLog) getObjectAt(row);
		switch (col) {
			case 0:
				// A log without a plant shows null here instead of failing on getCode.
				return absLog.getPlant() != null ? absLog.getPlant().getCode() : null;	
			case 1:
				return absLog.getLogType();
			case 2:
				return absLog.getTimestamp();
			case 3:
				return absLog.getPriority();
			case 4:
				return absLog.getLogSource();
			case 5:
				return absLog.getMessage();
		    case 6:
				// Only the user ID is stored on the log; the name is looked up through the
				// application server on each call.
				return ProxyAppServer.getInstance().getSysUserName(absLog.getSystemUserID());
			case 7:
				return absLog.getID();
			default:
				return null;
		}
	}
	
	@Override
	public String getColumnProperty(int col) 
	{
		// The user and ID columns (6 and 7) and any larger index fall to default and have no
		// property name.
		switch (col) 
		{
			case 0:
				return "PLANT_CODE";
			case 1:
				return "LOG_TYPE";
			case 2:
				return "TIMESTAMP";
			case 3:
				return "PRIORITY";
			case 4:
				return "LOG_SOURCE";
			case 5:
				return "MESSAGE";
		 	default:
				return null;
		}
	}
	
	@Override
	public Class getColumnClass(int col) 
	{
		switch (col) 
		{
			case 1:
				return LogTypeRBBtnGroup.class;
			case 2:
				return Timestamp.class;
			case 3:
				return PriorityRBBtnGroup.class;
			case 7:
				return Long.class;
			default:
				// Plant, source, message, user and any out-of-range index are all reported as
				// String.
				return String.class;
		}
	}
	
	public static class LogTypeRBBtnGroup extends ABSRBBtnGroupModel
	{
		public LogTypeRBBtnGroup()
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");
			optionValues = new int[9];
			optionText = new String[9];
			// Codes run from 1 to 8 without a gap, then 99 for the entry labelled by logTypeAll,
			// so from index 8 onward the index and the code differ.
			optionValues[0] = 1;
			optionText[0] = res.getString("logTypeServer");
			optionValues[1] = 2;
			optionText[1] = res.getString("logTypeClient");
			optionValues[2] = 3;
			optionText[2] = res.getString("logTypeReportServer");
			optionValues[3] = 4;
			optionText[3] = res.getString("logTypeTools");
			optionValues[4] = 5;
			optionText[4] = res.getString("logTypePackages");
			optionValues[5] = 6;
			optionText[5] = res.getString("logTypeConversion");
			optionValues[6] = 7;
			optionText[6] = res.getString("logTypeScripts");
			optionValues[7] = 8;
			optionText[7] = res.getString("logTypeMiscellaneous");
			optionValues[8] = 99;
			optionText[8] = res.getString("logTypeAll");
		}
	}
	
	public static class PriorityRBBtnGroup extends ABSRBBtnGroupModel
	{
		public PriorityRBBtnGroup()
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");
			optionValues = new int[5];
			optionText = new String[5];
			// Priority codes 1 to 5 sit at indexes 0 to 4.
			optionValues[0] = 1;
			optionText[0] = res.getString("cbPriorityMessage");
			optionValues[1] = 2;
			optionText[1] = res.getString("cbPriorityWarning");
			optionValues[2] = 3;
			optionText[2] = res.getString("cbPriorityError");
			optionValues[3] = 4;
			optionText[3] = res.getString("cbPriorityStackTrace");
			optionValues[4] = 5;
			optionText[4] = res.getString("cbPriorityDebug");		
		}
	}

}
