/*
 * Maps rows of PACKINGNOTELINEPERDELSCHEME, each linking a packing note line to a delivery scheme
 * with delivered and to-be-delivered quantities, to PackingNoteLinePerDelScheme objects and back.
 * The constructor hands the insert, update and delete SQL to PDPOChild and sets the load and lock
 * queries. create and store share bind for the columns after the ID, so the column order of
 * FIELDS, of the update statement and of readDataIntoObject must stay in step. Reads go through
 * select, which appends selection criteria and binds its own parameters before theirs.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
 * The PackingNoteLinePerDelScheme rows of the PACKINGNOTELINEPERDELSCHEME table, the delivery schemes of a
 * packing note line.
 */
@Repository
public class PDPackingNoteLinePerDelScheme extends PDPOChild<PackingNoteLinePerDelScheme> implements IPDPackingNoteLinePerDelScheme {
	/**
	 * Column order here drives the insert, every select and readDataIntoObject: the ID first, then
	 * the six columns bind writes, in bind's order.
	 */
	private static final String FIELDS = "packingnotelineperdelscheme_id, deliveredqty, tobedeliveredqty, deliveryscheme_id, packingnoteline_id, systemuser_id, timestamp";

	public PDPackingNoteLinePerDelScheme() {
		// getParams(7) must match the seven columns of FIELDS; the update lists the six non-ID
		// columns in bind's order with the ID last, which store relies on.
		super("insert into PACKINGNOTELINEPERDELSCHEME (" + FIELDS + ") values (" + getParams(7) + ")",
				"update PACKINGNOTELINEPERDELSCHEME set deliveredqty = ?, tobedeliveredqty = ?, deliveryscheme_id = ?, packingnoteline_id = ?, systemuser_id = ?, timestamp = ? where packingnotelineperdelscheme_id = ?",
				"delete from PACKINGNOTELINEPERDELSCHEME where packingnotelineperdelscheme_id = ?");
		TABLENAME = "PACKINGNOTELINEPERDELSCHEME";
		TABLENAME_ID = "PACKINGNOTELINEPERDELSCHEME_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PACKINGNOTELINEPERDELSCHEME where packingnotelineperdelscheme_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PACKINGNOTELINEPERDELSCHEME where packingnotelineperdelscheme_id = ? for update";
	}

	/**
	 * binds the columns after the ID, the packing note line being the parent, the user and the time of the change;
	 * returns the next index
	 */
	private int bind(PreparedStatement stmt, int idx, long parentID, PackingNoteLinePerDelScheme obj, long sysUserID) throws SQLException {
		// Example: create binds the ID at 1 and these six at 2 to 7, getting 8 back; store binds
		// them at 1 to 6 and the ID at 7.
		stmt.setInt(idx++, obj.getDeliveredQty());
		stmt.setInt(idx++, obj.getToBeDeliveredQty());
		if (obj.getDeliveryScheme() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDeliveryScheme().getID());
		stmt.setLong(idx++, parentID);
		stmt.setLong(idx++, sysUserID);
		// The server's current time, not the object's own timestamp, so every insert and update
		// refreshes it.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PackingNoteLinePerDelScheme obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setDeliveredQty(rs.getInt(idx++));
		obj.setToBeDeliveredQty(rs.getInt(idx++));
		// getLong gives 0 for NULL, so wasNull right after the read tells a missing scheme or line
		// from ID 0 and leaves the reference null.
		long deliverySchemeID = rs.getLong(idx++);
		obj.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(deliverySchemeID));
		long packingNoteLineID = rs.getLong(idx++);
		obj.setPackingNoteLine(rs.wasNull() ? null : new PackingNoteLine(packingNoteLineID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PackingNoteLinePerDelScheme> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from PACKINGNOTELINEPERDELSCHEME where packingnoteline_id = ?", null, parentID);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PackingNoteLinePerDelScheme obj, long sysUserID) throws Exception {
		// The ID comes from getTableNextID on the transaction's connection and is set on the
		// object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "PACKINGNOTELINEPERDELSCHEME");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PackingNoteLinePerDelScheme obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, parentID, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means no row with this ID; the SQLException carries NO_DATA_FOUND as its
		// vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackingNoteLinePerDelScheme obj) throws Exception {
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
	public ArrayList<PackingNoteLinePerDelScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The always-true where 0 = 0 lets select append criteria with and.
		return select("select " + FIELDS + " from PACKINGNOTELINEPERDELSCHEME where 0 = 0", sc);
	}

	/**
	 * the rows of a statement that selects FIELDS, with the parameters of the statement, narrowed by the
	 * selection criteria
	 */
	private ArrayList<PackingNoteLinePerDelScheme> select(String sql, SelectionCriteria sc, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With null criteria no where text is built; loadAll passes null, so it filters by
			// line only.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by packingnotelineperdelscheme_id");
			// The statement's own parameters take the first positions and criteria bind right
			// after them; getCollection has none, so its criteria start at 1.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			if (sqlWhere != null)
				doBindVariables(parameters.length + 1, stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<PackingNoteLinePerDelScheme> result = new ArrayList<PackingNoteLinePerDelScheme>();
			while (rs.next()) {
				PackingNoteLinePerDelScheme obj = new PackingNoteLinePerDelScheme();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns, the caller gets null, not an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "PACKINGNOTELINEPERDELSCHEME.PACKINGNOTELINEPERDELSCHEME_ID";
		if (property.equals("deliveredQty"))
			return "PACKINGNOTELINEPERDELSCHEME.DELIVEREDQTY";
		if (property.equals("deliveryScheme"))
			return "PACKINGNOTELINEPERDELSCHEME.DELIVERYSCHEME_ID";
		if (property.equals("packingNoteLine"))
			return "PACKINGNOTELINEPERDELSCHEME.PACKINGNOTELINE_ID";
		// Properties without a mapping, such as toBeDeliveredQty, pass through unchanged as column
		// text.
		return property;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		PackingNoteLine packingNoteLine = ((PackingNoteLinePerDelScheme) po).getPackingNoteLine();
		return packingNoteLine == null ? -1 : packingNoteLine.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PackingNoteLinePerDelScheme " + (po == null ? "" : po.getID());
	}

	/** @return whether the packing note line is linked with the delivery scheme already */
	@Override
	public boolean existsPackingNoteLinePerDelivScheme(long packingNoteLineID, long deliverySchemeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from PACKINGNOTELINEPERDELSCHEME where packingnoteline_id = ? and deliveryscheme_id = ?");
			stmt.setLong(1, packingNoteLineID);
			stmt.setLong(2, deliverySchemeID);
			rs = stmt.executeQuery();
			// count(*) gives one row, so next is only a guard; true for one or more matching
			// links.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
