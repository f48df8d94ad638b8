package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The sizes of a product that a supplier product supplies (PRODUCTSIZEPERSUPPRODUCT: supplier product, product, size
 * definition).
 */
@Repository
public class PDProductSizePerSupProduct implements IPDProductSizePerSupProduct {

	/** makes the supplier products of the list (objects with their IDs) the only ones that supply the size of the product */
	@Override
	public void linkSuppliersToProductSize(long productID, long productSizeID, ArrayList allSuppliers) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from PRODUCTSIZEPERSUPPRODUCT where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?");
			stmt.setLong(1, productID);
			stmt.setLong(2, productSizeID);
			stmt.executeUpdate();
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement(
					"insert into PRODUCTSIZEPERSUPPRODUCT (SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (?, ?, ?)");
			for (Object supplierProduct : allSuppliers) {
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
