/*
 * Persists LICENSEINFO rows as LicenseInfo objects and works out which licence is current. create,
 * store and loadInfo bind and read columns in FIELDS order through bind and readDataIntoObject,
 * and select and first run the other queries with positional parameters. getLatestLicense prefers
 * the licence of the LICENSEINFOEVENT row with the highest sequencenumber, falls back to the
 * newest upload, and marks the result as latest. getLatestLicenseOnOtherApplicationServers finds a
 * later activation by another server. When ExceptionHandlerServer.handle returns after a failure,
 * methods return null or false.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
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
 * The licence files uploaded into the database, and which of them the application servers activated last (LICENSEINFOEVENT).
 */
@Repository
public class PDLicenseInfo extends PersistenceDelegate<LicenseInfo> implements IPDLicenseInfo {
	/**
	 * CREATE's placeholders and readDataIntoObject follow this column order, so both must change
	 * with it.
	 */
	private static final String FIELDS = "licenseinfo_id,license,licensefilename,creationtimestamp,remark,systemuser_id,timestamp";

	/**
	 * CREATE's seven placeholders take the ID and then bind's six values. STORE takes bind's six
	 * values and then the ID for its where clause.
	 */
	public PDLicenseInfo() {
		TABLENAME = "LICENSEINFO";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into LICENSEINFO (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update LICENSEINFO set license = ?, licensefilename = ?, creationtimestamp = ?, remark = ?, systemuser_id = ?, timestamp = ? where licenseinfo_id = ?";
		LOAD = "select " + FIELDS + " from LICENSEINFO where licenseinfo_id = ?";
		REMOVE = "delete from LICENSEINFO where licenseinfo_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from LICENSEINFO where licenseinfo_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, LicenseInfo obj, long sysUserID) throws SQLException {
		// The licence bytes and creationTimestamp come from the object as given. The timestamp
		// column, by contrast, gets the server clock at binding time.
		stmt.setBytes(idx++, obj.getLicense());
		stmt.setString(idx++, obj.getLicenseFilename());
		stmt.setTimestamp(idx++, obj.getCreationTimestamp());
		stmt.setString(idx++, obj.getRemark());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, LicenseInfo obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setLicense(rs.getBytes(idx++));
		obj.setLicenseFilename(rs.getString(idx++));
		obj.setCreationTimestamp(rs.getTimestamp(idx++));
		obj.setRemark(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, LicenseInfo obj, long sysUserID) throws Exception {
		// The ID from getTableNextID is only returned; this method does not set it on obj.
		long id = getTableNextID(Transaction.getConnection(), "LICENSEINFO");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LicenseInfo obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no licence has this ID, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LicenseInfo obj) throws Exception {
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
	public ArrayList<LicenseInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The "0 = 0" term lets the optional criteria be appended with " and ". Results come
			// newest first by creation time.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LICENSEINFO where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by creationtimestamp desc");
			// Variables are bound only for a where clause; without one the statement has no
			// placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<LicenseInfo> result = new ArrayList<LicenseInfo>();
			while (rs.next()) {
				LicenseInfo obj = new LicenseInfo();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// null signals a failed query, unlike an empty list, which means no rows matched.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<LicenseInfo> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each argument is bound by position with setObject, so the arguments must be given in
			// the order of the statement's placeholders.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<LicenseInfo> result = new ArrayList<LicenseInfo>();
			while (rs.next()) {
				LicenseInfo obj = new LicenseInfo();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// This null result for a failure is turned by first into "no licence".
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The names are compared case-sensitively, and unknown properties pass through as the
		// column name.
		if (property.equals("id"))
			return "LICENSEINFO_ID";
		if (property.equals("licenseFilename"))
			return "LICENSEFILENAME";
		if (property.equals("creationTimestamp"))
			return "CREATIONTIMESTAMP";
		return property;
	}

	/** the first of the licences the statement selects, null if none */
	private LicenseInfo first(String sqlStatement, Object... parameters) throws ServerArchipelException {
		ArrayList<LicenseInfo> licenses = select(sqlStatement, parameters);
		// null covers both a failed query and an empty result.
		return licenses == null || licenses.isEmpty() ? null : licenses.get(0);
	}

	/** @return the licence uploaded last */
	@Override
	public LicenseInfo getLatestAddedLicense() throws ServerArchipelException {
		// Ties in creation time go to the higher ID: for two uploads with the same timestamp and
		// IDs 4 and 7, licence 7 is returned.
		return first("select " + FIELDS + " from LICENSEINFO order by creationtimestamp desc, licenseinfo_id desc");
	}

	/** @return the licence activated last by an application server, else the one uploaded last */
	@Override
	public LicenseInfo getLatestLicense() throws ServerArchipelException {
		// Because of the join, only licences with at least one activation event are candidates,
		// and the highest sequencenumber wins whichever server wrote it.
		LicenseInfo license = first("select " + getTableFields("li") + " from LICENSEINFO li, LICENSEINFOEVENT lie "
				+ "where lie.licenseinfo_id = li.licenseinfo_id order by lie.sequencenumber desc");
		// With no activation events at all, the newest upload is used instead.
		if (license == null)
			license = getLatestAddedLicense();
		// The flag is set only on the object returned; with an empty LICENSEINFO table the result
		// stays null.
		if (license != null)
			license.setLatestLicense(true);
		return license;
	}

	/**
	 * @return the licence that another application server activated after the activation
	 *         (licenceInfoID, sequenceNumber) of this one, null if none
	 */
	@Override
	public LicenseInfo getLatestLicenseOnOtherApplicationServers(long licenseInfoID, long sequenceNumber, long applicationServerID)
			throws ServerArchipelException {
		// The arguments fill the placeholders as server, sequence number, licence. Example: this
		// server activated licence 5 at sequence 12. Another server's event for licence 8 at
		// sequence 14 is returned, while its event for licence 5 at sequence 15 is skipped.
		return first("select " + getTableFields("li") + " from LICENSEINFO li, LICENSEINFOEVENT lie "
				+ "where lie.licenseinfo_id = li.licenseinfo_id and lie.applicationserver_id <> ? and lie.sequencenumber > ? "
				+ "and li.licenseinfo_id <> ? order by lie.sequencenumber desc", applicationServerID, sequenceNumber, licenseInfoID);
	}

	@Override
	public boolean isLicenseInfoStoredIntoDatabase() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from LICENSEINFO");
			rs = stmt.executeQuery();
			// count(*) yields one row, and the result is true once at least one licence is stored.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// When handle returns, a failed count reads as "no licence stored".
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
