/*
 * Maps WORKORDERSHIPPINGINFO rows to WorkOrderShippingInfo objects through the generic
 * PersistenceDelegate. The constructor fills the inherited SQL strings, and create, store and
 * loadInfo bind their parameters in the order those strings expect. Writes stamp the user and the
 * server time through bindValues. Every read of FIELDS goes through readDataIntoObject.
 * createWOShippingInfoFromPOAddressInfo writes its own insert, which ties a work order to a
 * purchase order's address info.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.bl.garment.WorkOrderShippingInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WorkOrderShippingInfo (WORKORDERSHIPPINGINFO).
 */
@Repository
public class PDWorkOrderShippingInfo extends PersistenceDelegate<WorkOrderShippingInfo> implements IPDWorkOrderShippingInfo {

	private static final String FIELDS = "WORKORDERSHIPPINGINFO_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDWorkOrderShippingInfo() {
		// The three columns of FIELDS are bound in order: the ID at 1, then the user and the
		// timestamp at 2 and 3.
		CREATE = "insert into WORKORDERSHIPPINGINFO (" + FIELDS + ") values (" + getParams(3) + ")";
		// The ID comes last here, after the user and timestamp, which is why store binds the key
		// at the index that bindValues returns.
		STORE = "update WORKORDERSHIPPINGINFO set SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERSHIPPINGINFO_ID = ?";
		REMOVE = "delete from WORKORDERSHIPPINGINFO where WORKORDERSHIPPINGINFO_ID = ?";
		TABLENAME = "WORKORDERSHIPPINGINFO";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WORKORDERSHIPPINGINFO where WORKORDERSHIPPINGINFO_ID = ?";
		// "for update" locks the row for the rest of the transaction while its user and timestamp
		// are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERSHIPPINGINFO where WORKORDERSHIPPINGINFO_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WorkOrderShippingInfo o, long sysUserID) throws Exception {
		// The ID is drawn from the table sequence on the transaction's connection and written back
		// to the object, so the caller holds the new key.
		long id = getTableNextID(Transaction.getConnection(), "WORKORDERSHIPPINGINFO");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Starts at 2 because the ID took slot 1, so the user goes to 2 and the timestamp to 3.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrderShippingInfo o, long sysUserID) throws Exception {
		// bindValues fills slots 1 and 2 and returns 3, the slot of the where-clause ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID, which is reported as an SQLException
		// carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WorkOrderShippingInfo o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at binding time; the object's own timestamp is not
		// used.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrderShippingInfo o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the first row is read, since the ID is the key.
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WorkOrderShippingInfo o, int idx) throws SQLException {
		// The read order must match FIELDS. Starting at idx 1 it returns 4, so a wider select can
		// go on reading after these columns.
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WorkOrderShippingInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderShippingInfo> result = new ArrayList<WorkOrderShippingInfo>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria the whole table is selected; ordering by ID keeps the result order
			// stable.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WORKORDERSHIPPINGINFO"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WORKORDERSHIPPINGINFO_ID");
			// Criteria are bound only when they produced a where clause, because otherwise the
			// statement has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderShippingInfo o = new WorkOrderShippingInfo();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WorkOrderShippingInfo> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		// Parameters are bound by position starting at 1. The statement must select FIELDS from
		// column 1 on, as readDataIntoObject expects.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderShippingInfo> result = new ArrayList<WorkOrderShippingInfo>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderShippingInfo o = new WorkOrderShippingInfo();
				readDataIntoObject(rs, o, 1);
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
	public WorkOrderShippingInfo createWOShippingInfoFromPOAddressInfo(long woID, PurchaseOrderAddressInfo poai) throws ServerArchipelException {
		// the work order ships to the address of its internal purchase order: its shipping info refers
		// to the purchase order's address info (whose ID is the purchase order header's)
		WorkOrderShippingInfo info = new WorkOrderShippingInfo();
		try {
			// The ID is drawn before the insert so that the returned object carries it.
			info.setID(getTableNextID(Transaction.getConnection(), "WORKORDERSHIPPINGINFO"));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// Only the ID is set on the returned object; the work order and purchase order references
		// exist only in the row. The user comes from getSysUserID.
		SqlHelper.execute("insert into WORKORDERSHIPPINGINFO (WORKORDERSHIPPINGINFO_ID, WORKORDER_ID, PURCHASEORDERHEADER_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?)", info.getID(), woID, poai.getID(), getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()));
		return info;
	}
}
