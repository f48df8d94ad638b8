/*
 * Keeps the links between a cost center and customer special charges in COSTCENTERSPECIALCHARGE
 * with its own statements; the generic create, store, loadInfo and getCollection all throw
 * UnsupportedOperationException. loadAll reads the links of one cost center as ID-only
 * CustomerSpecialCharge objects. storeAll replaces them as a whole: it deletes the cost center's
 * links and then inserts one row per ID in the list.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the special charges of the customer that are billed on one cost center
 * (COSTCENTERSPECIALCHARGE).
 */
@Repository
public class PDCostCenterSpecialCharge extends PersistenceDelegate<PersistentObject> implements IPDCostCenterSpecialCharge {

	/**
	 * @param conn the connection to use; null: the one of the current transaction
	 * @return the customer special charges (with their ID only) linked to the cost center
	 */
	@Override
	public ArrayList loadAll(Connection conn, long costCenterID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list exists before the try, so if the handler returns after a failure the caller
		// gets the charges read until then.
		ArrayList<CustomerSpecialCharge> result = new ArrayList<CustomerSpecialCharge>();
		try {
			// A given connection is used as is; with null the current transaction's connection is
			// taken.
			stmt = (conn != null ? conn : Transaction.getConnection()).prepareStatement(
					"select CUSTOMERSPECIALCHARGE_ID from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = ?");
			stmt.setLong(1, costCenterID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(new CustomerSpecialCharge(rs.getLong(1)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void storeAll(long costCenterID, ArrayList<Long> customerSpecialChargeIDs) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deleting first makes the list the complete new set: an empty list leaves the cost
			// center with no linked charges.
			stmt = Transaction.getConnection().prepareStatement("delete from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = ?");
			stmt.setLong(1, costCenterID);
			stmt.executeUpdate();
			// The delete statement is closed before the variable takes the insert, so the finally
			// block has only the insert left to close.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement(
					"insert into COSTCENTERSPECIALCHARGE (COSTCENTER_ID, CUSTOMERSPECIALCHARGE_ID) values (?, ?)");
			// One prepared insert is rebound and run per ID; a null element fails at longValue.
			for (Long id : customerSpecialChargeIDs) {
				stmt.setLong(1, costCenterID);
				stmt.setLong(2, id.longValue());
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Each generic entry point throws, so this delegate works only through loadAll and
		// storeAll.
		throw new UnsupportedOperationException("PDCostCenterSpecialCharge reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCostCenterSpecialCharge reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDCostCenterSpecialCharge reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCostCenterSpecialCharge reads and writes with its own queries");
	}
}
