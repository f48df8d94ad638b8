package obvatia.dal.garment;

import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.garment.WearerInvoiceCategoryProduct;
import obvatia.bl.product.Product;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the products that belong to a wearer invoice category (WEARERINVOICECATEGORYPRODUCT), each
 * with its code and its descriptions, which the category's grid of products shows.
 */
@Repository
public class PDWearerInvoiceCategoryProduct extends PDSimpleTable<WearerInvoiceCategoryProduct> implements IPDWearerInvoiceCategoryProduct {

	/** the descriptions of the products (PRODUCT_DESC) */
	private final DescriptionObjectPDHelper pdProductDescr;

	@Autowired
	public PDWearerInvoiceCategoryProduct(DescriptionObjectPDHelper pdProductDescr) {
		super("WEARERINVOICECATEGORYPRODUCT", "WEARERINVOICECATEGORYPRODUCT_ID", "WEARERINVOICECATEGORY_ID", "PRODUCT_ID");
		this.pdProductDescr = pdProductDescr;
		SELECT = "select W." + TABLE_FIELDS.replace(",", ",W.") + ",P.CODE from WEARERINVOICECATEGORYPRODUCT W join PRODUCT P on P.PRODUCT_ID = W.PRODUCT_ID";
		LOAD = SELECT + " where W.WEARERINVOICECATEGORYPRODUCT_ID = ? ";
	}

	@PostConstruct
	public void initialize() {
		pdProductDescr.initialize("PRODUCT_DESC");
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

	/** reads the columns of SELECT from idx on: the row's, then its product's code; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WearerInvoiceCategoryProduct o, int idx) throws SQLException {
		idx = super.readDataIntoObject(rs, o, idx);
		o.getProduct().setCode(rs.getString(idx++));
		o.getProduct().setAllDescriptions(pdProductDescr.loadDescriptions(o.getProduct().getID()));
		return idx;
	}
}
