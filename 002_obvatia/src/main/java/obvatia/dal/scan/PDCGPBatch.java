package obvatia.dal.scan;

import obvatia.bl.scan.CGPBatch;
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
 * Delegate of CGPBatch (CGPBATCH).
 */
@Repository
public class PDCGPBatch extends PersistenceDelegate<CGPBatch> implements IPDCGPBatch {

	private static final String FIELDS = "CGPBATCH_ID";

	public PDCGPBatch() {
		CREATE = "insert into CGPBATCH (" + FIELDS + ") values (" + getParams(1) + ")";
		REMOVE = "delete from CGPBATCH where CGPBATCH_ID = ?";
		TABLENAME = "CGPBATCH";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CGPBATCH where CGPBATCH_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CGPBatch o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet: the table and CGPBatch do not match");
	}

	@Override
	public void store(PreparedStatement stmt, CGPBatch o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet: the table and CGPBatch do not match");
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CGPBatch o, long sysUserID) throws SQLException {
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CGPBatch o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, CGPBatch o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<CGPBatch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CGPBatch> result = new ArrayList<CGPBatch>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CGPBATCH"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CGPBATCH_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CGPBatch o = new CGPBatch();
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
	private ArrayList<CGPBatch> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CGPBatch> result = new ArrayList<CGPBatch>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CGPBatch o = new CGPBatch();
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
	public CGPBatch getLastBatch(long relatedWorkstationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public String determineHighestCGPBatchSequenceNumber(String year, String week, int region) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
