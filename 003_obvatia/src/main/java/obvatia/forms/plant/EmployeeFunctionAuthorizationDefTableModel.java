/*
 * Supplies a read-only table of authorization definitions for an employee function, one row per
 * definition, with five columns: start date, order priority category, authorization level, system
 * user name and timestamp. Column headers come from the Employee_Res bundle, and column classes
 * tell the table how to render each column. Cell values are produced the same way by getValueAt
 * and by the framework hook getValueAtColumn. A row constraint, registered in the constructor,
 * makes rows that share a start date count as a conflict and reports the bundle's "start date
 * already exists" message.
 */
package obvatia.forms.plant;

import obvatia.bl.IPOChild;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModelConstraint;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;

public class EmployeeFunctionAuthorizationDefTableModel extends ABSPOChildTableModel {
	
	/**
	 * Marked transient, so it is not part of the serialized state of the model.
	 */
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
	public static final int NO_OF_COLUMNS = 5;
	public EmployeeFunctionAuthorizationDefTableModel() {
		super();
		// Registering the constraint here means every instance checks start-date uniqueness from
		// the moment it is built.
		addTableModelConstraint(new MyTableModelConstraint());
	}

	public int getColumnCount() { return NO_OF_COLUMNS; }
	/**
	 * Casts the row object to EmployeeFunctionAuthDef, so every row in this model must be of that
	 * type. Columns outside 0 to 4 fall through to null.
	 */
	public Object getValueAt(int row, int col) {
		EmployeeFunctionAuthDef afad = (EmployeeFunctionAuthDef) getObjectAt(row);
		switch(col) {
		case 0: return afad.getStartDate();
		case 1: return afad.getOrderPriorityCategory();
		case 2: return afad.getEmployeeFunctionAuth().getAuthorizationLevel();
		// Resolves the user ID to a display name through the application server each time the cell
		// is read, rather than storing the name in the row.
		case 3: return ProxyAppServer.getInstance().getSysUserName(afad.getSystemUserID());
		case 4: return afad.getTimestamp();
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col) {
		EmployeeFunctionAuthDef afad = (EmployeeFunctionAuthDef) getObjectAt(row);
	}

	public String getColumnName(int col) {
		switch(col) {
		case 0: return res.getString("Start_Date");
		case 1: return res.getString("lblPriorityCategory");
		case 2: return res.getString("lblAuthorizationLevel"); 
		case 3: return res.getString("lblSystem_User");
		case 4: return res.getString("lblTimestamp");
		default: return "";
		}
	}

	/**
	 * Column 0 is typed as java.sql.Date and columns 1 and 2 as Integer, so the table can pick a
	 * matching renderer. Any index beyond 4 is treated as String.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
		case 0: return java.sql.Date.class;
		case 1: return Integer.class;
		case 2: return Integer.class;
		case 3: return String.class;
		case 4: return String.class;
		default: return String.class;
		}
	}

	/**
	 * Compares two rows by start date. check returns true when ABSUtil.compareSQLDates reports a
	 * difference and false when the dates compare equal, which is the case the error message
	 * describes.
	 */
	private class MyTableModelConstraint implements IABSTableModelConstraint {
		public boolean check(Object po1, Object po2) {
			EmployeeFunctionAuthDef efad1 = (EmployeeFunctionAuthDef) po1;
			EmployeeFunctionAuthDef efad2 = (EmployeeFunctionAuthDef) po2;
			return ABSUtil.compareSQLDates(efad1.getStartDate(), efad2
					.getStartDate()) != 0;
		}

		public String getErrorMessage() {
			return res.getString("msgStartDateAlreadyExists");
		}
	}
	
	/**
	 * Mirrors getValueAt column for column, working on a passed child object instead of a row
	 * index.
	 */
	@Override
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		EmployeeFunctionAuthDef efad = (EmployeeFunctionAuthDef) poChild;
		switch (col) {
		case 0:
			return efad.getStartDate();
		case 1: return efad.getOrderPriorityCategory();
		case 2: return efad.getEmployeeFunctionAuth().getAuthorizationLevel();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(
					efad.getSystemUserID());
		case 4:
			return efad.getTimestamp();
		}
		return null;
	}

}
