/*
 * Shows RouteControl objects as a sixteen-column table, one per row, with header text taken from
 * the RouteAssistantTransaction_Res bundle. getValueAt casts each row object to RouteControl and
 * reads its pending counts and its route's day, depot, district and driver data. The constructor
 * loads every Day object once, and findDay uses that list to turn a route's driving-day number
 * into a description for column 8. Column classes are fixed per column and must match what
 * getValueAt returns. Only columns 0, 1, 9, 11 and 13 have a property name.
 */
package obvatia.models.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Day;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class RouteControlAssistantTableModel extends ABSPOTableModel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
	/**
	 * Each getValueAt call overwrites this field with the row being read, so it holds the last row
	 * read and not any one row.
	 */
	private RouteControl rc;
	/**
	 * The constructor fills this list, and findDay searches it in order on every read of column 8.
	 */
	private ArrayList days = new ArrayList();

	public RouteControlAssistantTableModel() {
		try {
			// If loading fails, the error is handled here and days stays empty. findDay then returns
			// an empty string when column 8 is read.
			days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	
	@Override
	public int getColumnCount() {
		return 16;
	}
	
	@Override
	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("colDrivingDate");
			case 1:
				return res.getString("colRouteNo");
			case 2:
				return res.getString("colRouteDesc");
			case 3:
				return res.getString("colTotalPending");
			case 4:
				return res.getString("colNewProductsPending");
			case 5:
				return res.getString("colQuitProductsPending");
			case 6:
				return res.getString("colTempStopsPending");
			case 7:
				return res.getString("colDrivingDayNo");
			case 8:
				return res.getString("colDrivingDayDesc");
			case 9:
				return res.getString("colDepotCode");
			case 10:
				return res.getString("colDepotDesc");
			case 11:
				return res.getString("colDistrictCode");
			case 12:
				return res.getString("colDistrictDesc");
			case 13:
				return res.getString("colEmployeeNo");
			case 14:
				return res.getString("colEmployeeDesc");
			case 15:
				return res.getString("colEmployeePDAno");
			default:
				return null;
		}
	}
	
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return Date.class;			// Driving Date
			case 1:
				return Integer.class;		// Route no
			case 2:
				return String.class;		// Route description
			case 3:
				return Integer.class;		// Total pending
			case 4:
				return Integer.class;		// New Products
			case 5:
				return Integer.class;		// Quit Products
			case 6:
				return Integer.class;		// Temp Stops
			case 7:
				// Column 7 shows the driving day's ID, while column 8 looks the day up by its day
				// number, so the two columns use different values.
				return Long.class;			// Drivingday nr
			case 8:
				return String.class;	// Driving day description
			case 9:
				return String.class;		// Depot
			case 10:
				return String.class;		// Depot desc
			case 11:
				return String.class;		// District code
			case 12:
				return String.class;		// District desc
			case 13:
				return Long.class;			// Employee no
			case 14:
				return String.class;		// Employee desc
			case 15:
				return Integer.class;		// PDA no
			default:
				return null;
		}
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		rc = (RouteControl) getObjectAt(row);
		switch (col) {
			case 0:
        		return rc.getDrivingDate();			// DrivingDate
			case 1:
        		return rc.getRoute().getRouteNumber();	// Route no
			case 2:
        		return rc.getRoute().getDescription();	// Route description
			case 3:
        		return rc.getTotalPending();			// Total products pending
			case 4:
        		return rc.getNewProductsPending();
			case 5:
        		return rc.getQuitProductsPending();
			case 6:
        		return rc.getTempStopsPending();
			case 7:
        		return rc.getRoute().getDrivingDay().getID();
			case 8:
				// If no loaded Day has this number, the cell shows an empty string.
				return findDay(rc.getRoute().getDrivingDay().getDayNumber());
			case 9:
	        	// Depot may be null, and then both depot columns return null and show an empty
	        	// cell.
	        	return rc.getRoute().getDepot()==null?null:rc.getRoute().getDepot().getCode();	// Depot
			case 10:
				return rc.getRoute().getDepot()==null?null:rc.getRoute().getDepot().getDescription();	// Depot
			case 11:
				return rc.getRoute().getDistrictPlant().getCode();	// District
			case 12:
				return rc.getRoute().getDistrictPlant().getDescription();	// District
			case 13:
				// Long.valueOf boxes the employee number to match the Long class declared for
				// column 13, and Integer.valueOf in column 15 matches Integer. A route without a
				// driver gives null in all three driver columns.
				return rc.getRoute().getDriver()==null?null:Long.valueOf(rc.getRoute().getDriver().getEmployeeNumber());	// auto/driver
			case 14:
				return rc.getRoute().getDriver()==null?null:rc.getRoute().getDriver().getName();	// auto/driver
			case 15:
				return rc.getRoute().getDriver()==null?null:Integer.valueOf(rc.getRoute().getDriver().getPDANumber());
			default:
				return null;
		}
 	}
	
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
			case 0:
				return "drivingDate";
			case 1:
				return "route";
			case 2:
				return null;
			case 3:
				return null;
			case 4:
				return null;
			case 5:
				return null;
			case 6:
				return null;
			case 7:
				return null;
			case 8:
				return null;
			case 9:
				return "depot";
			case 10:
				return null;
			case 11:
				return "district";
			case 12:
				return null;
			case 13:
				return "drivernumber";
			case 14:
				return null;
			case 15:
				return null;
			default:
				return null;
		}
	}	
	  
	/**
	 * Returns the description, in the current language, of the first Day whose number equals
	 * daynr. A NullPointerException while reading the code or its description gives "??", and no
	 * match gives "".
	 */
	private String findDay(int daynr) {
		Iterator it = days.iterator();
		while (it.hasNext()) {
			Day day = (Day)it.next();
			if (day.getDayNumber()==daynr) {
				try {
					return day.getCode(ABSSettings.getCurrentLanguage()).getDescription();
				} catch (NullPointerException npe) {
					return "??";	
				}
			}
		}
		return "";
	}
}
