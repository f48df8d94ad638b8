/*
 * Shows the steps of a loss grace scheme as a two-column table of LossGraceSchemeDetail rows,
 * from-days then percentage, with headers taken from the LossGraceScheme bundle.
 */
package obvatia.models.scan;

import obvatia.bl.scan.LossGraceSchemeDetail;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Steps of a loss grace scheme: from how many days and the percentage charged.
 */
public class LossGraceSchemeDetailTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("LossGraceScheme_Res");

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int row, int col) {
		LossGraceSchemeDetail detail = (LossGraceSchemeDetail) getObjectAt(row);
		if (detail == null) {
			return null;
		}
		// Only column 0 gives the days; any other index gives the percentage, out-of-range ones
		// included. The casts to Object stop a primitive int and double from being promoted to
		// double, so the days keep matching Integer.
		return col == 0 ? (Object) detail.getFromDays() : (Object) detail.getPercentage();
	}

	public String getColumnName(int col) {
		return col == 0 ? res.getString("colFromDays") : res.getString("colPercentage");
	}

	public Class getColumnClass(int col) {
		return col == 0 ? Integer.class : Double.class;
	}
}
