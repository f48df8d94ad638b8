/*
 * Keeps the search values a web user entered in the web portal in WEBUSERSEARCHSETTINGS, one row
 * per web user, page and property, with statements written here and run on the current
 * transaction's connection. create inserts a row with the current time, store overwrites the value
 * of the matching row, and two readers return one setting or all settings of a page. execute and
 * select bind their parameters in order from 1. The base class's statement-driven create, store,
 * loadInfo and getCollection throw, so the type works only through its own methods.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The values a web user searched with in the web portal, per page and searched property.
 */
@Repository
public class PDWebUserSearchSettings extends PersistenceDelegate<PersistentObject> implements IPDWebUserSearchSettings {

	/**
	 * select reads these four columns by position 1 to 4, so their order here fixes the mapping;
	 * the insert adds timestamp as the fifth.
	 */
	private static final String FIELDS = "webuser_id,page,property,value";

	@Override
	public void create(WebUserSearchSettings wugs) throws ServerArchipelException {
		// Parameters bind in column order: user ID, page, property, value, then the time of
		// insert.
		execute("insert into WEBUSERSEARCHSETTINGS (" + FIELDS + ",timestamp) values (?, ?, ?, ?, ?)", wugs.getWebUser().getID(), wugs.getPage(),
				wugs.getProperty(), wugs.getValue(), new Timestamp(System.currentTimeMillis()));
	}

	/** stores the value of the setting of the web user for the page and property */
	@Override
	public void store(WebUserSearchSettings wugs) throws ServerArchipelException {
		// Unlike the grid settings, the property is part of the match, so only the one setting
		// changes; a missing row is passed over silently, since execute ignores the update count.
		execute("update WEBUSERSEARCHSETTINGS set value = ?, timestamp = ? where webuser_id = ? and page = ? and property = ?", wugs.getValue(),
				new Timestamp(System.currentTimeMillis()), wugs.getWebUser().getID(), wugs.getPage(), wugs.getProperty());
	}

	private void execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** the settings of the rows of the statement, which selects FIELDS */
	private ArrayList<WebUserSearchSettings> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<WebUserSearchSettings> settings = new ArrayList<WebUserSearchSettings>();
			while (rs.next()) {
				WebUserSearchSettings setting = new WebUserSearchSettings();
				setting.setWebUser(new WEBUser(rs.getLong(1)));
				setting.setPage(rs.getString(2));
				setting.setProperty(rs.getString(3));
				setting.setValue(rs.getString(4));
				settings.add(setting);
			}
			return settings;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Once handle returns, null marks a failed read, apart from an empty list for no rows.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the setting of the web user for the page and property, null if there is none */
	@Override
	public WebUserSearchSettings getByWebUserIDPageAndProperty(long webUserID, String page, String property) throws ServerArchipelException {
		ArrayList<WebUserSearchSettings> settings = select("select " + FIELDS + " from WEBUSERSEARCHSETTINGS where webuser_id = ? and page = ? "
				+ "and property = ?", webUserID, page, property);
		// Both null and an empty list give null, so callers get one answer for failure and for
		// absence.
		return settings == null || settings.isEmpty() ? null : settings.get(0);
	}

	/** @return the settings of the web user for the page */
	@Override
	public ArrayList<WebUserSearchSettings> getSearchSettingsForPage(long webUserID, String page) throws ServerArchipelException {
		// Ordered by property, so a page's settings come back in a stable order; a failed read can
		// give null here.
		return select("select " + FIELDS + " from WEBUSERSEARCHSETTINGS where webuser_id = ? and page = ? order by property", webUserID, page);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The base class's generic paths are not supported; reads and writes go through this
		// class's own statements.
		throw new UnsupportedOperationException("PDWebUserSearchSettings reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWebUserSearchSettings reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDWebUserSearchSettings reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWebUserSearchSettings reads and writes with its own queries");
	}
}
