package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
	public Collection<?> getOutstandingFinanceChargesForCustomer(long customerID, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void setDateProcessed(Object financeCharges, Date invoiceDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public Date getMaxCutOffDate() throws ServerArchipelException {
		return queryDate("select max(CUTOFFDATE) from FINANCECHARGE");
	}

	@Override
	public void removeFinanceChargesForCustomer() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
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
		return queryDate("select min(CUTOFFDATE) from FINANCECHARGE where DATEPROCESSED is null");
	}

	private Date queryDate(String sql) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			rs = stmt.executeQuery();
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
			stmt.setLong(1, getTableNextID(con, "FINANCECHARGE"));
			stmt.setLong(2, customerID);
			stmt.setDouble(3, amountDue);
			stmt.setDate(4, date);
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
