/*
 * Stores UHF regions in table UHFREGION through the base class's generic statements, which the
 * constructor sets up. bind fills the five columns that follow the ID in FIELDS order. So create
 * binds the new ID first, and store binds the ID last for its where clause. readDataIntoObject
 * reads a row back in FIELDS order. getCollection lists the regions that match optional criteria,
 * and getUniqueUhfRegionByName goes through the private select helper.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfRegion;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The regions of the UHF readers, with the power and frequency rules of each.
 */
@Repository
public class PDUhfRegion extends PersistenceDelegate<UhfRegion> implements IPDUhfRegion {
	/**
	 * CREATE, LOAD, the selects and readDataIntoObject all rely on this column order, so they have
	 * to change together.
	 */
	private static final String FIELDS = "uhfregion_id,name,maxpower,disablefixedfreqmode,systemuser_id,timestamp";

	public PDUhfRegion() {
		TABLENAME = "UHFREGION";
		TABLE_FIELDS = FIELDS;
		// There are six placeholders: the ID plus the five that bind fills.
		CREATE = "insert into UHFREGION (" + FIELDS + ") values (" + getParams(6) + ")";
		// The five set-columns come in bind's order, and the ID is the sixth parameter.
		STORE = "update UHFREGION set name = ?, maxpower = ?, disablefixedfreqmode = ?, systemuser_id = ?, timestamp = ? where uhfregion_id = ?";
		LOAD = "select " + FIELDS + " from UHFREGION where uhfregion_id = ?";
		REMOVE = "delete from UHFREGION where uhfregion_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from UHFREGION where uhfregion_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, UhfRegion obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getName());
		stmt.setInt(idx++, obj.getMaxPower());
		// The flag is stored as "Y" or "N". readDataIntoObject treats any value other than "Y",
		// NULL included, as false.
		stmt.setString(idx++, obj.isDisableFixedFreqMode() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The change time is the server's clock when the statement is bound, not a database time.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UhfRegion obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setName(rs.getString(idx++));
		obj.setMaxPower(rs.getInt(idx++));
		obj.setDisableFixedFreqMode("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, UhfRegion obj, long sysUserID) throws Exception {
		// The ID is drawn on the current transaction's connection before the insert and is
		// returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "UHFREGION");
		stmt.setLong(1, id);
		// Starting at 2 fills parameters 2 to 6 after the ID.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UhfRegion obj, long sysUserID) throws Exception {
		// bind returns 6 after its five parameters, and that is the where-clause ID.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// A count of 0 means the row no longer exists, and it is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UhfRegion obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND instead of leaving obj unfilled.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<UhfRegion> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "0 = 0" lets the optional criteria be appended with "and". Rows are sorted by name.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UHFREGION where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by name");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<UhfRegion> result = new ArrayList<UhfRegion>();
			while (rs.next()) {
				// The 0 ID is overwritten by readDataIntoObject.
				UhfRegion obj = new UhfRegion(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Null is returned only if the handler returns.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UhfRegion> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// JDBC parameters start at 1, so parameters[0] binds the first placeholder.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<UhfRegion> result = new ArrayList<UhfRegion>();
			while (rs.next()) {
				UhfRegion obj = new UhfRegion(0);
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
		if (property.equals("id"))
			return "UHFREGION_ID";
		if (property.equals("name"))
			return "NAME";
		// Any other property is used unchanged as the column name.
		return property;
	}

	/** @return the region with the name, null if there is none */
	@Override
	public UhfRegion getUniqueUhfRegionByName(String name) throws ServerArchipelException {
		// When several rows share the name, the first one the database returns is used. A handled
		// error also gives null.
		ArrayList<UhfRegion> regions = select("select " + FIELDS + " from UHFREGION where name = ?", name);
		return regions == null || regions.isEmpty() ? null : regions.get(0);
	}
}
