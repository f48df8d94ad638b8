package obvatia.models.garment;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSColoredInteger;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * The work orders with reservations on a stock definition, one row (a list of values) per work
 * order line: work order number, status, customer, wearer, employment, needed date, grade, unique,
 * quantities, user and time, reason code, finishing method, origin, purchase order number,
 * approval, work order id and open quantity. The purchase order number is coloured on the rows of
 * the purchase order the table was opened for.
 */
public class WorkOrderReservationsStockTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
	private static final String[] COLUMNS = {"colWONumber", "colWOStatus", "colCustomerNumber", "colCustomerName",
			"colWearerNumber", "colWearerName", "colEmploymentSequence", "colNeededDate", "colGradeCode", "colUnique",
			"colQtyOrdered", "colQtyFilled", "colQtyCancelled", "colSystemUser", "colTimestamp", "colReasonCode",
			"colReasonCodeDescription", "colFinishingMethod", "colFinishingMethodDescription", "colOrigin",
			"colPurchaseOrderNumber", "colApprovalUserName", "colApprovalUserFullName", "colApprovalTimestamp",
			"colWorkOrderID", "colOpenQty"};
	private static final Class[] CLASSES = {Long.class, String.class, Long.class, String.class, Long.class,
			String.class, Integer.class, Date.class, String.class, Boolean.class, Integer.class, Integer.class,
			Integer.class, String.class, Timestamp.class, String.class, String.class, String.class, String.class,
			Integer.class, MyColoredInteger.class, String.class, String.class, Timestamp.class, Long.class,
			Integer.class};
	/** the purchase order whose lines are coloured, 0 for none */
	private long poNumber;

	/** A value that the renderer shows in its own colour, or in the default colour when flagged. */
	public static class MyColoredInteger extends ABSColoredInteger {
		private final boolean useDefaultColor;

		public MyColoredInteger(long value, boolean useDefaultColor) {
			super(value, null);
			this.useDefaultColor = useDefaultColor;
		}

		public boolean isDefaultColor() {
			return useDefaultColor;
		}
	}

	public void setPoNumber(long poNumber) {
		this.poNumber = poNumber;
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col) {
		return CLASSES[col];
	}

	public Object getValueAt(int row, int col) {
		ArrayList values = (ArrayList) getObjectAt(row);
		Object value = values.get(col);
		if (col == 7 && value instanceof Long)
			return ABSUtil.fromLongToDate((Long) value);
		if (col == 20)
			return value == null ? null : new MyColoredInteger((Long) value, ((Long) value).longValue() != poNumber);
		return value;
	}

	/** The row's id is its work order's id. */
	public long getRowID(int row) {
		Object id = ((ArrayList) getObjectAt(row)).get(24);
		return id == null ? -1 : ((Long) id).longValue();
	}
}
