/*
 * Keeps one address-info row per purchase order in PURCHASEORDERADDRESSINFO, holding only the
 * order's ID and the audit columns. It plugs into the PDPOChild base, which receives the insert,
 * update and delete statements through the constructor and calls the parent-aware create and
 * store. The row's key is the purchase order's ID: create returns it, getParentID takes it from
 * the object, and loadAll reads by it.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderAddressInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PurchaseOrderAddressInfo (PURCHASEORDERADDRESSINFO): at most one row per purchase order, keyed by
 * PURCHASEORDERHEADER_ID, which is also the ID of the object.
 */
@Repository
public class PDPurchaseOrderAddressInfo extends PDPOChild<PurchaseOrderAddressInfo> implements IPDPurchaseOrderAddressInfo {

	private static final String FIELDS = "PURCHASEORDERHEADER_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPurchaseOrderAddressInfo() {
		// The three statements go to PDPOChild in the order insert, update, delete.
		super("insert into PURCHASEORDERADDRESSINFO (" + FIELDS + ") values (?, ?, ?)",
				"update PURCHASEORDERADDRESSINFO set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEORDERHEADER_ID = ?",
				"delete from PURCHASEORDERADDRESSINFO where PURCHASEORDERHEADER_ID = ?");
		TABLENAME = "PURCHASEORDERADDRESSINFO";
		TABLENAME_ID = "PURCHASEORDERHEADER_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PURCHASEORDERADDRESSINFO where PURCHASEORDERHEADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEORDERADDRESSINFO where PURCHASEORDERHEADER_ID = ? for update";
	}

	/** the row takes the ID of its purchase order */
	@Override
	protected long create(PreparedStatement stmt, long parentID, PurchaseOrderAddressInfo o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		// The only values are the user and the time, so a create writes the order ID and these two
		// audit columns alone.
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// No sequence is used; the returned ID is the parent's, so the object and its purchase
		// order share the same key.
		return parentID;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PurchaseOrderAddressInfo o, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, parentID);
		// With no row for this purchase order the update changes nothing, which is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurchaseOrderAddressInfo o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, PurchaseOrderAddressInfo o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the ID of the address info is the ID of its purchase order */
	@Override
	protected long getParentID(PersistentObject po) {
		return po.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object still yields a message, just without an ID.
		return "PurchaseOrderAddressInfo " + (po == null ? "" : po.getID());
	}

	@Override
	public ArrayList<PurchaseOrderAddressInfo> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurchaseOrderAddressInfo> result = new ArrayList<PurchaseOrderAddressInfo>();
		try {
			// LOAD filters on the primary key, so the list holds at most one object, and an order
			// without address info gives an empty list.
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurchaseOrderAddressInfo o = new PurchaseOrderAddressInfo(parentID);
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
