/*
 * Shows DTOCleanroomBatchDetails rows in eight columns led by the customer container. Four
 * switches map each index in step to a CleanRoomBatchStatusControl_Res header key, a declared
 * class, the matching DTO getter and a property path named after that getter. Values are returned
 * as the getters give them. CleanRoomBatchViewDetailsTableModel shows the same DTO with the
 * container at index 5, so the cons point and count columns here sit one index later than there,
 * while customer id and name keep indexes 6 and 7.
 */
package obvatia.models.ors;

import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOCleanroomBatchDetails rows: customer container, cons point id, cons point
 * name, cons point no, count in, count out, customer id, customer name.
 */
public class CleanroomBatchScannedTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerContainer");
		case 1:
			return res.getString("colConsPointID");
		case 2:
			return res.getString("colConsPointName");
		case 3:
			return res.getString("colConsPointNo");
		case 4:
			return res.getString("colCountIn");
		case 5:
			return res.getString("colCountOut");
		case 6:
			return res.getString("colCustomerID");
		case 7:
			return res.getString("colCustomerName");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Indexes 1 and 6 hold ids as Long, 3 to 5 the cons point number and counts as Integer,
		// and the others String. For example index 0 maps to header colCustomerContainer, class
		// String, getCustomerContainer() and property customerContainer.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Long.class;
		case 7:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTOCleanroomBatchDetails)) {
			return null;
		}
		DTOCleanroomBatchDetails dtoCleanroomBatchDetails = (DTOCleanroomBatchDetails) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoCleanroomBatchDetails.getCustomerContainer();
		case 1:
			return dtoCleanroomBatchDetails.getConsPointID();
		case 2:
			return dtoCleanroomBatchDetails.getConsPointName();
		case 3:
			return dtoCleanroomBatchDetails.getConsPointNo();
		case 4:
			return dtoCleanroomBatchDetails.getCountIn();
		case 5:
			return dtoCleanroomBatchDetails.getCountOut();
		case 6:
			return dtoCleanroomBatchDetails.getCustomerID();
		case 7:
			return dtoCleanroomBatchDetails.getCustomerName();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customerContainer";
		case 1:
			return "consPointID";
		case 2:
			return "consPointName";
		case 3:
			return "consPointNo";
		case 4:
			return "countIn";
		case 5:
			return "countOut";
		case 6:
			return "customerID";
		case 7:
			return "customerName";
		default:
			return null;
		}
	}
}
