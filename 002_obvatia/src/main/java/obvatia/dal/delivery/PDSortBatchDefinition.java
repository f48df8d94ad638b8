/*
 * Maps sort batch definitions to SORTBATCHDEFINITION rows and lists the route stops that a
 * definition sorts. The constructor sets the SQL templates that the superclass prepares. create
 * and store share bind for the nine columns after the ID, and readDataIntoObject reads the ten
 * columns of FIELDS in order, giving day and plant as stubs that carry only their IDs.
 * getCollection narrows a fixed base query by the selection criteria, and getDBColumnByProperty
 * turns property names into columns. getAllSortBatchDefinitionsContents runs its own join over
 * route stops, routes, customers, addresses and delivery points.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.plant.Plant;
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
import java.util.Collection;

import org.springframework.stereotype.Repository;

/**
 * The SortBatchDefinition rows of the SORTBATCHDEFINITION table.
 */
@Repository
public class PDSortBatchDefinition extends PersistenceDelegate<SortBatchDefinition> implements IPDSortBatchDefinition {
	/**
	 * CREATE, LOAD, bind (from position 2) and readDataIntoObject all follow this order; its ten
	 * names match the ten placeholders of CREATE.
	 */
	private static final String FIELDS = "sortbatchdefinition_id, batchnumber, bypasssorting, color, day_id, description, plant_id, sharedbufferrail, systemuser_id, timestamp";

	public PDSortBatchDefinition() {
		TABLENAME = "SORTBATCHDEFINITION";
		TABLENAME_ID = "SORTBATCHDEFINITION_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into SORTBATCHDEFINITION (" + FIELDS + ") values (" + getParams(10) + ")";
		// STORE lists the same columns as bind, in bind's order, with the ID last at position 10.
		STORE = "update SORTBATCHDEFINITION set batchnumber = ?, bypasssorting = ?, color = ?, day_id = ?, description = ?, plant_id = ?, sharedbufferrail = ?, systemuser_id = ?, timestamp = ? where sortbatchdefinition_id = ?";
		LOAD = "select " + FIELDS + " from SORTBATCHDEFINITION where sortbatchdefinition_id = ?";
		REMOVE = "delete from SORTBATCHDEFINITION where sortbatchdefinition_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SORTBATCHDEFINITION where sortbatchdefinition_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, SortBatchDefinition obj, long sysUserID) throws SQLException {
		// From idx 2 (create) the values fill positions 2 to 10 and 11 is returned; from idx 1
		// (store) they fill 1 to 9 and 10 is returned for the ID.
		stmt.setInt(idx++, obj.getBatchNumber());
		stmt.setString(idx++, obj.isByPasssorting() ? "Y" : "N");
		stmt.setString(idx++, obj.getColor());
		// A missing day or plant is written as a NUMERIC null instead of an ID.
		if (obj.getDay() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDay().getID());
		stmt.setString(idx++, obj.getDescription());
		if (obj.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPlant().getID());
		stmt.setString(idx++, obj.isSharedBufferRail() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The stored user is the caller's and the timestamp is the time of binding, not values
		// held on the object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SortBatchDefinition obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setBatchNumber(rs.getInt(idx++));
		obj.setByPasssorting("Y".equals(rs.getString(idx++)));
		obj.setColor(rs.getString(idx++));
		// getLong gives 0 for a null column, so wasNull decides between no day and a Day stub with
		// only its ID; the plant is read the same way.
		long dayID = rs.getLong(idx++);
		obj.setDay(rs.wasNull() ? null : new Day(dayID));
		obj.setDescription(rs.getString(idx++));
		long plantID = rs.getLong(idx++);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setSharedBufferRail("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, SortBatchDefinition obj, long sysUserID) throws Exception {
		// The new ID is set on the object and bound at position 1 ahead of the columns that bind
		// fills.
		long id = getTableNextID(Transaction.getConnection(), "SORTBATCHDEFINITION");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SortBatchDefinition obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the ID is absent, which is reported as no data found.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SortBatchDefinition obj) throws Exception {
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
	public ArrayList<SortBatchDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The always-true 0 = 0 lets select append the criteria with and.
		return select("select " + FIELDS + " from SORTBATCHDEFINITION where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<SortBatchDefinition> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null criteria object or a null where string leaves the base query unfiltered and
			// binds nothing.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by sortbatchdefinition_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<SortBatchDefinition> result = new ArrayList<SortBatchDefinition>();
			while (rs.next()) {
				SortBatchDefinition obj = new SortBatchDefinition();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Unlike the list methods that return what they gathered, this returns null once the
			// handler returns.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matches are exact and case-sensitive, except day and plant, which match in any case; an
		// unknown name passes through unchanged as the column name.
		if (property.equals("id"))
			return "SORTBATCHDEFINITION.SORTBATCHDEFINITION_ID";
		if (property.equals("batchNumber"))
			return "SORTBATCHDEFINITION.BATCHNUMBER";
		if (property.equals("byPasssorting"))
			return "SORTBATCHDEFINITION.BYPASSSORTING";
		if (property.equals("color"))
			return "SORTBATCHDEFINITION.COLOR";
		if (property.equalsIgnoreCase("day"))
			return "SORTBATCHDEFINITION.DAY_ID";
		if (property.equals("description"))
			return "SORTBATCHDEFINITION.DESCRIPTION";
		if (property.equalsIgnoreCase("plant"))
			return "SORTBATCHDEFINITION.PLANT_ID";
		if (property.equals("sharedBufferRail"))
			return "SORTBATCHDEFINITION.SHAREDBUFFERRAIL";
		return property;
	}

	/**
	 * The active route stops sorted by the sort batch definition: those with it as their specific
	 * definition, and those without a specific one on a route that has it
	 */
	@Override
	public Collection getAllSortBatchDefinitionsContents(long batchID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteStop> result = new ArrayList<RouteStop>();
		try {
			// A stop is included when its own specific definition is this batch, or when it has
			// none and its route's definition is this batch; a stop with another specific
			// definition is left out even if its route uses this batch. DATEINACTIVE is compared
			// with the truncated date, so a stop stays included for the whole day on which it
			// becomes inactive.
			stmt = Transaction.getConnection().prepareStatement("select RS.ROUTESTOP_ID, RS.STOPNUMBER, R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, "
					+ "C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, A.CITY, DP.DELIVERYPOINT_ID, DP.CODE, DP.DESCRIPTION "
					+ "from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID join CUSTOMER C on C.CUSTOMER_ID = RS.CUSTOMER_ID "
					+ "left join ADDRESS A on A.ADDRESS_ID = C.VISITADDRESS_ID left join DELIVERYPOINT DP on DP.DELIVERYPOINT_ID = RS.DELIVERYPOINT_ID "
					+ "where (RS.SPECIFICSORTBATCHDEFINITION_ID = ? or (RS.SPECIFICSORTBATCHDEFINITION_ID is null and R.SORTBATCHDEFINITION_ID = ?)) "
					+ "and (RS.DATEACTIVE is null or RS.DATEACTIVE <= SYSDATE) and (RS.DATEINACTIVE is null or RS.DATEINACTIVE >= trunc(SYSDATE)) "
					+ "order by R.ROUTENUMBER, RS.STOPNUMBER");
			// The batch ID fills both placeholders of the definition test.
			stmt.setLong(1, batchID);
			stmt.setLong(2, batchID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				RouteStop routeStop = new RouteStop(rs.getLong(idx++));
				routeStop.setStopNumber(rs.getInt(idx++));
				Route route = new Route(rs.getLong(idx++));
				route.setRouteNumber(rs.getInt(idx++));
				route.setDescription(rs.getString(idx++));
				routeStop.setRoute(route);
				Customer customer = new Customer(rs.getLong(idx++));
				customer.setNumber(rs.getLong(idx++));
				customer.setName(rs.getString(idx++));
				// The address is left-joined, so a customer without a visit address still gets an
				// Address whose city is null.
				Address visitAddress = new Address();
				visitAddress.setCity(rs.getString(idx++));
				customer.setVisitAddress(visitAddress);
				routeStop.setCustomer(customer);
				// The delivery point is left-joined; its code and description are read only when
				// its ID is not null, and because they are the last two columns, skipping them
				// shifts nothing.
				long deliveryPointID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					DeliveryPoint deliveryPoint = new DeliveryPoint(deliveryPointID);
					deliveryPoint.setCode(rs.getString(idx++));
					deliveryPoint.setDescription(rs.getString(idx++));
					routeStop.setDeliveryPoint(deliveryPoint);
				}
				result.add(routeStop);
			}
		} catch (Exception e) {
			// If the handler returns, the stops read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
