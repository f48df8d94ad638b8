/*
 * Maps weekday records between the DAY table and Day objects. The injected
 * DescriptionObjectPDHelper, bound to DAY_DESC, keeps each day's codes and descriptions per
 * language. Writes go through the inherited CREATE, STORE and REMOVE statements, and create and
 * update also save the day's codes and descriptions. Reads of a single day are answered from a
 * static list shared by all instances, which is filled on first need from getCollection and
 * indexed by day number minus one; store updates that list and removal clears it. Other queries
 * build day lists for the session's current language, including the days a plant has not yet used.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDDay extends PersistenceDelegate<Day> implements IPDDay {
	/**
	 * Shared cache of every day, where slot dayNumber - 1 holds that day; null or empty means it
	 * must be filled again.
	 */
	private static ArrayList<Day> allDays = null;

	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDDay(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		REMOVE = "delete from DAY where day_id = ?";
		CREATE = "insert into DAY (day_id, daynumber, color, systemuser_id, timestamp) values (?, ?, ?, ?, ?)";
		LOAD = "select day_id, daynumber, color, systemuser_id, timestamp from DAY where day_id = ? ";
		STORE = "update DAY set daynumber = ?, color = ?, systemuser_id = ?, timestamp = ? where day_id = ?";
	}

	@PostConstruct
	public void initialize() {
		// Binds the description helper to the DAY_DESC table once the bean is built.
		pdDescriptionObject.initialize("DAY_DESC");
	}

	private synchronized ArrayList<Day> getAllDays() {
		// An empty list counts as unfilled too, so a failed or empty load is tried again on the
		// next call.
		if (allDays == null || allDays.size() == 0) {
			try {
				// The new list is put in place before loading, so after an error the cache holds
				// whatever days were added up to that point.
				allDays = new ArrayList<Day>();
				// A null criteria object loads every day with its full code and description lists,
				// ordered by day number.
				ArrayList<Day> col = getCollection(null);
				Day d;
				if (col != null) {
					Iterator<Day> it = col.iterator();
					while (it.hasNext()) {
						d = it.next();
						// add(index, d) needs index <= size, so day numbers have to arrive as 1,
						// 2, 3 without gaps: day 1 goes to slot 0, day 2 to slot 1.
						allDays.add(d.getDayNumber() - 1, d);
					}
				}
			} catch (Exception ex) {
				// Errors are only logged, and callers get the list as far as it was filled.
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error retrieving days !");
			}
		}
		return allDays;
	}

	public void store(PreparedStatement stmt, Day obj, long sysUserID) throws Exception {
		Day day = obj;
		int rows;

		// Parameters follow the STORE statement: the four set columns first, then day_id for the
		// where clause.
		stmt.setByte(1, day.getDayNumber());
		stmt.setString(2, day.getColor());
		stmt.setLong(3, sysUserID);
		// The stored timestamp is the server's current time, not the one held by the day.
		stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, obj.getID());
		rows = stmt.executeUpdate();
		// No updated row means the day does not exist, and the error code marks it as no data
		// found.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Descriptions are saved only after the DAY row update found its row.
		pdDescriptionObject.storeDescriptions(day.getID(), sysUserID, day.getAllCodes(), day.getAllDescriptions());
	}

	
	public ArrayList<Day> getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		ResultSet rs = null;
		ArrayList<Day> al = null;
		Day day = null;
		boolean justOneDescription = false;
		// Only the justOneDescription condition is read, and it is removed from the caller's
		// criteria; the query itself applies no other condition.
		SelectionCriteria.ConditionObject co = (sc == null) ? null : sc.getConditionForField("justOneDescription");
		if (co != null) {
			justOneDescription = true;
			sc.removeCondition(co);
		}
		try {
			// The outer join keeps days that have no description in the current language, and
			// their code and description come back null.
			sqlStatement = "SELECT DAY.DAY_ID, DAY.DAYNUMBER, DAY.SYSTEMUSER_ID, DAY.TIMESTAMP, "
					+ "       DD.CODE, DD.DESCRIPTION, DAY.COLOR   FROM DAY  "
					+ " LEFT OUTER JOIN DAY_DESC DD ON DD.DAY_ID = DAY.DAY_ID AND DD.LANGUAGE_ID = ?  "
					+ " ORDER BY DAY.DAYNUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentLanguage().getID());

			rs = stmt.executeQuery();
			al = new ArrayList<Day>(rs.getFetchSize());
			while (rs.next()) {
				day = new Day(rs.getLong(1));
				day.setDayNumber(rs.getByte(2));
				day.setSystemUserID(rs.getLong(3));
				day.setTimestamp(rs.getTimestamp(4));
				// Reads columns 5 and 6 when justOneDescription is set; otherwise it loads the
				// day's full lists through the helper, one call per day.
				addDescription(rs, justOneDescription, day);
				day.setColor(rs.getString(7));
				al.add(day);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	
	public ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		ResultSet rs = null;
		ArrayList<Day> al = null;
		Day day = null;
		int idx;

		try {
			// Without the description join the columns are id, number, color, user and timestamp,
			// read in that order through idx.
			sqlStatement = " SELECT DAY.DAY_ID, DAY.DAYNUMBER, DAY.COLOR, DAY.SYSTEMUSER_ID, DAY.TIMESTAMP "
					+ " FROM DAY  ORDER BY DAY.DAYNUMBER ";

			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();
			al = new ArrayList<Day>(rs.getFetchSize());
			idx = 1;
			while (rs.next()) {
				idx = 1;
				day = new Day(rs.getLong(idx++));
				day.setDayNumber(rs.getByte(idx++));
				day.setColor(rs.getString(idx++));
				day.setSystemUserID(rs.getLong(idx++));
				day.setTimestamp(rs.getTimestamp(idx++));
				// Descriptions are always loaded in full here, with one helper call per day.
				addDescription(rs, false, day);
				al.add(day);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public void loadInfo(Day obj, boolean logNoDataFoundException) throws ServerArchipelException {
		Day day = obj;

		// The local list shadows the static field of the same name.
		ArrayList<Day> allDays = getAllDays();
		// If no day could be loaded, the passed day is left unchanged and no error is raised.
		if (allDays == null || allDays.size() == 0) {
			return;
		}
		// A day missing from the cache (created since it was filled) fills the cache again; a day
		// that is not in the table either is reported as no data found.
		int index = allDays.indexOf(day);
		if (index < 0) {
			// Assigning the static field, not the local, is what makes getAllDays query the table
			// again.
			PDDay.allDays = null;
			allDays = getAllDays();
			index = allDays.indexOf(day);
		}
		if (index < 0) {
			SQLException ndfex = new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// When logging is requested, the error goes to the handler; otherwise a
			// NoDataFoundException carrying the localized database error text is thrown.
			if (logNoDataFoundException)
				ExceptionHandlerServer.handle(ndfex);
			else
				throw new NoDataFoundException("\n" + this.getResourceBundle().getString("msgDatabaseError") + " " +
						ndfex.getErrorCode() + ".", ndfex.getMessage());
			return;
		}
		// Every field except the ID is taken from the cached day.
		Day tempDay = (Day) allDays.get(index);
		day.setDayNumber(tempDay.getDayNumber());
		day.setColor(tempDay.getColor());
		day.setSystemUserID(tempDay.getSystemUserID());
		day.setTimestamp(tempDay.getTimestamp());
		day.setAllDescriptions(tempDay.getAllDescriptions());
		day.setAllCodes(tempDay.getAllCodes());
	}

	@Override
	@Deprecated
	public void loadInfo(PreparedStatement stmt, Day obj) throws Exception {
	}

	
	public long create(PreparedStatement stmt, Day obj, long sysUserID) throws Exception {
		Day day = obj;
		long id = 0;

		// DAY_ID is the day number itself, so day number 3 is stored with ID 3; getID below
		// follows the same rule.
		id = day.getDayNumber();
		int idx = 1;
		stmt.setLong(idx++, id);
		obj.setID(id);

		stmt.setByte(idx++, day.getDayNumber());
		stmt.setString(idx++, day.getColor());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// Descriptions are keyed by the same ID the DAY row got.
		pdDescriptionObject.storeDescriptions(id, sysUserID, day.getAllCodes(), day.getAllDescriptions());
		return id;
	}

	
	public long getID(byte dayNumber) throws ServerArchipelException {
		return dayNumber;
	}
	
	public void store(Day obj) throws ServerArchipelException {
		Day day = obj;
		// The cache slot is replaced only after the inherited store returned, and only when that
		// slot exists: with 7 cached days, day number 7 replaces slot 6 and day number 8 is
		// skipped.
		super.store(obj);
		ArrayList<Day> allDays = getAllDays();
		if (allDays.size() > day.getDayNumber() - 1) {
			allDays.set(day.getDayNumber() - 1, day);
		}
	}

	/** a removed day leaves the cache, which is filled again at the next load */
	@Override
	protected void actionsAfterRemovePO(long id) throws ServerArchipelException {
		allDays = null;
	}

	/**
	 * Returns the days not yet used as a delivery day in ORDERDEADLINE for the plant.
	 */
	public List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException {
		return getMissingDays(plantID, "ORDERDEADLINE");
	}

	/**
	 * Returns the days that have no PLANTOPERATINGHOURS row for the plant yet.
	 */
	public List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException {
		return getMissingDays(plantID, "PLANTOPERATINGHOURS");
	}

	private List<Day> getMissingDays(long plantID, String tableName) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		ResultSet rs = null;
		List<Day> al = null;
		Day day = null;
		boolean justOneDescription = false;
		String sqlWhere = "";
		try {
			// The inner join drops days without a description in the current language, unlike
			// getCollection.
			sqlStatement = " SELECT DAY.DAY_ID, DAY.DAYNUMBER, DAY.SYSTEMUSER_ID, DAY.TIMESTAMP, "
					+ "        DD.CODE, DD.DESCRIPTION, DAY.COLOR  FROM DAY JOIN DAY_DESC DD ON "
					+ "DD.DAY_ID = DAY.DAY_ID AND DD.LANGUAGE_ID = ?  WHERE DD.DAY_ID NOT IN ";

			// ORDERDEADLINE references a day through DELIVERYDAY_ID and the other table through
			// DAY_ID; the table name is put into the SQL text, and the two callers above pass only
			// fixed names.
			if (tableName.equalsIgnoreCase("ORDERDEADLINE")) {
				sqlWhere = "(SELECT T.DELIVERYDAY_ID FROM " + tableName + " T WHERE T.PLANT_ID = ?) "
						+ " ORDER BY DAY.DAYNUMBER ";
			} else {
				sqlWhere = "(SELECT T.DAY_ID FROM " + tableName + " T WHERE T.PLANT_ID = ?) "
						+ " ORDER BY DAY.DAYNUMBER ";
			}
			sqlStatement += sqlWhere;

			stmt = con.prepareStatement(sqlStatement);
			// Parameter 1 is the language for the join, and parameter 2 is the plant in the
			// subquery.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, plantID);

			rs = stmt.executeQuery();
			al = new ArrayList<Day>(rs.getFetchSize());
			while (rs.next()) {
				day = new Day(rs.getLong(1));
				day.setDayNumber(rs.getByte(2));
				day.setSystemUserID(rs.getLong(3));
				day.setTimestamp(rs.getTimestamp(4));
				// justOneDescription is never set here, so each day gets its full lists from the
				// helper.
				addDescription(rs, justOneDescription, day);
				day.setColor(rs.getString(7));
				al.add(day);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addDescription(ResultSet rs, boolean justOneDescription, Day day) throws SQLException {
		// The row's code and description are wrapped with the current language, which needs the
		// description columns at positions 5 and 6.
		if (justOneDescription) {
			day.addCode(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(5)));
			day.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(6)));
		} else {
			// element 0 holds the codes, element 1 the descriptions
			ArrayList codeAndDescription = (ArrayList) pdDescriptionObject
					.loadCodesAndDescriptions(day.getID());

			// The helper looks up by day.getID(), so the day must already carry its ID, as every
			// caller sets it through the Day constructor.
			day.setAllDescriptions((ArrayList) codeAndDescription.get(1));
			day.setAllCodes((ArrayList) codeAndDescription.get(0));
		}
	}
}
