/*
 * Maps WeighingTicketLine objects to and from rows of the WEIGHINGTICKETLINE table. The
 * constructor fills the inherited SQL texts for create, store, remove, load and row locking.
 * create and store both go through bindValues, so they write the value columns in FIELDS order,
 * and readDataIntoObject reads them back in that same order. A change to FIELDS must therefore be
 * made in the constructor's statements, bindValues and readDataIntoObject together. The
 * collection, return-weight and invoicing queries run on the current Transaction's connection and
 * build one new object per row, with related entities as stubs that carry only an ID.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WeighingTicketLine (WEIGHINGTICKETLINE).
 */
@Repository
public class PDWeighingTicketLine extends PersistenceDelegate<WeighingTicketLine> implements IPDWeighingTicketLine {

	/**
	 * Column order shared by the insert, every select and readDataIntoObject. WEIGHINGTICKET_ID is
	 * not in it, so the update never touches it and create appends it as the 13th parameter after
	 * these 12 columns.
	 */
	private static final String FIELDS = "WEIGHINGTICKETLINE_ID,DISTRIBUTIONPOINT_ID,GROSSWEIGHT,SOILPORTION,WEIGHINGCATEGORY_ID,WEIGHINGTIMESTAMP,CONTAINER_ID,"
			+ "DEPARTMENT_ID,TAREWEIGHT,WEIGHTDECIMALS,SYSTEMUSER_ID,TIMESTAMP";

	public PDWeighingTicketLine() {
		// the ticket of a line is only written with its creation
		CREATE = "insert into WEIGHINGTICKETLINE (" + FIELDS + ",WEIGHINGTICKET_ID) values (" + getParams(13) + ")";
		// Parameters 1 to 11 follow FIELDS without the ID, matching bindValues from index 1. The
		// ID is 12th, at the index bindValues returns.
		STORE = "update WEIGHINGTICKETLINE set DISTRIBUTIONPOINT_ID = ?, GROSSWEIGHT = ?, SOILPORTION = ?, WEIGHINGCATEGORY_ID = ?, WEIGHINGTIMESTAMP = ?, CONTAINER_ID = ?, DEPARTMENT_ID = ?, TAREWEIGHT = ?, "
				+ "WEIGHTDECIMALS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGTICKETLINE_ID = ?";
		REMOVE = "delete from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ?";
		TABLENAME = "WEIGHINGTICKETLINE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ?";
		// Locks the row with for update and returns the user and timestamp that bindValues writes
		// on every create and store.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGTICKETLINE where WEIGHINGTICKETLINE_ID = ? for update";
	}

	/**
	 * Draws the next ID from getTableNextID on the transaction's connection and binds it first.
	 * bindValues(stmt, 2, …) binds 11 values at 2..12 and returns 13, where the ticket ID goes.
	 */
	@Override
	public long create(PreparedStatement stmt, WeighingTicketLine o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEIGHINGTICKETLINE");
		// The ID is set on the object before execute, so the object keeps the drawn ID even if the
		// insert fails.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = bindValues(stmt, 2, o, sysUserID);
		// A line without a ticket is inserted with a NULL ticket ID rather than 0.
		if (o.getWeighingTicket() == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, o.getWeighingTicket().getID());
		stmt.execute();
		return id;
	}

	/**
	 * Binds the 11 value columns at 1..11 and the ID at the returned index 12. No updated row
	 * means the line is gone, reported as a SQLException whose vendor code is
	 * ExceptionHandlerServer.NO_DATA_FOUND.
	 */
	@Override
	public void store(PreparedStatement stmt, WeighingTicketLine o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WeighingTicketLine o, long sysUserID) throws SQLException {
		// Missing references are bound as NUMERIC NULL, so the foreign key columns stay empty
		// instead of holding 0.
		if (o.getDistributionPoint() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDistributionPoint().getID());
		}
		stmt.setDouble(idx++, o.getGrossWeight());
		stmt.setDouble(idx++, o.getSoilPortion());
		if (o.getWeighingCategory() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWeighingCategory().getID());
		}
		stmt.setTimestamp(idx++, o.getWeighingTimestamp());
		// setObject with an explicit NUMERIC type gives the same NULL-or-ID result as the if/else
		// blocks above.
		stmt.setObject(idx++, o.getContainer() == null ? null : o.getContainer().getID(), Types.NUMERIC);
		stmt.setObject(idx++, o.getDepartment() == null ? null : o.getDepartment().getID(), Types.NUMERIC);
		stmt.setDouble(idx++, o.getTareWeight());
		stmt.setInt(idx++, o.getWeightDecimals());
		// The user comes from the caller's sysUserID, not from the object.
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at bind time, so every create and store restamps the
		// row whatever the object holds.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Binds the object's ID into LOAD and overwrites all of its fields from the single row; no row
	 * throws SQLException with NO_DATA_FOUND. Only the result set is closed here, because the
	 * statement belongs to the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WeighingTicketLine o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WeighingTicketLine o, int idx) throws SQLException {
		// Reading the ID overwrites the one in the object, which is why the queries can start from
		// new WeighingTicketLine(0).
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for SQL NULL, so wasNull right after each read chooses between null
		// and an ID-only stub. For example, a NULL DISTRIBUTIONPOINT_ID yields null, not new
		// DistributionPoint(0).
		long distributionPointID = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		// Weight and decimal columns are not checked with wasNull, so a NULL there reads as 0.
		o.setGrossWeight(rs.getDouble(idx++));
		o.setSoilPortion(rs.getDouble(idx++));
		long weighingCategoryID = rs.getLong(idx++);
		o.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		o.setWeighingTimestamp(rs.getTimestamp(idx++));
		long containerID = rs.getLong(idx++);
		o.setContainer(rs.wasNull() ? null : new Container(containerID));
		long departmentID = rs.getLong(idx++);
		o.setDepartment(rs.wasNull() ? null : new Department(departmentID));
		o.setTareWeight(rs.getDouble(idx++));
		o.setWeightDecimals(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Starting at 1, the 12 columns of FIELDS are read and 13 is returned.
		return idx;
	}

	/**
	 * Builds the where clause from the criteria with getSQLWhere and binds its variables only when
	 * a clause exists. Lines come back ordered by ID. Errors go to ExceptionHandlerServer.handle;
	 * if that returns, the caller gets whatever rows were read, possibly an empty list.
	 */
	@Override
	public ArrayList<WeighingTicketLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingTicketLine> result = new ArrayList<WeighingTicketLine>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEIGHINGTICKETLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEIGHINGTICKETLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicketLine o = new WeighingTicketLine(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Both the result set and the statement are closed, since the statement was prepared
			// here.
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
	private ArrayList<WeighingTicketLine> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingTicketLine> result = new ArrayList<WeighingTicketLine>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind by position from 1, so their order must match the order of the ?
				// marks in the statement.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WeighingTicketLine o = new WeighingTicketLine(0);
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

	/** @return the container (its ID) with the net weight of its last weighing on a clean ticket, 0 when it has none */
	@Override
	public DTODouble getCleanReturnWeight(long containerID) throws ServerArchipelException {
		// The query sorts newest weighing first, with the higher line ID breaking ties, and only
		// lines on tickets whose SOILTICKET is 'N' count. A NULL tare counts as 0: gross 120.5
		// with a NULL tare gives 120.5, and gross 120.5 with tare 20 gives 100.5.
		Object[] row = SqlHelper.row("select L.GROSSWEIGHT - NVL(L.TAREWEIGHT, 0) from WEIGHINGTICKETLINE L, WEIGHINGTICKET W where L.CONTAINER_ID = ?"
				+ " and W.WEIGHINGTICKET_ID = L.WEIGHINGTICKET_ID and W.SOILTICKET = 'N' order by L.WEIGHINGTIMESTAMP desc, L.WEIGHINGTICKETLINE_ID desc",
				containerID);
		// The container ID fills both of the first two DTODouble arguments. No row, or a NULL
		// difference (for example a NULL gross weight), yields 0.
		return new DTODouble(containerID, containerID, row == null || row[0] == null ? 0 : ((Number) row[0]).doubleValue(), null);
	}

	/** gives each ticket its lines of weighing categories of the customer's activities (all its lines when none are given), in the order of their weighing */
	@Override
	public void fillLinesToInvoice(ArrayList tickets, ArrayList<CustomerActivities> customerActivities, ArrayList list) throws ServerArchipelException {
		// A null ticket list leaves nothing to fill; the last parameter is not read.
		if (tickets == null)
			return;
		for (Object o : tickets) {
			// Elements are cast to WeighingTicket, so any other element type throws
			// ClassCastException.
			WeighingTicket ticket = (WeighingTicket) o;
			// Each ticket gets a fresh parameter list with its ticket ID first. It is copied out
			// of List.of, which cannot be changed, because activityFilter appends the activity IDs
			// to it.
			ArrayList<Object> params = new ArrayList<Object>(List.of(ticket.getID()));
			ArrayList<WeighingTicketLine> lines = select("select " + FIELDS + " from WEIGHINGTICKETLINE where WEIGHINGTICKET_ID = ?"
					+ activityFilter("WEIGHINGCATEGORY_ID", customerActivities, params) + " order by WEIGHINGTIMESTAMP, WEIGHINGTICKETLINE_ID", params.toArray());
			// Each line refers to the very ticket object it was loaded for. The ticket's line list
			// is replaced, with an empty list when no line matches.
			for (WeighingTicketLine line : lines)
				line.setWeighingTicket(ticket);
			ticket.setWeighingTicketLines(lines);
		}
	}

	/** gives each ticket its lines, in the order of their weighing */
	@Override
	public void fillLinesToInvoice(ArrayList tickets, ArrayList list) throws ServerArchipelException {
		// Passing null activities makes activityFilter add no condition, so every line of each
		// ticket is loaded.
		fillLinesToInvoice(tickets, null, list);
	}

	/** " and the weighing category column is of one of the activities" ("" for none); the activities' IDs are added to the parameters */
	static String activityFilter(String weighingCategoryColumn, List<CustomerActivities> customerActivities, List<Object> params) {
		// Null or empty activities add no condition and no parameters, which keeps the parameter
		// count equal to the ? marks.
		if (customerActivities == null || customerActivities.isEmpty())
			return "";
		// Activity IDs are appended in list order, after any parameters already present.
		for (CustomerActivities activity : customerActivities)
			params.add(activity.getActivity().getID());
		// Example: two activities append their two IDs and add an IN subquery over
		// WEIGHINGCATEGORY whose marks come from ABSUtil.addMarksInSQLStatement(2). The column
		// name is a parameter, so an alias-prefixed column works too.
		return " and " + weighingCategoryColumn + " in (select WC.WEIGHINGCATEGORY_ID from WEIGHINGCATEGORY WC where WC.ACTIVITY_ID in "
				+ ABSUtil.addMarksInSQLStatement(customerActivities.size()) + ")";
	}

	/** the lines of the customer's soil or clean tickets with the status, of the invoicing business unit, up to the date, not invoiced */
	@Override
	public List<?> getLinesToInvoice(long customerID, long statusWTicketID, boolean flag, long currentBusinessUnitID, Date invoiceDate) throws ServerArchipelException {
		// FIELDS.replace plus the leading "L." prefix every column with the line alias, turning
		// "WEIGHINGTICKETLINE_ID,DISTRIBUTIONPOINT_ID,…" into
		// "L.WEIGHINGTICKETLINE_ID,L.DISTRIBUTIONPOINT_ID,…", so each column is read from the line
		// table. flag true selects SOILTICKET 'Y' and false selects 'N'. Only tickets without an
		// invoice header and delivered on or before invoiceDate qualify, ordered by ticket number
		// and then line ID.
		return select("select L." + FIELDS.replace(",", ",L.") + " from WEIGHINGTICKETLINE L, WEIGHINGTICKET W where W.WEIGHINGTICKET_ID = L.WEIGHINGTICKET_ID"
				+ " and W.CUSTOMER_ID = ? and W.STATUS_ID = ? and W.SOILTICKET = ? and W.INVOICEBUSINESSUNIT_ID = ? and W.DELIVERYDATE <= ?"
				+ " and W.INVOICEHEADER_ID is null order by W.TICKETNUMBER, L.WEIGHINGTICKETLINE_ID", customerID, statusWTicketID, flag ? "Y" : "N",
				currentBusinessUnitID, invoiceDate);
	}
}
