/*
 * Maps delays to rows of CLIENTDELNOTELINEDELAYED and back. The constructor sets the SQL strings,
 * and bind and readDataIntoObject keep to the column order of FIELDS. create, store and loadInfo
 * bind their parameters in the order of CREATE, STORE and LOAD. getCollection joins each delay to
 * its line and that line's note, so criteria can filter on product, size, finishing method and
 * client. getDBColumnByProperty names the aliased columns of that join.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDelNoteLineDelayed;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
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
 * The items a client delivery note line counted in but did not deliver: each waits for the line that delivers it later, or for a credit.
 */
@Repository
public class PDClientDelNoteLineDelayed extends PersistenceDelegate<ClientDelNoteLineDelayed> implements IPDClientDelNoteLineDelayed {
	/**
	 * Column order that bind, readDataIntoObject and getCollection's select rely on; changing it
	 * means changing those methods and the STORE string with it.
	 */
	private static final String FIELDS = "clientdelnotelinedelayed_id,clientdeliverynoteline_id,deliverdline_id,delivereddate,creditdate,systemuser_id,timestamp";

	public PDClientDelNoteLineDelayed() {
		TABLENAME = "CLIENTDELNOTELINEDELAYED";
		TABLE_FIELDS = FIELDS;
		// The 7 must equal the number of columns in FIELDS: the ID plus the six values bind
		// writes.
		CREATE = "insert into CLIENTDELNOTELINEDELAYED (" + FIELDS + ") values (" + getParams(7) + ")";
		// The ID is the last placeholder, so store binds it after the six values.
		STORE = "update CLIENTDELNOTELINEDELAYED set clientdeliverynoteline_id = ?, deliverdline_id = ?, delivereddate = ?, creditdate = ?, systemuser_id = ?, timestamp = ? where clientdelnotelinedelayed_id = ?";
		LOAD = "select " + FIELDS + " from CLIENTDELNOTELINEDELAYED where clientdelnotelinedelayed_id = ?";
		REMOVE = "delete from CLIENTDELNOTELINEDELAYED where clientdelnotelinedelayed_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CLIENTDELNOTELINEDELAYED where clientdelnotelinedelayed_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ClientDelNoteLineDelayed obj, long sysUserID) throws SQLException {
		// A delay without a line gets SQL NULL rather than 0, which readDataIntoObject turns back
		// into null through wasNull.
		if (obj.getDeliveryLine() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDeliveryLine().getID());
		if (obj.getDeliveredLine() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDeliveredLine().getID());
		// The dates go in as java.sql.Date, and a null date goes in as a null value.
		stmt.setDate(idx++, obj.getDeliveredDate() == null ? null : new java.sql.Date(obj.getDeliveredDate().getTime()));
		stmt.setDate(idx++, obj.getCreditDate() == null ? null : new java.sql.Date(obj.getCreditDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		// The change time is taken here, not from the object, so each create and store stamps the
		// current time.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Six values are bound: from 2 it returns 8 for create, and from 1 it returns 7, which is
		// the ID's slot in STORE.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ClientDelNoteLineDelayed obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// getLong gives 0 for NULL, so wasNull must be checked right after it; the line built
		// below is a shell holding only its ID.
		long deliverylineID = rs.getLong(idx++);
		obj.setDeliveryLine(rs.wasNull() ? null : new ClientDeliveryNoteLine(deliverylineID));
		long deliveredlineID = rs.getLong(idx++);
		obj.setDeliveredLine(rs.wasNull() ? null : new ClientDeliveryNoteLine(deliveredlineID));
		obj.setDeliveredDate(rs.getDate(idx++));
		obj.setCreditDate(rs.getDate(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ClientDelNoteLineDelayed obj, long sysUserID) throws Exception {
		// The ID is drawn from getTableNextID on the transaction's connection before the insert;
		// the object's own ID is not used, and the caller gets the new one back.
		long id = getTableNextID(Transaction.getConnection(), "CLIENTDELNOTELINEDELAYED");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ClientDelNoteLineDelayed obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the delay is not there, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientDelNoteLineDelayed obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			// Only the result set is closed here; the statement came in from the caller and is
			// left open.
			DbUtils.close(rs);
		}
	}

	/**
	 * The properties of the criteria are the delay's (deliveryLine, deliveredLine, creditDate,
	 * deliveredDate) and those of the line it waits from (product, sizedefinition,
	 * finishingmethod) and of that line's note (client).
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "d.CLIENTDELNOTELINEDELAYED_ID";
		if (property.equals("deliveryLine"))
			return "d.CLIENTDELIVERYNOTELINE_ID";
		if (property.equals("deliveredLine"))
			return "d.DELIVERDLINE_ID";
		if (property.equals("creditDate"))
			return "d.CREDITDATE";
		if (property.equals("deliveredDate"))
			return "d.DELIVEREDDATE";
		if (property.equals("product"))
			return "l.PRODUCT_LINK_ID";
		if (property.equals("sizedefinition"))
			return "l.SIZEDEFINITION_LINK_ID";
		if (property.equals("finishingmethod"))
			return "l.FINISHINGMETHOD_ID";
		if (property.equals("client"))
			return "n.CLIENT_LINK_ID";
		// An unknown property throws instead of passing through, because each column here needs
		// its table alias.
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** @return the delays the criteria select, the oldest first */
	@Override
	public ArrayList<ClientDelNoteLineDelayed> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// Inner joins: a delay whose line is null, or whose line or note row is missing, is
			// left out. readDataIntoObject reads from column 1, so the select list must be the
			// seven columns in FIELDS order.
			stmt = Transaction.getConnection().prepareStatement("select " + getTableFields("d") + " from CLIENTDELNOTELINEDELAYED d, "
					+ "CLIENTDELIVERYNOTELINE l, CLIENTDELIVERYNOTE n where l.clientdeliverynoteline_id = d.clientdeliverynoteline_id "
					+ "and n.clientdeliverynote_id = l.clientdeliverinote_id" + (sqlWhere != null ? " and " + sqlWhere : "")
					+ " order by d.clientdelnotelinedelayed_id");
			// Variables are bound only when the criteria produced a clause, because the join
			// itself has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ClientDelNoteLineDelayed> delays = new ArrayList<ClientDelNoteLineDelayed>();
			while (rs.next()) {
				ClientDelNoteLineDelayed delay = new ClientDelNoteLineDelayed();
				readDataIntoObject(rs, delay, 1);
				delays.add(delay);
			}
			return delays;
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the caller gets null, not an empty list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
