/*
 * Maps packs on shipment list lines to and from the SHIPMENTLISTLINEORPACK table, using the SQL
 * strings that the constructor hands to the PersistenceDelegate base. create and store both use
 * bindValues, so the insert and the update fill the four value columns in the same order: create
 * puts a new ID in front of them and store puts the ID after them for its where clause. loadInfo
 * and getCollection both map rows through read, which rebuilds the line and the unique item as
 * bare objects that carry only their IDs. Each write stamps the row with the calling user and the
 * current time, not with values held on the object.
 */
package obvatia.dal.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.bl.ors.ShipmentListLineORPack;
import obvatia.bl.scan.UniqueORPack;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ShipmentListLineORPack (SHIPMENTLISTLINEORPACK): an OR pack shipped on a line of an OR shipment list.
 */
@Repository
public class PDShipmentListLineORPack extends PersistenceDelegate<PersistentObject> implements IPDShipmentListLineORPack {

	/**
	 * The column order here sets the parameter order of CREATE and the column positions that read
	 * uses, so the three must change together.
	 */
	private static final String FIELDS = "SHIPMENTLISTLINEORPACK_ID,SHIPMENTLISTLINEOR_ID,UNIQUEITEM_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDShipmentListLineORPack() {
		// The 5 must equal the number of columns in FIELDS.
		CREATE = "insert into SHIPMENTLISTLINEORPACK (" + FIELDS + ") values (" + getParams(5) + ")";
		// Lists the value columns in the order bindValues binds them, with the ID last, so store
		// can bind from 1 and then put the ID at the index it gets back.
		STORE = "update SHIPMENTLISTLINEORPACK set SHIPMENTLISTLINEOR_ID = ?, UNIQUEITEM_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where "
				+ "SHIPMENTLISTLINEORPACK_ID = ?";
		REMOVE = "delete from SHIPMENTLISTLINEORPACK where SHIPMENTLISTLINEORPACK_ID = ?";
		TABLENAME = "SHIPMENTLISTLINEORPACK";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SHIPMENTLISTLINEORPACK where SHIPMENTLISTLINEORPACK_ID = ?";
	}

	@Override
	public void remove(long shipmentListLineORPack) throws ServerArchipelException {
		super.remove(shipmentListLineORPack);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The ID is taken before the insert and set on obj, so the caller holds the new row's ID
		// once create returns.
		long id = getTableNextID(Transaction.getConnection(), "SHIPMENTLISTLINEORPACK");
		obj.setID(id);
		stmt.setLong(1, id);
		// Starting at 2, bindValues fills parameters 2 to 5 (line, pack, user, timestamp), which
		// matches the five columns together with the ID at 1.
		bindValues(stmt, 2, (ShipmentListLineORPack) obj, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// Starting at 1, bindValues fills parameters 1 to 4 and returns 5, the position of the ID
		// in the where clause.
		int idx = bindValues(stmt, 1, (ShipmentListLineORPack) obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update that touches no rows means no row has this ID, and this is reported as an
		// SQLException carrying the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the line, the pack, the user and the timestamp from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ShipmentListLineORPack o, long sysUserID) throws SQLException {
		// A missing reference is written as SQL NULL, not as ID 0.
		if (o.getShipmentListLineOR() != null)
			stmt.setLong(idx++, o.getShipmentListLineOR().getID());
		else
			stmt.setNull(idx++, Types.NUMERIC);
		if (o.getUniqueItem() != null)
			stmt.setLong(idx++, o.getUniqueItem().getID());
		else
			stmt.setNull(idx++, Types.NUMERIC);
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			// A missing row raises the same NO_DATA_FOUND error that store uses.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, (ShipmentListLineORPack) obj);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS */
	private static void read(ResultSet rs, ShipmentListLineORPack o) throws SQLException {
		o.setID(rs.getLong(1));
		// getLong returns 0 for a NULL column, so wasNull is what tells a NULL line apart from a
		// real ID.
		long id = rs.getLong(2);
		ShipmentListLineOR line = null;
		if (!rs.wasNull()) {
			line = new ShipmentListLineOR();
			line.setID(id);
		}
		o.setShipmentListLineOR(line);
		id = rs.getLong(3);
		// The pack is rebuilt as a UniqueORPack that carries only its ID.
		o.setUniqueItem(rs.wasNull() ? null : new UniqueORPack(id));
		o.setSystemUserID(rs.getLong(4));
		o.setTimestamp(rs.getTimestamp(5));
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>();
		try {
			// A null where clause means there are no criteria, so the statement selects every row
			// and nothing is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SHIPMENTLISTLINEORPACK"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SHIPMENTLISTLINEORPACK_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ShipmentListLineORPack o = new ShipmentListLineORPack();
				read(rs, o);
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
