/*
 * Persists StockTransferHeader rows. Each links an optional internal purchase order, an optional
 * stock delivery work order, source and target stockrooms, source and target business units, and
 * an accepted flag. Each reference column is nullable: bindValues writes NULL for a missing
 * reference, and readDataIntoObject turns NULL back into null and any other value into an object
 * that holds only the ID. Lookups go through select with positional parameters.
 * createOrUpdateStockTransferHeaderForPushOrder either returns the transfer that already exists
 * for a work order, or builds one from the order and its customer and inserts it through the
 * inherited create.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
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
 * Delegate of StockTransferHeader (STOCKTRANSFERHEADER).
 */
@Repository
public class PDStockTransferHeader extends PersistenceDelegate<StockTransferHeader> implements IPDStockTransferHeader {

	/**
	 * Eight columns, the key and then seven value columns. There is no user or timestamp column,
	 * so bindValues writes neither.
	 */
	private static final String FIELDS = "STOCKTRANSFERHEADER_ID,INTERNALPURCHASEORDERHEADER_ID,ACCEPTED,SOURCESTOCKROOM_ID,STOCKDELIVERYWORKORDER_ID,TARGETSTOCKROOM_ID,SOURCEBUSINESSUNIT_ID,TARGETBUSINESSUNIT_ID";

	public PDStockTransferHeader() {
		// Eight placeholders: create binds the key at 1, and bindValues fills 2 to 8.
		CREATE = "insert into STOCKTRANSFERHEADER (" + FIELDS + ") values (" + getParams(8) + ")";
		// bindValues fills the seven set placeholders at 1 to 7 and returns 8, where the key goes.
		STORE = "update STOCKTRANSFERHEADER set INTERNALPURCHASEORDERHEADER_ID = ?, ACCEPTED = ?, SOURCESTOCKROOM_ID = ?, STOCKDELIVERYWORKORDER_ID = ?, TARGETSTOCKROOM_ID = ?, SOURCEBUSINESSUNIT_ID = ?, TARGETBUSINESSUNIT_ID = ? where STOCKTRANSFERHEADER_ID = ?";
		REMOVE = "delete from STOCKTRANSFERHEADER where STOCKTRANSFERHEADER_ID = ?";
		TABLENAME = "STOCKTRANSFERHEADER";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from STOCKTRANSFERHEADER where STOCKTRANSFERHEADER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, StockTransferHeader o, long sysUserID) throws Exception {
		// The key is taken from the table before the insert and set on the object, so the caller
		// holds it.
		long id = getTableNextID(Transaction.getConnection(), "STOCKTRANSFERHEADER");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StockTransferHeader o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// A row count of 0 means no transfer with this ID, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, StockTransferHeader o, long sysUserID) throws SQLException {
		// Binds seven positions from idx, in FIELDS order; each reference gets NULL when absent
		// and its ID otherwise.
		if (o.getInternalPurchaseOrderHeader() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInternalPurchaseOrderHeader().getID());
		}
		// Stored as "Y" or "N", and only "Y" reads back as true.
		stmt.setString(idx++, o.isAccepted() ? "Y" : "N");
		if (o.getSourceStockroom() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSourceStockroom().getID());
		}
		if (o.getStockDeliveryWorkOrder() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockDeliveryWorkOrder().getID());
		}
		if (o.getTargetStockroom() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTargetStockroom().getID());
		}
		// Source first, then target, matching SOURCEBUSINESSUNIT_ID and TARGETBUSINESSUNIT_ID in
		// FIELDS.
		for (BusinessUnit bu : new BusinessUnit[] { o.getSourceBusinessUnit(), o.getTargetBusinessUnit() }) {
			if (bu == null) {
				stmt.setNull(idx++, Types.NUMERIC);
			} else {
				stmt.setLong(idx++, bu.getID());
			}
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockTransferHeader o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, StockTransferHeader o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for NULL, so wasNull has to be asked right after each read and before
		// the next column.
		long internalPurchaseOrderHeaderID = rs.getLong(idx++);
		o.setInternalPurchaseOrderHeader(rs.wasNull() ? null : new PurchaseOrderHeader(internalPurchaseOrderHeaderID));
		o.setAccepted("Y".equals(rs.getString(idx++)));
		long sourceStockroomID = rs.getLong(idx++);
		o.setSourceStockroom(rs.wasNull() ? null : new StockRoom(sourceStockroomID));
		long stockDeliveryWorkOrderID = rs.getLong(idx++);
		o.setStockDeliveryWorkOrder(rs.wasNull() ? null : new WorkOrder(stockDeliveryWorkOrderID));
		long targetStockroomID = rs.getLong(idx++);
		o.setTargetStockroom(rs.wasNull() ? null : new StockRoom(targetStockroomID));
		long sourceBusinessUnitID = rs.getLong(idx++);
		o.setSourceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(sourceBusinessUnitID));
		long targetBusinessUnitID = rs.getLong(idx++);
		o.setTargetBusinessUnit(rs.wasNull() ? null : new BusinessUnit(targetBusinessUnitID));
		return idx;
	}

	@Override
	public ArrayList<StockTransferHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockTransferHeader> result = new ArrayList<StockTransferHeader>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from STOCKTRANSFERHEADER"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STOCKTRANSFERHEADER_ID");
			// Variables are bound only when the criteria yield a clause.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StockTransferHeader o = new StockTransferHeader();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<StockTransferHeader> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		// Parameters are set with setObject from placeholder 1, and callers pass Long IDs.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockTransferHeader> result = new ArrayList<StockTransferHeader>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StockTransferHeader o = new StockTransferHeader();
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
	public StockTransferHeader createOrUpdateStockTransferHeaderForPushOrder(WorkOrder workOrder) throws ServerArchipelException {
		// the transfer of the push order's stock delivery: the one that stands, else a new one from the
		// order's processing stock room and business unit to the stock room its (internal) customer orders
		// for and the customer's default business unit, as a stock delivery without an internal purchase
		// order ships (ScanService.createOrStoreStockTransferObjects), not yet accepted
		ArrayList<StockTransferHeader> al = select("select " + FIELDS + " from STOCKTRANSFERHEADER where STOCKDELIVERYWORKORDER_ID = ?"
				+ " order by STOCKTRANSFERHEADER_ID", workOrder.getID());
		// An existing transfer is returned as read. If there are several, the lowest ID wins
		// because of the order by.
		if (al != null && !al.isEmpty()) {
			return al.get(0);
		}
		StockTransferHeader sth = new StockTransferHeader();
		// A new WorkOrder that holds only the ID, so nothing else of the passed order is carried
		// along.
		sth.setStockDeliveryWorkOrder(new WorkOrder(workOrder.getID()));
		sth.setSourceStockroom(workOrder.getProcessingStockRoom());
		// Without a customer, or with no positive ID from the query, the target stays null and is
		// stored as NULL. For example, ORDERINGSTOCKROOM_ID 12 gives StockRoom(12).
		long targetStockroomID = workOrder.getCustomer() == null ? -1
				: SqlHelper.queryLong(-1, "select ORDERINGSTOCKROOM_ID from CUSTOMER where CUSTOMER_ID = ?", workOrder.getCustomer().getID());
		sth.setTargetStockroom(targetStockroomID > 0 ? new StockRoom(targetStockroomID) : null);
		sth.setSourceBusinessUnit(workOrder.getBusinessUnit());
		// The same rule applies to the target business unit: only a positive
		// DEFAULTBUSINESSUNIT_ID becomes a reference.
		long targetBusinessUnitID = workOrder.getCustomer() == null ? -1
				: SqlHelper.queryLong(-1, "select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?", workOrder.getCustomer().getID());
		sth.setTargetBusinessUnit(targetBusinessUnitID > 0 ? new BusinessUnit(targetBusinessUnitID) : null);
		sth.setAccepted(false);
		// The inherited create inserts the row, and the key it returns is set on sth so the caller
		// holds the stored ID.
		sth.setID(create(sth));
		return sth;
	}

	@Override
	public StockTransferHeader getStockTransferHeader(long stockTransferHeaderId) throws ServerArchipelException {
		// null when no row has the ID.
		ArrayList<StockTransferHeader> al = select("select " + FIELDS + " from STOCKTRANSFERHEADER where STOCKTRANSFERHEADER_ID = ?", stockTransferHeaderId);
		return al == null || al.isEmpty() ? null : al.get(0);
	}

	@Override
	public long getStockTransferHeaderID(long purchaseOrderHeaderID) throws ServerArchipelException {
		ArrayList<StockTransferHeader> al = select("select " + FIELDS + " from STOCKTRANSFERHEADER where INTERNALPURCHASEORDERHEADER_ID = ? order by STOCKTRANSFERHEADER_ID",
				purchaseOrderHeaderID);
		// 0 when no transfer references the purchase order. If several do, the lowest ID is
		// returned.
		return al == null || al.isEmpty() ? 0 : al.get(0).getID();
	}
}
