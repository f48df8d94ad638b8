package obvatia.dal.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.BatchJob;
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
 * Delegate of BatchJob (BATCHJOB).
 */
@Repository
public class PDBatchJob extends PersistenceDelegate<BatchJob> implements IPDBatchJob {

	private static final String FIELDS = "BATCHJOB_ID,BATCHNUMBER,STATUS,WORKSTATION_ID";

	public PDBatchJob() {
		CREATE = "insert into BATCHJOB (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update BATCHJOB set BATCHNUMBER = ?, STATUS = ?, WORKSTATION_ID = ? where BATCHJOB_ID = ?";
		REMOVE = "delete from BATCHJOB where BATCHJOB_ID = ?";
		TABLENAME = "BATCHJOB";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BATCHJOB where BATCHJOB_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, BatchJob o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "BATCHJOB");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BatchJob o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, BatchJob o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getBatchnumber());
		stmt.setInt(idx++, o.getStatus());
		if (o.getWorkstation() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWorkstation().getID());
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BatchJob o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, BatchJob o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setBatchnumber(rs.getLong(idx++));
		o.setStatus(rs.getInt(idx++));
		long workstationID = rs.getLong(idx++);
		o.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		return idx;
	}

	@Override
	public ArrayList<BatchJob> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BatchJob> result = new ArrayList<BatchJob>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from BATCHJOB"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by BATCHJOB_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BatchJob o = new BatchJob();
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
	private ArrayList<BatchJob> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BatchJob> result = new ArrayList<BatchJob>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BatchJob o = new BatchJob();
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
	public long getNextFreeBatchNumber(int prefix, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void cleanUpNotUsedAndNotClosedBatchJobs() throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList loadAllBatchJobs(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean hasBatchJobContentsNewOrInProgress(long batchJobID) throws ServerArchipelException {
		// contents of status 2 or lower (new or in progress)
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from BATCHJOBCONTENT where BATCHJOB_ID = ? and STATUS <= 2");
			stmt.setObject(1, batchJobID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void setPlantID(long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public BatchJob getFirstFreeBatchJob(long arg0, int arg1) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public BatchJob getFirstFreeBatchJob(long arg0, long arg1) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
