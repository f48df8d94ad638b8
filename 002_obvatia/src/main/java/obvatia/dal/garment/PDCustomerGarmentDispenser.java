/*
 * Keeps the garment dispenser settings of a customer in one CUSTOMERGARMENTDISPENSER row keyed by
 * CUSTOMER_ID, and answers queries about them. The SQL strings set in the constructor fit create,
 * store and loadInfo, which bind the statements they are given. readDataIntoObject maps the six
 * columns of SELECT for loadInfo, getCollection and select alike. The export methods list
 * departments or distribution points changed since their last export and stamp each one as
 * exported while reading it. The ad hoc queries run on Transaction.getConnection() and pass errors
 * to ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.CustomerGarmentDispenser;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerGarmentDispenser (CUSTOMERGARMENTDISPENSER).
 */
@Repository
public class PDCustomerGarmentDispenser extends PersistenceDelegate<CustomerGarmentDispenser> implements IPDCustomerGarmentDispenser {

	/**
	 * The order matters: CREATE takes these columns in it, CUSTOMER_ID first, then the three
	 * values bindValues sets.
	 */
	private static final String FIELDS = "CUSTOMER_ID,INTERFACE,STARTINTERFACE,CUSTOMERRELATEDPOOL";

	/** the columns of FIELDS with the customer's number and name */
	private static final String SELECT = "select G.CUSTOMER_ID, G.INTERFACE, G.STARTINTERFACE, G.CUSTOMERRELATEDPOOL, C.CUSTOMERNUMBER, C.NAME"
			+ " from CUSTOMERGARMENTDISPENSER G join CUSTOMER C on C.CUSTOMER_ID = G.CUSTOMER_ID";

	/**
	 * STORE leaves CUSTOMER_ID out of its set list and takes the key as its last parameter. LOAD
	 * reuses SELECT, so loadInfo can read the row with readDataIntoObject.
	 */
	public PDCustomerGarmentDispenser() {
		CREATE = "insert into CUSTOMERGARMENTDISPENSER (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update CUSTOMERGARMENTDISPENSER set INTERFACE = ?, STARTINTERFACE = ?, CUSTOMERRELATEDPOOL = ? where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ?";
		TABLENAME = "CUSTOMERGARMENTDISPENSER";
		TABLE_FIELDS = FIELDS;
		LOAD = SELECT + " where G.CUSTOMER_ID = ?";
	}

	/**
	 * No ID is generated: the object's ID must already be the customer's, and it is also returned.
	 */
	@Override
	public long create(PreparedStatement stmt, CustomerGarmentDispenser o, long sysUserID) throws Exception {
		// the row is keyed by its customer, whose ID the object has
		long id = o.getID();
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	/**
	 * bindValues fills parameters 1 to 3 and returns 4, the key's place in STORE. An update of no
	 * row, for a customer without a dispenser row, becomes a NO_DATA_FOUND SQLException.
	 */
	@Override
	public void store(PreparedStatement stmt, CustomerGarmentDispenser o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerGarmentDispenser o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getInterfaceI());
		// A missing start stays SQL NULL, which the started checks below count as started now.
		stmt.setTimestamp(idx++, o.getStartInterface() == null ? null : new java.sql.Timestamp(o.getStartInterface().getTime()));
		// Written as Y or N; the readers below take only "Y" as a related pool.
		stmt.setString(idx++, o.isCustomerRelatedPool() ? "Y" : "N");
		return idx;
	}

	/**
	 * A missing row becomes a NO_DATA_FOUND SQLException rather than an empty object.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerGarmentDispenser o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here; the statement was passed in, so its caller
			// closes it.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of SELECT from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerGarmentDispenser o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setInterfaceI(rs.getInt(idx++));
		o.setStartInterface(rs.getTimestamp(idx++));
		o.setCustomerRelatedPool("Y".equals(rs.getString(idx++)));
		// The customer is built from the dispenser's ID and carries only the number and name of
		// the join. Read from idx 1, the six columns return 7.
		Customer customer = new Customer(o.getID());
		customer.setNumber(rs.getLong(idx++));
		customer.setName(rs.getString(idx++));
		o.setCustomer(customer);
		return idx;
	}

	/**
	 * The selection's conditions are appended to SELECT, so they see the aliases G and C; with no
	 * conditions nothing is bound and every dispenser row comes back, by customer ID.
	 */
	@Override
	public ArrayList<CustomerGarmentDispenser> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerGarmentDispenser> result = new ArrayList<CustomerGarmentDispenser>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by G.CUSTOMER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerGarmentDispenser o = new CustomerGarmentDispenser();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<CustomerGarmentDispenser> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerGarmentDispenser> result = new ArrayList<CustomerGarmentDispenser>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerGarmentDispenser o = new CustomerGarmentDispenser();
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
	public boolean existsCGDForCustomer(long custID, int interfaceType) throws ServerArchipelException {
		// A count, so true as soon as a row has that interface type.
		return queryLong(0, "select count(*) from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ? and INTERFACE = ?", custID, interfaceType) > 0;
	}

	@Override
	public int getCGDInterfaceType(long customerID) throws ServerArchipelException {
		// Both a missing row and a null INTERFACE give 0, through the default of queryLong.
		return (int) queryLong(0, "select INTERFACE from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ?", customerID);
	}

	/** the customers of the IDs, each loaded */
	private ArrayList<Customer> customers(ArrayList<Long> ids) throws ServerArchipelException {
		ArrayList<Customer> result = new ArrayList<Customer>();
		// One genericLoadInfo call per ID, in list order, so the order by customer number of the
		// callers' queries is kept.
		for (Long id : ids) {
			Customer c = new Customer(id.longValue());
			genericLoadInfo(c);
			result.add(c);
		}
		return result;
	}

	/** export date and timestamp the same instant: exported until the row changes again */
	private void markExported(String table, long id) throws ServerArchipelException {
		// The ID column is the table name plus "_ID": "DEPARTMENT" updates by DEPARTMENT_ID.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		SqlHelper.execute("update " + table + " set EXPORTDATE = ?, TIMESTAMP = ? where " + table + "_ID = ?", now, now, id);
	}

	/**
	 * NVL lets a null start count as started; a start tomorrow gives NVL(tomorrow, today) <=
	 * today, which is false, so that customer is left out until then.
	 */
	@Override
	public ArrayList getCustomersForImportingGarmentDispenser() throws ServerArchipelException {
		// the customers whose garment dispenser interface has started, by number
		return customers(SqlHelper.longs("select G.CUSTOMER_ID from CUSTOMERGARMENTDISPENSER G, CUSTOMER C where C.CUSTOMER_ID = G.CUSTOMER_ID"
				+ " and G.INTERFACE is not null and NVL(G.STARTINTERFACE, SYSDATE) <= SYSDATE order by C.CUSTOMERNUMBER"));
	}

	/**
	 * The bounds are inclusive: from 1 to 3 takes types 1, 2 and 3. The values follow the
	 * placeholders: the two types first, then the plant.
	 */
	@Override
	public ArrayList getCustomersToExport(long plantID, int fromInterfaceType, int toInterfaceType) throws ServerArchipelException {
		// the customers of the plant (by their default or a processing business unit) whose garment
		// dispenser interface is of the types from fromInterfaceType to toInterfaceType and has started, by number
		return customers(SqlHelper.longs("select G.CUSTOMER_ID from CUSTOMERGARMENTDISPENSER G, CUSTOMER C where C.CUSTOMER_ID = G.CUSTOMER_ID"
				+ " and G.INTERFACE between ? and ? and NVL(G.STARTINTERFACE, SYSDATE) <= SYSDATE and exists (select 1 from BUSINESSUNIT BU"
				+ " where BU.PLANT_ID = ? and (BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID or BU.BUSINESSUNIT_ID in (select CA.PROCESSBUSINESSUNIT_ID"
				+ " from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = C.CUSTOMER_ID))) order by C.CUSTOMERNUMBER", fromInterfaceType, toInterfaceType, plantID));
	}

	@Override
	public ArrayList<Department> getDepartmentsNotExported(long customerID) throws ServerArchipelException {
		// the departments new or changed since their last export; they count as exported from now on
		ArrayList<Department> result = new ArrayList<Department>();
		// A null number gives 0 and a null description an empty string; ACTIVE counts as active
		// unless it is exactly "N", so null is active.
		for (Object[] row : SqlHelper.rows("select DEPARTMENT_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE from DEPARTMENT where CUSTOMER_ID = ?"
				+ " and (EXPORTDATE is null or EXPORTDATE < TIMESTAMP) order by DEPARTMENTNUMBER", customerID)) {
			Department d = new Department(((Number) row[0]).longValue());
			d.setNumber(row[1] == null ? 0 : ((Number) row[1]).longValue());
			d.setDescription(row[2] == null ? "" : (String) row[2]);
			d.setActive(!"N".equals(row[3]));
			result.add(d);
			// Each row is stamped as soon as it is read, so a second call without changes in
			// between returns an empty list.
			markExported("DEPARTMENT", d.getID());
		}
		return result;
	}

	@Override
	public ArrayList<DistributionPoint> getDistributionPointsNotExported(long customerID) throws ServerArchipelException {
		// the distribution points of the customer's departments new or changed since their last export,
		// with department, cost center and delivery point; they count as exported from now on
		ArrayList<DistributionPoint> result = new ArrayList<DistributionPoint>();
		// The cost center is the distribution point's own, else its department's; the left joins
		// give empty code and description when there is no cost center or delivery point. The
		// department carries only its number.
		for (Object[] row : SqlHelper.rows("select DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, DP.ACTIVE, D.DEPARTMENTNUMBER,"
				+ " CC.CODE, CC.DESCRIPTION, DLP.CODE, DLP.DESCRIPTION from DISTRIBUTIONPOINT DP join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
				+ " left join COSTCENTER CC on CC.COSTCENTER_ID = NVL(DP.COSTCENTER_ID, D.COSTCENTER_ID) left join DELIVERYPOINT DLP"
				+ " on DLP.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID where D.CUSTOMER_ID = ? and (DP.EXPORTDATE is null or DP.EXPORTDATE < DP.TIMESTAMP)"
				+ " order by D.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER", customerID)) {
			DistributionPoint dp = new DistributionPoint(((Number) row[0]).longValue());
			dp.setDistributionPointNumber(row[1] == null ? 0 : ((Number) row[1]).longValue());
			dp.setDescription(row[2] == null ? "" : (String) row[2]);
			dp.setActive(!"N".equals(row[3]));
			Department d = new Department();
			d.setNumber(row[4] == null ? 0 : ((Number) row[4]).longValue());
			dp.setDepartment(d);
			CostCenter cc = new CostCenter();
			cc.setCode(row[5] == null ? "" : (String) row[5]);
			cc.setDescription(row[6] == null ? "" : (String) row[6]);
			dp.setCostCenter(cc);
			DeliveryPoint dlp = new DeliveryPoint();
			dlp.setCode(row[7] == null ? "" : (String) row[7]);
			dlp.setDescription(row[8] == null ? "" : (String) row[8]);
			dp.setDeliveryPoint(dlp);
			result.add(dp);
			// Stamped per row as in getDepartmentsNotExported, so these rows are not returned
			// again until they change.
			markExported("DISTRIBUTIONPOINT", dp.getID());
		}
		return result;
	}

	@Override
	public boolean isGeneralPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException {
		// A null pool flag counts as general pool, so any dispenser row is either general here or
		// related in isRelatedPoolCustomerGarmentDispenser, never both.
		return queryLong(0, "select count(*) from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ? and NVL(CUSTOMERRELATEDPOOL, 'N') <> 'Y'", customerID) > 0;
	}

	/**
	 * False when the employment has no garment dispenser, when the customer has no dispenser row,
	 * or when the interface starts later.
	 */
	@Override
	public boolean isNoRegularOutscan(long wearerEmploymentID) throws ServerArchipelException {
		// the wearer takes the garments from a garment dispenser whose customer interface has started
		return queryLong(0, "select count(*) from WEAREREMPLOYMENT WE, WEARER W, CUSTOMERGARMENTDISPENSER CGD where WE.WEAREREMPLOYMENT_ID = ? "
				+ "and WE.GARMENTDISPENSER_ID is not null and W.WEARER_ID = WE.WEARER_ID and CGD.CUSTOMER_ID = W.CUSTOMER_ID "
				+ "and NVL(CGD.STARTINTERFACE, SYSDATE) <= SYSDATE", wearerEmploymentID) > 0;
	}

	/**
	 * Only dispensers marked USEDFORPOOL = 'Y' at that delivery point count.
	 */
	@Override
	public boolean isNoRegularOutscanPool(long customerID, long deliveryPointID) throws ServerArchipelException {
		// the pool garments of the delivery point come from a pool garment dispenser of the customer,
		// whose interface has started
		return SqlHelper.queryLong(0, "select count(*) from GARMENTDISPENSER GD, CUSTOMERGARMENTDISPENSER CGD where GD.CUSTOMER_ID = ?"
				+ " and GD.DELIVERYPOINT_ID = ? and GD.USEDFORPOOL = 'Y' and CGD.CUSTOMER_ID = GD.CUSTOMER_ID and NVL(CGD.STARTINTERFACE, SYSDATE) <= SYSDATE",
				customerID, deliveryPointID) > 0;
	}

	@Override
	public boolean isRelatedPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException {
		// Only an explicit 'Y' counts; a null flag is a general pool.
		return queryLong(0, "select count(*) from CUSTOMERGARMENTDISPENSER where CUSTOMER_ID = ? and CUSTOMERRELATEDPOOL = 'Y'", customerID) > 0;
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
				// A null value and a missing row both give the default, so callers cannot tell
				// them apart.
				return rs.wasNull() ? dflt : v;
			}
		} catch (Exception e) {
			// When the handler returns, the method falls through to the default.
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
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * A null value is bound with setNull and Types.NULL, since setObject cannot take a type from
	 * null. The open statement is returned, and its caller closes it.
	 */
	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				stmt.setNull(i + 1, java.sql.Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}
}
