/*
 * Shows DTOCleanroomBatchDetails objects as rows of 20 fixed columns, with headers from the
 * "CleanRoomBatchStatusControl_Res" bundle. getColumnName, getValueAt and getColumnClass each
 * switch on the same column index, so a column added or moved in one switch must be changed in all
 * three and in COLUMNS. The row objects are held by ABSPOTableModel and read back with
 * getObjectAt. Only the difference column is computed here; every other cell is a direct getter of
 * the DTO.
 */
package obvatia.models.ors;

import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class CleanRoomBatchViewContentTableModel extends ABSPOTableModel implements IABSTableModel {

	/**
	 * This must equal the number of cases handled in getColumnName and getValueAt (0 to 19).
	 */
	public static final int COLUMNS = 20; 
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
	
	public CleanRoomBatchViewContentTableModel() {
		super();
	}
	
	/**
	 * The list is passed straight to ABSPOTableModel, which supplies the rows that getObjectAt
	 * returns.
	 */
	public CleanRoomBatchViewContentTableModel(ArrayList objectList) {
		super(objectList);
	}
	
	@Override
	public String getColumnName(int index) {
		// An index outside 0 to 19 gets an empty header.
		switch (index) {
		case 0:
			return res.getString("colCustomerNumber");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colParentProductCode");
		case 3:
			return res.getString("colParentProductDescription");
		case 4:
			return res.getString("colSize");
		case 5:
			return res.getString("colSizeDescription");		
		case 6:
			return res.getString("colFinMethod");
		case 7:
			return res.getString("colFinMethodDescription");
		case 8:
			return res.getString("colCountIn");
		case 9:
			return res.getString("colCountOut");
		case 10:
			return res.getString("colScanIn");
		case 11:
			return res.getString("colScanOut");
		case 12:
			return res.getString("colDifference");
		case 13:
			return res.getString("colDeliveryDate");
		case 14:
			return res.getString("colRouteNo");
		case 15:
			return res.getString("colDepartmentNo");
		case 16:
			return res.getString("colDepartmentName");
		case 17:
			return res.getString("colConsPointNo");
		case 18:
			return res.getString("colCounsPointDesc");
		case 19:
			return res.getString("colSterilizationDate");
		default:
			return "";
		}

	}

	@Override
	public int getColumnCount() {		
		return COLUMNS;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		// The cast assumes every row object is a DTOCleanroomBatchDetails; any other type throws a
		// ClassCastException.
		DTOCleanroomBatchDetails dto = (DTOCleanroomBatchDetails)getObjectAt(rowIndex);
		switch (columnIndex) {
		case 0:
			return dto.getCustomerNumber();
		case 1:
			return dto.getCustomerName();
		case 2:
			return dto.getParentProductCode();
		case 3:
			return dto.getParentProductDescription();
		case 4:
			return dto.getSizeCode();
		case 5:
			return dto.getSizeDescription();
		case 6:
			return dto.getFinishingMethodCode();
		case 7:
			return dto.getFinishingMethodDescription();
		case 8:
			return dto.getCountIn();
		case 9:
			return dto.getCountOut();
		case 10:
			return dto.getScanIn();
		case 11:
			return dto.getScanOut();
		case 12:
			// Difference is everything in minus everything out. For example, count in 10 and scan
			// in 5, against scan out 12 and count out 2, gives 1.
			return dto.getCountIn()+dto.getScanIn()-dto.getScanOut()-dto.getCountOut();
		case 13:
			return dto.getDeliveryDate();
		case 14:
			// Route number 0 is shown as an empty string instead of the number.
			return dto.getRouteNumber() == 0 ? "" : dto.getRouteNumber();
		case 15:
			return dto.getDepartmentNo();
		case 16:
			return dto.getDepartmentName();
		case 17:
			return dto.getConsPointNo();
		case 18:
			return dto.getConsPointName();
		case 19:
			return dto.getMinSterilizationDate();
		default:
			return null;
		}
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Any column not listed here is treated as String. The numeric columns are 0, 8 to 12, 14,
		// 15 and 17, and the date columns are 13 and 19.
		switch (col) {
		case 0:
			return Long.class;
		case 8:
			return Integer.class;
		case 9:
			return Integer.class;
		case 10:
			return Integer.class;
		case 11:
			return Integer.class;
		case 12:
			return Integer.class;
		case 13:
			return java.sql.Date.class;
		case 14:
			return Integer.class;
		case 15:
			return Long.class;
		case 17:
			return Long.class;

		case 19:
			return java.sql.Date.class;
		default:
			return String.class;
		}
	}
}
