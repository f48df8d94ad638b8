/*
 * Reads and writes EDI information sets in table EDIINFO through the SQL statements the
 * constructor hands to the base class. create and store share createOrStore, which binds the same
 * columns in two orders: the ID first for the insert, and the ID last for the update's where
 * clause. Every read, single or list, maps a row through readDataIntoObject, whose column order
 * matches TABLE_FIELDS.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.EDIInfo;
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
 * Persistence of the EDI information sets (table EDIINFO): code, description and four identifiers.
 */
@Repository
public class PDEDIInfo extends PersistenceDelegate<EDIInfo> implements IPDEDIInfo {

	public PDEDIInfo() {
		TABLENAME = "EDIINFO";
		// Nine columns, in the order readDataIntoObject reads them and the insert binds them.
		TABLE_FIELDS = "EDIINFO_ID,CODE,DESCRIPTION,IDENTIFIER1,IDENTIFIER2,IDENTIFIER3,IDENTIFIER4,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from EDIINFO where EDIINFO_ID = ? ";
		CREATE = "insert into EDIINFO (" + TABLE_FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update EDIINFO set CODE = ?, DESCRIPTION = ?, IDENTIFIER1 = ?, IDENTIFIER2 = ?, IDENTIFIER3 = ?, IDENTIFIER4 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EDIINFO_ID = ? ";
		REMOVE = "delete from EDIINFO where EDIINFO_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EDIINFO where EDIINFO_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, EDIInfo ediInfo, int idx) throws SQLException {
		ediInfo.setID(rs.getLong(idx++));
		ediInfo.setCode(rs.getString(idx++));
		ediInfo.setDescription(rs.getString(idx++));
		ediInfo.setIdentifier1(rs.getString(idx++));
		ediInfo.setIdentifier2(rs.getString(idx++));
		ediInfo.setIdentifier3(rs.getString(idx++));
		ediInfo.setIdentifier4(rs.getString(idx++));
		ediInfo.setSystemUserID(rs.getLong(idx++));
		ediInfo.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EDIInfo ediInfo) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, ediInfo.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, ediInfo, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<EDIInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from EDIINFO "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by EDIINFO.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			// readList closes the cursor, and the statement is closed in finally here.
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// When the handler returns instead of throwing, the caller gets null rather than an
			// empty list.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<EDIInfo> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<EDIInfo> list = new ArrayList<EDIInfo>();
			while (rs.next()) {
				EDIInfo ediInfo = new EDIInfo();
				readDataIntoObject(rs, ediInfo, 1);
				list.add(ediInfo);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Insert order: ID at 1, the six text columns at 2 to 7, user at 8, timestamp at 9. Update
	 * order: text at 1 to 6, user at 7, timestamp at 8, and the ID at 9 for the where clause.
	 */
	private long createOrStore(PreparedStatement stmt, EDIInfo ediInfo, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = ediInfo.getID();
		if (createOperation) {
			// Only a new set gets a fresh ID, which is written into the object too. A store keeps
			// the object's own ID.
			id = getTableNextID(Transaction.getConnection(), "EDIINFO");
			ediInfo.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, ediInfo.getCode());
		stmt.setString(index++, ediInfo.getDescription());
		stmt.setString(index++, ediInfo.getIdentifier1());
		stmt.setString(index++, ediInfo.getIdentifier2());
		stmt.setString(index++, ediInfo.getIdentifier3());
		stmt.setString(index++, ediInfo.getIdentifier4());
		stmt.setLong(index++, sysUserID);
		// One Timestamp instance is both bound and put back into the object, so the object matches
		// the row's TIMESTAMP, one of the columns LOCK_AND_GET_UPD_INFO reads.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// An update that touches no row means the ID is gone. The insert's row count is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// User and timestamp reach the object only after the statement has run without an
		// exception, so a failed write leaves them as they were.
		ediInfo.setSystemUserID(sysUserID);
		ediInfo.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, EDIInfo ediInfo, long sysUserID) throws Exception {
		return createOrStore(stmt, ediInfo, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, EDIInfo ediInfo, long sysUserID) throws Exception {
		createOrStore(stmt, ediInfo, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names must match exactly, including case. Any other property raises
		// IllegalArgumentException, so a selection on other columns fails.
		if (property.equals("ID"))
			return "EDIINFO.EDIINFO_ID";
		if (property.equals("code"))
			return "EDIINFO.CODE";
		if (property.equals("description"))
			return "EDIINFO.DESCRIPTION";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
