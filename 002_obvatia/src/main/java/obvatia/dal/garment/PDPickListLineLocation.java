/*
 * Maps the locations of pick list lines, each a stockroom location that a line is picked from, to
 * the PICKLISTLINELOCATION table, and answers the picking queries on them. create and store bind
 * through bindValues, and readDataIntoObject reads the columns of FIELDS in the same order, so
 * these must change together with FIELDS and the insert and update texts. readDataIntoObject
 * returns the index after its columns. That lets getCollectionForConfirmPickedItems go on to read
 * the joined line and reservation columns, and lets PDPickListLine.loadAll reuse it for each
 * line's locations. The select methods pass their errors to ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ConfirmPickedItems;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.SqlHelper;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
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
 * Delegate of PickListLineLocation (PICKLISTLINELOCATION).
 */
@Repository
public class PDPickListLineLocation extends PersistenceDelegate<PickListLineLocation> implements IPDPickListLineLocation {

	/**
	 * The ID column is PICKLISTLOCATION_ID, and every statement and ordering here uses that name.
	 */
	private static final String FIELDS = "PICKLISTLOCATION_ID,PICKLISTLINE_ID,STOCKROOMLOCATION_ID,QTYTOPICK,QTYPICKED,SYSTEMUSER_ID,TIMESTAMP";

	public PDPickListLineLocation() {
		CREATE = "insert into PICKLISTLINELOCATION (" + FIELDS + ") values (" + getParams(7) + ")";
		// The update binds the six value columns in bindValues' order, with the ID as parameter 7.
		STORE = "update PICKLISTLINELOCATION set PICKLISTLINE_ID = ?, STOCKROOMLOCATION_ID = ?, QTYTOPICK = ?, QTYPICKED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PICKLISTLOCATION_ID = ?";
		REMOVE = "delete from PICKLISTLINELOCATION where PICKLISTLOCATION_ID = ?";
		TABLENAME = "PICKLISTLINELOCATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PICKLISTLINELOCATION where PICKLISTLOCATION_ID = ?";
		// no timestamp protection: the pick list generator stamps the lines itself when it confirms the picking, before it stores them
	}

	@Override
	public long create(PreparedStatement stmt, PickListLineLocation o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PICKLISTLINELOCATION");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Values start at parameter 2, after the ID, and end with the timestamp at parameter 7.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PickListLineLocation o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no location has this ID, which is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PickListLineLocation o, long sysUserID) throws SQLException {
		// A missing line or stockroom location is stored as SQL NULL and read back as null through
		// wasNull.
		if (o.getPickListLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPickListLine().getID());
		}
		if (o.getStockRoomLocation() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockRoomLocation().getID());
		}
		// Both quantities are bound with setInt and read back with getInt, which turns NULL into
		// 0.
		stmt.setInt(idx++, o.getQtyToPick());
		stmt.setInt(idx++, o.getQtyPicked());
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the current clock time at binding.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PickListLineLocation o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row raises NO_DATA_FOUND; only the result set is closed here.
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
	public int readDataIntoObject(ResultSet rs, PickListLineLocation o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long pickListLineID = rs.getLong(idx++);
		o.setPickListLine(rs.wasNull() ? null : new PickListLine(pickListLineID));
		long stockRoomLocationID = rs.getLong(idx++);
		o.setStockRoomLocation(rs.wasNull() ? null : new StockRoomLocation(stockRoomLocationID));
		o.setQtyToPick(rs.getInt(idx++));
		o.setQtyPicked(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PickListLineLocation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PickListLineLocation> result = new ArrayList<PickListLineLocation>();
		try {
			// Without criteria every location is returned, in ID order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PICKLISTLINELOCATION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PICKLISTLOCATION_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PickListLineLocation o = new PickListLineLocation(0);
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
	private ArrayList<PickListLineLocation> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PickListLineLocation> result = new ArrayList<PickListLineLocation>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PickListLineLocation o = new PickListLineLocation(0);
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
	public ArrayList<ConfirmPickedItems> getCollectionForConfirmPickedItems(long pickListID, boolean onlyOpen) throws ServerArchipelException {
		// the locations of the pick list's lines with the product, size and grade of their reservation,
		// grouped in that order; onlyOpen: only those with something left to pick
		ArrayList<ConfirmPickedItems> result = new ArrayList<ConfirmPickedItems>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// FIELDS.replace puts PLLL. before each column, for example
			// "PLLL.PICKLISTLOCATION_ID,PLLL.PICKLISTLINE_ID,...", because PICKLISTLINE shares
			// column names such as PICKLISTLINE_ID and SYSTEMUSER_ID; stock type, product, size
			// and grade follow as columns 8 to 11.
			stmt = Transaction.getConnection().prepareStatement("select PLLL." + FIELDS.replace(",", ",PLLL.") + ", PLL.STOCKTYPE, SDI.PRODUCT_ID,"
					+ " SDI.SIZEDEFINITION_ID, SRG.QUALITYGRADE_ID from PICKLISTLINELOCATION PLLL, PICKLISTLINE PLL, STOCKRESERVATIONPERGRADE SRG,"
					+ " STOCKDEFINITIONPERITEM SDI where PLL.PICKLIST_ID = ? and PLLL.PICKLISTLINE_ID = PLL.PICKLISTLINE_ID"
					+ " and SRG.STOCKRESERVATIONPERGRADE_ID = PLL.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
					+ (onlyOpen ? " and NVL(PLLL.QTYPICKED, 0) < NVL(PLLL.QTYTOPICK, 0)" : "")
					+ " order by SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID, SRG.QUALITYGRADE_ID, PLLL.PICKLISTLOCATION_ID");
			// There is only one parameter, because onlyOpen adds a condition without a parameter.
			stmt.setLong(1, pickListID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PickListLineLocation location = new PickListLineLocation(0);
				// After the seven location columns idx is 8, the stock type column.
				int idx = readDataIntoObject(rs, location, 1);
				ConfirmPickedItems cpi = new ConfirmPickedItems();
				// The line is built from the location's PICKLISTLINE_ID, or from 0 when the
				// location has none.
				PickListLine line = new PickListLine(location.getPickListLine() == null ? 0 : location.getPickListLine().getID());
				int stockType = rs.getInt(idx++);
				// A NULL stock type is treated as 1, non-unique.
				line.setStockType(rs.wasNull() ? 1 : stockType);
				cpi.setPickListLine(line);
				cpi.setPickListLineLocation(location);
				// Every stock type but 1 counts as unique, for example 2 and 3.
				cpi.setUnique(line.getStockType() != 1);
				cpi.setProduct(new Product(rs.getLong(idx++)));
				cpi.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				// getLong gives 0 for a NULL grade, so a missing grade becomes QualityGrade(0),
				// not null.
				cpi.setQualityGrade(new QualityGrade(rs.getLong(idx++)));
				result.add(cpi);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public PickListLineLocation getUnique(long pllID, long stockRoomLocationID, boolean mustExist) throws ServerArchipelException {
		// the location of the pick list line in the stockroom location; mustExist: a missing one is an error
		ArrayList<PickListLineLocation> al = select("select " + FIELDS + " from PICKLISTLINELOCATION where PICKLISTLINE_ID = ? and STOCKROOMLOCATION_ID = ?"
				+ " order by PICKLISTLOCATION_ID", pllID, stockRoomLocationID);
		if (al == null || al.isEmpty()) {
			if (mustExist) {
				// With mustExist, the missing location is passed to ExceptionHandlerServer.handle
				// as NO_DATA_FOUND; without it, null is returned.
				ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
			}
			return null;
		}
		// When several locations match, the one with the lowest ID is returned.
		return al.get(0);
	}

	/**
	 * NVL treats a NULL stock type as 1, and a list without lines gives false. For example, lines
	 * of types 1 and NULL give true, while lines of types 1 and 2 give false.
	 */
	@Override
	public boolean isPickListNonUnique(long pickListID) throws ServerArchipelException {
		// every line of the pick list is of non-unique stock (stock type 1)
		return SqlHelper.queryLong(0, "select count(*) from PICKLISTLINE where PICKLIST_ID = ?", pickListID) > 0
				&& SqlHelper.queryLong(0, "select count(*) from PICKLISTLINE where PICKLIST_ID = ? and NVL(STOCKTYPE, 1) <> 1", pickListID) == 0;
	}
}
