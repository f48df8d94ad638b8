/*
 * Reads and writes the per-day quantities of AUTOSOILQUANTITY with hand-written SQL, keyed by
 * product-list-per-customer ID and day. Each public method passes its statement and values to
 * execute for changes or to selectInt for single numbers. Both bind the values in order through
 * setObject on the transaction's connection. The generic create, store, loadInfo and getCollection
 * are not supported and throw UnsupportedOperationException.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.customer.AutoSoilQuantity;
import obvatia.exceptions.ServerArchipelException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.DbUtils;

import org.springframework.stereotype.Repository;

/**
 * Delegate of AutoSoilQuantity.
 */
@Repository
public class PDAutoSoilQuantity extends PersistenceDelegate<PersistentObject> implements IPDAutoSoilQuantity {


	@Override
	public void create(AutoSoilQuantity asq) throws ServerArchipelException {
		execute("insert into AUTOSOILQUANTITY (PRODUCTLISTPERCUSTOMER_ID, DAY_ID, QUANTITY) values (?, ?, ?)", asq.getProductListPerCustomer().getID(),
				asq.getDay().getID(), asq.getQuantity());
	}

	@Override
	public boolean existsAutoSoilThatExceedsDelQty(long plpcID, int quantity, int dayNr, long standardDeliveryLineID) throws ServerArchipelException {
		// The select yields 1 when some row for the product list and day has a quantity above the
		// given one, and no row otherwise. The result is therefore true exactly when selectInt
		// finds a row.
		return selectInt("select 1 from AUTOSOILQUANTITY where PRODUCTLISTPERCUSTOMER_ID = ? and DAY_ID = ? and QUANTITY > ?", plpcID, dayNr, quantity) != -1;
	}

	@Override
	public void removeASQ(long plpcID, int dayNr) throws ServerArchipelException {
		execute("delete from AUTOSOILQUANTITY where PRODUCTLISTPERCUSTOMER_ID = ? and DAY_ID = ?", plpcID, dayNr);
	}

	@Override
	public void removeASQOnDeleteCustomerDeliveryDay(long customerID, long dayID) throws ServerArchipelException {
		// Removes that day's quantities for every product list of the customer, found through
		// PRODUCTLISTPERCUSTOMER. Values follow their order in the SQL, day first and customer
		// second.
		execute("delete from AUTOSOILQUANTITY where DAY_ID = ? and PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?)", dayID, customerID);
	}

	@Override
	public void updateASQ(long plpcID, int dayNr, int amount) throws ServerArchipelException {
		// No row for the product list and day is not an error; the update then changes nothing.
		execute("update AUTOSOILQUANTITY set QUANTITY = ? where PRODUCTLISTPERCUSTOMER_ID = ? and DAY_ID = ?", amount, plpcID, dayNr);
	}

	@Override
	public int getQtyForPlpcAndDay(long plpcID, int dayNumber) throws ServerArchipelException {
		// Returns -1 when no quantity is stored for the product list and day.
		return selectInt("select QUANTITY from AUTOSOILQUANTITY where PRODUCTLISTPERCUSTOMER_ID = ? and DAY_ID = ?", plpcID, dayNumber);
	}

	/** runs the statement with the parameters */
	private void execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters are numbered from 1, so value i goes to position i + 1;
				// setObject binds each boxed value by its runtime type.
				stmt.setObject(i + 1, parameters[i]);
			}
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Runs whether the update succeeds or the handler throws, so the statement is handed
			// to DbUtils.close on every path.
			DbUtils.close(stmt);
		}
	}

	/** @return the number of the first column of the first row, or -1 when there is no row */
	private int selectInt(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : -1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// After an error the handler returns from, -1 is returned as well.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDAutoSoilQuantity reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDAutoSoilQuantity reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDAutoSoilQuantity reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDAutoSoilQuantity reads and writes with its own queries");
	}
}
