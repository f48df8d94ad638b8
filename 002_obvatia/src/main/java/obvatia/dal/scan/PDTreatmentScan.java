/*
 * Maps TreatmentScan objects to rows of TREATMENTSCAN: a treatment of a scan on a date, with its
 * treatment type and notes. The constructor fills the inherited statement strings. create, store
 * and loadInfo bind and read the columns in the order of FIELDS, and one bind method serves both
 * the insert and the update. getCollection lists rows by ID for selection criteria.
 * getCollectionForMaintainTreatmentScan returns the newest rows first, up to a row limit. The scan
 * and the treatment type are read back as objects that hold only their ID.
 */
package obvatia.dal.scan;

import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TreatmentScan;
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
 * The TreatmentScan rows of the TREATMENTSCAN table.
 */
@Repository
public class PDTreatmentScan extends PersistenceDelegate<TreatmentScan> implements IPDTreatmentScan {
	/**
	 * The order of these columns is the order of the insert parameters and of readDataIntoObject.
	 */
	private static final String FIELDS = "treatmentscan_id, notes, scan_id, treatmentdate, treatmenttype_id, systemuser_id, timestamp";

	public PDTreatmentScan() {
		TABLENAME = "TREATMENTSCAN";
		TABLENAME_ID = "TREATMENTSCAN_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into TREATMENTSCAN (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update TREATMENTSCAN set notes = ?, scan_id = ?, treatmentdate = ?, treatmenttype_id = ?, systemuser_id = ?, timestamp = ? where treatmentscan_id = ?";
		LOAD = "select " + FIELDS + " from TREATMENTSCAN where treatmentscan_id = ?";
		REMOVE = "delete from TREATMENTSCAN where treatmentscan_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from TREATMENTSCAN where treatmentscan_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, TreatmentScan obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getNotes());
		// A missing scan or treatment type is stored as SQL NULL, and readDataIntoObject turns
		// NULL back into a null reference.
		if (obj.getScan() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getScan().getID());
		// A null treatment date binds as null. Any other date is passed as a Timestamp, keeping
		// its time of day.
		stmt.setTimestamp(idx++, obj.getTreatmentDate() == null ? null : new Timestamp(obj.getTreatmentDate().getTime()));
		if (obj.getTreatmentType() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTreatmentType().getID());
		stmt.setLong(idx++, sysUserID);
		// The change time is the time of this write, not taken from the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, TreatmentScan obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setNotes(rs.getString(idx++));
		long scanID = rs.getLong(idx++);
		// wasNull must be checked right after getLong. getLong returns 0 for NULL, which would
		// otherwise become a Scan with ID 0.
		obj.setScan(rs.wasNull() ? null : new Scan(scanID));
		obj.setTreatmentDate(rs.getTimestamp(idx++));
		long treatmentTypeID = rs.getLong(idx++);
		obj.setTreatmentType(rs.wasNull() ? null : new TreatmentType(treatmentTypeID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, TreatmentScan obj, long sysUserID) throws Exception {
		// The ID is drawn before the insert and set on the object, so the caller sees it even
		// before the statement runs.
		long id = getTableNextID(Transaction.getConnection(), "TREATMENTSCAN");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, TreatmentScan obj, long sysUserID) throws Exception {
		// bind fills six columns: from index 1 it returns 7, where the ID of the where clause
		// goes. In create it starts at 2 and returns 8, after the seven insert placeholders.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update that changes no row means the ID is unknown, and it is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TreatmentScan obj) throws Exception {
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
	public ArrayList<TreatmentScan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + FIELDS + " from TREATMENTSCAN where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<TreatmentScan> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by treatmentscan_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<TreatmentScan> result = new ArrayList<TreatmentScan>();
			while (rs.next()) {
				TreatmentScan obj = new TreatmentScan();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only when the handler returns instead of throwing. The caller then gets
			// null, not an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "TREATMENTSCAN.TREATMENTSCAN_ID";
		if (property.equals("notes"))
			return "TREATMENTSCAN.NOTES";
		if (property.equals("scan"))
			return "TREATMENTSCAN.SCAN_ID";
		if (property.equals("treatmentDate"))
			return "TREATMENTSCAN.TREATMENTDATE";
		if (property.equals("treatmentType"))
			return "TREATMENTSCAN.TREATMENTTYPE_ID";
		// An unknown property is passed through unchanged and used as a column name.
		return property;
	}

	/** @return the treatment scans that match the criteria, at most maxNoOfRecords of them, the latest first */
	@Override
	public ArrayList getCollectionForMaintainTreatmentScan(SelectionCriteria sc, int maxNoOfRecords) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// The inner query sorts and the outer one limits with Oracle's rownum, so the limit
			// keeps the newest rows. For example, a limit of 50 gives the 50 latest treatment
			// dates, and ties go to the higher ID.
			stmt = Transaction.getConnection().prepareStatement("select * from (select " + FIELDS + " from TREATMENTSCAN where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by treatmentdate desc, treatmentscan_id desc) where rownum <= ?");
			// The limit's placeholder comes after all criteria variables. Without criteria it is
			// parameter 1; with criteria that bind two variables it is parameter 3.
			int idx = 1;
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
				idx += sc.getNoOfConditionsUsedToBindVariables();
			}
			stmt.setInt(idx, maxNoOfRecords);
			rs = stmt.executeQuery();
			ArrayList<TreatmentScan> result = new ArrayList<TreatmentScan>();
			while (rs.next()) {
				TreatmentScan obj = new TreatmentScan();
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
}
