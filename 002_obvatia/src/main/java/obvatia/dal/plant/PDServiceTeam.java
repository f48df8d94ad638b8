/*
 * Maps ServiceTeam objects to SERVICETEAM rows, with the plant held as a PLANT_ID reference. The
 * constructor sets the inherited SQL strings; create and store bind through the shared bindValues,
 * and every query reads rows through readDataIntoObject in the column order of FIELDS.
 * getCollection and getFirstTeamForPlant both run through the private select, which binds either
 * selection criteria or a single plant ID. getDBColumnByProperty turns criteria property names
 * into column names.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.Plant;
import obvatia.bl.plant.ServiceTeam;
import obvatia.dal.DbUtils;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the service teams of a plant (SERVICETEAM).
 */
@Repository
public class PDServiceTeam extends PersistenceDelegate<ServiceTeam> implements IPDServiceTeam {

	private static final String FIELDS = "SERVICETEAM_ID,CODE,DESCRIPTION,PLANT_ID,SORTADDRESS,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of criteria property name and column, searched by getDBColumnByProperty; for example
	 * plant maps to PLANT_ID.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "description", "DESCRIPTION" }, { "plant", "PLANT_ID" }, { "sortAddress", "SORTADDRESS" } };

	public PDServiceTeam() {
		// Seven placeholders, matching the seven columns of FIELDS.
		CREATE = "insert into SERVICETEAM (" + FIELDS + ") values (" + getParams(7) + ")";
		// Value columns take parameters 1 to 6 as bindValues binds them, and the ID is parameter
		// 7.
		STORE = "update SERVICETEAM set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, SORTADDRESS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SERVICETEAM_ID = ?";
		REMOVE = "delete from SERVICETEAM where SERVICETEAM_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SERVICETEAM where SERVICETEAM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SERVICETEAM where SERVICETEAM_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ServiceTeam o, long sysUserID) throws Exception {
		// A new ID is always taken from the table sequence; any ID already on the object is
		// replaced.
		long id = getTableNextID(Transaction.getConnection(), "SERVICETEAM");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		// Values go to parameters 2 to 7, after the ID.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ServiceTeam o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ServiceTeam o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		if (o.getPlant() == null) {
			// A team without a plant stores NULL in PLANT_ID.
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlant().getID());
		}
		stmt.setString(idx++, o.getSortAddress());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ServiceTeam o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ServiceTeam o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		long plantID = rs.getLong(idx++);
		// getLong returns 0 for NULL, so wasNull tells a missing plant from one with ID 0; the
		// Plant built here holds only its ID.
		o.setPlant(rs.wasNull() ? null : new Plant(plantID));
		o.setSortAddress(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ServiceTeam o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag makes no difference; the same columns are read either way.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<ServiceTeam> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The criteria object itself is passed, so select binds its variables when a where clause
		// exists; rows come sorted by CODE.
		return select("select " + FIELDS + " from SERVICETEAM" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// Linear search: sortAddress gives SORTADDRESS, while an unlisted name such as XYZ is
		// returned unchanged.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	private ArrayList<ServiceTeam> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ServiceTeam> al = new ArrayList<ServiceTeam>();
		try {
			stmt = con.prepareStatement(sql);
			// Criteria are bound only when they produce a where clause, matching how getCollection
			// built the SQL.
			if (arg instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				// A Long argument fills the single placeholder; a null argument binds nothing.
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ServiceTeam o = new ServiceTeam();
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** @return the first service team of the plant by code, or null */
	@Override
	public ServiceTeam getFirstTeamForPlant(long plantID) throws ServerArchipelException {
		// Every team of the plant is fetched, although only one row is used.
		ArrayList<ServiceTeam> al = select("select " + FIELDS + " from SERVICETEAM where PLANT_ID = ? order by CODE", Long.valueOf(plantID));
		return al.isEmpty() ? null : al.get(0);
	}
}
