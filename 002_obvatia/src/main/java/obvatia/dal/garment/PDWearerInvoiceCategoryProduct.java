package obvatia.dal.garment;

import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.garment.WearerInvoiceCategoryProduct;
import obvatia.bl.product.Product;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the products that belong to a wearer invoice category (WEARERINVOICECATEGORYPRODUCT).
 */
@Repository
public class PDWearerInvoiceCategoryProduct extends PDSimpleTable<WearerInvoiceCategoryProduct> implements IPDWearerInvoiceCategoryProduct {

	public PDWearerInvoiceCategoryProduct() {
		super("WEARERINVOICECATEGORYPRODUCT", "WEARERINVOICECATEGORYPRODUCT_ID", "WEARERINVOICECATEGORY_ID", "PRODUCT_ID");
	}

	@Override
	protected WearerInvoiceCategoryProduct newObject() {
		return new WearerInvoiceCategoryProduct();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, WearerInvoiceCategoryProduct o) throws SQLException {
		stmt.setLong(idx++, o.getWearerInvoiceCategory().getID());
		stmt.setLong(idx++, o.getProduct().getID());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, WearerInvoiceCategoryProduct o) throws SQLException {
		WearerInvoiceCategory category = new WearerInvoiceCategory();
		category.setID(rs.getLong(idx++));
		o.setWearerInvoiceCategory(category);
		o.setProduct(new Product(rs.getLong(idx++)));
		return idx;
	}
}
