/*
 * Persists SterilizationRunPerCRB records in STERILIZATIONRUNPERCRB, where each row holds an
 * optional cleanroom batch reference together with the user and time of the last write. create and
 * store both use bindValues, so their value columns are bound in one order, with create putting
 * the new ID first and store putting it last for the where clause. loadInfo and getCollection both
 * map rows through readDataIntoObject, which takes a start index and returns the index after its
 * columns. The constructor also sets a locking query on the user and timestamp columns for the
 * base class.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.SterilizationRunPerCRB;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.dal.DbUtils;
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
 * Delegate of SterilizationRunPerCRB (STERILIZATIONRUNPERCRB).
 */
@Repository
public class PDSterilizationRunPerCRB extends PersistenceDelegate<SterilizationRunPerCRB> implements IPDSterilizationRunPerCRB {

	/**
	 * The user and timestamp columns come before the batch column here, and bindValues and
	 * readDataIntoObject both follow this order.
	 */
	private static final String FIELDS = "STERILIZATIONRUNPERCRB_ID,SYSTEMUSER_ID,TIMESTAMP,CLEANROOMBATCH_ID";

	public PDSterilizationRunPerCRB() {
		// This column list is written out instead of using FIELDS, so it has to be kept identical
		// to FIELDS by hand.
		CREATE = "insert into STERILIZATIONRUNPERCRB (STERILIZATIONRUNPERCRB_ID,SYSTEMUSER_ID,TIMESTAMP,CLEANROOMBATCH_ID) values (" + getParams(4) + ")";
		// The value columns are listed in bindValues order with the ID last, matching how store
		// binds them.
		STORE = "update STERILIZATIONRUNPERCRB set SYSTEMUSER_ID = ?, TIMESTAMP = ?, CLEANROOMBATCH_ID = ? where STERILIZATIONRUNPERCRB_ID = ?";
		REMOVE = "delete from STERILIZATIONRUNPERCRB where STERILIZATIONRUNPERCRB_ID = ?";
		TABLENAME = "STERILIZATIONRUNPERCRB";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from STERILIZATIONRUNPERCRB where STERILIZATIONRUNPERCRB_ID = ?";
		// select ... for update locks the row until the transaction ends and returns its user and
		// timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STERILIZATIONRUNPERCRB where STERILIZATIONRUNPERCRB_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SterilizationRunPerCRB o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "STERILIZATIONRUNPERCRB");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The returned index is not needed because the insert has no parameter after the values,
		// which fill positions 2 to 4.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SterilizationRunPerCRB o, long sysUserID) throws Exception {
		// Starting at 1, the values fill positions 1 to 3, and the ID goes at the returned index,
		// 4.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SterilizationRunPerCRB o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// A missing batch is written as SQL NULL.
		if (o.getCleanroomBatch() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCleanroomBatch().getID());
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SterilizationRunPerCRB o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, SterilizationRunPerCRB o, int idx) throws SQLException {
		// Starting at idx 1, this reads columns 1 to 4 and returns 5, so a caller whose rows carry
		// more columns can keep reading after these.
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// getLong gives 0 for NULL, so wasNull decides whether a batch object is built.
		long cleanroomBatchID = rs.getLong(idx++);
		o.setCleanroomBatch(rs.wasNull() ? null : new CleanroomBatch(cleanroomBatchID));
		return idx;
	}

	@Override
	public ArrayList<SterilizationRunPerCRB> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SterilizationRunPerCRB> result = new ArrayList<SterilizationRunPerCRB>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from STERILIZATIONRUNPERCRB"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STERILIZATIONRUNPERCRB_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID 0 given here is replaced by readDataIntoObject.
				SterilizationRunPerCRB o = new SterilizationRunPerCRB(0);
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
		// Property names pass through unchanged, so selection criteria have to name the table's
		// columns directly.
		return property;
	}
}
