/*
 * Persists soil bag tags: a tag number, an optional soil ticket and an integer status. create and
 * store bind through bindValues, which stamps the acting user and the current time, and
 * readDataIntoObject reads FIELDS back for loadInfo, getCollection and select. getSoilBagTag finds
 * a tag by number through select and fills its soil ticket's number with a second query.
 * getSoilBagTagNumbersForSoilTicket lists a ticket's tag numbers, and updateStatus marks a tag by
 * number with a direct update.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilBagTag;
import obvatia.bl.billing.SoilTicket;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of SoilBagTag (SOILBAGTAG).
 */
@Repository
public class PDSoilBagTag extends PersistenceDelegate<SoilBagTag> implements IPDSoilBagTag {

	/**
	 * Column order for CREATE, LOAD, getCollection, select and readDataIntoObject, with the ID
	 * first.
	 */
	private static final String FIELDS = "SOILBAGTAG_ID,SOILBAGTAGNUMBER,SOILTICKET_ID,STATUS,SYSTEMUSER_ID,TIMESTAMP";

	public PDSoilBagTag() {
		// Six placeholders: create binds the ID at 1 and bindValues binds the other five from 2.
		CREATE = "insert into SOILBAGTAG (" + FIELDS + ") values (" + getParams(6) + ")";
		// The ID is the sixth placeholder, the index bindValues returns when started at 1.
		STORE = "update SOILBAGTAG set SOILBAGTAGNUMBER = ?, SOILTICKET_ID = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILBAGTAG_ID = ?";
		REMOVE = "delete from SOILBAGTAG where SOILBAGTAG_ID = ?";
		TABLENAME = "SOILBAGTAG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SOILBAGTAG where SOILBAGTAG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SOILBAGTAG where SOILBAGTAG_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SoilBagTag o, long sysUserID) throws Exception {
		// The ID is reserved before the insert and set on the object.
		long id = getTableNextID(Transaction.getConnection(), "SOILBAGTAG");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		// The insert's row count is not checked, unlike in store.
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SoilBagTag o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the ID does not exist, which is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SoilBagTag o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getSoilBagTagNumber());
		// A tag without a soil ticket stores NUMERIC NULL in SOILTICKET_ID.
		if (o.getSoilTicket() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSoilTicket().getID());
		}
		// The status is bound as a plain int.
		stmt.setInt(idx++, o.getStatus());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of the write.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoilBagTag o) throws Exception {
		ResultSet rs = null;
		try {
			// The ID is bound inside the try; only the result set is closed, as the caller owns
			// the statement.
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
	public int readDataIntoObject(ResultSet rs, SoilBagTag o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSoilBagTagNumber(rs.getString(idx++));
		// getLong gives 0 for NULL, so wasNull decides between null and an ID-only SoilTicket.
		long soilTicketID = rs.getLong(idx++);
		o.setSoilTicket(rs.wasNull() ? null : new SoilTicket(soilTicketID));
		o.setStatus(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SoilBagTag> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoilBagTag> result = new ArrayList<SoilBagTag>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without a condition every tag is returned, in ID order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SOILBAGTAG"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SOILBAGTAG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilBagTag o = new SoilBagTag();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to the handler; the list keeps the rows read so far.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Properties are used as column names as given, so a "STATUS" condition filters STATUS
		// directly.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SoilBagTag> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SoilBagTag> result = new ArrayList<SoilBagTag>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameter i fills placeholder i + 1, and setObject lets the driver choose each SQL
			// type.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilBagTag o = new SoilBagTag();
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
	public SoilBagTag getSoilBagTag(String soilBagTagNumber) throws ServerArchipelException {
		// the bag tag of the number, with the number of its soil ticket; null when there is none
		ArrayList<SoilBagTag> tags = select("select " + FIELDS + " from SOILBAGTAG where SOILBAGTAGNUMBER = ? order by SOILBAGTAG_ID", soilBagTagNumber);
		// No row with this number gives null rather than an exception.
		if (tags.isEmpty())
			return null;
		// If several rows share the number, the one with the lowest ID is used, since the query
		// orders by SOILBAGTAG_ID.
		SoilBagTag tag = tags.get(0);
		// The ticket number is filled only when the tag has a ticket, with one extra query on
		// SOILTICKET by the ticket's ID.
		if (tag.getSoilTicket() != null)
			tag.getSoilTicket().setSoilTicketNumber(SqlHelper.queryLong(0, "select SOILTICKETNUMBER from SOILTICKET where SOILTICKET_ID = ?",
					tag.getSoilTicket().getID()));
		return tag;
	}

	@Override
	public ArrayList getSoilBagTagNumbersForSoilTicket(long soilTicketID) throws ServerArchipelException {
		ArrayList numbers = new ArrayList();
		// Each row has only the tag number, taken from column 0; the numbers come back sorted and
		// may be empty.
		for (Object[] row : SqlHelper.rows("select SOILBAGTAGNUMBER from SOILBAGTAG where SOILTICKET_ID = ? order by SOILBAGTAGNUMBER", soilTicketID))
			numbers.add(row[0]);
		return numbers;
	}

	/** the bag tag of the number is scanned (status 1) */
	@Override
	public void updateStatus(String scannedSoilBagTag) throws ServerArchipelException {
		// Marks every row carrying this number, stamping the current user from getSysUserID and
		// the current time.
		SqlHelper.execute("update SOILBAGTAG set STATUS = 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILBAGTAGNUMBER = ?", getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), scannedSoilBagTag);
	}
}
