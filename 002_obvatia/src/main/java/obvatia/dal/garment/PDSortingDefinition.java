/*
 * Reads and writes SORTINGDEFINITION rows, which tie a sort field, priority, stack-change flag and
 * descending flag to a customer or plant. The constructor fills the SQL strings that the inherited
 * PDPOSequence code uses. Create and store both go through createOrStore, which binds columns in
 * the order of those strings and, on a duplicate-key error, retries with a priority from
 * getNextFreePriority. getCollection and loadInfo map rows back into SortingDefinition objects
 * column by column. updateSortingDefinitionsStack moves the stack-change flag within one plant or
 * customer.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.SortingDefinition;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSortingDefinition extends PDPOSequence<SortingDefinition> implements IPDSortingDefinition {

	/**
	 * Hands the insert, update and delete SQL to the superclass and also sets the inherited
	 * statement fields; LOCK_AND_GET_UPD_INFO reads user and timestamp with FOR UPDATE, so the row
	 * stays locked until the transaction ends.
	 */
	public PDSortingDefinition() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * The connection belongs to the current Transaction and is not closed here; only the result
	 * set and statement are closed.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			boolean hasORDERBASEDSORTING = false;
			// If the module lookup throws, the module counts as absent, so the filter below still
			// applies.
			try {
				hasORDERBASEDSORTING = AppServer.getInstance().hasModule("ORDERBASEDSORTING");
			} catch (Exception e) {
				hasORDERBASEDSORTING = false;
			}
	    // Without the ORDERBASEDSORTING module, rows whose sort field is 12 are left out; the base
	    // query ends in "where 0=0" so that each added clause can start with AND.
	    if (!hasORDERBASEDSORTING)
				sqlStatement = sqlStatement.concat(" AND SORTFIELD != 12 ");
			String sqlWhere = getSQLWhere(sc);
			// The order by priority clause is added only together with a where clause, and
			// variables are bound only in that same case; with no criteria the database decides
			// the row order.
			if (sqlWhere != null)
				sqlStatement =
					sqlStatement.concat(" AND " + sqlWhere + " order by priority");
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size is only a starting capacity; the list grows as rows are read.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1); // to know the record id
				// Column 1 was already read as the id, so reading starts at column 2
				// (CUSTOMER_ID); the index order must match the select list in getSQLSelectAll.
				int index = 1;
				index++; // skip getting id
				SortingDefinition sortingdefinition = new SortingDefinition(id);
				long id1 = rs.getLong(index++);
				// getLong returns 0 for a NULL column, so wasNull decides whether a reference is
				// set; for example, a NULL CUSTOMER_ID gives a null customer rather than
				// Customer(0).
				if (rs.wasNull()) {
					sortingdefinition.setCustomer(null);
				} else {
					sortingdefinition.setCustomer(new Customer(id1));
				}
				long id2 = rs.getLong(index++);
				if (rs.wasNull()) {
					sortingdefinition.setPlant(null);
				} else {
					sortingdefinition.setPlant(new Plant(id2));
				}
				sortingdefinition.setSequenceNumber(rs.getShort(index++));
				sortingdefinition.setSortfield(rs.getInt(index++));
				// Flags are stored as 'Y' or 'N'; any other value, including NULL, reads as false.
				sortingdefinition.setStackChange("Y".equals(rs.getString(index++)));
				sortingdefinition.setSystemUserID(rs.getLong(index++));
				sortingdefinition.setTimestamp(rs.getTimestamp(index++));
				sortingdefinition.setSortDescending("Y".equals(rs.getString(index++)));
				al.add(sortingdefinition);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;

	}

	/**
	 * Fills an existing object from the LOAD statement, binding its id as the only parameter and
	 * reading columns in the same order as getCollection.
	 */
	public void loadInfo(PreparedStatement stmt, SortingDefinition po) throws Exception {
		int index = 1;
		SortingDefinition sortingdefinition = (SortingDefinition) po;
		stmt.setLong(1, sortingdefinition.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// When no row matches, an SQLException with NO_DATA_FOUND as its vendor code is
			// thrown; the result set is closed either way.
			if (rs.next()) {
				index = 2;
				long id3 = rs.getLong(index++);
				if (rs.wasNull()) {
					sortingdefinition.setCustomer(null);
				} else {
					sortingdefinition.setCustomer(new Customer(id3));
				}
				long id4 = rs.getLong(index++);
				if (rs.wasNull()) {
					sortingdefinition.setPlant(null);
				} else {
					sortingdefinition.setPlant(new Plant(id4));
				}
				sortingdefinition.setSequenceNumber(rs.getShort(index++));
				sortingdefinition.setSortfield(rs.getInt(index++));
				sortingdefinition.setStackChange("Y".equals(rs.getString(index++)));
				sortingdefinition.setSystemUserID(rs.getLong(index++));
				sortingdefinition.setTimestamp(rs.getTimestamp(index++));
				sortingdefinition.setSortDescending("Y".equals(rs.getString(index++)));
			} else 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * On create, parameter 1 is a fresh id and the columns follow from parameter 2; on store, the
	 * same columns start at parameter 1 and the id is bound last for the where clause. Returns the
	 * new id on create, or 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
		throws SQLException,
		    ServerArchipelException {
		long id = 0;
		int index = 1;
		SortingDefinition sortingdefinition = (SortingDefinition) po;
		if (createOperation) {
			try {
				// Any failure to get the next id is rethrown as an SQLException with a message
				// from the resource bundle; the new id is written back to the object before it is
				// bound.
				id = getTableNextID(Transaction.getConnection(), "SORTINGDEFINITION");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			sortingdefinition.setID(id);
			stmt.setLong(index++, sortingdefinition.getID());
		}
		// A missing customer or plant is bound as a NUMERIC NULL; index is advanced after the
		// if/else so both branches use the same position.
		if (sortingdefinition.getCustomer() == null) {
			stmt.setNull(index, java.sql.Types.NUMERIC);
		} else
			stmt.setLong(index, sortingdefinition.getCustomer().getID());
		index++;
		if (sortingdefinition.getPlant() == null) {
			stmt.setNull(index, java.sql.Types.NUMERIC);
		} else
			stmt.setLong(index, sortingdefinition.getPlant().getID());
		index++;
		// The sequence number goes into PRIORITY; this bind order matches both the insert and the
		// update column lists, with STACKCHANGE and SORTDESCENDING before SYSTEMUSER_ID.
		stmt.setInt(index++, sortingdefinition.getSequenceNumber());
		stmt.setInt(index++, sortingdefinition.getSortfield());
		stmt.setString(index++, sortingdefinition.isStackChange() ? "Y" : "N");
		stmt.setString(index++, sortingdefinition.isSortDescending() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The timestamp written is the current time, not the one held by the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index++, po.getID());

		try { 
			stmt.executeUpdate();
		} catch(SQLException sqle) {
			try {
				// Only a duplicate-key error leads to a retry; any other SQLException is rethrown
				// into the handler below.
				if(sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX) 
				throw sqle;

				// PRIORITY is parameter 4 when the id leads the insert and parameter 3 in the
				// update, so only that one is rebound before the statement runs again; for
				// example, a clash on 2 in a scope holding 1, 2 and 4 retries with 3.
				stmt.setInt(createOperation?4:3, getNextFreePriority(Transaction.getConnection(), sortingdefinition));
				stmt.executeUpdate();
			} catch (Exception e) { ExceptionHandlerServer.handle(e); }
		}

		return id;
	}

	/**
	 * Finds the lowest value p+1 where some row has priority p and no row has p+1, within the same
	 * customer and/or plant as the given definition. With priorities 1, 2 and 4 the candidates are
	 * 2, 3 and 5; 2 is taken, so the first remaining candidate, 3, is returned. With no rows in
	 * scope it returns 1.
	 */
	public int getNextFreePriority(Connection conn, PersistentObject po) throws ServerArchipelException {
		SortingDefinition sortingDefinition = (SortingDefinition) po;		
		PreparedStatement stmt = null; ResultSet rs = null;
		try {
			String sql1 = "select sd.priority + 1 from sortingdefinition sd where 1=1 ";
			String sql2 = " and not exists (select 1 from sortingdefinition sd1 where sd1.priority = sd.priority + 1 ";

  		// Each scope condition on the outer query is mirrored in the subquery and bound below in
  		// the same order, customer before plant.
  		if (sortingDefinition.getCustomer() != null) {
	  		sql1 = sql1 + "and sd.customer_id = ? ";
	  		sql2 = sql2 + "and sd1.customer_id = sd.customer_id ";
	  	}

	  	if (sortingDefinition.getPlant() != null) {
	  		sql1 = sql1 + "and sd.plant_id = ? ";
	  		sql2 = sql2 + "and sd1.plant_id = sd.plant_id ";	  	
	  	}

			stmt = conn.prepareStatement(sql1+sql2+") order by 1");

			int index = 1;
  		if (sortingDefinition.getCustomer() != null) {
	  		stmt.setLong(index++, sortingDefinition.getCustomer().getID());
	  	}

	  	if (sortingDefinition.getPlant() != null) {
	  		stmt.setLong(index++, sortingDefinition.getPlant().getID());
	  	}

			rs = stmt.executeQuery();
			if (!rs.next()) return 1;
			return rs.getInt(1);
		} catch (Exception e) { ExceptionHandlerServer.handle(e); } finally { DbUtils.close(rs, stmt);}
		// Reached only if the handler returns without throwing, in which case 1 is returned.
		return 1;
	}

	public long create(PreparedStatement stmt, SortingDefinition po, long sysUserID)
		throws SQLException,
		        ServerArchipelException {
		return createOrStore(stmt, (PersistentObject) po, sysUserID, true);
	}

	/**
	 * The parent id is not used; the call goes straight to the three-argument create.
	 */
	protected long create(PreparedStatement stmt, long parentID, SortingDefinition po, long sysUserID) 
		throws SQLException, ServerArchipelException {
		return create(stmt, po, sysUserID);
	}

	public void store(PreparedStatement stmt, SortingDefinition po, long sysUserID) 
		throws SQLException, ServerArchipelException {
		createOrStore(stmt, po, sysUserID, false);
	}

	protected void store(PreparedStatement stmt, long parentID, SortingDefinition po, long sysUserID) 
		throws SQLException, ServerArchipelException {
		store(stmt, po, sysUserID);
	}

	/**
	 * Passes -1 as the parent id to the inherited storeAll, the same value getParentID returns.
	 */
	public void storeAllSortingDefinitions(ArrayList<SortingDefinition> objectList) throws ServerArchipelException {
		super.storeAll(-1, objectList);
	}

	/**
	 * Returns null for every parent id.
	 */
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		return null;
	}

	protected String getErrorMessage(PersistentObject po) {
		return "error ";
	}

	protected long getParentID(PersistentObject po) {
		return -1;
	}

	/**
	 * Clears STACKCHANGE on the flagged row in the definition's plant, or in its customer when the
	 * plant is null, so the customer must be set in that case. The scalar subquery expects at most
	 * one flagged row in that scope.
	 */
	@Override
	public void updateSortingDefinitionsStack(PersistentObject po) throws
		ServerArchipelException {
		SortingDefinition sortingDefinition = (SortingDefinition) po;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sql = null;
			if (sortingDefinition.getPlant() != null) {
				sql =
					"update SORTINGDEFINITION set STACKCHANGE = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ? and SORTINGDEFINITION_ID=(select SORTINGDEFINITION_ID from SORTINGDEFINITION where PLANT_ID=? and STACKCHANGE='Y')";
			} else {
				sql =
					"update SORTINGDEFINITION set STACKCHANGE = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? and SORTINGDEFINITION_ID=(select SORTINGDEFINITION_ID from SORTINGDEFINITION where CUSTOMER_ID=? and STACKCHANGE='Y')";
			}
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			if (sortingDefinition.getPlant() != null) {
				stmt.setLong(3, sortingDefinition.getPlant().getID());
				stmt.setLong(4, sortingDefinition.getPlant().getID());
			} else {
				stmt.setLong(3, sortingDefinition.getCustomer().getID());
				stmt.setLong(4, sortingDefinition.getCustomer().getID());
			}
			stmt.execute();
			// If the given definition was not flagged, the statement is closed, the object is
			// reloaded, and it is stored with the flag set, so the flag moves to this definition.
			if (!sortingDefinition.isStackChange()) {
				stmt.close();
				loadInfo(sortingDefinition, true);
				sortingDefinition.setStackChange(true);
				store(sortingDefinition);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Maps the five supported property names to columns; any other name throws
	 * IllegalArgumentException, and a null name fails on equals.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("plant")) return "plant_id";
		if (property.equals("customer")) return "customer_id";
		if (property.equals("priority")) return "priority";
		if (property.equals("sortfield")) return "sortfield";
		if (property.equals("stackChange")) return "stackChange";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The column order here is the order in which getCollection reads the columns.
	 */
	private static String getSQLSelectAll() {
		return "select SORTINGDEFINITION_ID, CUSTOMER_ID, PLANT_ID, PRIORITY, SORTFIELD, STACKCHANGE, SYSTEMUSER_ID, TIMESTAMP, SORTDESCENDING from SORTINGDEFINITION where 0=0 ";
	}

	private static String getSQLSelectOneRecord() {
		return "select SORTINGDEFINITION_ID, CUSTOMER_ID, PLANT_ID, PRIORITY, SORTFIELD, STACKCHANGE, SYSTEMUSER_ID, TIMESTAMP, SORTDESCENDING from SORTINGDEFINITION where SORTINGDEFINITION_ID = ? ";
	}

	/**
	 * createOrStore binds these nine columns in exactly this order, id first.
	 */
	private static String getSQLInsert() {
		return "insert into SORTINGDEFINITION (SORTINGDEFINITION_ID, CUSTOMER_ID, PLANT_ID, PRIORITY, SORTFIELD, STACKCHANGE, SORTDESCENDING,"
			+ "  SYSTEMUSER_ID, TIMESTAMP) values ( " + getParams(9) + " )";
	}

	/**
	 * Same columns as the insert without the id, which is bound last as the where parameter.
	 */
	private static String getSQLUpdate() {
		return "update SORTINGDEFINITION set CUSTOMER_ID = ?, PLANT_ID = ?, PRIORITY = ?, SORTFIELD = ?, STACKCHANGE = ?, SORTDESCENDING = ?, SYSTEMUSER_ID = ?, "
			+ " TIMESTAMP = ? "
			+ " where SORTINGDEFINITION_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from SORTINGDEFINITION where SORTINGDEFINITION_ID=? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from SORTINGDEFINITION where SORTINGDEFINITION_ID = ? for update ";
	}
}
