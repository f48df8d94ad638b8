/*
 * Reads and writes the UNIQUEITEMROUTE rows. Each row holds, for one unique item, its last
 * inbound, last outbound and planned outbound route, stop and date. Plain create, store and load
 * go through the inherited delegate. The SQL strings set in the initializer are prepared by the
 * caller and handed to create, store or loadInfo, which bind parameters and read columns by
 * position in the same column order. The other methods run their own statements on the connection
 * from Transaction.getConnection(). These are an update-then-insert for inscans, bulk updates
 * keyed by lists of stops, and calls to PACK_DELIVERYBASICS procedures whose out parameters become
 * a fresh UniqueItemRoute. Most methods catch failures, pass them to
 * ExceptionHandlerServer.handle, and close statements through DbUtils in finally blocks.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 *  The Uniqueitemroute PD class
 */


@Repository
public final class PDUniqueItemRoute
	extends PersistenceDelegate<UniqueItemRoute>
	implements IPDUniqueItemRoute
{
	/**
     * Initialize standard queries 
     */
    {
		// CREATE puts uniqueitem_id first, matching createOrStore, which binds the id as parameter
		// 1 only when creating. The row key is the unique item's own id, not a value generated by
		// the insert.
		CREATE = "insert into UNIQUEITEMROUTE (uniqueitem_id, lastinroute_id, lastoutroute_id, plannedoutroute_id, lastindate, lastoutdate " +
					", plannedoutdate, lastinstop_id, lastoutstop_id, plannedoutstop_id, systemuser_id, timestamp) " +
					"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// STORE moves uniqueitem_id into the WHERE clause as the twelfth parameter, so
		// createOrStore binds it last when updating. The eleven SET columns keep CREATE's order
		// without the key.
		STORE = "update UNIQUEITEMROUTE set lastinroute_id = ?, lastoutroute_id = ?, plannedoutroute_id = ?, lastindate = ?, " +
					" lastoutdate = ?, plannedoutdate = ?, lastinstop_id = ?, lastoutstop_id = ?, plannedoutstop_id = ?, " +
					"systemuser_id = ?, timestamp = ? where uniqueitem_id = ?";
		// loadInfo reads LOAD's column order by position, starting at column 2 after the key.
		// getCollection's positional reads of SELECT * assume the table's columns come in this
		// same order.
		LOAD = "select uniqueitem_id, lastinroute_id, lastoutroute_id, plannedoutroute_id, lastindate, lastoutdate " +
					", plannedoutdate, lastinstop_id, lastoutstop_id, plannedoutstop_id, systemuser_id, timestamp " +
					"from UNIQUEITEMROUTE where uniqueitem_id = ? ";
    	// Deletes by the same key that LOAD and STORE use.
    	REMOVE = "delete from UNIQUEITEMROUTE where uniqueitem_id = ?";

	}


	/**
	 * Returns a dense ArrayList of UniqueItemRoute objects using the provided selection criteria
	 */
	@Override
	public ArrayList<UniqueItemRoute> getCollection(SelectionCriteria sc)
                throws ServerArchipelException {
        // The connection comes from Transaction and is not closed here; only the result set and
        // the statement are closed in finally.
        Connection con = Transaction.getConnection();
		PreparedStatement stmt =  null;
		ResultSet rs = null;
        ArrayList<UniqueItemRoute> al = null;
		try {
			// The always-true 0=0 lets the criteria text be appended with AND whether or not it is
			// the first condition. With no criteria, every row of the table is returned.
			String sqlStatement =
					"SELECT * FROM UNIQUEITEMROUTE " +
					"WHERE 0=0 ";

            // Variables are bound only when a WHERE fragment exists, so criteria that produce no
            // fragment are expected to need no bind values.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
            	sqlStatement = 	sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
            	doBindVariables(stmt, sc);

			rs = stmt.executeQuery();
         	// getFetchSize is only the driver's fetch hint and serves here as the initial
         	// capacity. The list grows past it as rows are added.
         	al = new ArrayList<UniqueItemRoute>(rs.getFetchSize());
			while(rs.next())
			{
				// Columns are read by position: 1 key, 2 lastinroute_id, 4 plannedoutroute_id, 5
				// lastindate, 7 plannedoutdate, 11 systemuser_id, 12 timestamp. The last-out
				// route, the last-out date and the three stop columns are not mapped into the
				// objects built here.
				long uniqueItemId = rs.getLong(1);
				UniqueItemRoute uniqueitemroute = new UniqueItemRoute(uniqueItemId);
				long lastInRouteId = rs.getLong(2);
				// getLong returns 0 for SQL NULL, so wasNull is what separates an absent route
				// from a stored id; an absent route becomes a null reference.
				if (rs.wasNull())
					uniqueitemroute.setLastInRoute(null);
				else
					uniqueitemroute.setLastInRoute(new Route(lastInRouteId));
				long plannedOutRouteId = rs.getLong(4);
				if (rs.wasNull())
					uniqueitemroute.setPlannedOutRoute(null);
				else
					uniqueitemroute.setPlannedOutRoute(new Route(plannedOutRouteId));
				uniqueitemroute.setLastInDate(rs.getDate(5));
				uniqueitemroute.setPlannedOutDate(rs.getDate(7));
				uniqueitemroute.setSystemUserID(rs.getLong(11));
				uniqueitemroute.setTimestamp(rs.getTimestamp(12));
                al.add(uniqueitemroute);
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		 } finally {
			DbUtils.close(rs, stmt);
		}

		// Returns null if an exception occurs before the list is created and the handler returns
		// normally. Otherwise it returns the list, which is empty when nothing matches.
		return al;
	}


    /**
     * Fills po in place from the LOAD query, using a statement the caller prepared and still owns.
     * A missing row raises SQLException with the NO_DATA_FOUND code, and every other failure
     * propagates to the caller.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, UniqueItemRoute po)
		 throws Exception
        {

		ResultSet rs = null;
		try { 
			UniqueItemRoute uniqueitemroute = po;
            // One counter serves first as the bind position and then as the column position. After
            // the id is bound at 1 it holds 2, so reading starts at column 2 (lastinroute_id) and
            // skips the key in column 1.
            int idx = 1;
            stmt.setLong(idx++, uniqueitemroute.getID());
			rs = stmt.executeQuery();
			if(!rs.next())
				throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
            // Each id column is read into the same variable and checked with wasNull right away,
            // since getLong yields 0 for NULL. The reads must follow LOAD exactly: three routes,
            // three dates, three stops, user and timestamp in columns 2 to 12.
            long id = -1;
            id = rs.getLong(idx++);
            if (rs.wasNull())
            	uniqueitemroute.setLastInRoute(null);
            else 
	        	uniqueitemroute.setLastInRoute(new Route(id));
            id = rs.getLong(idx++);
            if (rs.wasNull())
            	uniqueitemroute.setLastOutRoute(null);
            else 
	        	uniqueitemroute.setLastOutRoute(new Route(id));
            id = rs.getLong(idx++);
            if (rs.wasNull())
            	uniqueitemroute.setPlannedOutRoute(null);
            else 
	        	uniqueitemroute.setPlannedOutRoute(new Route(id));
            // getDate already returns null for a NULL column, so the dates need no wasNull check.
            uniqueitemroute.setLastInDate(rs.getDate(idx++ ));
            uniqueitemroute.setLastOutDate(rs.getDate(idx++ ));
            uniqueitemroute.setPlannedOutDate(rs.getDate(idx++ ));
            id = rs.getLong(idx++);
            if (rs.wasNull())
            	uniqueitemroute.setLastInStop(null);
            else 
	        	uniqueitemroute.setLastInStop(new Stop(id));
            id = rs.getLong(idx++);
            if (rs.wasNull())
            	uniqueitemroute.setLastOutStop(null);
            else 
	        	uniqueitemroute.setLastOutStop(new Stop(id));
            id = rs.getLong(idx++);
            if (rs.wasNull())
            	uniqueitemroute.setPlannedOutStop(null);
            else 
	        	uniqueitemroute.setPlannedOutStop(new Stop(id));
            uniqueitemroute.setSystemUserID(rs.getLong(idx++ ));
            uniqueitemroute.setTimestamp(rs.getTimestamp(idx++ ));
          } finally { 
			// Only the result set is closed here; the statement belongs to the caller.
			DbUtils.close(rs); 
		}
	}

	/**
     * Create or update the UNIQUEITEMROUTEs
     * always returns the id of the UNIQUEITEMROUTE.
     */

    public long createOrStore(PreparedStatement stmt, PersistentObject po, 
        long sysUserID, boolean createOperation) 
        throws Exception
    {
       // Bind positions shift by one between the two modes. Create: 1 id, 2-4 routes, 5-7 dates,
       // 8-10 stops, 11 user, 12 timestamp. Store: 1-3 routes, 4-6 dates, 7-9 stops, 10 user, 11
       // timestamp, 12 id in the WHERE clause.
       long id = 0;

       int i=1;
       UniqueItemRoute uniqueitemroute = (UniqueItemRoute)po;
       if(createOperation) stmt.setLong(i++, uniqueitemroute.getID());
       // A missing reference, or one whose id is 0 or less, is written as SQL NULL, so a
       // placeholder object with id 0 is never stored as the number 0.
       if (uniqueitemroute.getLastInRoute() == null || uniqueitemroute.getLastInRoute().getID() <= 0)
           stmt.setNull(i++, Types.NUMERIC);
       else
           stmt.setLong(i++, uniqueitemroute.getLastInRoute().getID());
       if (uniqueitemroute.getLastOutRoute() == null || uniqueitemroute.getLastOutRoute().getID() <= 0)
           stmt.setNull(i++, Types.NUMERIC);
       else
           stmt.setLong(i++, uniqueitemroute.getLastOutRoute().getID());
       if (uniqueitemroute.getPlannedOutRoute() == null || uniqueitemroute.getPlannedOutRoute().getID() <= 0)
           stmt.setNull(i++, Types.NUMERIC);
       else
           stmt.setLong(i++, uniqueitemroute.getPlannedOutRoute().getID());
       // The dates are passed straight through; the object's values, null included, go to the
       // driver as they are.
       stmt.setDate(i++, uniqueitemroute.getLastInDate());
       stmt.setDate(i++, uniqueitemroute.getLastOutDate());
       stmt.setDate(i++, uniqueitemroute.getPlannedOutDate());
       if (uniqueitemroute.getLastInStop() == null || uniqueitemroute.getLastInStop().getID() <= 0)
           stmt.setNull(i++, Types.NUMERIC);
       else
           stmt.setLong(i++, uniqueitemroute.getLastInStop().getID());
       if (uniqueitemroute.getLastOutStop() == null || uniqueitemroute.getLastOutStop().getID() <= 0)
           stmt.setNull(i++, Types.NUMERIC);
       else
           stmt.setLong(i++, uniqueitemroute.getLastOutStop().getID());
       if (uniqueitemroute.getPlannedOutStop() == null || uniqueitemroute.getPlannedOutStop().getID() <= 0)
           stmt.setNull(i++, Types.NUMERIC);
       else
           stmt.setLong(i++, uniqueitemroute.getPlannedOutStop().getID());
       // systemuser_id comes from the argument and timestamp from the current clock. Neither value
       // is taken from the object being saved.
       stmt.setLong(i++, sysUserID);
       stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
       if(!createOperation) stmt.setLong(i++, po.getID());

       // Only an update that affects no row counts as an error here. It is raised with the same
       // NO_DATA_FOUND code that loadInfo uses for a missing row. An insert result is not checked.
       int rows = stmt.executeUpdate();
       if(!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
       }
       // The returned id is the unique item id the object already carried.
       id = uniqueitemroute.getID(); 
       return id;
    }
    
    @Override
    public long create(PreparedStatement stmt, UniqueItemRoute po, 
           long sysUserID) throws Exception
    {
       // Passing true binds the id first and skips the zero-row check.
       return createOrStore(stmt,po,sysUserID, true);
    }
    
    @Override
    public void store(PreparedStatement stmt, UniqueItemRoute po, 
           long sysUserID) throws Exception
    {
       // Passing false binds the id last, so an update that matches no row throws NO_DATA_FOUND.
       createOrStore(stmt,po,sysUserID, false);
    }

	/**
     * Create or update the UNIQUEITEMROUTEs
     */
    @Override
    public void createOrStoreInscan(UniqueItemRoute uniqueitemroute) throws ServerArchipelException {
    	// Saves the row for an inscan without touching lastoutroute_id or lastoutdate. It first
    	// runs an update and runs an insert on the same connection only if that update changed no
    	// row.
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	// This is read before the try block, so anything thrown here bypasses the handler in the
    	// catch below.
    	long sysUserID = getSysUserID();
        try {
        	conn = Transaction.getConnection();
    	       // Bind order: 1 lastinroute, 2 plannedoutroute, 3 lastindate, 4 plannedoutdate, 5-7
    	       // last-in, last-out and planned-out stop, 8 user, 9 timestamp, 10 key.
    	       // lastoutstop_id is overwritten, while the last-out route and date keep their
    	       // stored values.
    	       String STORE_INSCAN = 
                  "update UNIQUEITEMROUTE set lastinroute_id = ?, plannedoutroute_id = ?, lastindate = ?, " +
           					" plannedoutdate = ?, lastinstop_id = ?, lastoutstop_id = ?, plannedoutstop_id = ?, " +
           					"systemuser_id = ?, timestamp = ? " +
           					"  where uniqueitem_id = ?";

            stmt = conn.prepareStatement(STORE_INSCAN);
            int i = 1;
            if (uniqueitemroute.getLastInRoute() == null || uniqueitemroute.getLastInRoute().getID() <= 0)
                stmt.setNull(i++, Types.NUMERIC);
            else
                stmt.setLong(i++, uniqueitemroute.getLastInRoute().getID());
            if (uniqueitemroute.getPlannedOutRoute() == null || uniqueitemroute.getPlannedOutRoute().getID() <= 0)
                stmt.setNull(i++, Types.NUMERIC);
            else
                stmt.setLong(i++, uniqueitemroute.getPlannedOutRoute().getID());
            stmt.setDate(i++, uniqueitemroute.getLastInDate());
            stmt.setDate(i++, uniqueitemroute.getPlannedOutDate());
            if (uniqueitemroute.getLastInStop() == null || uniqueitemroute.getLastInStop().getID() <= 0)
                stmt.setNull(i++, Types.NUMERIC);
            else
                stmt.setLong(i++, uniqueitemroute.getLastInStop().getID());
            if (uniqueitemroute.getLastOutStop() == null || uniqueitemroute.getLastOutStop().getID() <= 0)
                stmt.setNull(i++, Types.NUMERIC);
            else
                stmt.setLong(i++, uniqueitemroute.getLastOutStop().getID());
            if (uniqueitemroute.getPlannedOutStop() == null || uniqueitemroute.getPlannedOutStop().getID() <= 0)
                stmt.setNull(i++, Types.NUMERIC);
            else
                stmt.setLong(i++, uniqueitemroute.getPlannedOutStop().getID());
            stmt.setLong(i++, sysUserID);
            stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, uniqueitemroute.getID());

        	// An update count of 0 means no row exists yet for this unique item, which is the only
        	// case that leads to the insert.
        	int rows = stmt.executeUpdate();
        	
        	// no existing row was updated, so insert a new one
        	if (rows == 0) {
        		// The update statement is closed before the variable is reused, because finally
        		// closes only the statement the variable holds at the end.
        		stmt.close();
        		// Insert order is the key first, then the same nine values in the update's order.
        		// lastoutroute_id and lastoutdate are left out of the column list.
        		String CREATE_INSCAN = 
        			"insert into UNIQUEITEMROUTE (uniqueitem_id, lastinroute_id, plannedoutroute_id, lastindate " +
        				"                            , plannedoutdate, lastinstop_id, lastoutstop_id, plannedoutstop_id, systemuser_id, timestamp)" +
        					" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" ;
        		stmt = conn.prepareStatement(CREATE_INSCAN);
                i = 1;
                stmt.setLong(i++, uniqueitemroute.getID());
                if (uniqueitemroute.getLastInRoute() == null || uniqueitemroute.getLastInRoute().getID() <= 0)
                    stmt.setNull(i++, Types.NUMERIC);
                else
                    stmt.setLong(i++, uniqueitemroute.getLastInRoute().getID());
                if (uniqueitemroute.getPlannedOutRoute() == null || uniqueitemroute.getPlannedOutRoute().getID() <= 0)
                    stmt.setNull(i++, Types.NUMERIC);
                else
                    stmt.setLong(i++, uniqueitemroute.getPlannedOutRoute().getID());
	            // Only lastInDate gets an explicitly typed NULL in the insert. The planned-out
	            // date below is passed as it is.
	            if (uniqueitemroute.getLastInDate()!=null)
	            	stmt.setDate(i++, uniqueitemroute.getLastInDate());
	            else
	            	stmt.setNull(i++, Types.DATE);
                stmt.setDate(i++, uniqueitemroute.getPlannedOutDate());
                if (uniqueitemroute.getLastInStop() == null || uniqueitemroute.getLastInStop().getID() <= 0)
                    stmt.setNull(i++, Types.NUMERIC);
                else
                    stmt.setLong(i++, uniqueitemroute.getLastInStop().getID());
                if (uniqueitemroute.getLastOutStop() == null || uniqueitemroute.getLastOutStop().getID() <= 0)
                    stmt.setNull(i++, Types.NUMERIC);
                else
                    stmt.setLong(i++, uniqueitemroute.getLastOutStop().getID());
                if (uniqueitemroute.getPlannedOutStop() == null || uniqueitemroute.getPlannedOutStop().getID() <= 0)
                    stmt.setNull(i++, Types.NUMERIC);
                else
                    stmt.setLong(i++, uniqueitemroute.getPlannedOutStop().getID());
                stmt.setLong(i++, sysUserID);
                stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));

	            stmt.executeUpdate();

            }
        	
		 } catch  (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		 } finally {
			DbUtils.close(stmt);
		}
	}


    /**
     * Get a unique item route for a unique item, with certainty that was set last out route
     * for that unique item
     * @param uir existing unique item route, or null to create a new one
     * @param uiID id of the unique item
     * @return the unique item route, or null if no route row exists for the unique item
     */
	@Override
	public UniqueItemRoute getUniqueItemRouteLastOutRoute(UniqueItemRoute uir, long uiID) throws ServerArchipelException
	{
		// An object that already carries a last-out route is returned unchanged, with no query. A
		// null argument is replaced by a fresh object, which this method never gives an id.
		if (uir == null)
			uir = new UniqueItemRoute();
		else
			if (uir.getLastOutRoute() != null)
				return uir;
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	try {
    		conn = Transaction.getConnection();
           	String sqlStatement =	
           		"select ur.lastoutroute_id from uniqueitemroute ur\n" +
           		"where ur.uniqueitem_id = ?";
           	stmt = conn.prepareStatement(sqlStatement);
           	stmt.setLong(1, uiID);
           	rs = stmt.executeQuery();
            // With no route row the method returns null, even when the caller passed in an object,
            // so callers must check for null rather than assume their argument comes back.
            if (!rs.next())
            	return null;
            // getLong returns 0 for a NULL column, so an existing row without a last-out route
            // still yields a Route with id 0 rather than a null route.
            uir.setLastOutRoute(new Route(rs.getLong(1)));
        } catch (Exception ex) {
        	ExceptionHandlerServer.handle(ex);
        } finally {
        	DbUtils.close(rs, stmt);
        }

        // If an exception is handled without being rethrown, the object comes back without a
        // last-out route filled by this call.
        return uir;
	}


	
	/**
	 * Method for updating unique items
	 * For the unique items planned out on the given stop:
	 * 	1) update the planned delivery date of the unique items (if requested)
	 * 	2) update Planned Out stop and Planned Out Route on UNIQUITEMROUTE 
	 * Unless the stop is moved, only units still in stock are updated.
	 * @param stopID
	 * @throws ServerArchipelException
	 */
	@Override
	public void updateUniqueItemsForCancelOrMoveStop( long stopID, boolean isMoveStop, 
			long plannedOutRouteId,	long plannedOutStopId, Date plannedOutDate, boolean updatePlannedOutDate
			) throws ServerArchipelException
	{
		// Wraps the single id in a one-element list so that both overloads share the list
		// version's SQL and binding.
		ArrayList stopList = new ArrayList();
		stopList.add(new Stop(stopID));
		updateUniqueItemsForCancelOrMoveStop(stopList, isMoveStop, plannedOutRouteId, plannedOutStopId, 
				plannedOutDate, updatePlannedOutDate);
	}

	/**
	 * Method for updating unique items
	 * For the unique items planned out on the given stops:
	 * 	1) update the planned delivery date of the unique items (if requested)
	 * 	2) update Planned Out stop and Planned Out Route on UNIQUITEMROUTE 
	 * Unless the stops are moved, only units still in stock are updated.
	 * @param stopList
	 * @throws ServerArchipelException
	 */
	@Override
	public void updateUniqueItemsForCancelOrMoveStop(ArrayList stopList, boolean isMoveStop, 
			long plannedOutRouteId,	long plannedOutStopId, Date plannedOutDate, boolean updatePlannedOutDate
			) throws ServerArchipelException
	{
		// A null or empty list returns at once, before any SQL is built with an IN clause that
		// would have no entries.
		if ((stopList == null) || (stopList.size() == 0))
			return;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt =  null;
		String sqlStatement = null;
		try
		{
			// Step 1 must run before step 2. Step 2 rewrites plannedoutstop_id, and step 1's
			// subquery selects items by that column; in the reverse order, step 1 would look for
			// the old stops after they had already been replaced.
			int idx = 1;
			// 1) update the planned delivery date of the unique items
			if (updatePlannedOutDate)
			{
				// Step 1 finds items through route rows whose planned-out stop is in the list.
				// When isMoveStop is false, the extra condition keeps only rows whose lastindate
				// is after lastoutdate, or that have no lastoutdate.
				sqlStatement =
					"UPDATE uniqueitem ui \n" +
					"SET ui.planneddeliverydate = ?, ui.systemuser_id = ?, ui.timestamp = ? \n" +
					"WHERE ui.uniqueitem_id IN ( SELECT uir.uniqueitem_id FROM uniqueitemroute uir \n" +
					"                            WHERE uir.plannedoutstop_id IN (" + getParams(stopList.size()) + ") \n" +
					(isMoveStop ? "" :
					"                                  AND ((uir.lastindate > uir.lastoutdate) OR uir.lastoutdate IS NULL) \n") +	
					"                           ) ";  

				// Step 1 binding: 1 date, 2 user id from the session profile, 3 timestamp, then
				// one stop id per IN entry. With three stops, the ids go to positions 4, 5 and 6.
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setDate(idx++, plannedOutDate);
				stmt.setLong(idx++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
				for (int i = 0; i< stopList.size(); i++)
					stmt.setLong(i + idx, ((Stop)stopList.get(i)).getID());
				idx += stopList.size();
				stmt.executeUpdate();
				// Closed here because the variable is reassigned for step 2, and finally closes
				// only the last statement.
				stmt.close();
			}

			// 2) update Planned Out Route and Planned Out Stop
			sqlStatement =
				"UPDATE uniqueitemroute uir \n" +
				"SET uir.plannedoutroute_id = ?, uir.plannedoutstop_id = ? \n" + 
				(updatePlannedOutDate ? 
				"    , uir.plannedoutdate = ? \n" : "" )+
				"    , uir.systemuser_id = ?, uir.timestamp = ? \n" +
				"WHERE uir.plannedoutstop_id IN (" + getParams(stopList.size()) + ") " +
				(isMoveStop ? "" :
				"\n      AND ((uir.lastindate > uir.lastoutdate) OR uir.lastoutdate IS NULL) " );  
			
			// Step 2 binding: 1 route, 2 stop (each NULL when 0 or less), 3 the planned-out date
			// only when updatePlannedOutDate is set, then user, timestamp and the stop ids. With
			// the date and two stops, the stops sit at 6 and 7; without the date, at 5 and 6.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			if (plannedOutRouteId>0)
				stmt.setLong(idx++, plannedOutRouteId);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			if (plannedOutStopId>0)
				stmt.setLong(idx++, plannedOutStopId);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			// The date is bound only when the SET clause contains it, which keeps the positions
			// aligned with the conditional SQL text.
			if (updatePlannedOutDate)
				stmt.setDate(idx++, plannedOutDate);
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			// Stop i goes to position idx + i, right after the leading parameters.
			for (int i = 0; i< stopList.size(); i++)
				stmt.setLong(i + idx, ((Stop)stopList.get(i)).getID());
			idx += stopList.size();
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			// Only SQLException is caught, so a list element that is not a Stop fails the cast and
			// escapes this method.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

/**
 * For each unique item that is last out on the moved stop and was scanned out with the given packing note
 * (or without packing note), set last out route, last out date and last out stop
 * @param oldLastOutStopID
 * @throws ServerArchipelException
 */
@Override
public void updateUniqueItemsForMoveStop(long oldLastOutStopID, long packingNoteId, long newLastOutRouteId,
	long newLastOutStopId, java.sql.Date newLastOutDate
) throws ServerArchipelException
{
	// Wraps the single stop id in a one-element list and delegates to the list version.
	ArrayList stopList = new ArrayList();
	stopList.add(new Stop(oldLastOutStopID));
	updateUniqueItemsForMoveStop(stopList, packingNoteId, newLastOutRouteId,
			newLastOutStopId, newLastOutDate);
}


/**
 * For each unique item that is last out on one of the moved stops and was scanned out with the given packing note
 * (or without packing note), set last out route, last out date and last out stop
 * @param stopList
 * @throws ServerArchipelException
 */
@Override
public void updateUniqueItemsForMoveStop(ArrayList stopList, long packingNoteId, long newLastOutRouteId,
	long newLastOutStopId, java.sql.Date newLastOutDate
) throws ServerArchipelException
{
	// A null or empty list returns at once, so no IN clause without entries is built.
	if ((stopList == null) || (stopList.size() == 0))
		return;
	Connection con = Transaction.getConnection();
	PreparedStatement stmt =  null;
	String sqlStatement = null;
	try
	{
		int idx = 1;
		// Moves the last-out route, date and stop of route rows whose last-out stop is in the
		// list. Only items with a delivery scan for the given packing note are changed, or with no
		// packing note on the scan when packingNoteId is 0 or less.
		sqlStatement =
			"UPDATE uniqueitemroute uir \n" +
			"SET uir.lastoutroute_id = ?, uir.lastoutdate = ?, uir.lastoutstop_id = ?, " + 
				"uir.systemuser_id = ?, " +
				"uir.timestamp = ? \n" +
			"WHERE uir.lastoutstop_id IN (" + getParams(stopList.size()) + ") \n" +
			"      AND EXISTS (SELECT 1 FROM deliveryscan ds \n" +
			"                  WHERE ds.uniqueitem_link_id = uir.uniqueitem_id \n" +
			"                        AND ds.packingnote_id " +
				(packingNoteId>0 ? " = ? " : " is null ") + ") ";  
		// Binding: 1 route, 2 date, 3 stop, 4 user, 5 timestamp, then the stops, then the packing
		// note last, since its placeholder ends the SQL. With two stops and packing note 77, the
		// stops take 6 and 7, idx becomes 8, and 77 is bound at 8.
		stmt = con.prepareStatement(sqlStatement);
		idx = 1;
		// Route and stop ids are bound as given; non-positive values are not turned into NULL
		// here.
		stmt.setLong(idx++, newLastOutRouteId);
		stmt.setDate(idx++, newLastOutDate);
		stmt.setLong(idx++, newLastOutStopId);
		stmt.setLong(idx++, getSession().getSysUserProfile().getID());
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		for (int i = 0; i< stopList.size(); i++)
			stmt.setLong(i + idx, ((Stop)stopList.get(i)).getID());
		idx += stopList.size();
		// When the SQL uses "is null" no value is bound, which keeps the parameter count equal to
		// the placeholders.
		if (packingNoteId>0)
			stmt.setLong(idx++, packingNoteId);
		
		stmt.executeUpdate();
	}
	catch (SQLException e)
	{
		ExceptionHandlerServer.handle(e);
	}
	finally
	{
		DbUtils.close(stmt);
	}
}


	/**
	 * Determines delivery route and date for non-soil uniquItem scans. param_log is passed on
	 * to the stored procedure.
	 * Set fillLast to true if outputs from stored procedure must be set also to lastOutRoute, lastOutDate.
	 * 
	 * */
	@Override
	public UniqueItemRoute determineDeliveryDateRouteClean(long param_plant_id,
            long param_customer_id,long param_delpoint_id,long param_department_id,
            int param_typeofmerch,Date param_date,long param_plpc_id, long param_distributionpoint_id,
            String param_log, boolean fillLast) throws ServerArchipelException
    {
		// Nine inputs go to positions 1-9, bound as given without mapping to NULL. Five outputs
		// follow at 10-14: four numbers, then a date.
		CallableStatement stmt =  null;
		UniqueItemRoute uir = new UniqueItemRoute();
        try
        {
            Connection conn = Transaction.getConnection();
            stmt = conn.prepareCall("{call PACK_DELIVERYBASICS.determinedeldaterouteclean(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");

            int idx = 1;
            stmt.setLong(idx++, param_plant_id);
            stmt.setLong(idx++, param_customer_id);
            stmt.setLong(idx++, param_delpoint_id);
            stmt.setLong(idx++, param_department_id);
            stmt.setInt(idx++, param_typeofmerch);
            stmt.setDate(idx++, param_date);
            stmt.setLong(idx++, param_plpc_id);
            stmt.setLong(idx++, param_distributionpoint_id);
            stmt.setString(idx++, param_log);

            stmt.registerOutParameter( idx++ , Types.NUMERIC); 
            stmt.registerOutParameter( idx++ , Types.NUMERIC); 
            stmt.registerOutParameter( idx++ , Types.NUMERIC); 
            stmt.registerOutParameter( idx++ , Types.NUMERIC); 
            stmt.registerOutParameter( idx++ , Types.DATE);

            stmt.execute();

            // Position 10 always fills the planned-out route stop and 12 the last-out stop.
            // fillLast decides whether 11, 13 and 14 go to the last-out route, planned route
            // control and last-out date, or to the planned-out route, planned-out route control
            // and planned-out date.
            if (fillLast)
            {
                // Each output is read twice, once for the test and once for the object. A NULL
                // output reads as 0 and so becomes a null reference.
                uir.setPlannedOutRS(stmt.getLong( 10) > 0 ? new RouteStop((stmt.getLong( 10))) : null) ; 
                uir.setLastOutRoute(stmt.getLong( 11) > 0 ? new Route((stmt.getLong( 11))) : null) ; 
                uir.setLastOutStop(stmt.getLong( 12) > 0 ? new Stop((stmt.getLong( 12))) : null) ; 
                uir.setPlannedRouteControl(stmt.getLong( 13) > 0 ? new RouteControl((stmt.getLong( 13))) : null) ; 
                uir.setLastOutDate(stmt.getDate( 14));
            }
            else
            {
                uir.setPlannedOutRS(stmt.getLong( 10) > 0 ? new RouteStop((stmt.getLong( 10))) : null) ; 
                uir.setPlannedOutRoute(stmt.getLong( 11) > 0 ? new Route((stmt.getLong( 11))) : null) ; 
                uir.setLastOutStop(stmt.getLong( 12) > 0 ? new Stop((stmt.getLong( 12))) : null) ; 
                uir.setPlannedOutRouteControl(stmt.getLong( 13) > 0 ? new RouteControl((stmt.getLong( 13))) : null) ; 
                uir.setPlannedOutDate(stmt.getDate( 14));
            }
        }
        catch(Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(stmt);
        }
        // If the handler returns after an exception, the object may come back empty or only partly
        // filled.
        return uir;
    }


	/**
	 * Determines delivery route and date for uniquItem soil scans
	 * 
	 * */
	@Override
	public UniqueItemRoute determineDeliveryDateRouteSoil(long param_plant_id,
            long param_customer_id,long param_delpoint_id,long param_department_id,
            int param_typeofmerch,Date param_date,long param_plpc_id, long param_distributionpoint_id,
            String param_log) throws ServerArchipelException
    {
		// Passes false for fillOnlyPlannedOutDate, so the full set of planned and last-in fields
		// is filled.
		return determineDeliveryDateRouteSoil(
				param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
				param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, 
				param_log, false);
	
	}

	/**
	 * Determines delivery route and date for uniquItem soil scans. Set fillOnlyPlannedOutDate to true if 
	 * only the planned out date is needed.
	 * 
	 * */
	@Override
	public UniqueItemRoute determineDeliveryDateRouteSoil(long param_plant_id,
           long param_customer_id,long param_delpoint_id,long param_department_id,
           int param_typeofmerch,Date param_date,long param_plpc_id, long param_distributionpoint_id,
           String param_log, 
           boolean fillOnlyPlannedOutDate) throws ServerArchipelException
   {
		CallableStatement stmt =  null;
		UniqueItemRoute uir = new UniqueItemRoute();
		int idx = 1;
		int outParamIdx = idx;
		
		try
		{
		   Connection conn = Transaction.getConnection();
		   stmt = conn.prepareCall("{call PACK_DELIVERYBASICS.DETERMINEDELDATEROUTESOIL(?, ?, ?, ?, ?, ?, ?, ?, ?, " +
		                                                                      "?, ?, ?, ?, ?, " +
				                                                      "?, ?, ?, ?, ?)}");
		   
		   // Plant, delivery point, department, plpc and distribution point ids of 0 or less are
		   // sent as NULL. Customer, type of merchandise, date and log string are sent as given.
		   if (param_plant_id>0)
			   stmt.setLong(idx++, param_plant_id);
		   else
			   stmt.setNull(idx++, Types.NUMERIC);

		   stmt.setLong(idx++, param_customer_id);
		   
		   if (param_delpoint_id > 0) 
			   stmt.setLong(idx++, param_delpoint_id);
		   else
			   stmt.setNull(idx++, Types.NUMERIC);
		   
		   if (param_department_id > 0) 
			   stmt.setLong(idx++, param_department_id);
		   else
			   stmt.setNull(idx++, Types.NUMERIC);
		   
		   stmt.setInt(idx++, param_typeofmerch);
		   stmt.setDate(idx++, param_date);

		   if (param_plpc_id>0)
			   stmt.setLong(idx++, param_plpc_id);
		   else
			   stmt.setNull(idx++, Types.NUMERIC);

		   if (param_distributionpoint_id > 0)
			   stmt.setLong(idx++, param_distributionpoint_id);
		   else
			   stmt.setNull(idx++, Types.NUMERIC);

		   stmt.setString(idx++, param_log);
		    

		   // Nine inputs leave outParamIdx at 10, the first of ten outputs at positions 10-19.
		   outParamIdx = idx;
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.DATE);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.DATE);
		   
		   stmt.execute();
		   
		   if (!fillOnlyPlannedOutDate)
		   {
			   // The prefix ++ in each condition moves the index before it is read. The value
			   // expression then reuses the same index, because Java evaluates the condition
			   // first. Mapping: 10 last-in route, 11 planned route stop, 12 planned route
			   // control, 13 last-in stop, 14 last-in date, 15 planned-out route, 16 planned-out
			   // route stop, 17 planned-out route control, 18 planned-out stop.
			   uir.setLastInRoute(stmt.getLong( outParamIdx) > 0 ? new Route(stmt.getLong( outParamIdx)) : null); 
			   uir.setPlannedRS(stmt.getLong( ++outParamIdx ) > 0 ? new RouteStop(stmt.getLong( outParamIdx)) : null) ; 
			   uir.setPlannedRouteControl(stmt.getLong( ++outParamIdx) > 0 ? new RouteControl(stmt.getLong( outParamIdx)) : null); 
			   uir.setLastInStop(stmt.getLong( ++outParamIdx ) > 0 ? new Stop(stmt.getLong( outParamIdx)) : null) ; 
			   // The bare increment moves from 13 to 14 so that the date read with a
			   // post-increment lands on the right slot and leaves the index at 15.
			   outParamIdx++;
			   uir.setLastInDate(stmt.getDate( outParamIdx++ )); 
			   uir.setPlannedOutRoute(stmt.getLong( outParamIdx) > 0 ? new Route(stmt.getLong( outParamIdx)) : null) ; 
			   uir.setPlannedOutRS(stmt.getLong( ++outParamIdx ) > 0 ? new RouteStop(stmt.getLong( outParamIdx)) : null) ; 
			   uir.setPlannedOutRouteControl(stmt.getLong( ++outParamIdx ) > 0 ? new RouteControl((stmt.getLong( outParamIdx))) : null) ; 
			   uir.setPlannedOutStop(stmt.getLong( ++outParamIdx ) > 0 ? new Stop(stmt.getLong( outParamIdx)) : null) ; 
			   outParamIdx++;
		   }
		   // The planned-out date is read in both modes from the fixed position 19, the last
		   // output. Changing the number of inputs shifts this slot and the literal with it.
		   uir.setPlannedOutDate(stmt.getDate( 19)); 
		}
		catch(Exception ex)
		{
		   ExceptionHandlerServer.handle(ex);
		}
		finally
		{
		   DbUtils.close(stmt);
		}
		return uir;
   }


	/**
	 * Determines delivery date and stop for PWB soil
	 * 
	 * */
	@Override
	public UniqueItemRoute determineDeliveryDatePWBSoil(long param_plant_id,
           long param_customer_id,long param_delpoint_id,long param_department_id,
           Date param_date,long param_distributionpoint_id,
           String param_log, 
           boolean fillOnlyPlannedOutDate) throws ServerArchipelException
   {
		CallableStatement stmt =  null;
		UniqueItemRoute uir = new UniqueItemRoute();
		int idx = 1;
		int outParamIdx = idx;
		
		try
		{
		   Connection conn = Transaction.getConnection();
		   // Seven inputs go to positions 1-7, and ten outputs follow at 8-17.
		   stmt = conn.prepareCall("{call PACK_DELIVERYBASICS.DETERMINEDELDATEPWBSOIL(?, ?, ?, ?, ?, ?, ?, " +
                           "?, ?, ?, ?, ?, ?, " +
		                                                              "?, ?, ?, ?)}");
		   
		   if (param_plant_id>0)
			   stmt.setLong(idx++, param_plant_id);
		   else
			   stmt.setNull(idx++, Types.NUMERIC);

		   stmt.setLong(idx++, param_customer_id);
		   
		   if (param_delpoint_id > 0) 
			   stmt.setLong(idx++, param_delpoint_id);
		   else
			   stmt.setNull(idx++, Types.NUMERIC);
		   
		   if (param_department_id > 0) 
			   stmt.setLong(idx++, param_department_id);
		   else
			   stmt.setNull(idx++, Types.NUMERIC);
		   
		   
		   stmt.setDate(idx++, param_date);
		   
		   if (param_distributionpoint_id > 0)
			   stmt.setLong(idx++, param_distributionpoint_id);
		   else
			   stmt.setNull(idx++, Types.NUMERIC);

		   stmt.setString(idx++, param_log);
		    
		   // outParamIdx is 8 here. The outputs use the same layout as the soil call: 8 last-in
		   // route through 16 planned-out stop, then the date at 17.
		   outParamIdx = idx;
		   
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.DATE);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.DATE);
		   
		   stmt.execute();
		   
		   if (!fillOnlyPlannedOutDate)
		   {
			   uir.setLastInRoute(stmt.getLong( outParamIdx) > 0 ? new Route(stmt.getLong( outParamIdx)) : null); 
			   uir.setPlannedRS(stmt.getLong( ++outParamIdx ) > 0 ? new RouteStop(stmt.getLong( outParamIdx)) : null) ; 
			   uir.setPlannedRouteControl(stmt.getLong( ++outParamIdx) > 0 ? new RouteControl(stmt.getLong( outParamIdx)) : null); 
			   uir.setLastInStop(stmt.getLong( ++outParamIdx ) > 0 ? new Stop(stmt.getLong( outParamIdx)) : null) ; 
			   outParamIdx++;
			   uir.setLastInDate(stmt.getDate( outParamIdx++ )); 
			   uir.setPlannedOutRoute(stmt.getLong( outParamIdx) > 0 ? new Route(stmt.getLong( outParamIdx)) : null) ; 
			   uir.setPlannedOutRS(stmt.getLong( ++outParamIdx ) > 0 ? new RouteStop(stmt.getLong( outParamIdx)) : null) ; 
			   uir.setPlannedOutRouteControl(stmt.getLong( ++outParamIdx ) > 0 ? new RouteControl((stmt.getLong( outParamIdx))) : null) ; 
			   uir.setPlannedOutStop(stmt.getLong( ++outParamIdx ) > 0 ? new Stop(stmt.getLong( outParamIdx)) : null) ; 
			   outParamIdx++;
		   }
		   // After the outputs are registered, idx is 18, so idx-1 reads the planned-out date at
		   // 17.
		   uir.setPlannedOutDate(stmt.getDate( idx-1)); 
		   // A NULL planned-out date is replaced by the current time as a java.sql.Date.
		   if (uir.getPlannedOutDate()==null)
			   uir.setPlannedOutDate(new Date(System.currentTimeMillis()));
		   // The stop number is looked up for the planned-out stop when one is set, otherwise for
		   // the planned-out route stop. With fillOnlyPlannedOutDate true, this method sets
		   // neither field.
		   if (uir.getPlannedOutStop()!=null)
		   {
			   uir.getPlannedOutStop().setStopNumber(ABSUtil.toInt(selectOneColumnGeneric(
						"select stopnumber from stop where stop_id = " + uir.getPlannedOutStop().getID()) , 0));
		   }
		   else if (uir.getPlannedOutRS()!=null)
		   {
			   uir.getPlannedOutRS().setStopNumber(ABSUtil.toInt(selectOneColumnGeneric(
			   	"select stopnumber from routestop where routestop_id = " + uir.getPlannedOutRS().getID()), 0));
		   }
		}
		catch(Exception ex)
		{
		   ExceptionHandlerServer.handle(ex);
		}
		finally
		{
		   DbUtils.close(stmt);
		}
		return uir;
   }

	/**
	 * Checks whether a unique item route exists for the unique item
	 * @param uniqueItemID
	 * @return true if a route row exists
	 */
	@Override
	public boolean existsUniqueItemRouteForUI(long uniqueItemID) throws ServerArchipelException
	{
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    long packingNoteID = -1;
	    try
	    {
	        conn = Transaction.getConnection();
	        String sqlStatement = 	    	
	            "select uir.uniqueitem_id\n" +
	            "  from uniqueitemroute uir\n" +
	            " where uir.uniqueitem_id = ?\n";
	        stmt = conn.prepareStatement(sqlStatement);
	        stmt.setLong(1, uniqueItemID);
	        rs = stmt.executeQuery();
	        // Any row for the key is enough to answer true.
	        if(rs.next())
	            return true;
	    }
	    catch(SQLException ex)
	    {
	        // After the handler returns, a SQL error yields false, the same answer as a missing
	        // row.
	        ExceptionHandlerServer.handle(ex);
	        return false;
	    }
	    finally
	    {
	        DbUtils.close(rs, stmt);
	    }
        return false;
	}

    /**
     * Get Return Route Information from plant to distributionpoint
     * @param lastInDate 
     * @param distributionPointID 
     */
	@Override
	public UniqueItemRoute getReturnRouteInfoForPickUpDateAndDistributionPoint(long plantID, java.sql.Date lastInDate, long distributionPointID) throws ServerArchipelException
	{
		CallableStatement stmt =  null;
		UniqueItemRoute uir = new UniqueItemRoute();
		int idx = 1;
		int outParamIdx = idx;
		
		try
		{
		   Connection conn = Transaction.getConnection();
		   // Four inputs come first: plant, last-in date, distribution point and a fixed string.
		   // Ten outputs follow at positions 5-14.
		   stmt = conn.prepareCall("{call PACK_DELIVERYBASICS.DETERMINEDELDATEDISTRIBPOINT(?, ?, ?, ?," +
		                                                                      "?, ?, ?, " +
				                                                      "?, ?, ?, ?, ?, ?, ?)}");
		   
		   stmt.setLong(idx++, plantID);
		   stmt.setDate(idx++, lastInDate);
		   stmt.setLong(idx++, distributionPointID);
		   // The fourth input is a constant string passed unchanged to the procedure.
		   stmt.setString(idx++, "Y");
		   outParamIdx = idx;
		   
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.DATE);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.NUMERIC);
		   stmt.registerOutParameter( idx++ , Types.DATE);

		   stmt.execute();
		   
		   // Position 5 gives the last-in route. Adding 5 jumps to 10, so outputs 6-9 are
		   // registered but not read. Then 10 is the planned-out route, 11 the route stop, 12 the
		   // route control, 13 the stop and 14 the date.
		   uir.setLastInRoute(stmt.getLong( outParamIdx) > 0 ? new Route(stmt.getLong( outParamIdx)) : null); 
		   outParamIdx = outParamIdx + 5; 
		   uir.setPlannedOutRoute(stmt.getLong( outParamIdx) > 0 ? new Route(stmt.getLong( outParamIdx)) : null) ; 
		   uir.setPlannedOutRS(stmt.getLong( ++outParamIdx ) > 0 ? new RouteStop(stmt.getLong( outParamIdx)) : null) ; 
		   uir.setPlannedOutRouteControl(stmt.getLong( ++outParamIdx ) > 0 ? new RouteControl((stmt.getLong( outParamIdx))) : null) ; 
		   uir.setPlannedOutStop(stmt.getLong( ++outParamIdx ) > 0 ? new Stop(stmt.getLong( outParamIdx)) : null) ; 
		   outParamIdx++;
		   uir.setPlannedOutDate(stmt.getDate( outParamIdx)); 
		}
		catch(Exception ex)
		{
		   ExceptionHandlerServer.handle(ex);
		}
		finally
		{
		   DbUtils.close(stmt);
		}
		// If the handler returns after an exception, the object may come back empty or only partly
		// filled.
		return uir;

	}



    
}
