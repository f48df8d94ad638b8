/*
 * Maps rows of ABSLOGPROCESSJOBPART to AbsLogProcessJobPart objects, the same way as the line
 * delegate: FIELDS gives one order for insert, load and readDataIntoObject, and bind writes the
 * columns after the ID. getCollection joins each part to its job and plant process, so selection
 * criteria can name job columns; getDBColumnByProperty maps those names to the aliases A and pp.
 * loadDetails fills a part with its lines from ABSLOGPROCESSJOBLINE, and loadAbsLogProcessJobParts
 * runs it once for each part of a job. The private select helper turns any statement that selects
 * FIELDS into objects.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.DbUtils;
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
 * The parts (subprocesses) of the log of a process job, with their lines.
 */
@Repository
public class PDAbsLogProcessJobPart extends PersistenceDelegate<AbsLogProcessJobPart> implements IPDAbsLogProcessJobPart {
	private static final String FIELDS = "abslogprocessjobpart_id,abslogprocessjob_id,processname,systemuser_id,timestamp";

	public PDAbsLogProcessJobPart() {
		TABLENAME = "ABSLOGPROCESSJOBPART";
		TABLE_FIELDS = FIELDS;
		// The count 5 must equal the number of columns in FIELDS, with the ID first as create
		// binds it.
		CREATE = "insert into ABSLOGPROCESSJOBPART (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update ABSLOGPROCESSJOBPART set abslogprocessjob_id = ?, processname = ?, systemuser_id = ?, timestamp = ? where abslogprocessjobpart_id = ?";
		LOAD = "select " + FIELDS + " from ABSLOGPROCESSJOBPART where abslogprocessjobpart_id = ?";
		REMOVE = "delete from ABSLOGPROCESSJOBPART where abslogprocessjobpart_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ABSLOGPROCESSJOBPART where abslogprocessjobpart_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, AbsLogProcessJobPart obj, long sysUserID) throws SQLException {
		if (obj.getAbsLogProcessJob() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getAbsLogProcessJob().getID());
		stmt.setString(idx++, obj.getProcessName());
		stmt.setLong(idx++, sysUserID);
		// The stored time is always the current server time, not the object's timestamp.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AbsLogProcessJobPart obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long abslogprocessjobID = rs.getLong(idx++);
		// wasNull is checked before the next read, so a NULL job becomes null and not a job with
		// ID 0.
		obj.setAbsLogProcessJob(rs.wasNull() ? null : new AbsLogProcessJob(abslogprocessjobID));
		obj.setProcessName(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, AbsLogProcessJobPart obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ABSLOGPROCESSJOBPART");
		stmt.setLong(1, id);
		// bind starts after the ID at 2: job 2, name 3, user 4, time 5.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AbsLogProcessJobPart obj, long sysUserID) throws Exception {
		// bind fills 1 to 4 and returns 5, the ID placeholder of the where clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLogProcessJobPart obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<AbsLogProcessJobPart> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The statement below reads each row with readDataIntoObject from index 1, so the
			// columns selected for alias p must come in FIELDS order. The left outer joins keep
			// parts whose job or plant process row is missing; a condition on those job columns
			// then sees NULL there.
			String sqlWhere = getSQLWhere(sc);
			// the start, plant, dialog, process and mobile device of the conditions are the job's (see getDBColumnByProperty)
			stmt = Transaction.getConnection().prepareStatement("select " + getTableFields("p") + " from ABSLOGPROCESSJOBPART p "
					+ "left outer join ABSLOGPROCESSJOB A on A.abslogprocessjob_id = p.abslogprocessjob_id "
					+ "left outer join PLANTPROCESS pp on pp.plantprocess_id = A.plantprocess_id where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by p.abslogprocessjobpart_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<AbsLogProcessJobPart> result = new ArrayList<AbsLogProcessJobPart>();
			while (rs.next()) {
				AbsLogProcessJobPart obj = new AbsLogProcessJobPart();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Callers get null, not an empty list, when handle returns after a failure.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<AbsLogProcessJobPart> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The statement must select the columns of FIELDS in order, since each row is read
			// with readDataIntoObject from index 1.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<AbsLogProcessJobPart> result = new ArrayList<AbsLogProcessJobPart>();
			while (rs.next()) {
				AbsLogProcessJobPart obj = new AbsLogProcessJobPart();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The part's own columns carry the prefix p because getCollection joins other tables into
		// the same statement.
		if (property.equals("id"))
			return "p.ABSLOGPROCESSJOBPART_ID";
		if (property.equals("absLogProcessJob"))
			return "p.ABSLOGPROCESSJOB_ID";
		if (property.equals("processName"))
			return "p.PROCESSNAME";
		// the names of the job's columns that JProcessLog selects on, as PDAbsLogProcessJob maps them
		if (property.equals("PLANT"))
			return "A.PLANT_ID";
		if (property.equals("START_TIMESTAMP"))
			return "A.STARTTIMESTAMP";
		if (property.equals("END_TIMESTAMP"))
			return "A.ENDTIMESTAMP";
		if (property.equals("DIALOG"))
			return "A.DIALOG_ID";
		if (property.equals("PROCESS_ID"))
			return "pp.PROCESS_ID";
		if (property.equals("MOBILEDEVICE_ID"))
			return "A.MOBILEDEVICE_ID";
		// Any other property is taken as a column of the part's own table.
		return "p." + property;
	}

	/** loads the lines of the part */
	@Override
	public void loadDetails(AbsLogProcessJobPart obj) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The part column is not selected: each line is given the loaded part object itself,
			// so the lines and the part share one instance.
			stmt = Transaction.getConnection().prepareStatement("select abslogprocessjobline_id, message, priority, systemuser_id, timestamp "
					+ "from ABSLOGPROCESSJOBLINE where abslogprocessjobpart_id = ? order by abslogprocessjobline_id");
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			ArrayList<AbsLogProcessJobLine> lines = new ArrayList<AbsLogProcessJobLine>();
			while (rs.next()) {
				AbsLogProcessJobLine line = new AbsLogProcessJobLine();
				line.setID(rs.getLong(1));
				line.setAbsLogProcessJobPart(obj);
				line.setMessage(rs.getString(2));
				line.setPriority(rs.getInt(3));
				line.setSystemUserID(rs.getLong(4));
				line.setTimestamp(rs.getTimestamp(5));
				lines.add(line);
			}
			// On a failure that handle does not rethrow, the part's lines are left as they were.
			obj.setAllAbsLogProcessJobLines(lines);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the parts of the job, each with its lines */
	@Override
	public ArrayList loadAbsLogProcessJobParts(long abslogprocessjob_id) throws ServerArchipelException {
		// One query reads the parts, then loadDetails runs one more query for each part.
		ArrayList<AbsLogProcessJobPart> parts = select("select " + FIELDS + " from ABSLOGPROCESSJOBPART where abslogprocessjob_id = ? "
				+ "order by abslogprocessjobpart_id", abslogprocessjob_id);
		// select returns null after a handled failure, and that null is passed on to the caller.
		if (parts != null)
			for (AbsLogProcessJobPart part : parts)
				loadDetails(part);
		return parts;
	}

	/**
	 * @param dialog_id the dialog of the jobs, 0 or less for any
	 * @param process_id the process of the jobs' plant process, 0 or less for any
	 * @param mobiledevice_id the mobile device of the jobs, 0 or less for any
	 * @param fromDate the jobs started from then on
	 * @return the parts of the jobs, without their lines
	 */
	@Override
	public ArrayList getSubProcessNameForLog(long dialog_id, long process_id, long mobiledevice_id, Timestamp fromDate)
			throws ServerArchipelException {
		// Each filter binds its value twice, first for the ? <= 0 test that switches the filter
		// off and then for the comparison. A dialog_id of 0 makes the first test true and matches
		// any dialog; a dialog_id of 7 requires j.dialog_id = 7. The arguments must therefore come
		// as dialog, dialog, process, process, device, device, fromDate. The plain join leaves out
		// parts that have no job.
		return select("select " + getTableFields("p") + " from ABSLOGPROCESSJOBPART p, ABSLOGPROCESSJOB j "
				+ "where j.abslogprocessjob_id = p.abslogprocessjob_id and (? <= 0 or j.dialog_id = ?) "
				+ "and (? <= 0 or j.plantprocess_id in (select pp.plantprocess_id from PLANTPROCESS pp where pp.process_id = ?)) and (? <= 0 or j.mobiledevice_id = ?) and j.starttimestamp >= ? "
				+ "order by p.abslogprocessjobpart_id", dialog_id, dialog_id, process_id, process_id, mobiledevice_id, mobiledevice_id, fromDate);
	}
}
