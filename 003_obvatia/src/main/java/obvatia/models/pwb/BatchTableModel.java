/*
 * Maps each Batch to a 32-wide column index space in which only 25 indices are filled: 0 to 15, 17
 * to 24, and 31. The same index keys getColumnName, getColumnClass, getValueAt and
 * getColumnProperty, so adding a column means adding a case to all four. Indices 16 and 25 to 30
 * fall through to each switch's default, which gives an empty header, String class, null value and
 * null property. Linked objects such as batch color, customer, business unit, closing user,
 * employee and route are read behind a null check, so a missing link leaves the cell null.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of Batch rows: batch code, batch number, batch color description, batch date,
 * status, week, year, origin, closing date, customer name, count del note, rdn status, direct
 * invoice timestamp, no of distinct client delivery note delivery dates, business unit code,
 * closing user name, employee name (17), remark, route description, sequence number, subatch,
 * extrahandling, infection, presort batch (24) and the delivery date (31), where BatchTable shows it.
 */
public class BatchTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");

	@Override
	public int getColumnCount() {
		// 32 makes index 31 reachable for the delivery date; with the seven gap indices, 32 - 7 =
		// 25 columns carry data.
		return 32;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBatchCode");
		case 1:
			return res.getString("colBatchNumber");
		case 2:
			return res.getString("colBatchColorDescription");
		case 3:
			return res.getString("colBatchDate");
		case 4:
			return res.getString("colStatus");
		case 5:
			return res.getString("colWeek");
		case 6:
			return res.getString("colYear");
		case 7:
			return res.getString("colOrigin");
		case 8:
			return res.getString("colClosingDate");
		case 9:
			return res.getString("colCustomerName");
		case 10:
			return res.getString("colCountDelNote");
		case 11:
			return res.getString("colRdnStatus");
		case 12:
			return res.getString("colDirectInvoiceTimestamp");
		case 13:
			return res.getString("colNoOfDistinctClientDeliveryNoteDeliveryDates");
		case 14:
			return res.getString("colBusinessUnitCode");
		case 15:
			return res.getString("colClosingUserName");
		// There is no case for 16 before this one, so column 16 gets the empty default header.
		case 17:
			return res.getString("colEmployeeName");
		case 18:
			return res.getString("colRemark");
		case 19:
			return res.getString("colRouteDescription");
		case 20:
			return res.getString("colSequenceNumber");
		case 21:
			return res.getString("colSubatch");
		case 22:
			return res.getString("colExtrahandling");
		case 23:
			return res.getString("colInfection");
		case 24:
			return res.getString("colPresortBatch");
		// Indices 25 to 30 have no case and get the empty header; the delivery date sits at 31.
		case 31:
			return res.getString("colDeliveryDate");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return Date.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		case 8:
			return Date.class;
		case 9:
			return String.class;
		case 10:
			return Integer.class;
		case 11:
			return Integer.class;
		case 12:
			return Timestamp.class;
		case 13:
			return Integer.class;
		case 14:
			return String.class;
		case 15:
			return String.class;
		case 17:
			return String.class;
		case 18:
			return String.class;
		case 19:
			return String.class;
		case 20:
			return Integer.class;
		case 21:
			return Integer.class;
		case 22:
			return Boolean.class;
		case 23:
			return Boolean.class;
		case 24:
			return Boolean.class;
		// Columns 16 and 25 to 30 fall to the String default here.
		case 31:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof is false for null too, so an empty row gives null for every index rather than
		// a ClassCastException.
		if (!(getObjectAt(row) instanceof Batch)) {
			return null;
		}
		Batch batch = (Batch) getObjectAt(row);
		switch (col) {
		case 0:
			return batch.getBatchCode();
		case 1:
			return batch.getBatchNumber();
		case 2:
			return batch.getBatchColor() == null ? null : batch.getBatchColor().getDescription();
		case 3:
			return batch.getBatchDate();
		case 4:
			return batch.getStatus();
		case 5:
			return batch.getWeek();
		case 6:
			return batch.getYear();
		case 7:
			return batch.getOrigin();
		case 8:
			return batch.getClosingDate();
		case 9:
			// Customer, business unit, closing user, employee and route below follow the same
			// pattern: the field of the linked object, or null when the link is missing.
			return batch.getCustomer() == null ? null : batch.getCustomer().getName();
		case 10:
			return batch.getCountDelNote();
		case 11:
			return batch.getRdnStatus();
		case 12:
			return batch.getDirectInvoiceTimestamp();
		case 13:
			return batch.getNoOfDistinctClientDeliveryNoteDeliveryDates();
		case 14:
			return batch.getBusinessUnit() == null ? null : batch.getBusinessUnit().getCode();
		case 15:
			return batch.getClosingUser() == null ? null : batch.getClosingUser().getName();
		case 17:
			return batch.getEmployee() == null ? null : batch.getEmployee().getName();
		case 18:
			return batch.getRemark();
		case 19:
			return batch.getRoute() == null ? null : batch.getRoute().getDescription();
		case 20:
			return batch.getSequenceNumber();
		case 21:
			return batch.getSubatch();
		case 22:
			// Columns 22 to 24 come from is-getters and match the Boolean.class that
			// getColumnClass declares for them.
			return batch.isExtrahandling();
		case 23:
			return batch.isInfection();
		case 24:
			return batch.isPresortBatch();
		case 31:
			return batch.getDeliveryDate();
		// The gap indices 16 and 25 to 30 land here and show as empty cells.
		default:
			return null;
		}
	}

	/**
	 * Each of the 25 filled indices has a property path, dotted where getValueAt reads through a
	 * linked object; the gap indices return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "batchCode";
		case 1:
			return "batchNumber";
		case 2:
			// The dotted path names a property of the linked object, here the batch color's
			// description, as column 2 shows it.
			return "batchColor.description";
		case 3:
			return "batchDate";
		case 4:
			return "status";
		case 5:
			return "week";
		case 6:
			return "year";
		case 7:
			return "origin";
		case 8:
			return "closingDate";
		case 9:
			return "customer.name";
		case 10:
			return "countDelNote";
		case 11:
			return "rdnStatus";
		case 12:
			return "directInvoiceTimestamp";
		case 13:
			return "noOfDistinctClientDeliveryNoteDeliveryDates";
		case 14:
			return "businessUnit.code";
		case 15:
			return "closingUser.name";
		case 17:
			return "employee.name";
		case 18:
			return "remark";
		case 19:
			return "route.description";
		case 20:
			return "sequenceNumber";
		case 21:
			return "subatch";
		case 22:
			return "extrahandling";
		case 23:
			return "infection";
		case 24:
			return "presortBatch";
		case 31:
			return "deliveryDate";
		default:
			return null;
		}
	}
}
