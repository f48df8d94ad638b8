/*
 * Shows supplier products in twenty-two columns whose indexes are kept in step across
 * getColumnName, getColumnClass, getValueAt and getColumnProperty. Columns 0 to 10 come from the
 * supplier product itself, 11 to 14 from the first of its product sizes, and 15 to 21 from its
 * actual price, its supplier and its priority. Every related object is checked for null, so a
 * missing link shows an empty cell instead of failing. Headers come from Purchasing_Res, where
 * columns 3 and 21 share the colDeliveryDays key.
 */
package obvatia.models.product;

import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SupplierProduct;
import obvatia.dto.DTOCodeDesc;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SupplierProduct rows, the supplier products of a supplier (the columns PDSupplierProduct loads by
 * index), of a product size and the alternative suppliers of a purchase request: supplier product code, description
 * and size code, delivery days, min order qty, box quantity, unique, active, remark, system user, timestamp, the
 * product code and description and the size code and description of its product sizes; then (15 on) the purchase
 * price, supplier number and name, currency code, preferred (1 for the supplier the stock room prefers), supplier type
 * and delivery days.
 */
public class ProductsPerSupplierTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");

	@Override
	public int getColumnCount() {
		return 22;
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
			return res.getString("colDeliveryDays");
		case 4:
			return res.getString("colMinOrderQty");
		case 5:
			return res.getString("colBoxQuantity");
		case 6:
			return res.getString("colUnique");
		case 7:
			return res.getString("colActive");
		case 8:
			return res.getString("colRemark");
		case 9:
			return res.getString("colSystemUser");
		case 10:
			return res.getString("colTimestamp");
		case 11:
			return res.getString("colProductCode");
		case 12:
			return res.getString("colProductDescription");
		case 13:
			return res.getString("colSizeDefinitionCode");
		case 14:
			return res.getString("colSizeDefinitionDescription");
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
		// The classes here must match what getValueAt returns; columns 3 and 21 both report
		// Integer because they show the same delivery days.
		switch (col) {
		case 4:
		case 5:
			return Long.class;
		case 3:
		case 16:
		case 19:
		case 20:
		case 21:
			return Integer.class;
		case 6:
		case 7:
			return Boolean.class;
		case 10:
			return Timestamp.class;
		case 15:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and rows of any other type give null in every column.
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
		case 21:
			// Columns 3 and 21 return the same delivery-day count, or null when no delivery day is
			// set.
			return supplierProduct.getDeliveryDay() == null ? null : supplierProduct.getDeliveryDay().getDays();
		case 4:
			return supplierProduct.getMinOrderQty();
		case 5:
			return supplierProduct.getBoxQuantity();
		case 6:
			return supplierProduct.isUnique();
		case 7:
			return supplierProduct.isActive();
		case 8:
			return supplierProduct.getRemark();
		case 9:
			return ProxyAppServer.getInstance().getSysUserName(supplierProduct.getSystemUserID());
		case 10:
			return supplierProduct.getTimestamp();
		case 11:
		case 12:
		case 13:
		case 14:
			// With no product sizes the four columns are empty; otherwise only the first size is
			// shown, however many there are.
			if (supplierProduct.getAllProductSizes() == null || supplierProduct.getAllProductSizes().isEmpty())
				return null;
			ProductSizePerSupProduct size = supplierProduct.getAllProductSizes().get(0);
			// Columns 11 and 12 read the product, and columns 13 and 14 the size definition.
			DTOCodeDesc value = col < 13 ? size.getProduct() : size.getSizeDefinition();
			// Odd columns give the code and even columns the description: column 11 is the product
			// code, 12 its description, 13 the size definition code and 14 its description.
			return value == null ? null : col % 2 == 1 ? value.getCode() : value.getDescription();
		case 15:
			// A missing actual price yields null rather than a zero price.
			return supplierProduct.getActualPrice() == null ? null : supplierProduct.getActualPrice().getPrice();
		case 16:
			return supplierProduct.getSupplier() == null ? null : supplierProduct.getSupplier().getSupplierNumber();
		case 17:
			return supplierProduct.getSupplier() == null ? null : supplierProduct.getSupplier().getName();
		case 18:
			// Both the supplier and its currency are checked, since either can be missing.
			return supplierProduct.getSupplier() == null || supplierProduct.getSupplier().getCurrency() == null
					? null : supplierProduct.getSupplier().getCurrency().getCode();
		case 19:
			return supplierProduct.getPrio();
		case 20:
			return supplierProduct.getSupplier() == null ? null : supplierProduct.getSupplier().getSupplierType();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only columns 0 to 2 and 4 to 8 name a property; column 3 and columns 9 to 21 return
		// null.
		switch (col) {
		case 0:
			return "supplierProductCode";
		case 1:
			return "supplierProductDescription";
		case 2:
			return "supplierSizeCode";
		case 4:
			return "minOrderQty";
		case 5:
			return "boxQuantity";
		case 6:
			return "unique";
		case 7:
			return "active";
		case 8:
			return "remark";
		default:
			return null;
		}
	}
}
