/*
 * Shows each ReplacementRenewal as 19 cells. Some are plain values and others are codes or
 * descriptions read from linked objects: product, department, finishing method, size, function and
 * the destination product, size and finishing method. getColumnName, getColumnClass, getValueAt
 * and getColumnProperty share one index order, so all four must change together. getColumnProperty
 * returns dotted paths such as "product.code" that follow the same nesting getValueAt reads. It
 * returns null for the system user and timestamp.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ReplacementRenewal;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ReplacementRenewal rows: wearer inventory id, product code, department
 * description, finishing method code, max inventory, size code, employment nr, function code,
 * start date, nr changes, nr weeks, nr washes, end contract in past, issued before, dest product
 * code, dest size code, dest finishing method code, system user, timestamp.
 */
public class ReplacementRenewalTableModel extends ABSPOTableModel {

	/**
	 * Header labels are looked up by key in this bundle.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReplacementRenewal_Res");

	@Override
	public int getColumnCount() {
		// This count must equal the number of cases in the other switch methods. Any index past 18
		// falls to their defaults.
		return 19;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colWearerInventoryId");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colDepartmentDescription");
		case 3:
			return res.getString("colFinishingMethodCode");
		case 4:
			return res.getString("colMaxInventory");
		case 5:
			return res.getString("colSizeCode");
		case 6:
			return res.getString("colEmploymentNr");
		case 7:
			return res.getString("colFunctionCode");
		case 8:
			return res.getString("colStartDate");
		case 9:
			return res.getString("colNrChanges");
		case 10:
			return res.getString("colNrWeeks");
		case 11:
			return res.getString("colNrWashes");
		case 12:
			return res.getString("colEndContractInPast");
		case 13:
			return res.getString("colIssuedBefore");
		case 14:
			return res.getString("colDestProductCode");
		case 15:
			return res.getString("colDestSizeCode");
		case 16:
			return res.getString("colDestFinishingMethodCode");
		case 17:
			return res.getString("colSystemUser");
		case 18:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column classes: a Long id, Integer for max inventory, employment number and the three
		// counters, Date for start date and issued before, Boolean for end contract in past, and
		// String for the codes. Each must match the getter that getValueAt calls for that index.
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return Integer.class;
		case 7:
			return String.class;
		case 8:
			return Date.class;
		case 9:
			return Integer.class;
		case 10:
			return Integer.class;
		case 11:
			return Integer.class;
		case 12:
			return Boolean.class;
		case 13:
			return Date.class;
		case 14:
			return String.class;
		case 15:
			return String.class;
		case 16:
			return String.class;
		case 17:
			return String.class;
		case 18:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a ReplacementRenewal, including null, gives null in every column.
		if (!(getObjectAt(row) instanceof ReplacementRenewal)) {
			return null;
		}
		ReplacementRenewal replacementRenewal = (ReplacementRenewal) getObjectAt(row);
		switch (col) {
		case 0:
			return replacementRenewal.getWearerInventoryId();
		case 1:
			// Each linked object is checked for null before its code is read. A renewal with no
			// product therefore shows an empty product cell instead of throwing.
			return replacementRenewal.getProduct() == null ? null : replacementRenewal.getProduct().getCode();
		case 2:
			// The department column shows the department's description, not its code, unlike the
			// other linked objects.
			return replacementRenewal.getDepartment() == null
					? null : replacementRenewal.getDepartment().getDescription();
		case 3:
			return replacementRenewal.getFinishingMethod() == null
					? null : replacementRenewal.getFinishingMethod().getCode();
		case 4:
			return replacementRenewal.getMaxInventory();
		case 5:
			// The size code is guarded the same way as the product code.
			return replacementRenewal.getSize() == null ? null : replacementRenewal.getSize().getCode();
		case 6:
			return replacementRenewal.getEmploymentNr();
		case 7:
			return replacementRenewal.getFunction() == null
					? null : replacementRenewal.getFunction().getCode();
		case 8:
			// Start date and issued before (case 13) are returned as stored, matching the Date
			// class of columns 8 and 13.
			return replacementRenewal.getStartDate();
		case 9:
			return replacementRenewal.getNrChanges();
		case 10:
			return replacementRenewal.getNrWeeks();
		case 11:
			return replacementRenewal.getNrWashes();
		case 12:
			// The boolean is boxed to Boolean, matching column 12's class.
			return replacementRenewal.isEndContractInPast();
		case 13:
			return replacementRenewal.getIssuedBefore();
		case 14:
			// The destination product, size and finishing method use the same null guard as their
			// source counterparts, so either side can be missing on its own.
			return replacementRenewal.getDestProduct() == null
					? null : replacementRenewal.getDestProduct().getCode();
		case 15:
			return replacementRenewal.getDestSize() == null
					? null : replacementRenewal.getDestSize().getCode();
		case 16:
			return replacementRenewal.getDestFinishingMethod() == null
					? null : replacementRenewal.getDestFinishingMethod().getCode();
		case 17:
			// Only the user id is on the row. Each read looks up the name through ProxyAppServer.
			return ProxyAppServer.getInstance().getSysUserName(replacementRenewal.getSystemUserID());
		case 18:
			return replacementRenewal.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// Paths with a dot, such as "product.code", name a property of a linked object,
			// mirroring the getter chain in getValueAt.
			return "wearerInventoryId";
		case 1:
			return "product.code";
		case 2:
			return "department.description";
		case 3:
			return "finishingMethod.code";
		case 4:
			return "maxInventory";
		case 5:
			return "size.code";
		case 6:
			return "employmentNr";
		case 7:
			return "function.code";
		case 8:
			return "startDate";
		case 9:
			return "nrChanges";
		case 10:
			return "nrWeeks";
		case 11:
			return "nrWashes";
		case 12:
			return "endContractInPast";
		case 13:
			return "issuedBefore";
		case 14:
			return "destProduct.code";
		case 15:
			return "destSize.code";
		case 16:
			return "destFinishingMethod.code";
		// Columns 17 and 18, system user and timestamp, have no property path.
		default:
			return null;
		}
	}
}
