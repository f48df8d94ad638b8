/*
 * Maps ragged residential items between Java objects and the RAGGEDRESIDENTIALITEM table, and
 * keeps the UNIQUERESIDENTIALITEM_LINK row of each item pointing at it. Reads use one 32-column
 * select list, and bindVariableFromResultSet walks those columns by position. createOrStore binds
 * the same 32 values in the same order for both insert and update. A read leaves the referenced
 * objects as ID-only shells, which loadDetails then fills in. Through the actionsAfterCreatePO and
 * actionsBeforeRemovePO hooks, creation is followed by createLink and removal is preceded by
 * clearing the link, all on the connection returned by Transaction.getConnection.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.RaggedResidentialItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRaggedResidentialItem extends PersistenceDelegate<RaggedResidentialItem>
		implements IPDRaggedResidentialItem {

	/**
	 * Supplies the full client object in loadDetails; it is dereferenced there without a null
	 * check, so it must be set before loadDetails runs.
	 */
	private IPDClient pdClient;

	/**
	 * Supplies the last scan date that loadDetails stores as the item's last change timestamp;
	 * like pdClient, it must be set before loadDetails runs.
	 */
	private IPDResidentialItemScan pdResidentialItemScan;
	
	/**
	 * Instantiates a new pD ragged residential item.
	 */
	public PDRaggedResidentialItem() {
		// Fills the statement texts held by the base class. Their placeholders line up with the
		// binding in createOrStore (insert: ID first; update: ID last, in the where clause) and in
		// loadInfo (one ID). The delete and lock statements also take only the ID.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns every row that matches the criteria, each mapped into a new item whose references
	 * carry only IDs. The criteria's where fragment is appended with AND after the always-true
	 * base clause, and its variables are bound only when a fragment exists. A null fragment
	 * therefore selects all rows.
	 */
	@Override
	public ArrayList<RaggedResidentialItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RaggedResidentialItem> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			rs = stmt.executeQuery();
			// The fetch size serves only as the initial capacity; the list grows as rows are
			// added, and a fetch size of zero just starts it empty.
			al = new ArrayList<RaggedResidentialItem>(rs.getFetchSize());
			while (rs.next()) {
				RaggedResidentialItem raggedResidentialItem = new RaggedResidentialItem();
				bindVariableFromResultSet(rs, raggedResidentialItem);
				al.add(raggedResidentialItem);
			}
		} catch (Exception e) {
			// Any failure, including SQL errors, goes to the server exception handler; the result
			// set and statement are closed in the finally block either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Copies one row into the item by column position, so the order here must match the 32-column
	 * select lists in getSQLSelectAll and getSQLSelectOneRecord. getLong and getInt return 0 for
	 * SQL NULL. Nullable references are therefore checked with wasNull and set to null rather than
	 * to an object with ID 0.
	 */
	private void bindVariableFromResultSet(ResultSet rs, RaggedResidentialItem raggedResidentialItem)
			throws SQLException {
		int index = 1;
		long id = rs.getLong(index++);
		raggedResidentialItem.setID(id);
		id = rs.getLong(index++);
		// Business unit, client, status and stay are always wrapped, so a NULL in any of those
		// columns yields an object with ID 0.
		raggedResidentialItem.setBusinessunit(new BusinessUnit(id));
		raggedResidentialItem.setPrimaryid(rs.getString(index++));
		String secondaryId = rs.getString(index++);
		// getString already returns null for SQL NULL; the wasNull branch only makes that result
		// explicit.
		if (rs.wasNull()) {
			raggedResidentialItem.setSecondaryid(null);
		} else {
			raggedResidentialItem.setSecondaryid(secondaryId);
		}
		raggedResidentialItem.setRagTimestamp(rs.getTimestamp(index++));
		raggedResidentialItem.setSequenceNumber(rs.getInt(index++));
		raggedResidentialItem.setClient(new Client(rs.getLong(index++)));
		raggedResidentialItem.setPrintDate(rs.getDate(index++));
		raggedResidentialItem.setStatus(new Status(rs.getLong(index++)));
		raggedResidentialItem.setStatusChangeDate(rs.getTimestamp(index++));
		id = rs.getLong(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setLastStatus(null);
		} else {
			raggedResidentialItem.setLastStatus(new Status(id));
		}
		raggedResidentialItem.setStay(new Stay(rs.getLong(index++)));
		// Column 13, STAYCHANGEDATE, feeds the last stay date.
		raggedResidentialItem.setLastStayDate(rs.getTimestamp(index++));
		id = rs.getLong(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setLastStay(null);
		} else {
			raggedResidentialItem.setLastStay(new Stay(id));
		}
		Timestamp ts = rs.getTimestamp(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setLastInScanDate(null);
		} else {
			raggedResidentialItem.setLastInScanDate(ts);
		}
		ts = rs.getTimestamp(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setLastOutScanDate(null);
		} else {
			raggedResidentialItem.setLastOutScanDate(ts);
		}
		Date date = rs.getDate(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setLastRewashDate(null);
		} else {
			raggedResidentialItem.setLastRewashDate(date);
		}
		date = rs.getDate(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setLastRepairDate(null);
		} else {
			raggedResidentialItem.setLastRepairDate(date);
		}
		// Counters and price have no wasNull check, so a NULL in these columns reads as 0.
		raggedResidentialItem.setNumberOfWashes(rs.getInt(index++));
		raggedResidentialItem.setNumberOfRepairs(rs.getInt(index++));
		raggedResidentialItem.setNumberOfRewashes(rs.getInt(index++));
		raggedResidentialItem.setLastChangeDate(rs.getDate(index++));
		String remark = rs.getString(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setRemark(null);
		} else {
			raggedResidentialItem.setRemark(remark);
		}
		raggedResidentialItem.setPrice(rs.getDouble(index++));
		id = rs.getLong(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setProduct(null);
		} else {
			raggedResidentialItem.setProduct(new Product(id));
		}
		id = rs.getLong(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setSizeDefinition(null);
		} else {
			raggedResidentialItem.setSizeDefinition(new SizeDefinition(id));
		}
		id = rs.getLong(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setFinishingMethod(null);
		} else {
			raggedResidentialItem.setFinishingMethod(new FinishingMethod(id));
		}
		id = rs.getLong(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setSpecificColor(null);
		} else {
			raggedResidentialItem.setSpecificColor(new Color(id));
		}
		id = rs.getLong(index++);
		if (rs.wasNull()) {
			raggedResidentialItem.setSpecificWashingProcess(null);
		} else {
			raggedResidentialItem.setSpecificWashingProcess(new WashingProcess(id));
		}
		// ASSIGNDATE, SYSTEMUSER_ID and TIMESTAMP fill positions 30 to 32; createOrStore sets the
		// last two to the writing user and the write time.
		raggedResidentialItem.setAssignDate(rs.getDate(index++));
		raggedResidentialItem.setSystemUserID(rs.getLong(index++));
		raggedResidentialItem.setTimestamp(rs.getTimestamp(index++));
	}

	/**
	 * Loads one item by ID through a statement the caller prepared from the single-record select.
	 * The caller keeps ownership of that statement, so only the result set is closed here.
	 */
	public void loadInfo(PreparedStatement stmt, RaggedResidentialItem po) throws Exception {
		int index = 1;
		RaggedResidentialItem raggedResidentialItem = (RaggedResidentialItem) po;
		ResultSet rs = null;
		try {
			index = 1;
			stmt.setLong(index++, raggedResidentialItem.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			bindVariableFromResultSet(rs, raggedResidentialItem);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Replaces the ID-only references left by bindVariableFromResultSet with loaded data. Status,
	 * stay and client are loaded unconditionally, so they must be non-null; the other references
	 * are loaded only when present.
	 */
	public void loadDetails(RaggedResidentialItem po) throws ServerArchipelException {
		RaggedResidentialItem raggedResidentialItem = (RaggedResidentialItem) po;
		genericLoadInfo(raggedResidentialItem.getStatus());
		genericLoadInfo(raggedResidentialItem.getStay());
		if (raggedResidentialItem.getLastStatus() != null)
			genericLoadInfo(raggedResidentialItem.getLastStatus());
		if (raggedResidentialItem.getLastStay() != null)
			genericLoadInfo(raggedResidentialItem.getLastStay());
		// The client is replaced by the object pdClient returns for the same ID, rather than being
		// filled in place.
		raggedResidentialItem.setClient(pdClient.getClientByID(raggedResidentialItem.getClient().getID()));
		// The product is loaded first because its color and washing process references are only
		// available after that load. Those two are loaded only when the item has no specific color
		// or washing process of its own; the item's own values are loaded further below instead.
		if (raggedResidentialItem.getProduct() != null) {
			genericLoadInfo(raggedResidentialItem.getProduct());
			if (raggedResidentialItem.getSpecificColor() == null)
				genericLoadInfo(raggedResidentialItem.getProduct().getColor());
			if (raggedResidentialItem.getSpecificWashingProcess() == null)
				genericLoadInfo(raggedResidentialItem.getProduct().getWashingProcess());
		}
		if (raggedResidentialItem.getSizeDefinition() != null)
			genericLoadInfo(raggedResidentialItem.getSizeDefinition());
		if (raggedResidentialItem.getFinishingMethod() != null)
			genericLoadInfo(raggedResidentialItem.getFinishingMethod());
		if (raggedResidentialItem.getSpecificColor() != null)
			genericLoadInfo(raggedResidentialItem.getSpecificColor());
		if (raggedResidentialItem.getSpecificWashingProcess() != null)
			genericLoadInfo(raggedResidentialItem.getSpecificWashingProcess());
		// related scans
		raggedResidentialItem.setLastChangeTimestamp(pdResidentialItemScan.getLastResidentialItemScanDate(raggedResidentialItem.getID()));
	}

	/**
	 * Create or store.
	 *
	 * @param stmt            the stmt
	 * @param po              the po
	 * @param sysUserID       the sys user id
	 * @param createOperation the create operation
	 * @return the long
	 * @throws Exception the exception
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {
		// Binds every item column in select-list order. The insert takes the ID first and the
		// update takes it last, in its where clause, so both statements use 32 parameters.
		long id = 0;
		int index = 1;
		RaggedResidentialItem raggedResidentialItem = (RaggedResidentialItem) po;
		// the update statement binds the id only in its where clause
		if (createOperation)
			stmt.setLong(index++, raggedResidentialItem.getID());
		// Business unit, client, status and stay are dereferenced without checks, so each must be
		// set before create or store.
		stmt.setLong(index++, raggedResidentialItem.getBusinessunit().getID());
		stmt.setString(index++, raggedResidentialItem.getPrimaryid());
		stmt.setString(index++, raggedResidentialItem.getSecondaryid());
		stmt.setTimestamp(index++, raggedResidentialItem.getRagTimestamp());
		stmt.setInt(index++, raggedResidentialItem.getSequenceNumber());
		stmt.setLong(index++, raggedResidentialItem.getClient().getID());
		stmt.setDate(index++, raggedResidentialItem.getPrintDate());
		stmt.setLong(index++, raggedResidentialItem.getStatus().getID());
		stmt.setTimestamp(index++, raggedResidentialItem.getStatusChangeDate());
		// Absent optional references bind a typed SQL NULL, which mirrors the wasNull checks on
		// read.
		if (raggedResidentialItem.getLastStatus() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, raggedResidentialItem.getLastStatus().getID());
		}
		stmt.setLong(index++, raggedResidentialItem.getStay().getID());
		stmt.setTimestamp(index++, raggedResidentialItem.getLastStayDate());
		if (raggedResidentialItem.getLastStay() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, raggedResidentialItem.getLastStay().getID());
		}
		// Scan dates are written as timestamps and the rewash and repair dates as dates, matching
		// the getters used when reading.
		if (raggedResidentialItem.getLastInScanDate() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setTimestamp(index++, raggedResidentialItem.getLastInScanDate());
		}
		if (raggedResidentialItem.getLastOutScanDate() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setTimestamp(index++, raggedResidentialItem.getLastOutScanDate());
		}
		if (raggedResidentialItem.getLastRewashDate() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setDate(index++, raggedResidentialItem.getLastRewashDate());
		}
		if (raggedResidentialItem.getLastRepairDate() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setDate(index++, raggedResidentialItem.getLastRepairDate());
		}
		stmt.setInt(index++, raggedResidentialItem.getNumberOfWashes());
		stmt.setInt(index++, raggedResidentialItem.getNumberOfRepairs());
		stmt.setInt(index++, raggedResidentialItem.getNumberOfRewashes());
		stmt.setDate(index++, raggedResidentialItem.getLastChangeDate());
		stmt.setString(index++, raggedResidentialItem.getRemark());
		stmt.setDouble(index++, raggedResidentialItem.getPrice());
		if (raggedResidentialItem.getProduct() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, raggedResidentialItem.getProduct().getID());
		}
		if (raggedResidentialItem.getSizeDefinition() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, raggedResidentialItem.getSizeDefinition().getID());
		}
		if (raggedResidentialItem.getFinishingMethod() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, raggedResidentialItem.getFinishingMethod().getID());
		}
		if (raggedResidentialItem.getSpecificColor() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, raggedResidentialItem.getSpecificColor().getID());
		}
		if (raggedResidentialItem.getSpecificWashingProcess() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, raggedResidentialItem.getSpecificWashingProcess().getID());
		}
		stmt.setDate(index++, raggedResidentialItem.getAssignDate());
		// The writer and write time come from the sysUserID argument and the current clock, not
		// from the item, so every write restamps the row.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

		// For an update the ID goes after all 31 set columns, at position 32.
		if (!createOperation)
			stmt.setLong(index++, po.getID());

		int rows = stmt.executeUpdate();
		// An update that touches no rows means no item exists under that ID, and it is reported
		// with the no-data code; an insert's row count is not checked.
		if ((!createOperation) && (rows == 0))
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		
		return id;
	}

	/**
	 * Runs the insert path of createOrStore, with the ID bound first.
	 */
	public long create(PreparedStatement stmt, RaggedResidentialItem po, long sysUserID) throws Exception {
		return createOrStore(stmt, (PersistentObject) po, sysUserID, true);
	}

	/**
	 * Runs the update path of createOrStore; its return value is discarded.
	 */
	public void store(PreparedStatement stmt, RaggedResidentialItem po, long sysUserID) throws Exception {
		createOrStore(stmt, (PersistentObject) po, sysUserID, false);
	}

	/**
	 * Runs after creation, so the item row already exists when its link is updated.
	 */
	@Override
	protected void actionsAfterCreatePO(RaggedResidentialItem obj) throws ServerArchipelException {
		RaggedResidentialItem raggedResidentialItem = (RaggedResidentialItem) obj;
		// link with residential item
		createLink(raggedResidentialItem);
	}

	/**
	 * Runs before the item row is deleted. It clears the reference to the item in the link row
	 * whose ID equals the item's ID, and restamps that row with the session user and the current
	 * time.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// detach residential item
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;
		try {
			String sqlStatement = "update UNIQUERESIDENTIALITEM_LINK set RAGGEDRESIDENTIALITEM_ID = null , "
					+ " SYSTEMUSER_ID = ?,  TIMESTAMP = ?" + " where UNIQUERESIDENTIALITEM_LINK_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, id);
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Creates the link.
	 *
	 * @param raggedResidentialItem the ragged residential item
	 * @throws ServerArchipelException the server archipel exception
	 */
	public void createLink(RaggedResidentialItem raggedResidentialItem) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;
		try {
			// Sets the link row's RAGGEDRESIDENTIALITEM_ID to the item's ID, addresses the link
			// row by that same ID, and stamps the session user and the current time. If no link
			// row has that ID, the update changes nothing and raises no error.
			String sqlStatement = "update UNIQUERESIDENTIALITEM_LINK set RAGGEDRESIDENTIALITEM_ID = ?, "
					+ "    SYSTEMUSER_ID = ?, "
					+ "    TIMESTAMP = ? " + "where UNIQUERESIDENTIALITEM_LINK_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, raggedResidentialItem.getID());
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, raggedResidentialItem.getID());
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Store link.
	 *
	 * @param raggedResidentialItem the ragged residential item
	 * @throws ServerArchipelException the server archipel exception
	 */
	public void storeLink(RaggedResidentialItem raggedResidentialItem) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;
		try {
			// Runs the same statement with the same binding as createLink.
			String sqlStatement = "UPDATE UNIQUERESIDENTIALITEM_LINK "
					+ "SET RAGGEDRESIDENTIALITEM_ID = ?, systemuser_id = ?, timestamp = ? "
					+ "WHERE UNIQUERESIDENTIALITEM_LINK_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, raggedResidentialItem.getID());
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, raggedResidentialItem.getID());
			stmt.executeUpdate();
			stmt.close();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Base query for getCollection; the always-true "0=0" lets a criteria fragment be joined with
	 * AND without checking whether a where clause exists.
	 */
	private static String getSQLSelectAll() {
		return "select RAGGEDRESIDENTIALITEM_ID, BUSINESSUNIT_ID, PRIMARYID, SECONDARYID, RAGTIMESTAMP, "
				+ " SEQUENCENUMBER, CLIENT_LINK_ID, PRINTDATE, STATUS_ID, STATUSCHANGEDATE, "
				+ " LASTSTATUS_ID, STAY_ID, STAYCHANGEDATE, LASTSTAY_ID, LASTINSCANDATE, "
				+ " LASTOUTSCANDATE, LASTREWASHDATE, LASTREPAIRDATE, NUMBEROFWASHES, "
				+ " NUMBEROFREPAIRS, NUMBEROFREWASHES, LASTCHANGEDATE, REMARK, PRICE, "
				+ " PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, SPECIFICCOLOR_ID, "
				+ " SPECIFICWASHINGPROCESS_ID, ASSIGNDATE, SYSTEMUSER_ID, TIMESTAMP " + " from RAGGEDRESIDENTIALITEM"
				+ " where 0=0";
	}

	/**
	 * Uses the same column list as getSQLSelectAll, narrowed to one ID for loadInfo.
	 */
	private static String getSQLSelectOneRecord() {
		return "select RAGGEDRESIDENTIALITEM_ID, BUSINESSUNIT_ID, PRIMARYID, SECONDARYID, RAGTIMESTAMP, "
				+ " SEQUENCENUMBER, CLIENT_LINK_ID, PRINTDATE, STATUS_ID, STATUSCHANGEDATE, "
				+ " LASTSTATUS_ID, STAY_ID, STAYCHANGEDATE, LASTSTAY_ID, LASTINSCANDATE, "
				+ " LASTOUTSCANDATE, LASTREWASHDATE, LASTREPAIRDATE, NUMBEROFWASHES, "
				+ " NUMBEROFREPAIRS, NUMBEROFREWASHES, LASTCHANGEDATE, REMARK, PRICE, "
				+ " PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, SPECIFICCOLOR_ID, "
				+ " SPECIFICWASHINGPROCESS_ID, ASSIGNDATE, SYSTEMUSER_ID, TIMESTAMP "
				+ " from RAGGEDRESIDENTIALITEM" + " where RAGGEDRESIDENTIALITEM_ID = ?";
	}

	/**
	 * Lists 32 columns and 32 placeholders from getParams, in the order createOrStore binds them
	 * when creating.
	 */
	private static String getSQLInsert() {
		return "insert into RAGGEDRESIDENTIALITEM ( " + "RAGGEDRESIDENTIALITEM_ID, BUSINESSUNIT_ID, PRIMARYID, "
				+ "SECONDARYID, RAGTIMESTAMP, "
				+ " SEQUENCENUMBER, CLIENT_LINK_ID, PRINTDATE, STATUS_ID, STATUSCHANGEDATE, "
				+ " LASTSTATUS_ID, STAY_ID, STAYCHANGEDATE, LASTSTAY_ID, LASTINSCANDATE, "
				+ "  LASTOUTSCANDATE, LASTREWASHDATE, LASTREPAIRDATE, NUMBEROFWASHES, "
				+ " NUMBEROFREPAIRS, NUMBEROFREWASHES, LASTCHANGEDATE, REMARK, PRICE, "
				+ " PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, SPECIFICCOLOR_ID, "
				+ "  SPECIFICWASHINGPROCESS_ID, ASSIGNDATE, SYSTEMUSER_ID, TIMESTAMP " + ")" + " values ( "
				+ getParams(32) + " )";
	}

	/**
	 * Sets every column except the ID, which is the 32nd parameter, in the where clause.
	 */
	private static String getSQLUpdate() {
		return "update RAGGEDRESIDENTIALITEM set"
				+ " BUSINESSUNIT_ID = ?, PRIMARYID = ?, SECONDARYID = ?, RAGTIMESTAMP = ?, "
				+ " SEQUENCENUMBER = ?, CLIENT_LINK_ID = ?, PRINTDATE = ?, STATUS_ID = ?, STATUSCHANGEDATE = ?, "
				+ " LASTSTATUS_ID = ?, STAY_ID = ?, STAYCHANGEDATE = ?, LASTSTAY_ID = ?, LASTINSCANDATE = ?, "
				+ " LASTOUTSCANDATE = ?, LASTREWASHDATE = ?, LASTREPAIRDATE = ?, NUMBEROFWASHES = ?, "
				+ " NUMBEROFREPAIRS = ?, NUMBEROFREWASHES = ?, LASTCHANGEDATE = ?, REMARK = ?, PRICE = ?, "
				+ " PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, SPECIFICCOLOR_ID = ?, "
				+ " SPECIFICWASHINGPROCESS_ID = ?, ASSIGNDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where RAGGEDRESIDENTIALITEM_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from RAGGEDRESIDENTIALITEM where RAGGEDRESIDENTIALITEM_ID = ? ";
	}

	/**
	 * Locks the row with FOR UPDATE and reads its writer and write time, the two columns
	 * createOrStore restamps on every write.
	 */
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from RAGGEDRESIDENTIALITEM where RAGGEDRESIDENTIALITEM_ID = ? for update ";
	}
	
	
	/**
	 * Looks up by primary ID within the session's current business unit.
	 */
	@Override
	public long getRaggedResidentialItemID(String barcodeStr) throws ServerArchipelException {
		return getRaggedResidentialItemID(barcodeStr, true);
	}

	/**
	 * Returns the ID of a row whose PRIMARYID equals the barcode, or -1 when there is none. With
	 * checkBusinessUnit, the session's current business unit is bound as the second parameter;
	 * without it, the search spans all units. Only the first row is read and the query has no
	 * ordering, so with several matches the returned ID is not fixed.
	 */
	@Override
	public long getRaggedResidentialItemID(String barcodeStr, boolean checkBusinessUnit) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		try {
			sqlStatement = "SELECT RAGGEDRESIDENTIALITEM_ID FROM RAGGEDRESIDENTIALITEM WHERE PRIMARYID = ? ";
			if (checkBusinessUnit)
				sqlStatement += " AND BUSINESSUNIT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, barcodeStr);
			if (checkBusinessUnit)
				stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());

			rs = stmt.executeQuery();
			if (!rs.next())
				return -1;
			return rs.getLong(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the exception handler returns instead of throwing, since every path
		// through the try block returns.
		return -1;
	}

	/**
	 * Counts matches of the code in PRIMARYID or SECONDARYID, as chosen by primaryID, among items
	 * whose business unit belongs to the given plant. It returns -1 for none, the item's ID for
	 * exactly one, and -2 as soon as a second row appears. For rows 17 and 42, the first pass sets
	 * result to 17 and the second pass returns -2.
	 */
	@Override
	public long existsRaggedItemForIDcode(String IDCODE, long webUserPlantID, boolean primaryID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long result = -1;
		try {
			// The plant is reached by joining through BUSINESSUNIT, because the item row holds
			// only its business unit ID.
			String sqlStatement = "select RRI.RAGGEDRESIDENTIALITEM_ID "
					+ "  from RAGGEDRESIDENTIALITEM RRI, BUSINESSUNIT BU "
					+ " where " 
					  + (primaryID ? "RRI.PRIMARYID = ? " : "RRI.SECONDARYID = ? ") 
					+ "   and RRI.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
					+ "   and BU.PLANT_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, IDCODE);
			stmt.setLong(2, webUserPlantID);

			rs = stmt.executeQuery();

			int noOfItems = 0;
			while (rs.next()) {
				noOfItems++;
				// more than one matching item
				if (noOfItems == 2)
					return -2;

				result = rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

}
