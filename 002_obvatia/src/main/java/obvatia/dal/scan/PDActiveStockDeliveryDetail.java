/*
 * Maps ActiveStockDeliveryDetail objects to rows of ACTIVESTOCKDELIVERYDETAIL and back, on top of
 * the PersistenceDelegate base, which runs the SQL texts the constructor sets. create and store
 * both fill parameters through bindValues, so the column order after the ID in FIELDS must match
 * the insert and update texts. readDataIntoObject reads that same order back, and loadInfo,
 * getCollection and select all use it. Every query runs on the connection from
 * Transaction.getConnection. Errors in the list queries go to ExceptionHandlerServer.handle; if
 * that returns, the list read so far is returned.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockDeliveryDetail;
import obvatia.dal.DbUtils;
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
 * Delegate of ActiveStockDeliveryDetail (ACTIVESTOCKDELIVERYDETAIL).
 */
@Repository
public class PDActiveStockDeliveryDetail extends PersistenceDelegate<ActiveStockDeliveryDetail> implements IPDActiveStockDeliveryDetail {

	/**
	 * The ID comes first and SYSTEMUSER_ID and TIMESTAMP come last; bindValues and
	 * readDataIntoObject depend on exactly this order.
	 */
	private static final String FIELDS = "ACTIVESTOCKDELIVERYDETAIL_ID,UNIQUEID,ACTIVESTOCKDELIVERY_ID,ACTIVESTOCKLOCATION_ID,DETAILINFO,SUBSTRPRODUCT_ID,"
			+ "SUBSTRSIZEDEFINITION_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDActiveStockDeliveryDetail() {
		// One placeholder for each of the nine columns of FIELDS, the ID included.
		CREATE = "insert into ACTIVESTOCKDELIVERYDETAIL (" + FIELDS + ") values (" + getParams(9) + ")";
		// The ID is the ninth and last parameter. bindValues fills 1 to 8 and returns 9, which
		// store uses for the ID.
		STORE = "update ACTIVESTOCKDELIVERYDETAIL set UNIQUEID = ?, ACTIVESTOCKDELIVERY_ID = ?, ACTIVESTOCKLOCATION_ID = ?, DETAILINFO = ?, SUBSTRPRODUCT_ID = ?, "
				+ "SUBSTRSIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ACTIVESTOCKDELIVERYDETAIL_ID = ?";
		REMOVE = "delete from ACTIVESTOCKDELIVERYDETAIL where ACTIVESTOCKDELIVERYDETAIL_ID = ?";
		TABLENAME = "ACTIVESTOCKDELIVERYDETAIL";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ACTIVESTOCKDELIVERYDETAIL where ACTIVESTOCKDELIVERYDETAIL_ID = ?";
		// Reads the last user and timestamp of the row and locks it with for update until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ACTIVESTOCKDELIVERYDETAIL where ACTIVESTOCKDELIVERYDETAIL_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ActiveStockDeliveryDetail o, long sysUserID) throws Exception {
		// The new ID is drawn before the insert and put on the object, so the caller sees it after
		// create returns.
		long id = getTableNextID(Transaction.getConnection(), "ACTIVESTOCKDELIVERYDETAIL");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Starting at 2, bindValues fills parameters 2 to 9 and returns 10. That value is ignored
		// because the insert has no further parameter.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ActiveStockDeliveryDetail o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID any more. This is reported as an SQLException
		// whose vendor code is NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * A missing reference is written as a NUMERIC NULL; otherwise the referenced object's ID is
	 * written.
	 */
	private static void setID(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ActiveStockDeliveryDetail o, long sysUserID) throws SQLException {
		// The order is UNIQUEID, delivery, location, DETAILINFO, product, size, user, timestamp.
		// This matches FIELDS after its ID and the set list of STORE.
		stmt.setString(idx++, o.getUniqueID());
		setID(stmt, idx++, o.getActiveStockDelivery());
		setID(stmt, idx++, o.getActiveStockLocation());
		// DETAILINFO is bound as a plain int, so it is never written as NULL.
		stmt.setInt(idx++, o.getDetailInfo());
		setID(stmt, idx++, o.getSubstrProduct());
		setID(stmt, idx++, o.getSubstrSizedefinition());
		stmt.setLong(idx++, sysUserID);
		// The time written is the moment of binding, not the timestamp held by the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ActiveStockDeliveryDetail o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID with no row raises the same NO_DATA_FOUND error as store.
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
	public int readDataIntoObject(ResultSet rs, ActiveStockDeliveryDetail o, int idx) throws SQLException {
		// getLong returns 0 for a NULL column, so wasNull tells a NULL reference apart from ID 0.
		// Each reference is a new object carrying only its ID, with nothing else loaded. Starting
		// at 1, the method returns 10.
		o.setID(rs.getLong(idx++));
		o.setUniqueID(rs.getString(idx++));
		long id = rs.getLong(idx++);
		o.setActiveStockDelivery(rs.wasNull() ? null : new obvatia.bl.scan.ActiveStockDelivery(id));
		id = rs.getLong(idx++);
		o.setActiveStockLocation(rs.wasNull() ? null : new obvatia.bl.scan.ActiveStockLocation(id));
		o.setDetailInfo(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setSubstrProduct(rs.wasNull() ? null : new obvatia.bl.product.Product(id));
		id = rs.getLong(idx++);
		o.setSubstrSizedefinition(rs.wasNull() ? null : new obvatia.bl.product.SizeDefinition(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ActiveStockDeliveryDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ActiveStockDeliveryDetail> result = new ArrayList<ActiveStockDeliveryDetail>();
		try {
			// A null where clause means the criteria set no condition; the query then has no where
			// and nothing is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ACTIVESTOCKDELIVERYDETAIL"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by ACTIVESTOCKDELIVERYDETAIL_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ActiveStockDeliveryDetail o = new ActiveStockDeliveryDetail();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the method still returns the rows added
			// before the error.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ActiveStockDeliveryDetail> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ActiveStockDeliveryDetail> result = new ArrayList<ActiveStockDeliveryDetail>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position with setObject, the first array element to
			// parameter 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ActiveStockDeliveryDetail o = new ActiveStockDeliveryDetail();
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
	 * asdID is the only bound parameter. The DETAILINFO filter is literal text, so the parameter
	 * count is one whether or not onlyQuitMats is set.
	 */
	@Override
	public ArrayList loadAll(long asdID, boolean onlyQuitMats) throws ServerArchipelException {
		// the details of the delivery; with onlyQuitMats only its quit mats (detail info 6)
		return select("select " + FIELDS + " from ACTIVESTOCKDELIVERYDETAIL where ACTIVESTOCKDELIVERY_ID = ?"
				+ (onlyQuitMats ? " and DETAILINFO = 6" : "") + " order by ACTIVESTOCKDELIVERYDETAIL_ID", asdID);
	}

	/**
	 * The count comes back as a long and is narrowed to int.
	 */
	@Override
	public int getNoOfEmergencyDetails(long asdID) throws ServerArchipelException {
		// the details reserved by the emergency procedure (detail info 4)
		return (int) obvatia.dal.SqlHelper.queryLong(0, "select count(*) from ACTIVESTOCKDELIVERYDETAIL where ACTIVESTOCKDELIVERY_ID = ? and DETAILINFO = 4", asdID);
	}

	@Override
	public void removeActiveStockDetail(String uniqueID, long activeStockDeliveryID) throws ServerArchipelException {
		// Deletes every row matching both the unique ID and the delivery, which may be several
		// rows or none.
		obvatia.dal.SqlHelper.execute("delete from ACTIVESTOCKDELIVERYDETAIL where UNIQUEID = ? and ACTIVESTOCKDELIVERY_ID = ?", uniqueID, activeStockDeliveryID);
	}
}
