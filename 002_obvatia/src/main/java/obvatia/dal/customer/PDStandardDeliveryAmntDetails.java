/*
 * Persists the quantities of a standard delivery line per delivery day and item number. loadInfo,
 * create and store handle single rows with the SQL set in the constructor, and create and store
 * share bind for every column after the ID. createAll replaces all rows of one line: a delete,
 * then one insert per detail. getCollection and loadAllStandardDeliveryAmntDetails read through
 * readList and readDataIntoObject. getDeliveryDaysBasedOnSDL runs its own join to list day
 * numbers. A line ID or day ID of zero or less is stored as NULL; a NULL line reads back as no
 * line, and a NULL day reads back as 0.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.StandardDeliveryLine;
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
 * Persistence of the amount details of a standard delivery line (table STANDARDDELIVERYAMNTDETAILS):
 * the quantity to deliver per item number and delivery day, with its instructions.
 */
@Repository
public class PDStandardDeliveryAmntDetails extends PersistenceDelegate<StandardDeliveryAmntDetails> implements IPDStandardDeliveryAmntDetails {

	public PDStandardDeliveryAmntDetails() {
		TABLENAME = "STANDARDDELIVERYAMNTDETAILS";
		// the column order that PDStandardDeliveryLine selects before it calls readDataIntoObject
		TABLE_FIELDS = "STANDARDDELIVERYAMNTDETAILS_ID,STANDARDDELIVERYLINE_ID,ITEMNUMBER,QUANTITY,INSTRUCTIONS,DAY_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYAMNTDETAILS_ID = ? ";
		// One placeholder per column of TABLE_FIELDS: create binds the ID at 1, and bind fills
		// positions 2 to 8.
		CREATE = "insert into STANDARDDELIVERYAMNTDETAILS (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		// The ID comes ninth here, after the seven columns set by bind, so store binds it at the
		// index bind returns.
		STORE = "update STANDARDDELIVERYAMNTDETAILS set STANDARDDELIVERYLINE_ID = ?, ITEMNUMBER = ?, QUANTITY = ?, INSTRUCTIONS = ?, DAY_ID = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where STANDARDDELIVERYAMNTDETAILS_ID = ? ";
		REMOVE = "delete from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYAMNTDETAILS_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYAMNTDETAILS_ID = ? for update";
	}

	/**
	 * Reads eight columns from idx and returns idx plus 8.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, StandardDeliveryAmntDetails details, int idx) throws SQLException {
		details.setID(rs.getLong(idx++));
		long lineID = rs.getLong(idx++);
		// wasNull has to follow the getLong of the line column directly, because it refers to the
		// last column read.
		details.setStandardDeliveryLine(rs.wasNull() ? null : new StandardDeliveryLine(lineID));
		details.setItemNumber(rs.getInt(idx++));
		details.setQuantity(rs.getInt(idx++));
		details.setInstructions(rs.getString(idx++));
		// A NULL day is read as 0, which bind writes back as NULL.
		details.setDayID(rs.getLong(idx++));
		details.setSystemUserID(rs.getLong(idx++));
		details.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Fills the object from the row with its ID; no row throws SQLException with NO_DATA_FOUND as
	 * the vendor code.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, StandardDeliveryAmntDetails details) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, details.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, details, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, StandardDeliveryAmntDetails details, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "STANDARDDELIVERYAMNTDETAILS");
		details.setID(id);
		stmt.setLong(1, id);
		// A missing line is passed as -1, which bind turns into NULL.
		bind(stmt, 2, details.getStandardDeliveryLine() == null ? -1 : details.getStandardDeliveryLine().getID(), details, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StandardDeliveryAmntDetails details, long sysUserID) throws Exception {
		// Starting at 1, bind returns 8, the position of the ID in STORE. An update of zero rows
		// means the row is gone.
		int index = bind(stmt, 1, details.getStandardDeliveryLine() == null ? -1 : details.getStandardDeliveryLine().getID(), details, sysUserID);
		stmt.setLong(index, details.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the columns after the ID, from STANDARDDELIVERYLINE_ID to TIMESTAMP; @return the next index */
	private int bind(PreparedStatement stmt, int index, long sdlID, StandardDeliveryAmntDetails details, long sysUserID) throws SQLException {
		// Non-positive line IDs, including the -1 passed for a missing line, are stored as NULL.
		if (sdlID <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sdlID);
		stmt.setInt(index++, details.getItemNumber());
		stmt.setInt(index++, details.getQuantity());
		if (details.getInstructions() == null)
			stmt.setNull(index++, Types.VARCHAR);
		else
			stmt.setString(index++, details.getInstructions().toString());
		// A day ID of 0 or less is stored as NULL, matching the 0 that a NULL reads back as.
		if (details.getDayID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, details.getDayID());
		stmt.setLong(index++, sysUserID);
		// The user and timestamp bound here are also set on the object so it matches the row.
		// Called with index 2, this method binds positions 2 to 8 and returns 9.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		details.setSystemUserID(sysUserID);
		details.setTimestamp(timestamp);
		return index;
	}

	/**
	 * Replaces the amount details of the standard delivery line by the given ones: the line's rows are
	 * deleted and each detail is inserted with a new ID.
	 */
	@Override
	public void createAll(Connection connection, long sdlID, ArrayList allAmountsDetails) throws ServerArchipelException {
		PreparedStatement stmtRemove = null;
		PreparedStatement stmtCreate = null;
		try {
			// The delete always runs first, so a null or empty list leaves the line with no amount
			// details.
			stmtRemove = connection.prepareStatement("delete from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYLINE_ID = ?");
			stmtRemove.setLong(1, sdlID);
			stmtRemove.executeUpdate();
			if (allAmountsDetails == null)
				return;
			// The user is fetched once and shared by all inserts, like the single CREATE
			// statement.
			long sysUserID = getSysUserID();
			stmtCreate = connection.prepareStatement(CREATE);
			for (Object o : allAmountsDetails) {
				// The raw list may hold only StandardDeliveryAmntDetails; any other element fails
				// the cast.
				StandardDeliveryAmntDetails details = (StandardDeliveryAmntDetails) o;
				long id = getTableNextID(connection, "STANDARDDELIVERYAMNTDETAILS");
				// Each detail gets a new ID, and its line is set to sdlID whatever it held before.
				details.setID(id);
				details.setStandardDeliveryLine(new StandardDeliveryLine(sdlID));
				stmtCreate.setLong(1, id);
				bind(stmtCreate, 2, sdlID, details, sysUserID);
				stmtCreate.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmtRemove);
			DbUtils.close(stmtCreate);
		}
	}

	/**
	 * Rows are ordered by line, day and item, and without a condition all rows are returned. After
	 * an error, null is returned if handle returns.
	 */
	@Override
	public ArrayList<StandardDeliveryAmntDetails> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from STANDARDDELIVERYAMNTDETAILS "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by STANDARDDELIVERYLINE_ID, DAY_ID, ITEMNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the amount details of the standard delivery line, by delivery day and item number */
	@Override
	public ArrayList loadAllStandardDeliveryAmntDetails(long sdlID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS
					+ " from STANDARDDELIVERYAMNTDETAILS where STANDARDDELIVERYLINE_ID = ? order by DAY_ID, ITEMNUMBER");
			stmt.setLong(1, sdlID);
			return readList(stmt);
		} catch (Exception e) {
			// After an error, an empty list is returned if handle returns, unlike the null from
			// getCollection.
			ExceptionHandlerServer.handle(e);
			return new ArrayList<StandardDeliveryAmntDetails>();
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Closes only the result set; the caller owns and closes the statement.
	 */
	private ArrayList<StandardDeliveryAmntDetails> readList(PreparedStatement stmt) throws SQLException {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<StandardDeliveryAmntDetails> list = new ArrayList<StandardDeliveryAmntDetails>();
			while (rs.next()) {
				StandardDeliveryAmntDetails details = new StandardDeliveryAmntDetails();
				readDataIntoObject(rs, details, 1);
				list.add(details);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * @return the numbers (DAY.DAYNUMBER) of the days on which the customer's active standard delivery
	 *         lines of the product, size and finishing method deliver a quantity, in ascending order
	 */
	@Override
	public ArrayList getDeliveryDaysBasedOnSDL(long customerID, long productID, long sizeDefinitionID, long fmID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Integer> days = new ArrayList<Integer>();
		try {
			// The joins run from an amount to its line, its product list per distribution point,
			// its distribution point and department, and so to the customer; the amount also joins
			// to its day. Only quantities above zero count. A line is active when DATEACTIVE is on
			// or before today and DATEINACTIVE is empty or after today, with today taken as
			// TRUNC(SYSDATE). Distinct drops days repeated across lines or items.
			stmt = Transaction.getConnection().prepareStatement("select distinct DAY.DAYNUMBER "
					+ "from STANDARDDELIVERYAMNTDETAILS SDAD, STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPD, DISTRIBUTIONPOINT DIP, "
					+ "DEPARTMENT DEP, DAY "
					+ "where SDAD.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID "
					+ "and SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID "
					+ "and PLPD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
					+ "and SDAD.DAY_ID = DAY.DAY_ID and DEP.CUSTOMER_ID = ? and PLPD.PRODUCT_ID = ? and PLPD.SIZEDEFINITION_ID = ? "
					+ "and PLPD.FINISHINGMETHOD_ID = ? and SDAD.QUANTITY > 0 "
					+ "and SDL.DATEACTIVE <= TRUNC(SYSDATE) and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > TRUNC(SYSDATE)) "
					+ "order by DAY.DAYNUMBER");
			// Bind order follows the placeholders: customer, product, size definition, finishing
			// method.
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, fmID);
			rs = stmt.executeQuery();
			while (rs.next())
				days.add(rs.getInt(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// After an error, the days read so far are returned, possibly none, if handle returns.
		return days;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "STANDARDDELIVERYAMNTDETAILS.STANDARDDELIVERYAMNTDETAILS_ID";
		// the delivery instructions' table names the line and the day by their columns
		if (property.equals("standardDeliveryLine") || property.equals("STANDARDDELIVERYLINE_ID"))
			return "STANDARDDELIVERYAMNTDETAILS.STANDARDDELIVERYLINE_ID";
		if (property.equals("dayID") || property.equals("DAY_ID"))
			return "STANDARDDELIVERYAMNTDETAILS.DAY_ID";
		// Any name other than the accepted ones throws IllegalArgumentException.
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
