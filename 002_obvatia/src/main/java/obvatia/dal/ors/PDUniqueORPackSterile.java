package obvatia.dal.ors;

import obvatia.bl.ors.UniqueORPackSterile;
import obvatia.bl.scan.UniqueItemNonPool;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of UniqueORPackSterile (UNIQUEORPACKSTERILE).
 */
@Repository
public class PDUniqueORPackSterile extends PersistenceDelegate<UniqueORPackSterile> implements IPDUniqueORPackSterile {

	private static final String FIELDS = "UNIQUEITEM_ID";

	public PDUniqueORPackSterile() {
		CREATE = "insert into UNIQUEORPACKSTERILE (UNIQUEITEM_ID,CART_ID,STERILIZATIONTIMESTAMP,STERILIZATIONRUN_ID,STERILIZATIONEMPLOYEE_ID) values (" + getParams(5) + ")";
		REMOVE = "delete from UNIQUEORPACKSTERILE where UNIQUEITEM_ID = ?";
		TABLENAME = "UNIQUEORPACKSTERILE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from UNIQUEORPACKSTERILE where UNIQUEITEM_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, UniqueORPackSterile o, long sysUserID) throws Exception {
		// the sterile row of a pack: its cart, time, sterilization run and employee
		stmt.setLong(1, o.getID());
		setLongOrNull(stmt, 2, o.getCart() != null ? o.getCart().getID() : 0);
		stmt.setTimestamp(3, o.getSterilizationTimestamp() != null ? new java.sql.Timestamp(o.getSterilizationTimestamp().getTime()) : null);
		setLongOrNull(stmt, 4, o.getSterilizationRun() != null ? o.getSterilizationRun().getID() : 0);
		setLongOrNull(stmt, 5, o.getSterilizationEmployee() != null ? o.getSterilizationEmployee().getID() : 0);
		stmt.execute();
		return o.getID();
	}

	/** binds the ID, null when it is not above 0 */
	private static void setLongOrNull(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0)
			stmt.setLong(idx, id);
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public void store(PreparedStatement stmt, UniqueORPackSterile o, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("not written yet: the table and UniqueORPackSterile do not match");
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UniqueORPackSterile o, long sysUserID) throws SQLException {
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueORPackSterile o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, UniqueORPackSterile o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<UniqueORPackSterile> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueORPackSterile> result = new ArrayList<UniqueORPackSterile>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UNIQUEORPACKSTERILE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by UNIQUEITEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueORPackSterile o = new UniqueORPackSterile(0);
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
	private ArrayList<UniqueORPackSterile> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueORPackSterile> result = new ArrayList<UniqueORPackSterile>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueORPackSterile o = new UniqueORPackSterile(0);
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
	public boolean existUniqueORPackSterileForUniqueItem(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from UNIQUEORPACKSTERILE where UNIQUEITEM_ID = ?");
			stmt.setObject(1, id);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<UniqueItemNonPool> getUniqueORPackSterileForSterilizationRun(long sterilizationRunID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateStatusPacks(long sterilizationRunID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
