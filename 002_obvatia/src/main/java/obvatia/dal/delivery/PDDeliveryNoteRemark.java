/*
 * Maps DELIVERYNOTEREMARK rows (a remark text and an optional plant) to DeliveryNoteRemark
 * objects, and finds the remark in force for a plant on a given delivery date. The constructor
 * sets the inherited SQL strings; create and store bind values through bindValues, and every read
 * goes through readDataIntoObject. Unlike the value-first layout, the user and timestamp columns
 * come right after the ID here, and both the binding and the reading follow that order.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveryNoteRemark (DELIVERYNOTEREMARK).
 */
@Repository
public class PDDeliveryNoteRemark extends PersistenceDelegate<DeliveryNoteRemark> implements IPDDeliveryNoteRemark {

	/**
	 * bindValues binds the user, the timestamp, the remark and the plant, which is this order
	 * after the ID and also the order of STORE's set list.
	 */
	private static final String FIELDS = "DELIVERYNOTEREMARK_ID,SYSTEMUSER_ID,TIMESTAMP,REMARK,PLANT_ID";

	public PDDeliveryNoteRemark() {
		// Five placeholders, one per column of FIELDS.
		CREATE = "insert into DELIVERYNOTEREMARK (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update DELIVERYNOTEREMARK set SYSTEMUSER_ID = ?, TIMESTAMP = ?, REMARK = ?, PLANT_ID = ? where DELIVERYNOTEREMARK_ID = ?";
		REMOVE = "delete from DELIVERYNOTEREMARK where DELIVERYNOTEREMARK_ID = ?";
		TABLENAME = "DELIVERYNOTEREMARK";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DELIVERYNOTEREMARK where DELIVERYNOTEREMARK_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYNOTEREMARK where DELIVERYNOTEREMARK_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryNoteRemark o, long sysUserID) throws Exception {
		// The ID is taken before the insert and set on the object, so the caller sees it.
		long id = getTableNextID(Transaction.getConnection(), "DELIVERYNOTEREMARK");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The index bindValues returns is not needed, because nothing is bound after the plant.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryNoteRemark o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			// No updated row means the ID is gone, and that is reported as NO_DATA_FOUND.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, DeliveryNoteRemark o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		// Binding time is stored as TIMESTAMP, so every store moves the remark's date.
		// getActiveDeliveryNoteRemarkForPlantAndDeliveryDate depends on that date.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setString(idx++, o.getRemark());
		if (o.getPlant() == null) {
			// A remark without a plant gets a NULL PLANT_ID, typed as numeric.
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPlant().getID());
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryNoteRemark o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryNoteRemark o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setRemark(rs.getString(idx++));
		long plantID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull tells a missing plant (null) apart from a plant
		// with ID 0.
		o.setPlant(rs.wasNull() ? null : new Plant(plantID));
		return idx;
	}

	@Override
	public ArrayList<DeliveryNoteRemark> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryNoteRemark> result = new ArrayList<DeliveryNoteRemark>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The where clause is added only when getSQLWhere returns one; otherwise every remark
			// is listed.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DELIVERYNOTEREMARK"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by DELIVERYNOTEREMARK_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 is a placeholder ID that readDataIntoObject overwrites.
				DeliveryNoteRemark o = new DeliveryNoteRemark(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the caller gets the rows read before the error, which may be
			// none.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names, the plant by its ID column */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("plant".equals(property)) {
			return "PLANT_ID";
		}
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<DeliveryNoteRemark> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryNoteRemark> result = new ArrayList<DeliveryNoteRemark>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// The parameters fill placeholders 1 to n in order, with types chosen by
				// setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryNoteRemark o = new DeliveryNoteRemark(0);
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

	/** @return the plant's remark in force on the delivery date: the last one entered up to that day, -1 when there is none */
	@Override
	public long getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(long plantID, Date deliveryDate) throws ServerArchipelException {
		// TRUNC drops the time of day, so a remark saved at any time on the delivery date already
		// counts. The largest ID is taken to be the latest. For example, with remark 5 saved on
		// day 1 and remark 8 on day 3, a delivery on day 2 gets 5 and one on day 3 gets 8.
		return SqlHelper.queryLong(-1, "select max(DELIVERYNOTEREMARK_ID) from DELIVERYNOTEREMARK where PLANT_ID = ? and TRUNC(TIMESTAMP) <= ?", plantID,
				deliveryDate);
	}
}
