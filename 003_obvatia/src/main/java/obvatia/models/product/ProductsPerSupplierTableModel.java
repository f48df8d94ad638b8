package obvatia.models.product;

import obvatia.bl.product.SupplierProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SupplierProduct rows, the supplier products of a product size and the alternative suppliers of a
 * purchase request: supplier product code, description and size code, packing, min order qty, box quantity, transport
 * charge percentage, turnover group code, remark, active, unique, system user, timestamp; then (15 on) the purchase
 * price, supplier number and name, currency code, preferred (1 for the supplier the stock room prefers), supplier type
 * and delivery days. Columns 13 and 14 are none.
 */
public class ProductsPerSupplierTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");

	@Override
	public int getColumnCount() {
		return 22;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col != 13 && col != 14;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSupplierProductCode");
		case 1:
			return res.getString("colSupplierProductDescription");
		case 2:
			return res.getString("colSupplierSizeCode");
		case 3:
			return res.getString("colPacking");
		case 4:
			return res.getString("colMinOrderQty");
		case 5:
			return res.getString("colBoxQuantity");
		case 6:
			return res.getString("colTransportchargepercentage");
		case 7:
			return res.getString("colTurnoverGroupCode");
		case 8:
			return res.getString("colRemark");
		case 9:
			return res.getString("colActive");
		case 10:
			return res.getString("colUnique");
		case 11:
			return res.getString("colSystemUser");
		case 12:
			return res.getString("colTimestamp");
		case 15:
			return res.getString("colPurchasePrice");
		case 16:
			return res.getString("colSupplierNumber");
		case 17:
			return res.getString("colSupplierName");
		case 18:
			return res.getString("colCurrencyCode");
		case 19:
			return res.getString("colPrio");
		case 20:
			return res.getString("colSupplierType");
		case 21:
			return res.getString("colDeliveryDays");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 4:
		case 5:
			return Long.class;
		case 3:
		case 6:
		case 16:
		case 19:
		case 20:
		case 21:
			return Integer.class;
		case 9:
		case 10:
			return Boolean.class;
		case 12:
			return Timestamp.class;
		case 15:
			return Double.class;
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
			return supplierProduct.getSupplierProductCode();
		case 1:
			return supplierProduct.getSupplierProductDescription();
		case 2:
			return supplierProduct.getSupplierSizeCode();
		case 3:
			return supplierProduct.getPacking();
		case 4:
			return supplierProduct.getMinOrderQty();
		case 5:
			return supplierProduct.getBoxQuantity();
		case 6:
			return supplierProduct.getTransportchargepercentage();
		case 7:
			return supplierProduct.getTurnoverGroup() == null
					? null : supplierProduct.getTurnoverGroup().getCode();
		case 8:
			return supplierProduct.getRemark();
		case 9:
			return supplierProduct.isActive();
		case 10:
			return supplierProduct.isUnique();
		case 11:
			return ProxyAppServer.getInstance().getSysUserName(supplierProduct.getSystemUserID());
		case 12:
			return supplierProduct.getTimestamp();
		case 15:
			return supplierProduct.getActualPrice() == null ? null : supplierProduct.getActualPrice().getPrice();
		case 16:
			return supplierProduct.getSupplier() == null ? null : supplierProduct.getSupplier().getSupplierNumber();
		case 17:
			return supplierProduct.getSupplier() == null ? null : supplierProduct.getSupplier().getName();
		case 18:
			return supplierProduct.getSupplier() == null || supplierProduct.getSupplier().getCurrency() == null
					? null : supplierProduct.getSupplier().getCurrency().getCode();
		case 19:
			return supplierProduct.getPrio();
		case 20:
			return supplierProduct.getSupplier() == null ? null : supplierProduct.getSupplier().getSupplierType();
		case 21:
			return supplierProduct.getDeliveryDay() == null ? null : supplierProduct.getDeliveryDay().getDays();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "supplierProductCode";
		case 1:
			return "supplierProductDescription";
		case 2:
			return "supplierSizeCode";
		case 3:
			return "packing";
		case 4:
			return "minOrderQty";
		case 5:
			return "boxQuantity";
		case 6:
			return "transportchargepercentage";
		case 8:
			return "remark";
		case 9:
			return "active";
		case 10:
			return "unique";
		default:
			return null;
		}
	}
}
