/*
 * Maps UNIQUEORPACKSTERILE rows, one per unique item and keyed by its ID, to UniqueORPackSterile
 * objects with an optional cart, sterilization time, run and employee. The constructor fills the
 * inherited SQL fields. create and store share bindValues, so both write the four columns in
 * FIELDS order, and loadInfo, getCollection and select all read that order back through
 * readDataIntoObject. A reference that is missing or has an ID of 0 is stored as NULL and read
 * back as null. updateStatusPacks sets the status of a run's items directly in UNIQUEITEM.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.UniqueORPackSterile;
import obvatia.bl.ors.Cart;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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

	/**
	 * This column order is the binding order of CREATE and the reading order of
	 * readDataIntoObject, so a change here needs both to follow.
	 */
	private static final String FIELDS = "UNIQUEITEM_ID,CART_ID,STERILIZATIONTIMESTAMP,STERILIZATIONRUN_ID,STERILIZATIONEMPLOYEE_ID";

	public PDUniqueORPackSterile() {
		CREATE = "insert into UNIQUEORPACKSTERILE (" + FIELDS + ") values (" + getParams(5) + ")";
		// The ID comes last here, so store binds it after the four values.
		STORE = "update UNIQUEORPACKSTERILE set CART_ID = ?, STERILIZATIONTIMESTAMP = ?, STERILIZATIONRUN_ID = ?, STERILIZATIONEMPLOYEE_ID = ? "
				+ "where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEORPACKSTERILE where UNIQUEITEM_ID = ?";
		TABLENAME = "UNIQUEORPACKSTERILE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from UNIQUEORPACKSTERILE where UNIQUEITEM_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, UniqueORPackSterile o, long sysUserID) throws Exception {
		// the sterile row of a pack: its cart, time, sterilization run and employee
		stmt.setLong(1, o.getID());
		// The ID took position 1, so the cart, time, run and employee go to positions 2 to 5.
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	/** binds the ID, null when it is not above 0 */
	private static void setLongOrNull(PreparedStatement stmt, int idx, long id) throws SQLException {
		// IDs of 0 or below, including the 0 that bindValues passes for a missing reference,
		// become SQL NULL.
		if (id > 0)
			stmt.setLong(idx, id);
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public void store(PreparedStatement stmt, UniqueORPackSterile o, long sysUserID) throws Exception {
		// bindValues fills positions 1 to 4 and returns 5, the position of the ID in the where
		// clause of STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means the item has no sterile row; this is reported with NO_DATA_FOUND as
		// the vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the cart, the time, the sterilization run and the employee from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UniqueORPackSterile o, long sysUserID) throws SQLException {
		setLongOrNull(stmt, idx++, o.getCart() != null ? o.getCart().getID() : 0);
		// The time of day is kept, because the Date's milliseconds go into a Timestamp; a null
		// time is bound as NULL.
		stmt.setTimestamp(idx++, o.getSterilizationTimestamp() != null ? new java.sql.Timestamp(o.getSterilizationTimestamp().getTime()) : null);
		setLongOrNull(stmt, idx++, o.getSterilizationRun() != null ? o.getSterilizationRun().getID() : 0);
		setLongOrNull(stmt, idx++, o.getSterilizationEmployee() != null ? o.getSterilizationEmployee().getID() : 0);
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueORPackSterile o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises the same NO_DATA_FOUND SQLException as store.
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
		// The row key is the unique item's ID, so the item reference is built from it.
		o.setUniqueItem(new UniqueItemNonPool(o.getID()));
		long id = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull is checked right after it to tell a missing cart
		// from a real ID.
		o.setCart(rs.wasNull() ? null : new Cart(id));
		java.sql.Timestamp sterilized = rs.getTimestamp(idx++);
		o.setSterilizationTimestamp(sterilized == null ? null : new java.sql.Date(sterilized.getTime()));
		id = rs.getLong(idx++);
		o.setSterilizationRun(rs.wasNull() ? null : new SterilizationRun(id));
		id = rs.getLong(idx++);
		o.setSterilizationEmployee(rs.wasNull() ? null : new Employee(id));
		return idx;
	}

	@Override
	public ArrayList<UniqueORPackSterile> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueORPackSterile> result = new ArrayList<UniqueORPackSterile>();
		try {
			// A null where clause means no criteria: all rows are read and nothing is bound.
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
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// the callers name the columns
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UniqueORPackSterile> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueORPackSterile> result = new ArrayList<UniqueORPackSterile>();
		try {
			// The statement must select the columns of FIELDS in that order, because
			// readDataIntoObject reads them by position.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order from position 1 through setObject, so their Java
				// types decide the SQL types.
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
			// Reached only if handle returns, so a failure looks the same as having no sterile
			// row.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<UniqueItemNonPool> getUniqueORPackSterileForSterilizationRun(long sterilizationRunID) throws ServerArchipelException {
		// the packs sterilized in the run
		ArrayList<UniqueItemNonPool> result = new ArrayList<UniqueItemNonPool>();
		// Full rows are read, but only each row's ID is kept, as a non-pool item reference; a run
		// with no packs gives an empty list.
		for (UniqueORPackSterile o : select("select " + FIELDS + " from UNIQUEORPACKSTERILE where STERILIZATIONRUN_ID = ? order by UNIQUEITEM_ID",
				sterilizationRunID))
			result.add(new UniqueItemNonPool(o.getID()));
		return result;
	}

	@Override
	public void updateStatusPacks(long sterilizationRunID) throws ServerArchipelException {
		// the run's packs that are not cancelled (OR 60) are sterile (OR 30)
		java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
		// The right-hand sides use the row's values from before the update, so PREVSTATUS_ID gets
		// the old status. The exists guard keeps the scalar subquery from setting STATUS_ID to
		// NULL when there is no OR 30 status. The not exists clause leaves items already at OR 30
		// or OR 60 alone, while any other status, of any type, is replaced. Example: an item at OR
		// 20 ends with PREVSTATUS_ID on OR 20 and STATUS_ID on OR 30. The date and the timestamp
		// both come from one clock reading.
		SqlHelper.execute("update UNIQUEITEM UI set PREVSTATUS_ID = STATUS_ID, STATUS_ID = (select STATUS_ID from STATUS where STATUSTYPE = 'OR' "
				+ "and CODE = '30'), STATUSCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID in (select UNIQUEITEM_ID from "
				+ "UNIQUEORPACKSTERILE where STERILIZATIONRUN_ID = ?) and exists (select 1 from STATUS where STATUSTYPE = 'OR' and CODE = '30') "
				+ "and not exists (select 1 from STATUS S where S.STATUS_ID = UI.STATUS_ID and S.STATUSTYPE = 'OR' and S.CODE in ('30', '60'))",
				new java.sql.Date(now.getTime()), getSysUserID(), now, sterilizationRunID);
	}
}
