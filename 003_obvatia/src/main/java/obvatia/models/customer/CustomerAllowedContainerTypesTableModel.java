/*
 * Shows the container types linked to a customer as child rows in two text columns, code and
 * description. getValueAtColumn receives each CustomerContainerType from the child-table base
 * class and reads its container type.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Container types a customer is allowed to use (child rows of the customer): code, description.
 */
public class CustomerAllowedContainerTypesTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AllowedContainerTypes_Res");

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int col) {
		// Any index other than 0 yields the description header.
		return res.getString(col == 0 ? "colCode" : "colDescription");
	}

	public Class getColumnClass(int col) {
		return String.class;
	}

	protected Object getValueAtColumn(IPOChild poChild, int col) {
		CustomerContainerType cct = (CustomerContainerType) poChild;
		// A link without a container type shows both cells empty.
		if (cct.getContainerType() == null) {
			return null;
		}
		return col == 0 ? cct.getContainerType().getCode() : cct.getContainerType().getDescription();
	}
}
