/*
 * Maps LDAPSettings objects to LDAPSETTINGS rows: login and directory type, host and port, domain
 * names, group search name, RDN attribute and bind credentials. Writes go through bindValues,
 * which create calls from parameter 2 and store calls from parameter 1, with the ID appended last
 * for the update. Reads go through readDataIntoObject, which takes a start column so that the
 * thirteen columns can be read from any offset of a row. Every write records the calling user and
 * the current time.
 */
package obvatia.dal.ldap;

import obvatia.bl.ldap.LDAPSettings;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of LDAPSettings (LDAPSETTINGS).
 */
@Repository
public class PDLDAPSettings extends PersistenceDelegate<LDAPSettings> implements IPDLDAPSettings {

	/**
	 * The thirteen columns start with the ID and end with SYSTEMUSER_ID and TIMESTAMP, in both
	 * FIELDS and STORE; bindValues and readDataIntoObject depend on that order.
	 */
	private static final String FIELDS = "LDAPSETTINGS_ID,LOGINTYPE,LDAPTYPE,HOSTNAME,PORTNUMBER,DOMAIN,FQDOMAINNAME,GROUPSEARCHNAME,RDNATTRIBUTE,BINDUSERNAME,BINDPASSWORD,SYSTEMUSER_ID,TIMESTAMP";

	public PDLDAPSettings() {
		CREATE = "insert into LDAPSETTINGS (" + FIELDS + ") values (" + getParams(13) + ")";
		STORE = "update LDAPSETTINGS set LOGINTYPE = ?, LDAPTYPE = ?, HOSTNAME = ?, PORTNUMBER = ?, DOMAIN = ?, FQDOMAINNAME = ?, GROUPSEARCHNAME = ?, RDNATTRIBUTE = ?, BINDUSERNAME = ?, BINDPASSWORD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LDAPSETTINGS_ID = ?";
		REMOVE = "delete from LDAPSETTINGS where LDAPSETTINGS_ID = ?";
		TABLENAME = "LDAPSETTINGS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LDAPSETTINGS where LDAPSETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LDAPSETTINGS where LDAPSETTINGS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, LDAPSettings o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "LDAPSETTINGS");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The returned index, 14, is ignored because the insert has no parameter after the
		// timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LDAPSettings o, long sysUserID) throws Exception {
		// Parameters 1 to 12 are the SET columns, so idx is 13 here, the position of the ID in the
		// where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, LDAPSettings o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getLoginType());
		stmt.setString(idx++, o.getLDAPType());
		stmt.setString(idx++, o.getHostname());
		stmt.setInt(idx++, o.getPortnumber());
		stmt.setString(idx++, o.getDomain());
		stmt.setString(idx++, o.getFqDomainName());
		stmt.setString(idx++, o.getGroupSearchName());
		stmt.setString(idx++, o.getRdnAttribute());
		stmt.setString(idx++, o.getBindUsername());
		stmt.setString(idx++, o.getBindPassword());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LDAPSettings o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Reading starts at column 1 because LOAD selects exactly the columns of FIELDS.
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, LDAPSettings o, int idx) throws SQLException {
		// With idx = 1 it reads columns 1 to 13 and returns 14; a larger idx reads the same
		// thirteen columns placed later in a row.
		o.setID(rs.getLong(idx++));
		o.setLoginType(rs.getString(idx++));
		o.setLDAPType(rs.getString(idx++));
		o.setHostname(rs.getString(idx++));
		// getInt returns 0 for an SQL NULL, so a missing port reads back as 0.
		o.setPortnumber(rs.getInt(idx++));
		o.setDomain(rs.getString(idx++));
		o.setFqDomainName(rs.getString(idx++));
		o.setGroupSearchName(rs.getString(idx++));
		o.setRdnAttribute(rs.getString(idx++));
		o.setBindUsername(rs.getString(idx++));
		o.setBindPassword(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<LDAPSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LDAPSettings> result = new ArrayList<LDAPSettings>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LDAPSETTINGS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by LDAPSETTINGS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LDAPSettings o = new LDAPSettings();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// The list is created before the try, so if handle returns instead of throwing, the
			// rows read so far are still returned.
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
