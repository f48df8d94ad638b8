/*
 * Backs a table of OrderPriority rows with six columns labelled from OrderPriority_Res and read
 * cell by cell from the row object, with property names for the four data columns. The nested
 * OrderPriorityTypeRBBtnGroup builds parallel value and label arrays for a radio-button group that
 * picks an order type, optionally led by an "all" option.
 */
package obvatia.models.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of OrderPriority rows: sequence number (the column the grid sorts on), standard
 * priority, default for replacement, code, system user, timestamp.
 */
public class OrderPriorityTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OrderPriority_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSequenceNumber");
		case 1:
			return res.getString("colStandardPriority");
		case 2:
			return res.getString("colDefaultForReplacement");
		case 3:
			return res.getString("colCode");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Boolean.class;
		case 2:
			return Boolean.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or non-OrderPriority row object shows as empty cells.
		if (!(getObjectAt(row) instanceof OrderPriority)) {
			return null;
		}
		OrderPriority orderPriority = (OrderPriority) getObjectAt(row);
		switch (col) {
		case 0:
			// Boxed as Integer to match what getColumnClass declares for column 0.
			return Integer.valueOf(orderPriority.getSequenceNumber());
		case 1:
			return orderPriority.isStandardPriority();
		case 2:
			return orderPriority.isDefaultForReplacement();
		case 3:
			return orderPriority.getCode();
		case 4:
			// The user name is resolved through ProxyAppServer on each read.
			return ProxyAppServer.getInstance().getSysUserName(orderPriority.getSystemUserID());
		case 5:
			return orderPriority.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "sequenceNumber";
		case 1:
			return "standardPriority";
		case 2:
			return "defaultForReplacement";
		case 3:
			return "code";
		default:
			// System user and timestamp have no property name.
			return null;
		}
	}

	/**
	 * The kinds of order a priority is for: work order, purchase order, packing note (the values of
	 * {@link OrderPriority.OrderType}), with "all" (0) in front when asked for.
	 */
	public static class OrderPriorityTypeRBBtnGroup extends ABSRBBtnGroupModel {

		public OrderPriorityTypeRBBtnGroup(boolean withAll) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("OrderPriority_Res");
			// first is the offset of the three order types. With withAll, both arrays hold 4
			// entries and the types sit at 1..3; without it, they hold 3 entries starting at 0.
			int first = withAll ? 1 : 0;
			// optionValues and optionText are index-aligned, so each value must be written at the
			// same index as its label.
			optionValues = new int[first + 3];
			optionText = new String[first + 3];
			if (withAll) {
				// The "all" choice carries the value 0.
				optionValues[0] = 0;
				optionText[0] = res.getString("optAll");
			}
			optionValues[first] = OrderPriority.OrderType.WORKORDER.getValue();
			optionText[first] = res.getString("optWorkOrder");
			optionValues[first + 1] = OrderPriority.OrderType.PURCHASEORDER.getValue();
			optionText[first + 1] = res.getString("optPurchaseOrder");
			optionValues[first + 2] = OrderPriority.OrderType.PACKINGNOTE.getValue();
			optionText[first + 2] = res.getString("optPackingNote");
		}
	}
}
