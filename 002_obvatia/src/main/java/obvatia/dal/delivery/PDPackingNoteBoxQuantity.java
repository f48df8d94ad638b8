/*
 * Maps PackingNoteBoxQuantity objects, each holding how much of a packing note line lies in a
 * packing note box, to rows of PACKINGNOTEBOXQUANTITY. The constructor fills the SQL strings the
 * inherited PersistenceDelegate runs; create and store bind through the shared bind, and
 * readDataIntoObject reads columns in FIELDS order for every select here. Further queries list the
 * quantities of a packing note's boxes, sum a line's boxed quantity, find one line-and-box row,
 * and count an item up or down by container. The query methods hand errors to
 * ExceptionHandlerServer.handle, then return null, 0, false or nothing if it returns.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteBox;
import obvatia.bl.delivery.PackingNoteBoxQuantity;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The PackingNoteBoxQuantity rows of the PACKINGNOTEBOXQUANTITY table.
 */
@Repository
public class PDPackingNoteBoxQuantity extends PersistenceDelegate<PackingNoteBoxQuantity> implements IPDPackingNoteBoxQuantity {
	/**
	 * The column order here is the order readDataIntoObject reads and CREATE binds: the ID first,
	 * then the five columns bind sets.
	 */
	private static final String FIELDS = "packingnoteboxquantity_id, deliveredqty, packingnotebox_id, packingnoteline_id, systemuser_id, timestamp";

	public PDPackingNoteBoxQuantity() {
		TABLENAME = "PACKINGNOTEBOXQUANTITY";
		TABLENAME_ID = "PACKINGNOTEBOXQUANTITY_ID";
		TABLE_FIELDS = FIELDS;
		// create binds the ID at index 1 and bind fills indexes 2 to 6, matching the six FIELDS
		// columns.
		CREATE = "insert into PACKINGNOTEBOXQUANTITY (" + FIELDS + ") values (" + getParams(6) + ")";
		// The columns are in bind's order with the ID last, so store binds from 1 and puts the ID
		// at index 6.
		STORE = "update PACKINGNOTEBOXQUANTITY set deliveredqty = ?, packingnotebox_id = ?, packingnoteline_id = ?, systemuser_id = ?, timestamp = ? where packingnoteboxquantity_id = ?";
		LOAD = "select " + FIELDS + " from PACKINGNOTEBOXQUANTITY where packingnoteboxquantity_id = ?";
		REMOVE = "delete from PACKINGNOTEBOXQUANTITY where packingnoteboxquantity_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PACKINGNOTEBOXQUANTITY where packingnoteboxquantity_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, PackingNoteBoxQuantity obj, long sysUserID) throws SQLException {
		// The delivered quantity is written as a long and read back by getLong in
		// readDataIntoObject.
		stmt.setLong(idx++, obj.getDeliveredQuantity());
		// A missing box or line is stored as SQL NULL; readDataIntoObject uses wasNull to tell it
		// from ID 0.
		if (obj.getPackingNoteBox() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPackingNoteBox().getID());
		if (obj.getPackingNoteLine() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPackingNoteLine().getID());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of binding, not the object's own timestamp, so each create or
		// store records when it ran.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PackingNoteBoxQuantity obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setDeliveredQuantity(rs.getLong(idx++));
		long packingNoteBoxID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull decides; a NULL box leaves the object's box
		// untouched, while a NULL line sets the line to null.
		if (!rs.wasNull()) {
			PackingNoteBox packingNoteBox = new PackingNoteBox();
			packingNoteBox.setID(packingNoteBoxID);
			obj.setPackingNoteBox(packingNoteBox);
		}
		long packingNoteLineID = rs.getLong(idx++);
		obj.setPackingNoteLine(rs.wasNull() ? null : new PackingNoteLine(packingNoteLineID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, PackingNoteBoxQuantity obj, long sysUserID) throws Exception {
		// The ID comes from getTableNextID and is set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "PACKINGNOTEBOXQUANTITY");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PackingNoteBoxQuantity obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no row has this ID, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackingNoteBoxQuantity obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND; only the result set is closed here, the
			// statement belongs to the caller.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<PackingNoteBoxQuantity> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The always-true "0 = 0" lets select append " and " plus the criteria without checking
		// for an existing where clause.
		return select("select " + FIELDS + " from PACKINGNOTEBOXQUANTITY where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<PackingNoteBoxQuantity> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With no criteria, or no where text from them, nothing is appended and nothing is
			// bound; rows always come ordered by ID.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by packingnoteboxquantity_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<PackingNoteBoxQuantity> result = new ArrayList<PackingNoteBoxQuantity>();
			while (rs.next()) {
				PackingNoteBoxQuantity obj = new PackingNoteBoxQuantity();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "PACKINGNOTEBOXQUANTITY.PACKINGNOTEBOXQUANTITY_ID";
		if (property.equals("deliveredQuantity"))
			return "PACKINGNOTEBOXQUANTITY.DELIVEREDQTY";
		if (property.equals("packingNoteBox"))
			return "PACKINGNOTEBOXQUANTITY.PACKINGNOTEBOX_ID";
		if (property.equals("packingNoteLine"))
			return "PACKINGNOTEBOXQUANTITY.PACKINGNOTELINE_ID";
		return property;
	}

	/**
	 * @return the box quantities of the boxes of the packing note (of the box with the number only, when it is
	 *         above 0) that match the conditions, by box number; boxLabelsUsage, the box label setting of the
	 *         plant, does not narrow the rows
	 */
	@Override
	public ArrayList<PackingNoteBoxQuantity> loadAllDeliveryBoxesForDeliveryNote(long packingNoteID, int boxNumber, SelectionCriteria conditions,
			int boxLabelsUsage) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = conditions == null ? null : getSQLWhere(conditions);
			// The join keeps only quantities whose box belongs to the packing note. For example,
			// boxNumber 0 returns the quantities of all its boxes, boxNumber 2 only those of box
			// 2, ordered by box number, then by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + getTableFields("PACKINGNOTEBOXQUANTITY") + " from PACKINGNOTEBOXQUANTITY, PACKINGNOTEBOX b"
					+ " where b.packingnotebox_id = PACKINGNOTEBOXQUANTITY.packingnotebox_id and b.packingnote_id = ?" + (boxNumber > 0 ? " and b.boxnumber = ?" : "")
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by b.boxnumber, PACKINGNOTEBOXQUANTITY.packingnoteboxquantity_id");
			// Binding follows the placeholder order: the packing note at 1, the box number at 2
			// when above 0, then the criteria from the next index, 2 or 3.
			int idx = 1;
			stmt.setLong(idx++, packingNoteID);
			if (boxNumber > 0)
				stmt.setInt(idx++, boxNumber);
			if (sqlWhere != null)
				doBindVariables(idx, stmt, conditions);
			rs = stmt.executeQuery();
			ArrayList<PackingNoteBoxQuantity> result = new ArrayList<PackingNoteBoxQuantity>();
			while (rs.next()) {
				PackingNoteBoxQuantity obj = new PackingNoteBoxQuantity();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the quantity of the packing note line put in boxes */
	@Override
	public double getPackingNoteBoxQuantitySum(long pnlID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// nvl turns the empty sum into 0, so a line with no boxed quantity yields 0 rather
			// than NULL.
			stmt = Transaction.getConnection().prepareStatement("select nvl(sum(deliveredqty), 0) from PACKINGNOTEBOXQUANTITY where packingnoteline_id = ?");
			stmt.setLong(1, pnlID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the quantity of the packing note line in the box, or null */
	@Override
	public PackingNoteBoxQuantity loadBoxLabelWithNumber(long packingNoteLineID, long boxID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PACKINGNOTEBOXQUANTITY where packingnoteline_id = ?"
					+ " and packingnotebox_id = ? order by packingnoteboxquantity_id");
			stmt.setLong(1, packingNoteLineID);
			stmt.setLong(2, boxID);
			rs = stmt.executeQuery();
			// When several rows match, the one with the lowest ID is returned.
			if (!rs.next())
				return null;
			PackingNoteBoxQuantity quantity = new PackingNoteBoxQuantity();
			readDataIntoObject(rs, quantity, 1);
			return quantity;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Counts one item of the product and size more (decrease: one less) in the box of the packing note for the
	 * container, on the line of the packing note with that product and size; a box without a quantity of the line
	 * gets one. Nothing changes when the packing note has no such line or no box for the container.
	 */
	@Override
	public void updateBoxQuantityForPNLAndPNB(long pnID, long productID, long sizeDefinitionID, long containerID, boolean decrease)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			// Both scalar subqueries from DUAL make the query return exactly one row; min picks
			// the lowest ID when several lines or boxes match and gives NULL when none does.
			stmt = con.prepareStatement("select (select min(packingnoteline_id) from PACKINGNOTELINE where packingnote_id = ? and product_id = ?"
					+ " and sizedefinition_id = ?), (select min(packingnotebox_id) from PACKINGNOTEBOX where packingnote_id = ? and container_id = ?) from DUAL");
			stmt.setLong(1, pnID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, pnID);
			stmt.setLong(5, containerID);
			rs = stmt.executeQuery();
			// wasNull only reflects the last read, so the line's null flag is saved before the box
			// column is read.
			rs.next();
			long pnlID = rs.getLong(1);
			boolean noLine = rs.wasNull();
			long boxID = rs.getLong(2);
			if (noLine || rs.wasNull())
				return;
			// The lookup's result set and statement are closed before the variables take the
			// update statement; rs is cleared so the finally block does not close it twice.
			DbUtils.close(rs, stmt);
			rs = null;
			// nvl counts a NULL quantity as 0, so a stored 4 becomes 5 on increase or 3 on
			// decrease.
			stmt = con.prepareStatement("update PACKINGNOTEBOXQUANTITY set deliveredqty = nvl(deliveredqty, 0) + ?, systemuser_id = ?, timestamp = ?"
					+ " where packingnoteline_id = ? and packingnotebox_id = ?");
			stmt.setInt(1, decrease ? -1 : 1);
			// The user is taken from the inherited getSysUserID, since this method receives none.
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, pnlID);
			stmt.setLong(5, boxID);
			// Zero updated rows means the box has no quantity for the line yet: an increase
			// creates one with quantity 1 through the inherited create, while a decrease changes
			// nothing.
			if (stmt.executeUpdate() == 0 && !decrease) {
				PackingNoteBoxQuantity quantity = new PackingNoteBoxQuantity();
				quantity.setPackingNoteLine(new PackingNoteLine(pnlID));
				PackingNoteBox box = new PackingNoteBox();
				box.setID(boxID);
				quantity.setPackingNoteBox(box);
				quantity.setDeliveredQuantity(1);
				create(quantity);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
