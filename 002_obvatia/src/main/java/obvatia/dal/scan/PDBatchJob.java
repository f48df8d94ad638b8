/*
 * Maps batch jobs to rows of BATCHJOB and back. The constructor builds the insert, update, delete
 * and load statements from one column list. create and store bind an object's values through
 * bindValues, and loadInfo and the query methods turn rows back into objects through
 * readDataIntoObject. Both helpers walk parameters and columns in FIELDS order, so the three must
 * change together. Further queries find free batch numbers, open jobs of a department or
 * workstation, and unused jobs to delete; loadAllBatchJobs keeps to the plant that setPlantID set
 * before it is called.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.BatchJob;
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
 * Delegate of BatchJob (BATCHJOB).
 */
@Repository
public class PDBatchJob extends PersistenceDelegate<BatchJob> implements IPDBatchJob {

	/**
	 * Also the select list of every query here; readDataIntoObject reads these columns by position
	 * from 1 on, ID first.
	 */
	private static final String FIELDS = "BATCHJOB_ID,BATCHNUMBER,STATUS,WORKSTATION_ID,PLANT_ID,PLANTDEPARTMENT_ID,CREATIONDATE,YEAR,USEATWORKSTATION";

	/** the plant that loadAllBatchJobs keeps to; -1 for every plant */
	private long plantID = -1;

	public PDBatchJob() {
		// Nine placeholders: the ID at 1, then the eight values bindValues binds in FIELDS order.
		CREATE = "insert into BATCHJOB (" + FIELDS + ") values (" + getParams(9) + ")";
		// The ID comes last here, so store binds the values from 1 and the ID at the index
		// bindValues returns, which is 9.
		STORE = "update BATCHJOB set BATCHNUMBER = ?, STATUS = ?, WORKSTATION_ID = ?, PLANT_ID = ?, PLANTDEPARTMENT_ID = ?, CREATIONDATE = ?, YEAR = ?, "
				+ "USEATWORKSTATION = ? where BATCHJOB_ID = ?";
		REMOVE = "delete from BATCHJOB where BATCHJOB_ID = ?";
		TABLENAME = "BATCHJOB";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BATCHJOB where BATCHJOB_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, BatchJob o, long sysUserID) throws Exception {
		// The ID is taken from getTableNextID and put on the object before binding, so the caller
		// holds it once the insert has run.
		long id = getTableNextID(Transaction.getConnection(), "BATCHJOB");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Binding starts at 2 because the ID fills parameter 1; the returned index is not needed
		// here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BatchJob o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is not in the table; the vendor code NO_DATA_FOUND marks
		// that case for the exception handling.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, BatchJob o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getBatchnumber());
		stmt.setInt(idx++, o.getStatus());
		// A missing workstation, plant or department is bound as SQL NULL rather than ID 0, so
		// readDataIntoObject turns it back into null.
		if (o.getWorkstation() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWorkstation().getID());
		}
		if (o.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getPlant().getID());
		if (o.getPlantDepartment() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getPlantDepartment().getID());
		// The date is converted to java.sql.Date for setDate; a null date stays null.
		stmt.setDate(idx++, o.getCreationDate() == null ? null : new java.sql.Date(o.getCreationDate().getTime()));
		stmt.setInt(idx++, o.getYear());
		stmt.setString(idx++, o.getUseAtWorkstation());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BatchJob o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed in finally; the statement stays with the caller that
			// passed it.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row fails the load with the same NO_DATA_FOUND code that store uses.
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
		// getLong gives 0 for NULL, so wasNull right after it tells a missing reference from ID 0;
		// the object gets only a stub that holds the ID.
		long workstationID = rs.getLong(idx++);
		o.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		long id = rs.getLong(idx++);
		o.setPlant(rs.wasNull() ? null : new obvatia.bl.plant.Plant(id));
		id = rs.getLong(idx++);
		o.setPlantDepartment(rs.wasNull() ? null : new obvatia.bl.plant.PlantDepartment(id));
		o.setCreationDate(rs.getDate(idx++));
		o.setYear(rs.getInt(idx++));
		o.setUseAtWorkstation(rs.getString(idx++));
		// Returned so that a caller reading a wider row can go on with the columns after these
		// nine.
		return idx;
	}

	@Override
	public ArrayList<BatchJob> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BatchJob> result = new ArrayList<BatchJob>();
		try {
			// A null condition means the criteria restrict nothing, so the query has no where
			// clause and binds nothing.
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
			// Errors go to the exception handler; if it returns, the rows read up to the error are
			// returned.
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
				// Parameters bind by position from 1 with setObject, so their Java types choose
				// the SQL types.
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

	/**
	 * Example: prefix 5 searches 5001 to 5999 within the plant, and a highest number of 5007 gives
	 * 5008. The 1000L keeps the arithmetic in long, so a large prefix does not overflow int.
	 */
	@Override
	public long getNextFreeBatchNumber(int prefix, long plantID) throws ServerArchipelException {
		// the numbers of a prefix run from prefix * 1000 + 1 on, per plant
		return obvatia.dal.SqlHelper.queryLong(prefix * 1000L, "select max(BATCHNUMBER) from BATCHJOB where PLANT_ID = ? and BATCHNUMBER between ? and ?",
				plantID, prefix * 1000L + 1, prefix * 1000L + 999) + 1;
	}

	/**
	 * Example: a job from an earlier day with status 1 and no BATCHJOBCONTENT row is deleted,
	 * while a job from today, a closed job or a job with contents stays. nvl makes a job with no
	 * status count as not closed.
	 */
	@Override
	public void cleanUpNotUsedAndNotClosedBatchJobs() throws ServerArchipelException {
		// the batch jobs of earlier days that are not closed (status 3) and have no contents
		obvatia.dal.SqlHelper.execute("delete from BATCHJOB B where nvl(B.STATUS, 0) <> 3 and B.CREATIONDATE < trunc(sysdate) "
				+ "and not exists (select 1 from BATCHJOBCONTENT C where C.BATCHJOB_ID = B.BATCHJOB_ID)");
	}

	/**
	 * The result depends on the plantID field, which setPlantID sets on this instance and which
	 * stays for later calls; -1 turns the plant condition off.
	 */
	@Override
	public ArrayList loadAllBatchJobs(SelectionCriteria sc) throws ServerArchipelException {
		// the batch jobs of the selection (plant, plant department, status) of the plant set, in order of number
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BatchJob> result = new ArrayList<BatchJob>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from BATCHJOB where (PLANT_ID = ? or ? = -1)"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by BATCHNUMBER, BATCHJOB_ID");
			// The plant ID fills both placeholders of (PLANT_ID = ? or ? = -1), so the criteria's
			// own parameters start at 3.
			stmt.setLong(1, plantID);
			stmt.setLong(2, plantID);
			if (sqlWhere != null)
				doBindVariables(3, stmt, sc);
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
	public boolean hasBatchJobContentsNewOrInProgress(long batchJobID) throws ServerArchipelException {
		// contents of status 2 or lower (new or in progress)
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One matching row is enough, so the query selects a constant and the result is just
			// whether a first row exists.
			stmt = Transaction.getConnection().prepareStatement("select 1 from BATCHJOBCONTENT where BATCHJOB_ID = ? and STATUS <= 2");
			stmt.setObject(1, batchJobID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception ex) {
			// Reached only if the handler returns instead of throwing; the method then answers
			// false.
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void setPlantID(long plantID) throws ServerArchipelException {
		this.plantID = plantID;
	}

	@Override
	public BatchJob getFirstFreeBatchJob(long plantDepartmentID, int workstationID) throws ServerArchipelException {
		// The int workstation ID is widened to long and handled by the long overload.
		return getFirstFreeBatchJob(plantDepartmentID, (long) workstationID);
	}

	@Override
	public BatchJob getFirstFreeBatchJob(long plantDepartmentID, long workstationID) throws ServerArchipelException {
		// the first open batch job (status 1 or 2) of the plant department: for -1 one that is not kept to a workstation,
		// else one of the workstation
		ArrayList<BatchJob> result = workstationID == -1
				? select("select " + FIELDS + " from BATCHJOB where PLANTDEPARTMENT_ID = ? and STATUS in (1, 2) and nvl(USEATWORKSTATION, 'N') <> 'Y' "
						+ "order by BATCHNUMBER, BATCHJOB_ID", plantDepartmentID)
				: select("select " + FIELDS + " from BATCHJOB where PLANTDEPARTMENT_ID = ? and STATUS in (1, 2) and WORKSTATION_ID = ? "
						+ "order by BATCHNUMBER, BATCHJOB_ID", plantDepartmentID, workstationID);
		// Ordering by number and then ID makes the first row the lowest-numbered open job; no
		// match gives null.
		return result.isEmpty() ? null : result.get(0);
	}
}
