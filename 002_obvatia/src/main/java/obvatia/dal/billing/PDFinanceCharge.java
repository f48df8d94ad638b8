/*
 * Keeps the finance charges of customers in FINANCECHARGE using its own SQL; the generic create,
 * store, loadInfo and getCollection only throw. A row counts as outstanding while DATEPROCESSED is
 * null. createFinanceCharge adds such rows, getOutstandingFinanceChargesForCustomer lists a
 * customer's rows, and setDateProcessed closes them with the invoice date.
 * removeFinanceChargesForCustomer deletes all outstanding rows, and the two date queries share
 * queryDate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.FinanceCharge;
import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.Collection;

import org.springframework.stereotype.Repository;

/**
 * Delegate of FinanceCharge.
 */
@Repository
public class PDFinanceCharge extends PersistenceDelegate<PersistentObject> implements IPDFinanceCharge {


	@Override
	/** the customer's finance charges not invoiced yet, by cut-off date, charged at the percentage of the session's plant */
	public Collection<?> getOutstandingFinanceChargesForCustomer(long customerID, boolean flag) throws ServerArchipelException {
		ArrayList<FinanceCharge> charges = new ArrayList<FinanceCharge>();
		// The plant join does not depend on the charge row, so every charge gets the session
		// plant's percentage. If that plant is not found, the percentage is null and is read as 0.
		for (Object[] row : SqlHelper.rows("select F.FINANCECHARGE_ID, F.AMOUNTDUE, P.FINANCECHARGEPERCENTAGE from FINANCECHARGE F left join PLANT P"
				+ " on P.PLANT_ID = ? where F.CUSTOMER_ID = ? and F.DATEPROCESSED is null order by F.CUTOFFDATE, F.FINANCECHARGE_ID",
				getSession().getCurrentBusinessUnit().getPlant().getID(), customerID)) {
			FinanceCharge fc = new FinanceCharge();
			fc.setFinanceChargeID(((Number) row[0]).longValue());
			// A null amount or percentage becomes 0 rather than failing the cast.
			fc.setAmountDue(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
			fc.setPercentage(row[2] == null ? 0 : ((Number) row[2]).doubleValue());
			charges.add(fc);
		}
		return charges;
	}

	@Override
	/** the finance charges (a collection) are invoiced on the date */
	public void setDateProcessed(Object financeCharges, Date invoiceDate) throws ServerArchipelException {
		// The argument must be a collection of FinanceCharge. Each element is updated with its own
		// statement, and its object also gets the date.
		for (Object o : (Collection<?>) financeCharges) {
			((FinanceCharge) o).setDateProcessed(invoiceDate);
			SqlHelper.execute("update FINANCECHARGE set DATEPROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINANCECHARGE_ID = ?", invoiceDate,
					getSysUserID(), new Timestamp(System.currentTimeMillis()), ((FinanceCharge) o).getFinanceChargeID());
		}
	}

	@Override
	public Date getMaxCutOffDate() throws ServerArchipelException {
		// An aggregate query always returns one row, so this gives a null date when the table is
		// empty.
		return queryDate("select max(CUTOFFDATE) from FINANCECHARGE");
	}

	@Override
	public void removeFinanceChargesForCustomer() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// There is no customer condition, so every unprocessed charge of every customer is
			// deleted.
			stmt = Transaction.getConnection().prepareStatement("delete from FINANCECHARGE where DATEPROCESSED is null");
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	/** @return the earliest cut-off date of the finance charges not yet invoiced, null when there is none */
	public Date existOutstandingFinanceChargesForCustomer() throws ServerArchipelException {
		// For example, with open charges cut off at two dates, the earlier one is returned.
		return queryDate("select min(CUTOFFDATE) from FINANCECHARGE where DATEPROCESSED is null");
	}

	private Date queryDate(String sql) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			rs = stmt.executeQuery();
			// The null branch is reached only if the query yields no row. For min and max, an
			// empty match gives a row holding NULL, which getDate returns as null.
			return rs.next() ? rs.getDate(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void createFinanceCharge(long customerID, double amountDue, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Connection con = Transaction.getConnection();
			stmt = con.prepareStatement("insert into FINANCECHARGE (FINANCECHARGE_ID, CUSTOMER_ID, AMOUNTDUE, CUTOFFDATE, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (?, ?, ?, ?, ?, ?)");
			// The ID comes from getTableNextID on the same connection as the insert.
			stmt.setLong(1, getTableNextID(con, "FINANCECHARGE"));
			stmt.setLong(2, customerID);
			stmt.setDouble(3, amountDue);
			stmt.setDate(4, date);
			// The user is taken from the session profile here, while setDateProcessed uses
			// getSysUserID.
			stmt.setLong(5, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The generic statement-based operations are not supported; callers must use the specific
		// methods above.
		throw new UnsupportedOperationException("PDFinanceCharge reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDFinanceCharge reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDFinanceCharge reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDFinanceCharge reads and writes with its own queries");
	}
}
