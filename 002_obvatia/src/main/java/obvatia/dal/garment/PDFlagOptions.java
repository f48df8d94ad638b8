/*
 * Maps FlagOptions objects to rows of FLAGOPTIONS, each row keyed by a flag ID and a dialog ID,
 * and reads them back. The constructor fills the base class's SQL strings. create, store and
 * loadInfo bind parameters into statements built from those strings, and readDataIntoObject turns
 * a row laid out as FIELDS into an object. The five boolean options are kept as "Y"/"N" text, and
 * the user and the current time are written on every create and store. The query methods prepare
 * their own statements on the transaction's connection, map each row through readDataIntoObject,
 * pass failures to ExceptionHandlerServer and close what they opened.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.FlagOptions;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of FlagOptions (FLAGOPTIONS).
 */
@Repository
public class PDFlagOptions extends PersistenceDelegate<FlagOptions> implements IPDFlagOptions {

	/**
	 * The column order is shared by CREATE, LOAD, getCollection and readDataIntoObject: two keys,
	 * five Y/N options, then user and timestamp.
	 */
	private static final String FIELDS = "FLAG_ID,DIALOG_ID,SHOW,REMOVE,SELECTABLE,CONFIRM,ASKACCEPT,SYSTEMUSER_ID,TIMESTAMP";

	/** FIELDS of the table under the alias FO */
	private static final String FO_FIELDS = "FO.FLAG_ID,FO.DIALOG_ID,FO.SHOW,FO.REMOVE,FO.SELECTABLE,FO.CONFIRM,FO.ASKACCEPT,FO.SYSTEMUSER_ID,FO.TIMESTAMP";

	public PDFlagOptions() {
		// There are nine placeholders for the nine columns of FIELDS, so create binds the keys at
		// 1 and 2 and bindValues fills 3 to 9.
		CREATE = "insert into FLAGOPTIONS (" + FIELDS + ") values (" + getParams(9) + ")";
		// The key columns come last here, so store binds the seven values first and the two keys
		// at 8 and 9.
		STORE = "update FLAGOPTIONS set SHOW = ?, REMOVE = ?, SELECTABLE = ?, CONFIRM = ?, ASKACCEPT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where FLAG_ID = ? and DIALOG_ID = ?";
		// The delete filters on FLAG_ID alone, so it matches that flag's rows for every dialog.
		REMOVE = "delete from FLAGOPTIONS where FLAG_ID = ?";
		TABLENAME = "FLAGOPTIONS";
		TABLE_FIELDS = FIELDS;
		// loadInfo binds the flag ID at 1 and the dialog ID at 2 to match this where clause.
		LOAD = "select " + FIELDS + " from FLAGOPTIONS where FLAG_ID = ? and DIALOG_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, FlagOptions o, long sysUserID) throws Exception {
		// the row is keyed by its flag, whose ID the object has
		long id = o.getID();
		stmt.setLong(1, id);
		stmt.setLong(2, o.getDialogs().getID());
		// Parameters 1 and 2 hold the key, so the values start at 3.
		int idx = 3;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// No new ID is generated; the flag's own ID is returned.
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, FlagOptions o, long sysUserID) throws Exception {
		// bindValues fills 1 to 7 and returns 8, where the flag ID goes, followed by the dialog ID
		// at 9.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx++, o.getID());
		stmt.setLong(idx, o.getDialogs().getID());
		// A count of zero means no row has this flag and dialog pair. It is reported as an
		// SQLException whose vendor code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, FlagOptions o, long sysUserID) throws SQLException {
		// Only true is written as "Y". readDataIntoObject counts only "Y" as true, so a NULL or
		// any other text reads back as false.
		stmt.setString(idx++, o.isShow() ? "Y" : "N");
		stmt.setString(idx++, o.isRemove() ? "Y" : "N");
		stmt.setString(idx++, o.isSelectable() ? "Y" : "N");
		stmt.setString(idx++, o.isConfirm() ? "Y" : "N");
		stmt.setString(idx++, o.isAskAccept() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at binding time, not the object's own timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// Starting at idx 3, this returns 10.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FlagOptions o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			stmt.setLong(2, o.getDialogs().getID());
			rs = stmt.executeQuery();
			// A missing row raises the same NO_DATA_FOUND error as store.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed; the statement came from the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, FlagOptions o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for SQL NULL, so wasNull is what tells a missing dialog, which becomes
		// null, from a dialog with ID 0.
		long dialogID = rs.getLong(idx++);
		o.setDialogs(rs.wasNull() ? null : new Dialogs(dialogID));
		o.setShow("Y".equals(rs.getString(idx++)));
		o.setRemove("Y".equals(rs.getString(idx++)));
		o.setSelectable("Y".equals(rs.getString(idx++)));
		o.setConfirm("Y".equals(rs.getString(idx++)));
		o.setAskAccept("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Called with idx 1, this returns 10, the first column after FIELDS; getFlagOptionsForFlag
		// reads D.CODE there.
		return idx;
	}

	@Override
	public ArrayList<FlagOptions> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FlagOptions> result = new ArrayList<FlagOptions>();
		try {
			// When no where clause comes back, every row is selected and no variables are bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from FLAGOPTIONS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by FLAG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FlagOptions o = new FlagOptions();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<FlagOptions> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FlagOptions> result = new ArrayList<FlagOptions>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order from index 1, and their SQL types are left to
				// setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FlagOptions o = new FlagOptions();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<FlagOptions> getFlagOptionsForFlag(long flagID) throws ServerArchipelException {
		// the options of the flag in each dialog, with the dialog's code
		ArrayList<FlagOptions> result = new ArrayList<FlagOptions>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join with DIALOGS drops options whose dialog row is absent, and it places
			// D.CODE at column 10.
			stmt = Transaction.getConnection().prepareStatement("select " + FO_FIELDS + ", D.CODE from FLAGOPTIONS FO, DIALOGS D"
					+ " where FO.FLAG_ID = ? and D.DIALOG_ID = FO.DIALOG_ID order by D.DIALOG_ID");
			stmt.setLong(1, flagID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				FlagOptions o = new FlagOptions();
				int idx = readDataIntoObject(rs, o, 1);
				// The join guarantees a matching DIALOG_ID, so getDialogs is not null here.
				o.getDialogs().setCode(rs.getString(idx));
				result.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<FlagOptions> getFlagsForDialog(String dialogName) throws ServerArchipelException {
		// The FO alias keeps the FLAGOPTIONS columns apart from the DIALOGS columns; the rows come
		// back in the FIELDS order that readDataIntoObject expects.
		return select("select " + FO_FIELDS + " from FLAGOPTIONS FO, DIALOGS D where D.DIALOG_ID = FO.DIALOG_ID and D.CODE = ?"
				+ " order by FO.FLAG_ID", dialogName);
	}

	@Override
	public HashMap<String,ArrayList<FlagOptions>> getFlagsForMultipleDialogs(ArrayList<String> dialogCodes) throws ServerArchipelException {
		HashMap<String, ArrayList<FlagOptions>> flags = new HashMap<String, ArrayList<FlagOptions>>();
		// Each code runs its own query. A repeated code writes the same key again with an equal
		// list.
		for (String code : dialogCodes) {
			flags.put(code, getFlagsForDialog(code));
		}
		return flags;
	}

	/** the columns of the conditions that callers use: flag_id, selectable */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only these two property names map to columns; any other name yields null.
		if ("flag_id".equals(property)) {
			return "FLAG_ID";
		}
		if ("selectable".equals(property)) {
			return "SELECTABLE";
		}
		return null;
	}
}
