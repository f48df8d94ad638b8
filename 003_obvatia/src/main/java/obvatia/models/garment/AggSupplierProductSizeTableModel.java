/*
 * Presents AggSupplierProductSize objects in ten columns, with headers from the
 * AggSupplierProductSize_Res bundle. It reads the codes of the linked agg supplier product and
 * size, and turns the system user ID into a name through the ProxyAppServer singleton.
 * getColumnProperty gives dotted paths for the two linked codes, matching the nested getters used
 * in getValueAt. The row's own fields get plain names.
 */
package obvatia.models.garment;

import obvatia.bl.product.AggSupplierProductSize;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of AggSupplierProductSize rows: agg supplier product code, size code, sequence
 * number, remark, date active, date inactive, order terms level, price terms level, system user,
 * timestamp.
 */
public class AggSupplierProductSizeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AggSupplierProductSize_Res");

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colAggSupplierProductCode");
		case 1:
			return res.getString("colSizeCode");
		case 2:
			return res.getString("colSequenceNumber");
		case 3:
			return res.getString("colRemark");
		case 4:
			return res.getString("colDateActive");
		case 5:
			return res.getString("colDateInactive");
		case 6:
			return res.getString("colOrderTermsLevel");
		case 7:
			return res.getString("colPriceTermsLevel");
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
		// Sequence number and both terms levels are Integer, the two active dates are Date and the
		// timestamp is Timestamp. Every other column, and any out-of-range one, is String.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return Date.class;
		case 5:
			return Date.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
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
		// Rows of any other type, and null rows, show empty cells.
		if (!(getObjectAt(row) instanceof AggSupplierProductSize)) {
			return null;
		}
		AggSupplierProductSize aggSupplierProductSize = (AggSupplierProductSize) getObjectAt(row);
		switch (col) {
		case 0:
			// A size row with no linked agg supplier product shows an empty code cell; the size
			// column below does the same when no size is linked.
			return aggSupplierProductSize.getAggSupplierProduct() == null
					? null : aggSupplierProductSize.getAggSupplierProduct().getCode();
		case 1:
			return aggSupplierProductSize.getSize() == null
					? null : aggSupplierProductSize.getSize().getCode();
		case 2:
			// The sequence number is boxed explicitly so the cell matches the Integer column
			// class.
			return Integer.valueOf(aggSupplierProductSize.getSequenceNumber());
		case 3:
			return aggSupplierProductSize.getRemark();
		case 4:
			return aggSupplierProductSize.getDateActive();
		case 5:
			return aggSupplierProductSize.getDateInactive();
		case 6:
			return aggSupplierProductSize.getOrderTermsLevel();
		case 7:
			return aggSupplierProductSize.getPriceTermsLevel();
		case 8:
			// Each read asks the app server proxy for the user name; the model keeps no copy.
			return ProxyAppServer.getInstance().getSysUserName(aggSupplierProductSize.getSystemUserID());
		case 9:
			return aggSupplierProductSize.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// For example, column 0 maps to "aggSupplierProduct.code", the path of
		// getAggSupplierProduct().getCode(). The system user and timestamp columns return null.
		switch (col) {
		case 0:
			return "aggSupplierProduct.code";
		case 1:
			return "size.code";
		case 2:
			return "sequenceNumber";
		case 3:
			return "remark";
		case 4:
			return "dateActive";
		case 5:
			return "dateInactive";
		case 6:
			return "orderTermsLevel";
		case 7:
			return "priceTermsLevel";
		default:
			return null;
		}
	}
}
