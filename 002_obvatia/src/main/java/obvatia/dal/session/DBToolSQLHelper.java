package obvatia.dal.session;

import obvatia.bl.VersionDto;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsServerTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * The database side of the update tool: the scripts recorded in SQLSCRIPT, the database
 * settings the tool asks for, the error log table of sqlplus and the consistency checks.
 */
@Repository
@AbsServerTransactional(doCommit = true)
public class DBToolSQLHelper {

	private static final Logger logger = Logger.getLogger(DBToolSQLHelper.class);

	private static final String UPDATE_SCRIPTS = "select scriptname from SQLSCRIPT where scriptname like 'Script_%.%.%.%.sql'  and issuccessful = 'Y' ";

	/** the privileges the pack script needs to create its objects */
	private static final List<String> PACK_SCRIPT_PRIVILEGES = Arrays.asList("CREATE TABLE", "CREATE VIEW",
			"CREATE SEQUENCE", "CREATE PROCEDURE", "CREATE TRIGGER", "CREATE SYNONYM");

	/** the successful update scripts recorded in the database */
	public ArrayList getSuccesScriptsIntoDB() throws ServerArchipelException {
		return selectStrings(UPDATE_SCRIPTS);
	}

	/** @return the last successful update script, in the order of the scripts; null if none */
	public String getLastScriptRunIntoDB() throws ServerArchipelException {
		return firstOrLast(getSuccesScriptsIntoDB(), false);
	}

	/** @return the first successful update script, in the order of the scripts; null if none */
	public String getFirstScriptRunIntoDB() throws ServerArchipelException {
		return firstOrLast(getSuccesScriptsIntoDB(), true);
	}

	/**
	 * @param first the first or the last script
	 * @param version the version "MM.mm" of the scripts
	 * @return the first or last successful update script of the version; null if none
	 */
	public String getFirstOrLastScriptRunIntoDBbyVers(boolean first, String version) throws ServerArchipelException {
		return firstOrLast(selectStrings("select scriptname from SQLSCRIPT where scriptname like ? and issuccessful = 'Y' ",
				"Script_" + version + ".%.sql"), first);
	}

	private String firstOrLast(List<String> scripts, boolean first) {
		String result = null;
		for (String script : scripts) {
			if (result == null)
				result = script;
			else {
				long c = DBToolUtils.convertScriptNameToNumber(script) - DBToolUtils.convertScriptNameToNumber(result);
				if (first ? c < 0 : c > 0)
					result = script;
			}
		}
		return result;
	}

	/** @return whether the script ran successfully into the database */
	public boolean isScriptRunIntoDatabase(String scriptName) throws ServerArchipelException {
		return !selectStrings("select scriptname from SQLSCRIPT where scriptname = ? and issuccessful = 'Y' ", scriptName).isEmpty();
	}

	/**
	 * @param isMandatory whether a missing pack script is an error of the update
	 * @param dbUser the owner of the schema
	 * @return whether a pack script ran successfully into the database
	 */
	public boolean isPackScriptRunIntoDB(boolean isMandatory, String dbUser) throws ServerArchipelException {
		boolean run = !selectStrings("select scriptname from SQLSCRIPT where upper(scriptname) like 'PACK_SCRIPT%' and issuccessful = 'Y' ").isEmpty();
		if (!run && isMandatory)
			ExceptionHandlerServer.addToLog("No pack script ran into the database of " + dbUser);
		return run;
	}

	/** records the result of the script */
	public void updateScriptStatus(String scriptName, boolean successful) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			Connection conn = Transaction.getConnection();
			stmt = conn.prepareStatement("update SQLSCRIPT set issuccessful = ?, modifieddate = sysdate where scriptname = ? ");
			stmt.setString(1, successful ? "Y" : "N");
			stmt.setString(2, scriptName);
			if (stmt.executeUpdate() == 0) {
				DbUtils.close(stmt);
				stmt = conn.prepareStatement("insert into SQLSCRIPT (scriptname, issuccessful, createddate) values (?, ?, sysdate) ");
				stmt.setString(1, scriptName);
				stmt.setString(2, successful ? "Y" : "N");
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Checks that the last script of each version up to the server's ran into the database, or
	 * (before the update) is among the scripts to run.
	 *
	 * @param afterUpdate whether the scripts to run have run already
	 * @throws DBToolException naming the missing scripts
	 */
	public void getMissingScripts(boolean afterUpdate, List<File> scriptsToRun, File sqlScriptsDir,
			TreeMap<String, String> lastScriptList, VersionDto dbVersion, VersionDto serverVersion) throws ServerArchipelException {
		if (lastScriptList == null)
			return;
		long first = DBToolUtils.convertScriptNameToNumber(getFirstScriptRunIntoDB());
		String upTo = "Script_" + serverVersion.getMajor() + "." + serverVersion.getMinor() + "."
				+ (serverVersion.getMicro() != null ? serverVersion.getMicro() : "999") + ".999.sql";
		long last = DBToolUtils.convertScriptNameToNumber(upTo);
		ArrayList ran = getSuccesScriptsIntoDB();
		List<String> missing = new ArrayList<String>();
		for (Map.Entry<String, String> entry : lastScriptList.entrySet()) {
			String script = entry.getValue();
			long number = DBToolUtils.convertScriptNameToNumber(script);
			if (number < first || number > last || ran.contains(script))
				continue;
			if (!afterUpdate && scriptsToRun != null && scriptsToRun.contains(new File(sqlScriptsDir, script)))
				continue;
			missing.add(script);
		}
		if (!missing.isEmpty()) {
			String message = "Update scripts missing in the database " + dbVersion + " for the server " + serverVersion + ": " + missing;
			ExceptionHandlerServer.addToLog(message);
			throw new DBToolException(message, message);
		}
	}

	/**
	 * The errors that sqlplus logged into MY_SPERRORLOG while the script ran.
	 *
	 * @return 0 when the script ran without errors, else the number of errors
	 */
	public int afterScriptExecutionAction(File script) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int errors = 0;
		try {
			stmt = Transaction.getConnection().prepareStatement("select message, statement from MY_SPERRORLOG where script like ? ");
			stmt.setString(1, "%" + script.getName());
			rs = stmt.executeQuery();
			while (rs.next()) {
				errors++;
				ExceptionHandlerServer.addToLog(script.getName() + ": " + rs.getString(1) + " in " + rs.getString(2));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (errors > 0)
			updateScriptStatus(script.getName(), false);
		return errors;
	}

	/** creates the table into which sqlplus logs the errors of the scripts, if it is missing */
	public void checkSperrorlogTable() throws ServerArchipelException {
		if (!selectStrings("select table_name from USER_TABLES where table_name = 'MY_SPERRORLOG' ").isEmpty())
			return;
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("create table MY_SPERRORLOG (username varchar2(256), "
					+ "timestamp timestamp, script varchar2(1024), identifier varchar2(256), message clob, statement clob)");
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * @return whether the schema's user has the privileges the pack script needs; if not the user
	 *         is told which are missing
	 */
	public boolean hasUserRightsForPackScript(JFrame parentFrame) throws ServerArchipelException {
		List<String> missing = new ArrayList<String>(PACK_SCRIPT_PRIVILEGES);
		missing.removeAll(selectStrings("select privilege from SESSION_PRIVS "));
		if (missing.isEmpty())
			return true;
		String message = "The database user lacks the privileges " + missing + " needed for the pack script.";
		ExceptionHandlerServer.addToLog(message);
		JOptionPane.showMessageDialog(parentFrame, message, "Error", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/** lets the user choose the tablespace of the new objects when the database settings name none */
	public void tablespaceCheck(ABSResourceBundle res, JFrame parentFrame) throws ServerArchipelException {
		ArrayList names = selectStrings("select tablespacename from DATABASESETTINGS where tablespacename is not null ");
		if (!names.isEmpty())
			return;
		TablespaceChooser chooser = new TablespaceChooser(parentFrame, selectStrings("select tablespace_name from USER_TABLESPACES order by tablespace_name "));
		chooser.setMessage(res.getString("msgTSChooserTitle"));
		chooser.setVisible(true);
		if (chooser.getTablespace() == null)
			throw new DBToolException("No tablespace chosen", "");
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update DATABASESETTINGS set tablespacename = ? ");
			stmt.setString(1, chooser.getTablespace());
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the locale and the time zone of the database settings */
	public ArrayList getDatabaseSettingsLocaleAndTimezone() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			stmt = Transaction.getConnection().prepareStatement("select locale, timezone from DATABASESETTINGS ");
			rs = stmt.executeQuery();
			if (rs.next()) {
				result.add(rs.getString(1));
				result.add(rs.getString(2));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	public void storeDatabaseSettingsLocaleAndTimezone(String locale, String timezone) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update DATABASESETTINGS set locale = ?, timezone = ? ");
			stmt.setString(1, locale);
			stmt.setString(2, timezone);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Runs the active consistency checks of DBCONSISTENCYCHECK (id 0: all of them): a check
	 * passes when its statement returns exactly one row (EXACTLYONEROW = 'Y') or none.
	 *
	 * @return whether every check passed
	 */
	public boolean doCheck(CallbackObject progress, long id) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean ok = true;
		try {
			List<Object[]> checks = new ArrayList<Object[]>();
			stmt = Transaction.getConnection().prepareStatement("select dbconsistencycheck_id, description, sqlstatement, "
					+ "errormessage, exactlyonerow, additionalerrormessage from DBCONSISTENCYCHECK "
					+ "where active = 'Y' and (? = 0 or dbconsistencycheck_id = ?) order by dbconsistencycheck_id ");
			stmt.setLong(1, id);
			stmt.setLong(2, id);
			rs = stmt.executeQuery();
			while (rs.next())
				checks.add(new Object[] { rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6) });
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = null;
			progress.startProcess();
			progress.setNoOfUnitsBar(checks.size());
			for (Object[] check : checks) {
				progress.setMessage((String) check[0]);
				int rows = countRows((String) check[1]);
				boolean passed = "Y".equals(check[3]) ? rows == 1 : rows == 0;
				if (!passed) {
					ok = false;
					ExceptionHandlerServer.addToLog(check[0] + ": " + check[2] + (check[4] != null ? " " + check[4] : ""));
				}
				progress.incrementBar();
			}
		} catch (Exception ex) {
			ok = false;
			logger.error("Consistency check " + id + " failed", ex);
			ExceptionHandlerServer.addToLogOnly(ex.getMessage());
		} finally {
			DbUtils.close(rs, stmt);
			progress.endProcess();
		}
		return ok;
	}

	private int countRows(String sqlStatement) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			int rows = 0;
			while (rs.next())
				rows++;
			return rows;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the first column of the rows of the statement */
	private ArrayList selectStrings(String sqlStatement, String... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> result = new ArrayList<String>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setString(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
