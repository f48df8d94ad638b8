/*
 * Maps ContractBillingComments to CONTRACTBILLINGCOMMENTS: a description with start and end dates,
 * a type, and an optional contract. The constructor sets the SQL for insert, update, delete, load
 * and row lock. create and store bind through bindValues, whose order follows FIELDS after the ID
 * and also the update's set list. readDataIntoObject reads the eight FIELDS columns back in the
 * same order for both loadInfo and getCollection. getDBColumnByProperty turns a criterion on ID
 * into one on CONTRACT_ID, so criteria by ID select the comments of a contract.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractBillingComments;
import obvatia.dal.DbUtils;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of ContractBillingComments (CONTRACTBILLINGCOMMENTS).
 */
@Repository
public class PDContractBillingComments extends PersistenceDelegate<ContractBillingComments> implements IPDContractBillingComments {

	/**
	 * This list has eight columns. The insert uses getParams(8), and the update's set list repeats
	 * the last seven in the same order, so both must change together with this list.
	 */
	private static final String FIELDS = "CONTRACTBILLINGCOMMENTS_ID,ENDDATE,STARTDATE,SYSTEMUSER_ID,TIMESTAMP,DESCRIPTION,CONTRACT_ID,TYPE";

	public PDContractBillingComments() {
		CREATE = "insert into CONTRACTBILLINGCOMMENTS (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update CONTRACTBILLINGCOMMENTS set ENDDATE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, DESCRIPTION = ?, CONTRACT_ID = ?, TYPE = ? where CONTRACTBILLINGCOMMENTS_ID = ?";
		REMOVE = "delete from CONTRACTBILLINGCOMMENTS where CONTRACTBILLINGCOMMENTS_ID = ?";
		TABLENAME = "CONTRACTBILLINGCOMMENTS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTBILLINGCOMMENTS where CONTRACTBILLINGCOMMENTS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTBILLINGCOMMENTS where CONTRACTBILLINGCOMMENTS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ContractBillingComments o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs. It takes placeholder 1, and
		// bindValues fills 2 to 8.
		long id = getTableNextID(Transaction.getConnection(), "CONTRACTBILLINGCOMMENTS");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContractBillingComments o, long sysUserID) throws Exception {
		// This binds 1 to 7 and returns 8, the place of CONTRACTBILLINGCOMMENTS_ID in the where
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the dates, the user, the timestamp, then the description, the contract and the type, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractBillingComments o, long sysUserID) throws SQLException {
		// A null date binds as SQL null. Any other date is converted through its millisecond time,
		// so the time of day is kept.
		stmt.setTimestamp(idx++, o.getEndDate() == null ? null : new java.sql.Timestamp(o.getEndDate().getTime()));
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setString(idx++, o.getDescription());
		// A comment without a contract writes a NUMERIC null, so getID is never called on a null
		// contract.
		if (o.getContract() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getContract().getID());
		}
		// The type is a primitive int and is always written, never null.
		stmt.setInt(idx++, o.getType());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractBillingComments o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractBillingComments o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setEndDate(rs.getTimestamp(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setDescription(rs.getString(idx++));
		// getLong returns 0 for a null column, so wasNull is checked right after it. This keeps a
		// missing contract null instead of giving a Contract with ID 0.
		long contractID = rs.getLong(idx++);
		// The Contract carries only its ID; none of its other data is loaded.
		o.setContract(rs.wasNull() ? null : new Contract(contractID));
		o.setType(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractBillingComments> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractBillingComments> result = new ArrayList<ContractBillingComments>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTBILLINGCOMMENTS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTBILLINGCOMMENTS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// readDataIntoObject then fills every field, the ID included, from the row.
				ContractBillingComments o = new ContractBillingComments(0);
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

	/** the selection criteria select the comments of a contract by its ID; other names are columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// E.g. a criterion on property ID with value 42 selects the rows whose CONTRACT_ID is 42.
		// Any other name is used unchanged as a column. A null name throws, since equals is called
		// on it.
		if (property.equals("ID"))
			return "CONTRACT_ID";
		return property;
	}
}
