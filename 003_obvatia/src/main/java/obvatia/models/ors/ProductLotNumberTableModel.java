package obvatia.models.ors;

import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of Product rows: code, description, active, product group code, abc code, system
 * user, timestamp.
 */
public class ProductLotNumberTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colActive");
		case 3:
			return res.getString("colProductGroupCode");
		case 4:
			return res.getString("colABCCode");
		case 5:
			return res.getString("colSystemUser");
		case 6:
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
			return Boolean.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof Product)) {
			return null;
		}
		Product product = (Product) getObjectAt(row);
		switch (col) {
		case 0:
			return product.getCode();
		case 1:
			return product.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : product.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return product.isActive();
		case 3:
			return product.getProductGroup() == null ? null : product.getProductGroup().getCode();
		case 4:
			return product.getABCCode();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(product.getSystemUserID());
		case 6:
			return product.getTimestamp();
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
			return "active";
		case 3:
			return "productGroup.code";
		case 4:
			return "aBCCode";
		default:
			return null;
		}
	}
}
