/*
 * Reads and writes fabric charges in FABRICCHARGE: a charge text, a date, a consumed value and
 * optional references to a fabric, a stock room and a supplier. create, store, loadInfo and
 * getCollection share bindValues and readDataIntoObject, which follow the nine columns of FIELDS.
 * References are stored as their IDs, with NULL when absent, and read back as objects that carry
 * only their ID. Criteria can test the consumed state through SHOW_NOT_CONSUMED, which treats a
 * NULL consumed value as 0.
 */
package obvatia.dal.product;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.FabricCharge;
import obvatia.bl.product.Supplier;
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
 * Delegate of FabricCharge (FABRICCHARGE).
 */
@Repository
public class PDFabricCharge extends PersistenceDelegate<FabricCharge> implements IPDFabricCharge {

	/**
	 * Statement order of the columns; CREATE, LOAD and readDataIntoObject depend on it.
	 */
	private static final String FIELDS = "FABRICCHARGE_ID,CHARGE,CHARGEDATE,CONSUMED,FABRIC_ID,STOCKROOM_ID,SUPPLIER_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDFabricCharge() {
		// FABRICCHARGE_ID takes mark 1 and bindValues fills marks 2 to 9.
		CREATE = "insert into FABRICCHARGE (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update FABRICCHARGE set CHARGE = ?, CHARGEDATE = ?, CONSUMED = ?, FABRIC_ID = ?, STOCKROOM_ID = ?, SUPPLIER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FABRICCHARGE_ID = ?";
		REMOVE = "delete from FABRICCHARGE where FABRICCHARGE_ID = ?";
		TABLENAME = "FABRICCHARGE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from FABRICCHARGE where FABRICCHARGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FABRICCHARGE where FABRICCHARGE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, FabricCharge o, long sysUserID) throws Exception {
		// The new ID is set on the object as well as returned.
		long id = getTableNextID(Transaction.getConnection(), "FABRICCHARGE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, FabricCharge o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// If no row was updated, the charge ID is unknown and NO_DATA_FOUND is raised.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, FabricCharge o, long sysUserID) throws SQLException {
		// Fills eight marks from idx on. From store (idx 1) that is marks 1 to 8, and the returned
		// 9 is used for FABRICCHARGE_ID.
		stmt.setString(idx++, o.getCharge());
		// The charge date is bound as a timestamp, so it keeps its time of day; a null date binds
		// NULL.
		stmt.setTimestamp(idx++, o.getChargeDate() == null ? null : new java.sql.Timestamp(o.getChargeDate().getTime()));
		stmt.setShort(idx++, o.getConsumed());
		// Each missing reference is written as NULL numeric instead of an ID.
		if (o.getFabric() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFabric().getID());
		}
		if (o.getStockRoom() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockRoom().getID());
		}
		if (o.getSupplier() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSupplier().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The stamp is the time of this write.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FabricCharge o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// With no row for the ID, NO_DATA_FOUND is raised; only the result set is closed
			// afterwards.
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, FabricCharge o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCharge(rs.getString(idx++));
		o.setChargeDate(rs.getTimestamp(idx++));
		o.setConsumed(rs.getShort(idx++));
		// wasNull is needed because getLong returns 0 for NULL; a NULL reference becomes null, and
		// a non-NULL one becomes an object holding only the ID.
		long fabricID = rs.getLong(idx++);
		o.setFabric(rs.wasNull() ? null : new Fabric(fabricID));
		long stockRoomID = rs.getLong(idx++);
		o.setStockRoom(rs.wasNull() ? null : new StockRoom(stockRoomID));
		long supplierID = rs.getLong(idx++);
		o.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<FabricCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FabricCharge> result = new ArrayList<FabricCharge>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from FABRICCHARGE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by FABRICCHARGE_ID");
			if (sqlWhere != null) {
				// Criteria are bound only when they produced a clause.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FabricCharge o = new FabricCharge();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns without throwing, the charges read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * the selection criteria name columns by their own names or without their _ID (FABRIC, STOCKROOM);
	 * SHOW_NOT_CONSUMED is the consumed flag of a charge, 0 where none is set
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// NVL makes a NULL consumed value compare as 0.
		if ("SHOW_NOT_CONSUMED".equals(property))
			return "NVL(CONSUMED, 0)";
		String column = super.getDBColumnByProperty(property);
		// When the superclass has no column for the property, the property name itself is used as
		// the column.
		return column != null ? column : property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<FabricCharge> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FabricCharge> result = new ArrayList<FabricCharge>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound to marks 1, 2, … in the order they are given.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FabricCharge o = new FabricCharge();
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
}
