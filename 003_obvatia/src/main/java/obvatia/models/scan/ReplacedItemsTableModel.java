/*
 * Maps each IUniqueItem row to six columns for the replaced items table, with headers from the
 * IUniqueItem_Res bundle. getValueAt reads each value through a null-guarded getter chain, and
 * getColumnProperty gives the dotted path of that same chain. Headers, types, values and paths all
 * switch on one column index, so the four switches must stay in step.
 */
package obvatia.models.scan;

import obvatia.bl.scan.IUniqueItem;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of IUniqueItem rows: business unit code, customer name, last distribution point
 * description, pool item, primary id, product code.
 */
public class ReplacedItemsTableModel extends ABSPOTableModel {

	/**
	 * Transient, so it is left out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IUniqueItem_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBusinessUnitCode");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colLastDistributionPointDescription");
		case 3:
			return res.getString("colPoolItem");
		case 4:
			return res.getString("colPrimaryID");
		case 5:
			return res.getString("colProductCode");
		default:
			return "";
		}
	}

	/**
	 * Only column 3, the pool item, is typed Integer; every other column, including indexes past
	 * 5, is String.
	 */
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
			return Integer.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are null or of another type give null in every column, which also keeps the
		// cast below from failing.
		if (!(getObjectAt(row) instanceof IUniqueItem)) {
			return null;
		}
		IUniqueItem iUniqueItem = (IUniqueItem) getObjectAt(row);
		switch (col) {
		case 0:
			return iUniqueItem.getBusinessUnit() == null ? null : iUniqueItem.getBusinessUnit().getCode();
		case 1:
			return iUniqueItem.getCustomer() == null ? null : iUniqueItem.getCustomer().getName();
		case 2:
			return iUniqueItem.getLastDistributionPoint() == null
					? null : iUniqueItem.getLastDistributionPoint().getDescription();
		case 3:
			return iUniqueItem.getPoolItem();
		case 4:
			return iUniqueItem.getPrimaryID();
		case 5:
			return iUniqueItem.getProduct() == null ? null : iUniqueItem.getProduct().getCode();
		default:
			return null;
		}
	}

	/**
	 * Each path mirrors the getter chain in getValueAt: column 0 reads getBusinessUnit().getCode()
	 * and maps to businessUnit.code. Indexes past 5 give null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "businessUnit.code";
		case 1:
			return "customer.name";
		case 2:
			return "lastDistributionPoint.description";
		case 3:
			return "poolItem";
		case 4:
			return "primaryID";
		case 5:
			return "product.code";
		default:
			return null;
		}
	}
}
