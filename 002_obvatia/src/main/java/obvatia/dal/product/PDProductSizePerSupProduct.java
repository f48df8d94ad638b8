/*
 * Keeps the rows of PRODUCTSIZEPERSUPPRODUCT, which link a supplier product to a product and a
 * size definition, as children of the supplier product. A row has no ID of its own: insert and
 * delete bind the three key columns through bindKey, and store writes nothing. loadAll joins
 * PRODUCT and SIZEDEFINITION to return each link with codes and descriptions in the current
 * session language. linkSuppliersToProductSize and removeAll issue their own deletes and inserts
 * on the connection of the current Transaction.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The sizes of a product that a supplier product supplies (PRODUCTSIZEPERSUPPRODUCT: supplier product, product, size
 * definition). The rows are only inserted and deleted: they hold nothing but their key.
 */
@Repository
public class PDProductSizePerSupProduct extends PDPOChild<ProductSizePerSupProduct> implements IPDProductSizePerSupProduct {

	public PDProductSizePerSupProduct() {
		super("insert into PRODUCTSIZEPERSUPPRODUCT (SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (?, ?, ?)",
				"update PRODUCTSIZEPERSUPPRODUCT set SUPPLIERPRODUCT_ID = ? where SUPPLIERPRODUCT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				"delete from PRODUCTSIZEPERSUPPRODUCT where SUPPLIERPRODUCT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?");
		TABLENAME = "PRODUCTSIZEPERSUPPRODUCT";
	}

	/** @return the sizes of the supplier product, each with the code and description of its product and size */
	@Override
	public ArrayList<ProductSizePerSupProduct> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductSizePerSupProduct> result = new ArrayList<ProductSizePerSupProduct>();
		try {
			Language language = getSession().getCurrentLanguage();
			// The bind order follows the text. The two description sub-selects stand before the
			// where clause, so the language ID goes into parameters 1 and 2 and the supplier
			// product into 3.
			stmt = Transaction.getConnection().prepareStatement("select PSSP.PRODUCT_ID, P.CODE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
					+ ", PSSP.SIZEDEFINITION_ID, S.CODE, " + getCFsDescriptionSubSelect("S.SIZEDEFINITION_ID", "SIZEDEFINITION")
					+ " from PRODUCTSIZEPERSUPPRODUCT PSSP, PRODUCT P, SIZEDEFINITION S where PSSP.SUPPLIERPRODUCT_ID = ? "
					+ "and P.PRODUCT_ID = PSSP.PRODUCT_ID and S.SIZEDEFINITION_ID = PSSP.SIZEDEFINITION_ID order by P.CODE, S.CODE");
			stmt.setLong(1, language.getID());
			stmt.setLong(2, language.getID());
			stmt.setLong(3, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				ProductSizePerSupProduct pssp = new ProductSizePerSupProduct();
				long productID = rs.getLong(idx++);
				String productCode = rs.getString(idx++);
				// The product comes back as ID, code and description only, not as a full Product,
				// with the description tagged with the session language.
				pssp.setProduct(new DTOCodeDesc(productID, productCode, new DescriptionObject(' ', language, rs.getString(idx++))));
				long sizeID = rs.getLong(idx++);
				String sizeCode = rs.getString(idx++);
				pssp.setSizeDefinition(new DTOCodeDesc(sizeID, sizeCode, new DescriptionObject(' ', language, rs.getString(idx++))));
				// The parent ID is copied in so that getParentID returns the supplier product for
				// rows read here.
				pssp.setSupplierProductID(parentID);
				result.add(pssp);
			}
		} catch (Exception ex) {
			// Any failure goes to ExceptionHandlerServer.handle, and the finally block closes
			// result set and statement either way.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductSizePerSupProduct obj, long sysUserID) throws Exception {
		obj.setSupplierProductID(parentID);
		bindKey(stmt, 1, parentID, obj);
		stmt.executeUpdate();
		// Returns 0 because the row has no generated ID; its key is the three bound columns.
		return 0;
	}

	/** a row holds only its key: there is nothing to update */
	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductSizePerSupProduct obj, long sysUserID) throws Exception {
		// Nothing is written, but the object is still tied to its parent, so getParentID gives the
		// supplier product.
		obj.setSupplierProductID(parentID);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, ProductSizePerSupProduct obj) throws SQLException {
		bindKey(stmt, 1, parentID, obj);
		// Deleting a key with no row fails with NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds supplier product, product and size definition from idx on; @return the next index */
	private int bindKey(PreparedStatement stmt, int idx, long supplierProductID, ProductSizePerSupProduct obj) throws SQLException {
		stmt.setLong(idx++, supplierProductID);
		// Product and size definition must both be set, as their IDs are read without a null
		// check.
		stmt.setLong(idx++, obj.getProduct().getID());
		stmt.setLong(idx++, obj.getSizeDefinition().getID());
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((ProductSizePerSupProduct) po).getSupplierProductID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		ProductSizePerSupProduct pssp = (ProductSizePerSupProduct) po;
		// Falls back to the bare class name when the link or either part is missing, so building
		// the message never fails on null.
		if (pssp == null || pssp.getProduct() == null || pssp.getSizeDefinition() == null)
			return "ProductSizePerSupProduct";
		return "ProductSizePerSupProduct " + pssp.getProduct().getCode() + " " + pssp.getSizeDefinition().getCode();
	}

	/** makes the supplier products of the list (objects with their IDs) the only ones that supply the size of the product */
	@Override
	public void linkSuppliersToProductSize(long productID, long productSizeID, ArrayList allSuppliers) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Clearing every supplier of this product size first makes the list replace the links
			// instead of adding to them, so an empty list leaves none.
			stmt = Transaction.getConnection().prepareStatement("delete from PRODUCTSIZEPERSUPPRODUCT where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?");
			stmt.setLong(1, productID);
			stmt.setLong(2, productSizeID);
			stmt.executeUpdate();
			// The delete statement is closed before the variable takes the insert, since the
			// finally block closes only the last one.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement(
					"insert into PRODUCTSIZEPERSUPPRODUCT (SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (?, ?, ?)");
			for (Object supplierProduct : allSuppliers) {
				// Each element only has to be a PersistentObject, and its ID is taken as the
				// supplier product ID.
				stmt.setLong(1, ((PersistentObject) supplierProduct).getID());
				stmt.setLong(2, productID);
				stmt.setLong(3, productSizeID);
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** removes the size links of the supplier product */
	@Override
	public void removeAll(long id, boolean flag) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deletes every size link of the supplier product, whatever its product or size.
			// Finding no row to delete is not an error.
			stmt = Transaction.getConnection().prepareStatement("delete from PRODUCTSIZEPERSUPPRODUCT where SUPPLIERPRODUCT_ID = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
