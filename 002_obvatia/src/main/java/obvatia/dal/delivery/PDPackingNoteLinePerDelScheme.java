package obvatia.dal.delivery;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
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
 * The PackingNoteLinePerDelScheme rows of the PACKINGNOTELINEPERDELSCHEME table.
 */
@Repository
public class PDPackingNoteLinePerDelScheme extends PersistenceDelegate<PackingNoteLinePerDelScheme> implements IPDPackingNoteLinePerDelScheme {
	private static final String FIELDS = "packingnotelineperdelscheme_id, deliveredqty, deliveryscheme_id, packingnoteline_id, systemuser_id, timestamp";

	public PDPackingNoteLinePerDelScheme() {
		TABLENAME = "PACKINGNOTELINEPERDELSCHEME";
		TABLENAME_ID = "PACKINGNOTELINEPERDELSCHEME_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PACKINGNOTELINEPERDELSCHEME (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update PACKINGNOTELINEPERDELSCHEME set deliveredqty = ?, deliveryscheme_id = ?, packingnoteline_id = ?, systemuser_id = ?, timestamp = ? where packingnotelineperdelscheme_id = ?";
		LOAD = "select " + FIELDS + " from PACKINGNOTELINEPERDELSCHEME where packingnotelineperdelscheme_id = ?";
		REMOVE = "delete from PACKINGNOTELINEPERDELSCHEME where packingnotelineperdelscheme_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PACKINGNOTELINEPERDELSCHEME where packingnotelineperdelscheme_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, PackingNoteLinePerDelScheme obj, long sysUserID) throws SQLException {
		stmt.setInt(idx++, obj.getDeliveredQty());
		if (obj.getDeliveryScheme() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDeliveryScheme().getID());
		if (obj.getPackingNoteLine() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPackingNoteLine().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PackingNoteLinePerDelScheme obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setDeliveredQty(rs.getInt(idx++));
		long deliverySchemeID = rs.getLong(idx++);
		obj.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(deliverySchemeID));
		long packingNoteLineID = rs.getLong(idx++);
		obj.setPackingNoteLine(rs.wasNull() ? null : new PackingNoteLine(packingNoteLineID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, PackingNoteLinePerDelScheme obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PACKINGNOTELINEPERDELSCHEME");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PackingNoteLinePerDelScheme obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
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
		return select("select " + FIELDS + " from PACKINGNOTELINEPERDELSCHEME where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<PackingNoteLinePerDelScheme> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by packingnotelineperdelscheme_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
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
		return property;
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
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
