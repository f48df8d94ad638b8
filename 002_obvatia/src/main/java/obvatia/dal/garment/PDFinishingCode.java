/*
 * Maps finishing codes to the FINISHINGCODE table, and their descriptions per language, through a
 * DescriptionObjectPDHelper, to FINISHINGCODE_DESC. create and store bind the same six non-key
 * columns through bindValues, then store the descriptions under the row's ID. loadInfo and select
 * read FIELDS through readDataIntoObject and load the descriptions of each object. getCollection
 * builds its where clause from selection criteria, whose property names are turned into columns by
 * PROPERTY_COLUMNS, and sorts by code.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.FinishingCode;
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
 * Delegate of the finishing codes (FINISHINGCODE), with their descriptions per language in FINISHINGCODE_DESC.
 */
@Repository
public class PDFinishingCode extends PersistenceDelegate<FinishingCode> implements IPDFinishingCode {

	private static final String FIELDS = "FINISHINGCODE_ID,FINISHINGCODE,MATFINISHINGCODE,ACTIVE,SORTCODE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of property name and column, which getDBColumnByProperty scans in order; for example,
	 * sortCode gives SORTCODE.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "FINISHINGCODE" }, { "matFinishingCode", "MATFINISHINGCODE" }, { "active", "ACTIVE" }, { "sortCode", "SORTCODE" } };

	/**
	 * Description helper; initialize gives it its table before use.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDFinishingCode(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into FINISHINGCODE (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update FINISHINGCODE set FINISHINGCODE = ?, MATFINISHINGCODE = ?, ACTIVE = ?, SORTCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FINISHINGCODE_ID = ?";
		REMOVE = "delete from FINISHINGCODE where FINISHINGCODE_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from FINISHINGCODE where FINISHINGCODE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FINISHINGCODE where FINISHINGCODE_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Called by Spring after construction, so the helper is ready before any store or load.
		pdDescr.initialize("FINISHINGCODE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, FinishingCode o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "FINISHINGCODE");
		o.setID(id);
		// The key takes parameter 1, and bindValues fills 2 to 7.
		int idx = 1;
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// Descriptions are stored only after the row is inserted, under the new ID.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, FinishingCode o, long sysUserID) throws Exception {
		// The values fill parameters 1 to 6, and the key takes the returned 7.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Reached only when the update changed a row; otherwise NO_DATA_FOUND is thrown first.
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, FinishingCode o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		// Both flags are stored as Y or N and read back as true only for Y.
		stmt.setString(idx++, o.isMatFinishingCode() ? "Y" : "N");
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setString(idx++, o.getSortCode());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FinishingCode o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			// Descriptions are read after the row, in a separate call keyed by its ID.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, FinishingCode o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setMatFinishingCode("Y".equals(rs.getString(idx++)));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setSortCode(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, FinishingCode o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag is ignored; the same columns are always read.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<FinishingCode> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// Sorted by the code column, not by ID. The criteria go to select so that it can bind the
		// where clause variables.
		return select("select " + FIELDS + " from FINISHINGCODE" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by FINISHINGCODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// A linear scan of the four pairs; an unknown name such as FINISHINGCODE_ID is returned
		// unchanged and used as a column.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	private ArrayList<FinishingCode> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FinishingCode> al = new ArrayList<FinishingCode>();
		try {
			stmt = con.prepareStatement(sql);
			// Criteria are bound only when they produce a where clause, a Long fills parameter 1,
			// and null binds nothing.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID is passed to the constructor and then read again with the other columns.
				FinishingCode o = new FinishingCode(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				al.add(o);
			}
		} catch (Exception e) {
			// Failures go to ExceptionHandlerServer.handle. If it returns, the codes read so far
			// are returned, and the result set and statement are closed.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
