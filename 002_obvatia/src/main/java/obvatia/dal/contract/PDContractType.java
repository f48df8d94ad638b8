/*
 * Persists contract types directly on PersistenceDelegate, with all of its SQL set in the
 * constructor. create and store both go through createOrStore, which binds the ID first for the
 * insert and last for the update's where clause. Both stamp the user and the current time in the
 * row and on the object. getCollection builds its where clause from the criteria, with columns
 * supplied by getDBColumnByProperty, and reads the rows through readList ordered by code.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractType;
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
 * Persistence of the contract types (table CONTRACTTYPE).
 */
@Repository
public class PDContractType extends PersistenceDelegate<ContractType> implements IPDContractType {

	public PDContractType() {
		TABLENAME = "CONTRACTTYPE";
		// This order is the insert's column order and the read order of readDataIntoObject.
		TABLE_FIELDS = "CONTRACTTYPE_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from CONTRACTTYPE where CONTRACTTYPE_ID = ? ";
		CREATE = "insert into CONTRACTTYPE (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update CONTRACTTYPE set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTTYPE_ID = ? ";
		REMOVE = "delete from CONTRACTTYPE where CONTRACTTYPE_ID = ? ";
		// Selects the row's user and timestamp and locks the row with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTTYPE where CONTRACTTYPE_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractType contractType, int idx) throws SQLException {
		contractType.setID(rs.getLong(idx++));
		contractType.setCode(rs.getString(idx++));
		contractType.setDescription(rs.getString(idx++));
		contractType.setSystemUserID(rs.getLong(idx++));
		contractType.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractType contractType) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, contractType.getID());
			rs = stmt.executeQuery();
			// No row for the ID is reported as NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, contractType, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<ContractType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			// A null where clause leaves out the where keyword. The order by uses the qualified
			// CONTRACTTYPE.CODE, like the columns from getDBColumnByProperty.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CONTRACTTYPE "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by CONTRACTTYPE.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			// readList executes the query and closes its result set; the statement itself is
			// closed in finally after the list is built.
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// When the handler returns instead of throwing, the caller gets null, not an empty
			// list.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<ContractType> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<ContractType> list = new ArrayList<ContractType>();
			while (rs.next()) {
				ContractType contractType = new ContractType();
				readDataIntoObject(rs, contractType, 1);
				list.add(contractType);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, ContractType contractType, long sysUserID, boolean createOperation) throws Exception {
		// For create the bindings are ID, code, description, user and timestamp at 1 to 5; for
		// store they are code, description, user and timestamp at 1 to 4, then the ID at 5.
		int index = 1;
		long id = contractType.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CONTRACTTYPE");
			contractType.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, contractType.getCode());
		stmt.setString(index++, contractType.getDescription());
		stmt.setLong(index++, sysUserID);
		// One timestamp value is bound and then set on the object, so the object matches the
		// stored row.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// Zero rows is an error only for the update; the insert's row count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// The user and timestamp reach the object only after the statement succeeded.
		contractType.setSystemUserID(sysUserID);
		contractType.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ContractType contractType, long sysUserID) throws Exception {
		return createOrStore(stmt, contractType, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ContractType contractType, long sysUserID) throws Exception {
		createOrStore(stmt, contractType, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only ID, code and description map to columns, each qualified with the table name; any
		// other property throws IllegalArgumentException, so criteria on it fail.
		if (property.equals("ID"))
			return "CONTRACTTYPE.CONTRACTTYPE_ID";
		if (property.equals("code"))
			return "CONTRACTTYPE.CODE";
		if (property.equals("description"))
			return "CONTRACTTYPE.DESCRIPTION";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
