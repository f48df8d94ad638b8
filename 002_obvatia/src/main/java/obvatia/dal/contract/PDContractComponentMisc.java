/*
 * Maps a contract's miscellaneous settings to one row of CONTRACTCOMPONENTMISC keyed by
 * CONTRACT_ID. create and store bind the same six value columns through bindValues and put the ID
 * last. Every write stamps the row with the user ID it is given and the current time. Reads go
 * through readDataIntoObject over FIELDS, which has fewer columns than the ones written.
 * LOCK_AND_GET_UPD_INFO reads a row's last user and time while locking the row.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentMisc;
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
 * Delegate of ContractComponentMisc (CONTRACTCOMPONENTMISC): one row per contract, keyed by CONTRACT_ID, which is also the ID of the
 * object. SOILCOUNT and INTERNETORDERING are written only: the object has no setters for them.
 */
@Repository
public class PDContractComponentMisc extends PersistenceDelegate<ContractComponentMisc> implements IPDContractComponentMisc {

	private static final String VALUE_FIELDS = "SOILCOUNT,INTERNETORDERING,CUSTOMERRELATED,AUTOSOILPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * These are the columns read back. SOILCOUNT and INTERNETORDERING are absent, so
	 * readDataIntoObject reads five columns against the six that are written.
	 */
	private static final String FIELDS = "CONTRACT_ID,CUSTOMERRELATED,AUTOSOILPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractComponentMisc() {
		// Seven placeholders are asked for: the six value columns, with CONTRACT_ID last.
		CREATE = "insert into CONTRACTCOMPONENTMISC (" + VALUE_FIELDS + ",CONTRACT_ID) values (" + getParams(7) + ")";
		// This gives "SOILCOUNT = ?,INTERNETORDERING = ?,CUSTOMERRELATED = ?,AUTOSOILPERCENTAGE =
		// ?,SYSTEMUSER_ID = ?,TIMESTAMP = ? where CONTRACT_ID = ?".
		STORE = "update CONTRACTCOMPONENTMISC set " + VALUE_FIELDS.replace(",", " = ?,") + " = ? where CONTRACT_ID = ?";
		REMOVE = "delete from CONTRACTCOMPONENTMISC where CONTRACT_ID = ?";
		TABLENAME = "CONTRACTCOMPONENTMISC";
		TABLENAME_ID = "CONTRACT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTCOMPONENTMISC where CONTRACT_ID = ?";
		// "for update" keeps the row locked until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCOMPONENTMISC where CONTRACT_ID = ? for update";
	}

	/** the row takes the ID of its contract, which the object already has */
	@Override
	public long create(PreparedStatement stmt, ContractComponentMisc o, long sysUserID) throws Exception {
		// bindValues fills positions 1 to 6 and returns 7, which is the CONTRACT_ID placeholder.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractComponentMisc o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update that matches no row is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of VALUE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractComponentMisc o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.isSoilCount() ? "Y" : "N");
		stmt.setString(idx++, o.isInternetOrdering() ? "Y" : "N");
		stmt.setInt(idx++, o.getCustomerRelated());
		stmt.setInt(idx++, o.getAutoSoilPercentage());
		// The user and the time are set here on every create and store; they are not taken from
		// the object.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractComponentMisc o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row ends in NO_DATA_FOUND before any field of the object is set.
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
	public int readDataIntoObject(ResultSet rs, ContractComponentMisc o, int idx) throws SQLException {
		// Columns are read in FIELDS order: ID, CUSTOMERRELATED, AUTOSOILPERCENTAGE,
		// SYSTEMUSER_ID, TIMESTAMP. idx returns 5 past its start.
		o.setID(rs.getLong(idx++));
		o.setCustomerRelated(rs.getInt(idx++));
		o.setAutoSoilPercentage(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractComponentMisc> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause selects every row and binds nothing.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractComponentMisc> result = new ArrayList<ContractComponentMisc>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTCOMPONENTMISC"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractComponentMisc o = new ContractComponentMisc();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}
}
