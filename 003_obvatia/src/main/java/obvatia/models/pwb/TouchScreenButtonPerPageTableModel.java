/*
 * Renders TouchScreenButton child rows in nine columns: the linked product, size definition,
 * finishing method and repair type by code, plus the button's row and column numbers, color, user
 * name and timestamp. Headers come from TouchScreenButton_Res, and the user ID is turned into a
 * name through the application server proxy.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.TouchScreenButton;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of TouchScreenButton rows: product code, row number, column number, size definition
 * code, finishing method code, color, repair type code, system user, timestamp.
 */
public class TouchScreenButtonPerPageTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TouchScreenButton_Res");

	@Override
	public int getColumnCount() {
		// Matches the cases 0 to 8 in the name and value switches.
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colRowNumber");
		case 2:
			return res.getString("colColumnNumber");
		case 3:
			return res.getString("colSizeDefinitionCode");
		case 4:
			return res.getString("colFinishingMethodCode");
		case 5:
			return res.getString("colColor");
		case 6:
			return res.getString("colRepairTypeCode");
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
		// Row and column numbers are Integer, the timestamp is Timestamp, and all other columns,
		// unknown indexes included, are String.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Integer.class;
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
		// Null or foreign rows show null in every column.
		if (!(getObjectAt(row) instanceof TouchScreenButton)) {
			return null;
		}
		TouchScreenButton touchScreenButton = (TouchScreenButton) getObjectAt(row);
		switch (col) {
		case 0:
			// Each linked object is checked for null, so a button without a product, size
			// definition, finishing method or repair type shows an empty cell in that column.
			return touchScreenButton.getProduct() == null ? null : touchScreenButton.getProduct().getCode();
		case 1:
			// Columns 1 and 2 give the button's stored row and column numbers, unrelated to the
			// table row index passed in.
			return touchScreenButton.getRowNumber();
		case 2:
			return touchScreenButton.getColumnNumber();
		case 3:
			return touchScreenButton.getSizeDefinition() == null
					? null : touchScreenButton.getSizeDefinition().getCode();
		case 4:
			return touchScreenButton.getFinishingMethod() == null
					? null : touchScreenButton.getFinishingMethod().getCode();
		case 5:
			return touchScreenButton.getColor();
		case 6:
			return touchScreenButton.getRepairType() == null
					? null : touchScreenButton.getRepairType().getCode();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(touchScreenButton.getSystemUserID());
		case 8:
			return touchScreenButton.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 0 to 6 each map to the property read in getValueAt, for example column 3 to
		// sizeDefinition.code; the user and timestamp columns return null.
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "rowNumber";
		case 2:
			return "columnNumber";
		case 3:
			return "sizeDefinition.code";
		case 4:
			return "finishingMethod.code";
		case 5:
			return "color";
		case 6:
			return "repairType.code";
		default:
			return null;
		}
	}
}
