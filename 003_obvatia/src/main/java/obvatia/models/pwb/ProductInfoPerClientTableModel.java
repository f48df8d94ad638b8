package obvatia.models.pwb;

import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of CustomerProdSizeFM rows: customer name, product code, finishing method code, size
 * definition code, system user, timestamp.
 */
public class ProductInfoPerClientTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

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
			return res.getString("colFinishingMethodCode");
		case 3:
			return res.getString("colSizeDefinitionCode");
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
		if (!(getObjectAt(row) instanceof CustomerProdSizeFM)) {
			return null;
		}
		CustomerProdSizeFM customerProdSizeFM = (CustomerProdSizeFM) getObjectAt(row);
		switch (col) {
		case 0:
			return customerProdSizeFM.getCustomer() == null
					? null : customerProdSizeFM.getCustomer().getName();
		case 1:
			return customerProdSizeFM.getProduct() == null ? null : customerProdSizeFM.getProduct().getCode();
		case 2:
			return customerProdSizeFM.getFinishingMethod() == null
					? null : customerProdSizeFM.getFinishingMethod().getCode();
		case 3:
			return customerProdSizeFM.getSizeDefinition() == null
					? null : customerProdSizeFM.getSizeDefinition().getCode();
		case 4:
			return ProxyAppServer.getInstance().getSysUserName(customerProdSizeFM.getSystemUserID());
		case 5:
			return customerProdSizeFM.getTimestamp();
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
			return "finishingMethod.code";
		case 3:
			return "sizeDefinition.code";
		default:
			return null;
		}
	}
}
