/*
 * Maps the links between a workstation and its special scans to WORKSTATIONSPECIALSCANS rows, as a
 * PDPOChild delegate whose parent is the workstation, and also reads the special scans themselves.
 * create and store take the parent ID and write it onto the object before bindValues binds
 * workstation, scan, user and time in the column order of FIELDS. readDataIntoObject gives each
 * link a scan holding only its ID, and loadAll replaces that stub with the scan loaded through
 * getSpecialScan. Every scan query starts from SPECIAL_SCANS, and specialScans turns its rows into
 * objects.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WorkstationSpecialScans (WORKSTATIONSPECIALSCANS), the special scans of a workstation.
 */
@Repository
public class PDWorkstationSpecialScans extends PDPOChild<WorkstationSpecialScans> implements IPDWorkstationSpecialScans {

	private static final String FIELDS = "WORKSTATIONSPECIALSCANS_ID,WORKSTATION_ID,SPECIALSCAN_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDWorkstationSpecialScans() {
		super("insert into WORKSTATIONSPECIALSCANS (" + FIELDS + ") values (" + getParams(5) + ")",
				"update WORKSTATIONSPECIALSCANS set WORKSTATION_ID = ?, SPECIALSCAN_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATIONSPECIALSCANS_ID = ?",
				"delete from WORKSTATIONSPECIALSCANS where WORKSTATIONSPECIALSCANS_ID = ?");
		TABLENAME = "WORKSTATIONSPECIALSCANS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WORKSTATIONSPECIALSCANS where WORKSTATIONSPECIALSCANS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKSTATIONSPECIALSCANS where WORKSTATIONSPECIALSCANS_ID = ? for update";
	}

	@Override
	public ArrayList<WorkstationSpecialScans> loadAll(long parentID) throws ServerArchipelException {
		ArrayList<WorkstationSpecialScans> rows = select("select " + FIELDS + " from WORKSTATIONSPECIALSCANS where WORKSTATION_ID = ? order by WORKSTATIONSPECIALSCANS_ID", parentID);
		// the workstation's grid shows each row's special scan by its transaction type, which readDataIntoObject leaves out
		for (WorkstationSpecialScans o : rows) {
			// Each row costs one more query. A link whose scan row is not found keeps its ID-only
			// stub instead of becoming null.
			SpecialScan scan = o.getSpecialScan() == null ? null : getSpecialScan(o.getSpecialScan().getID());
			if (scan != null) {
				o.setSpecialScan(scan);
			}
		}
		return rows;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WorkstationSpecialScans o, long sysUserID) throws Exception {
		// The key is fetched and set on the object, and the parent ID overwrites whatever
		// workstation the object held, so a link is always written under the parent it is created
		// for.
		long id = getTableNextID(Transaction.getConnection(), "WORKSTATIONSPECIALSCANS");
		o.setID(id);
		o.setWorkstationID(parentID);
		stmt.setLong(1, id);
		// From index 2, bindValues fills placeholders 2 to 5 (workstation, scan, user, time) after
		// the ID on 1.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WorkstationSpecialScans o, long sysUserID) throws Exception {
		o.setWorkstationID(parentID);
		// Binding from 1 uses placeholders 1 to 4 and returns 5, the ID placeholder in the where
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The cast throws ClassCastException for any object that is not a WorkstationSpecialScans.
		return ((WorkstationSpecialScans) po).getWorkstationID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object still yields a message, just without an ID.
		return "WorkstationSpecialScans " + (po == null ? "" : po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WorkstationSpecialScans o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, o.getWorkstationID());
		// A link without a scan binds SQL null typed as NUMERIC, so the null reaches the driver
		// with a column type.
		stmt.setObject(idx++, o.getSpecialScan() == null ? null : o.getSpecialScan().getID(), java.sql.Types.NUMERIC);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkstationSpecialScans o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WorkstationSpecialScans o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setWorkstationID(rs.getLong(idx++));
		// getLong returns 0 for SQL null, so wasNull right after it tells a missing scan, which
		// becomes null, apart from a scan with ID 0.
		long specialScanID = rs.getLong(idx++);
		o.setSpecialScan(rs.wasNull() ? null : new SpecialScan(specialScanID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WorkstationSpecialScans> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkstationSpecialScans> result = new ArrayList<WorkstationSpecialScans>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// This follows the same pattern as the loadAll query, but the criteria decide the
			// where clause; without criteria every link of every workstation comes back.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WORKSTATIONSPECIALSCANS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WORKSTATIONSPECIALSCANS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationSpecialScans o = new WorkstationSpecialScans();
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
	private ArrayList<WorkstationSpecialScans> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkstationSpecialScans> result = new ArrayList<WorkstationSpecialScans>();
		try {
			// Parameters are bound in order with setObject, so their Java types must suit the
			// columns; loadAll passes the parent ID as a boxed long.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationSpecialScans o = new WorkstationSpecialScans();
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
	public ArrayList<SpecialScan> getAllAvailableTransaction() throws ServerArchipelException {
		// Returns every special scan, whether or not any workstation uses it, ordered by scan ID.
		return specialScans(SPECIAL_SCANS + " order by S.SPECIALSCAN_ID");
	}

	@Override
	public ArrayList<SpecialScan> getAllTransactionsForWorkstation(long workstationId) throws ServerArchipelException {
		// The join keeps only scans linked to this workstation, in the order of the link IDs; a
		// scan linked twice appears twice.
		return specialScans(SPECIAL_SCANS + " join WORKSTATIONSPECIALSCANS W on W.SPECIALSCAN_ID = S.SPECIALSCAN_ID where W.WORKSTATION_ID = ? "
				+ "order by W.WORKSTATIONSPECIALSCANS_ID", workstationId);
	}

	@Override
	public SpecialScan getSpecialScan(long id) throws ServerArchipelException {
		ArrayList<SpecialScan> scans = specialScans(SPECIAL_SCANS + " where S.SPECIALSCAN_ID = ?", id);
		// The first row is taken, and no row gives null.
		return scans.isEmpty() ? null : scans.get(0);
	}

	/** selects the special scans: ID, stay, transaction type and its description */
	private static final String SPECIAL_SCANS = "select S.SPECIALSCAN_ID, S.STAY_ID, S.TRANSACTIONTYPE_ID, T.FACTORYDESCRIPTION from SPECIALSCANS S "
			+ "left join TRANSACTIONTYPE T on T.TRANSACTIONTYPE_ID = S.TRANSACTIONTYPE_ID";

	/** the special scans of the statement (SPECIAL_SCANS), each with the stay it moves to and its transaction type */
	private static ArrayList<SpecialScan> specialScans(String sql, Object... parameters) throws ServerArchipelException {
		ArrayList<SpecialScan> result = new ArrayList<SpecialScan>();
		for (Object[] row : obvatia.dal.SqlHelper.rows(sql, parameters)) {
			// Columns arrive as Objects from SqlHelper.rows; going through Number accepts whatever
			// numeric class the driver returns.
			SpecialScan scan = new SpecialScan(((Number) row[0]).longValue());
			// Stay and transaction type are ID-only objects, and a null column leaves the field
			// null rather than creating an object with ID 0.
			scan.setStay(row[1] == null ? null : new obvatia.bl.garment.Stay(((Number) row[1]).longValue()));
			scan.setTransactionType(row[2] == null ? null : new obvatia.bl.scan.TransactionType(((Number) row[2]).longValue()));
			// Because of the left join, a scan without a transaction type also has a null
			// description, and there is no object to put it on.
			if (scan.getTransactionType() != null) {
				scan.getTransactionType().setFactoryDescription((String) row[3]);
			}
			result.add(scan);
		}
		return result;
	}
}
