/*
 * Persists form layouts across three tables: FORMLAYOUT holds the main row, FORMLAYOUT_DESC holds
 * the descriptions through DescriptionObjectPDHelper, and FORMLAYOUTSTATEMENT holds the statement
 * settings. create and store write the main row first, then the descriptions, then replace the
 * statement row. loadInfo and select read the main row and then run one query for the statement
 * and one for the descriptions. The injected helper is bound to its table in initialize, which
 * Spring calls after construction, before any description is stored or loaded. getCollection can
 * trim each layout's descriptions to the session's language.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.FormLayout;
import obvatia.bl.plant.FormLayoutStatement;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of the form layouts (FORMLAYOUT): the layout statement of a printed form of one type, with their
 * descriptions per language in FORMLAYOUT_DESC.
 */
@Repository
public class PDFormLayout extends PersistenceDelegate<FormLayout> implements IPDFormLayout {

	/**
	 * Columns after the ID follow the order of bindValues and readDataIntoObject.
	 */
	private static final String FIELDS = "FORMLAYOUT_ID,CODE,FORMTYPE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of property name and column used by getDBColumnByProperty; for example "type" maps to
	 * FORMTYPE.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "type", "FORMTYPE" } };

	/**
	 * Shared helper for the description rows, keyed by the layout ID.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDFormLayout(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// Five placeholders, matching FIELDS.
		CREATE = "insert into FORMLAYOUT (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update FORMLAYOUT set CODE = ?, FORMTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FORMLAYOUT_ID = ?";
		REMOVE = "delete from FORMLAYOUT where FORMLAYOUT_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from FORMLAYOUT where FORMLAYOUT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FORMLAYOUT where FORMLAYOUT_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after constructor injection and points the helper at FORMLAYOUT_DESC, which
		// storeDescriptions and loadDescriptions then use.
		pdDescr.initialize("FORMLAYOUT_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, FormLayout o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "FORMLAYOUT");
		o.setID(id);
		int idx = 1;
		// The ID is bound to parameter 1, and bindValues fills parameters 2 to 5.
		stmt.setLong(idx++, id);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// Descriptions are written after the insert and keyed by the new ID.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		storeStatement(o);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, FormLayout o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Descriptions and the statement row are rewritten only after the update has found a row;
		// otherwise the exception above skips them.
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
		storeStatement(o);
	}

	/** writes the statement settings of the layout to FORMLAYOUTSTATEMENT, which loadStatement reads */
	private void storeStatement(FormLayout o) throws ServerArchipelException {
		// Deleting and then inserting leaves a single statement row per layout, whatever existed
		// before. getFormLayoutStatement must not be null at this point.
		SqlHelper.execute("delete from FORMLAYOUTSTATEMENT where FORMLAYOUT_ID = ?", o.getID());
		SqlHelper.execute("insert into FORMLAYOUTSTATEMENT (FORMLAYOUT_ID, USAGE, CHARGESTATEMENTHANDLING) values (?, ?, ?)", o.getID(),
				o.getFormLayoutStatement().getUsage(), o.getFormLayoutStatement().isChargeStatementHandling() ? "Y" : "N");
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, FormLayout o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getType());
		stmt.setLong(idx++, sysUserID);
		// The current time, not the object's timestamp, is written.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FormLayout o) throws Exception {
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
		// Runs after the main result set is closed; the statement settings and descriptions come
		// from separate queries.
		loadStatement(o);
		o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
	}

	/** reads the statement settings of the layout from FORMLAYOUTSTATEMENT; none leave the defaults */
	private void loadStatement(FormLayout o) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select USAGE, CHARGESTATEMENTHANDLING from FORMLAYOUTSTATEMENT where FORMLAYOUT_ID = ?");
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// When the layout has no statement row, the defaults of a new FormLayoutStatement are
			// kept.
			FormLayoutStatement fls = new FormLayoutStatement();
			if (rs.next()) {
				fls.setUsage(rs.getInt(1));
				fls.setChargeStatementHandling("Y".equals(rs.getString(2)));
			}
			o.setFormLayoutStatement(fls);
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, FormLayout o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setType(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, FormLayout o, int idx, boolean loadAll) throws SQLException {
		// loadAll is ignored, so this gives the same result as the three-argument form.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<FormLayout> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// loadOnlyCurrentDescription (FormLayoutComboBox): each layout with its description in the user's language alone
		boolean onlyCurrentDescription = sc != null && sc.getAndRemoveCondition("loadOnlyCurrentDescription") != null;
		String sqlWhere = getSQLWhere(sc);
		// sc is passed to select so that its variables are bound there; layouts come back ordered
		// by code.
		ArrayList<FormLayout> layouts = select("select " + FIELDS + " from FORMLAYOUT" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
		if (onlyCurrentDescription)
			for (FormLayout o : layouts)
				o.getAllDescriptions().removeIf(d -> !d.isInLanguage(getSession().getCurrentLanguage()));
		return layouts;
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// A linear search over PROPERTY_COLUMNS; a name with no match passes through as a column.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	/**
	 * arg is either a SelectionCriteria, whose variables are bound; or a Long, bound as the single
	 * parameter; or null, in which case nothing is bound.
	 */
	private ArrayList<FormLayout> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FormLayout> al = new ArrayList<FormLayout>();
		try {
			stmt = con.prepareStatement(sql);
			if (arg instanceof SelectionCriteria) {
				// getSQLWhere is called again on the same criteria, so binding happens only when
				// the SQL got a where clause.
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// readDataIntoObject sets the ID again from column 1.
				FormLayout o = new FormLayout(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				// Each row triggers two more queries on the same connection while rs is still
				// open.
				loadStatement(o);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
