/*
 * Shows each garment batch as a row of eleven columns, with headers from the GarmentBatch_Res
 * bundle. Column indexes tie getColumnName, getColumnClass, getValueAt and getColumnProperty
 * together, so all four must move in step when a column changes. Most values are read straight
 * from the batch, and the business unit code goes through the batch's business unit. The system
 * user name is fetched from the application server proxy, using the batch's user ID, each time
 * that cell is read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.GarmentBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of GarmentBatch rows: year, week, garment batch number, delivery date, batch status,
 * infection, remark, business unit code, sequence number, system user, timestamp.
 */
public class GarmentBatchTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentBatch_Res");

	@Override
	public int getColumnCount() {
		return 11;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colYear");
		case 1:
			return res.getString("colWeek");
		case 2:
			return res.getString("colGarmentBatchNumber");
		case 3:
			return res.getString("colDeliveryDate");
		case 4:
			return res.getString("colBatchStatus");
		case 5:
			return res.getString("colInfection");
		case 6:
			return res.getString("colRemark");
		case 7:
			return res.getString("colBusinessUnitCode");
		case 8:
			return res.getString("colSequenceNumber");
		case 9:
			return res.getString("colSystemUser");
		case 10:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	/**
	 * Year, week, batch status and sequence number are Integer, the batch number is Long and the
	 * delivery date is a Date. Infection is a Boolean and the timestamp a sql Timestamp; the rest,
	 * and any unknown index, are String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return Long.class;
		case 3:
			return Date.class;
		case 4:
			return Integer.class;
		case 5:
			return Boolean.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return Integer.class;
		case 9:
			return String.class;
		case 10:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Anything other than a GarmentBatch in the row, null included, yields null for every
		// column.
		if (!(getObjectAt(row) instanceof GarmentBatch)) {
			return null;
		}
		GarmentBatch garmentBatch = (GarmentBatch) getObjectAt(row);
		switch (col) {
		case 0:
			return garmentBatch.getYear();
		case 1:
			return garmentBatch.getWeek();
		case 2:
			return garmentBatch.getGarmentBatchNumber();
		case 3:
			return garmentBatch.getDeliveryDate();
		case 4:
			return garmentBatch.getBatchStatus();
		case 5:
			return garmentBatch.isInfection();
		case 6:
			return garmentBatch.getRemark();
		case 7:
			// A batch with no business unit leaves the code cell empty instead of failing.
			return garmentBatch.getBusinessUnit() == null ? null : garmentBatch.getBusinessUnit().getCode();
		case 8:
			return garmentBatch.getSequenceNumber();
		case 9:
			// The server proxy is called on every read of this cell.
			return ProxyAppServer.getInstance().getSysUserName(garmentBatch.getSystemUserID());
		case 10:
			return garmentBatch.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * The business unit column maps to the nested path businessUnit.code. The system user and
	 * timestamp columns (9, 10) have no property name and return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "year";
		case 1:
			return "week";
		case 2:
			return "garmentBatchNumber";
		case 3:
			return "deliveryDate";
		case 4:
			return "batchStatus";
		case 5:
			return "infection";
		case 6:
			return "remark";
		case 7:
			return "businessUnit.code";
		case 8:
			return "sequenceNumber";
		default:
			return null;
		}
	}
}
