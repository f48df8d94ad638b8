/*
 * Maps Division objects to rows of DIVISION, and their descriptions per language through
 * DescriptionObjectPDHelper. The helper is told its table, DIVISION_DESC, in initialize, which
 * Spring runs after the constructor. create and store write the row first and then pass all
 * descriptions to the helper under the division's key. loadInfo and the collection query read each
 * row and then ask the helper for that division's descriptions.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Division;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the divisions (DIVISION), with their descriptions per language in DIVISION_DESC.
 */
@Repository
public class PDDivision extends PersistenceDelegate<Division> implements IPDDivision {

	/**
	 * The column order here is the order readDataIntoObject reads and CREATE binds: the key, code,
	 * user, timestamp.
	 */
	private static final String FIELDS = "DIVISION_ID,CODE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Only "code" is mapped; every other property name is used as a column as it stands.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" } };

	/**
	 * Injected through the constructor; it has no table until initialize has run.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDDivision(DescriptionObjectPDHelper pdDescriptionObject) {
		// The 4 matches the four columns of FIELDS.
		CREATE = "insert into DIVISION (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update DIVISION set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DIVISION_ID = ?";
		REMOVE = "delete from DIVISION where DIVISION_ID = ?";
		this.pdDescr = pdDescriptionObject;
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DIVISION where DIVISION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DIVISION where DIVISION_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// This runs after construction, when pdDescr is already set, and before the repository is
		// handed out for use.
		pdDescr.initialize("DIVISION_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, Division o, long sysUserID) throws Exception {
		// The key is set before binding, because the descriptions are stored under it once the
		// insert has run.
		long id = getTableNextID(Transaction.getConnection(), "DIVISION");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		// Index 1 is the key; bindValues fills 2 code, 3 user and 4 timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// The descriptions are written only after the division row is inserted, keyed by the new
		// ID.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Division o, long sysUserID) throws Exception {
		// Here bindValues fills 1 to 3 and returns 4, the DIVISION_ID placeholder.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// A missing row fails before the descriptions are touched, so they are not written for an
		// unknown key.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// The whole description set is passed on every store, not only the changed languages.
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Division o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Division o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			// The descriptions load inside the try block, so the result set is closed even if that
			// load fails.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Division o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Division o, int idx, boolean loadAll) throws SQLException {
		// loadAll makes no difference for divisions.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<Division> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The list is sorted by code; the criteria go on to select, which binds them only when
		// there is a where clause.
		return select("select " + FIELDS + " from DIVISION" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// The first matching pair wins and the match is case-sensitive; unknown names, such as
		// "DIVISION_ID", come back unchanged.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	private ArrayList<Division> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Division> al = new ArrayList<Division>();
		try {
			stmt = con.prepareStatement(sql);
			// Criteria bind their variables only when they produced a where clause; any other
			// non-null argument is bound as a Long to the first placeholder.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Division o = new Division(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				// One helper call per row, so reading 20 divisions means 20 description loads.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				al.add(o);
			}
		} catch (Exception e) {
			// Exceptions go to ExceptionHandlerServer.handle; if it returns, the divisions read so
			// far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
