/*
 * Reads and writes shipment-type rows of SHIPMENTTYPE, and keeps their per-language descriptions
 * in SHIPMENTTYPE_DESC through the shared description helper. The constructor sets the SQL
 * templates that the superclass prepares. create and store then bind the same four value columns
 * through bindValues, and every write or load also stores or loads the descriptions under the
 * row's ID. Spring calls initialize after construction, which binds the helper to its table before
 * any description is read or written.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ShipmentType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of ShipmentType (SHIPMENTTYPE) and its descriptions (SHIPMENTTYPE_DESC).
 */
@Repository
public class PDShipmentType extends PersistenceDelegate<ShipmentType> implements IPDShipmentType {

	/**
	 * Column order of every select here; readDataIntoObject reads in exactly this order, which
	 * differs from the insert order of CREATE.
	 */
	private static final String FIELDS = "SHIPMENTTYPE_ID,SYSTEMUSER_ID,TIMESTAMP,CODE,ACTIVE";

	private final DescriptionObjectPDHelper pdDescr;

	/**
	 * CREATE's placeholders are ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP, CODE, and STORE's are the
	 * same four values then the ID, matching the positions bindValues fills.
	 */
	@Autowired
	public PDShipmentType(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into SHIPMENTTYPE (SHIPMENTTYPE_ID,ACTIVE,SYSTEMUSER_ID,TIMESTAMP,CODE) values (" + getParams(5) + ")";
		STORE = "update SHIPMENTTYPE set ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, CODE = ? where SHIPMENTTYPE_ID = ?";
		REMOVE = "delete from SHIPMENTTYPE where SHIPMENTTYPE_ID = ?";
		TABLENAME = "SHIPMENTTYPE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SHIPMENTTYPE where SHIPMENTTYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SHIPMENTTYPE where SHIPMENTTYPE_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("SHIPMENTTYPE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, ShipmentType o, long sysUserID) throws Exception {
		// The ID is taken and set on the object before binding, so the descriptions below are
		// stored under the new row's ID.
		long id = getTableNextID(Transaction.getConnection(), "SHIPMENTTYPE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ShipmentType o, long sysUserID) throws Exception {
		// bindValues fills positions 1 to 4 and returns 5, the ID position of the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is not in the table; it is reported as no data found, and
		// the descriptions are then not written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ShipmentType o, long sysUserID) throws SQLException {
		// The order active, user, timestamp, code is what both CREATE and STORE expect; the
		// timestamp is the moment of binding, not the object's own.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setString(idx++, o.getCode());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ShipmentType o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ShipmentType o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setCode(rs.getString(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public ArrayList<ShipmentType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentType> result = new ArrayList<ShipmentType>();
		try {
			// A null where string means no criteria, so neither the where keyword nor any bind is
			// added.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SHIPMENTTYPE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SHIPMENTTYPE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID 0 is replaced by the row's ID in readDataIntoObject, which must happen
				// before the description load; each row costs one more query.
				ShipmentType o = new ShipmentType(0);
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the list gathered so far is returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}
}
