/*
 * Reads and writes rows of the BACKORDERALLOCATIONWOL table, each linking a back-order execution
 * to a stock reservation per grade with a stock type, allocated quantity, sequence number and
 * audit user and timestamp. The constructor hands the base persistence delegate its insert,
 * update, delete, single-row load and lock statements, and the create, store and loadInfo
 * callbacks bind or read columns in the exact placeholder order of those statements. The other
 * methods run their own SQL on the connection from Transaction, pass any exception to
 * ExceptionHandlerServer and close statements and result sets in finally blocks. Most readers
 * build BackOrderAllocationWOL objects whose related execution and reservation hold only an ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderAllocationWOL;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDBackOrderAllocationWOL extends PersistenceDelegate<BackOrderAllocationWOL>
	implements IPDBackOrderAllocationWOL
{
	
	/**
	 * The inherited statement fields are filled once here, so every later create, store, remove,
	 * load or lock call through the base class uses these strings; their placeholder order must
	 * stay in step with createOrStore and loadInfo.
	 */
	public PDBackOrderAllocationWOL()
	{
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
	
	/**
	 * Returns the allocations matching the criteria, newest sequence number first, with the
	 * related execution and reservation created from their IDs only and not loaded.
	 */
	@Override
	public ArrayList<BackOrderAllocationWOL> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<BackOrderAllocationWOL> al = null;
        try
        {
            // The base query ends in "where 0=0", so a criteria clause can always be appended with
            // " AND " whether or not it is present.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            sqlStatement = sqlStatement.concat(" ORDER BY SEQUENCENUMBER DESC ");
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a where clause was produced, since the bare base query
            // has no placeholders.
            if(sqlWhere != null)
                doBindVariables(stmt, sc);
            rs = stmt.executeQuery();

            long id;
            // The fetch size is only a capacity hint for the list, not the row count.
            al = new ArrayList<BackOrderAllocationWOL>(rs.getFetchSize());
            int index;
            while(rs.next()) {
                id = rs.getLong(1);
                // Column 1 is the ID read above, so reading starts at column 2 and follows the
                // select order: execution, reservation, stock type, quantity, sequence, user,
                // timestamp.
                index = 1;
                index++;
                BackOrderAllocationWOL backorderallocationwol = new BackOrderAllocationWOL(id);
                backorderallocationwol.setBackOrderExecutionWOL(new BackOrderExecutionWOL(rs.getLong(index++)));
                backorderallocationwol.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(index++)));
                backorderallocationwol.setStockType(rs.getInt(index++));
                backorderallocationwol.setQuantityAllocated(rs.getInt(index++));
                backorderallocationwol.setSequenceNumber(rs.getInt(index++));
                backorderallocationwol.setSystemUserID(rs.getLong(index++));
                backorderallocationwol.setTimestamp(rs.getTimestamp(index++));
                al.add(backorderallocationwol);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
        
        return al;
    }
	
	/**
	 * Fills an existing object from the single-row load statement, binding its ID as the only
	 * parameter.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, BackOrderAllocationWOL backorderallocationwol) throws Exception
    {
        int index = 1;
        ResultSet rs = null;
        try
        {
            stmt.setLong(1, backorderallocationwol.getID());
            rs = stmt.executeQuery();
            // No matching row is reported as an SQLException carrying the NO_DATA_FOUND code, so
            // callers see a missing record as an error and not as an empty object.
            if(!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            // In the select list SEQUENCENUMBER comes before SYSTEMUSER_ID, unlike the insert and
            // update lists, so the read order here differs from the bind order in createOrStore.
            index = 2;
            backorderallocationwol.setBackOrderExecutionWOL(new BackOrderExecutionWOL(rs.getLong(index++)));
            backorderallocationwol.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(index++)));
            backorderallocationwol.setStockType(rs.getInt(index++));
            backorderallocationwol.setQuantityAllocated(rs.getInt(index++));
            backorderallocationwol.setSequenceNumber(rs.getInt(index++));
            backorderallocationwol.setSystemUserID(rs.getLong(index++));
            backorderallocationwol.setTimestamp(rs.getTimestamp(index++));
        }
        finally
        {
        	DbUtils.close(rs);
        }
    }
    
    /**
     * Nothing beyond the row's own columns is loaded for this object.
     */
    @Override
    public void loadDetails(BackOrderAllocationWOL backorderallocationwol) throws ServerArchipelException{}
    
    /**
     * Binds the object into either the insert or the update statement and executes it; on create
     * it returns the new ID, on store it returns 0.
     */
    public long createOrStore(PreparedStatement stmt, BackOrderAllocationWOL backorderallocationwol, long sysUserID, boolean createOperation) throws Exception
    {
    	long id = 0;
        int index = 1;
        
        // On create a fresh ID is taken from the table's ID source and written into the object
        // before binding, so the caller's object carries its new key after the call.
        if(createOperation)
        {
	        try {
	        	id = getTableNextID(Transaction.getConnection(), "BACKORDERALLOCATIONWOL");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
            backorderallocationwol.setID(id);
            stmt.setLong(1, backorderallocationwol.getID());
            // Moving past the ID placeholder makes the shared bindings below start at position 2
            // for insert and at 1 for update.
            index++;
        }

        stmt.setLong(index++, backorderallocationwol.getBackOrderExecutionWOL().getID());
        stmt.setLong(index++, backorderallocationwol.getStockReservationPerGrade().getID());
        stmt.setInt(index++, backorderallocationwol.getStockType());
        stmt.setInt(index++, backorderallocationwol.getQuantityAllocated());
        // The audit user comes from the argument and the timestamp from the current clock, so
        // values already set on the object for these fields are not written.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, backorderallocationwol.getSequenceNumber());
        
        // Only the update statement has the trailing "where ID = ?" placeholder, which for store
        // sits at position 8 after the seven set columns.
        if(!createOperation)
            stmt.setLong(index++, backorderallocationwol.getID());
        
        int rows = stmt.executeUpdate();
        // A store that touches no row signals NO_DATA_FOUND; a create is not checked this way.
        if(!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, BackOrderAllocationWOL backorderallocationwol, long sysUserID) throws Exception
    {
        return createOrStore(stmt, backorderallocationwol, sysUserID, true);
    }
    
    @Override
    public void store(PreparedStatement stmt, BackOrderAllocationWOL backorderallocationwol, long sysUserID) throws Exception
    {
        createOrStore(stmt, backorderallocationwol, sysUserID, false);
    }
    
    /**
     * Shared by both collection readers; the "0=0" condition lets them append " AND " plus a
     * criteria clause unconditionally.
     */
    private static String getSQLSelectAll()
    {
        return " select BACKORDERALLOCATIONWOL_ID, BACKORDEREXECUTIONWOL_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITYALLOCATED, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP  from BACKORDERALLOCATIONWOL  where 0=0";
    }

    private static String getSQLSelectOneRecord()
    {
        return " select BACKORDERALLOCATIONWOL_ID, BACKORDEREXECUTIONWOL_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITYALLOCATED, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP  from BACKORDERALLOCATIONWOL  where BACKORDERALLOCATIONWOL_ID = ? ";
    }

    private static String getSQLInsert()
    {
        // getParams(8) supplies one placeholder per listed column, eight in all, in the order
        // createOrStore binds them.
        return " insert into BACKORDERALLOCATIONWOL  (BACKORDERALLOCATIONWOL_ID, BACKORDEREXECUTIONWOL_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITYALLOCATED, SYSTEMUSER_ID, TIMESTAMP, SEQUENCENUMBER )  values ( " + getParams(8) + " )";
    }

    private static String getSQLUpdate()
    {
        return " update BACKORDERALLOCATIONWOL  set  BACKORDEREXECUTIONWOL_ID = ?, STOCKRESERVATIONPERGRADE_ID = ?, STOCKTYPE = ?, QUANTITYALLOCATED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, SEQUENCENUMBER = ?  where BACKORDERALLOCATIONWOL_ID = ? ";
    }

    private static String getSQLDelete()
    {
        return " delete from BACKORDERALLOCATIONWOL where BACKORDERALLOCATIONWOL_ID = ? ";
    }
    
    /**
     * Selects the row's user and timestamp under a row lock for the base class's lock-and-check
     * step.
     */
    private static String getLockAndGetUpdateInfo()
    {
        return " select SYSTEMUSER_ID, TIMESTAMP from BACKORDERALLOCATIONWOL where BACKORDERALLOCATIONWOL_ID = ? for update ";
    }
    
	/**
	 * Maps a criteria property name to its qualified column; BACKORDEREXECUTIONWOL is the only
	 * name accepted, any other raises IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("BACKORDEREXECUTIONWOL"))
			return "BACKORDERALLOCATIONWOL.BACKORDEREXECUTIONWOL_ID";

		throw new IllegalArgumentException("Wrong property : " + property);
	}
    
    /**
     * Like getCollection but without ordering, and it fully loads each row's stock reservation and
     * that reservation's stock definition per item.
     */
    @Override
    public ArrayList<BackOrderAllocationWOL> getCollectionForBOE(SelectionCriteria sc) throws ServerArchipelException
   	{
           Connection con = Transaction.getConnection();
           PreparedStatement stmt = null;
           ResultSet rs = null;
           ArrayList<BackOrderAllocationWOL> al = null;
           try
           {
               String sqlStatement = getSQLSelectAll();
               String sqlWhere = getSQLWhere(sc);
               if(sqlWhere != null)
                   sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
               stmt = con.prepareStatement(sqlStatement);
               if(sqlWhere != null)
                   doBindVariables(stmt, sc);
               rs = stmt.executeQuery();
               
               long id;
               al = new ArrayList<BackOrderAllocationWOL>(rs.getFetchSize());
               int index;
               while(rs.next()) {
                   id = rs.getLong(1);
                   index = 1;
                   index++;
                   BackOrderAllocationWOL backorderallocationwol = new BackOrderAllocationWOL(id);
                   backorderallocationwol.setBackOrderExecutionWOL(new BackOrderExecutionWOL(rs.getLong(index ++)));
                   // The reservation is loaded through genericLoad, then its stock definition is
                   // loaded the same way and set back, so each returned row costs two further
                   // loads while the result set is still open.
                   StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(index++));
                   genericLoad(srg);
                   StockDefinitionPerItem sdi = srg.getStockDefinitionPerItem();
                   genericLoad(sdi);
                   srg.setStockDefinitionPerItem(sdi);
                   backorderallocationwol.setStockReservationPerGrade(srg);
                   backorderallocationwol.setStockType(rs.getInt(index++));
                   backorderallocationwol.setQuantityAllocated(rs.getInt(index++));
                   backorderallocationwol.setSequenceNumber(rs.getInt(index++));
                   backorderallocationwol.setSystemUserID(rs.getLong(index++));
                   backorderallocationwol.setTimestamp(rs.getTimestamp(index++));
                   al.add(backorderallocationwol);
               	}
           }
           catch(Exception e)
           {
               ExceptionHandlerServer.handle(e);
           }
           finally {
   			try {
   				DbUtils.close(rs, stmt);
   			} catch (Exception e) {
   				ExceptionHandlerServer.handle(e);
   			}
   		}
           
           return al;
       }
    
    /**
     * Sums allocated quantity for one stock reservation per grade, limited to one stock type only
     * when stockType is positive; zero or a negative value sums over all types.
     */
    @Override
    public int getQtyAllocatedForBackOrderWOL(long stockReservationPerGradeID, int stockType) throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int qty = 0;
		try
		{
			String sqlStatement = " SELECT SUM(BOAWOL.QUANTITYALLOCATED) "
					+ "FROM BACKORDERALLOCATIONWOL BOAWOL "
					+ "WHERE BOAWOL.STOCKRESERVATIONPERGRADE_ID = ?";
			
			if(stockType > 0)
				sqlStatement += " AND BOAWOL.STOCKTYPE = ? ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, stockReservationPerGradeID);
			if(stockType > 0)
				stmt.setInt(index++, stockType);
			rs = stmt.executeQuery();
			// SUM over no rows yields SQL NULL, which getInt reads as 0, so an unused reservation
			// returns 0.
			if(rs.next())
				qty = rs.getInt(1);

		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return qty;
	}
    
    /**
     * Returns allocated quantity sums for a work order line as a list of three longs, one per
     * group of allocation stock type in ascending order.
     */
    @Override
    public ArrayList<Long> getAllocatedQuantityForWOL(long wolID, boolean nonUnique) throws ServerArchipelException
    {
    	 Connection con = Transaction.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
         ArrayList<Long> allocatedQuantities = new ArrayList<Long>();
         try
         {
        	 // A row of the outer table counts only if its reservation is also used by a different
        	 // allocation row (ID not equal) reached through an execution of a back order for the
        	 // given work order line.
        	 String sqlStatement = " SELECT SUM(boall.quantityallocated) "
        	 		+ "   FROM backorderallocationwol boall "
        	 		+ "  WHERE boall.stockreservationpergrade_id IN "
        	 		+ "        (SELECT srg.stockreservationpergrade_id "
        	 		+ "           FROM backorderwol             bowol, "
        	 		+ "                backorderexecutionwol    boewol, "
        	 		+ "                backorderallocationwol   boawol, "
        	 		+ "                stockreservationpergrade srg "
        	 		+ "          WHERE bowol.backorderwol_id = boewol.backorderwol_id "
        	 		+ "            AND boewol.backorderexecutionwol_id = boawol.backorderexecutionwol_id "
        	 		+ "            AND boawol.stockreservationpergrade_id = srg.stockreservationpergrade_id "
        	 		+ "            AND boawol.backorderallocationwol_id != boall.backorderallocationwol_id "
        	 		+ "            AND bowol.workorderline_id = ? ";
        	 		// With nonUnique both the inner and outer queries are limited to stock type 1,
        	 		// bound below at positions 2 and 3, so at most one group is returned.
        	 		if(nonUnique)
        	 			sqlStatement += "            AND boawol.stocktype = ? ";
        	 					
        	 		sqlStatement+= "          ) ";
        	 		
        	 		if(nonUnique)
        	 			sqlStatement += "   AND boall.stocktype = ? ";
        	 		
        	 		sqlStatement += " GROUP BY boall.stocktype "
        	 		+ " ORDER BY boall.stocktype ASC ";

             stmt = con.prepareStatement(sqlStatement);
             stmt.setLong(1, wolID);
             if(nonUnique)
             {
            	 // Stock type 1 is bound twice to match the two extra placeholders appended when
            	 // nonUnique is true.
            	 stmt.setInt(2, 1);
            	 stmt.setInt(3, 1);
             }
             rs = stmt.executeQuery();
             
             // Slots are filled by rank of the returned groups, not by stock type value: if only
             // types 2 and 3 have rows, their sums land in slots 0 and 1 and slot 2 stays 0.
             int allocatedQuantitiesIdx = 0;
             // one slot per stock type, filled in stock type order
             for(int i = 0; i < 3; i++)
            	 allocatedQuantities.add((long)0);
             while(rs.next()) 
            	 allocatedQuantities.set(allocatedQuantitiesIdx++, rs.getLong(1));
         }
         catch(SQLException e)
         {
             ExceptionHandlerServer.handle(e);
         }
         finally
         {
        	 DbUtils.close(rs, stmt);
         }
         
         return allocatedQuantities;
    }
    
    /**
     * Returns one more than the highest sequence number used under the given back-order execution,
     * for numbering a new allocation.
     */
    @Override
    public int getNextBOAllocationSequence(long boeWOLID)
			throws ServerArchipelException
	{

		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int sequencenumber = 1;
		try
		{
			String sqlStatement = " SELECT MAX(BOA.SEQUENCENUMBER) "
					+ "     FROM BACKORDERALLOCATIONWOL BOA "
					+ "     WHERE BOA.BACKORDEREXECUTIONWOL_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(index++, boeWOLID);
			rs = stmt.executeQuery();
			// MAX over no rows is NULL, read as 0, so the first allocation gets 1; with an
			// existing maximum of 4 the result is 5.
			if(rs.next())
				sequencenumber = rs.getInt(1) + 1;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return sequencenumber;
	}
    
    /**
     * Finds the allocation for an execution, reservation and stock type, returning -1 when none
     * matches.
     */
    @Override
    public long getBOAllocationWOLForExecutionSRGUnique(long backOrderExecutionID, long srgID, boolean unique)
			throws ServerArchipelException
	{

		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long boAllocationID = -1;
		try
		{
			String sqlStatement = "SELECT BOA.BACKORDERALLOCATIONWOL_ID "
					+ "FROM BACKORDERALLOCATIONWOL BOA "
					+ " WHERE BOA.BACKORDEREXECUTIONWOL_ID = ? "
					+ " AND BOA.STOCKRESERVATIONPERGRADE_ID = ? "
					+ " AND BOA.STOCKTYPE = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(index++, backOrderExecutionID);
			stmt.setLong(index++, srgID);
			// The stock type is bound as 2 when unique is true and as 1 otherwise.
			stmt.setInt(index++, (unique ? 2 : 1));
			rs = stmt.executeQuery();
			// Only the first returned row is read; with no ORDER BY, which match comes first is
			// left to the database if several exist.
			if(rs.next())
				boAllocationID = rs.getLong(1);
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return boAllocationID;
	}
    
    /**
     * Adds the given amount to the stored quantity instead of replacing it, and stamps the current
     * user and time; for example a stored 10 with quantity 3 becomes 13, and with -3 becomes 7.
     */
    @Override
    public void updateBOAllocationWOLQuantity(long boaWOLID, int quantity)
			throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			String sqlStatement = " UPDATE BACKORDERALLOCATIONWOL BOAWOL "
					+ " SET BOAWOL.QUANTITYALLOCATED = BOAWOL.QUANTITYALLOCATED + ?,"
					+ " BOAWOL.SYSTEMUSER_ID = ?,"
					+ " BOAWOL.TIMESTAMP = ? "
					+ " WHERE BOAWOL.BACKORDERALLOCATIONWOL_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(1, quantity);
			// The audit user comes from PersistenceDelegate's current user, not from an argument.
			stmt.setLong(2, PersistenceDelegate.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, boaWOLID);
			// The affected row count is not read, so an unknown ID changes nothing and raises
			// nothing.
			stmt.executeUpdate();
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
    
    /**
     * Deletes every allocation row belonging to one back-order execution in a single statement.
     */
    @Override
    public void removeAllocationsForBackOrderExecutionWOL(long backOrderExecutionID)
			throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			String sqlStatement = " DELETE FROM BACKORDERALLOCATIONWOL BOAWOL "
					+ " WHERE BOAWOL.BACKORDEREXECUTIONWOL_ID = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, backOrderExecutionID);
			stmt.executeUpdate();
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
    
    /**
     * Returns allocations, holding only their IDs, reached from any line of the given work order
     * through purchase order lines, their details, back-order purchase order links and executions.
     */
    @Override
    public ArrayList<BackOrderAllocationWOL> getBOAllocationWOLForSDOrder(long workOrderID)
			throws ServerArchipelException
	{

		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BackOrderAllocationWOL> boAllocations = null;
		
		try
		{
			// There is no DISTINCT, so an allocation reachable through several purchase order line
			// details or lines appears once per path.
			String sqlStatement = "SELECT BAWOL.BACKORDERALLOCATIONWOL_ID\n"+
    						      "  FROM WORKORDERLINE             WOL,\n"+
    						      "       PURCHASEORDERLINE         POL,\n"+
    						      "       IPOLINESDOLINE            IPO,\n"+
    						      "       PURCHASEORDERLINEDETAIL   POLD,\n"+
    						      "       BACKORDERPURCHASEORDERWOL BOPOWOL,\n"+
    						      "       BACKORDEREXECUTIONWOL     BOEWOL,\n"+
    						      "       BACKORDERALLOCATIONWOL    BAWOL\n"+
    						      " WHERE WOL.WORKORDERLINE_ID = IPO.WORKORDERLINE_ID\n"+
    						      "   AND POL.PURCHASEORDERLINE_ID = IPO.PURCHASEORDERLINE_ID\n"+
    						      "   AND POL.PURCHASEORDERLINE_ID = POLD.PURCHASEORDERLINE_ID\n"+
    						      "   AND BOPOWOL.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n"+
    						      "   AND BOPOWOL.BACKORDEREXECUTIONWOL_ID = BOEWOL.BACKORDEREXECUTIONWOL_ID\n"+
    						      "   AND BOEWOL.BACKORDEREXECUTIONWOL_ID = BAWOL.BACKORDEREXECUTIONWOL_ID\n"+
    						      "   AND WOL.WORKORDER_ID = ?\n";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(index++, workOrderID);
			rs = stmt.executeQuery();
			
			boAllocations = new ArrayList<>();
			while(rs.next())
			{
				BackOrderAllocationWOL boawol = new BackOrderAllocationWOL(rs.getLong(1));
				boAllocations.add(boawol);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if(rs != null)
					rs.close();
				DbUtils.close(stmt);
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return boAllocations;
	}
    
    /**
     * Same join path as getBOAllocationWOLForSDOrder, limited to one work order line instead of a
     * whole work order.
     */
    @Override
    public ArrayList<BackOrderAllocationWOL> getBOAllocationWOLForSDOrderLine(long workOrderLineID)
			throws ServerArchipelException
	{

		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BackOrderAllocationWOL> boAllocations = null;
		
		try
		{
			// As with the work-order query, the join has no DISTINCT, so one allocation can be
			// returned once per matching purchase path.
			String sqlStatement = "SELECT BAWOL.BACKORDERALLOCATIONWOL_ID\n"+
    						      "  FROM WORKORDERLINE             WOL,\n"+
    						      "       PURCHASEORDERLINE         POL,\n"+
    						      "       IPOLINESDOLINE            IPO,\n"+
    						      "       PURCHASEORDERLINEDETAIL   POLD,\n"+
    						      "       BACKORDERPURCHASEORDERWOL BOPOWOL,\n"+
    						      "       BACKORDEREXECUTIONWOL     BOEWOL,\n"+
    						      "       BACKORDERALLOCATIONWOL    BAWOL\n"+
    						      " WHERE WOL.WORKORDERLINE_ID = IPO.WORKORDERLINE_ID\n"+
    						      "   AND POL.PURCHASEORDERLINE_ID = IPO.PURCHASEORDERLINE_ID\n"+
    						      "   AND POL.PURCHASEORDERLINE_ID = POLD.PURCHASEORDERLINE_ID\n"+
    						      "   AND BOPOWOL.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n"+
    						      "   AND BOPOWOL.BACKORDEREXECUTIONWOL_ID = BOEWOL.BACKORDEREXECUTIONWOL_ID\n"+
    						      "   AND BOEWOL.BACKORDEREXECUTIONWOL_ID = BAWOL.BACKORDEREXECUTIONWOL_ID\n"+
    						      "   AND WOL.WORKORDERLINE_ID = ?\n";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(index++, workOrderLineID);
			rs = stmt.executeQuery();
			
			boAllocations = new ArrayList<>();
			while(rs.next())
			{
				BackOrderAllocationWOL boawol = new BackOrderAllocationWOL(rs.getLong(1));
				boAllocations.add(boawol);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if(rs != null)
					rs.close();
				DbUtils.close(stmt);
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return boAllocations;
	}
    
}
