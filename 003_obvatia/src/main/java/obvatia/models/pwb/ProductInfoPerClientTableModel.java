/*
 * Builds seven text columns from CustomerProdSizeFM rows: for the product, size definition and
 * finishing method, the code is read directly and the description through the inherited
 * descriptionOf helper, followed by the customer's name, with headers from Client_Res.
 */
package obvatia.models.pwb;

import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of CustomerProdSizeFM rows, the products of a client's items: product code and description, size code and
 * description, finishing method code and description, customer name.
 */
public class ProductInfoPerClientTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colProductDescription");
		case 2:
			return res.getString("colSizeDefinitionCode");
		case 3:
			return res.getString("colSizeDefinitionDescription");
		case 4:
			return res.getString("colFinishingMethodCode");
		case 5:
			return res.getString("colFinishingMethodDescription");
		case 6:
			return res.getString("colCustomerName");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// All seven columns, and any other index, are declared String.
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or foreign rows give null in each column before the cast is attempted.
		if (!(getObjectAt(row) instanceof CustomerProdSizeFM)) {
			return null;
		}
		CustomerProdSizeFM customerProdSizeFM = (CustomerProdSizeFM) getObjectAt(row);
		switch (col) {
		case 0:
			// Code columns guard here against a missing related object and show null for it.
			return customerProdSizeFM.getProduct() == null ? null : customerProdSizeFM.getProduct().getCode();
		case 1:
			// Description columns pass the reference, possibly null, straight to descriptionOf, so
			// null handling for them is left to that inherited helper.
			return descriptionOf(customerProdSizeFM.getProduct());
		case 2:
			return customerProdSizeFM.getSizeDefinition() == null
					? null : customerProdSizeFM.getSizeDefinition().getCode();
		case 3:
			return descriptionOf(customerProdSizeFM.getSizeDefinition());
		case 4:
			return customerProdSizeFM.getFinishingMethod() == null
					? null : customerProdSizeFM.getFinishingMethod().getCode();
		case 5:
			return descriptionOf(customerProdSizeFM.getFinishingMethod());
		case 6:
			// A row without a customer shows an empty last column.
			return customerProdSizeFM.getCustomer() == null
					? null : customerProdSizeFM.getCustomer().getName();
		default:
			return null;
		}
	}
}
