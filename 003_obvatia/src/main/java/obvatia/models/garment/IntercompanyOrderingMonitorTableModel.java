/*
 * Shows work order lines awaiting approval as nine columns, with headers from
 * IntercompanyOrderingMonitor_Res, all read directly from a DTOWorkOrderLineApproval.
 * getColumnName, getColumnClass and getValueAt share the column indexes. getColumnProperty is not
 * overridden here.
 */
package obvatia.models.garment;

import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the work order lines waiting for approval in the intercompany ordering monitor:
 * work order number, product, size, quality grade, requested and cancelled quantity, reason code,
 * uniquely coded.
 */
public class IntercompanyOrderingMonitorTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IntercompanyOrderingMonitor_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colWorkOrderNumber");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizeCode");
		case 3:
			return res.getString("colQualityGradeCode");
		case 4:
			return res.getString("colRequestedQty");
		case 5:
			return res.getString("colCancelledQty");
		case 6:
			return res.getString("colReasonCode");
		case 7:
			return res.getString("colReasonCodeDescription");
		case 8:
			return res.getString("colCodeUniquely");
		default:
			return "";
		}
	}

	/**
	 * Work order number is Long, requested and cancelled quantity are Integer, and the uniquely
	 * coded flag is Boolean. Product, size, grade and both reason columns are String.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 4:
		case 5:
			return Integer.class;
		case 8:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row gives null cells; any non-null row object must be a DTOWorkOrderLineApproval
		// for this cast to succeed.
		DTOWorkOrderLineApproval wol = (DTOWorkOrderLineApproval) getObjectAt(row);
		if (wol == null) {
			return null;
		}
		switch (col) {
		case 0:
			return wol.getWorkOrderNumber();
		case 1:
			return wol.getProductCode();
		case 2:
			return wol.getSizeCode();
		case 3:
			return wol.getQualityGradeCode();
		case 4:
			return wol.getRequestedQty();
		case 5:
			return wol.getCancelledQty();
		// Column 6 holds the reason code and column 7 its description, read through two separate
		// getters.
		case 6:
			return wol.getReasonCode();
		case 7:
			return wol.getReasonCodeDescription();
		case 8:
			return wol.isWolCodeUniquely();
		default:
			return null;
		}
	}
}
