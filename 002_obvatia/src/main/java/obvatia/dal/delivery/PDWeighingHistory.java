/*
 * Maps WeighingHistory objects to WEIGHINGHISTORY rows: bindValues writes the value columns in
 * FIELDS order after the ID, and readDataIntoObject reads them back in the same order. Besides
 * listing rows by criteria, getUnique finds the history row of one customer, department,
 * distribution point, weighing category, process business unit and calendar day. Two correction
 * methods share removeNoteWeight, which subtracts a client delivery note's net weight from a day's
 * soil weight in a single UPDATE. It picks the distribution point through a subquery that differs
 * for residents and private persons. All statements run on the connection of the current
 * Transaction.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingHistory;
import obvatia.dal.DbUtils;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.SqlHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WeighingHistory (WEIGHINGHISTORY).
 */
@Repository
public class PDWeighingHistory extends PersistenceDelegate<WeighingHistory> implements IPDWeighingHistory {

	/**
	 * Fifteen columns, with the ID first and the change stamp last; CREATE's placeholders,
	 * bindValues and readDataIntoObject all follow this order.
	 */
	private static final String FIELDS = "WEIGHINGHISTORY_ID,CLEANWEIGHT,SOILWEIGHT,WEIGHINGDATE,CUSTOMER_LINK_ID,DEPARTMENT_LINK_ID,DISTRIBUTIONPOINT_LINK_ID,"
			+ "WEIGHINGCATEGORY_LINK_ID,PROCESSBUSINESSUNIT_ID,INVOICEBUSINESSUNIT_ID,DAYNUMBER,WEEK,YEAR,SYSTEMUSER_ID,TIMESTAMP";

	public PDWeighingHistory() {
		// getParams(15) matches FIELDS: create puts the ID at 1 and bindValues fills 2 to 15.
		CREATE = "insert into WEIGHINGHISTORY (" + FIELDS + ") values (" + getParams(15) + ")";
		// The set list repeats FIELDS without the ID, so bindValues started at 1 returns 15, the
		// index store uses for WEIGHINGHISTORY_ID.
		STORE = "update WEIGHINGHISTORY set CLEANWEIGHT = ?, SOILWEIGHT = ?, WEIGHINGDATE = ?, CUSTOMER_LINK_ID = ?, DEPARTMENT_LINK_ID = ?, "
				+ "DISTRIBUTIONPOINT_LINK_ID = ?, WEIGHINGCATEGORY_LINK_ID = ?, PROCESSBUSINESSUNIT_ID = ?, INVOICEBUSINESSUNIT_ID = ?, DAYNUMBER = ?, WEEK = ?, YEAR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGHISTORY_ID = ?";
		REMOVE = "delete from WEIGHINGHISTORY where WEIGHINGHISTORY_ID = ?";
		TABLENAME = "WEIGHINGHISTORY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEIGHINGHISTORY where WEIGHINGHISTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGHISTORY where WEIGHINGHISTORY_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WeighingHistory o, long sysUserID) throws Exception {
		// The new ID is taken before the insert and set on the object as well, so the caller sees
		// the key the row was stored under.
		long id = getTableNextID(Transaction.getConnection(), "WEIGHINGHISTORY");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WeighingHistory o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the history row no longer exists; this is reported as a
		// SQLException with vendor code NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WeighingHistory o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getCleanWeight());
		stmt.setDouble(idx++, o.getSoilWeight());
		// The weighing date is bound as a Timestamp, so its time of day is stored. getUnique and
		// removeNoteWeight wrap it in TRUNC and compare by day only.
		stmt.setTimestamp(idx++, o.getWeighingDate() == null ? null : new java.sql.Timestamp(o.getWeighingDate().getTime()));
		// setObject with Types.NUMERIC lets one expression bind either the link's ID or SQL NULL
		// when there is no link. readDataIntoObject maps that NULL back to a null link.
		stmt.setObject(idx++, o.getCustomerLink() == null ? null : o.getCustomerLink().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getDepartmentLink() == null ? null : o.getDepartmentLink().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getDistributionPointLink() == null ? null : o.getDistributionPointLink().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getWeighingCategoryLink() == null ? null : o.getWeighingCategoryLink().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getProcessBusinessUnit() == null ? null : o.getProcessBusinessUnit().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getInvoiceBusinessUnit() == null ? null : o.getInvoiceBusinessUnit().getID(), Types.NUMERIC);
		stmt.setInt(idx++, o.getDayNumber());
		stmt.setInt(idx++, o.getWeek());
		stmt.setInt(idx++, o.getYear());
		// The caller's user ID and the current time form the change stamp; they are not taken from
		// the object.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WeighingHistory o) throws Exception {
		ResultSet rs = null;
		try {
			// Binds the ID to the LOAD statement. A missing row raises the NO_DATA_FOUND
			// SQLException, and the result set is closed either way.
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
	public int readDataIntoObject(ResultSet rs, WeighingHistory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCleanWeight(rs.getDouble(idx++));
		o.setSoilWeight(rs.getDouble(idx++));
		o.setWeighingDate(rs.getTimestamp(idx++));
		// getLong yields 0 for NULL, so wasNull is checked at once; an absent link then stays null
		// instead of becoming a link with ID 0.
		long customerID = rs.getLong(idx++);
		o.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerID));
		long departmentID = rs.getLong(idx++);
		o.setDepartmentLink(rs.wasNull() ? null : new DepartmentLink(departmentID));
		long distributionPointID = rs.getLong(idx++);
		o.setDistributionPointLink(rs.wasNull() ? null : new DistributionPointLink(distributionPointID));
		long weighingCategoryID = rs.getLong(idx++);
		o.setWeighingCategoryLink(rs.wasNull() ? null : new WeighingCategoryLink(weighingCategoryID));
		long processBUID = rs.getLong(idx++);
		o.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBUID));
		long invoiceBUID = rs.getLong(idx++);
		o.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoiceBUID));
		o.setDayNumber(rs.getInt(idx++));
		o.setWeek(rs.getInt(idx++));
		o.setYear(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WeighingHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingHistory> result = new ArrayList<WeighingHistory>();
		try {
			// With no where text the whole table is listed. Rows come ordered by
			// WEIGHINGHISTORY_ID.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEIGHINGHISTORY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEIGHINGHISTORY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingHistory o = new WeighingHistory();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// After the handler has seen an exception the list is still returned, either empty or
			// holding the rows read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WeighingHistory> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingHistory> result = new ArrayList<WeighingHistory>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Values are bound by position with setObject, so their order must follow the
			// placeholders; getUnique, for example, passes six values for six question marks.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingHistory o = new WeighingHistory();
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

	/** the history of the customer's department's distribution point, weighing category and process business unit on the day, or null */
	@Override
	public WeighingHistory getUnique(long idCust, long departmentID, long idDP, long weighingCategoryID, Date newDate, long processBUID) throws ServerArchipelException {
		// TRUNC on both sides compares calendar days: a row weighed at 14:30 matches a date on the
		// same day at any hour.
		ArrayList<WeighingHistory> found = select("select " + FIELDS + " from WEIGHINGHISTORY where CUSTOMER_LINK_ID = ? and DEPARTMENT_LINK_ID = ?"
				+ " and DISTRIBUTIONPOINT_LINK_ID = ? and WEIGHINGCATEGORY_LINK_ID = ? and TRUNC(WEIGHINGDATE) = TRUNC(?) and PROCESSBUSINESSUNIT_ID = ?",
				idCust, departmentID, idDP, weighingCategoryID, new java.sql.Timestamp(newDate.getTime()), processBUID);
		// If several rows match, the first one the query returns is used; no match gives null.
		return found.isEmpty() ? null : found.get(0);
	}

	/** takes the soil weight of the resident's closed delivery note off the history of the old day (the caller books it on the new one) */
	@Override
	public void updateWeighingHistoryForClientResident(long clientID, long noteID, long customerID, long weighingCategoryID, Date dhDate, Date newDate) throws ServerArchipelException {
		// A resident's distribution point comes from its department room, so the subquery joins
		// CLIENTRESIDENT to DEPARTMENTROOM. The old day, dhDate, picks the history row.
		removeNoteWeight("select DR.DISTRIBUTIONPOINT_ID from CLIENTRESIDENT CR, DEPARTMENTROOM DR where CR.CLIENT_ID = ?"
				+ " and DR.DEPARTMENTROOM_ID = CR.DEPARTMENTROOM_ID", clientID, noteID, customerID, weighingCategoryID, dhDate);
	}

	/** takes the soil weight of the private person's closed delivery note off the history of the old day */
	@Override
	public void updateWeighingHistoryForClientPrivatePerson(long clientID, long noteID, long customerID, long weighingCategoryID, Date dhDate, Date newDate) throws ServerArchipelException {
		// A private person's client row holds its distribution point directly.
		removeNoteWeight("select DISTRIBUTIONPOINT_ID from CLIENTPRIVATEPERSON where CLIENT_ID = ?", clientID, noteID, customerID,
				weighingCategoryID, dhDate);
	}

	/** the note's gross less tare weight off the soil weight of the day's history of the client's distribution point (selected by the first statement) */
	private void removeNoteWeight(String clientDistributionPoint, long clientID, long noteID, long customerID, long weighingCategoryID, Date date)
			throws ServerArchipelException {
		// Values follow placeholder order: the note ID for the net weight subquery, the user and
		// time for the stamp, then customer, category and day for the row, and last the client ID
		// for the inner distribution point statement, whose one placeholder comes at the end. NVL
		// counts a missing gross or tare as 0: gross 120 and tare 20 lower SOILWEIGHT by 100, and
		// gross 120 with no tare lowers it by 120. Every matching row is lowered; if none matches,
		// nothing changes.
		SqlHelper.execute("update WEIGHINGHISTORY set SOILWEIGHT = SOILWEIGHT - (select NVL(GROSSWEIGHT, 0) - NVL(TAREWEIGHT, 0) from CLIENTDELIVERYNOTE"
				+ " where CLIENTDELIVERYNOTE_ID = ?), SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_LINK_ID = ? and WEIGHINGCATEGORY_LINK_ID = ?"
				+ " and TRUNC(WEIGHINGDATE) = TRUNC(?) and DISTRIBUTIONPOINT_LINK_ID in (" + clientDistributionPoint + ")", noteID, getSysUserID(),
				new java.sql.Timestamp(System.currentTimeMillis()), customerID, weighingCategoryID, new java.sql.Timestamp(date.getTime()), clientID);
	}
}
