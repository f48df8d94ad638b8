/*
 * Persists ActiveStockLocation rows together with their two child sets, days and delivery schemes,
 * which the injected day and scheme delegates read and write by the location's ID. loadDetails
 * reads both sets. After create or store, the actionsAfterCreatePO and actionsAfterStorePO hooks
 * pass both sets to storeAll. getCollection removes two load flags from a copy of the criteria
 * before querying, then loads the children of each location. getAvailableActiveStockLocation
 * builds one query that picks the first location fitting an item by size, sharing rules, delivery
 * schemes and days. Flags are stored as "Y"/"N", and bind and readDataIntoObject follow the column
 * order of FIELDS.
 */
package obvatia.dal.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.ActiveStockLocation;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The ActiveStockLocation rows of the ACTIVESTOCKLOCATION table.
 */
@Repository
public class PDActiveStockLocation extends PersistenceDelegate<ActiveStockLocation> implements IPDActiveStockLocation {
	/**
	 * The order is the ID, eleven value columns, then systemuser_id and timestamp, fourteen in
	 * all. bind and readDataIntoObject depend on this order.
	 */
	private static final String FIELDS = "activestocklocation_id, active, businessunit_id, location, maximumlength, maximumwidth, multiplecustomersallowed, multipleproductsizeallowed, multiplestorageallowed, priority, section, uniqueid, systemuser_id, timestamp";

	/**
	 * These are set by Spring field injection and used for the child rows of each location.
	 */
	@Autowired
	private IPDActiveStockLocationDay pdActiveStockLocationDay;
	@Autowired
	private IPDActiveStockLocationDelScheme pdActiveStockLocationDelScheme;

	public PDActiveStockLocation() {
		TABLENAME = "ACTIVESTOCKLOCATION";
		TABLENAME_ID = "ACTIVESTOCKLOCATION_ID";
		TABLE_FIELDS = FIELDS;
		// Fourteen placeholders, one per column of FIELDS.
		CREATE = "insert into ACTIVESTOCKLOCATION (" + FIELDS + ") values (" + getParams(14) + ")";
		STORE = "update ACTIVESTOCKLOCATION set active = ?, businessunit_id = ?, location = ?, maximumlength = ?, maximumwidth = ?, multiplecustomersallowed = ?, multipleproductsizeallowed = ?, multiplestorageallowed = ?, priority = ?, section = ?, uniqueid = ?, systemuser_id = ?, timestamp = ? where activestocklocation_id = ?";
		LOAD = "select " + FIELDS + " from ACTIVESTOCKLOCATION where activestocklocation_id = ?";
		REMOVE = "delete from ACTIVESTOCKLOCATION where activestocklocation_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ACTIVESTOCKLOCATION where activestocklocation_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ActiveStockLocation obj, long sysUserID) throws SQLException {
		// Each flag is written as "Y" or "N".
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		// Both branches advance idx, so the later parameters keep their positions when the
		// business unit is missing.
		if (obj.getBusinessUnit() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBusinessUnit().getID());
		stmt.setString(idx++, obj.getLocation());
		stmt.setDouble(idx++, obj.getMaximumLength());
		stmt.setDouble(idx++, obj.getMaximumWidth());
		stmt.setString(idx++, obj.isMultipleCustomersAllowed() ? "Y" : "N");
		stmt.setString(idx++, obj.isMultipleProductSizeAllowed() ? "Y" : "N");
		stmt.setString(idx++, obj.isMultipleStorageAllowed() ? "Y" : "N");
		stmt.setInt(idx++, obj.getPriority());
		stmt.setString(idx++, obj.getSection());
		stmt.setString(idx++, obj.getUniqueID());
		stmt.setLong(idx++, sysUserID);
		// The time written is the moment of binding. Starting at 1, bind returns 14, the position
		// of the ID in STORE; starting at 2, it returns 15.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ActiveStockLocation obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// "Y".equals is null-safe, so NULL or any text other than "Y" reads as false.
		obj.setActive("Y".equals(rs.getString(idx++)));
		long businessUnitID = rs.getLong(idx++);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		obj.setLocation(rs.getString(idx++));
		// getDouble gives 0 for NULL, and getAvailableActiveStockLocation treats 0 as no maximum
		// through nvl(..., 0) = 0.
		obj.setMaximumLength(rs.getDouble(idx++));
		obj.setMaximumWidth(rs.getDouble(idx++));
		obj.setMultipleCustomersAllowed("Y".equals(rs.getString(idx++)));
		obj.setMultipleProductSizeAllowed("Y".equals(rs.getString(idx++)));
		obj.setMultipleStorageAllowed("Y".equals(rs.getString(idx++)));
		obj.setPriority(rs.getInt(idx++));
		obj.setSection(rs.getString(idx++));
		obj.setUniqueID(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ActiveStockLocation obj, long sysUserID) throws Exception {
		// The ID is drawn before the insert and set on the object, so actionsAfterCreatePO can
		// store the children under it.
		long id = getTableNextID(Transaction.getConnection(), "ACTIVESTOCKLOCATION");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ActiveStockLocation obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		// The ID fills the fourteenth parameter, the where clause of STORE.
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the location no longer exists.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ActiveStockLocation obj) throws Exception {
		// The ID is bound before the try, so a failure here leaves no result set to close.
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

	/** loads the days and the delivery schemes of the location as its details */
	@Override
	public void loadDetails(ActiveStockLocation obj) throws ServerArchipelException {
		// Each child set comes from its own query and replaces the list on the object.
		obj.setAllDays(pdActiveStockLocationDay.loadAll(obj.getID()));
		obj.setAllDelSchemes(pdActiveStockLocationDelScheme.loadAll(obj.getID()));
	}

	/** stores the days and the delivery schemes of the new location as their flags say */
	@Override
	protected void actionsAfterCreatePO(ActiveStockLocation obj) throws ServerArchipelException {
		// A new location's children are written the same way as on a store, which needs the ID
		// that create set.
		actionsAfterStorePO(obj);
	}

	/** stores the days and the delivery schemes of the location as their flags say (insert, delete) */
	@Override
	protected void actionsAfterStorePO(ActiveStockLocation obj) throws ServerArchipelException {
		// Both child sets are written under the location's ID, days before delivery schemes.
		pdActiveStockLocationDay.storeAll(obj.getID(), obj.getAllDays());
		pdActiveStockLocationDelScheme.storeAll(obj.getID(), obj.getAllDelSchemes());
	}

	/** loadDays and loadDeliverySchemes in the selection load the days and the delivery schemes of each location */
	@Override
	public ArrayList<ActiveStockLocation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The copy keeps the caller's criteria unchanged when the flags are removed; a null sc
		// leaves columns null, and the query then has no conditions.
		SelectionCriteria columns = sc == null ? null : sc.makeCopy();
		// Only the presence of the condition matters. It is removed before select builds the where
		// clause, so it never becomes a column condition.
		boolean loadDays = columns != null && columns.getAndRemoveCondition("loadDays") != null;
		boolean loadDeliverySchemes = columns != null && columns.getAndRemoveCondition("loadDeliverySchemes") != null;
		// "where 0 = 0" lets select append " and " plus the conditions whether or not any exist.
		ArrayList<ActiveStockLocation> result = select("select " + FIELDS + " from ACTIVESTOCKLOCATION where 0 = 0", columns);
		// After a handled error select returns null. The loop then runs over an empty list, but
		// null is still returned.
		for (ActiveStockLocation obj : result == null ? new ArrayList<ActiveStockLocation>() : result) {
			if (loadDays)
				obj.setAllDays(pdActiveStockLocationDay.loadAll(obj.getID()));
			if (loadDeliverySchemes)
				obj.setAllDelSchemes(pdActiveStockLocationDelScheme.loadAll(obj.getID()));
		}
		return result;
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<ActiveStockLocation> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With null criteria getSQLWhere is skipped and nothing is bound.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by activestocklocation_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ActiveStockLocation> result = new ArrayList<ActiveStockLocation>();
			while (rs.next()) {
				ActiveStockLocation obj = new ActiveStockLocation();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// null is the result when handle returns instead of throwing.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps bean property names to qualified columns for building the where clause. A null
		// property throws NullPointerException on the first equals.
		if (property.equals("id"))
			return "ACTIVESTOCKLOCATION.ACTIVESTOCKLOCATION_ID";
		if (property.equals("active"))
			return "ACTIVESTOCKLOCATION.ACTIVE";
		if (property.equals("businessUnit"))
			return "ACTIVESTOCKLOCATION.BUSINESSUNIT_ID";
		if (property.equals("location"))
			return "ACTIVESTOCKLOCATION.LOCATION";
		if (property.equals("maximumLength"))
			return "ACTIVESTOCKLOCATION.MAXIMUMLENGTH";
		if (property.equals("maximumWidth"))
			return "ACTIVESTOCKLOCATION.MAXIMUMWIDTH";
		if (property.equals("multipleCustomersAllowed"))
			return "ACTIVESTOCKLOCATION.MULTIPLECUSTOMERSALLOWED";
		if (property.equals("multipleProductSizeAllowed"))
			return "ACTIVESTOCKLOCATION.MULTIPLEPRODUCTSIZEALLOWED";
		if (property.equals("multipleStorageAllowed"))
			return "ACTIVESTOCKLOCATION.MULTIPLESTORAGEALLOWED";
		if (property.equals("priority"))
			return "ACTIVESTOCKLOCATION.PRIORITY";
		if (property.equals("section"))
			return "ACTIVESTOCKLOCATION.SECTION";
		if (property.equals("uniqueID"))
			return "ACTIVESTOCKLOCATION.UNIQUEID";
		// Any other name is passed through unchanged as the column.
		return property;
	}

	/**
	 * The first active location (by priority) of the business unit that fits the width and length
	 * (0: no maximum), that no item keeps or whose items may share it with this customer, product
	 * and size, and whose delivery schemes and days, if it names any, meet those of the item's
	 * delivery lines. schemesIn lists standard delivery line IDs and daysIn day numbers, as "(1,2)"
	 * or "". Null when none is free.
	 */
	@Override
	public ActiveStockLocation getAvailableActiveStockLocation(long businessUnitID, long customerID, long productID, long sizeDefinitionID,
			int width, int length, String schemesIn, String daysIn) throws ServerArchipelException {
		// Both lists are parsed before the try, so a non-numeric entry throws
		// NumberFormatException straight to the caller.
		ArrayList<Long> lineIDs = toIDs(schemesIn);
		ArrayList<Long> dayNumbers = toIDs(daysIn);
		// The six fixed parameters are business unit, width, length, customer, product and size. A
		// stored item blocks the location if the location forbids multiple storage, or forbids
		// multiple customers and the item's customer differs (NULL counts as 0), or forbids
		// multiple product sizes and the product or size differs.
		StringBuilder sql = new StringBuilder("select " + FIELDS + " from ACTIVESTOCKLOCATION A where A.BUSINESSUNIT_ID = ? and A.ACTIVE = 'Y'"
				+ " and (nvl(A.MAXIMUMWIDTH, 0) = 0 or A.MAXIMUMWIDTH >= ?) and (nvl(A.MAXIMUMLENGTH, 0) = 0 or A.MAXIMUMLENGTH >= ?)"
				+ " and not exists (select U.UNIQUEITEM_ID from UNIQUEITEM U where U.ACTIVESTOCKLOCATION_ID = A.ACTIVESTOCKLOCATION_ID"
				+ " and (nvl(A.MULTIPLESTORAGEALLOWED, 'N') <> 'Y'"
				+ " or (nvl(A.MULTIPLECUSTOMERSALLOWED, 'N') <> 'Y' and nvl(U.RELATEDCUSTOMER_ID, 0) <> ?)"
				+ " or (nvl(A.MULTIPLEPRODUCTSIZEALLOWED, 'N') <> 'Y' and (U.PRODUCT_ID <> ? or U.SIZEDEFINITION_ID <> ?))))"
				+ " and (not exists (select S.DELIVERYSCHEME_ID from ACTIVESTOCKLOCATIONDELSCHEME S where S.ACTIVESTOCKLOCATION_ID = A.ACTIVESTOCKLOCATION_ID)");
		// Without line IDs, only locations with no scheme at all pass. With schemesIn "(12,15)",
		// two placeholders are added for the lines.
		if (!lineIDs.isEmpty())
			sql.append(" or exists (select S.DELIVERYSCHEME_ID from ACTIVESTOCKLOCATIONDELSCHEME S, STANDARDDELIVERYLINE SDL"
					+ " where S.ACTIVESTOCKLOCATION_ID = A.ACTIVESTOCKLOCATION_ID and SDL.DELIVERYSCHEME_ID = S.DELIVERYSCHEME_ID"
					+ " and SDL.STANDARDDELIVERYLINE_ID in (" + getParams(lineIDs.size()) + "))");
		// Closes the scheme group and opens the day group, which uses the same rule on DAYNUMBER.
		sql.append(") and (not exists (select S.DAY_ID from ACTIVESTOCKLOCATIONDAY S where S.ACTIVESTOCKLOCATION_ID = A.ACTIVESTOCKLOCATION_ID)");
		if (!dayNumbers.isEmpty())
			sql.append(" or exists (select S.DAY_ID from ACTIVESTOCKLOCATIONDAY S, DAY D where S.ACTIVESTOCKLOCATION_ID = A.ACTIVESTOCKLOCATION_ID"
					+ " and D.DAY_ID = S.DAY_ID and D.DAYNUMBER in (" + getParams(dayNumbers.size()) + "))");
		// Only the first row is used, so the lowest PRIORITY wins, with ties broken by SECTION and
		// then LOCATION.
		sql.append(") order by A.PRIORITY, A.SECTION, A.LOCATION");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			// The binding order must follow the placeholders in the text: the six fixed values,
			// then line IDs, then day numbers. With "(12,15)" and "(1)", parameters 7 and 8 are 12
			// and 15, and 9 is 1.
			int idx = 1;
			stmt.setLong(idx++, businessUnitID);
			stmt.setInt(idx++, width);
			stmt.setInt(idx++, length);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefinitionID);
			for (Long id : lineIDs)
				stmt.setLong(idx++, id);
			for (Long id : dayNumbers)
				stmt.setLong(idx++, id);
			rs = stmt.executeQuery();
			// No fitting location gives null.
			if (!rs.next())
				return null;
			ActiveStockLocation obj = new ActiveStockLocation();
			readDataIntoObject(rs, obj, 1);
			return obj;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// A handled error also gives null, so callers cannot tell it apart from no free
			// location.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the numbers of a list such as "(5,8)"; empty for "" or null */
	private static ArrayList<Long> toIDs(String list) {
		// Parentheses are dropped, the rest is split on commas and blank parts are skipped. "(5,
		// 8)" gives [5, 8], and "" gives an empty list.
		ArrayList<Long> ids = new ArrayList<Long>();
		if (list == null)
			return ids;
		for (String s : list.replace("(", "").replace(")", "").split(","))
			if (!s.trim().isEmpty())
				ids.add(Long.valueOf(s.trim()));
		return ids;
	}
}
