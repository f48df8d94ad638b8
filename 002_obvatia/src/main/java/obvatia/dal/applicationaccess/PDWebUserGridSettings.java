/*
 * Keeps the grid settings of the web portal in WEBUSERGRIDSETTINGS, keyed by web user and page,
 * with statements written here and run on the current transaction's connection. create inserts a
 * row, store overwrites the value, and getByWebUserIDAndPage reads the first matching row back;
 * execute and select bind their parameters in order from 1. The base class's statement-driven
 * create, store, loadInfo and getCollection all throw, so the type is used only through its own
 * methods.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.applicationaccess.WebUserGridSettings;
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
 * The settings of the grids of the web portal, one per web user and page.
 */
@Repository
public class PDWebUserGridSettings extends PersistenceDelegate<PersistentObject> implements IPDWebUserGridSettings {

	/**
	 * select reads these columns by position as user, page, property and value; the insert appends
	 * timestamp as a fifth column.
	 */
	private static final String FIELDS = "webuser_id,page,property,value";

	@Override
	public void create(WebUserGridSettings wugs) throws ServerArchipelException {
		// The timestamp is the server clock at insert, and the insert lists no system user column.
		execute("insert into WEBUSERGRIDSETTINGS (" + FIELDS + ",timestamp) values (?, ?, ?, ?, ?)", wugs.getWebUser().getID(), wugs.getPage(),
				wugs.getProperty(), wugs.getValue(), new Timestamp(System.currentTimeMillis()));
	}

	/** stores the value of the setting of the web user for the page */
	@Override
	public void store(WebUserGridSettings wugs) throws ServerArchipelException {
		// The update matches web user and page only, so it sets the value of every row of that
		// pair whatever its property, and leaves the property unchanged.
		execute("update WEBUSERGRIDSETTINGS set value = ?, timestamp = ? where webuser_id = ? and page = ?", wugs.getValue(),
				new Timestamp(System.currentTimeMillis()), wugs.getWebUser().getID(), wugs.getPage());
	}

	private void execute(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			// The count of changed rows is not read, so a store that matches no row passes without
			// error.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** the settings of the rows of the statement, which selects FIELDS */
	private ArrayList<WebUserGridSettings> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<WebUserGridSettings> settings = new ArrayList<WebUserGridSettings>();
			while (rs.next()) {
				WebUserGridSettings setting = new WebUserGridSettings();
				setting.setWebUser(new WEBUser(rs.getLong(1)));
				setting.setPage(rs.getString(2));
				setting.setProperty(rs.getString(3));
				setting.setValue(rs.getString(4));
				settings.add(setting);
			}
			return settings;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Once handle returns, null stands for a failed read, unlike the empty list of a read
			// that found nothing.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the settings of the web user for the page, null if there are none */
	@Override
	public WebUserGridSettings getByWebUserIDAndPage(long webUserID, String page) throws ServerArchipelException {
		ArrayList<WebUserGridSettings> settings = select("select " + FIELDS + " from WEBUSERGRIDSETTINGS where webuser_id = ? and page = ?",
				webUserID, page);
		// The null test covers a failed read and the empty test a user and page without settings;
		// of several rows the first is taken.
		return settings == null || settings.isEmpty() ? null : settings.get(0);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Throws on the base class's generic path; rows are written only through
		// create(WebUserGridSettings) and store(WebUserGridSettings).
		throw new UnsupportedOperationException("PDWebUserGridSettings reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDWebUserGridSettings reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDWebUserGridSettings reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDWebUserGridSettings reads and writes with its own queries");
	}
}
