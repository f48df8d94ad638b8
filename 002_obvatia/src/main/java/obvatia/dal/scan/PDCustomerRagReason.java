/*
 * Keeps CUSTOMERRAGREASON rows, each pairing a customer ID with a rag reason ID and nothing else.
 * Rows are inserted through the base class's CREATE, read by getCollection and removed by
 * deleteCustomerRagReasons using both keys; store and loadInfo throw
 * UnsupportedOperationException. updateCustomerRagReasons applies a list of changes according to
 * each row's DB flag. getAllCustomersForRagReason returns the customers that have rows matching
 * the criteria.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.CustomerRagReason;
import obvatia.bl.scan.RagReason;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOCustomerForRagReason;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The rag reasons allowed per customer (CUSTOMERRAGREASON): a row per customer and rag reason.
 */
@Repository
public class PDCustomerRagReason extends PersistenceDelegate<CustomerRagReason> implements IPDCustomerRagReason {

	private static final String FIELDS = "CUSTOMER_ID,RAGREASON_ID";

	public PDCustomerRagReason() {
		// The table has no ID column, so CREATE takes just the two keys.
		CREATE = "insert into CUSTOMERRAGREASON (" + FIELDS + ") values (?, ?)";
		TABLENAME = "CUSTOMERRAGREASON";
		TABLE_FIELDS = FIELDS;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerRagReason o, long sysUserID) throws Exception {
		stmt.setLong(1, o.getCustomer().getID());
		stmt.setLong(2, o.getRagReason().getID());
		stmt.execute();
		// No ID is generated. The object's own ID is returned unchanged.
		return o.getID();
	}

	/** a row has no other column than its keys: it is created or deleted, not changed */
	@Override
	public void store(PreparedStatement stmt, CustomerRagReason o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("CUSTOMERRAGREASON rows are created or deleted, not changed");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerRagReason o) throws Exception {
		throw new UnsupportedOperationException("CUSTOMERRAGREASON rows are read by getCollection");
	}

	/** the rows of the selection criteria, with their customer and rag reason */
	@Override
	public ArrayList<CustomerRagReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerRagReason> result = new ArrayList<CustomerRagReason>();
		try {
			// A null where-clause selects every row.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERRAGREASON"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CUSTOMER_ID, RAGREASON_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerRagReason o = new CustomerRagReason();
				// The customer and the rag reason are built from their IDs only.
				o.setCustomer(new obvatia.bl.customer.Customer(rs.getLong(1)));
				o.setRagReason(new RagReason(rs.getLong(2)));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<DTOCustomerForRagReason> getAllCustomersForRagReason(SelectionCriteria sc) throws ServerArchipelException {
		// the customers of the rows of the selection criteria, by number
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOCustomerForRagReason> result = new ArrayList<DTOCustomerForRagReason>();
		try {
			// The criteria apply inside the subquery on CUSTOMERRAGREASON, so the column names in
			// them refer to that table. Because of "in", a customer with several matching rows
			// appears once.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from CUSTOMER C where C.CUSTOMER_ID in "
					+ "(select CUSTOMER_ID from CUSTOMERRAGREASON" + (sqlWhere != null ? " where " + sqlWhere : "") + ") order by C.CUSTOMERNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(new DTOCustomerForRagReason(rs.getLong(1), rs.getLong(2), rs.getString(3)));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** inserts the rows flagged 'I' and deletes those flagged 'D' */
	@Override
	public void updateCustomerRagReasons(ArrayList customerRagReasons) throws ServerArchipelException {
		// A null list does nothing. Rows flagged with anything other than 'I' or 'D' are skipped.
		if (customerRagReasons == null)
			return;
		for (Object o : customerRagReasons) {
			CustomerRagReason crr = (CustomerRagReason) o;
			// The rows are applied in list order. For example, a 'D' followed by an 'I' for the
			// same pair leaves the row present.
			if (crr.getDbFlag() == 'I')
				create(crr);
			else if (crr.getDbFlag() == 'D')
				deleteCustomerRagReasons(crr.getCustomer().getID(), crr.getRagReason().getID());
		}
	}

	@Override
	public void deleteCustomerRagReasons(long customerID, long ragReasonID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from CUSTOMERRAGREASON where CUSTOMER_ID = ? and RAGREASON_ID = ?");
			stmt.setLong(1, customerID);
			stmt.setLong(2, ragReasonID);
			// Deleting a pair that is not there affects no rows and raises nothing.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
