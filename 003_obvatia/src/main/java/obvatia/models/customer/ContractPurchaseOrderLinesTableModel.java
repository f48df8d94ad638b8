/*
 * Lists ContractPurchaseOrderLine objects in eleven columns: customer name, line number, product,
 * size definition and finishing method codes, quantity, price, user name, timestamp, and the
 * wearer's number and name. Titles come from Contract_Res. Each index selects title, type and
 * value in parallel switches, and each linked object (customer, product, size definition,
 * finishing method, wearer) is read under a null guard. getColumnProperty names linked columns
 * with dotted paths such as wearer.fullName, mirroring the getter chains.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ContractPurchaseOrderLine rows: customer name, line number, product code, size
 * definition code, finishing method code, quantity, price, system user, timestamp, wearer number,
 * wearer name.
 */
public class ContractPurchaseOrderLinesTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	@Override
	public int getColumnCount() {
		return 11;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colLineNumber");
		case 2:
			return res.getString("colProductCode");
		case 3:
			return res.getString("colSizeDefinitionCode");
		case 4:
			return res.getString("colFinishingMethodCode");
		case 5:
			return res.getString("colQuantity");
		case 6:
			return res.getString("colPrice");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		case 9:
			return res.getString("colWearerNumber");
		case 10:
			return res.getString("colWearerName");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Line number and quantity are Integer, price is Double and wearer number is Long; column
		// 10, the wearer name, has no case and takes the String default.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Integer.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Integer.class;
		case 6:
			return Double.class;
		case 7:
			return String.class;
		case 8:
			return Timestamp.class;
		case 9:
			return Long.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row or another type returns null in every column.
		if (!(getObjectAt(row) instanceof ContractPurchaseOrderLine)) {
			return null;
		}
		ContractPurchaseOrderLine contractPurchaseOrderLine = (ContractPurchaseOrderLine) getObjectAt(row);
		switch (col) {
		case 0:
			// Each linked object is checked before use. A line missing its customer, product, size
			// definition or finishing method shows an empty cell in that column only.
			return contractPurchaseOrderLine.getCustomer() == null
					? null : contractPurchaseOrderLine.getCustomer().getName();
		case 1:
			return contractPurchaseOrderLine.getLineNumber();
		case 2:
			return contractPurchaseOrderLine.getProduct() == null
					? null : contractPurchaseOrderLine.getProduct().getCode();
		case 3:
			return contractPurchaseOrderLine.getSizeDefinition() == null
					? null : contractPurchaseOrderLine.getSizeDefinition().getCode();
		case 4:
			return contractPurchaseOrderLine.getFinishingMethod() == null
					? null : contractPurchaseOrderLine.getFinishingMethod().getCode();
		case 5:
			return contractPurchaseOrderLine.getQuantity();
		case 6:
			return contractPurchaseOrderLine.getPrice();
		case 7:
			// The user name is looked up from the stored ID through ProxyAppServer on each read.
			return ProxyAppServer.getInstance().getSysUserName(contractPurchaseOrderLine.getSystemUserID());
		case 8:
			return contractPurchaseOrderLine.getTimestamp();
		case 9:
			// A line with no wearer leaves both wearer columns, 9 and 10, empty.
			return contractPurchaseOrderLine.getWearer() == null
					? null : contractPurchaseOrderLine.getWearer().getWearerNumber();
		case 10:
			return contractPurchaseOrderLine.getWearer() == null
					? null : contractPurchaseOrderLine.getWearer().getFullName();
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
			return "lineNumber";
		case 2:
			return "product.code";
		case 3:
			return "sizeDefinition.code";
		case 4:
			return "finishingMethod.code";
		case 5:
			return "quantity";
		case 6:
			return "price";
		case 9:
			return "wearer.wearerNumber";
		case 10:
			return "wearer.fullName";
		// The user and timestamp columns, 7 and 8, have no property name.
		default:
			return null;
		}
	}
}
