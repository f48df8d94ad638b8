/*
 * Stores and loads the reports that belong to the dialogs: the dialog, the report file name and
 * three description columns, plus the user and time of the last change. The base class runs the
 * SQL set in the constructor and calls create, store, loadInfo and readDataIntoObject, which all
 * keep the column order of FIELDS, with bind shared by create and store.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.PredefinedReport;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The reports that come with the dialogs (their report files and descriptions).
 */
@Repository
public class PDPredefinedReport extends PersistenceDelegate<PredefinedReport> implements IPDPredefinedReport {
	/**
	 * Eight columns in the order of CREATE, LOAD and getCollection; readDataIntoObject reads them
	 * in the same order.
	 */
	private static final String FIELDS = "predefinedreport_id,dialog_id,rptfilename,endescription,nldescription,gedescription,systemuser_id,timestamp";

	/**
	 * getParams(8) gives one placeholder per FIELDS column; STORE takes the seven values of bind
	 * first and the report ID last.
	 */
	public PDPredefinedReport() {
		TABLENAME = "PREDEFINEDREPORT";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PREDEFINEDREPORT (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update PREDEFINEDREPORT set dialog_id = ?, rptfilename = ?, endescription = ?, nldescription = ?, gedescription = ?, systemuser_id = ?, timestamp = ? where predefinedreport_id = ?";
		LOAD = "select " + FIELDS + " from PREDEFINEDREPORT where predefinedreport_id = ?";
		REMOVE = "delete from PREDEFINEDREPORT where predefinedreport_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PREDEFINEDREPORT where predefinedreport_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, PredefinedReport obj, long sysUserID) throws SQLException {
		// A report without a dialog is written with SQL NULL as its dialog.
		if (obj.getDialogs() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDialogs().getID());
		// The file name and the three descriptions are written as the object holds them.
		stmt.setString(idx++, obj.getRptFileName());
		stmt.setString(idx++, obj.getEnDescription());
		stmt.setString(idx++, obj.getNlDescription());
		stmt.setString(idx++, obj.getGeDescription());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * wasNull separates a NULL dialog from ID 0, leaving the dialog null; returns idx + 8.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, PredefinedReport obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long dialogID = rs.getLong(idx++);
		obj.setDialogs(rs.wasNull() ? null : new Dialogs(dialogID));
		obj.setRptFileName(rs.getString(idx++));
		obj.setEnDescription(rs.getString(idx++));
		obj.setNlDescription(rs.getString(idx++));
		obj.setGeDescription(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * The next ID of PREDEFINEDREPORT goes to parameter 1 and bind fills parameters 2 to 8.
	 */
	@Override
	public long create(PreparedStatement stmt, PredefinedReport obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PREDEFINEDREPORT");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PredefinedReport obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 7, so the report ID goes to 8; when no row is updated the
		// NO_DATA_FOUND SQLException is thrown.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PredefinedReport obj) throws Exception {
		// A missing row gives the NO_DATA_FOUND SQLException instead of an empty object.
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
	public ArrayList<PredefinedReport> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "where 0 = 0" lets the optional condition from the criteria be appended with " and
			// "; reports are grouped by dialog and sorted by file name within it.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PREDEFINEDREPORT where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by dialog_id, rptfilename");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<PredefinedReport> result = new ArrayList<PredefinedReport>();
			while (rs.next()) {
				PredefinedReport obj = new PredefinedReport();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns after an error, the caller gets null rather than a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Only id, dialogs and rptFileName are mapped; other property names are used unchanged as
	 * column names.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "PREDEFINEDREPORT_ID";
		if (property.equals("dialogs"))
			return "DIALOG_ID";
		if (property.equals("rptFileName"))
			return "RPTFILENAME";
		return property;
	}
}
