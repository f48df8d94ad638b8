package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.applicationaccess.EDILogMessage;
import obvatia.bl.applicationaccess.ERPLogMessage;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of AbsLog (ABSLOG).
 */
@Repository
public class PDAbsLog extends PersistenceDelegate<AbsLog> implements IPDAbsLog {

	private static final String FIELDS = "ABSLOG_ID,LOGSOURCE,LOGTYPE,MESSAGE,NOOFOCCURENCIES,PLANT_ID,PRIORITY,SYSTEMUSER_ID,TIMESTAMP";

	public PDAbsLog() {
		CREATE = "insert into ABSLOG (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update ABSLOG set LOGSOURCE = ?, LOGTYPE = ?, MESSAGE = ?, NOOFOCCURENCIES = ?, PLANT_ID = ?, PRIORITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ABSLOG_ID = ?";
		REMOVE = "delete from ABSLOG where ABSLOG_ID = ?";
		TABLENAME = "ABSLOG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ABSLOG where ABSLOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ABSLOG where ABSLOG_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, AbsLog o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ABSLOG");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AbsLog o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, AbsLog o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getLogSource());
		stmt.setInt(idx++, o.getLogType());
		stmt.setString(idx++, o.getMessage());
		stmt.setLong(idx++, o.getNoOfOccurencies());
		if (o.getPlant() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlant().getID());
		}
		stmt.setInt(idx++, o.getPriority());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AbsLog o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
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
	public int readDataIntoObject(ResultSet rs, AbsLog o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setLogSource(rs.getString(idx++));
		o.setLogType(rs.getInt(idx++));
		o.setMessage(rs.getString(idx++));
		o.setNoOfOccurencies(rs.getLong(idx++));
		long plantID = rs.getLong(idx++);
		o.setPlant(rs.wasNull() ? null : new Plant(plantID));
		o.setPriority(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<AbsLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getDynamicCollection(sc);
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// the names of the log's grid (alias A, the plant P)
		if (property.equalsIgnoreCase("PLANT_CODE")) {
			return "P.CODE";
		}
		if (property.equalsIgnoreCase("LOG_TYPE")) {
			return "A.LOGTYPE";
		}
		if (property.equalsIgnoreCase("LOG_SOURCE")) {
			return "A.LOGSOURCE";
		}
		// the names of the EDI and ERP log messages' grids (alias L)
		if (property.matches("(?i)(EDI|ERP)_TABLE_NAME")) {
			return "L.TABLENAME";
		}
		if (property.matches("(?i)(EDI|ERP)_LOG_MESSAGE_TIMESTAMP")) {
			return "L.TIMESTAMP";
		}
		if (property.equalsIgnoreCase("TRANFER_ID")) {
			return "L.TRANSFER_ID";
		}
		if (property.matches("(?i)TRANSFER_STATUS|PROCESS_STATUS|TEXT")) {
			return "L." + property.toUpperCase();
		}
		return "A." + property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<AbsLog> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLog> result = new ArrayList<AbsLog>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				AbsLog o = new AbsLog();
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
	public boolean callEdiProcedure(String ediTableName, long transferID) throws ServerArchipelException {
		return callProcedure("EDI", ediTableName, transferID);
	}

	@Override
	public boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException {
		return callProcedure("ERP", erpTableName, transferID);
	}

	/**
	 * The log tables of the interface (EDI or ERP): the tables named PREFIX_I_..._LOG and PREFIX_O_..._LOG of the
	 * schema, each with TRANSFER_ID, TRANSFER_STATUS (0 not read, 1 read), PROCESS_STATUS (0 OK, 1 error, 2
	 * reprocessed), TEXT and TIMESTAMP per transfer.
	 */
	private ArrayList<String> logTables(String prefix) throws ServerArchipelException {
		ArrayList<String> tables = new ArrayList<String>();
		for (Object[] row : SqlHelper.rows("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = CURRENT_SCHEMA and TABLE_NAME like ? "
				+ "escape '!' order by TABLE_NAME", prefix + "!__!_%!_LOG")) {
			tables.add((String) row[0]);
		}
		return tables;
	}

	/** the log table of the interface with the name; refuses any other name */
	private String logTable(String prefix, String tableName) throws ServerArchipelException {
		if (tableName == null || !logTables(prefix).contains(tableName.toUpperCase())) {
			throw new IllegalArgumentException(tableName);
		}
		return tableName.toUpperCase();
	}

	/**
	 * Processes the transfer of an incoming log table again: the procedure named after the transferred table (the log
	 * table's name without _LOG) is called with the transfer, and the transfer is marked reprocessed. False when the
	 * table has no procedure.
	 */
	private boolean callProcedure(String prefix, String tableName, long transferID) throws ServerArchipelException {
		String table = logTable(prefix, tableName);
		String procedure = table.substring(0, table.length() - 4);
		if (SqlHelper.value("select 1 from INFORMATION_SCHEMA.ROUTINES where ROUTINE_SCHEMA = CURRENT_SCHEMA and ROUTINE_NAME = ?", procedure) == null) {
			return false;
		}
		CallableStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareCall("{call " + procedure + "(?)}");
			stmt.setLong(1, transferID);
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
		SqlHelper.execute("update " + table + " set PROCESS_STATUS = 2 where TRANSFER_ID = ?", transferID);
		return true;
	}

	/**
	 * The messages of the interface's log tables and those the program logged for it (ABSLOG, source EDI or ERP, as
	 * errors with their log ID as transfer), the latest first; the criteria name PREFIX_TABLE_NAME, TRANFER_ID,
	 * TRANSFER_STATUS, PROCESS_STATUS, TEXT and PREFIX_LOG_MESSAGE_TIMESTAMP.
	 */
	private ArrayList<Object[]> logMessages(String prefix, SelectionCriteria sc) throws ServerArchipelException {
		StringBuilder union = new StringBuilder("select 'ABSLOG' TABLENAME, ABSLOG_ID TRANSFER_ID, 1 TRANSFER_STATUS, 1 PROCESS_STATUS, MESSAGE TEXT, "
				+ "TIMESTAMP from ABSLOG where LOGSOURCE = '" + prefix + "'");
		for (String table : logTables(prefix)) {
			union.append(" union all select '").append(table).append("', TRANSFER_ID, TRANSFER_STATUS, PROCESS_STATUS, TEXT, TIMESTAMP from ").append(table);
		}
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select L.TABLENAME, L.TRANSFER_ID, L.TRANSFER_STATUS, L.PROCESS_STATUS, L.TEXT, L.TIMESTAMP "
					+ "from (" + union + ") L" + (sqlWhere != null ? " where " + sqlWhere : "") + " order by L.TIMESTAMP desc");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				rows.add(new Object[] { rs.getString(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getString(5), rs.getTimestamp(6) });
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	/** marks the transfer of the log table done (process status OK), so that the clean-up of the log removes it */
	private void markToDelete(String prefix, String tableName, long transferID) throws ServerArchipelException {
		SqlHelper.execute("update " + logTable(prefix, tableName) + " set PROCESS_STATUS = 0 where TRANSFER_ID = ?", transferID);
	}

	@Override
	public ArrayList getAbsLogMessagesStatistics(SelectionCriteria sc, long noOfMessages) throws ServerArchipelException {
		// the noOfMessages messages of the selection that occur most, each with its number of occurrences and its last time
		return selectLog("select A.MESSAGE, count(*), max(A.TIMESTAMP)", " group by A.MESSAGE order by count(*) desc", sc, noOfMessages, true);
	}

	@Override
	public ArrayList getAllEDILogMessages(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<EDILogMessage> messages = new ArrayList<EDILogMessage>();
		for (Object[] row : logMessages("EDI", sc)) {
			EDILogMessage m = new EDILogMessage();
			m.setEDITableName((String) row[0]);
			m.setID((Long) row[1]);
			m.setTranferID((Long) row[1]);
			m.setTransferStatus((Integer) row[2]);
			m.setProcessStatus((Integer) row[3]);
			m.setText((String) row[4]);
			m.setTimestamp((java.sql.Timestamp) row[5]);
			messages.add(m);
		}
		return messages;
	}

	@Override
	public ArrayList getAllERPLogMessages(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ERPLogMessage> messages = new ArrayList<ERPLogMessage>();
		for (Object[] row : logMessages("ERP", sc)) {
			ERPLogMessage m = new ERPLogMessage();
			m.setERPTableName((String) row[0]);
			m.setID((Long) row[1]);
			m.setTranferID((Long) row[1]);
			m.setTransferStatus((Integer) row[2]);
			m.setProcessStatus((Integer) row[3]);
			m.setText((String) row[4]);
			m.setTimestamp((java.sql.Timestamp) row[5]);
			messages.add(m);
		}
		return messages;
	}

	@Override
	public ArrayList getDynamicCollection(SelectionCriteria sc) throws ServerArchipelException {
		// the log messages of the selection, the latest first, with the codes of their plants
		return selectLog("select " + FIELDS.replaceAll("(^|,)", "$1A.") + ", P.CODE", " order by A.TIMESTAMP desc", sc, Integer.MAX_VALUE, false);
	}

	@Override
	public void markToDeleteEDILogMessage(String ediTableName, long tranferID) throws ServerArchipelException {
		markToDelete("EDI", ediTableName, tranferID);
	}

	@Override
	public void markToDeleteERPLogMessage(String erpTableName, long tranferID) throws ServerArchipelException {
		markToDelete("ERP", erpTableName, tranferID);
	}

	@Override
	public void reprocess_ERP_O_tables(String erpTableName, long transferID) throws ServerArchipelException {
		// an outgoing transfer (ERP_O or EDI_O) is sent again: the transferred table's rows of the transfer become unread
		// for the outside system, and the transfer is marked reprocessed
		String table = logTable(erpTableName.toUpperCase().startsWith("EDI") ? "EDI" : "ERP", erpTableName);
		String transferred = table.substring(0, table.length() - 4);
		if (SqlHelper.value("select 1 from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = CURRENT_SCHEMA and TABLE_NAME = ? and COLUMN_NAME = "
				+ "'TRANSFER_STATUS'", transferred) != null) {
			SqlHelper.execute("update " + transferred + " set TRANSFER_STATUS = 0 where TRANSFER_ID = ?", transferID);
		}
		SqlHelper.execute("update " + table + " set PROCESS_STATUS = 2 where TRANSFER_ID = ?", transferID);
	}

	/**
	 * @param statistics true: the rows are message, count and last time; false: FIELDS and the plant's code
	 * @return at most maxRows log messages of the selection
	 */
	private ArrayList<AbsLog> selectLog(String select, String orderBy, SelectionCriteria sc, long maxRows, boolean statistics) throws ServerArchipelException {
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLog> result = new ArrayList<AbsLog>();
		try {
			stmt = Transaction.getConnection().prepareStatement(select + " from ABSLOG A left outer join PLANT P on P.PLANT_ID = A.PLANT_ID"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + orderBy);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next() && result.size() < maxRows) {
				AbsLog o = new AbsLog();
				if (statistics) {
					o.setMessage(rs.getString(1));
					o.setNoOfOccurencies(rs.getLong(2));
					o.setTimestamp(rs.getTimestamp(3));
				} else {
					int idx = readDataIntoObject(rs, o, 1);
					if (o.getPlant() != null) {
						o.getPlant().setCode(rs.getString(idx));
					}
				}
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
