package obvatia.models.product;

import obvatia.bl.product.SupplierProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SupplierProduct rows: box quantity, min order qty, packing, remark, supplier
 * name, supplier product code, supplier product description, supplier size code,
 * transportchargepercentage, turnover group code, active, unique, system user, timestamp.
 */
public class ProductsPerSupplierTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");

	@Override
	public int getColumnCount() {
		return 14;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBoxQuantity");
		case 1:
			return res.getString("colMinOrderQty");
		case 2:
			return res.getString("colPacking");
		case 3:
			return res.getString("colRemark");
		case 4:
			return res.getString("colSupplierName");
		case 5:
			return res.getString("colSupplierProductCode");
		case 6:
			return res.getString("colSupplierProductDescription");
		case 7:
			return res.getString("colSupplierSizeCode");
		case 8:
			return res.getString("colTransportchargepercentage");
		case 9:
			return res.getString("colTurnoverGroupCode");
		case 10:
			return res.getString("colActive");
		case 11:
			return res.getString("colUnique");
		case 12:
			return res.getString("colSystemUser");
		case 13:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Long.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return Integer.class;
		case 9:
			return String.class;
		case 10:
			return Boolean.class;
		case 11:
			return Boolean.class;
		case 12:
			return String.class;
		case 13:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof SupplierProduct)) {
			return null;
		}
		SupplierProduct supplierProduct = (SupplierProduct) getObjectAt(row);
		switch (col) {
		case 0:
			return supplierProduct.getBoxQuantity();
		case 1:
			return supplierProduct.getMinOrderQty();
		case 2:
			return supplierProduct.getPacking();
		case 3:
			return supplierProduct.getRemark();
		case 4:
			return supplierProduct.getSupplier() == null ? null : supplierProduct.getSupplier().getName();
		case 5:
			return supplierProduct.getSupplierProductCode();
		case 6:
			return supplierProduct.getSupplierProductDescription();
		case 7:
			return supplierProduct.getSupplierSizeCode();
		case 8:
			return supplierProduct.getTransportchargepercentage();
		case 9:
			return supplierProduct.getTurnoverGroup() == null
					? null : supplierProduct.getTurnoverGroup().getCode();
		case 10:
			return supplierProduct.isActive();
		case 11:
			return supplierProduct.isUnique();
		case 12:
			return ProxyAppServer.getInstance().getSysUserName(supplierProduct.getSystemUserID());
		case 13:
			return supplierProduct.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "boxQuantity";
		case 1:
			return "minOrderQty";
		case 2:
			return "packing";
		case 3:
			return "remark";
		case 4:
			return "supplier.name";
		case 5:
			return "supplierProductCode";
		case 6:
			return "supplierProductDescription";
		case 7:
			return "supplierSizeCode";
		case 8:
			return "transportchargepercentage";
		case 9:
			return "turnoverGroup.code";
		case 10:
			return "active";
		case 11:
			return "unique";
		default:
			return null;
		}
	}
}
