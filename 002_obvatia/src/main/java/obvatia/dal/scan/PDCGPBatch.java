/*
 * Maps CGP batches to rows of CGPBATCH and back, each batch carrying a soil side and a clean side
 * with a workstation, a user and a timestamp. The constructor builds the statements from FIELDS.
 * create and store bind through bindValues, and loadInfo, getCollection and select read through
 * readDataIntoObject, all walking the fifteen columns in FIELDS order. getLastBatch finds the
 * latest soil batch of a workstation, and determineHighestCGPBatchSequenceNumber reads the
 * sequence part of the highest batch number under a year, week and region prefix.
 */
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CGPBatch (CGPBATCH).
 */
@Repository
public class PDCGPBatch extends PersistenceDelegate<CGPBatch> implements IPDCGPBatch {

	/**
	 * The statements and both helpers follow this column order, ID first and the user and
	 * timestamp last.
	 */
	private static final String FIELDS = "CGPBATCH_ID,BATCHNUMBER,CARTNUMBER,STATUS,WEIGHT,DISTRICT_ID,WASHINGPROCESS_ID,SOILWORKSTATION_ID,SOILSYSTEMUSER_ID,"
			+ "SOILTIMESTAMP,CLEANWORKSTATION_ID,CLEANSYSTEMUSER_ID,CLEANTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";

	public PDCGPBatch() {
		// Parameter 1 is the ID, and 2 to 15 are the values that bindValues binds.
		CREATE = "insert into CGPBATCH (" + FIELDS + ") values (" + getParams(15) + ")";
		// The ID goes last, at 15, the index bindValues returns when it starts at 1.
		STORE = "update CGPBATCH set BATCHNUMBER = ?, CARTNUMBER = ?, STATUS = ?, WEIGHT = ?, DISTRICT_ID = ?, WASHINGPROCESS_ID = ?, SOILWORKSTATION_ID = ?, "
				+ "SOILSYSTEMUSER_ID = ?, SOILTIMESTAMP = ?, CLEANWORKSTATION_ID = ?, CLEANSYSTEMUSER_ID = ?, CLEANTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where CGPBATCH_ID = ?";
		REMOVE = "delete from CGPBATCH where CGPBATCH_ID = ?";
		TABLENAME = "CGPBATCH";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CGPBATCH where CGPBATCH_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CGPBATCH where CGPBATCH_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CGPBatch o, long sysUserID) throws Exception {
		// The ID is set on the object before binding, so the caller holds it after the insert; the
		// index bindValues returns is not needed.
		long id = getTableNextID(Transaction.getConnection(), "CGPBATCH");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CGPBatch o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the ID is gone, and NO_DATA_FOUND reports that.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CGPBatch o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getBatchNumber());
		stmt.setInt(idx++, o.getCartNumber());
		stmt.setInt(idx++, o.getStatus());
		// The weight binds as a double, while batch and cart numbers bind as ints.
		stmt.setDouble(idx++, o.getWeight());
		setID(stmt, idx++, o.getDistrict());
		setID(stmt, idx++, o.getWashingProcess());
		setID(stmt, idx++, o.getSoilWorkstation());
		setID(stmt, idx++, o.getSoilSystemUser());
		// A null soil time binds as NULL; otherwise its milliseconds become a Timestamp, keeping
		// the time of day.
		stmt.setTimestamp(idx++, o.getSoilTimestamp() == null ? null : new Timestamp(o.getSoilTimestamp().getTime()));
		setID(stmt, idx++, o.getCleanWorkstation());
		setID(stmt, idx++, o.getCleanSystemUser());
		// The instanceof check binds NULL both for a missing clean time and for one that is not a
		// java.util.Date.
		stmt.setTimestamp(idx++, o.getCleanTimestamp() instanceof java.util.Date ? new Timestamp(((java.util.Date) o.getCleanTimestamp()).getTime()) : null);
		// The given user and the current time replace the object's own values on every write.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** binds the ID of the object (a persistent object, or none) */
	private static void setID(PreparedStatement stmt, int idx, Object po) throws SQLException {
		// Anything that is not a persistent object, null included, binds as NULL.
		if (po instanceof obvatia.bl.PersistentObject)
			stmt.setLong(idx, ((obvatia.bl.PersistentObject) po).getID());
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CGPBatch o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed in finally; the statement stays with the caller that
			// passed it.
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
		o.setBatchNumber(rs.getInt(idx++));
		o.setCartNumber(rs.getInt(idx++));
		o.setStatus(rs.getInt(idx++));
		o.setWeight(rs.getDouble(idx++));
		// getLong gives 0 for NULL, so wasNull right after it tells a missing reference from ID 0;
		// each reference is a stub that holds only the ID.
		long id = rs.getLong(idx++);
		o.setDistrict(rs.wasNull() ? null : new obvatia.bl.delivery.District(id));
		id = rs.getLong(idx++);
		o.setWashingProcess(rs.wasNull() ? null : new obvatia.bl.product.WashingProcess(id));
		id = rs.getLong(idx++);
		o.setSoilWorkstation(rs.wasNull() ? null : new obvatia.bl.applicationaccess.Workstation(id));
		id = rs.getLong(idx++);
		o.setSoilSystemUser(rs.wasNull() ? null : new obvatia.bl.applicationaccess.SysUserProfile(id));
		o.setSoilTimestamp(rs.getTimestamp(idx++));
		id = rs.getLong(idx++);
		o.setCleanWorkstation(rs.wasNull() ? null : new obvatia.bl.applicationaccess.Workstation(id));
		id = rs.getLong(idx++);
		o.setCleanSystemUser(rs.wasNull() ? null : new obvatia.bl.applicationaccess.SysUserProfile(id));
		o.setCleanTimestamp(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Returned so that a caller reading a wider row can go on with the columns after these
		// fifteen.
		return idx;
	}

	@Override
	public ArrayList<CGPBatch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CGPBatch> result = new ArrayList<CGPBatch>();
		try {
			// A null condition means the criteria restrict nothing, so the query has no where
			// clause and binds nothing.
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
			// Errors go to the exception handler; if it returns, the rows read up to the error are
			// returned.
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
			// Parameters bind by position from 1 with setObject, so their Java types choose the
			// SQL types.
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
		// the batch the workstation started last on the soil side
		ArrayList<CGPBatch> result = select("select " + FIELDS + " from CGPBATCH where SOILWORKSTATION_ID = ? order by CGPBATCH_ID desc", relatedWorkstationID);
		// Sorting by CGPBATCH_ID descending makes the highest ID the first row; a workstation with
		// no batch gives null.
		return result.isEmpty() ? null : result.get(0);
	}

	@Override
	public String determineHighestCGPBatchSequenceNumber(String year, String week, int region) throws ServerArchipelException {
		// a CGP batch number is the year, the week and the region followed by its sequence number: the highest sequence
		// number of the batches numbered so, "0" when there is none
		String prefix = year + week + region;
		// The prefix joins the three values as text, with the region in plain decimal. Numbers are
		// matched as text: like prefix% finds numbers starting with the prefix, and the length
		// condition drops a number that is the prefix alone. max compares the numbers themselves,
		// so with prefix 12345 the longer 1234512 beats 123459.
		Object highest = obvatia.dal.SqlHelper.value("select max(BATCHNUMBER) from CGPBATCH where cast(BATCHNUMBER as varchar2(20)) like ? "
				+ "and length(cast(BATCHNUMBER as varchar2(20))) > ?", prefix + "%", prefix.length());
		// The digits after the prefix are parsed as a long, dropping leading zeros: 12345007 gives
		// "7" and 1234512 gives "12".
		return highest == null ? "0" : String.valueOf(Long.parseLong(highest.toString().substring(prefix.length())));
	}
}
