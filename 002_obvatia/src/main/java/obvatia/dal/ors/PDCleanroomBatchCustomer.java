/*
 * Maps rows of the CLEANROOMBATCHCUSTOMER table to CleanroomBatchCustomer objects and back. Each
 * row ties a cleanroom batch to a distribution point link, a delivery date, an optional route and
 * an optional required sterilization date. The constructor copies the SQL built by the private
 * static builders into the inherited statement fields. create and store both run through
 * createOrStore, while getCollection and loadInfo read rows by column position in the order those
 * builders select. The other methods are single-query lookups that join this table with content,
 * link, customer, route and box tables and return ids, flags, DTOs or partly filled objects.
 * Methods that prepare their own statements take the connection from Transaction.getConnection(),
 * close their result set and statement in finally, and hand SQL failures to an exception handler,
 * falling back to null, -1, false or an empty list if the handler returns.
 */
package obvatia.dal.ors;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.dto.ors.DTOPackingNoteForCleanroomBatch;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCleanroomBatchCustomer 
	extends PersistenceDelegate<CleanroomBatchCustomer>
	implements IPDCleanroomBatchCustomer 
{
	/**
	 * Used only by loadDetails, which asks it to load the related data of the record's
	 * distribution point.
	 */
	private IPDDistributionPoint pdDistrPoint;
	
    /**
     * Fills the inherited statement fields with the SQL built below. The placeholder order in each
     * text must match the binding order in createOrStore and loadInfo: the insert takes the ID
     * first, the update takes it last, and the single-record select takes it as its only
     * parameter.
     */
    public PDCleanroomBatchCustomer() { 
    	CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

	@Override
	public ArrayList<CleanroomBatchCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanroomBatchCustomer> al = null;
	
		try { 
			String sqlStatement = getSQLSelectAll();
			// The base select ends in "where 0=0", so any criteria clause can be appended with "
			// AND " without checking whether a WHERE already exists.
			String sqlWhere = this.getSQLWhere(sc);
			if ( sqlWhere != null ) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
		
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a criteria clause was appended; with no clause the
			// statement has no placeholders to fill.
			if ( sqlWhere != null ) {
				doBindVariables(stmt, sc); 
			}
		
			rs = stmt.executeQuery();
			// The fetch size is used only as the initial list capacity; the list still grows as
			// rows are added.
			al = new ArrayList<CleanroomBatchCustomer>(rs.getFetchSize());
		
			while(rs.next()) {
				// The column index restarts at 1 for every row and follows the column order of
				// getSQLSelectAll, so adding or reordering a selected column means changing this
				// sequence too.
				int index = 1;
			
				CleanroomBatchCustomer cleanroombatchcustomer = new CleanroomBatchCustomer(rs.getLong(index++));
			
				cleanroombatchcustomer.setCleanroomBatch(new CleanroomBatch(rs.getLong(index++)));
			
				cleanroombatchcustomer.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
			
				cleanroombatchcustomer.setDeliveryDate(rs.getDate(index++));
			
				// getLong returns 0 for a NULL route, so wasNull is what tells "no route" apart
				// from route 0; without a route the record keeps whatever route the constructor
				// gave it.
				long id = rs.getLong(index++);
				if (!rs.wasNull()) {
					cleanroombatchcustomer.setDeliveryRoute(new Route(id));
				}
			
				java.sql.Date sterilizationDate = rs.getDate(index++);
				if (rs.wasNull()) {
					cleanroombatchcustomer.setRequiredSterilizationDate(null);
				} else {
					cleanroombatchcustomer.setRequiredSterilizationDate(sterilizationDate);
				}
			
				cleanroombatchcustomer.setSystemUserID(rs.getLong(index++));
			
				cleanroombatchcustomer.setTimestamp(rs.getTimestamp(index++));
			
				al.add(cleanroombatchcustomer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);		
		}
		return al;
	}

     
     
    @Override
    public void loadInfo(PreparedStatement stmt, CleanroomBatchCustomer cleanroombatchcustomer) throws Exception {
    
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(1, cleanroombatchcustomer.getID());
            rs = stmt.executeQuery();
            if ( !rs.next() ) 
            	  throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		
            // Column 1 is the ID, which the record already holds, so reading starts at column 2.
            index = 2;
                           
            cleanroombatchcustomer.setCleanroomBatch(new CleanroomBatch(rs.getLong(index++)));
            
            cleanroombatchcustomer.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
            
            cleanroombatchcustomer.setDeliveryDate(rs.getDate(index++));
            
            long id = rs.getLong(index++);
            // The route is set to null explicitly because this method can refill an object that
            // already carried a route from an earlier load.
            if (rs.wasNull()) {
            	cleanroombatchcustomer.setDeliveryRoute(null);
            } else {
            	cleanroombatchcustomer.setDeliveryRoute(new Route(id));
            }
            
            java.sql.Date sterilizationDate = rs.getDate(index++);
            if (rs.wasNull()) {
            	cleanroombatchcustomer.setRequiredSterilizationDate(null);
            } else {
            	cleanroombatchcustomer.setRequiredSterilizationDate(sterilizationDate);
            }
            
            cleanroombatchcustomer.setSystemUserID(rs.getLong(index++));
            
            cleanroombatchcustomer.setTimestamp( rs.getTimestamp(index++));

           
        } finally {
            if (rs != null) rs.close();
        }
    
    }
     
    @Override
    public void loadDetails(CleanroomBatchCustomer cleanroombatchcustomer) throws ServerArchipelException {
		if( cleanroombatchcustomer.getDistributionPoint() != null )	this.pdDistrPoint.loadRelatedInfo( cleanroombatchcustomer.getDistributionPoint() );
		if( cleanroombatchcustomer.getDeliveryRoute() != null )	genericLoad( cleanroombatchcustomer.getDeliveryRoute() );
	}     
     

	/**
	 * Binds and runs the insert or update for one record and returns the new ID on create, or 0 on
	 * store. On create the binding runs ID=1, batch=2, distribution point=3, delivery date=4,
	 * route=5, sterilization date=6, user=7, timestamp=8, matching the insert's eight
	 * placeholders. On store it runs batch=1 through timestamp=7 and the ID=8 for the WHERE
	 * clause. The batch and distribution point must be non-null because their IDs are read
	 * unconditionally.
	 */
	public long createOrStore(
		PreparedStatement stmt, 
		CleanroomBatchCustomer cleanroombatchcustomer, 
		long sysUserID, 
		boolean createOperation) throws Exception {
		
		long id = 0;
		int index = 1;      
	        
		if (createOperation) {
			try {
			    // The next ID is drawn from the table's counter before the insert and written back
			    // into the object, so the caller sees the ID even though the insert does not
			    // return it. Any failure here is rethrown as an SQLException with a localized
			    // message.
			    id = this.getTableNextID(Transaction.getConnection(), "CLEANROOMBATCHCUSTOMER");
			} catch( Exception ex ) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			} 
			cleanroombatchcustomer.setID(id);
			stmt.setLong(1, cleanroombatchcustomer.getID());
			// Moves the binding index past the ID so the shared column binding below starts at
			// parameter 2 on create and at parameter 1 on store.
			index++;
		}
		
		stmt.setLong(index++, cleanroombatchcustomer.getCleanroomBatch().getID());
		stmt.setLong(index++, cleanroombatchcustomer.getDistributionPoint().getID());	        
		stmt.setDate(index++, cleanroombatchcustomer.getDeliveryDate());

		if (cleanroombatchcustomer.getDeliveryRoute() == null)
            stmt.setNull(index++, java.sql.Types.NUMERIC);
		else 
     	    stmt.setLong(index++, cleanroombatchcustomer.getDeliveryRoute().getID());
     	
     	if (cleanroombatchcustomer.getRequiredSterilizationDate() == null) 
     		stmt.setNull(index++,java.sql.Types.DATE);
     	else 
     		stmt.setDate( index++, cleanroombatchcustomer.getRequiredSterilizationDate());

     	stmt.setLong(index++, sysUserID);	       
        // The stored timestamp is the current server time at the moment of writing, not the
        // timestamp held by the object, and the object is not updated with it.
        stmt.setTimestamp( index++, new Timestamp(System.currentTimeMillis()));
	    if (!createOperation) stmt.setLong(index++, cleanroombatchcustomer.getID());
	    	        
     	int rows = stmt.executeUpdate();
     	// Only the update is checked for affected rows: zero rows means the ID no longer exists,
     	// and NO_DATA_FOUND is raised; the insert's row count is not inspected.
     	if (!createOperation) {
	        	if (rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
     	}
     	return id;
         
	}        
	 
 
	@Override
	public long create(
			PreparedStatement stmt, 
			CleanroomBatchCustomer cleanroombatchcustomer, 
			long sysUserID) throws Exception {
		// Always takes the create path, so the record receives a freshly drawn ID that is also
		// returned.
		return createOrStore(stmt, cleanroombatchcustomer, sysUserID, true);    	
	}
      
    @Override
    public void store(
    		PreparedStatement stmt, 
    		CleanroomBatchCustomer cleanroombatchcustomer, 
    		long sysUserID) throws Exception {
	    // Takes the update path; the record's own ID selects the row, and a missing row ends in
	    // NO_DATA_FOUND.
	    createOrStore(stmt, cleanroombatchcustomer, sysUserID, false);
    }
    
 
    @Override
    public CleanroomBatchCustomer getCleanroomBatchCustomer(
    		long distribPointId, 
    		long cleanRoomBatchId, 
    		long deliveryRouteId,
    		java.sql.Date deliveryDate
    		) throws ServerArchipelException {
    	
		String sqlStatement = 	
	                   "\tSELECT CRBCUST.CLEANROOMBATCHCUSTOMER_ID " + 
					   "FROM CLEANROOMBATCHCUSTOMER CRBCUST " +					   
			           "WHERE CRBCUST.DISTRIBUTIONPOINT_LINK_ID = ? AND CRBCUST.DELIVERYDATE = ?" + 
		               "\n" +
			           "AND CRBCUST.CLEANROOMBATCH_ID = ? AND NVL( CRBCUST.DELIVERYROUTE_ID, 0) = ?";
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();
		CleanroomBatchCustomer crbcust = null;
		long id = -1;
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distribPointId);
			stmt.setDate(2, deliveryDate);
			stmt.setLong(3, cleanRoomBatchId); 
			// Both -1 and 0 stand for "no route": a call with deliveryRouteId -1 binds 0 and then
			// matches rows whose DELIVERYROUTE_ID is NULL.
			stmt.setLong(4, deliveryRouteId == -1 ? 0 : deliveryRouteId); 
			rs = stmt.executeQuery();
			if ( rs.next() ) {
				id = rs.getLong(1);
				crbcust = new CleanroomBatchCustomer(id);
				this.loadInfo(crbcust);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
	    } finally {
	    	DbUtils.close(rs, stmt);		
	    } 
        return crbcust;
    }
   

        
    /**
     * Column order here is what getCollection's index counter relies on. The trailing "where 0=0"
     * lets callers append criteria with " AND ".
     */
    private static String getSQLSelectAll() { 
		return
		" select" +
		" CLEANROOMBATCHCUSTOMER_ID" +   
		", CLEANROOMBATCH_ID" +    
		", DISTRIBUTIONPOINT_LINK_ID" +    
		", DELIVERYDATE" +    
		", DELIVERYROUTE_ID" +    
		", REQUIREDSTERILIZATIONDATE" +    
		", SYSTEMUSER_ID" +    
		", TIMESTAMP" +    
		"  from CLEANROOMBATCHCUSTOMER " +
  		" where 0=0" ;
     	
    }
 
    /**
     * Same columns and order as getSQLSelectAll, restricted to one ID; loadInfo binds that ID as
     * parameter 1 and starts reading at column 2.
     */
    private static String getSQLSelectOneRecord() {
		return
		" select" +
		" CLEANROOMBATCHCUSTOMER_ID" +    
		", CLEANROOMBATCH_ID" +    
		", DISTRIBUTIONPOINT_LINK_ID" +    
		", DELIVERYDATE" +    
		", DELIVERYROUTE_ID" +    
		", REQUIREDSTERILIZATIONDATE" +    
		", SYSTEMUSER_ID" +    
		", TIMESTAMP" +    
		"  from CLEANROOMBATCHCUSTOMER " +
		" where CLEANROOMBATCHCUSTOMER_ID = ? ";

    }
 
    /**
     * Eight columns with getParams(8) supplying their placeholders; createOrStore binds the ID
     * first on create.
     */
    private static String getSQLInsert() {
		return
		" insert into CLEANROOMBATCHCUSTOMER " +
		" (CLEANROOMBATCHCUSTOMER_ID" +    
		", CLEANROOMBATCH_ID" +    
		", DISTRIBUTIONPOINT_LINK_ID" +    
		", DELIVERYDATE" +    
		", DELIVERYROUTE_ID" +    
		", REQUIREDSTERILIZATIONDATE" +    
		", SYSTEMUSER_ID" +    
		", TIMESTAMP" +    
   		" )  values ( " + getParams(8) + " )" 
   		;

    }
 
    /**
     * Seven SET placeholders followed by the ID in the WHERE clause, the order createOrStore
     * follows on store.
     */
    private static String getSQLUpdate(){
		return
		" update CLEANROOMBATCHCUSTOMER " +
		" set " +
		" CLEANROOMBATCH_ID = ?" +    
		", DISTRIBUTIONPOINT_LINK_ID = ?" +    
		", DELIVERYDATE = ?" +    
		", DELIVERYROUTE_ID = ?" +
		",REQUIREDSTERILIZATIONDATE = ?" +    
		", SYSTEMUSER_ID = ?" +    
		", TIMESTAMP = ?" +    
 		"  where CLEANROOMBATCHCUSTOMER_ID = ? ";

    }

    private static String getSQLDelete() {
		return  " delete from CLEANROOMBATCHCUSTOMER where CLEANROOMBATCHCUSTOMER_ID = ? ";
    }
    
    /**
     * Locks the row with FOR UPDATE and reads the user and timestamp columns that createOrStore
     * rewrites on every create and store.
     */
    private static String getLockAndGetUpdateInfo() {
		return  " select SYSTEMUSER_ID, TIMESTAMP from CLEANROOMBATCHCUSTOMER where CLEANROOMBATCHCUSTOMER_ID = ? for update ";
    }
 
    @Override
    public String getDBColumnByProperty(String property){
		if ( property.equals("CLEANROOMBATCH") ){
			return "CLEANROOMBATCH_ID" ;         
		}
		if ( property.equals("DISTRIBUTIONPOINT") ){
			return "DISTRIBUTIONPOINT_LINK_ID" ;         
		}
		throw new IllegalArgumentException( "Wrong property : "  + property );
    }

    /**
     * Gets CleanroomBatchCustomer id for CleanroomBatchContent for parameters,
     * or -1 if none is found
     * 
     * @throws ServerArchipelException
     */
	@Override
	public long getCleanroomBatchCustomerIdForCBContent(
			long cleanroomBatchContentId) throws ServerArchipelException {

		
		// The inner join also yields no row, and so -1, when the content row points at a customer
		// record that does not exist.
		String sqlStatement = 	  
		"\t\tselect CRBCUST.CLEANROOMBATCHCUSTOMER_ID " +
		"\t\t\tfrom CLEANROOMBATCHCONTENT CRBCONT " +
		"\t\t\tjoin  CLEANROOMBATCHCUSTOMER CRBCUST on CRBCONT.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID " +
		"\t\t\twhere CRBCONT.CLEANROOMBATCHCONTENT_ID = ?";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchContentId);

			rs = stmt.executeQuery();

			if (!rs.next())	{
				// -1 is returned both when nothing is found and, if the handler returns, after an
				// SQL failure, so callers cannot tell the two apart.
				return -1L;
			}
			return rs.getLong(1);
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
			return -1L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
     * Gets CleanroomBatchCustomer id for CleanroomBatchCountContent for parameters,
     * or -1 if none is found
     * 
     * @throws ServerArchipelException
     */
	@Override
	public long getCleanroomBatchCustomerIdForCBCountContent(
			long cleanroomBatchCountContentId) throws ServerArchipelException {

		
		// Same shape as the content lookup above, but it starts from the count-content table and
		// its own ID column.
		String sqlStatement = 	  
		"\t\tselect CRBCUST.CLEANROOMBATCHCUSTOMER_ID " +
		"\t\t\tfrom CLEANROOMBATCHCOUNTCONTENT CRBCONT " +
		"\t\t\tjoin  CLEANROOMBATCHCUSTOMER CRBCUST on CRBCONT.CLEANROOMBATCHCUSTOMER_ID = CRBCUST.CLEANROOMBATCHCUSTOMER_ID " +
		"\t\t\twhere CRBCONT.CLEANROOMBATCHCOUNTCONTENT_ID = ?";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchCountContentId);

			rs = stmt.executeQuery();

			if (!rs.next())	{
				return -1L;
			}
			return rs.getLong(1);
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
			return -1L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
    /**
     * Check is there are CleanroomBatchContent records linked to CleanroombatchCustomer with parameter cleanroomBatchCustomerId
     * 
     * @param cleanroomBatchCustomerId CleanroomBatchCustomer ID
     * @return 
     * 		true if exist any CleanroomBatchContent records linked the parameter CleanroombatchCustomer, otherwise false
     * 
     * @throws ServerArchipelException
     */
    @Override
    public boolean existCleanRoomBatchContentLinkedToCleanroombatchCustomer(long cleanroomBatchCustomerId) throws ServerArchipelException {

        // count(1) without GROUP BY always returns exactly one row, so the answer comes from the
        // count being above zero; the empty-result branch below is only a guard.
        String sqlStatement =   "select count(1) " +
        						"from CLEANROOMBATCHCONTENT CRBCONT " +
                                " where CRBCONT.CLEANROOMBATCHCUSTOMER_ID = ?";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchCustomerId);

            rs = stmt.executeQuery();

            if (!rs.next())	{
                return false;
            }
            return rs.getLong(1) > 0;
        } catch (SQLException se) {
            ExceptionHandlerServer.handle(se);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Check is there are CleanroomBatchCountContent records linked to CleanroombatchCustomer with parameter cleanroomBatchCustomerId
     * 
     * @param cleanroomBatchCustomerId CleanroomBatchCustomer ID
     * @return 
     * 		true if exist any CleanroomBatchCountContent records linked the parameter CleanroombatchCustomer, otherwise false
     * 
     * @throws ServerArchipelException
     */
    @Override
    public boolean existCleanRoomBatchCountContentLinkedToCleanroombatchCustomer(long cleanroomBatchCustomerId) throws ServerArchipelException {

        // Same count test as the content check above, applied to the count-content table.
        String sqlStatement =   "select count(1) from CLEANROOMBATCHCOUNTCONTENT CRBCOUNTCONT " +
        						" \t    where CRBCOUNTCONT.CLEANROOMBATCHCUSTOMER_ID = ?";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cleanroomBatchCustomerId);

            rs = stmt.executeQuery();

            if (!rs.next())	{
                return false;
            }
            return rs.getLong(1) > 0;
        } catch (SQLException se) {
            ExceptionHandlerServer.handle(se);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

	@Override
	public long getUnique(CleanroomBatchCustomer cleanroomBatchCustomer)
			throws ServerArchipelException {

		if (cleanroomBatchCustomer == null) {
			return -1;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long id = -1;

		try {
			String sqlStatement =
				"select CBC.CLEANROOMBATCHCUSTOMER_ID " + 
				"  from CLEANROOMBATCHCUSTOMER CBC " +
				" where CBC.CLEANROOMBATCH_ID = ? " +
				"   and CBC.DISTRIBUTIONPOINT_LINK_ID = ? " +  
				"   and CBC.DELIVERYDATE = ? " +  
				"   and NVL(DELIVERYROUTE_ID, 0) = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchCustomer.getCleanroomBatch().getID());
			stmt.setLong(2, cleanroomBatchCustomer.getDistributionPoint().getID());
			stmt.setDate(3, cleanroomBatchCustomer.getDeliveryDate());
			// A missing route is bound as 0 to meet NVL(DELIVERYROUTE_ID, 0): a record with no
			// route matches only stored rows whose route is NULL or 0.
			stmt.setLong(4, cleanroomBatchCustomer.getDeliveryRoute()!=null?cleanroomBatchCustomer.getDeliveryRoute().getID():0);
			rs = stmt.executeQuery();

			if (rs.next()) {
				id = rs.getLong(1);
			}	
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return id;
	}
	
	@Override
	public boolean existsCustomerInBatch( 
			long cleanroomBatchID, 
			long customerId) {

		String sqlStatement =
			"select 1   from CLEANROOMBATCHCUSTOMER CBCUST                                     " +
			"join DISTRIBUTIONPOINT_LINK DP                                           " +
			"on CBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_LINK_ID   " +
			"join DEPARTMENT_LINK DEP                                                 " +
			"on DP.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_LINK_ID                    " +
			"join CUSTOMER_LINK CUST                                                  " +
			"on DEP.CUSTOMER_LINK_ID = CUST.CUSTOMER_LINK_ID                     " +
			"where CUST.CUSTOMER_LINK_ID = ?                                          " +
			"and CBCUST.CLEANROOMBATCH_ID = ?                                    ";


		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();
		try { 
			stmt = con.prepareStatement(sqlStatement);
			// Binding order follows the WHERE clause, customer first and batch second, which is
			// the reverse of the parameter order.
			stmt.setLong(1, customerId);
			stmt.setLong(2, cleanroomBatchID);
			rs = stmt.executeQuery();
			if ( rs.next() ) {
				return true;
			}
		} catch (SQLException se) {
			// Unlike the other methods, failures here go to ExceptionHandler, and the method
			// returns false if that handler returns.
			ExceptionHandler.handle(se);
		} finally {
			DbUtils.close(rs, stmt);      
		}
		return false;
	}

	@Override
	public List<DTOPackingNoteForCleanroomBatch> getDeliveryDateAndRouteForCleanroomBatch(long cleanroomBatchId) 
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOPackingNoteForCleanroomBatch> cleanroomBatchDataForPNList = new ArrayList<DTOPackingNoteForCleanroomBatch>();

		try {
			String sqlStatement = 			
			" select CBCUST.DISTRIBUTIONPOINT_LINK_ID, CBCUST.DELIVERYDATE, CBCUST.DELIVERYROUTE_ID, CBCUST.CLEANROOMBATCHCUSTOMER_ID " +
			" from CLEANROOMBATCHCUSTOMER CBCUST " +
			" where CBCUST.CLEANROOMBATCH_ID = ? "; 
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchId);
			rs = stmt.executeQuery();

			while (rs.next()) {
				DTOPackingNoteForCleanroomBatch cleanroomBatchData = new DTOPackingNoteForCleanroomBatch();
				cleanroomBatchData.setDistributionPointLink(new DistributionPointLink(rs.getLong(1)));
				cleanroomBatchData.setDeliveryDate(rs.getDate(2));
				long routeID = rs.getLong(3);
				// A NULL route leaves the DTO's route null rather than Route(0).
				if (rs.wasNull()) {
					cleanroomBatchData.setRouteForDeliveryDate(null);
				} else {
					cleanroomBatchData.setRouteForDeliveryDate(new Route(routeID));
				}
				cleanroomBatchData.setCleanroomBatchCustomer(new CleanroomBatchCustomer(rs.getLong(4)));
				cleanroomBatchDataForPNList.add(cleanroomBatchData);
			}
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return cleanroomBatchDataForPNList;
	}

	@Override
	public DTOPackingNoteForCleanroomBatch fillDataForDateRouteAndCleanroomBatch(
			long cleanroomBatchID, DTOPackingNoteForCleanroomBatch dateAndRouteForCleanroomBatch) 
					throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DepartmentLink> departmentList = new ArrayList<DepartmentLink>();
		List<DistributionPointLink> distributionPointList = new ArrayList<DistributionPointLink>();
		List<CustomerLink> customerLinkList = new ArrayList<CustomerLink>();
		List<DeliveryPointLink> deliveryPointLink = new ArrayList<DeliveryPointLink>();

		try {
			String sqlStatement = 
					" select CBCUST.DISTRIBUTIONPOINT_LINK_ID, DPL.DEPARTMENT_LINK_ID, DL.CUSTOMER_LINK_ID, DPOINT.DELIVERYPOINT_LINK_ID " +
					"from CLEANROOMBATCHCUSTOMER     CBCUST, " + 
					" DISTRIBUTIONPOINT_LINK     DPL, " + 
					" DEPARTMENT_LINK            DL, " + 
					" DELIVERYPOINT_LINK         DPOINT " + 
					"where DPL.DISTRIBUTIONPOINT_LINK_ID = CBCUST.DISTRIBUTIONPOINT_LINK_ID " +
					"and DPL.DEPARTMENT_LINK_ID = DL.DEPARTMENT_LINK_ID " +
					"and DL.CUSTOMER_LINK_ID = DPOINT.CUSTOMER_LINK_ID " +
					"and CBCUST.DELIVERYDATE = ? " +
					"and CBCUST.DELIVERYROUTE_ID = ? " +
					"and CBCUST.CLEANROOMBATCH_ID = ? " +
					"group by CBCUST.DISTRIBUTIONPOINT_LINK_ID,       " +
					"DPL.DEPARTMENT_LINK_ID,       " +
					"DL.CUSTOMER_LINK_ID,       " +
					"DPOINT.DELIVERYPOINT_LINK_ID";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, dateAndRouteForCleanroomBatch.getDeliveryDate());
			stmt.setLong(2, dateAndRouteForCleanroomBatch.getRouteForDeliveryDate().getID());
			stmt.setLong(3, cleanroomBatchID);

			rs = stmt.executeQuery();
			while (rs.next()) {
				distributionPointList.add(new DistributionPointLink(rs.getLong(1)));
				departmentList.add(new DepartmentLink(rs.getLong(2)));
				customerLinkList.add(new CustomerLink(rs.getLong(3)));
				deliveryPointLink.add(new DeliveryPointLink(rs.getLong(4)));
			}

			// GROUP BY removes only identical four-column rows, so each list can still repeat an
			// entry: two distribution points under one department add that department link twice.
			// Each list is therefore passed through ABSUtil.removeDuplicates before it is stored.
			distributionPointList = ABSUtil.removeDuplicates(ABSUtil.fromListToArrayList(distributionPointList));
			departmentList = ABSUtil.removeDuplicates(ABSUtil.fromListToArrayList(departmentList));
			customerLinkList = ABSUtil.removeDuplicates(ABSUtil.fromListToArrayList(customerLinkList));
			deliveryPointLink = ABSUtil.removeDuplicates(ABSUtil.fromListToArrayList(deliveryPointLink));
			dateAndRouteForCleanroomBatch.setDistributionPointsForCleanroomBatch(distributionPointList);
			dateAndRouteForCleanroomBatch.setDepartmentsForCleanroomBatch(departmentList);
			dateAndRouteForCleanroomBatch.setCustomersForCleanroomBatch(customerLinkList);
			dateAndRouteForCleanroomBatch.setDeliveryPointForCleanroomBatch(deliveryPointLink);

		}  catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return dateAndRouteForCleanroomBatch;
	}

	@Override
	public Map<Date, Long> getRouteAndDateForUniqueItem(long cleanroomBatchId,	UniqueItem uniqueItem) 
					throws ServerArchipelException{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Map<Date,Long> routeAndDateForUniqueItem = null;

		String sqlStmtUpdate =
			"  select CBC.DELIVERYDATE, CBC.DELIVERYROUTE_ID" +
			"\t\tfrom CLEANROOMBATCHCUSTOMER CBC" +
			"\t\twhere CBC.CLEANROOMBATCH_ID = ? " + 
			"\t \tand CBC.DISTRIBUTIONPOINT_LINK_ID = "+
			"   (select WE.DISTRIBUTIONPOINT_ID "+
			"   from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE   " +  
			"\twhere UINP.UNIQUEITEM_ID = ? "+
			"    and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID)" + 
			"\t\t\torder by CBC.DELIVERYDATE asc";

		try {
			stmt = con.prepareStatement(sqlStmtUpdate);
			int index = 1;
			stmt.setLong(index++, cleanroomBatchId);
			stmt.setLong(index++, uniqueItem.getID());

			rs = stmt.executeQuery();

			// Only the first row is used, and because of the ascending sort that is the earliest
			// delivery date. A NULL route arrives as 0 through getLong.
			if (rs.next()) {

				routeAndDateForUniqueItem = new HashMap<Date,Long>();
				routeAndDateForUniqueItem.put(rs.getDate(1), rs.getLong(2));
			}
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return routeAndDateForUniqueItem;

	}

	@Override
	public List<DistributionPoint> getDistributionPointsForBatch(
			long cleanroomBatchId) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DistributionPoint> distributionPointList = new ArrayList<DistributionPoint>();

		try {
			String sqlStatement = 			
			" select DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME " + 
			" from  CLEANROOMBATCHCUSTOMER CBC, " + 
			" DISTRIBUTIONPOINT_LINK DPL, " +
			" DEPARTMENT_LINK        DL, " +
			" DISTRIBUTIONPOINT      DP, " +
			" DEPARTMENT             D, " +
			" CUSTOMER               C " +
			"where CBC.CLEANROOMBATCH_ID = ? " +
			"and CBC.DISTRIBUTIONPOINT_LINK_ID = DPL.DISTRIBUTIONPOINT_LINK_ID " +
			"and DPL.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID " +
			"and DPL.DEPARTMENT_LINK_ID = DL.DEPARTMENT_LINK_ID " +
			"and DL.DEPARTMENT_ID = D.DEPARTMENT_ID " +
			"and C.CUSTOMER_ID = D.CUSTOMER_ID";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, cleanroomBatchId);
			rs = stmt.executeQuery();

			while (rs.next()) {
				// The index follows the nine selected columns: three for the distribution point,
				// three for the department and three for the customer.
				int index = 1;
				DistributionPoint distributionPoint = new DistributionPoint(rs.getLong(index++));
				distributionPoint.setDistributionPointNumber(rs.getLong(index++));
				distributionPoint.setDescription(rs.getString(index++));
				distributionPoint.setDepartment(new Department(rs.getLong(index++)));
				distributionPoint.getDepartment().setNumber(rs.getLong(index++));
				distributionPoint.getDepartment().setDescription(rs.getString(index++));
				distributionPoint.getDepartment().setCustomer(new Customer(rs.getLong(index++)));
				distributionPoint.getDepartment().getCustomer().setNumber(rs.getLong(index++));
				distributionPoint.getDepartment().getCustomer().setName(rs.getString(index++));
				distributionPointList.add(distributionPoint);
			}
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return distributionPointList;
	}

	@Override
	public DTOCleanroomBatchContent getBatchInfoForBoxNumber(
			long cleanroomBatchId, int boxNumber) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = 			
			" select DP.DISTRIBUTIONPOINT_ID, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, CBC.DELIVERYDATE, R.ROUTENUMBER " + 
			" from CLEANROOMBATCHCUSTOMER CBC, " + 
			"DISTRIBUTIONPOINT_LINK DPL, " +
			"DEPARTMENT_LINK        DL, " +
			"DISTRIBUTIONPOINT      DP, " +
			"DEPARTMENT             D, " +
			"CUSTOMER               C, " +
			"ROUTE                  R, " +
			"CLEANROOMBATCHPKBOX BOX " +
			"where BOX.BOXNUMBER = ? " + 
			"and BOX.CLEANROOMBATCH_ID = ? " + 
			"and R.ROUTE_ID = CBC.DELIVERYROUTE_ID " +
			"and CBC.CLEANROOMBATCHCUSTOMER_ID = BOX.CLEANROOMBATCHCUSTOMER_ID " +
			"and CBC.DISTRIBUTIONPOINT_LINK_ID = DPL.DISTRIBUTIONPOINT_LINK_ID " +
			"and DPL.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID " +
			"and DPL.DEPARTMENT_LINK_ID = DL.DEPARTMENT_LINK_ID " +
			"and DL.DEPARTMENT_ID = D.DEPARTMENT_ID " +
			"and C.CUSTOMER_ID = D.CUSTOMER_ID";
			stmt = con.prepareStatement(sqlStatement);

			// The int box number is bound with setLong, which widens it without loss.
			stmt.setLong(1, boxNumber);
			stmt.setLong(2, cleanroomBatchId);
			rs = stmt.executeQuery();
			if (!rs.next()) return null;

			int index = 1;
			DTOCleanroomBatchContent dtoCleanroomBatchContent = new DTOCleanroomBatchContent();
			// The consumption point ID is filled with the distribution point ID from column 1.
			dtoCleanroomBatchContent.setConsPointID(rs.getLong(index++));
			dtoCleanroomBatchContent.setDepartmentID(rs.getLong(index++));
			dtoCleanroomBatchContent.setDepartmentNo(rs.getLong(index++));
			dtoCleanroomBatchContent.setDepartmentName(rs.getString(index++));
			dtoCleanroomBatchContent.setCustomerID(rs.getLong(index++));
			dtoCleanroomBatchContent.setCustomerNumber(rs.getLong(index++));
			dtoCleanroomBatchContent.setCustomerName(rs.getString(index++));
			dtoCleanroomBatchContent.setDeliveryDate(rs.getDate(index++));
			dtoCleanroomBatchContent.setRouteNumber(rs.getInt(index++));
			return dtoCleanroomBatchContent;

		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	@Override
	public Date getSterilizationDateIfRequired(long cleanroomBatchId, long distributionPointId) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStmtUpdate =
			" select CBCUST.REQUIREDSTERILIZATIONDATE " +
			" from CLEANROOMBATCHCUSTOMER CBCUST " +
			" where CBCUST.CLEANROOMBATCH_ID = ? "+ 
			" and CBCUST.DISTRIBUTIONPOINT_LINK_ID = ? ";

		try {
			stmt = con.prepareStatement(sqlStmtUpdate);
			int index = 1;
			stmt.setLong(index++, cleanroomBatchId);
			stmt.setLong(index++, distributionPointId);

			rs = stmt.executeQuery();

			if (!rs.next()) return null;
			return rs.getDate(1);
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;

	}

	@Override
	public CleanroomBatchCustomer getCleanroombatchCustomerForPoolItem(
			long cleanroomBatchId, long distribPointId, long productId,
			long fm, long size, String container) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CleanroomBatchCustomer cleanroomBatchCustomer = null;
		long id = -1;
		
		try {
			String sqlStatement = 
				"select CRBCUST.CLEANROOMBATCHCUSTOMER_ID from CLEANROOMBATCHCOUNTCONTENT CRBCC " +
				"join CLEANROOMBATCHCUSTOMER CRBCUST on CRBCUST.CLEANROOMBATCHCUSTOMER_ID = CRBCC.CLEANROOMBATCHCUSTOMER_ID " + 
				"join CLEANROOMBATCH CB on CB.CLEANROOMBATCH_ID = CRBCUST.CLEANROOMBATCH_ID " +
				"where CB.CLEANROOMBATCH_ID = ? " +
				"and CRBCUST.DISTRIBUTIONPOINT_LINK_ID = ? " +
				"and CRBCC.PRODUCT_LINK_ID = ? " +
				"and CRBCC.FINISHINGMETHOD_ID = ? " +
				"and CRBCC.SIZEDEFINITION_LINK_ID = ? " +
				"And CRBCC.CUSTOMERCONTAINER = ? ";
			stmt = con.prepareStatement(sqlStatement);

			// The six parameters are bound in the order of the WHERE clause. The container is
			// compared with "=", so a null container never matches.
			stmt.setLong(1, cleanroomBatchId);
			stmt.setLong(2, distribPointId);
			stmt.setLong(3, productId);
			stmt.setLong(4, fm);
			stmt.setLong(5, size);
			stmt.setString(6, container);
			rs = stmt.executeQuery();
			if (rs.next()) {
				id = rs.getLong(1);
				cleanroomBatchCustomer = new CleanroomBatchCustomer(id);
				this.load(cleanroomBatchCustomer);
			}
		} catch (SQLException se) {
			ExceptionHandlerServer.handle(se);
		} finally {
			DbUtils.close(rs, stmt);
		} 
		return cleanroomBatchCustomer;
	}
	
}
