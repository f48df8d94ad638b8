/*
 * Shows DTOCleanroomBatchDetails objects for batch packing in 24 columns, with headers from the
 * "CleanRoomBatchPacking_Res" bundle. getColumnName, getColumnClass and getValueAt share one index
 * layout that must match COLUMNS. Only the count out column (13) can be edited. setValueAt writes
 * the new count out onto the DTO, moves the stored difference by the same amount in the opposite
 * direction, and hands the changed object back through updateObject.
 */
package obvatia.models.ors;

import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class CleanroomBatchPackingDetailsTableModel extends ABSPOTableModel implements IABSTableModel {

	/**
	 * This must match the cases 0 to 23 in the switches below.
	 */
	public static final int COLUMNS = 24; 
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	
	public CleanroomBatchPackingDetailsTableModel() {
		super();
	}
	
	public CleanroomBatchPackingDetailsTableModel(ArrayList objectList) {
		super(objectList);
	}
	
	@Override
	public String getColumnName(int index) {
		switch (index) {
		case 0:
			return res.getString("colCustomerNumber");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colCounsPointNo");
		case 3:
			return res.getString("colCounsPointDesc");
		case 4:
			return res.getString("colDeliveryDate");
		case 5:
			return res.getString("colRoute");
		case 6:
			return res.getString("colProduct");
		case 7:
			return res.getString("colProductDesc");
		case 8:
			return res.getString("colSize");
		case 9:
			return res.getString("colSizeDesc");
		case 10:
			return res.getString("colFM");
		case 11:
			return res.getString("colFMDesc");
		case 12:
			return res.getString("colCountIn");
		case 13:
			return res.getString("colCountOut");
		case 14:
			return res.getString("colScanIn");
		case 15:
			return res.getString("colScanOut");
		case 16:
			return res.getString("colDifference");
		case 17:
			return res.getString("colContainer");
		case 18:
			return res.getString("colDepartmentNo");
		case 19:
			return res.getString("colDepartmentName");
		case 20:
			return res.getString("colParentProductCode");
		case 21:
			return res.getString("colParentProductDesc");
		case 22:
			return res.getString("colSterilizationDate");
		case 23:
			return res.getString("colPool");
		default:
			return "";
		}

	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 2:
			return Long.class;
		// Route is declared as String because getValueAt formats it as text, with an empty string
		// when there is no route.
		case 4: 
			return java.sql.Date.class;
		case 5: 
			return String.class;			
		case 12:
			return Integer.class;
		case 13:
			return Integer.class;
		case 14:
			return Integer.class;
		case 15:
			return Integer.class;
		case 16:
			return Integer.class;
		case 18:
			return Long.class;
		case 22:
			return java.sql.Date.class;
		// The pool column is a boolean, taken from isPool.
		case 23:
			return Boolean.class;
		default:
			return String.class;
		}
	}
	

	
	@Override
	public int getColumnCount() {		
		return COLUMNS;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		DTOCleanroomBatchDetails dto = (DTOCleanroomBatchDetails)getObjectAt(rowIndex);
		switch (columnIndex) {
		case 0:
			return dto.getCustomerNumber();
		case 1:
			return dto.getCustomerName();
		case 2:
			return dto.getConsPointNo();
		case 3:
			return dto.getConsPointName();
		case 4:
			return dto.getDeliveryDate();
		case 5:
			// Only a route number above zero is shown; zero or a negative value gives an empty
			// cell.
			return dto.getRouteNumber() > 0 ? String.valueOf(dto.getRouteNumber()) : "" ;			
		case 6:
			return dto.getProductCode();
		case 7:
			return dto.getProductDescription();
		case 8:
			return dto.getSizeCode();
		case 9:
			return dto.getSizeDescription();
		case 10:
			return dto.getFinishingMethodCode();
		case 11:
			return dto.getFinishingMethodDescription();
		case 12:
			return dto.getCountIn();
		case 13:
			return dto.getCountOut();
		case 14:
			return dto.getScanIn();
		case 15:
			return dto.getScanOut();
		case 16:
			// The difference is stored on the DTO, not computed here, and setValueAt keeps it in
			// step when count out is edited.
			return dto.getDiff();
		case 17:
			return dto.getCustomerContainer();
		case 18:
			return dto.getDepartmentNo();
		case 19:
			return dto.getDepartmentName();
		case 20:
			return dto.getParentProductCode();
		case 21:
			return dto.getParentProductDescription();
		case 22:
			return dto.getMinSterilizationDate();
		case 23:
			return dto.isPool();
		default:
			return null;
		}
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {	
		
		// Column 13 is count out. It is editable when count in or scan in is more than zero, or
		// when a count out already stands, so that it can be corrected.
		if (columnIndex == 13) {
			
			DTOCleanroomBatchDetails dto = (DTOCleanroomBatchDetails)getObjectAt(rowIndex);
			// For example, a row with count in, scan in and count out all at 0 cannot be edited,
			// while a row with scan in 3 can.
			if (dto.getCountIn() > 0 || dto.getScanIn() > 0 || dto.getCountOut() > 0) {
				return true;
			} else return false;

		} else {
			
			// Every column other than 13 is read-only.
			return false;
		
		}
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		
		DTOCleanroomBatchDetails dto = (DTOCleanroomBatchDetails)getObjectAt(row);
		// A null value changes nothing. The column index is not checked, so the value is always
		// written as count out, relying on isCellEditable to allow only column 13. The Integer
		// cast matches that column's declared class.
		if (value != null) {
			int countOut = ((Integer)value).intValue();
			// Entering the same count out again does nothing, so the difference is not touched and
			// updateObject is not called.
			if (countOut != dto.getCountOut()) {
				
				int diffCountOut = countOut -  dto.getCountOut();
				
				//set the new countout and diff
				dto.setCountOut(countOut);
				// The difference moves opposite to count out. For example, raising count out from
				// 3 to 5 takes a difference of 7 down to 5.
				dto.setDiff(dto.getDiff() - diffCountOut);
				
				//update the table
				updateObject(row, dto);
			}
		}
	}

	/**
	 * The narrowed return type spares callers the cast; it still depends on every row object being
	 * a DTOCleanroomBatchDetails.
	 */
	@Override
	public DTOCleanroomBatchDetails getObjectAt(int row) {
		return (DTOCleanroomBatchDetails) super.getObjectAt(row);
	}
}
