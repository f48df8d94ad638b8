/*
 * Stores and loads the lines of a shipment list, each pointing at its shipment list and a work
 * order line, and answers several queries about them. The constructor hands the insert, update and
 * delete statements to PDPOChild and sets its table name, field list and load statement. create
 * and store bind values through bindValues, and readDataIntoObject reads the FIELDS columns back
 * for loadInfo, getCollection and select. The remaining methods run their own SQL through
 * SqlHelper: they filter lines by department or distribution point, list the lines of shipment
 * lists, load lines with their work order line and distribution point, flag delivery notes and sum
 * shipped quantities.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ShipmentList;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ShipmentListLine (SHIPMENTLISTLINE), the lines of a shipment list (SHIPMENTLIST_ID).
 */
@Repository
public class PDShipmentListLine extends PDPOChild<ShipmentListLine> implements IPDShipmentListLine {

	/**
	 * This column order is also the order of the insert placeholders and of readDataIntoObject, so
	 * a change here must be made in all three places.
	 */
	private static final String FIELDS = "SHIPMENTLISTLINE_ID,SHIPMENTLIST_ID,WORKORDERLINE_ID";

	public PDShipmentListLine() {
		// The update binds the shipment list and the work order line first and the line ID last,
		// matching what store and bindValues do.
		super("insert into SHIPMENTLISTLINE (" + FIELDS + ") values (" + getParams(3) + ")",
				"update SHIPMENTLISTLINE set SHIPMENTLIST_ID = ?, WORKORDERLINE_ID = ? where SHIPMENTLISTLINE_ID = ?",
				"delete from SHIPMENTLISTLINE where SHIPMENTLISTLINE_ID = ?");
		TABLENAME = "SHIPMENTLISTLINE";
		TABLE_FIELDS = FIELDS;
		// LOAD selects one row by ID with the columns in FIELDS order.
		LOAD = "select " + FIELDS + " from SHIPMENTLISTLINE where SHIPMENTLISTLINE_ID = ?";
	}

	@Override
	public ArrayList<ShipmentListLine> loadAll(long parentID) throws ServerArchipelException {
		// Returns the lines of one shipment list in ID order, through select.
		return select("select " + FIELDS + " from SHIPMENTLISTLINE where SHIPMENTLIST_ID = ? order by SHIPMENTLISTLINE_ID", parentID);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ShipmentListLine o, long sysUserID) throws Exception {
		// The ID is taken as the table's next ID before the insert and set on the object, so the
		// caller sees it. With the ID at 1, bindValues fills the list at 2 and the work order line
		// at 3.
		long id = getTableNextID(Transaction.getConnection(), "SHIPMENTLISTLINE");
		o.setID(id);
		// Makes the bound shipment list equal parentID even if the object pointed at another list.
		setParent(o, parentID);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ShipmentListLine o, long sysUserID) throws Exception {
		setParent(o, parentID);
		// Binding from 1, bindValues returns 3, which is the index of the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID is not in the table, and this is reported as an SQLException
		// with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** points the line at the shipment list parentID unless it already holds it */
	private static void setParent(ShipmentListLine o, long parentID) {
		// An existing ShipmentList object with the right ID is kept as it is rather than replaced
		// by a bare one.
		if (o.getShipmentList() == null || o.getShipmentList().getID() != parentID) {
			o.setShipmentList(new ShipmentList(parentID));
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ShipmentList sl = ((ShipmentListLine) po).getShipmentList();
		// A line without a shipment list reports parent 0.
		return sl == null ? 0 : sl.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives the message without an ID.
		return "ShipmentListLine " + (po == null ? "" : po.getID());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ShipmentListLine o, long sysUserID) throws SQLException {
		// A missing shipment list or work order line is bound as SQL NULL. Each of the two values
		// moves idx by one, so the result is always idx + 2.
		if (o.getShipmentList() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getShipmentList().getID());
		}
		if (o.getWorkOrderLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWorkOrderLine().getID());
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ShipmentListLine o) throws Exception {
		ResultSet rs = null;
		try {
			// No row for the ID raises NO_DATA_FOUND. Only the result set is closed here; the
			// statement is left to the caller.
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
	public int readDataIntoObject(ResultSet rs, ShipmentListLine o, int idx) throws SQLException {
		// After each getLong, wasNull tells a NULL column apart from ID 0 and leaves the reference
		// null.
		o.setID(rs.getLong(idx++));
		long shipmentListID = rs.getLong(idx++);
		o.setShipmentList(rs.wasNull() ? null : new ShipmentList(shipmentListID));
		long workOrderLineID = rs.getLong(idx++);
		o.setWorkOrderLine(rs.wasNull() ? null : new WorkOrderLine(workOrderLineID));
		return idx;
	}

	@Override
	public ArrayList<ShipmentListLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListLine> result = new ArrayList<ShipmentListLine>();
		try {
			// getSQLWhere gives null when there is no condition; then every line is read and no
			// values are bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SHIPMENTLISTLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SHIPMENTLISTLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ShipmentListLine o = new ShipmentListLine();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer, and the result set and statement are closed in
			// the finally block.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ShipmentListLine> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListLine> result = new ArrayList<ShipmentListLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order from index 1 with setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ShipmentListLine o = new ShipmentListLine();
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
	public ArrayList<Long> getShipmentListLineForDepartment(List<Long> shipmentListLineIDs, long departmentID, long distributionPointID) throws ServerArchipelException {
		// those of the lines whose work order is for the distribution point, or for any distribution
		// point of the department when none is given
		ArrayList<Long> result = new ArrayList<Long>();
		for (Long id : shipmentListLineIDs) {
			// Runs one count query per ID. A distribution point above 0 is matched directly and
			// the department is ignored; otherwise any distribution point of the department
			// matches. For example, point 12 keeps only lines whose work order is for point 12,
			// while point 0 with department 5 keeps lines for any point of department 5. The inner
			// joins drop lines without a work order line, and the result keeps the input order.
			if (SqlHelper.queryLong(0, "select count(*) from SHIPMENTLISTLINE SLL, WORKORDERLINE WOL, WORKORDER WO, DISTRIBUTIONPOINT_LINK DPL,"
					+ " DISTRIBUTIONPOINT DP where SLL.SHIPMENTLISTLINE_ID = ? and WOL.WORKORDERLINE_ID = SLL.WORKORDERLINE_ID and WO.WORKORDER_ID = WOL.WORKORDER_ID"
					+ " and DPL.DISTRIBUTIONPOINT_LINK_ID = WO.DISTRIBUTIONPOINT_LINK_ID and DP.DISTRIBUTIONPOINT_ID = DPL.DISTRIBUTIONPOINT_ID"
					+ (distributionPointID > 0 ? " and DP.DISTRIBUTIONPOINT_ID = ?" : " and DP.DEPARTMENT_ID = ?"), id,
					distributionPointID > 0 ? distributionPointID : departmentID) > 0) {
				result.add(id);
			}
		}
		return result;
	}

	@Override
	public ArrayList<Long> getShipmentListLineListFromShipmentListWorkOrderLine(ArrayList shipmentListIDs) throws ServerArchipelException {
		// the lines of the shipment lists that ship work order lines
		ArrayList<Long> result = new ArrayList<Long>();
		for (Object id : shipmentListIDs) {
			// Each element is cast to Number, so the list must hold numbers. The lines of each
			// list are added in ID order, one list after another.
			result.addAll(SqlHelper.longs("select SHIPMENTLISTLINE_ID from SHIPMENTLISTLINE where SHIPMENTLIST_ID = ? and WORKORDERLINE_ID is not null"
					+ " order by SHIPMENTLISTLINE_ID", ((Number) id).longValue()));
		}
		return result;
	}

	/**
	 * The lines of the list (of the transport unit; -1: all) with what they ship, each with its work order line loaded and the
	 * distribution point of the work order.
	 */
	private ArrayList<ShipmentListLine> withWOExtraInfo(long shipmentListID, int transportUnitNumber) throws ServerArchipelException {
		ArrayList<ShipmentListLine> lines = new ArrayList<ShipmentListLine>();
		// The left joins keep lines with no work order line or distribution point. NVL turns a
		// missing quantity or transport unit into 0, so intValue below always has a number. With
		// -1 every line of the list is read; with any other number, lines whose transport unit is
		// NULL never match.
		for (Object[] row : SqlHelper.rows("select SLL.SHIPMENTLISTLINE_ID, SLL.WORKORDERLINE_ID, NVL(SLL.QUANTITYSHIPPED, 0), NVL(SLL.TRANSPORTUNITNUMBER, 0),"
				+ " SLL.DNGENERATED, DPL.DISTRIBUTIONPOINT_ID from SHIPMENTLISTLINE SLL left join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = SLL.WORKORDERLINE_ID"
				+ " left join WORKORDER WO on WO.WORKORDER_ID = WOL.WORKORDER_ID left join DISTRIBUTIONPOINT_LINK DPL"
				+ " on DPL.DISTRIBUTIONPOINT_LINK_ID = WO.DISTRIBUTIONPOINT_LINK_ID where SLL.SHIPMENTLIST_ID = ? and (? = -1 or SLL.TRANSPORTUNITNUMBER = ?)"
				+ " order by SLL.TRANSPORTUNITNUMBER, SLL.SHIPMENTLISTLINE_ID", shipmentListID, transportUnitNumber, transportUnitNumber)) {
			ShipmentListLine line = new ShipmentListLine();
			line.setID(((Number) row[0]).longValue());
			line.setShipmentList(new ShipmentList(shipmentListID));
			// Each line with a work order line costs one more load through genericLoad, and each
			// with a distribution point another through genericLoadInfo.
			if (row[1] != null) {
				WorkOrderLine wol = new WorkOrderLine(((Number) row[1]).longValue());
				genericLoad(wol);
				line.setWorkOrderLine(wol);
			}
			line.setQuantityShipped(((Number) row[2]).intValue());
			line.setTransportUnitNumber(((Number) row[3]).intValue());
			// Only 'Y' counts as generated and gives 1; NULL or any other value gives 0.
			line.setDnGenerated("Y".equals(row[4]) ? 1 : 0);
			if (row[5] != null) {
				DistributionPoint dp = new DistributionPoint(((Number) row[5]).longValue());
				genericLoadInfo(dp);
				line.setDistributionPoint(dp);
			}
			lines.add(line);
		}
		return lines;
	}

	@Override
	public ArrayList loadAllWithWOExtraInfo(long shipmentListID) throws ServerArchipelException {
		// -1 selects every transport unit.
		return withWOExtraInfo(shipmentListID, -1);
	}

	@Override
	public void updateShipmentListLineDNGenerated(ArrayList shipmentListIDs) throws ServerArchipelException {
		// the delivery notes of the lists' lines are made
		for (Object id : shipmentListIDs) {
			// One update per list sets DNGENERATED to 'Y' on all its lines, which withWOExtraInfo
			// reads back as 1. Each element is cast to Number.
			SqlHelper.execute("update SHIPMENTLISTLINE set DNGENERATED = 'Y' where SHIPMENTLIST_ID = ?", ((Number) id).longValue());
		}
	}

	@Override
	public DTONumber2 checkShippedQty(long shipmentListLineID, int quantity) throws ServerArchipelException {
		// ID: the open quantity of the purchase order line (ordered less cancelled), number: the quantity
		// to cancel now, number2: what the shipment lists shipped of its work order lines
		long open = SqlHelper.queryLong(0, "select NVL(QUANTITYORDERED, 0) - NVL(QUANTITYCANCELLED, 0) from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ?",
				shipmentListLineID);
		// The given ID is used as a purchase order line ID here, as in the query above. The sum
		// covers the shipment list lines of every work order line of that purchase order line.
		long shipped = SqlHelper.queryLong(0, "select sum(SLL.QUANTITYSHIPPED) from SHIPMENTLISTLINE SLL, WORKORDERLINE WOL where"
				+ " WOL.PURCHASEORDERLINE_ID = ? and SLL.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID", shipmentListLineID);
		// For example, 10 ordered and 3 cancelled give an open quantity of 7. The quantity passed
		// in is returned unchanged as the number.
		return new DTONumber2(open, quantity, shipped, null);
	}

	@Override
	public ArrayList getShipmentListLinesWithWOExtraInfo(long shipmentListID, int transportUnitNumber) throws ServerArchipelException {
		// A transport unit number of -1 returns every line of the list.
		return withWOExtraInfo(shipmentListID, transportUnitNumber);
	}
}
