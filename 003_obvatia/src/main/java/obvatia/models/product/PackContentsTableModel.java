package obvatia.models.product;

import obvatia.bl.product.PackContents;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of PackContents rows: pack code, pack sequence, row number, position number, amount,
 * remark, location, product code, system user, timestamp.
 */
public class PackContentsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPackCode");
		case 1:
			return res.getString("colPackSequence");
		case 2:
			return res.getString("colRowNumber");
		case 3:
			return res.getString("colPositionNumber");
		case 4:
			return res.getString("colAmount");
		case 5:
			return res.getString("colRemark");
		case 6:
			return res.getString("colLocation");
		case 7:
			return res.getString("colProductCode");
		case 8:
			return res.getString("colSystemUser");
		case 9:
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
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PackContents)) {
			return null;
		}
		PackContents packContents = (PackContents) getObjectAt(row);
		switch (col) {
		case 0:
			return packContents.getPack() == null ? null : packContents.getPack().getCode();
		case 1:
			return Integer.valueOf(packContents.getPackSequence());
		case 2:
			return packContents.getRowNumber();
		case 3:
			return packContents.getPositionNumber();
		case 4:
			return packContents.getAmount();
		case 5:
			return packContents.getRemark();
		case 6:
			return packContents.getLocation();
		case 7:
			return packContents.getProduct() == null ? null : packContents.getProduct().getCode();
		case 8:
			return ProxyAppServer.getInstance().getSysUserName(packContents.getSystemUserID());
		case 9:
			return packContents.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "pack.code";
		case 1:
			return "packSequence";
		case 2:
			return "rowNumber";
		case 3:
			return "positionNumber";
		case 4:
			return "amount";
		case 5:
			return "remark";
		case 6:
			return "location";
		case 7:
			return "product.code";
		default:
			return null;
		}
	}
}
