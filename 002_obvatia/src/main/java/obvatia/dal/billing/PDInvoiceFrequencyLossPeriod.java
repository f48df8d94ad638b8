/*
 * Keeps the loss periods of invoice frequencies in INVOICEFREQUENCYLOSSPERIOD, without any
 * description table. create and store share bindValues, create with the new ID first and store
 * with the ID last. loadInfo hands its statement to the base class's loadInfoByID. getCollection
 * builds an optional where clause and lets selectCollection create one object per row through the
 * constructor reference.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceFrequencyLossPeriod;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of InvoiceFrequencyLossPeriod (INVOICEFREQUENCYLOSSPERIOD): the loss periods of an invoice frequency, each
 * with its year, period, cut-off and end date; the loss of an item is charged in the period whose end date it falls in.
 */
@Repository
public class PDInvoiceFrequencyLossPeriod extends PersistenceDelegate<InvoiceFrequencyLossPeriod> implements IPDInvoiceFrequencyLossPeriod {

	/**
	 * CREATE, LOAD, bindValues (from INVOICEFREQUENCY_ID on) and readDataIntoObject share this
	 * column order.
	 */
	private static final String FIELDS = "INVOICEFREQUENCYLOSSPERIOD_ID,INVOICEFREQUENCY_ID,YEAR,PERIOD,CUTOFFDATE,ENDDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDInvoiceFrequencyLossPeriod() {
		TABLENAME = "INVOICEFREQUENCYLOSSPERIOD";
		TABLENAME_ID = "INVOICEFREQUENCYLOSSPERIOD_ID";
		TABLE_FIELDS = FIELDS;
		// Eight placeholders for the eight columns: the ID at 1, then bindValues from 2.
		CREATE = "insert into INVOICEFREQUENCYLOSSPERIOD (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update INVOICEFREQUENCYLOSSPERIOD set INVOICEFREQUENCY_ID = ?, YEAR = ?, PERIOD = ?, CUTOFFDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?,"
				+ " TIMESTAMP = ? where INVOICEFREQUENCYLOSSPERIOD_ID = ?";
		LOAD = "select " + FIELDS + " from INVOICEFREQUENCYLOSSPERIOD where INVOICEFREQUENCYLOSSPERIOD_ID = ?";
		REMOVE = "delete from INVOICEFREQUENCYLOSSPERIOD where INVOICEFREQUENCYLOSSPERIOD_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICEFREQUENCYLOSSPERIOD where INVOICEFREQUENCYLOSSPERIOD_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceFrequencyLossPeriod o, long sysUserID) throws Exception {
		// The ID is set on the object before the insert, so the return value and the caller's
		// object share it.
		o.setID(getTableNextID(Transaction.getConnection(), TABLENAME));
		stmt.setLong(1, o.getID());
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceFrequencyLossPeriod o, long sysUserID) throws Exception {
		// bindValues from 1 fills the seven set columns and returns 8, the place of the ID in the
		// where clause.
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InvoiceFrequencyLossPeriod o, long sysUserID) throws SQLException {
		// A period without a frequency stores a NUMERIC null; readDataIntoObject turns that null
		// back into no frequency.
		if (o.getInvoiceFrequency() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getInvoiceFrequency().getID());
		stmt.setInt(idx++, o.getYear());
		stmt.setInt(idx++, o.getPeriod());
		stmt.setDate(idx++, o.getCutOffDate());
		stmt.setDate(idx++, o.getEndDate());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// From 2 this returns 9; from 1 it returns 8.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceFrequencyLossPeriod o) throws Exception {
		loadInfoByID(stmt, o);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceFrequencyLossPeriod o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for a null column, so wasNull decides. The frequency object gets only
		// its ID and nothing else is loaded.
		long invoiceFrequencyID = rs.getLong(idx++);
		o.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(invoiceFrequencyID));
		o.setYear(rs.getInt(idx++));
		o.setPeriod(rs.getInt(idx++));
		o.setCutOffDate(rs.getDate(idx++));
		o.setEndDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the loss periods that the criteria select (invoiceFrequency: those of one invoice frequency), by their end date */
	@Override
	public ArrayList<InvoiceFrequencyLossPeriod> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		// Periods sort by end date, with ties by ID. The criteria are passed only when they
		// produced a where clause, so nothing is bound otherwise.
		return selectCollection("select " + FIELDS + " from INVOICEFREQUENCYLOSSPERIOD" + (sqlWhere != null ? " where " + sqlWhere : "")
				+ " order by ENDDATE, INVOICEFREQUENCYLOSSPERIOD_ID", sqlWhere != null ? sc : null, InvoiceFrequencyLossPeriod::new);
	}
}
