/*
 * Reads and writes order request shipment lists in the SHIPMENTLISTOR table, filling in the
 * CREATE, STORE, REMOVE, LOAD and row-lock statements that the PersistenceDelegate base runs.
 * bindValues and readDataIntoObject follow the column order of FIELDS, and every write stamps the
 * given user and the current time into SYSTEMUSER_ID and TIMESTAMP. dynamicGetCollection serves a
 * paged table of new or in-progress lists and adds the receiving unit's code and description and a
 * translated status text. The other methods support receiving: they list the packs still in
 * transit per line, check whether an item belongs to a list and whether every line is fully
 * received, and close a list with a direct update.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.session.AppServer;
import java.sql.Timestamp;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ShipmentListOR;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.garment.DTOShipmentListLineOR;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.SqlHelper;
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
 * Delegate of ShipmentListOR (SHIPMENTLISTOR).
 */
@Repository
public class PDShipmentListOR extends PersistenceDelegate<ShipmentListOR> implements IPDShipmentListOR {

	/**
	 * The ID comes first, then 9 values; CREATE binds all 10, and STORE binds the 9 values plus
	 * the ID in its where clause.
	 */
	private static final String FIELDS = "SHIPMENTLISTOR_ID,SHIPBYBUSINESSUNIT_ID,SHIPTOBUSINESSUNIT_ID,CLOSEDATE,COMPLETIONDATE,RECEIVESTATUS,SHIPMENTLISTNUMBER,STATUS_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDShipmentListOR() {
		CREATE = "insert into SHIPMENTLISTOR (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update SHIPMENTLISTOR set SHIPBYBUSINESSUNIT_ID = ?, SHIPTOBUSINESSUNIT_ID = ?, CLOSEDATE = ?, COMPLETIONDATE = ?, RECEIVESTATUS = ?, SHIPMENTLISTNUMBER = ?, STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SHIPMENTLISTOR_ID = ?";
		REMOVE = "delete from SHIPMENTLISTOR where SHIPMENTLISTOR_ID = ?";
		TABLENAME = "SHIPMENTLISTOR";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SHIPMENTLISTOR where SHIPMENTLISTOR_ID = ?";
		// Locks the row for the rest of the transaction and reads the two columns that every write
		// rewrites: the user and the time of the last change.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SHIPMENTLISTOR where SHIPMENTLISTOR_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ShipmentListOR o, long sysUserID) throws Exception {
		// The new ID comes from the table's sequence and is set on the object before the insert.
		long id = getTableNextID(Transaction.getConnection(), "SHIPMENTLISTOR");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The 9 values fill placeholders 2 to 10 after the ID at 1.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ShipmentListOR o, long sysUserID) throws Exception {
		// The 9 values take placeholders 1 to 9, and the returned 10 is the ID's position in the
		// where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no list has this ID, which is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ShipmentListOR o, long sysUserID) throws SQLException {
		// A missing reference is bound as a typed NULL, because setLong needs a value.
		if (o.getShipByBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getShipByBusinessUnit().getID());
		}
		if (o.getShipToBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getShipToBusinessUnit().getID());
		}
		stmt.setDate(idx++, o.getCloseDate());
		// A null completion date stays NULL; otherwise its milliseconds become a Timestamp, which
		// keeps the time of day.
		stmt.setTimestamp(idx++, o.getCompletionDate() == null ? null : new java.sql.Timestamp(o.getCompletionDate().getTime()));
		stmt.setInt(idx++, o.getReceiveStatus());
		stmt.setLong(idx++, o.getShipmentListNumber());
		if (o.getStatus() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStatus().getID());
		}
		// The user and the time come from the call, not from the object, so every create or store
		// overwrites them.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ShipmentListOR o) throws Exception {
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
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, ShipmentListOR o, int idx) throws SQLException {
		// Columns are read in the order of FIELDS; starting at 1, the method returns 11, where
		// dynamicGetCollection's extra columns begin.
		o.setID(rs.getLong(idx++));
		long shipByBusinessUnitID = rs.getLong(idx++);
		// Calling wasNull after getLong tells a NULL reference from ID 0 and leaves the reference
		// null.
		o.setShipByBusinessUnit(rs.wasNull() ? null : new BusinessUnit(shipByBusinessUnitID));
		long shipToBusinessUnitID = rs.getLong(idx++);
		o.setShipToBusinessUnit(rs.wasNull() ? null : new BusinessUnit(shipToBusinessUnitID));
		o.setCloseDate(rs.getDate(idx++));
		o.setCompletionDate(rs.getTimestamp(idx++));
		o.setReceiveStatus(rs.getInt(idx++));
		o.setShipmentListNumber(rs.getLong(idx++));
		long statusID = rs.getLong(idx++);
		o.setStatus(rs.wasNull() ? null : new Status(statusID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ShipmentListOR> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListOR> result = new ArrayList<ShipmentListOR>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// With no criteria, every list is returned, ordered by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SHIPMENTLISTOR"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SHIPMENTLISTOR_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ShipmentListOR o = new ShipmentListOR();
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
	 * The order request shipment lists of the status control's table (ShipmentListNewORTable): the conditions of the
	 * business units shipped by and to, and statusNewOrInProgress (the lists new or in progress, status "10" or "20" of
	 * type "SL"), each with the code and description of the business unit shipped to and its status's description in
	 * the session's language, as ShipmentListORTableModel shows them. With a row range, a count select (begin row 0)
	 * gives the number of rows, else the rows of the range; by ID.
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The condition is taken out of the criteria before getSQLWhere so that it is not turned
		// into generic SQL; its value is not read, and only its presence adds the status filter
		// below.
		SelectionCriteria.ConditionObject newOrInProgress = sc.getAndRemoveCondition("statusNewOrInProgress");
		String sqlWhere = getSQLWhere(sc);
		// "where 1 = 1" lets each optional part start with " and", whether or not criteria come
		// before it.
		String fromWhere = " from SHIPMENTLISTOR where 1 = 1" + (sqlWhere != null ? " and " + sqlWhere : "")
				+ (newOrInProgress != null ? " and STATUS_ID in (?, ?)" : "");
		// The status text falls back through nvl to the status's factory description when no
		// translation exists in the session's language; the language placeholder in the select
		// list comes before those of fromWhere.
		String statement = "select " + FIELDS + ", (select BU.CODE from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = SHIPMENTLISTOR.SHIPTOBUSINESSUNIT_ID) BUCODE"
				+ ", (select BU.DESCRIPTION from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = SHIPMENTLISTOR.SHIPTOBUSINESSUNIT_ID) BUDESCRIPTION"
				+ ", nvl((select D.DESCRIPTION from STATUS_DESC D where D.STATUS_ID = SHIPMENTLISTOR.STATUS_ID and D.LANGUAGE_ID = ?)"
				+ ", (select S.FACTORYDESCRIPTION from STATUS S where S.STATUS_ID = SHIPMENTLISTOR.STATUS_ID)) STATUSDESCRIPTION"
				+ fromWhere + " order by SHIPMENTLISTOR_ID";
		// without a row range all rows
		boolean paged = sc.getBeginRow() >= 0;
		// A count select only asks for the number of rows and is only made when a row range is
		// given.
		boolean count = paged && isCountSelect(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try {
			// With a row range, prepareDynamicSql builds the statement from fromWhere, the ID
			// column and the full statement; without one, the full statement runs as it is.
			stmt = Transaction.getConnection().prepareStatement(paged
					? persistenceDelegateHelper.prepareDynamicSql(sc, fromWhere, null, "SHIPMENTLISTOR_ID", this, statement) : statement);
			int index = 1;
			// The language is bound only for the row select, since a count select carries no
			// placeholder for it, so there the conditions bind from 1.
			if (!count)
				stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			if (sqlWhere != null)
				doBindVariables(index, stmt, sc);
			// The index steps over the condition placeholders; for example, a row select with 2
			// conditions has the language at 1, the conditions at 2 and 3 and the statuses at 4
			// and 5, while a count select puts the conditions at 1 and 2 and the statuses at 3 and
			// 4.
			index += sc.getNoConditions();
			if (newOrInProgress != null) {
				// The status IDs of codes "10" and "20" of type "SL" are looked up on each call.
				stmt.setLong(index++, AppServer.getInstance().getStatusID("SL", "10", getSession().getLocale()));
				stmt.setLong(index++, AppServer.getInstance().getStatusID("SL", "20", getSession().getLocale()));
			}
			// The row range's placeholders are bound after all the others.
			if (paged)
				doBindRowLoadVariables(stmt, sc);
			rs = stmt.executeQuery();
			if (count) {
				// The count comes back as a single Long; if there is no row, the list is empty.
				if (rs.next())
					result.add(Long.valueOf(rs.getLong(1)));
				return result;
			}
			while (rs.next()) {
				ShipmentListOR o = new ShipmentListOR();
				int idx = readDataIntoObject(rs, o, 1);
				// Columns 11 to 13 are BUCODE, BUDESCRIPTION and STATUSDESCRIPTION, and they are
				// only put on references that are not null.
				if (o.getShipToBusinessUnit() != null) {
					o.getShipToBusinessUnit().setCode(rs.getString(idx));
					o.getShipToBusinessUnit().setDescription(rs.getString(idx + 1));
				}
				if (o.getStatus() != null)
					o.getStatus().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx + 2)));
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
	private ArrayList<ShipmentListOR> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListOR> result = new ArrayList<ShipmentListOR>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind in order from placeholder 1 with setObject.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ShipmentListOR o = new ShipmentListOR();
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
	public void closeShipmentListOR(long shipmentListORId) throws ServerArchipelException {
		// the list is closed when all is received: completely received (2) and completed (status "30" of type "SL")
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// One timestamp serves as the close date, the completion date and the change time, so all
		// three agree; an ID without a row updates nothing and raises no error.
		execute("update SHIPMENTLISTOR set CLOSEDATE = ?, COMPLETIONDATE = ?, RECEIVESTATUS = ?, STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where SHIPMENTLISTOR_ID = ?", now, now, 2, AppServer.getInstance().getStatusID("SL", "30", getSession().getLocale()), getSysUserID(), now,
				shipmentListORId);
	}

	@Override
	public ArrayList<DTOShipmentListLineOR> getShipmentListLinesToReceive(long shipmentListORId) throws ServerArchipelException {
		// per line of the list its packs that are still in transit (stay 46 of type 3), lines without any left out
		long inTransit = AppServer.getInstance().getStayID(3, 46, getSession().getLocale());
		ArrayList<DTOShipmentListLineOR> lines = new ArrayList<DTOShipmentListLineOR>();
		DTOShipmentListLineOR line = null;
		for (Object[] r : SqlHelper.rows("select L.SHIPMENTLISTLINEOR_ID, L.TRANSPORTUNITNUMBER, P.UNIQUEITEM_ID from SHIPMENTLISTLINEOR L, SHIPMENTLISTLINEORPACK P,"
				+ " UNIQUEITEM UI where L.SHIPMENTLISTOR_ID = ? and P.SHIPMENTLISTLINEOR_ID = L.SHIPMENTLISTLINEOR_ID and UI.UNIQUEITEM_ID = P.UNIQUEITEM_ID"
				+ " and UI.STAY_ID = ? order by L.SHIPMENTLISTLINEOR_ID, P.UNIQUEITEM_ID", shipmentListORId, inTransit)) {
			// Values are cast to Number, so any numeric type the driver returns works.
			long id = ((Number) r[0]).longValue();
			if (line == null || line.getID() != id) {
				line = new DTOShipmentListLineOR();
				line.setID(id);
				// A NULL transport unit becomes 0.
				line.setTransportUnitNumber(r[1] == null ? 0 : ((Number) r[1]).intValue());
				line.setUniqueItems(new ArrayList<UniqueItem>());
				lines.add(line);
			}
			line.getUniqueItems().add(new UniqueItem(((Number) r[2]).longValue()));
		}
		return lines;
	}

	/**
	 * A list without lines counts as not received, because the first count must be above 0; a NULL
	 * received quantity counts as 0, so a line with 10 shipped and nothing received yet keeps the
	 * result false.
	 */
	@Override
	public boolean isListCompletelyReceived(long shipmentListORId) throws ServerArchipelException {
		// every line of the list received as many items as were shipped on it
		return queryLong(0, "select count(*) from SHIPMENTLISTLINEOR where SHIPMENTLISTOR_ID = ?", shipmentListORId) > 0
				&& queryLong(0, "select count(*) from SHIPMENTLISTLINEOR where SHIPMENTLISTOR_ID = ? and NVL(QUANTITYRECEIVED, 0) < QUANTITYSHIPPED",
						shipmentListORId) == 0;
	}

	@Override
	public boolean isUniqueItemOnShipmentList(long uniqueItemID, long shipmentListORId) throws ServerArchipelException {
		// the item was shipped as a pack on a line of the list
		return queryLong(0, "select count(*) from SHIPMENTLISTLINEORPACK P, SHIPMENTLISTLINEOR L where P.UNIQUEITEM_ID = ? and L.SHIPMENTLISTLINEOR_ID = P.SHIPMENTLISTLINEOR_ID"
				+ " and L.SHIPMENTLISTOR_ID = ?", uniqueItemID, shipmentListORId) > 0;
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long v = rs.getLong(1);
				// A NULL value, like a missing row, gives the default.
				return rs.wasNull() ? dflt : v;
			}
		} catch (Exception e) {
			// If the handler returns, the default below is returned.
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
			// If the handler returns, 0 rows are reported.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// setObject has no SQL type to send for a null, so nulls go through setNull.
			if (values[i] == null) {
				stmt.setNull(i + 1, java.sql.Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		// The caller owns the returned statement and closes it in its finally block.
		return stmt;
	}
}
