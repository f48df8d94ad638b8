/*
 * Maps bundle sort boxes to rows of BUNDLESORTBOX and fills each box with the unique items listed
 * for it in BUNDLESORTBOXCONTENTS. Writes bind the box values through bindValues, which takes the
 * workstation from the session rather than from the box. Reads go through readDataIntoObject and
 * withContents, which loads the items of one box and their count. getBundleSortBoxForScan ties
 * these together: it finds the workstation's box for an item's product, size and customer, creates
 * one with the next box number when none exists, and then records the item in it unless the item
 * is already in a box. Lookups match the workstation taken from the session, or -1 when there is
 * none.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.BundleSortBox;
import obvatia.bl.scan.UniqueItem;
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
 * Delegate of BundleSortBox (BUNDLESORTBOX).
 */
@Repository
public class PDBundleSortBox extends PersistenceDelegate<BundleSortBox> implements IPDBundleSortBox {

	/**
	 * The statements and both the bind and read helpers follow this column order, so changing it
	 * means changing them together.
	 */
	private static final String FIELDS = "BUNDLESORTBOX_ID,WORKSTATION_ID,BOXNUMBER,CUSTOMER_ID,PRODUCT_ID,SIZEDEFINITION_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDBundleSortBox() {
		// Eight placeholders: the ID at 1, then the seven values bindValues binds from 2.
		CREATE = "insert into BUNDLESORTBOX (" + FIELDS + ") values (" + getParams(8) + ")";
		STORE = "update BUNDLESORTBOX set WORKSTATION_ID = ?, BOXNUMBER = ?, CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where BUNDLESORTBOX_ID = ?";
		REMOVE = "delete from BUNDLESORTBOX where BUNDLESORTBOX_ID = ?";
		TABLENAME = "BUNDLESORTBOX";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from BUNDLESORTBOX where BUNDLESORTBOX_ID = ?";
		// The select for update locks the row and yields the user and timestamp that bindValues
		// writes on every save.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUNDLESORTBOX where BUNDLESORTBOX_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, BundleSortBox o, long sysUserID) throws Exception {
		// The new ID is set on the object before binding; getBundleSortBoxForScan reads it from
		// there after create.
		long id = getTableNextID(Transaction.getConnection(), "BUNDLESORTBOX");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BundleSortBox o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means the ID is gone, and NO_DATA_FOUND reports that.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, BundleSortBox o, long sysUserID) throws SQLException {
		// a box stands at the workstation that sorts into it
		setID(stmt, idx++, getSession() != null ? getSession().getWorkstation() : null);
		stmt.setInt(idx++, o.getBoxnumber());
		setID(stmt, idx++, o.getCustomer());
		setID(stmt, idx++, o.getProduct());
		setID(stmt, idx++, o.getSizedefinition());
		// The given user and the current time are stamped on every insert and update, whatever the
		// box itself holds.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BundleSortBox o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed in finally; the statement stays with the caller that
			// passed it.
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
	public int readDataIntoObject(ResultSet rs, BundleSortBox o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The workstation column is stepped over without being set on the box; the index still
		// moves so the later columns stay in place.
		idx++; // the workstation
		o.setBoxnumber(rs.getInt(idx++));
		// getLong gives 0 for NULL, so wasNull right after it tells a missing reference from ID 0;
		// the box gets a stub that holds only the ID.
		long id = rs.getLong(idx++);
		o.setCustomer(rs.wasNull() ? null : new obvatia.bl.customer.Customer(id));
		id = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new obvatia.bl.product.Product(id));
		id = rs.getLong(idx++);
		o.setSizedefinition(rs.wasNull() ? null : new obvatia.bl.product.SizeDefinition(id));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<BundleSortBox> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BundleSortBox> result = new ArrayList<BundleSortBox>();
		try {
			// A null condition means the criteria restrict nothing, so the query has no where
			// clause and binds nothing.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from BUNDLESORTBOX"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by BUNDLESORTBOX_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BundleSortBox o = new BundleSortBox();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to the exception handler; if it returns, the boxes read up to the error
			// are still returned and filled below.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// each box with its items, as the form that clears boxes shows them
		for (BundleSortBox box : result)
			withContents(new ArrayList<BundleSortBox>(java.util.List.of(box)));
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<BundleSortBox> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BundleSortBox> result = new ArrayList<BundleSortBox>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind by position from 1 with setObject, so their Java types choose
				// the SQL types.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				BundleSortBox o = new BundleSortBox();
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
	 * A null object binds as NULL; any other object binds its ID.
	 */
	private static void setID(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(idx, java.sql.Types.NUMERIC);
		else
			stmt.setLong(idx, po.getID());
	}

	/** the first of the boxes with its contents (each item with its ID code) and their number; null when there is none */
	private BundleSortBox withContents(ArrayList<BundleSortBox> boxes) throws ServerArchipelException {
		// No box gives null, so the lookups built on select return null when nothing matches.
		if (boxes.isEmpty())
			return null;
		BundleSortBox box = boxes.get(0);
		ArrayList<obvatia.bl.scan.BundleSortBoxContents> contents = new ArrayList<obvatia.bl.scan.BundleSortBoxContents>();
		// Items come sorted by primary ID; the inner join leaves out content rows whose item has
		// no UNIQUEITEM row.
		for (Object[] row : obvatia.dal.SqlHelper.rows("select UI.UNIQUEITEM_ID, UI.PRIMARYID from BUNDLESORTBOXCONTENTS C join UNIQUEITEM UI "
				+ "on UI.UNIQUEITEM_ID = C.UNIQUEITEM_ID where C.BUNDLESORTBOX_ID = ? order by UI.PRIMARYID", box.getID())) {
			// The ID column arrives as a Number and is read as a long.
			obvatia.bl.scan.UniqueItem item = new obvatia.bl.scan.UniqueItem(((Number) row[0]).longValue());
			item.setPrimaryID((String) row[1]);
			obvatia.bl.scan.BundleSortBoxContents content = new obvatia.bl.scan.BundleSortBoxContents();
			content.setUniqueItem(item);
			contents.add(content);
		}
		box.setAllBundleSortBoxContents(contents);
		// The count equals the size of the loaded list and stays set when a caller later drops the
		// list.
		box.setNumberOfItems(contents.size());
		return box;
	}

	@Override
	public BundleSortBox getBundleSortBoxWithContents(long uniqueItemID, long productID, long sizeID, long customerID) throws ServerArchipelException {
		// the box holding the item, else the workstation's box of the product, size and customer (-1: none)
		if (uniqueItemID > 0)
			return withContents(select("select " + FIELDS + " from BUNDLESORTBOX where BUNDLESORTBOX_ID in "
					+ "(select BUNDLESORTBOX_ID from BUNDLESORTBOXCONTENTS where UNIQUEITEM_ID = ?)", uniqueItemID));
		// A positive item ID returns the box that holds the item, with all its contents; otherwise
		// box number -1 picks the product branch of the five-argument method, and true keeps the
		// contents.
		return getBundleSortBoxWithContents(-1, productID, sizeID, customerID, true);
	}

	@Override
	public boolean existsBundleSortBoxContent(long uniqueItemID) throws ServerArchipelException {
		// True when the item is listed in any box.
		return obvatia.dal.SqlHelper.queryLong(0, "select count(*) from BUNDLESORTBOXCONTENTS where UNIQUEITEM_ID = ?", uniqueItemID) > 0;
	}

	@Override
	public void updateUIWhenRemoveBundleSortBox(long id) throws ServerArchipelException {
		// the items leave the box
		obvatia.dal.SqlHelper.execute("delete from BUNDLESORTBOXCONTENTS where BUNDLESORTBOX_ID = ?", id);
	}

	@Override
	public BundleSortBox getBundleSortBoxWithContents(int boxNumber, long productID, long sizeID, long customerID, boolean loadContents) throws ServerArchipelException {
		// the workstation's box of the number, else (-1) of the product, size and customer (-1: none); with its contents
		// when loadContents is set, else only their number
		long workstationID = getSession().getWorkstation() != null ? getSession().getWorkstation().getID() : -1;
		// Example: box number 3 looks up box 3 of the workstation, while 0 or -1 looks up by
		// product, size and customer, lowest box number first. A customer of -1 matches boxes with
		// no customer, but product and size must equal the given IDs.
		ArrayList<BundleSortBox> boxes = boxNumber > 0
				? select("select " + FIELDS + " from BUNDLESORTBOX where nvl(WORKSTATION_ID, -1) = ? and BOXNUMBER = ?", workstationID, boxNumber)
				: select("select " + FIELDS + " from BUNDLESORTBOX where nvl(WORKSTATION_ID, -1) = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
						+ "and nvl(CUSTOMER_ID, -1) = ? order by BOXNUMBER", workstationID, productID, sizeID, customerID);
		BundleSortBox box = withContents(boxes);
		// The contents are loaded either way, so the count is set; when loadContents is false only
		// the list is dropped.
		if (box != null && !loadContents)
			box.setAllBundleSortBoxContents(null);
		return box;
	}

	@Override
	public void getBundleSortBoxForScan(UniqueItem uniqueItem, long bundleSortBoxID) throws ServerArchipelException {
		// the item goes into the given box, else into the workstation's box of its product, size and related customer,
		// a new box (the next number of the workstation) when there is none
		long boxID = bundleSortBoxID;
		// A box ID of 0 or less means a box must be found or made.
		if (boxID <= 0) {
			// The item's product and size are read directly, while a missing related customer
			// becomes -1.
			long customerID = uniqueItem.getRelatedCustomer() != null ? uniqueItem.getRelatedCustomer().getID() : -1;
			BundleSortBox box = getBundleSortBoxWithContents(-1, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), customerID, false);
			if (box == null) {
				box = new BundleSortBox();
				long workstationID = getSession().getWorkstation() != null ? getSession().getWorkstation().getID() : -1;
				// Example: boxes numbered 1, 2 and 5 at the workstation give the new box number 6,
				// because numbers are counted per workstation.
				box.setBoxnumber((int) obvatia.dal.SqlHelper.queryLong(0, "select max(BOXNUMBER) from BUNDLESORTBOX where nvl(WORKSTATION_ID, -1) = ?",
						workstationID) + 1);
				box.setCustomer(uniqueItem.getRelatedCustomer());
				box.setProduct(uniqueItem.getProduct());
				box.setSizedefinition(uniqueItem.getSizeDefinition());
				// create binds through bindValues, which gives the new box the session's
				// workstation, the same one the lookup used.
				create(box);
			}
			// create has set the ID on the object.
			boxID = box.getID();
		}
		// An item already in any box is not added again, even when a box ID was passed, so it
		// stays in its old box.
		if (!existsBundleSortBoxContent(uniqueItem.getID()))
			obvatia.dal.SqlHelper.execute("insert into BUNDLESORTBOXCONTENTS (BUNDLESORTBOX_ID, UNIQUEITEM_ID) values (?, ?)", boxID, uniqueItem.getID());
	}
}
