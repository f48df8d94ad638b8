package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.CustomerProductTaxDef;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.DbUtils;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerProductTaxDef.
 */
@Repository
public class PDCustomerProductTaxDef extends PersistenceDelegate<PersistentObject> implements IPDCustomerProductTaxDef {


	@Override
	public void create(CustomerProductTaxDef cptd) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteCustomerProductTax(long customerID, long productID) throws ServerArchipelException {
		execute("delete from CUSTOMERPRODUCTTAXDEF where CUSTOMER_ID = ? and PRODUCT_ID = ?", customerID, productID);
	}

	@Override
	public ArrayList getAllCustomerProductTaxTurnoverDefs(long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	/** runs the statement with the parameters */
	private void execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerProductTaxDef reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerProductTaxDef reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerProductTaxDef reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerProductTaxDef reads and writes with its own queries");
	}
}
