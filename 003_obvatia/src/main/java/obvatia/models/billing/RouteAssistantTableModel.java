/*
 * Shows route control entries, one per route driving date, as read-only rows in a seven-column
 * table. Most values come from the route each entry points to, and the depot and truck may be
 * absent. The last column holds the PocketPC status, and the nested radio-button group model
 * reported as that column's class lists the three status values with their localized texts.
 */
package obvatia.models.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;

public class RouteAssistantTableModel extends ABSPOTableModel{
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistant_Res");
	
	
	public Class getColumnClass(int col) {
		switch(col){
			case 0:
				return Date.class;
			case 1:
				return String.class;
			case 2:
				return Integer.class;
			case 3:
				return String.class;
			case 4:
				return String.class;
			case 5:
				return String.class;
			case 6:
				// Reporting the nested group class for column 6 pairs the status value with the
				// option set defined below.
				return RouteAssistantTableModel.PocketPCStatusRBBtnGroup.class;
		}
		return String.class;
	}

	public int getColumnCount() {
		return 7;
	}

	public String getColumnName(int col) {
		switch(col){
			case 0:
				return res.getString("Date");
			case 1:
				return res.getString("Day");
			case 2:
				return res.getString("RouteNr");
			case 3:
				return res.getString("Depot");
			case 4:
				return res.getString("Description");
			case 5:
				return res.getString("Truck");
			case 6:
				return res.getString("Status");
		}
		return "";
	}

	public String getColumnProperty(int col) {
		return null;
	}

	public Object getValueAt(int row, int col) {
		RouteControl rc = (RouteControl)getObjectAt(row);
        switch(col)
        {
        	case 0:
        		return rc.getDrivingDate();
			case 1:
				// Gives the driving day's description for the current language; each row needs a
				// route and a driving day.
				return rc.getRoute().getDrivingDay().getDescription(ABSSettings.getCurrentLanguage());
			case 2:
				return rc.getRoute().getRouteNumber();
			case 3:
				// The depot is optional, and an entry without one shows an empty string.
				if (rc.getRoute().getDepot()!=null)
        		    {return rc.getRoute().getDepot().getCode();}
        		else  {return "";}
			case 4:
				return rc.getRoute().getDescription();
			case 5:
        		// Routes with no truck assigned show an empty string.
        		if (rc.getTruck()!=null)
				    return rc.getTruck().getCode();
				else return "";
			case 6:
				return rc.getPocketPCStatus();
        }
		// Column indexes outside 0 to 6 give null.
		return null;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	/**
	 * Offers three status options whose values 0, 1 and 2 equal their array positions, each with
	 * its own localized text.
	 */
	public static class PocketPCStatusRBBtnGroup extends ABSRBBtnGroupModel {
		private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistant_Res");
		public PocketPCStatusRBBtnGroup(){
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0]=0;
			optionText[0] = res.getString("Not_exported");
			optionValues[1]=1;
			optionText[1] = res.getString("Exported_but_not_yet");
			optionValues[2]=2;
			optionText[2] = res.getString("Imported");		
		}
	}
	
}
