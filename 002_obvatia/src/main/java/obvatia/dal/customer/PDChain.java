/*
 * Maps Chain objects to CHAIN rows holding a code, a name and two percentages. The constructor
 * sets the inherited SQL strings, and reads go through readDataIntoObject, with lists built by
 * getCollection and readList. The create and store methods share createOrStore, which binds values
 * in the column order of TABLE_FIELDS and stamps user and time on both row and object.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Chain;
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
 * Persistence of the customer chains (table CHAIN); a customer belongs to a chain through CUSTOMER.CHAIN_ID.
 */
@Repository
public class PDChain extends PersistenceDelegate<Chain> implements IPDChain {

	public PDChain() {
		TABLENAME = "CHAIN";
		// Seven columns in this order; readDataIntoObject and createOrStore depend on it.
		TABLE_FIELDS = "CHAIN_ID,CODE,NAME,INTERNALCALCPERCENTAGECOG,INTERNALCALCPERCENTAGELOG,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from CHAIN where CHAIN_ID = ? ";
		CREATE = "insert into CHAIN (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		// Six data values then the key, so store binds CHAIN_ID as parameter 7.
		STORE = "update CHAIN set CODE = ?, NAME = ?, INTERNALCALCPERCENTAGECOG = ?, INTERNALCALCPERCENTAGELOG = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CHAIN_ID = ? ";
		REMOVE = "delete from CHAIN where CHAIN_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CHAIN where CHAIN_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Chain chain, int idx) throws SQLException {
		chain.setID(rs.getLong(idx++));
		chain.setCode(rs.getString(idx++));
		chain.setName(rs.getString(idx++));
		chain.setInternalCalcPercentageCog(rs.getDouble(idx++));
		chain.setInternalCalcPercentageLog(rs.getDouble(idx++));
		chain.setSystemUserID(rs.getLong(idx++));
		chain.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Chain chain) throws Exception {
		ResultSet rs = null;
		try {
			// Loads by the object's ID; a missing row raises an SQLException with vendor code
			// NO_DATA_FOUND.
			stmt.setLong(1, chain.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, chain, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Chain> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CHAIN "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by CHAIN.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			// Only the statement is closed here; readList closes the result set it opens.
			DbUtils.close(stmt);
		}
	}

	private ArrayList<Chain> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<Chain> list = new ArrayList<Chain>();
			while (rs.next()) {
				Chain chain = new Chain();
				readDataIntoObject(rs, chain, 1);
				list.add(chain);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Example: on create with new ID 42 the parameters are 42, code, name, the two percentages,
	 * user and time, 7 in all. On store, code through time take positions 1 to 6 and the existing
	 * ID takes 7.
	 */
	private long createOrStore(PreparedStatement stmt, Chain chain, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = chain.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CHAIN");
			chain.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, chain.getCode());
		stmt.setString(index++, chain.getName());
		stmt.setDouble(index++, chain.getInternalCalcPercentageCog());
		stmt.setDouble(index++, chain.getInternalCalcPercentageLog());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// Zero rows updated means the chain no longer exists, and this is reported as
		// NO_DATA_FOUND.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		chain.setSystemUserID(sysUserID);
		chain.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Chain chain, long sysUserID) throws Exception {
		return createOrStore(stmt, chain, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Chain chain, long sysUserID) throws Exception {
		createOrStore(stmt, chain, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only ID, code and name are mapped; any other property, the percentages included, throws
		// IllegalArgumentException.
		if (property.equals("ID"))
			return "CHAIN.CHAIN_ID";
		if (property.equals("code"))
			return "CHAIN.CODE";
		if (property.equals("name"))
			return "CHAIN.NAME";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
