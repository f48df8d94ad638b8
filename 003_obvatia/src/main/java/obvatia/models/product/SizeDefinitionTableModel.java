/*
 * Lists SizeDefinition rows in nine columns: code, description in the current language, executed
 * by, legacy size code, length, the codes of the linked size billing group and size grouping code,
 * the saving user's name and the timestamp. The four switches share indices 0 to 8;
 * getColumnProperty maps the first seven to property paths, two of them nested through the linked
 * objects, and gives null for the user and timestamp columns.
 */
package obvatia.models.product;

import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SizeDefinition rows: code, description, executed by, legacy size code, length,
 * size billing group code, size grouping code code, system user, timestamp.
 */
public class SizeDefinitionTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SizeType_Res");

	@Override
	public int getColumnCount() {
		// Must equal the number of cases in the switches below; a larger count would show extra
		// columns with an empty name and null values.
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colExecutedBy");
		case 3:
			return res.getString("colLegacySizeCode");
		case 4:
			return res.getString("colLength");
		case 5:
			return res.getString("colSizeBillingGroupCode");
		case 6:
			return res.getString("colSizeGroupingCodeCode");
		case 7:
			return res.getString("colSystemUser");
		case 8:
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
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof SizeDefinition)) {
			return null;
		}
		SizeDefinition sizeDefinition = (SizeDefinition) getObjectAt(row);
		switch (col) {
		case 0:
			return sizeDefinition.getCode();
		case 1:
			// The description is looked up twice, once to test for a missing translation and once
			// to read it; a missing one gives an empty cell.
			return sizeDefinition.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : sizeDefinition.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return sizeDefinition.getExecutedBy();
		case 3:
			return sizeDefinition.getLegacySizeCode();
		case 4:
			return sizeDefinition.getLength();
		case 5:
			// Both links are optional: a definition without a billing group or a grouping code
			// shows an empty cell in that column.
			return sizeDefinition.getSizeBillingGroup() == null
					? null : sizeDefinition.getSizeBillingGroup().getCode();
		case 6:
			return sizeDefinition.getSizeGroupingCode() == null
					? null : sizeDefinition.getSizeGroupingCode().getCode();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(sizeDefinition.getSystemUserID());
		case 8:
			return sizeDefinition.getTimestamp();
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
			return "executedBy";
		case 3:
			return "legacySizeCode";
		case 4:
			return "length";
		case 5:
			return "sizeBillingGroup.code";
		case 6:
			return "sizeGroupingCode.code";
		default:
			return null;
		}
	}
}
