package obvatia.models.customer;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SizeBillingGroup rows: code, description, standard, system user, timestamp.
 */
public class ProductListPerCustomerResidentialTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		case 2:
			return res.getString("colStandard");
		case 3:
			return res.getString("colSystemUser");
		case 4:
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
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof SizeBillingGroup)) {
			return null;
		}
		SizeBillingGroup sizeBillingGroup = (SizeBillingGroup) getObjectAt(row);
		switch (col) {
		case 0:
			return sizeBillingGroup.getCode();
		case 1:
			return sizeBillingGroup.getDescription();
		case 2:
			return sizeBillingGroup.isStandard();
		case 3:
			return ProxyAppServer.getInstance().getSysUserName(sizeBillingGroup.getSystemUserID());
		case 4:
			return sizeBillingGroup.getTimestamp();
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
			return "standard";
		default:
			return null;
		}
	}

	/** whether the client pays the product himself: the client form's self payment options */
	public static class SelfPaymentRBBtnGroup extends obvatia.forms.pwb.JClient.SelfPaymentRBGroup {
	}
}
