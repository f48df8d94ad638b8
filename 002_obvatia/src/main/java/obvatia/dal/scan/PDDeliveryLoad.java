/*
 * Maps rows of the DELIVERYLOAD table to DeliveryLoad objects and back, with JDBC statements run
 * on the connection from Transaction.getConnection(). The constructor hands the parent class its
 * insert, update, delete, single-row select and row-lock SQL, and the parent drives create, store
 * and loadInfo through those texts. Every other query builds and closes its own statement and
 * passes failures to ExceptionHandlerServer. Many lookups are scoped to the current session's
 * business unit and workstation department, where a load with no department matches any
 * department. Several filters and updates compare or set the STATUS column against fixed integer
 * values.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.DeliveryLoad;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dto.scan.DTODeliveryLotMonitor;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Repository-managed delegate; the two helper delegates below are only used by loadDetails.
 */
@Repository
public final class PDDeliveryLoad extends PersistenceDelegate<DeliveryLoad> implements IPDDeliveryLoad {

	// ----------------------
	// Inner Helpers
	// ----------------------
	private IPDDeliveryPoint pdDeliveryPoint;
	/**
	 * Along with pdDeliveryPoint, nothing in this class assigns this field, so it must be set
	 * before loadDetails runs.
	 */
	private IPDCustomer pdCustomer;

	// ------------------------
	// Constructors
	// ------------------------
	public PDDeliveryLoad() {
		// Fills the inherited statement texts. Their column order must match the index order used
		// by createOrStore and loadInfo.
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = getSQLDelete();
		this.LOAD = getSQLSelectOneRecord();
		this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	// ----------------------------------------
	// Methods overriding the abstract parent
	// ----------------------------------------
	@Override
	public ArrayList<DeliveryLoad> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The connection belongs to the current transaction and is not closed here; only the
		// result set and statement are closed in finally.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryLoad> al = null;

		try {
			// The select ends in "where 0 = 0", so any extra criteria can always be joined with "
			// AND " without checking whether a WHERE clause exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);

			// A null WHERE fragment means no criteria were given, so the whole table is returned
			// and nothing is bound.
			if (sqlWhere == null) {
				// do_nothing
			} else {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere == null) {
				// do_nothing
			} else {
				// Binding is skipped when there is no WHERE fragment, because the statement then
				// has no placeholders.
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint. If an exception is handled before this line,
			// null is returned instead of a list.
			al = new ArrayList<DeliveryLoad>(rs.getFetchSize());

			while (rs.next()) { // fetch all elements one at a time
				// Columns are read by position, in the order of getSQLSelectAll, starting with the
				// ID at index 1.
				int index = 1;
				DeliveryLoad deliveryload = new DeliveryLoad(rs.getLong(index++));
				deliveryload.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				deliveryload.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++)));
				deliveryload.setDeliveryDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
				deliveryload.setSequenceNumber(rs.getLong(index++));

				// getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
				// department from ID 0. A missing department becomes null, not Department(0).
				long departmentId = rs.getLong(index++);
				if (rs.wasNull()) {
					deliveryload.setDepartment(null);
				} else {
					deliveryload.setDepartment(new Department(departmentId));
				}

				deliveryload.setCode(rs.getString(index++));
				deliveryload.setStatus(rs.getInt(index++));
				deliveryload.setCreationTimestamp(rs.getTimestamp(index++));
				deliveryload.setInitializationTimestamp(rs.getTimestamp(index++));
				deliveryload.setInitializationSystemUserId(rs.getLong(index++));
				deliveryload.setOutscanStartTimestamp(rs.getTimestamp(index++));
				deliveryload.setOutscanstartSystemUserId(rs.getLong(index++));
				// Every field of the table is copied, so each row yields a complete DeliveryLoad.
				// Related objects, though, carry only their IDs.
				deliveryload.setSystemUserID(rs.getLong(index++));
				deliveryload.setTimestamp(rs.getTimestamp(index++));

				al.add(deliveryload); // add it to the list
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryLoad deliveryload) throws SQLException {
		// Expects the statement built from getSQLSelectOneRecord, with the load's own ID as its
		// only parameter.
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, deliveryload.getID());
			rs = stmt.executeQuery();

			// No matching row is signalled as an SQLException carrying the NO_DATA_FOUND code,
			// rather than by leaving the object unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Column 1 is the ID, which the caller already supplied, so reading starts at column 2
			// (BUSINESSUNIT_ID).
			index = 2;
			deliveryload.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
			deliveryload.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++)));
			deliveryload.setDeliveryDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
			deliveryload.setSequenceNumber(rs.getLong(index++));

			// As in getCollection, wasNull separates a NULL department from a real ID.
			long departmentId = rs.getLong(index++);
			if (rs.wasNull()) {
				deliveryload.setDepartment(null);
			} else {
				deliveryload.setDepartment(new Department(departmentId));
			}

			deliveryload.setCode(rs.getString(index++));
			deliveryload.setStatus(rs.getInt(index++));
			deliveryload.setCreationTimestamp(rs.getTimestamp(index++));
			deliveryload.setInitializationTimestamp(rs.getTimestamp(index++));
			deliveryload.setInitializationSystemUserId(rs.getLong(index++));
			deliveryload.setOutscanStartTimestamp(rs.getTimestamp(index++));
			deliveryload.setOutscanstartSystemUserId(rs.getLong(index++));
			deliveryload.setSystemUserID(rs.getLong(index++));
			deliveryload.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(DeliveryLoad deliveryload) throws ServerArchipelException {
		// Loads the delivery point first, then passes the customer that this point now refers to
		// into the customer delegate.
		pdDeliveryPoint.load(deliveryload.getDeliveryPoint());
		pdCustomer.load(deliveryload.getDeliveryPoint().getCustomer());
	}

	/**
	 * Shared binding for insert and update. The same 14 data columns are bound in the same order
	 * for both; only where the ID goes differs. Example: create binds the ID at 1 and the data at
	 * 2 to 15, while store binds the data at 1 to 14 and the ID at 15 for the WHERE clause.
	 */
	public long createOrStore(PreparedStatement stmt, DeliveryLoad deliveryload, long sysUserID,
			boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;

		if (createOperation) {
			// generate new ID
			try {
				// A new ID is taken from the DELIVERYLOAD counter. Any failure becomes an
				// SQLException with a localized message, so callers deal with one exception type.
				id = this.getTableNextID("DELIVERYLOAD");
			} catch (Exception ex) {
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The new ID is written into the object before the insert, so the caller's object
			// holds it even when the insert later fails.
			deliveryload.setID(id);
			stmt.setLong(index++, deliveryload.getID());
		}

		stmt.setLong(index++, deliveryload.getBusinessUnit().getID());
		stmt.setLong(index++, deliveryload.getDeliveryPoint().getID());
		stmt.setDate(index++, ABSUtil.fromLongToDate(deliveryload.getDeliveryDate()));
		stmt.setLong(index++, deliveryload.getSequenceNumber());

		// A missing department is written as NUMERIC NULL, which loadInfo and getCollection read
		// back as a null Department.
		if (deliveryload.getDepartment() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, deliveryload.getDepartment().getID());
		}

		stmt.setString(index++, deliveryload.getCode());
		stmt.setInt(index++, deliveryload.getStatus());
		stmt.setTimestamp(index++, deliveryload.getCreationTimestamp());
		stmt.setTimestamp(index++, deliveryload.getInitializationTimestamp());
		stmt.setLong(index++, deliveryload.getInitializationSystemUserId());
		stmt.setTimestamp(index++, deliveryload.getOutscanStartTimestamp());
		stmt.setLong(index++, deliveryload.getOutscanstartSystemUserId());
		// The audit columns come from the caller's user ID and the current time, not from the
		// object's own SYSTEMUSER_ID or TIMESTAMP values.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, deliveryload.getID());
		}

		int rows = stmt.executeUpdate();

		// Only updates are checked. Zero rows updated means the ID no longer exists, which is
		// reported as NO_DATA_FOUND. Inserts are not checked.
		if (!createOperation) {
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}

		// Returns the generated ID for a create and 0 for a store.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryLoad deliveryload, long sysUserID) throws SQLException {
		return createOrStore(stmt, deliveryload, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryLoad deliveryload, long sysUserID) throws SQLException {
		createOrStore(stmt, deliveryload, sysUserID, false);
	}

	// ----------------------------------
	// utilities
	// ----------------------------------
	private static String getSQLSelectAll() {
		// Column order here fixes the read indexes in getCollection.
		return " select DELIVERYLOAD_ID"
				+ ", BUSINESSUNIT_ID"
				+ ", DELIVERYPOINT_ID"
				+ ", DELIVERYDATE"
				+ ", SEQUENCENUMBER"
				+ ", PLANTDEPARTMENT_ID"
				+ ", CODE"
				+ ", STATUS"
				+ ", CREATIONTIMESTAMP"
				+ ", INITIALIZATIONTIMESTAMP"
				+ ", INITIALIZATIONSYSTEMUSER_ID"
				+ ", OUTSCANSTARTTIMESTAMP"
				+ ", OUTSCANSTARTSYSTEMUSER_ID"
				+ ", SYSTEMUSER_ID"
				+ ", TIMESTAMP "
				+ " from DELIVERYLOAD "
				+ " where 0 = 0 ";
	}

	private static String getSQLSelectOneRecord() {
		// Same columns as getSQLSelectAll but limited to one ID. loadInfo depends on this order.
		return " select DELIVERYLOAD_ID"
				+ ", BUSINESSUNIT_ID"
				+ ", DELIVERYPOINT_ID"
				+ ", DELIVERYDATE"
				+ ", SEQUENCENUMBER"
				+ ", PLANTDEPARTMENT_ID"
				+ ", CODE"
				+ ", STATUS"
				+ ", CREATIONTIMESTAMP"
				+ ", INITIALIZATIONTIMESTAMP"
				+ ", INITIALIZATIONSYSTEMUSER_ID"
				+ ", OUTSCANSTARTTIMESTAMP"
				+ ", OUTSCANSTARTSYSTEMUSER_ID"
				+ ", SYSTEMUSER_ID"
				+ ", TIMESTAMP "
				+ " from DELIVERYLOAD "
				+ " where DELIVERYLOAD_ID = ? ";
	}

	private static String getSQLInsert() {
		// 15 columns with 15 placeholders from getParams, with the ID first, matching the create
		// binding order.
		return " insert into DELIVERYLOAD "
				+ " (DELIVERYLOAD_ID"
				+ ", BUSINESSUNIT_ID"
				+ ", DELIVERYPOINT_ID"
				+ ", DELIVERYDATE"
				+ ", SEQUENCENUMBER"
				+ ", PLANTDEPARTMENT_ID"
				+ ", CODE"
				+ ", STATUS"
				+ ", CREATIONTIMESTAMP"
				+ ", INITIALIZATIONTIMESTAMP"
				+ ", INITIALIZATIONSYSTEMUSER_ID"
				+ ", OUTSCANSTARTTIMESTAMP"
				+ ", OUTSCANSTARTSYSTEMUSER_ID"
				+ ", SYSTEMUSER_ID"
				+ ", TIMESTAMP ) "
				+ " values ( "
				+ getParams(15)
				+ " )";
	}

	private static String getSQLUpdate() {
		// 14 SET columns, then the ID in the WHERE clause as parameter 15, matching the store
		// binding order.
		return " update DELIVERYLOAD "
				+ " set  BUSINESSUNIT_ID = ?"
				+ ", DELIVERYPOINT_ID = ?"
				+ ", DELIVERYDATE = ?"
				+ ", SEQUENCENUMBER = ?"
				+ ", PLANTDEPARTMENT_ID = ?"
				+ ", CODE = ?"
				+ ", STATUS = ?"
				+ ", CREATIONTIMESTAMP = ?"
				+ ", INITIALIZATIONTIMESTAMP = ?"
				+ ", INITIALIZATIONSYSTEMUSER_ID = ?"
				+ ", OUTSCANSTARTTIMESTAMP = ?"
				+ ", OUTSCANSTARTSYSTEMUSER_ID = ?"
				+ ", SYSTEMUSER_ID = ?"
				+ ", TIMESTAMP = ? "
				+ " where DELIVERYLOAD_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from DELIVERYLOAD where DELIVERYLOAD_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		// Locks the row for the current transaction and returns the last-changed user and time.
		return " select SYSTEMUSER_ID, TIMESTAMP"
				+ " from DELIVERYLOAD where DELIVERYLOAD_ID = ? for update ";
	}

	@Override
	public ArrayList<DeliveryLoad> getDeliveryLoadCodesInProgress(long deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryLoad> deliveryLoadCodes = new ArrayList<DeliveryLoad>();

		try {
			// Finds loads for the session's business unit on the given date that belong to the
			// workstation's department or to no department, excluding status values 1 and 4.
			String sqlStatement = "select DL.DELIVERYLOAD_ID, DL.CODE\r\n"
					+ "  from DELIVERYLOAD DL\r\n"
					+ " where DL.BUSINESSUNIT_ID = ?\r\n"
					+ "   and ((DL.PLANTDEPARTMENT_ID is null) or (DL.PLANTDEPARTMENT_ID = ?))\r\n"
					+ "   and DL.DELIVERYDATE = ?\r\n"
					+ "   and DL.STATUS <> ?\r\n"
					+ "   and DL.STATUS <> ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
			// Needs a current session with a workstation and plant department; the department ID
			// is bound even though loads with a NULL department also match.
			stmt.setLong(index++, AppServer.getCurrentSession().getWorkstation().getPlantDepartment().getID());
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliveryDate));
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 4);

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				// Only the ID and code are filled; all other fields of the returned objects stay
				// at their defaults.
				DeliveryLoad deliveryLoad = new DeliveryLoad(rs.getLong(index++));
				deliveryLoad.setCode(rs.getString(index++));
				deliveryLoadCodes.add(deliveryLoad);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryLoadCodes;
	}

	@Override
	public ArrayList<String> getDeliveryLoadSequenceNumberInProgress(long deliveryDate, String deliveryLotCode)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> deliveryLoadCodes = new ArrayList<String>();

		try {
			// Same filter as getDeliveryLoadCodesInProgress, plus an exact match on the lot code,
			// but it returns SEQUENCENUMBER values.
			String sqlStatement = "select DL.SEQUENCENUMBER\r\n"
					+ "  from DELIVERYLOAD DL\r\n"
					+ " where DL.BUSINESSUNIT_ID = ?\r\n"
					+ "   and ((DL.PLANTDEPARTMENT_ID is null) or (DL.PLANTDEPARTMENT_ID = ?))\r\n"
					+ "   and DL.DELIVERYDATE = ?\r\n"
					+ "   and DL.STATUS <> ?\r\n"
					+ "   and DL.STATUS <> ?"
					+ "\t\tand DL.CODE = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, AppServer.getCurrentSession().getWorkstation().getPlantDepartment().getID());
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliveryDate));
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 4);
			stmt.setString(index++, deliveryLotCode);

			rs = stmt.executeQuery();

			while (rs.next()) {
				// Sequence numbers are read as strings. The list name says codes, but it holds
				// sequence numbers, one per matching load.
				deliveryLoadCodes.add(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryLoadCodes;
	}

	@Override
	public boolean existsOpenLot(long deliverydate, long deliverypointID, long wearerInventoryID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Joins each load to its detail rows, so a match needs a detail for the given wearer
			// inventory on a load with that delivery point, date and scope, whose status is
			// neither 1 nor 4.
			String sqlStatement = "select 1\r\n"
					+ "  from DELIVERYLOAD DL\r\n"
					+ "  join DELIVERYLOADDETAIL DLD\r\n"
					+ "    on DL.DELIVERYLOAD_ID = DLD.DELIVERYLOAD_ID\r\n"
					+ " where DL.BUSINESSUNIT_ID = ?\r\n"
					+ "   and ((DL.PLANTDEPARTMENT_ID is null) or (DL.PLANTDEPARTMENT_ID = ?))\r\n"
					+ "   and DL.DELIVERYDATE = ?\r\n"
					+ "   and DL.STATUS <> ?\r\n"
					+ "   and DL.STATUS <> ?\r\n"
					+ "   and DL.DELIVERYPOINT_ID = ?\r\n"
					+ "   and DLD.WEARERINVENTORY_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, AppServer.getCurrentSession().getWorkstation().getPlantDepartment().getID());
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliverydate));
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 4);
			stmt.setLong(index++, deliverypointID);
			stmt.setLong(index++, wearerInventoryID);

			rs = stmt.executeQuery();

			// Any single row is enough for true. No rows gives false.
			if (rs.next()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// When the handler returns instead of throwing, the method answers false.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateDeliveryLoadStatus(long deliveryLoadID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		try {
			// Moves a load from status 2 to 3 and records the outscan start. The "STATUS = 2"
			// guard makes the update do nothing, without any error, when the load is in any other
			// status.
			String sqlStatement = "update DELIVERYLOAD DL\r\n"
					+ "   set DL.STATUS = 3, DL.SYSTEMUSER_ID = ?, DL.TIMESTAMP = ?,"
					+ "DL.OUTSCANSTARTTIMESTAMP = ?, Dl.OUTSCANSTARTSYSTEMUSER_ID = ?\r\n"
					+ " where DL.DELIVERYLOAD_ID = ?\r\n"
					+ "   and DL.STATUS = 2\r\n";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// One timestamp is used for both TIMESTAMP and OUTSCANSTARTTIMESTAMP, so the two match
			// exactly.
			Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
			// The session's user is written both as the last changer and as the outscan-start
			// user.
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, timeStamp);
			stmt.setTimestamp(index++, timeStamp);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index++, deliveryLoadID);

			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void closeLot(long deliveryLoadID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Unlike updateDeliveryLoadStatus, this update has no status guard, so the load gets
			// status 4 whatever its current status is.
			String sqlStatement = "update DELIVERYLOAD DL\r\n"
					+ "   set DL.STATUS = ?, DL.SYSTEMUSER_ID = ?, DL.TIMESTAMP = ?\r\n"
					+ " where DL.DELIVERYLOAD_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setInt(index++, 4);
			// The user comes from AppServer.getCurrentSysUserID() here, not from getSession() as
			// in the other updates.
			stmt.setLong(index++, AppServer.getCurrentSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, deliveryLoadID);

			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void callInitializeDeliveryLoad(long deliveryLoadID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();

		CallableStatement stmt = null;

		try {
			// JDBC escape syntax calls the stored procedure with two IN parameters: the load ID,
			// then the user ID.
			stmt = conn.prepareCall("{call guaranteedminimumdelivery.initializedeliveryload(?, ?)}");

			int index = 1;
			stmt.setLong(index++, deliveryLoadID);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());

			stmt.execute();
		} catch (Exception e) {
			// Errors here go to handleWithLogOnly instead of handle, which the other methods use.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<DeliveryLoad> getDeliveryLotList(DTODeliveryLotMonitor dtoDeliveryLotMonitor)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DeliveryLoad> al = null;

		try {
			// Builds the monitor query step by step. The base joins each load to its delivery
			// point and limits it to a business unit and department. Status, delivery point or
			// customer, and date clauses are then appended in the same order that the parameters
			// are bound below.
			String sqlStatement = "select DL.DELIVERYLOAD_ID, "
					+ "       DL.CODE, "
					+ "\t\t\t\tDL.STATUS,"
					+ "        DL.DELIVERYDATE,"
					+ "        DL.SEQUENCENUMBER,"
					+ "        DL.CREATIONTIMESTAMP,"
					+ "        DL.SYSTEMUSER_ID,"
					+ "        DL.TIMESTAMP, "
					+ "\t\t\t\tDL.INITIALIZATIONSYSTEMUSER_ID,"
					+ "        DL.INITIALIZATIONTIMESTAMP,"
					+ "        DL.OUTSCANSTARTSYSTEMUSER_ID,"
					+ "        DL.OUTSCANSTARTTIMESTAMP,"
					+ "        DP.DELIVERYPOINT_ID,"
					+ "        DP.CODE,"
					+ "        DP.DESCRIPTION"
					+ "   from DELIVERYLOAD DL, DELIVERYPOINT DP"
					+ "  where DL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID"
					+ "   and DL.BUSINESSUNIT_ID = ? "
					+ "\t\tand ((DL.PLANTDEPARTMENT_ID is null) or "
					+ "       \t\t\t(NVL(DL.PLANTDEPARTMENT_ID, 0) = ?))";

			String orderByStatement = " order by DL.CODE";

			// Status filter. Values below 3 match exactly, and 3 or higher match that value and
			// anything above it. Example: 2 gives "STATUS = 2", while 3 gives "STATUS >= 3", which
			// also returns loads with status 4.
			if (dtoDeliveryLotMonitor.getStatus() < 3) {
				sqlStatement += "\t\tand DL.STATUS = ? ";
			} else {
				sqlStatement += "\t\tand DL.STATUS >= ? ";
			}
			// A positive delivery point ID restricts the result to that point. Otherwise, for 0 or
			// a negative ID, the filter falls back to all points of the DTO's customer.
			if (dtoDeliveryLotMonitor.getDeliveryPointID() > 0) {
				sqlStatement += "and DL.DELIVERYPOINT_ID = ? ";
			} else {
				sqlStatement += "and DP.CUSTOMER_ID = ?";
			}
			// Period mode 2 means a single date. Any other mode uses the calendar week given by
			// year and week number, with both ends included.
			if (dtoDeliveryLotMonitor.getSelectPeriod() != 2) {
				sqlStatement += "   and DL.DELIVERYDATE >= ?"
						+ "    and DL.DELIVERYDATE <= ?";
			} else {
				sqlStatement += "   and DL.DELIVERYDATE = ?";
			}

			// The ORDER BY is added last so that every appended filter stays inside the WHERE
			// clause; rows come back sorted by lot code.
			stmt = con.prepareStatement(sqlStatement + orderByStatement);

			int idx = 1;
			stmt.setLong(idx++, dtoDeliveryLotMonitor.getBusinessUnitID());
			stmt.setLong(idx++, dtoDeliveryLotMonitor.getPlantDepartmentID());
			// Each bind follows the same branch conditions as the clauses above. Example: point ID
			// 0 with period 2 binds business unit, department, status, customer ID and the
			// specific date as parameters 1 to 5.
			stmt.setInt(idx++, dtoDeliveryLotMonitor.getStatus());
			if (dtoDeliveryLotMonitor.getDeliveryPointID() > 0) {
				stmt.setLong(idx++, dtoDeliveryLotMonitor.getDeliveryPointID());
			} else {
				stmt.setLong(idx++, dtoDeliveryLotMonitor.getCustomerID());
			}

			if (dtoDeliveryLotMonitor.getSelectPeriod() != 2) {
				stmt.setDate(idx++, ABSUtil.getFirstDateOfWeek(dtoDeliveryLotMonitor.getYearNo(), dtoDeliveryLotMonitor.getWeekNo()));
				stmt.setDate(idx++, ABSUtil.getLastDateOfWeek(dtoDeliveryLotMonitor.getYearNo(), dtoDeliveryLotMonitor.getWeekNo()));
			} else {
				stmt.setDate(idx++, ABSUtil.fromLongToDate(dtoDeliveryLotMonitor.getSpecificDate()));
			}

			rs = stmt.executeQuery();
			// Stays null if an exception is handled before this line, so callers can get null
			// instead of an empty list.
			al = new ArrayList<DeliveryLoad>(rs.getFetchSize());

			while (rs.next()) { // fetch all elements one at a time
				int index = 1;
				DeliveryLoad deliveryLoad = new DeliveryLoad(rs.getLong(index++));
				deliveryLoad.setCode(rs.getString(index++));
				deliveryLoad.setStatus(rs.getInt(index++));
				deliveryLoad.setDeliveryDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
				deliveryLoad.setSequenceNumber(rs.getLong(index++));
				deliveryLoad.setCreationTimestamp(rs.getTimestamp(index++));
				deliveryLoad.setSystemUserID(rs.getLong(index++));
				deliveryLoad.setTimestamp(rs.getTimestamp(index++));

				deliveryLoad.setInitializationSystemUserId(rs.getLong(index++));
				deliveryLoad.setInitializationTimestamp(rs.getTimestamp(index++));

				deliveryLoad.setOutscanstartSystemUserId(rs.getLong(index++));
				deliveryLoad.setOutscanStartTimestamp(rs.getTimestamp(index++));

				// The delivery point is filled with its code and description from the joined
				// table. Business unit and department are not set on these objects.
				deliveryLoad.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++)));
				deliveryLoad.getDeliveryPoint().setCode(rs.getString(index++));
				deliveryLoad.getDeliveryPoint().setDescription(rs.getString(index++));

				al.add(deliveryLoad);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public ArrayList<Customer> getDeliveryLoadCustomers(long deliverydate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Customer> customerList = new ArrayList<Customer>();

		try {
			// Lists each customer once (distinct) who has a load in status 2 or 3 on the date,
			// within the session's business unit and department scope. Note that the date is bound
			// first here, unlike the in-progress queries.
			String sqlStatement = "select distinct DP.CUSTOMER_ID, C.NAME, C.CUSTOMERNUMBER\r\n"
					+ "  from DELIVERYLOAD DL, DELIVERYPOINT DP, CUSTOMER C\r\n"
					+ " where DL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID\r\n"
					+ "   and DP.CUSTOMER_ID = C.CUSTOMER_ID\r\n"
					+ "   and DL.DELIVERYDATE = ?\r\n"
					+ "   and DL.BUSINESSUNIT_ID = ?\r\n"
					+ "   and ((DL.PLANTDEPARTMENT_ID is null) or DL.PLANTDEPARTMENT_ID = ?)\r\n"
					+ "   and DL.STATUS in (?, ?)";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliverydate));
			stmt.setLong(index++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, AppServer.getCurrentSession().getWorkstation().getPlantDepartment().getID());
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 3);

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				Customer customer = new Customer(rs.getLong(index++));
				customer.setName(rs.getString(index++));
				// The customer number column is read as a long.
				customer.setNumber(rs.getLong(index++));
				customerList.add(customer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return customerList;
	}

	@Override
	public ArrayList<DeliveryPoint> getDeliveryPointsForCustomer(long deliverydate, long customerID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryPoint> deliveryPointList = new ArrayList<DeliveryPoint>();

		try {
			// Narrows the customer query to one customer and returns that customer's delivery
			// points, each only once, in status 2 or 3 on the date.
			String sqlStatement = "select distinct DP.DELIVERYPOINT_ID, DP.CODE, DP.DESCRIPTION\r\n"
					+ "  from DELIVERYLOAD DL, DELIVERYPOINT DP, CUSTOMER C\r\n"
					+ " where DL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID\r\n"
					+ "   and DP.CUSTOMER_ID = C.CUSTOMER_ID\r\n"
					+ "   and DL.DELIVERYDATE = ?\r\n"
					+ "   and DL.BUSINESSUNIT_ID = ?\r\n"
					+ "   and ((DL.PLANTDEPARTMENT_ID is null) or DL.PLANTDEPARTMENT_ID = ?)\r\n"
					+ "   and DL.STATUS in (?, ?)\r\n"
					+ "   and DP.CUSTOMER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliverydate));
			stmt.setLong(index++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, AppServer.getCurrentSession().getWorkstation().getPlantDepartment().getID());
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 3);
			stmt.setLong(index++, customerID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				DeliveryPoint dp = new DeliveryPoint(rs.getLong(index++));
				dp.setCode(rs.getString(index++));
				dp.setDescription(rs.getString(index++));
				deliveryPointList.add(dp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryPointList;
	}

	@Override
	public ArrayList<DeliveryLoad> getDeliveryLoadCodes(long deliverydate, long customerID, long deliveryPointID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryLoad> deliveryLoadList = new ArrayList<DeliveryLoad>();

		try {
			// Same scope as getDeliveryPointsForCustomer, narrowed to one delivery point, and
			// returns the matching loads as ID-and-code objects. Not distinct, so each load
			// appears once per row.
			String sqlStatement = "select DL.DELIVERYLOAD_ID, DL.CODE\r\n"
					+ "  from DELIVERYLOAD DL, DELIVERYPOINT DP, CUSTOMER C\r\n"
					+ " where DL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID\r\n"
					+ "   and DP.CUSTOMER_ID = C.CUSTOMER_ID\r\n"
					+ "   and DL.DELIVERYDATE = ?\r\n"
					+ "   and DL.BUSINESSUNIT_ID = ?\r\n"
					+ "   and ((DL.PLANTDEPARTMENT_ID is null) or DL.PLANTDEPARTMENT_ID = ?)\r\n"
					+ "   and DL.STATUS in (?, ?)\r\n"
					+ "   and DP.CUSTOMER_ID = ?\r\n"
					+ "   and DP.DELIVERYPOINT_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliverydate));
			stmt.setLong(index++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, AppServer.getCurrentSession().getWorkstation().getPlantDepartment().getID());
			stmt.setInt(index++, 2);
			stmt.setInt(index++, 3);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, deliveryPointID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				DeliveryLoad dl = new DeliveryLoad(rs.getLong(index++));
				dl.setCode(rs.getString(index++));
				deliveryLoadList.add(dl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryLoadList;
	}

	@Override
	public DeliveryLoad getDeliveryLoadDetailsForTempGarmentAssignment(long deliveryLoadID)
			throws ServerArchipelException {
		DeliveryLoad dl = null;

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Reads a load with its delivery point and customer through a three-table join keyed
			// on the load ID.
			String sqlStatement = "select DL.DELIVERYDATE,\r\n"
					+ "       DP.DELIVERYPOINT_ID,\r\n"
					+ "       DP.CODE,\r\n"
					+ "       DP.DESCRIPTION,\r\n"
					+ "       C.CUSTOMER_ID,\r\n"
					+ "       C.CUSTOMERNUMBER,\r\n"
					+ "       C.NAME,\r\n"
					+ "       DL.CODE\r\n"
					+ "  from CUSTOMER C, DELIVERYPOINT DP, DELIVERYLOAD DL\r\n"
					+ " where DL.DELIVERYLOAD_ID = ?\r\n"
					+ "   and DL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID\r\n"
					+ "   and DP.CUSTOMER_ID = C.CUSTOMER_ID\r\n";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, deliveryLoadID);

			rs = stmt.executeQuery();

			// Only the first row is used. Null is returned when the ID matches nothing or when an
			// error is handled.
			if (rs.next()) {
				index = 1;

				// The object graph goes load, then delivery point, then customer, each holding
				// only the columns selected here.
				dl = new DeliveryLoad(deliveryLoadID);
				dl.setDeliveryDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
				dl.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++)));
				dl.getDeliveryPoint().setCode(rs.getString(index++));
				dl.getDeliveryPoint().setDescription(rs.getString(index++));
				dl.getDeliveryPoint().setCustomer(new Customer(rs.getLong(index++)));
				dl.getDeliveryPoint().getCustomer().setNumber(rs.getLong(index++));
				dl.getDeliveryPoint().getCustomer().setName(rs.getString(index++));
				dl.setCode(rs.getString(index++));

			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dl;
	}

	@Override
	public DeliveryLoad getDeliveryLoadCustomerDetails(long deliveryLoadID) throws ServerArchipelException {
		DeliveryLoad dl = null;

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Reads the related account IDs of the customer behind a load's delivery point.
			String sqlStatement = "select DP.DELIVERYPOINT_ID,\r\n"
					+ "       C.CUSTOMER_ID,\r\n"
					+ "       C.DEBTOR_ID,\r\n"
					+ "       C.MASTERACCOUNT_ID,\r\n"
					+ "       C.COMMONCUSTOMER_ID,\r\n"
					+ "       C.OTHERCUSTOMER_ID\r\n"
					+ "  from DELIVERYLOAD DL, DELIVERYPOINT DP, CUSTOMER C\r\n"
					+ " where DL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID\r\n"
					+ "   and DP.CUSTOMER_ID = C.CUSTOMER_ID\r\n"
					+ "   and DL.DELIVERYLOAD_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, deliveryLoadID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				index = 1;

				// getLong yields 0 for NULL columns, so a customer with no debtor, master account,
				// common or other customer still gets an object with ID 0 rather than null.
				dl = new DeliveryLoad(deliveryLoadID);
				dl.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++)));
				dl.getDeliveryPoint().setCustomer(new Customer(rs.getLong(index++)));
				dl.getDeliveryPoint().getCustomer().setDebtor(new Debtor(rs.getLong(index++)));
				dl.getDeliveryPoint().getCustomer().setMasterAccount(new MasterAccount(rs.getLong(index++)));
				dl.getDeliveryPoint().getCustomer().setCommonCustomer(new Customer(rs.getLong(index++)));
				dl.getDeliveryPoint().getCustomer().setOtherCustomer(new Customer(rs.getLong(index++)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dl;
	}

	@Override
	public boolean isAllQuantityDelivered(long deliveryLoadID, long uniqueItemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Matches the load's detail lines whose wearer inventory has the unique item's
			// product, size and finishing method. A line qualifies once its scan count reaches
			// TODELIVERQUANTITY. Example: a quantity of 3 with 3 scans qualifies, while 3 with 2
			// scans does not.
			String sqlStatement = "select 1\r\n"
					+ "  from DELIVERYLOADDETAIL DLD, WEARERINVENTORY WI, UNIQUEITEM UI\r\n"
					+ " where DLD.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID\r\n"
					+ "   and WI.PRODUCT_ID = UI.PRODUCT_ID\r\n"
					+ "   and WI.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID\r\n"
					+ "   and WI.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID\r\n"
					+ "   and DLD.DELIVERYLOAD_ID = ?\r\n"
					+ "   and UI.UNIQUEITEM_ID = ?\r\n"
					+ "   and DLD.TODELIVERQUANTITY <=\r\n"
					+ "       (select count(1)\r\n"
					+ "          from DELIVERYLOADDETAILSCAN DLDS\r\n"
					+ "         where DLDS.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID)";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, deliveryLoadID);
			stmt.setLong(index++, uniqueItemID);

			rs = stmt.executeQuery();

			// True as soon as one matching line is fully scanned. False when none is, or when the
			// item matches no line.
			if (rs.next()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// When the handler does not throw, an error is reported as false.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean isDeliveryLoadCompleted(long deliveryLoadID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Yields one row per detail line of the load: 1 when its scans cover
			// TODELIVERQUANTITY, else 0.
			String sqlStatement =
					"select case\r\n"
					+ "         when DLD.TODELIVERQUANTITY <=\r\n"
					+ "              (select count(1)\r\n"
					+ "                 from DELIVERYLOADDETAILSCAN DLDS\r\n"
					+ "                where DLDS.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID) then 1\r\n"
					+ "         else 0\r\n"
					+ "       end\r\n"
					+ "  from DELIVERYLOADDETAIL DLD\r\n"
					+ " where DLD.DELIVERYLOAD_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, deliveryLoadID);

			rs = stmt.executeQuery();

			// Stops at the first row with 0. Example: details needing 2 and 1 with 2 and 0 scans
			// give rows 1 and 0, so the result is false.
			while (rs.next()) {
				index = 1;
				// return false if any detail is not fully delivered yet
				int allQuantityDeliveredFlag = rs.getInt(index++);
				if (allQuantityDeliveredFlag == 0) {
					return false;
				}
			}
			// Also reached when the load has no detail lines, so an empty load counts as
			// completed.
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// When the handler returns, an error is reported as true, the opposite of the boolean
			// checks above.
			return true;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
