/*
 * Maps IMP_CONTRACTPOINVLINETYPE rows to Imp_ContractPOInvLineType objects and writes them back
 * with the SQL strings the constructor fills in. readDataIntoObject is the single reader, shared
 * by loadInfo and getCollection, and it reads columns in TABLE_FIELDS order. create and store
 * share createOrStore, which binds in the placeholder order of CREATE and STORE. process takes one
 * loaded record and looks up its purchase order number and invoice line type. It links the two in
 * CONTRACTPOINVOICELINETYPE, flags the purchase order, and writes the outcome back into the
 * record's STATUS, MESSAGE and PROCESSINGTIMESTAMP.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.Imp_ContractPOInvLineType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the invoice line types per contract purchase order to import (IMP_CONTRACTPOINVLINETYPE) and their
 * import into the purchase order's invoice line types (CONTRACTPOINVOICELINETYPE).
 */
@Repository
public class PDImp_ContractPOInvLineType extends PersistenceDelegate<Imp_ContractPOInvLineType> implements IPDImp_ContractPOInvLineType {

	/**
	 * CREATE and STORE leave out STATUS, MESSAGE and PROCESSINGTIMESTAMP, so creating or editing a
	 * record never changes its processing outcome; only process writes those columns.
	 */
	public PDImp_ContractPOInvLineType() {
		TABLENAME = "IMP_CONTRACTPOINVLINETYPE";
		TABLE_FIELDS = "IMP_CONTRACTPOINVLINETYPE_ID,STATUS,MESSAGE,PROCESSINGTIMESTAMP,PONUMBER,INVOICELINETYPE_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from IMP_CONTRACTPOINVLINETYPE where IMP_CONTRACTPOINVLINETYPE_ID = ? ";
		CREATE = "insert into IMP_CONTRACTPOINVLINETYPE (IMP_CONTRACTPOINVLINETYPE_ID,PONUMBER,INVOICELINETYPE_ID,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update IMP_CONTRACTPOINVLINETYPE set PONUMBER = ?, INVOICELINETYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where IMP_CONTRACTPOINVLINETYPE_ID = ? ";
		REMOVE = "delete from IMP_CONTRACTPOINVLINETYPE where IMP_CONTRACTPOINVLINETYPE_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from IMP_CONTRACTPOINVLINETYPE where IMP_CONTRACTPOINVLINETYPE_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Imp_ContractPOInvLineType o, int idx) throws SQLException {
		// The reads must follow TABLE_FIELDS: ID, status, message, processing time, PO number,
		// invoice line type, user, timestamp.
		o.setID(rs.getLong(idx++));
		o.setStatus(rs.getInt(idx++));
		o.setMessage(rs.getString(idx++));
		o.setProcessingTimestmap(rs.getTimestamp(idx++));
		o.setPoNumber(rs.getString(idx++));
		// getLong gives 0 for SQL NULL, so wasNull is what tells a missing line type from ID 0;
		// only the ID is set here, and loadDetails fills the rest.
		long id = rs.getLong(idx++);
		o.setInvLineType(rs.wasNull() ? null : new InvoiceLineType(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Returns the index after the eight columns, so a caller reading a wider row can go on
		// from there.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Imp_ContractPOInvLineType o) throws Exception {
		ResultSet rs = null;
		try {
			// The statement is expected to come from LOAD, whose only placeholder is the ID; a
			// missing row raises an SQLException carrying NO_DATA_FOUND instead of leaving the
			// object empty.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the invoice line type with its descriptions, which the screens show */
	@Override
	public void loadDetails(Imp_ContractPOInvLineType o) throws ServerArchipelException {
		if (o.getInvLineType() != null)
			genericLoad(o.getInvLineType());
	}

	/** the records of the ticked statuses and processing dates, as for the contract purchase order lines to import */
	@Override
	public ArrayList<Imp_ContractPOInvLineType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		List<Object> values = new ArrayList<Object>();
		// statusWhere returns the condition and adds its bind values to values in placeholder
		// order; the condition is appended after "where" as it is.
		String where = PDImp_ContractPO.statusWhere(sc, values);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Imp_ContractPOInvLineType> list = new ArrayList<Imp_ContractPOInvLineType>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from IMP_CONTRACTPOINVLINETYPE where " + where
					+ " order by PONUMBER, IMP_CONTRACTPOINVLINETYPE_ID");
			// JDBC parameters count from 1, hence i + 1.
			for (int i = 0; i < values.size(); i++)
				stmt.setObject(i + 1, values.get(i));
			rs = stmt.executeQuery();
			while (rs.next()) {
				Imp_ContractPOInvLineType o = new Imp_ContractPOInvLineType();
				readDataIntoObject(rs, o, 1);
				list.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Details are loaded only after the result set and statement are closed, so each
		// genericLoad runs its own query with no cursor of this method still open.
		for (Imp_ContractPOInvLineType o : list)
			loadDetails(o);
		return list;
	}

	/**
	 * On create the binds are new ID, PO number, line type, user and timestamp, matching CREATE;
	 * on store they are the same values with the ID last for the where clause, matching STORE.
	 */
	private long createOrStore(PreparedStatement stmt, Imp_ContractPOInvLineType o, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = o.getID();
		if (createOperation) {
			// The new ID is set on the object before binding, so the caller sees it together with
			// the returned value.
			id = getTableNextID(Transaction.getConnection(), "IMP_CONTRACTPOINVLINETYPE");
			o.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, o.getPoNumber());
		// A record without an invoice line type is stored as NULL and reads back as null.
		if (o.getInvLineType() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, o.getInvLineType().getID());
		stmt.setLong(index++, sysUserID);
		// One timestamp is both written and set on the object, so the object matches the stored
		// row.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		// Zero updated rows only matters on store, where it means the ID no longer exists.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// The user and timestamp are set on the object only after the statement succeeded.
		o.setSystemUserID(sysUserID);
		o.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Imp_ContractPOInvLineType o, long sysUserID) throws Exception {
		return createOrStore(stmt, o, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Imp_ContractPOInvLineType o, long sysUserID) throws Exception {
		createOrStore(stmt, o, sysUserID, false);
	}

	/**
	 * Imports the record: the purchase order of the number (the latest, where several contracts have one) gets the
	 * invoice line type and from then on keeps invoice line types of its own. The record ends imported (1) or in error
	 * (3) with the reason, stamped with the processing time.
	 *
	 * @return the record's new status
	 */
	@Override
	public int process(long id, long systemUserID) throws ServerArchipelException {
		Imp_ContractPOInvLineType o = new Imp_ContractPOInvLineType();
		o.setID(id);
		loadInfo(o);
		// A record already imported (status 1) is returned untouched, so processing it again
		// changes nothing.
		if (o.getStatus() == 1)
			return 1;
		// The highest CONTRACTPURCHASEORDER_ID with the number is taken; any result of 0 or below
		// counts as no purchase order.
		long poID = SqlHelper.queryLong(0, "select max(CONTRACTPURCHASEORDER_ID) from CONTRACTPURCHASEORDER where PURCHASEORDERNUMBER = ?", o.getPoNumber());
		// The line type ID is read back from INVOICELINETYPE to check that it exists; a record
		// without a line type gets 0 and fails below.
		long invLineTypeID = o.getInvLineType() == null ? 0
				: SqlHelper.queryLong(0, "select INVOICELINETYPE_ID from INVOICELINETYPE where INVOICELINETYPE_ID = ?", o.getInvLineType().getID());
		// The purchase order is checked first: with both missing, the message names the PO number,
		// for example "No purchase order 4711".
		String error = poID <= 0 ? "No purchase order " + o.getPoNumber() : invLineTypeID <= 0 ? "No invoice line type" : null;
		if (error == null) {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// The link is inserted only when absent, so two records for the same PO and line type
			// leave a single CONTRACTPOINVOICELINETYPE row.
			if (SqlHelper.queryLong(0, "select count(*) from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? and INVOICELINETYPE_ID = ?", poID,
					invLineTypeID) == 0)
				SqlHelper.execute("insert into CONTRACTPOINVOICELINETYPE (CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
						poID, invLineTypeID, systemUserID, now);
			// The flag is set even when the link already existed.
			SqlHelper.execute("update CONTRACTPURCHASEORDER set INVOICELINETYPESPERPO = 'Y' where CONTRACTPURCHASEORDER_ID = ?", poID);
		}
		// On success the message is null, which clears the error text of an earlier failed run.
		int status = error == null ? 1 : 3;
		SqlHelper.execute("update IMP_CONTRACTPOINVLINETYPE set STATUS = ?, MESSAGE = ?, PROCESSINGTIMESTAMP = ? where IMP_CONTRACTPOINVLINETYPE_ID = ?", status,
				error, new Timestamp(System.currentTimeMillis()), id);
		return status;
	}
}
