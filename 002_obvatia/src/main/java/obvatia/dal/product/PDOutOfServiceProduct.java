/*
 * Reads and writes OUTOFSERVICEPRODUCT rows and answers whether a stock reservation per grade is
 * currently out of service. Create, store, load and the criteria query all share one column
 * layout, FIELDS, with the ID first: bindValues fills the five value columns and
 * readDataIntoObject reads all six back. The constructor hands the base class its statements, its
 * table names and a lock query on SYSTEMUSER_ID and TIMESTAMP. isOutOfServiceSRG looks only at the
 * reservation's row with the highest sequence number.
 */
package obvatia.dal.product;

import obvatia.bl.product.OutOfServiceProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of OutOfServiceProduct (OUTOFSERVICEPRODUCT).
 */
@Repository
public class PDOutOfServiceProduct extends PersistenceDelegate<OutOfServiceProduct> implements IPDOutOfServiceProduct {

	/**
	 * The ID comes first, then the values in the order bindValues binds them; the insert, the load
	 * and the queries all depend on this order.
	 */
	private static final String FIELDS = "OUTOFSERVICEPRODUCT_ID,STATUS,OUTOFSERVICEDATE,REMARK,SYSTEMUSER_ID,TIMESTAMP";

	public PDOutOfServiceProduct() {
		// The insert columns are FIELDS in order, so the ID is parameter 1 and the values follow
		// from 2.
		CREATE = "insert into OUTOFSERVICEPRODUCT (" + FIELDS + ") values (" + getParams(6) + ")";
		// The update lists the five values first and the key last, so store binds the values from
		// 1 and the ID at 6.
		STORE = "update OUTOFSERVICEPRODUCT set STATUS = ?, OUTOFSERVICEDATE = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where OUTOFSERVICEPRODUCT_ID = ?";
		REMOVE = "delete from OUTOFSERVICEPRODUCT where OUTOFSERVICEPRODUCT_ID = ?";
		TABLENAME = "OUTOFSERVICEPRODUCT";
		TABLENAME_ID = "OUTOFSERVICEPRODUCT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from OUTOFSERVICEPRODUCT where OUTOFSERVICEPRODUCT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from OUTOFSERVICEPRODUCT where OUTOFSERVICEPRODUCT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, OutOfServiceProduct o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "OUTOFSERVICEPRODUCT");
		o.setID(id);
		stmt.setLong(1, id);
		// bindValues fills parameters 2 to 6 after the new ID.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OutOfServiceProduct o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// bindValues returns 6 here, the key's place in the update.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, OutOfServiceProduct o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getStatus());
		// A missing date is bound as a NULL timestamp; otherwise the date's milliseconds give the
		// timestamp.
		stmt.setTimestamp(idx++, o.getOutOfServiceDate() == null ? null : new java.sql.Timestamp(o.getOutOfServiceDate().getTime()));
		stmt.setString(idx++, o.getRemark());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OutOfServiceProduct o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reading starts at column 1 because the ID is part of FIELDS and is read back too.
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, OutOfServiceProduct o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setStatus(rs.getInt(idx++));
		o.setOutOfServiceDate(rs.getTimestamp(idx++));
		o.setRemark(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<OutOfServiceProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OutOfServiceProduct> result = new ArrayList<OutOfServiceProduct>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The where clause is added only when the criteria yield one, and its variables are
			// bound only then; rows come in ID order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from OUTOFSERVICEPRODUCT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by OUTOFSERVICEPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OutOfServiceProduct o = new OutOfServiceProduct();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Properties are passed through unchanged, so the criteria must already use column names.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<OutOfServiceProduct> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OutOfServiceProduct> result = new ArrayList<OutOfServiceProduct>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// JDBC parameters are 1-based, so value i goes to i + 1, and setObject lets the driver
			// pick the type from each value.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OutOfServiceProduct o = new OutOfServiceProduct();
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

	/** whether the stock reservation per grade is out of service: status 1 in its row with the highest sequence number */
	@Override
	public boolean isOutOfServiceSRG(long srgID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STATUS from OUTOFSERVICEPRODUCT where STOCKRESERVATIONPERGRADE_ID = ?"
					+ " and SEQUENCENUMBER = (select max(SEQUENCENUMBER) from OUTOFSERVICEPRODUCT where STOCKRESERVATIONPERGRADE_ID = ?)");
			// The same ID is bound twice, once for the outer filter and once for the subquery that
			// finds the highest SEQUENCENUMBER.
			stmt.setLong(1, srgID);
			stmt.setLong(2, srgID);
			rs = stmt.executeQuery();
			// No row for the reservation means false. If several rows share the top sequence
			// number, only the first one read is checked.
			return rs.next() && rs.getInt(1) == 1;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// When the query fails and the handler returns, the answer is false.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
