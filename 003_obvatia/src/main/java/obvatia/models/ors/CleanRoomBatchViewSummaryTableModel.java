/*
 * Shows DTOCleanroomBatchDetails objects as a 20-column summary, with headers from the
 * "CleanRoomBatchStatusControl_Res" bundle. getColumnName and getValueAt switch on the same index
 * and must stay aligned with each other and with COLUMNS. Columns 12 to 14 and 17 are computed
 * from the DTO's counts; the rest are direct getters. This class does not override getColumnClass,
 * so column types come from ABSPOTableModel.
 */
package obvatia.models.ors;

import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class CleanRoomBatchViewSummaryTableModel extends ABSPOTableModel implements IABSTableModel {

	/**
	 * This must equal the number of cases in getColumnName and getValueAt (0 to 19).
	 */
	public static final int COLUMNS = 20; 
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");
	
	public CleanRoomBatchViewSummaryTableModel() {
		super();
	}
	
	public CleanRoomBatchViewSummaryTableModel(ArrayList objectList) {
		super(objectList);
	}
	
	@Override
	public String getColumnName(int index) {
		// This column order differs from the content view: consumption point comes third and there
		// are no size or delivery-date columns.
		switch (index) {
		case 0:
			return res.getString("colCustomerNumber");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colConsPointNo");
		case 3:
			return res.getString("colCounsPointDesc");
		case 4:
			return res.getString("colParentProductCode");
		case 5:
			return res.getString("colParentProductDescription");		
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
			return res.getString("colTotalIn");
		case 13:
			return res.getString("colTotalOut");
		case 14:
			return res.getString("colDifference");
		case 15:
			return res.getString("colTotalInDeliveryDate");
		case 16:
			return res.getString("colTotalOutDeliveryDate");
		case 17:
			return res.getString("colTotalDifferenceDeliveryDate");
		case 18:
			return res.getString("colDepartmentNo");
		case 19:
			return res.getString("colDepartmentName");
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
		
		// The cast assumes every row object is a DTOCleanroomBatchDetails; any other type fails
		// here.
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
			return dto.getParentProductCode();
		case 5:
			return dto.getParentProductDescription();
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
			// Total in is scan in plus count in. For example, 5 + 10 gives 15.
			return dto.getScanIn() + dto.getCountIn();
		case 13:
			return dto.getScanOut() + dto.getCountOut();
		case 14:
			// This equals column 12 minus column 13. For example, totals of 15 in and 14 out give
			// 1.
			return dto.getCountIn() + dto.getScanIn() - dto.getScanOut() - dto.getCountOut();
		case 15:
			return dto.getTotalInForDeliveryDate();
		case 16:
			return dto.getTotalOutForDeliveryDate();
		case 17:
			// The sign is the reverse of column 14: out minus in. With 20 in and 18 out this gives
			// -2, where column 14 with the same numbers would give 2.
			return dto.getTotalOutForDeliveryDate() - dto.getTotalInForDeliveryDate();
		case 18:
			return dto.getDepartmentNo();
		case 19:
			return dto.getDepartmentName();

		default:
			return null;
		}
	}
}
