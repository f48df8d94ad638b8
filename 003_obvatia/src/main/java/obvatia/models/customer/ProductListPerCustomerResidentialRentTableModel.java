package obvatia.models.customer;

import obvatia.bl.pwb.ResidentialRent;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ResidentialRent rows: customer name, product code, sizedefinition code, finishing
 * method code, system user, timestamp.
 */
public class ProductListPerCustomerResidentialRentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizedefinitionCode");
		case 3:
			return res.getString("colFinishingMethodCode");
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
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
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
		if (!(getObjectAt(row) instanceof ResidentialRent)) {
			return null;
		}
		ResidentialRent residentialRent = (ResidentialRent) getObjectAt(row);
		switch (col) {
		case 0:
			return residentialRent.getCustomer() == null ? null : residentialRent.getCustomer().getName();
		case 1:
			return residentialRent.getProduct() == null ? null : residentialRent.getProduct().getCode();
		case 2:
			return residentialRent.getSizedefinition() == null
					? null : residentialRent.getSizedefinition().getCode();
		case 3:
			return residentialRent.getFinishingMethod() == null
					? null : residentialRent.getFinishingMethod().getCode();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(residentialRent.getSystemUserID());
		case 5:
			return residentialRent.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customer.name";
		case 1:
			return "product.code";
		case 2:
			return "sizedefinition.code";
		case 3:
			return "finishingMethod.code";
		default:
			return null;
		}
	}
}
