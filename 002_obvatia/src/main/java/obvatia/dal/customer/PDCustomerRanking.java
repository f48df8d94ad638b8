/*
 * Maps customer rankings, each a ranking text and a priority, to CUSTOMERRANKING rows. The
 * constructor sets the statements the parent class prepares. create, store and loadInfo work on
 * those prepared statements and share bind and readDataIntoObject, which follow the column order
 * of TABLE_FIELDS. getCollection lists rankings by priority, then by ranking text.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRanking;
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
 * Persistence of the rankings of customers (table CUSTOMERRANKING): the ranking and its priority,
 * listed by priority.
 */
@Repository
public class PDCustomerRanking extends PersistenceDelegate<CustomerRanking> implements IPDCustomerRanking {

	public PDCustomerRanking() {
		TABLENAME = "CUSTOMERRANKING";
		TABLE_FIELDS = "CUSTOMERRANKING_ID,RANKING,PRIORITY,SYSTEMUSER_ID,TIMESTAMP";
		// TABLE_FIELDS gives one column order to the load, the insert and readDataIntoObject
		// alike.
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMERRANKING where CUSTOMERRANKING_ID = ? ";
		CREATE = "insert into CUSTOMERRANKING (" + TABLE_FIELDS + ") values (" + getParams(5) + ")";
		// The fifth placeholder of the update is the ID, after the four values that bind fills.
		STORE = "update CUSTOMERRANKING set RANKING = ?, PRIORITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERRANKING_ID = ? ";
		REMOVE = "delete from CUSTOMERRANKING where CUSTOMERRANKING_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRANKING where CUSTOMERRANKING_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerRanking ranking, int idx) throws SQLException {
		ranking.setID(rs.getLong(idx++));
		ranking.setRanking(rs.getString(idx++));
		ranking.setPriority(rs.getInt(idx++));
		ranking.setSystemUserID(rs.getLong(idx++));
		ranking.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerRanking ranking) throws Exception {
		stmt.setLong(1, ranking.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// No row for the ID is raised as NO_DATA_FOUND. Only the result set is closed; the
			// statement stays with the caller.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, ranking, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerRanking> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		ArrayList<CustomerRanking> rankings = new ArrayList<CustomerRanking>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMERRANKING "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by PRIORITY, RANKING");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			for (rs = stmt.executeQuery(); rs.next();) {
				CustomerRanking ranking = new CustomerRanking();
				readDataIntoObject(rs, ranking, 1);
				rankings.add(ranking);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rankings;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerRanking ranking, long sysUserID) throws Exception {
		// The ID comes from getTableNextID and is set on the object first. Parameter 1 is the ID
		// and bind fills 2 to 5, covering the five placeholders of the insert.
		ranking.setID(getTableNextID(Transaction.getConnection(), "CUSTOMERRANKING"));
		stmt.setLong(1, ranking.getID());
		bind(stmt, 2, ranking, sysUserID);
		stmt.execute();
		return ranking.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerRanking ranking, long sysUserID) throws Exception {
		// bind fills 1 to 4 and returns 5, the position of the ID. Zero updated rows raises
		// NO_DATA_FOUND.
		stmt.setLong(bind(stmt, 1, ranking, sysUserID), ranking.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the ranking, its priority, the user and the time from idx on; @return the next index */
	private int bind(PreparedStatement stmt, int idx, CustomerRanking ranking, long sysUserID) throws SQLException {
		// The user and the time are written back to the object before binding, so after create or
		// store it holds the values just stored.
		ranking.setSystemUserID(sysUserID);
		ranking.setTimestamp(new Timestamp(System.currentTimeMillis()));
		stmt.setString(idx++, ranking.getRanking());
		stmt.setInt(idx++, ranking.getPriority());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, ranking.getTimestamp());
		return idx;
	}
}
