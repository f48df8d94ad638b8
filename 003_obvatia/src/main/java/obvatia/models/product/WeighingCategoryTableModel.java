/*
 * Maps each WeighingCategory to eight columns, with headers from WeighingCategory_Res. The column
 * index keys the parallel switches for header, class, value and property path. Row objects other
 * than WeighingCategory, null included, give null in every column. Nested values, the activity
 * code and the current-language description, fall back to null when the linked object is missing.
 * The system user name is resolved through the ProxyAppServer singleton on each read.
 */
package obvatia.models.product;

import obvatia.bl.product.WeighingCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WeighingCategory rows: code, description, activity code, ean number, internal
 * calc percentage, legacy weighing category code, system user, timestamp.
 */
public class WeighingCategoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WeighingCategory_Res");

	@Override
	public int getColumnCount() {
		// Must equal the highest case in the switches below plus one: 7 + 1 = 8.
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colActivityCode");
		case 3:
			return res.getString("colEANNumber");
		case 4:
			return res.getString("colInternalCalcPercentage");
		case 5:
			return res.getString("colLegacyWeighingCategoryCode");
		case 6:
			return res.getString("colSystemUser");
		case 7:
			return res.getString("colTimestamp");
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
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Integer.class;
		case 4:
			return Double.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof WeighingCategory)) {
			return null;
		}
		WeighingCategory weighingCategory = (WeighingCategory) getObjectAt(row);
		switch (col) {
		case 0:
			return weighingCategory.getCode();
		case 1:
			return weighingCategory.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : weighingCategory.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// A category with no activity shows null instead of throwing a NullPointerException.
			return weighingCategory.getActivity() == null ? null : weighingCategory.getActivity().getCode();
		case 3:
			return weighingCategory.getEANNumber();
		case 4:
			return weighingCategory.getInternalCalcPercentage();
		case 5:
			return weighingCategory.getLegacyWeighingCategoryCode();
		case 6:
			// The stored user ID is turned into a name on every read, not cached in the model.
			return ProxyAppServer.getInstance().getSysUserName(weighingCategory.getSystemUserID());
		case 7:
			return weighingCategory.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		case 2:
			return "activity.code";
		case 3:
			// Spelled with a lower-case e before ANNumber, as written; anything matching on this
			// path must use the same spelling.
			return "eANNumber";
		case 4:
			return "internalCalcPercentage";
		case 5:
			return "legacyWeighingCategoryCode";
		// The system user and timestamp columns, 6 and 7, have no property path and return null.
		default:
			return null;
		}
	}
}
