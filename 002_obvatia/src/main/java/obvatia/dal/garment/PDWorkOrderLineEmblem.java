/*
 * Reads and writes work order line emblems in WORKORDERLINEEMBLEM, each row a child of one work
 * order line whose ID goes into WORKORDERLINE_ID. The constructor hands the insert, update and
 * delete statements to the PDPOChild superclass and sets the load and lock statements. create and
 * store fill those statements through bindValues, whose order must match the column lists, and
 * readDataIntoObject maps a row back in FIELDS order. loadInfo and select then call
 * loadProductAndSize to fill in the linked template line, product and size code. The remaining
 * queries go through queryLong and prepare on the transaction's connection.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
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
 * Delegate of WorkOrderLineEmblem (WORKORDERLINEEMBLEM).
 */
@Repository
public class PDWorkOrderLineEmblem extends PDPOChild<WorkOrderLineEmblem> implements IPDWorkOrderLineEmblem {

	/**
	 * Column order here is the order of the insert's placeholders and of readDataIntoObject's
	 * reads; a column added here needs a matching bind and read at the same position.
	 */
	private static final String FIELDS = "WORKORDERLINEEMBLEM_ID,WORKORDERLINE_ID,SALESPRICE,QTYREQUESTED,PRODUCT_ID,SIZEDEFINITION_ID,QTYISSUED,EMBLEMTEMPLATELINE_ID,ATTACHMENTBY,SYSTEMUSER_ID,TIMESTAMP";

	public PDWorkOrderLineEmblem() {
		// getParams(11) gives one placeholder per column of FIELDS. The update sets every column
		// but the ID and WORKORDERLINE_ID, so store never moves a row to another work order line.
		super("insert into WORKORDERLINEEMBLEM (" + FIELDS + ") values (" + getParams(11) + ")",
				"update WORKORDERLINEEMBLEM set SALESPRICE = ?, QTYREQUESTED = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, QTYISSUED = ?, EMBLEMTEMPLATELINE_ID = ?, ATTACHMENTBY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINEEMBLEM_ID = ?",
				"delete from WORKORDERLINEEMBLEM where WORKORDERLINEEMBLEM_ID = ?");
		TABLENAME = "WORKORDERLINEEMBLEM";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WORKORDERLINEEMBLEM where WORKORDERLINEEMBLEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINEEMBLEM where WORKORDERLINEEMBLEM_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WorkOrderLineEmblem o, long sysUserID) throws Exception {
		// getTableNextID supplies the new ID, which is set on the object before anything is bound,
		// so the caller sees it once create returns.
		long id = getTableNextID(Transaction.getConnection(), "WORKORDERLINEEMBLEM");
		o.setID(id);
		stmt.setLong(1, id);
		// Parameter 1 is the ID and 2 the parent. bindValues then fills 3 to 11 with price,
		// requested quantity, product, size, issued quantity, template line, attachment value,
		// user and timestamp: nine values, so 3 + 9 = 12, one past the last.
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WorkOrderLineEmblem o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 9 and returns 10, the position of the ID in the where
		// clause. An update that touches no row raises NO_DATA_FOUND, so an unknown or deleted ID
		// is reported rather than passed over.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WorkOrderLineEmblem o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getSalesPrice());
		stmt.setInt(idx++, o.getQtyRequested());
		// A missing link is bound as a NUMERIC null rather than as 0; readDataIntoObject turns
		// that back into a null link through wasNull.
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		stmt.setInt(idx++, o.getQtyIssued());
		if (o.getEmblemTemplateLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getEmblemTemplateLine().getID());
		}
		stmt.setInt(idx++, o.getAttachmentBy());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at bind time, not the object's own timestamp, so each
		// create or store writes a fresh one.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrderLineEmblem o) throws Exception {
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
		// This runs after the result set is closed. A missing row has already thrown, so links are
		// filled only for a row that was actually read.
		loadProductAndSize(o);
	}

	/** Loads the emblem's template line, its product (with its emblem part) and its size's code, as the emblem tables and form show them. */
	private void loadProductAndSize(WorkOrderLineEmblem o) throws ServerArchipelException {
		// Each link is loaded only when it is set. The size is loaded through a SizeDefinitionLink
		// with the same ID, and only its code is copied onto the emblem's own SizeDefinition.
		if (o.getEmblemTemplateLine() != null)
			genericLoadInfo(o.getEmblemTemplateLine());
		if (o.getProduct() != null)
			genericLoadInfo(o.getProduct());
		if (o.getSizeDefinition() != null) {
			SizeDefinitionLink sizeDefinitionLink = new SizeDefinitionLink(o.getSizeDefinition().getID());
			genericLoadInfo(sizeDefinitionLink);
			o.getSizeDefinition().setCode(sizeDefinitionLink.getCode());
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WorkOrderLineEmblem o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for a SQL NULL, so wasNull is checked after each ID read to tell an
		// absent link from ID 0.
		long workOrderLineID = rs.getLong(idx++);
		o.setWorkOrderLine(rs.wasNull() ? null : new WorkOrderLine(workOrderLineID));
		o.setSalesPrice(rs.getDouble(idx++));
		o.setQtyRequested(rs.getInt(idx++));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setQtyIssued(rs.getInt(idx++));
		long emblemTemplateLineID = rs.getLong(idx++);
		o.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(emblemTemplateLineID));
		o.setAttachmentBy(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// The returned index lets a caller read further columns after these eleven: starting from
		// 1, it returns 12.
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The work order line link must be set; a null link throws a NullPointerException here.
		return ((WorkOrderLineEmblem) po).getWorkOrderLine().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "WorkOrderLineEmblem " + po.getID();
	}

	@Override
	public ArrayList<WorkOrderLineEmblem> loadAll(long parentID) throws ServerArchipelException {
		// Returns the emblems of one work order line in ID order, with their links filled by
		// select.
		return select("select " + FIELDS + " from WORKORDERLINEEMBLEM where WORKORDERLINE_ID = ? order by WORKORDERLINEEMBLEM_ID", parentID);
	}

	@Override
	public ArrayList<WorkOrderLineEmblem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderLineEmblem> result = new ArrayList<WorkOrderLineEmblem>();
		try {
			// When getSQLWhere returns null, the statement has no where clause and doBindVariables
			// is skipped, so every row of the table is read.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WORKORDERLINEEMBLEM"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WORKORDERLINEEMBLEM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// Rows read here carry only the IDs of their links; unlike select, this path does not
			// call loadProductAndSize.
			while (rs.next()) {
				WorkOrderLineEmblem o = new WorkOrderLineEmblem();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WorkOrderLineEmblem> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderLineEmblem> result = new ArrayList<WorkOrderLineEmblem>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position from 1, in the order given.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderLineEmblem o = new WorkOrderLineEmblem();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Links are loaded after the result set and statement are closed, with one set of loads
		// per emblem.
		for (WorkOrderLineEmblem o : result)
			loadProductAndSize(o);
		return result;
	}

	@Override
	public boolean existsEmblemsDirectEmbroidery(long wolID) throws ServerArchipelException {
		// the line's emblem template is embroidered directly on the garment and the line has emblems
		return queryLong(0, "select count(*) from WORKORDERLINE WOL, EMBLEMTEMPLATE ET, WORKORDERLINEEMBLEM E where WOL.WORKORDERLINE_ID = ?"
				+ " and ET.EMBLEMTEMPLATE_ID = WOL.EMBLEMTEMPLATE_ID and ET.EMBROIDERY = 'Y' and E.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID", wolID) > 0;
	}

	@Override
	public int getOrderedQuantity(long workOrderLineID) throws ServerArchipelException {
		// the quantity requested on the emblem line
		return (int) queryLong(0, "select QTYREQUESTED from WORKORDERLINEEMBLEM where WORKORDERLINEEMBLEM_ID = ?", workOrderLineID);
	}

	@Override
	public WorkOrder getWorkOrderOriginAndStockRoom(long woleID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The query goes from the emblem through its work order line to the work order; when
			// no row matches, the method returns null.
			stmt = prepare("select WO.WORKORDER_ID, WO.ORIGIN, WO.PROCESSINGSTOCKROOM_ID from WORKORDERLINEEMBLEM E, WORKORDERLINE WOL, WORKORDER WO"
					+ " where E.WORKORDERLINEEMBLEM_ID = ? and WOL.WORKORDERLINE_ID = E.WORKORDERLINE_ID and WO.WORKORDER_ID = WOL.WORKORDER_ID", woleID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			WorkOrder wo = new WorkOrder(rs.getLong(1));
			wo.setOrigin(rs.getInt(2));
			long stockRoomID = rs.getLong(3);
			// A NULL processing stock room column gives a null stock room rather than a stock room
			// with ID 0.
			wo.setProcessingStockRoom(rs.wasNull() ? null : new StockRoom(stockRoomID));
			return wo;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<WorkOrderLineEmblem> loadAllWO(long woID) throws ServerArchipelException {
		// FIELDS.replace puts E. before each column after the first, and the leading "E." covers
		// the first, giving E.WORKORDERLINEEMBLEM_ID,E.WORKORDERLINE_ID,…; this keeps
		// WORKORDERLINE_ID apart from the same column in WOL. Rows come line by line, then by
		// emblem ID.
		return select("select E." + FIELDS.replace(",", ",E.") + " from WORKORDERLINEEMBLEM E, WORKORDERLINE WOL where WOL.WORKORDER_ID = ?"
				+ " and E.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID order by E.WORKORDERLINE_ID, E.WORKORDERLINEEMBLEM_ID", woID);
	}

	@Override
	public long getBackOrderQtyForWOLE(long workOrderLineEmblemID) throws ServerArchipelException {
		// A sum over no rows is NULL, which queryLong turns into the default 0.
		return queryLong(0, "select sum(QUANTITY) from BACKORDERWOLE where WORKORDERLINEEMBLEM_ID = ?", workOrderLineEmblemID);
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			// Only the first row is read. A NULL in it gives the default, and so does a failure,
			// once handle returns.
			if (rs.next()) {
				long v = rs.getLong(1);
				return rs.wasNull() ? dflt : v;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dflt;
	}

	/** runs an insert, update or delete; @return the number of rows */
	private int execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				stmt.setNull(i + 1, java.sql.Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}
}
