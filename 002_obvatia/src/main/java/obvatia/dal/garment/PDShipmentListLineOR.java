/*
 * Maps rows of the SHIPMENTLISTLINEOR table to ShipmentListLineOR objects and back, filling in the
 * CREATE, STORE, REMOVE and LOAD statements that the PersistenceDelegate base runs. Writes go
 * through bindValues and reads through readDataIntoObject, and both follow the column order of
 * FIELDS, so all three must change together. Related objects are kept as stubs that hold only an
 * ID: an ID of 0 or less is written as NULL, and a NULL column read back gives a null reference.
 * Besides the keyed reads, a line can be found by its natural key or by a pack shipped on it,
 * through SHIPMENTLISTLINEORPACK.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.bl.garment.ShipmentListOR;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
 * Delegate of ShipmentListLineOR (SHIPMENTLISTLINEOR): per shipment list of OR packs, transport unit,
 * product, size and finishing method the quantities shipped and received.
 */
@Repository
public class PDShipmentListLineOR extends PersistenceDelegate<ShipmentListLineOR> implements IPDShipmentListLineOR {

	/** the columns that create and store write, after the ID */
	private static final String WRITE_FIELDS = "SHIPMENTLISTOR_ID,TRANSPORTUNITNUMBER,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,QUANTITYSHIPPED,STERILE";

	/**
	 * The ID comes first, so FIELDS has 8 columns: CREATE takes 8 placeholders and
	 * readDataIntoObject reads 8 columns.
	 */
	private static final String FIELDS = "SHIPMENTLISTLINEOR_ID," + WRITE_FIELDS;

	public PDShipmentListLineOR() {
		CREATE = "insert into SHIPMENTLISTLINEOR (" + FIELDS + ") values (" + getParams(8) + ")";
		// Replacing each comma gives "SHIPMENTLISTOR_ID = ?,TRANSPORTUNITNUMBER = ?,...,STERILE =
		// ?", so the update has 7 value placeholders followed by the ID as the 8th.
		STORE = "update SHIPMENTLISTLINEOR set " + WRITE_FIELDS.replace(",", " = ?,") + " = ? where SHIPMENTLISTLINEOR_ID = ?";
		REMOVE = "delete from SHIPMENTLISTLINEOR where SHIPMENTLISTLINEOR_ID = ?";
		TABLENAME = "SHIPMENTLISTLINEOR";
		TABLENAME_ID = "SHIPMENTLISTLINEOR_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SHIPMENTLISTLINEOR where SHIPMENTLISTLINEOR_ID = ?";
	}

	/** the line of the same list, transport unit, product, size and finishing method; none: -1 */
	@Override
	public long getUnique(ShipmentListLineOR o) throws ServerArchipelException {
		// The NVL turns a NULL finishing method into 0, and id() turns a null one into 0 as well,
		// so a line without a finishing method matches a search object without one; the other keys
		// are compared directly.
		ArrayList<ShipmentListLineOR> al = select("select " + FIELDS + " from SHIPMENTLISTLINEOR where SHIPMENTLISTOR_ID = ? and TRANSPORTUNITNUMBER = ?"
				+ " and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and NVL(FINISHINGMETHOD_ID, 0) = ?", id(o.getShipmentListOR()), o.getTransportUnitNumber(),
				id(o.getProduct()), id(o.getSizeDefinition()), id(o.getFinishingMethod()));
		// Only the first matching row's ID is used.
		return al.isEmpty() ? -1 : al.get(0).getID();
	}

	/**
	 * A null reference becomes 0, the same value the NVL in getUnique gives a NULL column.
	 */
	private static long id(obvatia.bl.PersistentObject po) {
		return po == null ? 0 : po.getID();
	}

	@Override
	public long create(PreparedStatement stmt, ShipmentListLineOR o, long sysUserID) throws Exception {
		// The ID is taken from the table's sequence and set on the object before the insert runs,
		// so the object carries its new ID afterwards.
		long id = getTableNextID(Transaction.getConnection(), "SHIPMENTLISTLINEOR");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The values fill placeholders 2 to 8 after the ID at 1; the returned next index (9) is
		// not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ShipmentListLineOR o, long sysUserID) throws Exception {
		// The 7 values take placeholders 1 to 7, and the returned 8 is the position of the ID in
		// the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is not in the table, which is reported as an SQLException
		// carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ShipmentListLineOR o, long sysUserID) throws SQLException {
		// The order here must match WRITE_FIELDS, because CREATE and STORE both list their
		// placeholders in that order.
		setId(stmt, idx++, o.getShipmentListOR());
		stmt.setInt(idx++, o.getTransportUnitNumber());
		setId(stmt, idx++, o.getProduct());
		setId(stmt, idx++, o.getSizeDefinition());
		setId(stmt, idx++, o.getFinishingMethod());
		stmt.setInt(idx++, o.getQuantityShipped());
		stmt.setInt(idx++, o.getSterile());
		return idx;
	}

	private static void setId(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws SQLException {
		// An ID of 0 or less counts as no reference and is stored as NULL.
		if (po == null || po.getID() <= 0) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ShipmentListLineOR o) throws Exception {
		ResultSet rs = null;
		try {
			// LOAD has a single placeholder, for the ID.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is raised as NO_DATA_FOUND instead of leaving the object unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ShipmentListLineOR o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Calling wasNull after getLong tells a NULL column from a stored 0; unlike the other
		// references, a NULL list leaves the object's current list as it was.
		long id = rs.getLong(idx++);
		if (!rs.wasNull()) {
			o.setShipmentListOR(new ShipmentListOR());
			o.getShipmentListOR().setID(id);
		}
		o.setTransportUnitNumber(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		o.setQuantityShipped(rs.getInt(idx++));
		o.setSterile(rs.getInt(idx++));
		// Reading from column 1 returns 9, the first column after FIELDS, which getCollection uses
		// for its extra codes.
		return idx;
	}

	@Override
	public ArrayList<ShipmentListLineOR> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListLineOR> result = new ArrayList<ShipmentListLineOR>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// the codes of the product and size, which the grid of the lines shows
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + ", (select CODE from PRODUCT where PRODUCT_ID = SHIPMENTLISTLINEOR.PRODUCT_ID)"
					+ ", (select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = SHIPMENTLISTLINEOR.SIZEDEFINITION_ID) from SHIPMENTLISTLINEOR"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SHIPMENTLISTLINEOR_ID");
			// Without a where clause there are no condition placeholders to bind.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ShipmentListLineOR o = new ShipmentListLineOR();
				int idx = readDataIntoObject(rs, o, 1);
				// Columns 9 and 10 hold the product and size codes; they are set only on stubs
				// that exist, so the code of a NULL reference is dropped.
				if (o.getProduct() != null)
					o.getProduct().setCode(rs.getString(idx));
				if (o.getSizeDefinition() != null)
					o.getSizeDefinition().setCode(rs.getString(idx + 1));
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
	private ArrayList<ShipmentListLineOR> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListLineOR> result = new ArrayList<ShipmentListLineOR>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters count from 1, hence i + 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ShipmentListLineOR o = new ShipmentListLineOR();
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

	/**
	 * The parameters bind in the order pack, shipping unit, receiving unit, and any one matching
	 * row makes the result true.
	 */
	@Override
	public boolean existsShipmentListLineORForBUs(long uniqueORPackID, long producedByBUID, long currentBUID) throws ServerArchipelException {
		// the pack is on a line of a shipment list not yet closed that the producing business unit ships
		// to the current one
		return SqlHelper.queryLong(0, "select count(*) from SHIPMENTLISTLINEORPACK P, SHIPMENTLISTLINEOR L, SHIPMENTLISTOR S where P.UNIQUEITEM_ID = ?"
				+ " and L.SHIPMENTLISTLINEOR_ID = P.SHIPMENTLISTLINEOR_ID and S.SHIPMENTLISTOR_ID = L.SHIPMENTLISTOR_ID and S.SHIPBYBUSINESSUNIT_ID = ?"
				+ " and S.SHIPTOBUSINESSUNIT_ID = ? and S.CLOSEDATE is null", uniqueORPackID, producedByBUID, currentBUID) > 0;
	}

	/**
	 * Each column of FIELDS gets the prefix L. (giving
	 * L.SHIPMENTLISTLINEOR_ID,L.SHIPMENTLISTOR_ID,...), because SHIPMENTLISTLINEOR_ID is also a
	 * column of SHIPMENTLISTLINEORPACK and would otherwise be ambiguous.
	 */
	@Override
	public ShipmentListLineOR getShipmentListLineORForUniqueItem(long uniqueItemID, long shipmentListORId) throws ServerArchipelException {
		// the line of the shipment list on which the pack was shipped; null: none
		ArrayList<ShipmentListLineOR> al = select("select " + FIELDS.replaceAll("(^|,)", "$1L.") + " from SHIPMENTLISTLINEOR L, SHIPMENTLISTLINEORPACK P"
				+ " where L.SHIPMENTLISTOR_ID = ? and P.SHIPMENTLISTLINEOR_ID = L.SHIPMENTLISTLINEOR_ID and P.UNIQUEITEM_ID = ?", shipmentListORId, uniqueItemID);
		// If the pack lies on several lines of the list, the first row returned is used.
		return al.isEmpty() ? null : al.get(0);
	}
}
