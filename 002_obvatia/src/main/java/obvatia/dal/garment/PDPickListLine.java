/*
 * Maps pick list lines between PickListLine objects and the PICKLISTLINE table, and answers the
 * line queries used in picking. create and store both bind through bindValues, and
 * readDataIntoObject reads back in the column order of FIELDS, so FIELDS, the insert and update
 * texts and these methods must change together. loadAll first selects a list's lines, then fills
 * each line with its location rows using the location delegate's column list and
 * readDataIntoObject. In the collection methods, errors go to ExceptionHandlerServer.handle. A
 * missing row on load or update is raised as a NO_DATA_FOUND SQLException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
 * Delegate of PickListLine (PICKLISTLINE), the lines of a pick list, each with its locations.
 */
@Repository
public class PDPickListLine extends PDPOChild<PickListLine> implements IPDPickListLine {

	/**
	 * Column order of the select and the insert: the insert binds the ID as parameter 1 and
	 * parameters 2 to 11 in bindValues' order, and readDataIntoObject reads the columns in this
	 * same order.
	 */
	private static final String FIELDS = "PICKLISTLINE_ID,QTYPICKED,STOCKRESERVATIONPERGRADE_ID,STOCKTYPE,PICKLIST_ID,QTYTOPICK,PICKWITHDIFF,CONFIRMEDCOMPLETELY,LINENUMBER,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Location delegate, used by loadAll for its column list and to read each location row.
	 */
	private IPDPickListLineLocation pdPickListLineLocation;

	public PDPickListLine() {
		// getParams(11) gives one placeholder per column of FIELDS; the update lists the ten value
		// columns in bindValues' order with the ID at parameter 11, which is why store binds from
		// 1 and puts the ID last.
		super("insert into PICKLISTLINE (" + FIELDS + ") values (" + getParams(11) + ")",
				"update PICKLISTLINE set QTYPICKED = ?, STOCKRESERVATIONPERGRADE_ID = ?, STOCKTYPE = ?, PICKLIST_ID = ?, QTYTOPICK = ?, PICKWITHDIFF = ?, CONFIRMEDCOMPLETELY = ?, LINENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PICKLISTLINE_ID = ?",
				"delete from PICKLISTLINE where PICKLISTLINE_ID = ?");
		TABLENAME = "PICKLISTLINE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PICKLISTLINE where PICKLISTLINE_ID = ?";
		// no timestamp protection: the pick list generator stamps the lines itself when it confirms the picking, before it stores them
	}

	/** @return the lines of the pick list, each with its locations */
	@Override
	public ArrayList<PickListLine> loadAll(long parentID) throws ServerArchipelException {
		// Lines come in ID order; an empty list skips the location loop and is returned as it is.
		ArrayList<PickListLine> lines = select("select " + FIELDS + " from PICKLISTLINE where PICKLIST_ID = ? order by PICKLISTLINE_ID", parentID);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One statement serves every line and is executed again with each line's ID.
			stmt = Transaction.getConnection().prepareStatement("select " + pdPickListLineLocation.getTableFields()
					+ " from PICKLISTLINELOCATION where PICKLISTLINE_ID = ?");
			for (PickListLine line : lines) {
				ArrayList<PickListLineLocation> locations = new ArrayList<PickListLineLocation>();
				stmt.setLong(1, line.getID());
				rs = stmt.executeQuery();
				while (rs.next()) {
					// readDataIntoObject overwrites the ID 0 with the ID from the first column.
					PickListLineLocation location = new PickListLineLocation(0);
					pdPickListLineLocation.readDataIntoObject(rs, location, 1);
					locations.add(location);
				}
				// Each result set is closed before the next execute; setting rs to null keeps the
				// finally block from closing it again.
				DbUtils.close(rs);
				rs = null;
				// A line without location rows gets an empty list, not null.
				line.setAllPickListLineLocation(locations);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PickListLine o, long sysUserID) throws Exception {
		// The ID is taken from getTableNextID before the insert and set on the object, so after
		// create the object carries its new ID.
		long id = getTableNextID(Transaction.getConnection(), "PICKLISTLINE");
		o.setID(id);
		// The pick list is replaced by one with the given parent ID, so the stored PICKLIST_ID
		// always equals parentID, whatever the object held before.
		o.setPickList(new PickList(parentID));
		stmt.setLong(1, id);
		int idx = 2;
		// Values start at parameter 2, after the ID; the returned index is not needed because the
		// timestamp is the insert's last column.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PickListLine o, long sysUserID) throws Exception {
		o.setPickList(new PickList(parentID));
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no line has this ID, which is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PickListLine o, long sysUserID) throws SQLException {
		// The order here must match both the insert after its ID and the update before its ID:
		// quantity picked, reservation, stock type, pick list, quantity to pick, the two flags,
		// line number, user, timestamp.
		stmt.setInt(idx++, o.getQtyPicked());
		// A missing reservation is stored as SQL NULL, and readDataIntoObject turns it back into
		// null through its wasNull check.
		if (o.getStockReservationPerGrade() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockReservationPerGrade().getID());
		}
		stmt.setInt(idx++, o.getStockType());
		if (o.getPickList() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPickList().getID());
		}
		stmt.setInt(idx++, o.getQtyToPick());
		// Booleans are stored as 'Y' or 'N'; on reading, anything but 'Y', NULL included, becomes
		// false.
		stmt.setString(idx++, o.isPickWithDiff() ? "Y" : "N");
		stmt.setString(idx++, o.isConfirmedCompletely() ? "Y" : "N");
		stmt.setLong(idx++, o.getLineNumber());
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the current clock time at binding, not the timestamp the object
		// holds.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PickListLine o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row raises NO_DATA_FOUND; the finally closes only the result set, and the
			// statement stays open for the caller.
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
	public int readDataIntoObject(ResultSet rs, PickListLine o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setQtyPicked(rs.getInt(idx++));
		// getLong gives 0 for NULL, so wasNull decides between no reservation and a reservation
		// object holding only its ID.
		long stockReservationPerGradeID = rs.getLong(idx++);
		o.setStockReservationPerGrade(rs.wasNull() ? null : new StockReservationPerGrade(stockReservationPerGradeID));
		o.setStockType(rs.getInt(idx++));
		long pickListID = rs.getLong(idx++);
		o.setPickList(rs.wasNull() ? null : new PickList(pickListID));
		o.setQtyToPick(rs.getInt(idx++));
		o.setPickWithDiff("Y".equals(rs.getString(idx++)));
		o.setConfirmedCompletely("Y".equals(rs.getString(idx++)));
		o.setLineNumber(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PickListLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PickListLine> result = new ArrayList<PickListLine>();
		try {
			// Without a where clause every line of the table is returned, in ID order; variables
			// are only bound when there is a where clause.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PICKLISTLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PICKLISTLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PickListLine o = new PickListLine(0);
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
	private ArrayList<PickListLine> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PickListLine> result = new ArrayList<PickListLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in the order of their question marks, and setObject lets
				// the driver pick the SQL type from each Java value.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PickListLine o = new PickListLine(0);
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
	protected long getParentID(PersistentObject po) {
		PickList pickList = ((PickListLine) po).getPickList();
		// A line without a pick list gives -1 as its parent ID.
		return pickList == null ? -1 : pickList.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives the text "PickListLine " with nothing after it.
		return "PickListLine " + (po == null ? "" : po.getID());
	}

	/**
	 * NVL counts a NULL quantity picked as zero, and a list without lines gives false. For
	 * example, 3 lines all at 0 give true, while 3 lines with one of them at 2 give false.
	 */
	@Override
	public boolean areAllLinesCountedWithPickedZeroQty(long pickListID) throws ServerArchipelException {
		// the list has lines and not one of them was picked
		return SqlHelper.queryLong(0, "select count(*) from PICKLISTLINE where PICKLIST_ID = ?", pickListID) > 0
				&& SqlHelper.queryLong(0, "select count(*) from PICKLISTLINE where PICKLIST_ID = ? and NVL(QTYPICKED, 0) <> 0", pickListID) == 0;
	}

	@Override
	public ArrayList<PickListLineLocation> getCollectionForAllowedLocations(long stockReservationPerGradeID, int stockType) throws ServerArchipelException {
		// the picking locations that hold stock of the reservation for the stock type (1 non-unique,
		// 2 unique, 3 unique with modifications), in picking sequence, each with its quantity
		String qty = stockType == 2 ? "SQ.QTYUNIQUE" : stockType == 3 ? "SQ.QTYUNIQUEWITHMODIFICATIONS" : "SQ.QTYNONUNIQUE";
		// qty is one of three fixed column names, so only that column varies in the SQL; a stock
		// type other than 2 or 3, for example 0, reads QTYNONUNIQUE.
		ArrayList<PickListLineLocation> locations = new ArrayList<PickListLineLocation>();
		// Only picking locations with a positive quantity are returned, and NVL drops NULL
		// quantities; locations with the same picking sequence are ordered by location ID.
		for (Object[] row : SqlHelper.rows("select SL.STOCKROOMLOCATION_ID, " + qty + " from STOCKQUANTITY SQ, STOCKROOMLOCATION SL, LOCATIONTYPE L"
				+ " where SQ.STOCKRESERVATIONPERGRADE_ID = ? and SL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID and L.LOCATIONTYPE_ID = SL.LOCATIONTYPE_ID"
				+ " and L.PICKINGLOCATION = 'Y' and NVL(" + qty + ", 0) > 0 order by SL.PICKINGSEQUENCE, SL.STOCKROOMLOCATION_ID", stockReservationPerGradeID)) {
			PickListLineLocation location = new PickListLineLocation(0);
			// Rows come back as Object arrays, and going through Number accepts whatever numeric
			// class the driver returns.
			location.setStockRoomLocation(new StockRoomLocation(((Number) row[0]).longValue()));
			// The quantity to pick starts as the whole quantity held at the location; these
			// locations have no pick list line set.
			location.setQtyToPick(((Number) row[1]).intValue());
			locations.add(location);
		}
		return locations;
	}

	/**
	 * This is the same query as loadAll's first step, but it does not fill in the locations.
	 */
	@Override
	public ArrayList<PickListLine> getQuantitiesForMountingOrder(long pickListID) throws ServerArchipelException {
		// the lines of the pick list with the quantities to pick and picked
		return select("select " + FIELDS + " from PICKLISTLINE where PICKLIST_ID = ? order by PICKLISTLINE_ID", pickListID);
	}

	/**
	 * Comparing the grades through NVL to 0 lets an item without a grade match a reservation
	 * without a grade.
	 */
	@Override
	public PickListLine getRequestedPickListLineForUniqueItem(long pickListID, long uniqueItemID, int stockType, boolean mustExist) throws ServerArchipelException {
		// the line of the pick list whose reservation is for the item's product, size and grade
		long srgID = SqlHelper.queryLong(0, "select SRG.STOCKRESERVATIONPERGRADE_ID from PICKLISTLINE PLL, STOCKRESERVATIONPERGRADE SRG,"
				+ " STOCKDEFINITIONPERITEM SDI, UNIQUEITEM UI, UNIQUEITEMFIXEDINFO UIF where PLL.PICKLIST_ID = ? and PLL.STOCKTYPE = ?"
				+ " and SRG.STOCKRESERVATIONPERGRADE_ID = PLL.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and UI.UNIQUEITEM_ID = ? and UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and SDI.PRODUCT_ID = UI.PRODUCT_ID"
				+ " and SDI.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID and NVL(SRG.QUALITYGRADE_ID, 0) = NVL(UIF.QUALITYGRADE_ID, 0)"
				+ " order by PLL.PICKLISTLINE_ID", pickListID, stockType, uniqueItemID);
		// The reservation ID found is looked up together with the stock type, and mustExist is
		// passed on unchanged.
		return getUnique(pickListID, srgID, stockType, mustExist);
	}

	@Override
	public PickListLine getUnique(long pickListID, long srgID, int stockType, boolean mustExist) throws ServerArchipelException {
		// the line of the pick list for the reservation and stock type; mustExist: a missing line is an error
		ArrayList<PickListLine> al = select("select " + FIELDS + " from PICKLISTLINE where PICKLIST_ID = ? and STOCKRESERVATIONPERGRADE_ID = ? and STOCKTYPE = ?"
				+ " order by PICKLISTLINE_ID", pickListID, srgID, stockType);
		if (al == null || al.isEmpty()) {
			if (mustExist) {
				// With mustExist, the missing line is passed to ExceptionHandlerServer.handle as
				// NO_DATA_FOUND; without it, null is returned.
				ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
			}
			return null;
		}
		// When several lines match, the one with the lowest ID is returned.
		return al.get(0);
	}
}
