/*
 * Feeds a table from the POSplitCriterionType objects held by ABSPOTableModel. Headers come from
 * the POSplitCriterionType_Res bundle. getValueAt reads each cell from the row object: the
 * description in the current language, the system user name through the app server proxy, and the
 * item type text through ITEM_TYPES and the bundle. Only the code and description columns name a
 * property through getColumnProperty.
 */
package obvatia.models.garment;

import obvatia.bl.garment.POSplitCriterionType;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of POSplitCriterionType rows: code, description, system user, timestamp, item type.
 */
public class POSplitCriterionTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("POSplitCriterionType_Res");
	/** the texts of the item types 1 to 4 */
	private static final String[] ITEM_TYPES = { null, "Linen", "Garments", "SalesDisposables", "Emblems" };

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		// Any index outside 0 to 4 gets an empty header instead of an exception.
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		case 4:
			return res.getString("colItemType");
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row object of another type, or a null one, since instanceof is false for null, leaves
		// the whole row blank.
		if (!(getObjectAt(row) instanceof POSplitCriterionType)) {
			return null;
		}
		POSplitCriterionType poSplitCriterionType = (POSplitCriterionType) getObjectAt(row);
		switch (col) {
		case 0:
			return poSplitCriterionType.getCode();
		case 1:
			// getDescription is called once to test for a text in the current language and once to
			// read it; a missing text shows an empty cell.
			return poSplitCriterionType.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : poSplitCriterionType.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(poSplitCriterionType.getSystemUserID());
		case 3:
			return poSplitCriterionType.getTimestamp();
		case 4:
			// ITEM_TYPES holds null at index 0, so valid types are 1 to 4. Type 2 is shown as
			// res.getString("Garments"). Types 0 and 5 fail the range test and give null, so the
			// null entry is never passed to the bundle.
			int itemType = poSplitCriterionType.getItemType();
			return itemType < 1 || itemType >= ITEM_TYPES.length ? null : res.getString(ITEM_TYPES[itemType]);
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 2 to 4 get null, because they are derived values with no matching property path.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
