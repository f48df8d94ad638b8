/*
 * Table model for lockers whose rows are lists built by LockerTableRowHelper rather than mapped
 * here. The constructor adds a hidden ID column and then 22 columns taken from this class's own
 * name, class and property methods, so model column n carries the metadata of index n-1. Row
 * backgrounds alternate using the JABSTable given in setTable, and an inactive flag at row
 * position 22 turns column 14 orange.
 */
package obvatia.models.garment;

import obvatia.bl.garment.LockerTableRowHelper;
import obvatia.forms.garment.LockerStatusRBBtnGroupModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSBackColourCellTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.ITableRowHelper;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Locker table model.
 */

public class LockerTableModel extends ABSDefaultTableModel implements IABSBackColourCellTableModel {


	private transient ABSResourceBundle res;
	private transient LockerTableRowHelper tableRowHelper;
	private boolean hasLockerSortGroups;
	private JABSTable table;

	public LockerTableModel() {
		res = ABSResourceBundle.getBundle("Locker_Res");

		hasLockerSortGroups = false;
		// Sort groups need both the SORTINGSYSTEM module for the plant and the LOCKERSORTINGGROUPS
		// setting; any lookup failure is logged and counts as not enabled.
		try {
			hasLockerSortGroups = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			// Not important, add columns.
			hasLockerSortGroups = false;
		}
		int lockersortgroupSS = 0;
		try {
			lockersortgroupSS = ProxyAppServer.getInstance().getIntegerSettingValue("LOCKERSORTINGGROUPS");
		} catch (Exception ex) {
			// Not important, add columns.
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			lockersortgroupSS = 0; // If not existing.
		}

		// Both conditions must hold, so the module with the setting at 0 leaves the flag false.
		hasLockerSortGroups = hasLockerSortGroups && (lockersortgroupSS==1);

		// The helper receives the localized text for "multiple" values and is handed out through
		// getRowHelper.
		tableRowHelper = new LockerTableRowHelper(ProxyAppServer.getInstance(), res.getString("multiple"));

		this.addColumn("COLUMN_0", "ID", Long.class, false, null);

		// column 21 is the hidden locker-active flag and is not editable
		int i=0;
		// For example, i = 0 adds COLUMN_1 with the Bank header, and i = 21 adds COLUMN_22, the
		// only non-editable one, typed Boolean with an empty header.
		for (; i<22; i++) {
			this.addColumn("COLUMN_" + (i+1), getColumnName(i), getColumnClass(i), (i!=21), getColumnProperty(i));
		}
	}

	/**
	 * Each row comes entirely from the helper, so its list order must match the 23 columns added
	 * above.
	 */
	@Override
	protected ArrayList mapObjectToRow(Object obj){
		return tableRowHelper.mapObjectToRow(obj);
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("Bank");
			case 1:
				return res.getString("Locker");
			case 2:
				return res.getString("Status");
			case 3:
				return res.getString("Wearer_Number");
			case 4:
				return res.getString("Wearer_Name");
			case 5:
				return res.getString("System_User");
			case 6:
				return res.getString("Timestamp");
			case 7:
				return res.getString("Remark");
			case 8:
				return res.getString("lblSortaddress");
			case 9:
				return res.getString("lblWearerDateInactive");
			case 10:
				return res.getString("lblKeyCombination");
			case 11:
				return res.getString("lblEmploymentNr");
			case 12:
				return res.getString("lblDPCode");
			case 13:
				return res.getString("lblDPDesc");
			case 14:
				return res.getString("columnSortGroup");
			case 15:
				return res.getString("columnSortGroupDec");
			case 16:
				return res.getString("colSubCustomer");
			case 17:
				return res.getString("colSubCustomerName");
			case 18:
				return res.getString("colSubCustDeliveryPoint");
			case 19:
				return res.getString("colSubCustDeliveryPointDescription");
			case 20:
				return res.getString("colLockerTrackingID");
			case 21:
				return "";
		}
		return "";
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return LockerStatusRBBtnGroupModel.class;
			case 3:
				return String.class;
			case 4:
				return String.class;
			case 5:
				return String.class;
			case 6:
				return Timestamp.class;
			case 7:
				return String.class;
			case 8:
				return String.class;
			case 9:
				return Date.class;
			case 10:
				return String.class;
			case 11:
				return String.class;
			case 12:
				return String.class;
			case 13:
				return String.class;
			case 14:
				return Integer.class;
			case 15:
				return String.class;
			case 16:
				return Long.class;
			case 17:
				return String.class;
			case 18:
				return String.class;
			case 19:
				return String.class;
			case 20:
				return String.class;
			case 21:
				return Boolean.class;
			default:
				return String.class;
		}
	}

	/**
	 * getColumnProperty.
	 *
	 * @param col int
	 * @return String - property this column represents
	 */
	@Override
	public String getColumnProperty(int col) {
		return super.getColumnProperty(col);

	}

	@Override
	public Color getBackgroundColorForRowColumn(int modelRow, int modelColumn) {
		// Row objects are the lists produced by the row helper, not domain objects.
		ArrayList<Object> locker = (ArrayList<Object>) getObjectAt(modelRow);
		// inactive sort groups are marked orange in the sort group column
		if(modelColumn == 14 && locker != null && locker.size() >= 23){
			Boolean active = (Boolean) locker.get(22);
			if(active != null && !active) {
				return Color.orange;
			}
		}
		// Other cells alternate, with even rows using the table's alternate background and odd
		// rows its normal one, so setTable must be called before rendering.
		if(modelRow % 2 == 0) {
			return table.getBackgroundAlt();
		}else {
			return table.getBackground();
		}
	}
	
	public void setTable(JABSTable table) {
		this.table = table;
	}
	
	@Override
	public int getColumnCount(){
		return super.getColumnCount();
	}


	@Override
	public ITableRowHelper getRowHelper() {
		// Returns the same helper that builds the rows.
		return tableRowHelper;
	}
}
