package obvatia.dal;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Loads and stores the descriptions of an object in its "_DESC" table: for the table XXX the rows
 * of XXX_DESC (XXX_ID, LANGUAGE_ID, DESCRIPTION..., SYSTEMUSER_ID, TIMESTAMP), one per language.
 * Each persistence delegate gets its own instance and names the table with initialize.
 */
@Repository
@Scope("prototype")
public class DescriptionObjectPDHelper {

	/** the key column of each description table, once read */
	private static final Map<String, String> ID_COLUMNS = new ConcurrentHashMap<String, String>();

	private String descTableName;

	/** @param descTableName the description table, for example "FLAG_DESC" */
	public void initialize(String descTableName) {
		this.descTableName = descTableName;
	}

	/**
	 * @return the column of the description table that holds the object's key: XXX_ID for XXX_DESC,
	 *         or where the table has no such column its other key column (DIALOG_ID of DIALOGS_DESC)
	 */
	private static String getIDColumn(String descTableName) throws SQLException {
		String idColumn = ID_COLUMNS.get(descTableName);
		if (idColumn != null)
			return idColumn;
		String table = descTableName.toUpperCase(Locale.ROOT);
		if (table.endsWith("_DESC"))
			table = table.substring(0, table.length() - "_DESC".length());
		idColumn = table + "_ID";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select * from " + descTableName + " where 1 = 0");
			rs = stmt.executeQuery();
			ArrayList<String> columns = new ArrayList<String>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				columns.add(rs.getMetaData().getColumnName(i).toUpperCase(Locale.ROOT));
			if (!columns.contains(idColumn))
				for (String column : columns)
					if (column.endsWith("_ID") && !column.equals("LANGUAGE_ID") && !column.equals("SYSTEMUSER_ID")) {
						idColumn = column;
						break;
					}
		} finally {
			DbUtils.close(rs, stmt);
		}
		ID_COLUMNS.put(descTableName, idColumn);
		return idColumn;
	}

	/** @return the descriptions of the object in all languages */
	public ArrayList<DescriptionObject> loadDescriptions(long id) throws SQLException {
		return load("select LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from " + descTableName + " where " + getIDColumn(descTableName) + " = ?", id);
	}

	/**
	 * @return two lists: element 0 the codes of the object per language (the CODE column), element 1
	 *         its descriptions per language
	 */
	public ArrayList<ArrayList<DescriptionObject>> loadCodesAndDescriptions(long id) throws SQLException {
		ArrayList<ArrayList<DescriptionObject>> codesAndDescriptions = new ArrayList<ArrayList<DescriptionObject>>();
		codesAndDescriptions.add(load("select LANGUAGE_ID, CODE, SYSTEMUSER_ID, TIMESTAMP from " + descTableName + " where " + getIDColumn(descTableName) + " = ?", id));
		codesAndDescriptions.add(loadDescriptions(id));
		return codesAndDescriptions;
	}

	private ArrayList<DescriptionObject> load(String sql, long id) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DescriptionObject description = new DescriptionObject('U', new Language(rs.getLong(1)), rs.getString(2));
				description.setSystemUserID(rs.getLong(3));
				description.setTimestamp(rs.getTimestamp(4));
				descriptions.add(description);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return descriptions;
	}

	/** @return the code among codes in the language of the description, or null */
	private static String getCode(ArrayList codes, DescriptionObject description) {
		for (Object code : codes) {
			if (((DescriptionObject) code).isInLanguage(description.getLanguage()))
				return ((DescriptionObject) code).getDescription();
		}
		return null;
	}

	/**
	 * @return the descriptions of the object with all their lines: the columns DESCRIPTION,
	 *         DESCRIPTION2, DESCRIPTION3... of the table, in that order
	 */
	public ArrayList<DescriptionObject> loadDescList(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select * from " + descTableName + " where " + getIDColumn(descTableName) + " = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			ArrayList<String> lineColumns = getLineColumns(rs.getMetaData());
			while (rs.next()) {
				ArrayList<String> lines = new ArrayList<String>();
				for (String column : lineColumns)
					lines.add(rs.getString(column));
				DescriptionObject description = new DescriptionObject('U', new Language(rs.getLong("LANGUAGE_ID")), lines);
				description.setDescription(lines.isEmpty() ? null : lines.get(0));
				description.setSystemUserID(rs.getLong("SYSTEMUSER_ID"));
				description.setTimestamp(rs.getTimestamp("TIMESTAMP"));
				descriptions.add(description);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return descriptions;
	}

	/** @return the columns DESCRIPTION, DESCRIPTION2, DESCRIPTION3... of the table, in that order */
	private static ArrayList<String> getLineColumns(ResultSetMetaData meta) throws SQLException {
		ArrayList<String> lineColumns = new ArrayList<String>();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String column = meta.getColumnName(i).toUpperCase(Locale.ROOT);
			if (column.matches("DESCRIPTION\\d*"))
				lineColumns.add(column);
		}
		lineColumns.sort((a, b) -> Integer.compare(lineNumber(a), lineNumber(b)));
		return lineColumns;
	}

	private static int lineNumber(String column) {
		String number = column.substring("DESCRIPTION".length());
		return number.isEmpty() ? 1 : Integer.parseInt(number);
	}

	/** @return the description of the object in the language, or null */
	public String getDescription(long id, long languageID) throws ServerArchipelException {
		return getDescription(descTableName, id, languageID);
	}

	/**
	 * @param tableName the table of the object (its descriptions are in tableName + "_DESC")
	 * @return the description of the object in the language, or null
	 */
	public static String getDescription(String tableName, long id, long languageID, Locale locale) throws ServerArchipelException {
		String descTable = tableName.toUpperCase(Locale.ROOT) + "_DESC";
		return getDescription(descTable, id, languageID);
	}

	private static String getDescription(String descTable, long id, long languageID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select DESCRIPTION from " + descTable + " where " + getIDColumn(descTable) + " = ? and LANGUAGE_ID = ?");
			stmt.setLong(1, id);
			stmt.setLong(2, languageID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Stores the descriptions of the object according to their database flags: 'I' and 'U' write
	 * the description of the language (insert or update, whichever is needed), 'D' deletes it;
	 * other descriptions and those without a language are left as they are. Descriptions given as
	 * the two lists of loadCodesAndDescriptions are stored as codes and descriptions.
	 */
	public void storeDescriptions(long id, long sysUserID, ArrayList descriptions) throws SQLException {
		if (descriptions != null && !descriptions.isEmpty() && descriptions.get(0) instanceof ArrayList)
			storeDescriptions(id, sysUserID, (ArrayList) descriptions.get(0), (ArrayList) descriptions.get(1));
		else
			storeDescriptions(id, sysUserID, null, descriptions);
	}

	/**
	 * Like storeDescriptions above; with codes (not null) the code of each language (the CODE
	 * column) is written with its description.
	 */
	public void storeDescriptions(long id, long sysUserID, ArrayList codes, ArrayList descriptions) throws SQLException {
		if (descriptions == null)
			return;
		Connection con = Transaction.getConnection();
		String idColumn = getIDColumn(descTableName);
		ArrayList<String> lineColumns = null;
		for (Object o : descriptions) {
			DescriptionObject description = (DescriptionObject) o;
			if (description.getLanguage() == null)
				continue;
			long languageID = description.getLanguage().getID();
			if (description.getDbFlag() == 'D') {
				execute(con, "delete from " + descTableName + " where " + idColumn + " = ? and LANGUAGE_ID = ?", id, languageID);
			} else if (description.getDbFlag() == 'I' || description.getDbFlag() == 'U') {
				ArrayList<String> columns = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				if (codes != null) {
					columns.add("CODE");
					values.add(getCode(codes, description));
				}
				if (description.getDescriptionList() == null) {
					columns.add("DESCRIPTION");
					values.add(description.getDescription());
				} else {
					if (lineColumns == null)
						lineColumns = getLineColumns(con);
					for (int line = 0; line < lineColumns.size() && line < description.getDescriptionList().size(); line++) {
						columns.add(lineColumns.get(line));
						values.add(description.getDescriptionList().get(line));
					}
				}
				columns.add("SYSTEMUSER_ID");
				values.add(sysUserID);
				columns.add("TIMESTAMP");
				values.add(new Timestamp(System.currentTimeMillis()));
				ArrayList<Object> updateValues = new ArrayList<Object>(values);
				updateValues.add(id);
				updateValues.add(languageID);
				if (execute(con, "update " + descTableName + " set " + String.join(" = ?, ", columns) + " = ? where " + idColumn
						+ " = ? and LANGUAGE_ID = ?", updateValues.toArray()) == 0) {
					values.add(0, languageID);
					values.add(0, id);
					execute(con, "insert into " + descTableName + " (" + idColumn + ", LANGUAGE_ID, " + String.join(", ", columns) + ") values ("
							+ PersistenceDelegate.getParams(values.size()) + ")", values.toArray());
				}
			}
		}
	}

	private ArrayList<String> getLineColumns(Connection con) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select * from " + descTableName + " where 1 = 0");
			rs = stmt.executeQuery();
			return getLineColumns(rs.getMetaData());
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the number of rows changed */
	private static int execute(Connection con, String sql, Object... values) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			return stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
	}
}
