/*
 * Maps Competitor objects to single rows of COMPETITOR through the SQL templates that
 * PersistenceDelegate holds. The constructor fills the templates, readDataIntoObject turns one row
 * into an object, and createOrStore binds an object for both insert and update. New IDs come from
 * getTableNextID, and each insert and update stamps SYSTEMUSER_ID and TIMESTAMP with the caller's
 * user ID and the current time. getDBColumnByProperty maps the property names ID, code and
 * description to qualified columns.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Competitor;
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
 * Persistence of the competitors (table COMPETITOR) named as gain or loss reasons of contracts. A competitor's text is
 * its NAME, where the product list screen (ProductListPerCustomerPDHelper) and the customer grid read it.
 */
@Repository
public class PDCompetitor extends PersistenceDelegate<Competitor> implements IPDCompetitor {

	/**
	 * CREATE lists the columns in TABLE_FIELDS order, so the ID is bound first; STORE puts
	 * COMPETITOR_ID in the WHERE, so the ID is bound last there. LOCK_AND_GET_UPD_INFO reads the
	 * stamp of one row under a row lock (for update).
	 */
	public PDCompetitor() {
		TABLENAME = "COMPETITOR";
		TABLE_FIELDS = "COMPETITOR_ID,CODE,NAME,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from COMPETITOR where COMPETITOR_ID = ? ";
		CREATE = "insert into COMPETITOR (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update COMPETITOR set CODE = ?, NAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COMPETITOR_ID = ? ";
		REMOVE = "delete from COMPETITOR where COMPETITOR_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COMPETITOR where COMPETITOR_ID = ? for update";
	}

	/**
	 * Reads the five columns in TABLE_FIELDS order from idx on, with NAME going into the
	 * description, and returns the next free index: from idx 1 it returns 6.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, Competitor competitor, int idx) throws SQLException {
		competitor.setID(rs.getLong(idx++));
		competitor.setCode(rs.getString(idx++));
		competitor.setDescription(rs.getString(idx++));
		competitor.setSystemUserID(rs.getLong(idx++));
		competitor.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * A missing row raises SQLException with ExceptionHandlerServer.NO_DATA_FOUND as vendor code;
	 * only the result set is closed, the statement stays with its owner.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Competitor competitor) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, competitor.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, competitor, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * A null WHERE from the criteria binds nothing and selects every row; rows come sorted by
	 * CODE. If ExceptionHandlerServer.handle returns instead of throwing, the result is null, not
	 * an empty list.
	 */
	@Override
	public ArrayList<Competitor> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from COMPETITOR "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by COMPETITOR.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Closes only the result set; getCollection closes the statement.
	 */
	private ArrayList<Competitor> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<Competitor> list = new ArrayList<Competitor>();
			while (rs.next()) {
				Competitor competitor = new Competitor();
				readDataIntoObject(rs, competitor, 1);
				list.add(competitor);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Binding trace: on create 1 ID, 2 CODE, 3 NAME, 4 user, 5 time; on store 1 CODE up to 4 time,
	 * then 5 the ID for the WHERE. The new ID is put on the object before the insert runs, while
	 * user and timestamp are copied to it only after the statement succeeds.
	 */
	private long createOrStore(PreparedStatement stmt, Competitor competitor, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = competitor.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "COMPETITOR");
			competitor.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, competitor.getCode());
		stmt.setString(index++, competitor.getDescription());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// Only an update is checked for zero rows, meaning the ID matched no row.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		competitor.setSystemUserID(sysUserID);
		competitor.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Competitor competitor, long sysUserID) throws Exception {
		return createOrStore(stmt, competitor, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Competitor competitor, long sysUserID) throws Exception {
		createOrStore(stmt, competitor, sysUserID, false);
	}

	/**
	 * property must be non-null, as equals is called on it; any name other than the three raises
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "COMPETITOR.COMPETITOR_ID";
		if (property.equals("code"))
			return "COMPETITOR.CODE";
		if (property.equals("description"))
			return "COMPETITOR.NAME";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
