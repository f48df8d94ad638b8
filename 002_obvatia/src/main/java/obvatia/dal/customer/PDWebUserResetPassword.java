/*
 * Maps WebUserResetPassword objects to rows of WEBUSERRESETPASSWORD for the PersistenceDelegate
 * base, which runs the SQL texts set in the constructor through the create, store and loadInfo
 * hooks here. The row is keyed by the ID the object already carries, so no ID is generated. Each
 * write stamps the acting system user and the current time. Reads go by ID only, and selection by
 * criteria is refused.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.WebUserResetPassword;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of the pending password resets of the web users (WEBUSERRESETPASSWORD): at most one row a
 * web user, keyed by the web user's ID.
 */
@Repository
public class PDWebUserResetPassword extends PersistenceDelegate<WebUserResetPassword> implements IPDWebUserResetPassword {

	public PDWebUserResetPassword() {
		// CREATE and LOAD list the columns in the order that create binds and readDataIntoObject
		// reads them. STORE binds the ID last, after the columns it sets.
		CREATE = "insert into WEBUSERRESETPASSWORD (WEBUSER_ID, TOKEN, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
		STORE = "update WEBUSERRESETPASSWORD set TOKEN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSER_ID = ?";
		REMOVE = "delete from WEBUSERRESETPASSWORD where WEBUSER_ID = ?";
		TABLENAME = "WEBUSERRESETPASSWORD";
		TABLE_FIELDS = "WEBUSER_ID,TOKEN,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select WEBUSER_ID, TOKEN, SYSTEMUSER_ID, TIMESTAMP from WEBUSERRESETPASSWORD where WEBUSER_ID = ?";
		// Selects the last change's user and time and row-locks them with "for update" until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBUSERRESETPASSWORD where WEBUSER_ID = ? for update";
	}

	/** the object's ID is the web user's ID */
	@Override
	public long create(PreparedStatement stmt, WebUserResetPassword o, long sysUserID) throws Exception {
		// create returns the same ID it binds, so the caller gets back exactly what it set.
		stmt.setLong(1, o.getID());
		stmt.setString(2, o.getToken());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, WebUserResetPassword o, long sysUserID) throws Exception {
		stmt.setString(1, o.getToken());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, o.getID());
		// No row updated means the web user has no stored reset, and this is reported as
		// NO_DATA_FOUND instead of passing unnoticed.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebUserResetPassword o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here; the statement is passed in and this method does
			// not close it.
			DbUtils.close(rs);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WebUserResetPassword o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setToken(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WebUserResetPassword> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Thrown for any criteria, null included, before anything is read.
		throw new UnsupportedOperationException("the password resets are read by web user only");
	}

	/** deletes the pending reset of the web user, if there is one */
	@Override
	public void removeSilently(long wuID) throws ServerArchipelException {
		removeRecords("WEBUSERRESETPASSWORD", "WEBUSER_ID", wuID);
	}
}
