/*
 * Lists DTOCleanroomBatch objects in 24 columns, with headers from the "CleanRoomBatchPacking_Res"
 * bundle. getValueAt, getColumnName and getColumnClass share one index layout fixed by
 * NO_OF_COLUMNS. getColumnProperty gives a property name for some columns and null for the rest.
 * Columns that hold a list of values (delivery dates, routes, containers) are reduced to one cell
 * value by CleanroomBatchTableRowHelper. The nested CleanroomBatchStatusRBBtnGroupModel, set as
 * the class of the status column, pairs the option values 0 to 8 with localized status labels.
 */
package obvatia.models.ors;

import obvatia.bl.ors.CleanroomBatchTableRowHelper;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class CleanroomBatchPackingTableModel extends ABSPOTableModel {


	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
	
	/**
	 * This must match the cases 0 to 23 in getValueAt, getColumnName and getColumnClass.
	 */
	private static final int NO_OF_COLUMNS = 24;
	
	@Override
	public int getColumnCount() {		
		return NO_OF_COLUMNS;
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 4 to 7, 18 and 20 to 23 have no property and return null, like any index outside
		// 0 to 23.
		switch(col)
				{
					case 0: return "cleanroombatchnumber";
					case 1: return "CREATIONDATE";
					case 2: return "CREATIONUSER";
					case 3: return "DELIVERYDATE";
					case 8: return "CLOSINGUSER";
					case 9: return "CLOSINGDATE";
					case 10:return "WASHEDUSER";
					case 11:return "WASHEDATE";
					case 12:return "DRIEDUSER";
					case 13:return "DRIEDDATE";
					case 14:return "FOLDEDUSER";
					case 15:return "FOLDEDDATE";
					case 16:return "OUTOFCLEANROOMUSER";
					case 17:return "OUTOFCLEANROOMDATE";
					case 19:return "REPAIRBATCH";								
					default: return null;
				}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		DTOCleanroomBatch cleanroomBatchDTO = (DTOCleanroomBatch)this.getObjectAt(rowIndex);
		switch(columnIndex)
				{
					case 0: return cleanroomBatchDTO.getBatchNumber();
					case 1: return cleanroomBatchDTO.getCreationDate();
					case 2: return cleanroomBatchDTO.getCreationUserName();
					// Delivery dates, routes (column 6) and containers (column 7) are lists on the
					// DTO. Each list is passed to the helper to become a single cell value, so
					// these columns fall back to String in getColumnClass.
					case 3: return CleanroomBatchTableRowHelper.getSingleElementOrMultipleLabel(cleanroomBatchDTO.getDeliveryDateList());
					// The raw status goes out as it is; getColumnClass declares this column's
					// class as the status option model below.
					case 4: return cleanroomBatchDTO.getBatchStatus();
					case 5: return cleanroomBatchDTO.getLastUpdatedWorkstationDesc();
					case 6: return CleanroomBatchTableRowHelper.getSingleElementOrMultipleLabel(cleanroomBatchDTO.getRouteNumberList());
					case 7: return CleanroomBatchTableRowHelper.getSingleElementOrMultipleLabel(cleanroomBatchDTO.getCustomerContainerNumberList());
					case 8: return cleanroomBatchDTO.getClosedUser();
					case 9: return cleanroomBatchDTO.getClosedDate();
					case 10:return cleanroomBatchDTO.getWashingUser();
					case 11:return cleanroomBatchDTO.getWashingDate();
					case 12:return cleanroomBatchDTO.getDryingUser();
					case 13:return cleanroomBatchDTO.getDryingDate();
					case 14:return cleanroomBatchDTO.getFoldingUser();
					case 15:return cleanroomBatchDTO.getFoldingDate();
					case 16:return cleanroomBatchDTO.getOutOfCleanroomUser();
					case 17:return cleanroomBatchDTO.getOutOfCleanroomDate();
					// A cloned batch number of zero or less gives a blank cell; otherwise it is
					// boxed as a Long.
					case 18:return cleanroomBatchDTO.getClonedBatchNumber() > 0 ? Long.valueOf(cleanroomBatchDTO.getClonedBatchNumber()) : null;
					case 19:return cleanroomBatchDTO.isRepairBatch();		
					case 20:return cleanroomBatchDTO.getPlantDepartmentCode();
					case 21:return cleanroomBatchDTO.getBatchWeight();
					case 22:return cleanroomBatchDTO.getBatchQuantity();
					case 23:return cleanroomBatchDTO.getMinSterilizationDate();					
					default: return null;
				}
	}
	
	@Override
	public String getColumnName(int col) {
		// Unlike the other models in this package, an unknown index here gives a null header
		// instead of an empty string.
		switch(col)
				{
					case 0: return res.getString("colBatchNumber");
					case 1: return res.getString("colCreationDate");
					case 2: return res.getString("colCreationUser");
					case 3: return res.getString("colDeliveryDate");
					case 4: return res.getString("colStatus");
					case 5: return res.getString("colWorkstation");
					case 6: return res.getString("colRoute");
					case 7: return res.getString("colContainer");
					case 8: return res.getString("colClosedUser");
					case 9: return res.getString("colClosedDate");
					case 10:return res.getString("colWashingUser");
					case 11:return res.getString("colWashingDate");
					case 12:return res.getString("colDryingUser");
					case 13:return res.getString("colDryingDate");
					case 14:return res.getString("colFoldingUser");
					case 15:return res.getString("colFoldingDate");
					case 16:return res.getString("colOutOfCleanroomUser");
					case 17:return res.getString("colOutOfCleanroomDate");
					case 18:return res.getString("colClonedFromBatch"); 
					case 19:return res.getString("colRepairBatch");
					case 20:return res.getString("colPlantDepartment");
					case 21:return res.getString("colWeight");
					case 22:return res.getString("colQuantity");
					case 23:return res.getString("colSterilizationDate");
					default: return null;
				}
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		// Unlisted columns default to String, including the user columns and the helper-built
		// columns 3 and 6.
		switch(col)
			{
				case 0: return Long.class;
				case 1: return java.sql.Date.class;
				case 4: return CleanroomBatchStatusRBBtnGroupModel.class;
				case 7: return String.class;
				case 9: return java.sql.Date.class;
				case 11:return java.sql.Date.class;
				case 13:return java.sql.Date.class;
				case 15:return java.sql.Date.class;
				case 17:return java.sql.Date.class;
				case 19:return Boolean.class;
				case 21:return Double.class;
				case 22:return Long.class;
				case 23:return java.sql.Date.class;
				default: return String.class;
			}
	}	
	
	/**
	 * A radio-button option model for cleanroom batch status, with labels from the
	 * "CleanRoomBatchStatusControl_Res" bundle. It fills the optionValues and optionText arrays
	 * inherited from ABSRBBtnGroupModel.
	 */
	public static class CleanroomBatchStatusRBBtnGroupModel extends ABSRBBtnGroupModel
	{
		transient ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
		
		public CleanroomBatchStatusRBBtnGroupModel()
		{
			// The two arrays must have the same length, and entry i holds value i with its label.
			// For example, index 4 pairs value 4 with "statusWashed". Adding a status means
			// growing both arrays.
			optionValues 	= new int[9];
			optionText 		= new String[9];
			
			optionValues[0] = 0;
			optionText[0]	= res.getString("statusOpen");
			optionValues[1] = 1;
			optionText[1]	= res.getString("statusClosed");
			optionValues[2] = 2;
			optionText[2]	= res.getString("statusComplete");
			optionValues[3] = 3;
			optionText[3]	= res.getString("statusRejected");
			optionValues[4] = 4;
			optionText[4]	= res.getString("statusWashed");
			optionValues[5] = 5;
			optionText[5]	= res.getString("statusDried");
			optionValues[6] = 6;
			optionText[6]	= res.getString("statusFolded");
			optionValues[7] = 7;
			optionText[7]	= res.getString("statusOutOfCleanRoom");
			optionValues[8] = 8;
			optionText[8]	= res.getString("statusPackingInProgress");

		}
	}

}
