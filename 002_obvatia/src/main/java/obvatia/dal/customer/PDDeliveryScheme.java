/*
 * Persists delivery schemes, each a code, a frequency (the number of weeks between deliveries) and
 * a week offset, together with their descriptions, which DescriptionObjectPDHelper keeps under
 * DELIVERYSCHEME_DESC. The helper is set up by initialize after injection. Every write of a scheme
 * also stores its descriptions, and every read loads them, one query per scheme. The lookups
 * select schemes by frequency and offset, by route stop or by a customer's standard delivery
 * lines. getDeliveryDateExchangeMethod4 gathers the visit days of a customer's active route stops
 * and scans forward day by day for the first one in a delivery week of its scheme.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.util.ABSUtil;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveryScheme (DELIVERYSCHEME).
 */
@Repository
public class PDDeliveryScheme extends PersistenceDelegate<DeliveryScheme> implements IPDDeliveryScheme {

	/**
	 * Six columns: create binds the ID at 1 and bindValues binds the other five.
	 */
	private static final String FIELDS = "DELIVERYSCHEME_ID,CODE,FREQUENCY,OFFSETWEEK,SYSTEMUSER_ID,TIMESTAMP";

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDDeliveryScheme(DescriptionObjectPDHelper pdDescriptionObject) {
		// The statements are set on the base delegate's fields here, before any call uses them.
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into DELIVERYSCHEME (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update DELIVERYSCHEME set CODE = ?, FREQUENCY = ?, OFFSETWEEK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYSCHEME_ID = ?";
		REMOVE = "delete from DELIVERYSCHEME where DELIVERYSCHEME_ID = ?";
		TABLENAME = "DELIVERYSCHEME";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from DELIVERYSCHEME where DELIVERYSCHEME_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCHEME where DELIVERYSCHEME_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper knows its description table before any scheme is
		// loaded or stored.
		pdDescr.initialize("DELIVERYSCHEME_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryScheme o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "DELIVERYSCHEME");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills placeholders 2 to 6.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// The descriptions are stored under the new ID only after the scheme's row has been
		// inserted.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryScheme o, long sysUserID) throws Exception {
		// Starting at 1, bindValues returns 6, the placeholder of the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, DeliveryScheme o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setInt(idx++, o.getFrequency());
		stmt.setInt(idx++, o.getOffsetWeek());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryScheme o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			// The descriptions replace whatever the object held before.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryScheme o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setFrequency(rs.getInt(idx++));
		o.setOffsetWeek(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<DeliveryScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScheme> result = new ArrayList<DeliveryScheme>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from DELIVERYSCHEME"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by DELIVERYSCHEME_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryScheme o = new DeliveryScheme();
				readDataIntoObject(rs, o, 1);
				// One extra query per scheme to load its descriptions.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Criterion properties are used as column names unchanged.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<DeliveryScheme> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScheme> result = new ArrayList<DeliveryScheme>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryScheme o = new DeliveryScheme();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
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
	public Date getDeliveryDateExchangeMethod4(long routeID, long customerID, long delPointID, Date dvDate, Calendar cal, long filterOnDeliverySchemeIdFromCpl) throws ServerArchipelException {
		// the first day after dvDate on which the customer is visited at the delivery point: a driving day of one of its active route
		// stops (on the route, when given) in a delivery week of the stop's delivery scheme (the given scheme only, when given)
		ArrayList<int[]> visits = new ArrayList<int[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each optional filter has the form "? <= 0 or ...", so a zero or negative delivery
			// point, route or scheme ID switches it off. That is why those three IDs are each
			// bound twice, nine values in all. A route stop counts only if it is active on dvDate:
			// active from that day or before, and inactive never or later.
			stmt = Transaction.getConnection().prepareStatement("select D.DAYNUMBER, DS.FREQUENCY, DS.OFFSETWEEK"
					+ " from ROUTESTOP RS, ROUTE R, DAY D, DELIVERYSCHEMESPERSTOP P, DELIVERYSCHEME DS"
					+ " where RS.CUSTOMER_ID = ? and (? <= 0 or RS.DELIVERYPOINT_ID = ?) and (? <= 0 or RS.ROUTE_ID = ?)"
					+ " and RS.ROUTE_ID = R.ROUTE_ID and R.DRIVINGDAY_ID = D.DAY_ID"
					+ " and P.ROUTESTOP_ID = RS.ROUTESTOP_ID and P.DAY_ID = R.DRIVINGDAY_ID and P.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID"
					+ " and (? <= 0 or DS.DELIVERYSCHEME_ID = ?)"
					+ " and RS.DATEACTIVE <= ? and (RS.DATEINACTIVE is null or RS.DATEINACTIVE > ?)");
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, delPointID);
			stmt.setLong(idx++, delPointID);
			stmt.setLong(idx++, routeID);
			stmt.setLong(idx++, routeID);
			stmt.setLong(idx++, filterOnDeliverySchemeIdFromCpl);
			stmt.setLong(idx++, filterOnDeliverySchemeIdFromCpl);
			stmt.setDate(idx++, dvDate);
			stmt.setDate(idx++, dvDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each visit is stored as {day number of the driving day, frequency, week offset}.
				visits.add(new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3) });
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Without visits there is nothing to scan for.
		if (visits.isEmpty()) {
			return null;
		}
		// A calendar that is passed in is reused and has its time overwritten; it ends on the date
		// the scan stops at.
		Calendar day = cal != null ? cal : Calendar.getInstance();
		day.setTime(dvDate);
		// a scheme repeats at the latest after a year
		for (int i = 0; i < 371; i++) {
			// The scan starts on the day after dvDate, so dvDate itself is never returned, and it
			// keeps dvDate's time of day.
			day.add(Calendar.DATE, 1);
			Date date = new Date(day.getTimeInMillis());
			// Converts Java's day of the week to the numbering used by DAYNUMBER.
			int dayNumber = ABSUtil.fromJavaToABSDayOfWeek(day.get(Calendar.DAY_OF_WEEK));
			for (int[] visit : visits) {
				// A frequency of 0 or less counts as every week. Days are tried in order, so the
				// earliest matching day wins. For example, with dvDate a Monday and one weekly
				// visit on a Wednesday, the Wednesday two days later is returned.
				if (visit[0] == dayNumber
						&& DeliverySchemeProcedures.isWeekDeliveryWeek(ABSUtil.getYearNumberOfWeek(date), ABSUtil.getWeekNumber(date), Math.max(1, visit[1]), visit[2])) {
					return date;
				}
			}
		}
		// No visit fell within the 371 days scanned, which is 53 weeks.
		return null;
	}

	@Override
	public long getDeliverySchemeIDForFrequencyAndOffset(int frequency, int offsetWeek) throws ServerArchipelException {
		// The scheme with the lowest ID among those with exactly this frequency and offset; -1 if
		// there is none.
		ArrayList<DeliveryScheme> schemes = select("select " + FIELDS + " from DELIVERYSCHEME where FREQUENCY = ? and OFFSETWEEK = ? order by DELIVERYSCHEME_ID", frequency, offsetWeek);
		return schemes.isEmpty() ? -1 : schemes.get(0).getID();
	}

	@Override
	public long getDeliverySchemeWithHighFrequency() throws ServerArchipelException {
		// the frequency is the number of weeks from one delivery to the next: 1 is the highest
		ArrayList<DeliveryScheme> schemes = select("select " + FIELDS + " from DELIVERYSCHEME order by FREQUENCY, OFFSETWEEK, DELIVERYSCHEME_ID");
		// Ties are broken by offset, then by ID; -1 if there are no schemes at all.
		return schemes.isEmpty() ? -1 : schemes.get(0).getID();
	}

	@Override
	public ArrayList getDeliverySchemesPerRouteStop(long routeStopID) throws ServerArchipelException {
		// The in subquery lists a scheme once, even when the stop has it on several days.
		return select("select " + FIELDS + " from DELIVERYSCHEME where DELIVERYSCHEME_ID in (select DELIVERYSCHEME_ID from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID = ?)"
				+ " order by FREQUENCY, OFFSETWEEK", routeStopID);
	}

	@Override
	public DeliveryScheme getHighestFreqDelSchemePerCustomerPLPC(long customerID, long prodID, long sizeID, long fmID) throws ServerArchipelException {
		// the delivery scheme of the customer's active standard delivery lines for the product, size and finishing method with the fewest weeks between deliveries
		ArrayList<DeliveryScheme> schemes = select("select " + FIELDS + " from DELIVERYSCHEME where DELIVERYSCHEME_ID in (select SDL.DELIVERYSCHEME_ID"
				+ " from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLPC where SDL.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID"
				+ " and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ?"
				+ " and SDL.DATEACTIVE <= SYSDATE and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > SYSDATE))"
				+ " order by FREQUENCY, OFFSETWEEK", customerID, prodID, sizeID, fmID);
		// The smallest frequency comes first, so this is the most frequent scheme; null if the
		// customer has no such active line.
		return schemes.isEmpty() ? null : schemes.get(0);
	}

	@Override
	public boolean matchDeliveryScheme(DeliveryScheme dScheme1, DeliveryScheme dScheme2) throws ServerArchipelException {
		// true when every delivery week of the second scheme is one of the first (a route's scheme and a customer's)
		loadInfo(dScheme1);
		loadInfo(dScheme2);
		int frequency1 = Math.max(1, dScheme1.getFrequency());
		int frequency2 = Math.max(1, dScheme2.getFrequency());
		// A weekly first scheme covers every week.
		if (frequency1 == 1) {
			return true;
		}
		// For example, with the first scheme at frequency 2 and offset 1 and the second at
		// frequency 4 and offset 3, 4 % 2 is 0 and both offsets are 1 modulo 2, so the result is
		// true; a second frequency of 3 gives false. floorMod keeps negative offsets in range: -1
		// modulo 2 is 1.
		return frequency2 % frequency1 == 0 && Math.floorMod(dScheme2.getOffsetWeek(), frequency1) == Math.floorMod(dScheme1.getOffsetWeek(), frequency1);
	}

	@Override
	public ArrayList<DeliveryScheme> getAllDeliveryFrequencies() throws ServerArchipelException {
		// all delivery schemes (code, frequency and week offset) for the route assistant's handheld
		return select("select " + FIELDS + " from DELIVERYSCHEME order by FREQUENCY, OFFSETWEEK");
	}
}
