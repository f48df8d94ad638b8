/*
 * Lists AggSupplierPriceTerms rows in six columns: the code of the linked supplier product, code
 * uniquely, order quantity, pre wash, the name of the user who last saved the row and its
 * timestamp. The four switches share indices 0 to 5; getColumnProperty maps 0 to 3 to property
 * paths, the first nested through the linked product, and returns null for the user and timestamp.
 */
package obvatia.models.product;

import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of AggSupplierPriceTerms rows: agg supplier product code, code uniquely, order
 * quantity, pre wash, system user, timestamp.
 */
public class SupplierPricingTermsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAggSupplierProductCode");
		case 1:
			return res.getString("colCodeUniquely");
		case 2:
			return res.getString("colOrderQuantity");
		case 3:
			return res.getString("colPreWash");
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
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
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
		if (!(getObjectAt(row) instanceof AggSupplierPriceTerms)) {
			return null;
		}
		AggSupplierPriceTerms aggSupplierPriceTerms = (AggSupplierPriceTerms) getObjectAt(row);
		switch (col) {
		case 0:
			// Terms without a linked product show an empty code; 'aggSupplierProduct.code' follows
			// the same link.
			return aggSupplierPriceTerms.getAggSupplierProduct() == null
					? null : aggSupplierPriceTerms.getAggSupplierProduct().getCode();
		case 1:
			return aggSupplierPriceTerms.getCodeUniquely();
		case 2:
			return aggSupplierPriceTerms.getOrderQuantity();
		case 3:
			return aggSupplierPriceTerms.getPreWash();
		case 4:
			// The name comes from the ProxyAppServer singleton on every read of the cell.
			return ProxyAppServer.getInstance().getSysUserName(aggSupplierPriceTerms.getSystemUserID());
		case 5:
			return aggSupplierPriceTerms.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "aggSupplierProduct.code";
		case 1:
			return "codeUniquely";
		case 2:
			return "orderQuantity";
		case 3:
			return "preWash";
		// Indices 4 and 5, the user and timestamp, and any other index get null.
		default:
			return null;
		}
	}
}
