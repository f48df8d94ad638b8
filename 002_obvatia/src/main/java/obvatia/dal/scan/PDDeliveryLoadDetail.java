/*
 * Reads and writes rows of the DELIVERYLOADDETAIL table as DeliveryLoadDetail objects, and runs
 * lookups that join those rows to delivery loads, wearer inventory, unique items, products and
 * routes. The constructor gives the PersistenceDelegate base class the SQL texts for insert,
 * update, delete, single-row load and row lock, and create, store and loadInfo bind or read the
 * columns of those statements in one fixed column order. The query methods get their connection
 * from Transaction.getConnection() and pass failures to ExceptionHandlerServer.handle. They close
 * their own statement and result set. getDeliveryLots and the private
 * getDeliveryLoadIDForUniqueItem filter by the business unit and plant department of the current
 * AppServer session, so a session with a workstation must exist before they run.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.DeliveryLoad;
import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDeliveryLoadDetail extends PersistenceDelegate<DeliveryLoadDetail> implements IPDDeliveryLoadDetail {

	/**
	 * Fills the inherited statement fields once per instance, so the base class can run create,
	 * store, remove, load and lock for this table without knowing its columns.
	 */
	public PDDeliveryLoadDetail() {

		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		// The lock statement selects only SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, so it locks
		// the row and returns the last writer and write time.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns every row matched by the criteria, with DeliveryLoad and WearerInventory holding
	 * only their IDs. The where clause from the criteria is appended with AND after the fixed
	 * "where 0 = 0", and variables are bound only when a clause was produced. Without criteria,
	 * the whole table is read.
	 */
	@Override
	public ArrayList<DeliveryLoadDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryLoadDetail> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement += (" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size is only an initial capacity for the list, and the list still grows to
			// hold every row.
			al = new ArrayList<DeliveryLoadDetail>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1; // NEVER assign others at the beginning
				// Columns are read in the exact order of getSQLSelectAll, so adding or moving a
				// column there means changing this sequence too.
				DeliveryLoadDetail deliveryLoadDetail = new DeliveryLoadDetail(rs.getLong(index++));
				deliveryLoadDetail.setDeliveryLoad(new DeliveryLoad(rs.getLong(index++)));
				deliveryLoadDetail.setWearerInventory(new WearerInventory(rs.getLong(index++)));
				deliveryLoadDetail.setSortString(rs.getString(index++));
				deliveryLoadDetail.setToDeliveryQty(rs.getInt(index++));
				deliveryLoadDetail.setPersonalizedAvailableQty(rs.getInt(index++));
				deliveryLoadDetail.setSortPosition(rs.getInt(index++));
				deliveryLoadDetail.setSystemUserID(rs.getLong(index++));
				deliveryLoadDetail.setTimestamp(rs.getTimestamp(index++));
				al.add(deliveryLoadDetail);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Runs the single-row statement (LOAD) for the object's ID and copies the remaining columns
	 * into it. A missing row becomes an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND
	 * instead of an object left unchanged.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryLoadDetail deliveryLoadDetail) throws SQLException {
		int index = 1; // NEVER assign others at the beginning
		ResultSet rs = null;
		try {
			stmt.setLong(1, deliveryLoadDetail.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Column 1 is DELIVERYLOADDETAIL_ID, which the object already has, so reading starts
			// at column 2.
			index = 2;
			deliveryLoadDetail.setDeliveryLoad(new DeliveryLoad(rs.getLong(index++)));
			deliveryLoadDetail.setWearerInventory(new WearerInventory(rs.getLong(index++)));
			deliveryLoadDetail.setSortString(rs.getString(index++));
			deliveryLoadDetail.setToDeliveryQty(rs.getInt(index++));
			deliveryLoadDetail.setPersonalizedAvailableQty(rs.getInt(index++));
			deliveryLoadDetail.setSortPosition(rs.getInt(index++));
			deliveryLoadDetail.setSystemUserID(rs.getLong(index++));
			deliveryLoadDetail.setTimestamp(rs.getTimestamp(index++));

		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Left empty, so loading a detail adds nothing beyond what loadInfo reads.
	 */
	@Override
	public void loadDetails(DeliveryLoadDetail deliveryLoadDetail) throws ServerArchipelException {

	}

	/**
	 * Binds the shared column list for either the insert or the update and runs it. For create, a
	 * new ID is taken from the table's sequence, stored on the object and bound as parameter 1.
	 * For store, the ID is bound last, as parameter 9, to match the WHERE of getSQLUpdate. Both
	 * paths write sysUserID and the current time as the audit columns. Create returns the new ID,
	 * and store returns 0.
	 */
	public long createOrStore(PreparedStatement stmt, DeliveryLoadDetail deliveryLoadDetail, long sysUserID,
							  boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1; // NEVER assign others at the beginning
		if (createOperation) {
			try {
				// Any failure while getting the next ID is rethrown as an SQLException with a
				// localized message, so the caller never sees a half-filled insert.
				id = getTableNextID("DELIVERYLOADDETAIL");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			// The ID is set on the object before execution, so the caller's object keeps it even
			// if the insert later fails.
			deliveryLoadDetail.setID(id);
			stmt.setLong(index++, deliveryLoadDetail.getID());
		}
		// getDeliveryLoad() and getWearerInventory() must not be null, because their IDs are bound
		// as required columns.
		stmt.setLong(index++, deliveryLoadDetail.getDeliveryLoad().getID());
		stmt.setLong(index++, deliveryLoadDetail.getWearerInventory().getID());
		stmt.setString(index++, deliveryLoadDetail.getSortString());
		stmt.setInt(index++, deliveryLoadDetail.getToDeliveryQty());
		stmt.setInt(index++, deliveryLoadDetail.getPersonalizedAvailableQty());
		stmt.setInt(index++, deliveryLoadDetail.getSortPosition());
		stmt.setLong(index++, sysUserID);
		// The timestamp comes from the application server clock at binding time, not from the
		// database.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, deliveryLoadDetail.getID());
		}

		int rows = stmt.executeUpdate();

		// An update that matched no row is reported as NO_DATA_FOUND. An insert is not checked,
		// because executeUpdate either adds the row or throws.
		if (!createOperation && (rows == 0)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryLoadDetail deliveryLoadDetail, long sysUserID) throws SQLException {
		return createOrStore(stmt, deliveryLoadDetail, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryLoadDetail deliveryLoadDetail, long sysUserID) throws SQLException {
		createOrStore(stmt, deliveryLoadDetail, sysUserID, false);
	}

	/**
	 * The "where 0 = 0" always holds, so getCollection can append any criteria with a leading AND.
	 * The column order here is the read order in getCollection and loadInfo.
	 */
	private static String getSQLSelectAll() {
		return " select DELIVERYLOADDETAIL_ID, DELIVERYLOAD_ID, WEARERINVENTORY_ID, SORTSTRING, TODELIVERQUANTITY, PERSONALIZEDAVAILABLEQTY, SORTPOSITION, SYSTEMUSER_ID, TIMESTAMP "
				+ " from DELIVERYLOADDETAIL "
				+ " where 0 = 0 ";
	}

	private static String getSQLSelectOneRecord() {
		return " select DELIVERYLOADDETAIL_ID, DELIVERYLOAD_ID, WEARERINVENTORY_ID, SORTSTRING, TODELIVERQUANTITY, PERSONALIZEDAVAILABLEQTY, SORTPOSITION, SYSTEMUSER_ID, TIMESTAMP "
				+ " from DELIVERYLOADDETAIL "
				+ " where DELIVERYLOADDETAIL_ID = ? ";
	}

	/**
	 * The nine columns match the nine placeholders from getParams(9) and the nine binds in
	 * createOrStore when creating, ID first.
	 */
	private static String getSQLInsert() {
		return " insert into DELIVERYLOADDETAIL "
				+ " (DELIVERYLOADDETAIL_ID, DELIVERYLOAD_ID, WEARERINVENTORY_ID, SORTSTRING, TODELIVERQUANTITY, PERSONALIZEDAVAILABLEQTY, SORTPOSITION, SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(9) + " )";
	}

	/**
	 * The eight SET columns are bound in the same order as the insert without the ID, and the ID
	 * then fills the ninth placeholder in the WHERE, so the binding code serves both statements.
	 */
	private static String getSQLUpdate() {
		return " update DELIVERYLOADDETAIL "
				+ " set  DELIVERYLOAD_ID = ?, WEARERINVENTORY_ID = ?, SORTSTRING = ?, TODELIVERQUANTITY = ?, PERSONALIZEDAVAILABLEQTY = ?, SORTPOSITION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where DELIVERYLOADDETAIL_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from DELIVERYLOADDETAIL where DELIVERYLOADDETAIL_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from DELIVERYLOADDETAIL where DELIVERYLOADDETAIL_ID = ? for update ";
	}

	/**
	 * Returns true when the given delivery load already has a detail row for the given wearer
	 * inventory, and false when it has none. The same false is returned when handle returns after
	 * a failure, so false cannot tell "no row" from "error".
	 */
	@Override
	public boolean acceptUniqueItemForOutscan(long deliveryLoadID, long wearerInventoryID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the existence of a row matters, so the query selects the constant 1 instead of
			// columns.
			String sqlStatement =
				"select 1\r\n" + "  from DELIVERYLOADDETAIL DLD\r\n" + " where DLD.DELIVERYLOAD_ID = ?\r\n"
					+ "   and DLD.WEARERINVENTORY_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, deliveryLoadID);
			stmt.setLong(index++, wearerInventoryID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return true;
			} else {

				return false;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Finds the detail of a delivery load whose wearer inventory is linked to the given unique
	 * item through UNIQUEITEMNONPOOL. Only the ID is filled in. If several rows match, the first
	 * one returned is used. Null means no match, or a failure that handle did not rethrow.
	 */
	@Override
	public DeliveryLoadDetail getDeliveryLoadDetailByDeliveryLoadAndUniqueItem(long deliveryLoadID, long uniqueItemID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
				"select DLD.DELIVERYLOADDETAIL_ID\r\n" + " from DELIVERYLOADDETAIL DLD,\r\n" + "       UNIQUEITEMNONPOOL  UINP,\r\n"
					+ "       DELIVERYLOAD       DL\r\n" + " where DLD.WEARERINVENTORY_ID = UINP.WEARERINVENTORY_ID\r\n"
					+ "   and DL.DELIVERYLOAD_ID = DLD.DELIVERYLOAD_ID\r\n" + "   and UINP.UNIQUEITEM_ID = ?\r\n"
					+ "   and DL.DELIVERYLOAD_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The unique item is bound first and the load second, because that is the order of the
			// placeholders in the WHERE clause, which is the reverse of the method's parameter
			// order.
			stmt.setLong(index++, uniqueItemID);
			stmt.setLong(index++, deliveryLoadID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return new DeliveryLoadDetail(rs.getLong(1));
			} else {

				return null;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns the details of one lot, identified by lot code, sequence number and delivery date,
	 * filled with wearer, product, size, finishing, delivery point, customer and scan counts. When
	 * an ID code is given, the lot is first looked up from that unique item, and its code and
	 * sequence number replace the lotNr and sequenceNr arguments. An empty list means no lot was
	 * found or the lot has no rows.
	 */
	@Override
	public List<DeliveryLoadDetail> getDeliveryLots(String idCode, long deliveryDate, String lotNr, String sequenceNr) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DeliveryLoadDetail> deliveryLots = new ArrayList<DeliveryLoadDetail>();
		try {
			// Without scanning you need to have the lot number and sequence number to be able to close the lot
			// With scanning, which is optionally supported, the search of the lot can be performed by using a unique id.
			// Based on this id, the lot number fields are then filled

			boolean idCodeScanned = idCode != null && !idCode.isEmpty();

			// The private lookup applies the same business unit, plant department, status and date
			// filters as the main query, so a lot found by scan is also one this query can return.
			if (idCodeScanned) {
				DeliveryLoad dl = getDeliveryLoadIDForUniqueItem(idCode, deliveryDate);
				// A scanned code that matches no lot returns the empty list at once, without
				// running the main query with the caller's lot values.
				if (dl == null) {
					return deliveryLots;
				}
				lotNr = dl.getCode();
				// The sequence number is bound as a string, so the scanned numeric value is
				// converted to its decimal text.
				sequenceNr = String.valueOf(dl.getSequenceNumber());
			}

			// The two count subselects give, per detail, the number of scan rows with SCANTYPE 0
			// (SCANNEDPERSONALIZED) and with SCANTYPE 1 (SCANNEDPOOL). The product description
			// subselect uses LANGUAGE_ID 1 as written. Each row is one detail of the lot.
			String sqlStatement =
				"select DLD.DELIVERYLOADDETAIL_ID,\r\n" + "       DLD.SORTPOSITION,\r\n" + "       DLD.TODELIVERQUANTITY,\r\n"
					+ "       DLD.PERSONALIZEDAVAILABLEQTY,\r\n" + "       DLD.WEARERINVENTORY_ID,\r\n" + "       WI.WEAREREMPLOYMENT_ID,\r\n"
					+ "       WE.WEARER_ID,\r\n" + "\t\t\t\tW.WEARERNUMBER,\r\n" + "       W.FULLNAME,\r\n"
					+ "       P.P" + "RODUCT_ID,\r\n" + "       P.CODE,\r\n" + "       (select PD.DESCRIPTION\r\n"
					+ "          from PRODUCT_DESC PD\r\n" + "         where PD.PRODUCT_ID = P.PRODUCT_ID\r\n"
					+ "           and PD.LANGUAGE_ID = 1) as PRODUCTDESC,\r\n" + "       SD.SIZEDEFINITION_ID,\r\n"
					+ "       SD.CODE,\r\n" + "       FM.FINISHINGMETHOD_ID,\r\n" + "       FM.CODE,\r\n"
					+ "       (select count(1)\r\n" + "          from DELIVERYLOADDETAILSCAN DLDS\r\n"
					+ "         where DLDS.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID\r\n"
					+ "           and DLDS.SCANTYPE = 0) as SCANNEDPERSONALIZED,\r\n" + "       (select count(1)\r\n "
					+ "         from DELIVERYLOADDETAILSCAN DLDS2\r\n"
					+ "         where DLDS2.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID\r\n"
					+ "           and DLDS2.SCANTYPE = 1) as SCANNEDPOOL,\r\n" + "       DL.DELIVERYLOAD_ID,\r\n"
					+ "       DL.CODE,\r\n" + "       DL.SEQUENCENUMBER,\r\n" + "       DL.DELIVERYPOINT_ID,\r\n"
					+ "       DP.CODE,\r\n" + "       DP.DESCRIPTION,\r\n" + "       C.CUSTOMER_ID,\r\n"
					+ "       C.CUSTOMERNUMBER,\r\n" + "       C.NAME\r\n" + "  from DELIVERYLOAD       DL,\r\n"
					+ "       DELIVERYLOADDETAIL DLD,\r\n" + "       WEARERINVENTORY    WI,\r\n"
					+ "       WEAREREMPLOYMENT   WE,\r\n" + "       WEARER             W,\r\n"
					+ "       PRODUCT            P,\r\n" + "       SIZEDEFINITION     SD,\r\n"
					+ "       FINISHINGMETHOD    FM,\r\n" + "       DELIVERYPOINT      DP,\r\n" + "       CUSTOMER           C\r\n"
					+ " where DL.DELIVERYLOAD_ID = DLD.DELIVERYLOAD_ID\r\n"
					+ "   and DLD.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID\r\n"
					+ "   and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID\r\n" + "   and WE.WEARER_ID = W.WEARER_ID\r\n"
					+ "   and WI.PRODUCT_ID = P.PRODUCT_ID\r\n" + "   and SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID\r\n"
					+ "   and FM.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID\r\n" + "   and DP.DELIVERYPOINT_ID = DL.DELIVERYPOINT_ID\r\n"
					+ "   and DP.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + "  \tand DL.BUSINESSUNIT_ID = ?\r\n"
					+ "   and ((DL.PLANTDEPARTMENT_ID is null) or (DL.PLANTDEPARTMENT_ID = ?))\r\n" + "   and DL.STATUS <> ?\r\n"
					+ "   and DL.STATUS <> ?\r\n" + "   and DL.DELIVERYDATE = ? " + "   and DL.CODE = ?\r\n"
					+ "   and DL.SEQUENCENUMBER = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Business unit and plant department come from the current session. A load with a null
			// PLANTDEPARTMENT_ID matches any department, and a load with a department must match
			// the workstation's.
			stmt.setLong(index++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, AppServer.getCurrentSession().getWorkstation().getPlantDepartment().getID());
			// Loads with status 1 or 4 are excluded, and these two literal values fill the two
			// "DL.STATUS <> ?" placeholders in that order.
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 4);
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliveryDate));
			stmt.setString(index++, lotNr);
			stmt.setString(index++, sequenceNr);

			rs = stmt.executeQuery();

			while (rs.next()) {
				// The index is reset for each row, and reads follow the select list exactly. The
				// ID, sort position and quantities come first, then the inventory chain, then the
				// scan counts, then the load, delivery point and customer.
				index = 1;
				DeliveryLoadDetail deliveryLoadDetail = new DeliveryLoadDetail(rs.getLong(index++));
				deliveryLoadDetail.setSortPosition(rs.getInt(index++));
				deliveryLoadDetail.setToDeliveryQty(rs.getInt(index++));
				deliveryLoadDetail.setPersonalizedAvailableQty(rs.getInt(index++));
				deliveryLoadDetail.setWearerInventory(new WearerInventory(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().setWearerEmployment(new WearerEmployment(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().getWearerEmployment().setWearer(new Wearer(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
				deliveryLoadDetail.getWearerInventory().getWearerEmployment().getWearer().setFullName(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().setProduct(new Product(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().getProduct().setCode(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().getProduct().setDescription(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().getSizeDefinition().setCode(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().getFinishingMethod().setCode(rs.getString(index++));
				deliveryLoadDetail.setScannedPersonalized(rs.getInt(index++));
				deliveryLoadDetail.setScannedPool(rs.getInt(index++));
				// The count still to do is the planned quantity minus both scan counts, held at
				// zero or more. For example, 5 planned with 3 personalized and 1 pool scan gives
				// 1, and 2 planned with 2 and 1 scanned gives -1, which is raised to 0.
				deliveryLoadDetail.setToDo(Math.max(0, deliveryLoadDetail.getToDeliveryQty() - deliveryLoadDetail.getScannedPersonalized()
						- deliveryLoadDetail.getScannedPool()));
				// A new DeliveryLoad object is built for every row, even though all rows belong to
				// the same lot, so the details do not share one instance.
				DeliveryLoad deliveryLoad = new DeliveryLoad(rs.getLong(index++));
				deliveryLoad.setCode(rs.getString(index++));
				deliveryLoad.setSequenceNumber(rs.getLong(index++));
				deliveryLoad.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++)));
				deliveryLoad.getDeliveryPoint().setCode(rs.getString(index++));
				deliveryLoad.getDeliveryPoint().setDescription(rs.getString(index++));
				deliveryLoad.getDeliveryPoint().setCustomer(new Customer(rs.getLong(index++)));
				deliveryLoad.getDeliveryPoint().getCustomer().setNumber(rs.getLong(index++));
				deliveryLoad.getDeliveryPoint().getCustomer().setName(rs.getString(index++));
				// Must be the same date as given
				deliveryLoad.setDeliveryDate(deliveryDate);
				deliveryLoadDetail.setDeliveryLoad(deliveryLoad);
				deliveryLots.add(deliveryLoadDetail);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
			return deliveryLots;
	}

	/**
	 * Returns the detail of the given load that holds the given unique item, with its sort
	 * position and the load's code, delivery date and delivery point. This gives the caller what
	 * it needs to confirm where the item is placed. Null means no match. When several rows match,
	 * only the first is used.
	 */
	@Override
	public DeliveryLoadDetail getDeliveryLoadDetailForConfirmSortPosition(long deliveryLoadID, long uniqueItemID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryLoadDetail deliveryLoadDetail = null;
		try {
			String sqlStatement =
				"select DLD.DELIVERYLOADDETAIL_ID,\r\n" + "       DL.DELIVERYLOAD_ID,\r\n" + "       DP.DELIVERYPOINT_ID,\r\n"
					+ "       DP.CODE,\r\n" + "       DP.DESCRIPTION,\r\n" + "       DL.CODE,\r\n" + "       DL.DELIVERYDATE,\r\n"
					+ "       DLD.SORTPOSITION\r\n" + "  from DELIVERYLOAD       DL,\r\n" + "       DELIVERYLOADDETAIL DLD,\r\n"
					+ "       WEARERINVENTORY    WI,\r\n" + "       UNIQUEITEMNONPOOL  UINP,\r\n" + "       DELIVERYPOINT      DP\r\n"
					+ " where DLD.DELIVERYLOAD_ID = DL.DELIVERYLOAD_ID\r\n"
					+ "   and DLD.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID\r\n"
					+ "   and WI.WEARERINVENTORY_ID = UINP.WEARERINVENTORY_ID\r\n"
					+ "   and DP.DELIVERYPOINT_ID = DL.DELIVERYPOINT_ID\r\n" + "   and DL.DELIVERYLOAD_ID = ?\r\n"
					+ "   and UINP.UNIQUEITEM_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, deliveryLoadID);
			stmt.setLong(index++, uniqueItemID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				index = 1;
				deliveryLoadDetail = new DeliveryLoadDetail(rs.getLong(index++));
				DeliveryLoad deliveryLoad = new DeliveryLoad(rs.getLong(index++));
				DeliveryPoint deliveryPoint = new DeliveryPoint(rs.getLong(index++));
				// The load and delivery point are linked to the detail before their fields are
				// read. Because these are the same object references, setting code and description
				// afterwards still reaches the detail.
				deliveryLoadDetail.setDeliveryLoad(deliveryLoad);
				deliveryLoadDetail.getDeliveryLoad().setDeliveryPoint(deliveryPoint);
				deliveryPoint.setCode(rs.getString(index++));
				deliveryPoint.setDescription(rs.getString(index++));
				deliveryLoad.setCode(rs.getString(index++));
				// The SQL date is turned into the long form that DeliveryLoad stores, which is the
				// reverse of ABSUtil.fromLongToDate used when binding dates.
				deliveryLoad.setDeliveryDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
				deliveryLoadDetail.setSortPosition(rs.getInt(index++));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
			return deliveryLoadDetail;
	}

	/**
	 * Returns every detail of one delivery load with full wearer, product, size and finishing
	 * data, descriptions in the current plant's language, scan counts, audit fields and the load's
	 * code, date and status. Rows come sorted by wearer number, then product, size and finishing
	 * code. A load with no details gives an empty list.
	 */
	@Override
	public List<DeliveryLoadDetail> getDeliveryLoadDetails(long deliveryLoadID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DeliveryLoadDetail> deliveryLoadDetails = new ArrayList<DeliveryLoadDetail>();
		try {
			// Each scan count here counts non-null UNIQUEITEM_ID values in DELIVERYLOADDETAILSCAN,
			// per scan type 0 and 1, unlike getDeliveryLots, which counts rows.
			String sqlStatement =
				"select DLD.DELIVERYLOADDETAIL_ID,\r\n" + "       WI.WEARERINVENTORY_ID,\r\n" + "       WE.WEAREREMPLOYMENT_ID,\r\n"
					+ "       W.WEARER_ID,\r\n" + "       W.FULLNAME,\r\n" + "       W.WEARERNUMBER,\r\n"
					+ "       W.FIRSTNAME,"
					+ "       P.PRODUCT_ID,\r\n" + "       P.CODE,\r\n" + "       (select PD.DESCRIPTION\r\n"
					+ "          from PRODUCT_DESC PD\r\n" + "         where PD.PRODUCT_ID = P.PRODUCT_ID\r\n"
					+ "           and PD.LANGUAGE_ID = ?),\r\n" + "       SD.SIZEDEFINITION_ID,\r\n" + "       SD.CODE,\r\n"
					+ "\t\t\t\t(select SDD.DESCRIPTION\r\n" + "          from SIZEDEFINITION_DESC SDD\r\n"
					+ "         where SDD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n"
					+ "           and SDD.LANGUAGE_ID = ?), "
					+ "      FM.FINISHINGMETHOD_ID,\r\n" + "       FM.CODE,\r\n"
					+ "\t\t\t\t(select FMD.DESCRIPTION\r\n" + "          from FINISHINGMETHOD_DESC FMD\r\n"
					+ "         where FMD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n"
					+ "           and FMD.LANGUAGE_ID = ?), "
					+ "      DLD.TODELIVERQUANTITY,\r\n" + "       DLD.SORTSTRING,\r\n" + "       DLD.SORTPOSITION,\r\n"
					+ "       DLD.PERSONALIZEDAVAILABLEQTY,\r\n" + "       (select count(DLDS.UNIQUEITEM_ID)\r\n"
					+ "          from DELIVERYLOADDETAILSCAN DLDS\r\n"
					+ "         where DLDS.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID\r\n"
					+ "           and DLDS.SCANTYPE = 0),\r\n" + "       (select count(DLDS.UNIQUEITEM_ID)\r\n"
					+ "          from DELIVERYLOADDETAILSCAN DLDS\r\n"
					+ "         where DLDS.DELIVERYLOADDETAIL_ID = DLD.DELIVERYLOADDETAIL_ID\r\n"
					+ "           and DLDS.SCANTYPE = 1),\r\n" + "\t\t\t\tDLD.SYSTEMUSER_ID,\r\n" + "       DLD.TIMESTAMP,\r\n"
					+ "       DL.DELIVERYLOAD_ID,\r\n" + "       DL.CODE,\r\n" + "       DL.DELIVERYDATE,\r\n"
					+ "       DL.STATUS\r\n" + "  from DELIVERYLOADDETAIL DLD,\r\n" + "       DELIVERYLOAD       DL,\r\n"
					+ "       WEARER             W,\r\n" + "       WEARERINVENTORY    WI,\r\n" + "       WEAREREMPLOYMENT   WE,\r\n"
					+ "       PRODUCT            P,\r\n" + "       SIZEDEFINITION     SD,\r\n" + "       FINISHINGMETHOD    FM\r\n"
					+ " where DLD.DELIVERYLOAD_ID = DL.DELIVERYLOAD_ID\r\n"
					+ "   and DLD.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID\r\n"
					+ "   and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID\r\n" + "   and WI.PRODUCT_ID = P.PRODUCT_ID\r\n"
					+ "   and WI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n"
					+ "   and WI.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" + "   and WE.WEARER_ID = W.WEARER_ID\r\n"
					+ "   and DL.DELIVERYLOAD_ID = ?\r\n" + " order" + " by W.WEARERNUMBER, P.CODE, SD.CODE, FM.CODE";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The three description subselects come before the WHERE clause, so the plant language
			// ID is bound three times before the delivery load ID. Changing the number or position
			// of the subselects changes these placeholder positions.
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getLanguage().getID());
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getLanguage().getID());
			stmt.setLong(index++, deliveryLoadID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				DeliveryLoadDetail deliveryLoadDetail = new DeliveryLoadDetail(rs.getLong(index++));
				deliveryLoadDetail.setWearerInventory(new WearerInventory(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().setWearerEmployment(new WearerEmployment(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().getWearerEmployment().setWearer(new Wearer(rs.getLong(index++)));
				// In this query FULLNAME comes before WEARERNUMBER, which is the reverse of
				// getDeliveryLots, and the reads follow this query's own order.
				deliveryLoadDetail.getWearerInventory().getWearerEmployment().getWearer().setFullName(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
				deliveryLoadDetail.getWearerInventory().getWearerEmployment().getWearer().setFirstName(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().setProduct(new Product(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().getProduct().setCode(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().getProduct().setDescription(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().getSizeDefinition().setCode(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().getSizeDefinition().setDescription(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				deliveryLoadDetail.getWearerInventory().getFinishingMethod().setCode(rs.getString(index++));
				deliveryLoadDetail.getWearerInventory().getFinishingMethod().setDescription(rs.getString(index++));
				deliveryLoadDetail.setToDeliveryQty(rs.getInt(index++));
				deliveryLoadDetail.setSortString(rs.getString(index++));
				deliveryLoadDetail.setSortPosition(rs.getInt(index++));
				deliveryLoadDetail.setPersonalizedAvailableQty(rs.getInt(index++));
				deliveryLoadDetail.setScannedPersonalized(rs.getInt(index++));
				deliveryLoadDetail.setScannedPool(rs.getInt(index++));
				deliveryLoadDetail.setSystemUserID(rs.getLong(index++));
				deliveryLoadDetail.setTimestamp(rs.getTimestamp(index++));
				deliveryLoadDetail.setDeliveryLoad(new DeliveryLoad(rs.getLong(index++)));
				deliveryLoadDetail.getDeliveryLoad().setCode(rs.getString(index++));
				deliveryLoadDetail.getDeliveryLoad().setDeliveryDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
				deliveryLoadDetail.getDeliveryLoad().setStatus(rs.getInt(index++));

				deliveryLoadDetails.add(deliveryLoadDetail);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
			return deliveryLoadDetails;
	}

	/**
	 * Returns the ID and sort position of the detail that ties the given load to the given wearer
	 * inventory, or null when the pair has no row. If several rows match, the first one is used.
	 */
	@Override
	public DeliveryLoadDetail getDeliveryLoadDetailForWearerInventory(long deliveryLoadID, long wearerInventoryID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryLoadDetail deliveryLoadDetail = null;
		try {
			String sqlStatement =
				"select DLD.DELIVERYLOADDETAIL_ID, DLD.SORTPOSITION\r\n" + "  from DELIVERYLOADDETAIL DLD\r\n"
					+ " where DLD.DELIVERYLOAD_ID = ?\r\n" + "   and DLD.WEARERINVENTORY_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, deliveryLoadID);
			stmt.setLong(index++, wearerInventoryID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				index = 1;
				deliveryLoadDetail = new DeliveryLoadDetail(rs.getLong(index++));
				deliveryLoadDetail.setSortPosition(rs.getInt(index++));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
			return deliveryLoadDetail;
	}

	/**
	 * Returns the ID of the route that serves the load of the given detail on the load's delivery
	 * date. The route must be in the same plant as the load's business unit, with a stop that
	 * either names the load's delivery point or has no delivery point, and stop statuses 1 and 2
	 * are excluded. Matches are sorted by route number, then stop number, and only the first route
	 * ID is returned. The result is 0 when nothing matches.
	 */
	@Override
	public long getRouteIDForDeliveryLoadDetail(long deliveryLoadDetailID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
				"select R.ROUTE_ID\r\n" + "  from STOP               S,\r\n" + "       ROUTECONTROL       RC,\r\n"
					+ "       DELIVERYLOADDETAIL DLD,\r\n" + "       DELIVERYLOAD       DL,\r\n" + "       ROUTE              R,\r\n"
					+ "       BUSINESSUNIT       BU,\r\n" + "       CUSTOMER           C\r\n" + " where RC.PLANT_ID = BU.PLANT_ID\r\n"
					+ "   and BU.BUSINESSUNIT_ID = DL.BUSINESSUNIT_ID\r\n"
					+ "   and DLD.DELIVERYLOAD_ID = DL.DELIVERYLOAD_ID\r\n" + "   and R.ROUTE_ID = RC.ROUTE_ID\r\n"
					+ "   and RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID\r\n"
					+ "   and ((S.DELIVERYPOINT_ID = DL.DELIVERYPOINT_ID) or\r\n"
					+ "       (S.DELIVERYPOINT_ID is null))\r\n" + "   and S.STATUS <> 1\r\n" + "   and S.STATUS <> 2\r\n"
					+ "   and RC.DRIVINGDATE = DL.DELIVERYDATE\r\n" + "   and S.CUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n"
					+ "   and S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" + "   and DLD.DELIVERYLOADDETAIL_ID = ?\r\n"
					+ " order by R.ROUTENUMBER, S.STOPNUMBER\r\n";

			stmt = con.prepareStatement(sqlStatement);
			// Only the detail ID is bound. Every other condition in the query comes from joins to
			// the detail's delivery load.
			stmt.setLong(1, deliveryLoadDetailID);

			rs = stmt.executeQuery();

			// The ordering makes the choice fixed. With stops on routes 3 and 7, the route with
			// the lower ROUTENUMBER wins, and within one route the lowest STOPNUMBER row is read.
			if (rs.next()) {
				return rs.getLong(1);
			} else {
				return 0;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Finds the delivery load that holds a unique item on the given date, matching the scanned
	 * text against UNIQUEITEM.PRIMARYID through the item's non-pool link to a wearer inventory and
	 * employment. It returns a DeliveryLoad with ID, code and sequence number only, using the
	 * first matching row, or null when none matches. getDeliveryLots uses the code and sequence
	 * number to select the lot.
	 */
	private DeliveryLoad getDeliveryLoadIDForUniqueItem(String idCode, long deliveryDate) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryLoad deliveryLoad = null;
		try {
			String sqlStatement = "select DL.DELIVERYLOAD_ID, DL.CODE, DL.SEQUENCENUMBER\r\n" + "  from DELIVERYLOAD       DL,\r\n"
				+ "       DELIVERYLOADDETAIL DLD,\r\n" + "       WEARERINVENTORY    WI,\r\n" + "       WEAREREMPLOYMENT   WE,\r\n"
				+ "       WEARER             W,\r\n" + "       UNIQUEITEMNONPOOL  UINP,\r\n" + "       UNIQUEITEM         UI\r\n"
				+ " where DL.DELIVERYLOAD_ID = DLD.DELIVERYLOAD_ID\r\n"
				+ "   and DLD.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID\r\n"
				+ "   and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID\r\n" + "   and WE.WEARER_ID = W.WEARER_ID\r\n"
				+ "   and WI.WEARERINVENTORY_ID = UINP.WEARERINVENTORY_ID\r\n"
				+ "   and WI.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID\r\n" + "   and UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID\r\n"
				+ "   and DL.BUSINESSUNIT_ID = ?\r\n" + "   and ((DL.PLANTDEPARTMENT_ID is null) or (DL.PLANTDEPARTMENT_ID = ?))\r\n"
				+ "   and DL.STATUS <> ?\r\n" + "   and DL.STATUS <> ?\r\n" + "   and DL.DELIVERYDATE = ?\r\n"
				+ "   and UI.PRIMARYID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// These binds repeat the session, status and date filters of getDeliveryLots in the
			// same order, so both queries consider the same set of loads.
			stmt.setLong(index++, AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, AppServer.getCurrentSession().getWorkstation().getPlantDepartment().getID());
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 4);
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliveryDate));
			stmt.setString(index++, idCode);

			rs = stmt.executeQuery();

			if (rs.next()) {
				index = 1;
				deliveryLoad = new DeliveryLoad(rs.getLong(index++));
				deliveryLoad.setCode(rs.getString(index++));
				deliveryLoad.setSequenceNumber(rs.getLong(index++));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
			return deliveryLoad;
	}
}
