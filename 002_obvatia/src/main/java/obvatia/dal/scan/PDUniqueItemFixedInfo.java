/*
 * Persists one fixed-info row per unique item in UNIQUEITEMFIXEDINFO. The row is keyed by the
 * item's own ID, not by a generated one. The constructor fills the base class's SQL strings.
 * create and store share bindValues, so the insert and the update write the same fifteen columns
 * in the same order, and readDataIntoObject reads the FIELDS columns back by position for loadInfo
 * and getCollection. The other methods run single-purpose updates through the private update
 * helper, each stamping the current user and time. The remaining queries fill a purchase price
 * from FIFO stock values or default supplier prices, link or unlink loss-charge invoice lines, and
 * test an item's out-of-service status.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of UniqueItemFixedInfo (UNIQUEITEMFIXEDINFO): the purchase and issue data of a unique item (its purchase price in its currency, the
 * reason code it came into stock with), with the item's ID.
 */
@Repository
public class PDUniqueItemFixedInfo extends PersistenceDelegate<UniqueItemFixedInfo> implements IPDUniqueItemFixedInfo {

	/**
	 * The column order here is a contract: CREATE binds UNIQUEITEM_ID first and then bindValues
	 * fills columns 2 to 16 in this order, while readDataIntoObject reads all sixteen by position,
	 * so reordering or adding a column means changing all three together.
	 */
	private static final String FIELDS = "UNIQUEITEM_ID,STOCKROOMLOCATION_ID,QUALITYGRADE_ID,PURCHASEPRICE,DAYSINCIRCPREVISSUE,LASTISSUEDATE,ENDDATEFULLRENT,LASTONSTOCKDATE,FIRSTISSUEDATE,DAYSINSTOCKPREVIOUS,ISSUEDBYWORKORDER_ID,PURCHASEORDERLINE_ID,CURRENCY_ID,REASONCODE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDUniqueItemFixedInfo() {
		// The count 16 must stay equal to the number of columns in FIELDS.
		CREATE = "insert into UNIQUEITEMFIXEDINFO (" + FIELDS + ") values (" + getParams(16) + ")";
		// The SET list follows bindValues' order with UNIQUEITEM_ID last, so store binds values
		// from index 1 and the ID lands at index 16.
		STORE = "update UNIQUEITEMFIXEDINFO set STOCKROOMLOCATION_ID = ?, QUALITYGRADE_ID = ?, PURCHASEPRICE = ?, DAYSINCIRCPREVISSUE = ?, LASTISSUEDATE = ?, ENDDATEFULLRENT = ?, LASTONSTOCKDATE = ?, FIRSTISSUEDATE = ?, DAYSINSTOCKPREVIOUS = ?, ISSUEDBYWORKORDER_ID = ?, PURCHASEORDERLINE_ID = ?, CURRENCY_ID = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = ?";
		TABLENAME = "UNIQUEITEMFIXEDINFO";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = ?";
		// The trailing "for update" locks the row while its user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItemFixedInfo o, long sysUserID) throws Exception {
		// the fixed info of a unique item, with the item's ID
		long id = o.getID();
		// The key is the item's existing ID, so the object must already carry its unique item's
		// ID; create returns that same ID.
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills indexes 2 to 16 (thirteen value columns, then user and timestamp) and
		// returns 17, which is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemFixedInfo o, long sysUserID) throws Exception {
		// Starting at 1, bindValues returns 16, the index of the WHERE UNIQUEITEM_ID placeholder.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero rows changed means no row exists for this ID; it is raised as NO_DATA_FOUND rather
		// than passing silently as a no-op.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UniqueItemFixedInfo o, long sysUserID) throws SQLException {
		// Each reference column binds SQL NULL for a missing object, else the object's ID, so
		// readDataIntoObject can rebuild null references through wasNull.
		if (o.getStockRoomLocation() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockRoomLocation().getID());
		}
		if (o.getQualityGrade() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getQualityGrade().getID());
		}
		// The price and the two day counts always write a number, never NULL.
		stmt.setDouble(idx++, o.getPurchasePrice());
		stmt.setInt(idx++, o.getDaysInCircPrevIssue());
		// LASTISSUEDATE is bound as a plain date, while the next three columns are converted to
		// Timestamp so their time of day is stored; a null date stays null.
		stmt.setDate(idx++, o.getLastIssueDate());
		stmt.setTimestamp(idx++, o.getEndDateFullRent() == null ? null : new java.sql.Timestamp(o.getEndDateFullRent().getTime()));
		stmt.setTimestamp(idx++, o.getLastOnStockDate() == null ? null : new java.sql.Timestamp(o.getLastOnStockDate().getTime()));
		stmt.setTimestamp(idx++, o.getFirstIssueDate() == null ? null : new java.sql.Timestamp(o.getFirstIssueDate().getTime()));
		stmt.setInt(idx++, o.getDaysInStockPrevious());
		if (o.getIssuedByWorkOrder() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getIssuedByWorkOrder().getID());
		}
		if (o.getPurchaseOrderLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPurchaseOrderLine().getID());
		}
		if (o.getCurrency() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCurrency().getID());
		}
		// setObject with NUMERIC binds NULL when there is no reason code, matching the explicit
		// setNull branches above.
		stmt.setObject(idx++, o.getReasonCode() == null ? null : o.getReasonCode().getID(), Types.NUMERIC);
		// The timestamp is the server clock at write time, not the object's own timestamp, so the
		// object in memory holds the old value until it is reloaded.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// Returns 17 when started at 2 and 16 when started at 1.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemFixedInfo o) throws Exception {
		ResultSet rs = null;
		try {
			// An empty result is reported as NO_DATA_FOUND, the same code store uses for a missing
			// row.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here; the statement was passed in and stays the
			// caller's to close.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItemFixedInfo o, int idx) throws SQLException {
		// Sixteen columns are read from idx on and idx + 16 is returned, so a query that selects
		// FIELDS after other columns can pass a later start index.
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for SQL NULL, so wasNull is checked right after each read to turn NULL
		// into a null reference instead of an object with ID 0.
		long stockRoomLocationID = rs.getLong(idx++);
		o.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
		long qualityGradeID = rs.getLong(idx++);
		o.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
		o.setPurchasePrice(rs.getDouble(idx++));
		o.setDaysInCircPrevIssue(rs.getInt(idx++));
		o.setLastIssueDate(rs.getDate(idx++));
		o.setEndDateFullRent(rs.getTimestamp(idx++));
		o.setLastOnStockDate(rs.getTimestamp(idx++));
		o.setFirstIssueDate(rs.getTimestamp(idx++));
		o.setDaysInStockPrevious(rs.getInt(idx++));
		long issuedByWorkOrderID = rs.getLong(idx++);
		o.setIssuedByWorkOrder(rs.wasNull() ? null : new WorkOrder(issuedByWorkOrderID));
		long purchaseOrderLineID = rs.getLong(idx++);
		o.setPurchaseOrderLine(rs.wasNull() ? null : new PurchaseOrderLine(purchaseOrderLineID));
		long currencyID = rs.getLong(idx++);
		o.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		long reasonCodeID = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<UniqueItemFixedInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemFixedInfo> result = new ArrayList<UniqueItemFixedInfo>();
		try {
			// A null WHERE string means the criteria add no condition, so no variables are bound.
			String sqlWhere = getSQLWhere(sc);
			// Ordering by UNIQUEITEM_ID gives callers a stable order of the rows.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UNIQUEITEMFIXEDINFO"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by UNIQUEITEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemFixedInfo o = new UniqueItemFixedInfo();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the list holds the rows read before the
			// failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UniqueItemFixedInfo> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemFixedInfo> result = new ArrayList<UniqueItemFixedInfo>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position from 1 with setObject, leaving the SQL type to the
			// driver.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemFixedInfo o = new UniqueItemFixedInfo();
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

	@Override
	public void getFIFOPurchaseInfoViaWO(UniqueItemFixedInfo uniqueItemFixedInfo, long stockRoomID, long issuedByWorkOrderID, long productID, long sizeDefinitionID, long qualityGradeID, Date date) throws ServerArchipelException {
		// the piece value at which the work order took the item from the stock room's stock of its product, size and
		// quality grade: the latest FIFO transaction of the work order up to the date
		Object value = obvatia.dal.SqlHelper.value("select F.PIECEVALUE from STOCKVALUEFIFO F join STOCKRESERVATIONPERGRADE SRG "
				+ "on SRG.STOCKRESERVATIONPERGRADE_ID = F.STOCKRESERVATIONPERGRADE_ID join STOCKDEFINITIONPERITEM SDI on SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID "
				+ "where SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and SRG.QUALITYGRADE_ID = ? and F.TRANSACTIONDATE <= ? "
				+ "and F.WORKORDERNUMBER = (select WORKORDERNUMBER from WORKORDER where WORKORDER_ID = ?) order by F.TRANSACTIONDATE desc, F.STOCKVALUEFIFO_ID desc",
				stockRoomID, productID, sizeDefinitionID, qualityGradeID, date, issuedByWorkOrderID);
		// The query sorts the newest transaction date first, with ties on one date broken by the
		// highest STOCKVALUEFIFO_ID; with a null value the price is left as it was.
		if (value != null)
			uniqueItemFixedInfo.setPurchasePrice(((Number) value).doubleValue());
	}

	@Override
	public void getDefaultSupplierPurchaseInfo(UniqueItemFixedInfo uniqueItemFixedInfo, long stockRoomID, long productID, long sizeDefinitionID, Date date) throws ServerArchipelException {
		// the price on the date of the stock room's default supplier for the product (in the size, else in any size)
		Object[] row = obvatia.dal.SqlHelper.row("select SP.SUPPLIER_ID, SPP.PURCHASEPRICE from STOCKDEFINITIONPERITEM SDI join SUPPLIERPRODUCT SP "
				+ "on SP.SUPPLIER_ID = SDI.DEFAULTSUPPLIER_ID and SP.PRODUCT_ID = SDI.PRODUCT_ID and (SP.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID or SP.SIZEDEFINITION_ID is null) "
				+ "join SUPPLIERPRODUCTPRICE SPP on SPP.SUPPLIERPRODUCT_ID = SP.SUPPLIERPRODUCT_ID and SPP.STARTDATE <= ? "
				+ "where SDI.STOCKROOM_ID = ? and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? "
				+ "order by case when SP.SIZEDEFINITION_ID is null then 1 else 0 end, SPP.STARTDATE desc", date, stockRoomID, productID, sizeDefinitionID);
		// Supplier products of the exact size sort before size-less ones (case 0 before 1), then
		// by the newest start date, and prices starting after the date are excluded; for example,
		// with an older and a newer price for the size plus a newer size-less price, the newer
		// price for the size wins.
		if (row != null) {
			uniqueItemFixedInfo.setSupplier(new obvatia.bl.product.Supplier(((Number) row[0]).longValue()));
			// The supplier is set even when the price column is NULL; the price then becomes 0.
			uniqueItemFixedInfo.setPurchasePrice(row[1] == null ? 0 : ((Number) row[1]).doubleValue());
		}
	}

	@Override
	public void updateStockRoomLocation(long uniqueItemID, long transitStockRoomLocationID) throws ServerArchipelException {
		// A location ID of 0 or less clears the column to NULL.
		update("update UNIQUEITEMFIXEDINFO set STOCKROOMLOCATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				transitStockRoomLocationID > 0 ? transitStockRoomLocationID : null, getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), uniqueItemID);
	}

	@Override
	public void updateLossInvoiceLine(ArrayList processedDecreaseWINV, Date invoiceDate, boolean flag) throws ServerArchipelException {
		// Here flag becomes updateBasedOnStay of the four-argument form, which links with
		// automatic flag type 7 up to the invoice date.
		updateLossInvoiceLine(processedDecreaseWINV, invoiceDate, flag, false);
	}

	@Override
	public void updateLossInvoiceLine(ArrayList processedLossWearerInventories, boolean updateBasedOnStay) throws ServerArchipelException {
		// Type 0 adds no flag condition but keeps only items that are not free extra garments; the
		// null loss charge date lets NVL keep each row's current LOSSCHARGEDATE.
		linkLossItems(processedLossWearerInventories, 0, null, updateBasedOnStay, null);
	}

	@Override
	public void updateLossInvoiceLine(ArrayList processedLossDecreaseWearerInventories, Date invoiceDate, boolean updateBasedOnStay, boolean flag) throws ServerArchipelException {
		// No loss charge date is passed, so the existing dates are kept.
		linkLossItems(processedLossDecreaseWearerInventories, 7, invoiceDate, updateBasedOnStay, null);
	}

	/**
	 * Links the rented unique items in circulation of each wearer inventory that are not charged for loss yet to the
	 * inventory's loss charge invoice line (stamping the loss charge date when one is given). With an automatic flag type
	 * (4 replacement, 7 decreased maximum inventory) only the items that carry that flag since the invoice date or before;
	 * based on stay, only the items of the customer stays the loss charge counts.
	 */
	static void linkLossItems(ArrayList wearerInventories, int autoFlagType, Date invoiceDate, boolean updateBasedOnStay, Date lossChargeDate)
			throws ServerArchipelException {
		// With nothing to link, no statement is prepared.
		if (wearerInventories == null || wearerInventories.isEmpty())
			return;
		Session session = AppServer.getCurrentSession();
		// Without a session, business unit or plant, -1 is passed to getAutoFlag as the plant.
		long plantID = session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null
				? session.getCurrentBusinessUnit().getPlant().getID() : -1;
		// Type 0 skips the flag lookup, and the SQL then has no flag placeholders.
		long flagID = autoFlagType == 0 ? 0 : AppServer.getInstance().getAutoFlag(autoFlagType, plantID).getID();
		// Placeholders: 1 invoice line, 2 loss charge date, 3 user, 4 timestamp, 5 status, 6
		// wearer inventory, and only with a flag type, 7 flag and 8 invoice date. The statement is
		// prepared once and run once per inventory.
		String sql = "update UNIQUEITEMFIXEDINFO set LOSSCHARGEINVOICELINE_ID = ?, LOSSCHARGEDATE = NVL(?, LOSSCHARGEDATE), SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where UNIQUEITEM_ID in (select UNP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UNP, UNIQUEITEM UI, STAY S "
				+ "where UI.UNIQUEITEM_ID = UNP.UNIQUEITEM_ID and UI.STAY_ID = S.STAY_ID and UI.CUSTOMEROWNED = 'N' and UNP.CHARGEDFORLOSS = 'N' "
				+ "and UI.STATUS_ID = ? and UNP.WEARERINVENTORY_ID = ?"
				+ (updateBasedOnStay ? " and S.STAYTYPE = 1 and S.STAYNR in (20, 22, 23, 24, 25, 26, 29)" : "")
				+ (autoFlagType == 0 ? " and UNP.FREEEXTRAGARMENT = 'N'" : " and exists (select 1 from UNIQUEITEMFLAG UIF "
						+ "where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF.FLAG_ID = ? and UIF.STARTDATE <= ?)") + ")";
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (Object o : wearerInventories) {
				WearerInventory wi = (WearerInventory) o;
				// An inventory without a loss charge invoice line has nothing to link its items
				// to.
				if (wi.getLossChargeInvoiceLine() == null)
					continue;
				stmt.setLong(1, wi.getLossChargeInvoiceLine().getID());
				stmt.setDate(2, lossChargeDate);
				stmt.setLong(3, getSysUserID());
				stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
				stmt.setLong(5, PDUniqueItem.getStatusInCirculationID(session));
				stmt.setLong(6, wi.getID());
				// Indexes 7 and 8 exist only when the flag subquery was appended; JDBC rejects a
				// parameter index with no marker.
				if (autoFlagType != 0) {
					stmt.setLong(7, flagID);
					stmt.setDate(8, invoiceDate);
				}
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void resetToZeroLossInvoiceLineFromSettlement(ArrayList wearerInv) throws ServerArchipelException {
		// the items charged for loss on the inventories' loss invoice lines are no longer charged
		if (wearerInv == null)
			return;
		// Each inventory's line clears every fixed-info row on that invoice line, including items
		// of other inventories on the same line.
		for (Object o : wearerInv) {
			WearerInventory wi = (WearerInventory) o;
			if (wi.getLossChargeInvoiceLine() != null)
				update("update UNIQUEITEMFIXEDINFO set LOSSCHARGEINVOICELINE_ID = null, LOSSCHARGEDATE = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where LOSSCHARGEINVOICELINE_ID = ?", getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()),
						wi.getLossChargeInvoiceLine().getID());
		}
	}

	@Override
	public void updateLossChargeDate(long invoicelineID, Date invoiceDate) throws ServerArchipelException {
		// Every row linked to the invoice line gets the date, even a null one.
		update("update UNIQUEITEMFIXEDINFO set LOSSCHARGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOSSCHARGEINVOICELINE_ID = ?", invoiceDate,
				getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), invoicelineID);
	}

	@Override
	public boolean checkOutOfService(long itemID) throws ServerArchipelException {
		// the latest out-of-service entry of the item's stock reservation (its stock room location's stock room, product,
		// size, quality grade and related customer) has a positive status
		return obvatia.dal.SqlHelper.queryLong(-1, "select max(nvl(OFSP.STATUS, -1)) from UNIQUEITEM UI "
				+ "join UNIQUEITEMFIXEDINFO UIF on UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID join STOCKROOMLOCATION SRL on SRL.STOCKROOMLOCATION_ID = UIF.STOCKROOMLOCATION_ID "
				+ "join STOCKDEFINITIONPERITEM SDI on SDI.STOCKROOM_ID = SRL.STOCKROOM_ID and SDI.PRODUCT_ID = UI.PRODUCT_ID "
				+ "and SDI.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID and nvl(SDI.CUSTOMER_ID, 0) = nvl(UI.RELATEDCUSTOMER_ID, 0) "
				+ "join STOCKRESERVATIONPERGRADE SRG on SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and SRG.QUALITYGRADE_ID = UIF.QUALITYGRADE_ID "
				+ "join OUTOFSERVICEPRODUCT OFSP on OFSP.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and OFSP.SEQUENCENUMBER = "
				+ "(select max(M.SEQUENCENUMBER) from OUTOFSERVICEPRODUCT M where M.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID) "
				+ "where UI.UNIQUEITEM_ID = ?", itemID) > 0;
	}

	@Override
	public PersistentObject getUniqueItemForLossCharge(long wiID) throws ServerArchipelException {
		// the fixed info of the inventory's items charged for loss; ID -1 when their loss charge dates differ
		java.util.List<Object[]> rows = obvatia.dal.SqlHelper.rows("select min(UIF.UNIQUEITEM_ID), count(distinct UIF.LOSSCHARGEDATE), max(UIF.LOSSCHARGEDATE) "
				+ "from UNIQUEITEMFIXEDINFO UIF join UNIQUEITEMNONPOOL UNP on UNP.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID "
				+ "where UNP.WEARERINVENTORY_ID = ? and UIF.LOSSCHARGEINVOICELINE_ID is not null", wiID);
		// The aggregate returns a row even when nothing matches; a null minimum then means no item
		// of the inventory is on a loss invoice line.
		if (rows.isEmpty() || rows.get(0)[0] == null)
			return null;
		Object[] row = rows.get(0);
		// count(distinct) ignores NULL dates. Two items dated alike give a count of 1 and the
		// lowest item ID; differing dates give a count of 2 and the ID -1.
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(((Number) row[1]).longValue() > 1 ? -1 : ((Number) row[0]).longValue());
		// The latest loss charge date is kept even when the ID is -1, converted to java.sql.Date.
		uif.setLossChargeDate(row[2] == null ? null : new Date(((java.util.Date) row[2]).getTime()));
		return uif;
	}

	@Override
	public void updateLastIssueDate(long uniqueItemID, Date lastIssueDate) throws ServerArchipelException {
		update("update UNIQUEITEMFIXEDINFO set LASTISSUEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", lastIssueDate, getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), uniqueItemID);
	}

	@Override
	public void updateRewashEmployeeID(long uniqueItemID, long rewashEmployeeID) throws ServerArchipelException {
		// The employee ID is stored as given; unlike updateStockRoomLocation, 0 is not turned into
		// NULL.
		update("update UNIQUEITEMFIXEDINFO set REWASHEMPLOYEE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", rewashEmployeeID, getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), uniqueItemID);
	}

	/** runs the statement with the parameters */
	private void update(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			// The row count is not checked, so an update that matches no row passes silently,
			// unlike store.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Only the statement is closed; the connection belongs to the current Transaction.
			DbUtils.close(stmt);
		}
	}
}
