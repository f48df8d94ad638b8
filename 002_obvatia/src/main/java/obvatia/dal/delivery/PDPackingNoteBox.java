package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteBox;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The PackingNoteBox rows of the PACKINGNOTEBOX table.
 */
@Repository
public class PDPackingNoteBox extends PersistenceDelegate<PackingNoteBox> implements IPDPackingNoteBox {
	private static final String FIELDS = "packingnotebox_id, boxnumber, packingnote_id, systemuser_id, timestamp";

	public PDPackingNoteBox() {
		TABLENAME = "PACKINGNOTEBOX";
		TABLENAME_ID = "PACKINGNOTEBOX_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PACKINGNOTEBOX (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update PACKINGNOTEBOX set boxnumber = ?, packingnote_id = ?, systemuser_id = ?, timestamp = ? where packingnotebox_id = ?";
		LOAD = "select " + FIELDS + " from PACKINGNOTEBOX where packingnotebox_id = ?";
		REMOVE = "delete from PACKINGNOTEBOX where packingnotebox_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PACKINGNOTEBOX where packingnotebox_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, PackingNoteBox obj, long sysUserID) throws SQLException {
		stmt.setInt(idx++, obj.getBoxNumber());
		if (obj.getPackingNote() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPackingNote().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PackingNoteBox obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setBoxNumber(rs.getInt(idx++));
		long packingNoteID = rs.getLong(idx++);
		obj.setPackingNote(rs.wasNull() ? null : new PackingNote(packingNoteID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, PackingNoteBox obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PACKINGNOTEBOX");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PackingNoteBox obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackingNoteBox obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<PackingNoteBox> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + FIELDS + " from PACKINGNOTEBOX where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<PackingNoteBox> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by packingnotebox_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<PackingNoteBox> result = new ArrayList<PackingNoteBox>();
			while (rs.next()) {
				PackingNoteBox obj = new PackingNoteBox();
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
			return "PACKINGNOTEBOX.PACKINGNOTEBOX_ID";
		if (property.equals("boxNumber"))
			return "PACKINGNOTEBOX.BOXNUMBER";
		if (property.equals("packingNote"))
			return "PACKINGNOTEBOX.PACKINGNOTE_ID";
		return property;
	}

	/** @return the highest box number of the packing note, 0 when it has no box */
	private int getHighestBoxNumber(long packingNoteID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select nvl(max(boxnumber), 0) from PACKINGNOTEBOX where packingnote_id = ?");
			stmt.setLong(1, packingNoteID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return the number of the box label to print: a new number after the highest box of the packing note, or,
	 *         when every delivered item is boxed already (completed), the number of its last box
	 */
	@Override
	public int getNextBoxLabelNumber(long packingNoteID, boolean completed) throws ServerArchipelException {
		int highest = getHighestBoxNumber(packingNoteID);
		return completed ? highest : highest + 1;
	}

	/** @return the number a new box of the packing note gets: one after its highest */
	@Override
	public int getNextAvailableBoxNrForPackingNote(long pnID) throws ServerArchipelException {
		return getHighestBoxNumber(pnID) + 1;
	}

	/** @return the ID of the box with the number on the packing note, or -1 */
	@Override
	public long existsBoxLabelWithNumber(long packingNoteID, int boxNumber) throws ServerArchipelException {
		PackingNoteBox box = loadBoxLabelWithNumber(packingNoteID, boxNumber);
		return box == null ? -1 : box.getID();
	}

	/** @return the box with the number on the packing note, or null */
	@Override
	public PackingNoteBox loadBoxLabelWithNumber(long packingNoteID, int boxNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PACKINGNOTEBOX where packingnote_id = ? and boxnumber = ?"
					+ " order by packingnotebox_id");
			stmt.setLong(1, packingNoteID);
			stmt.setInt(2, boxNumber);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			PackingNoteBox box = new PackingNoteBox();
			readDataIntoObject(rs, box, 1);
			return box;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return whether the packing note has a box for the container */
	@Override
	public boolean existsPackingNoteBoxForContainer(long pnID, long containerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from PACKINGNOTEBOX where packingnote_id = ? and container_id = ?");
			stmt.setLong(1, pnID);
			stmt.setLong(2, containerID);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return whether the packing note delivers a box: a line of put-up type 3, the box that the wiper stickers are printed for */
	@Override
	public boolean packingNoteContainsWiperBox(long packingNoteID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from PACKINGNOTELINE where packingnote_id = ? and putuptype = ?");
			stmt.setLong(1, packingNoteID);
			stmt.setInt(2, 3);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
