/*
 * Reads and writes rows of the BACKORDERALLOCATIONWOLE table and maps them to
 * BackOrderAllocationWOLE objects for the generic PersistenceDelegate machinery. The constructor
 * hands the base class its insert, update, delete, single-row select and lock statements, and the
 * base class then drives loadInfo, create and store with those prepared statements. Every method
 * here uses the connection from Transaction.getConnection() and never closes it, only its own
 * statements and result sets. Several queries read only a subset of columns or return bare ID-only
 * objects, so callers must load more detail themselves when they need it.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderAllocationWOLE;
import obvatia.bl.garment.BackOrderExecutionWOLE;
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

@SuppressWarnings("serial")
@Repository
public class PDBackOrderAllocationWOLE extends PersistenceDelegate<BackOrderAllocationWOLE> implements IPDBackOrderAllocationWOLE
{
	public PDBackOrderAllocationWOLE()
	{
		// The parameter order in these SQL strings is tied to the binding order in createOrStore
		// and loadInfo, so any column change must be made in both places.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<BackOrderAllocationWOLE> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con 						= Transaction.getConnection();
		PreparedStatement stmt 				= null;
		ResultSet rs 						= null;
		ArrayList<BackOrderAllocationWOLE> al	= null;
		
		try
		{
			// Construct the SQL statement
			String sqlStatement = getSQLSelectAll();
			
			// Construct the SQL where clause
			String sqlWhere = getSQLWhere(sc);
			
			// getSQLSelectAll ends with "where 0=0", so extra criteria can always be attached with
			// a leading AND, whatever the criteria are.
			if(sqlWhere != null)
				sqlStatement += (" AND " + sqlWhere);
			
			// Newest sequence numbers come first. For an execution with sequences 1, 2 and 3, the
			// list order is 3, 2, 1.
			sqlStatement += " ORDER BY SEQUENCENUMBER DESC ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Variables are bound only when a where fragment was added, so the number of
			// placeholders matches the number of bound values.
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
			
			rs = stmt.executeQuery();
			
			int index;
			// The fetch size is used only as a starting capacity. The list still grows to hold
			// every row read.
			al = new ArrayList<BackOrderAllocationWOLE>(rs.getFetchSize());
			while (rs.next())
			{
				long id = rs.getLong(1);
				
				// Pre-increment from 1 makes the first read column 2, because column 1 (the ID)
				// was already read into id.
				index = 1;
				BackOrderAllocationWOLE boawole = new BackOrderAllocationWOLE(id);
				boawole.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(rs.getLong(++index)));
				boawole.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(++index)));
				boawole.setStockType(rs.getInt(++index));
				boawole.setQuantityAllocated(rs.getInt(++index));
				boawole.setSequenceNumber(rs.getInt(++index));
				boawole.setSystemUserID(rs.getLong(++index));
				boawole.setTimestamp(rs.getTimestamp(++index));
				al.add(boawole);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try{DbUtils.close(rs, stmt);}catch(Exception e){ExceptionHandlerServer.handle(e);}
		}
		
		return al;
	}

	
	@Override
	public void loadInfo(PreparedStatement stmt, BackOrderAllocationWOLE boawole) throws Exception
	{
		// The single-row select takes one placeholder, the ID. The other fields are read from
		// column 2 onward with post-increment, in the same order as getSQLSelectOneRecord.
		int index = 1;
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, boawole.getID());
			rs = stmt.executeQuery();
			if (rs.next())
			{
				index = 2;
				boawole.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(rs.getLong(index++)));
				boawole.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(index++)));
				boawole.setStockType(rs.getInt(index++));
				boawole.setQuantityAllocated(rs.getInt(index++));
				boawole.setSequenceNumber(rs.getInt(index++));
				boawole.setSystemUserID(rs.getLong(index++));
				boawole.setTimestamp(rs.getTimestamp(index++));
			}
			else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}
	
	@Override
	public void loadDetails(BackOrderAllocationWOLE boawole) throws ServerArchipelException
	{
		
	}

	/* Create or Store an entity, depending on the 'createOperation' boolean value.
	 * the 'createOperation' value must be true in order to create the entity.*/
	public long createOrStore(PreparedStatement stmt, BackOrderAllocationWOLE boawole, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;						// the new id, initialized to 0
		int index = 1;

		if (createOperation) 				// set the next id if is creation state
		{
			try
			{
				// Any failure to get the next ID is replaced by an SQLException with a localized
				// message, so the original cause is not passed on.
				id = getTableNextID(Transaction.getConnection(), "BACKORDERALLOCATIONWOLE");
			}
			catch(Exception ex)
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			
			boawole.setID(id);
			stmt.setLong(1, boawole.getID());
			// On create the ID takes parameter 1, so the shared field bindings below start at 2
			// instead of 1.
			++index;
		}
		
		stmt.setLong(index++, boawole.getBackOrderExecutionWOLE().getID());
		stmt.setLong(index++, boawole.getStockReservationPerGrade().getID());
		stmt.setInt(index++, boawole.getStockType());
		stmt.setInt(index++, boawole.getQuantityAllocated());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++, boawole.getSequenceNumber());
		
		if(!createOperation)
		{	// Where clause
			stmt.setLong(index++, boawole.getID());
		}

		// Execute statement and update database
		int rows = stmt.executeUpdate();
		
		// An update that matches no row raises NO_DATA_FOUND. A create that affects no rows is not
		// checked here.
		if (!createOperation && rows == 0)		 // the store operation record was not found
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		
		return id; 
	}
	
	@Override
	public long create(PreparedStatement stmt, BackOrderAllocationWOLE boawole, long sysUserID) throws Exception
	{
		return createOrStore(stmt, boawole, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, BackOrderAllocationWOLE boawole, long sysUserID) throws Exception
	{
		createOrStore(stmt, boawole, sysUserID, false);
	}

	private static String getSQLSelectAll()
	{
		return " select BACKORDERALLOCATIONWOLE_ID, BACKORDEREXECUTIONWOLE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITYALLOCATED, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP "
		+ " from BACKORDERALLOCATIONWOLE "
		+ " where 0=0"; 
	}

	private static String getSQLSelectOneRecord()
	{
		return " select BACKORDERALLOCATIONWOLE_ID, BACKORDEREXECUTIONWOLE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITYALLOCATED, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP "
		+ " from BACKORDERALLOCATIONWOLE "
		+ " where BACKORDERALLOCATIONWOLE_ID = ? ";
	}

	private static String getSQLInsert()
	{
		return " insert into BACKORDERALLOCATIONWOLE "
		+ " (BACKORDERALLOCATIONWOLE_ID, BACKORDEREXECUTIONWOLE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITYALLOCATED, SYSTEMUSER_ID, TIMESTAMP, SEQUENCENUMBER ) "
		+ " values ( " + getParams(8) + " )";
	}

	private static String getSQLUpdate()
	{
		return " update BACKORDERALLOCATIONWOLE "
		+ " set "
		+ " BACKORDEREXECUTIONWOLE_ID = ?, STOCKRESERVATIONPERGRADE_ID = ?, STOCKTYPE = ?, QUANTITYALLOCATED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, SEQUENCENUMBER = ? "
		+ " where BACKORDERALLOCATIONWOLE_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from BACKORDERALLOCATIONWOLE where BACKORDERALLOCATIONWOLE_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo()
	{
		return " select SYSTEMUSER_ID, TIMESTAMP from BACKORDERALLOCATIONWOLE where BACKORDERALLOCATIONWOLE_ID = ? for update ";
	}
	
	/**
	 * @param property property name
	 * @return String with DBColumn 
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		// Only the BACKORDEREXECUTIONWOLE property can be mapped to a column. Any other name
		// throws IllegalArgumentException, and a null property throws NullPointerException.
		if (property.equals("BACKORDEREXECUTIONWOLE"))
			return "BACKORDERALLOCATIONWOLE.BACKORDEREXECUTIONWOLE_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Selects the same rows as getCollection, but without an ORDER BY, so row order is not fixed.
	 * For each row it also runs genericLoad on the stock reservation and then on that
	 * reservation's stock definition, which adds work for every row returned.
	 */
	@Override
	public ArrayList<BackOrderAllocationWOLE> getCollectionForBOEE(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con 						= Transaction.getConnection();
		PreparedStatement stmt 				= null;
		ResultSet rs 						= null;
		ArrayList<BackOrderAllocationWOLE> al	= null;
		
		try
		{
			// Construct the SQL statement
			String sqlStatement = getSQLSelectAll();
			
			// Construct the SQL where clause
			String sqlWhere = getSQLWhere(sc);
			
			if(sqlWhere != null)
				sqlStatement += (" AND " + sqlWhere);
				
			stmt = con.prepareStatement(sqlStatement);
			
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
			
			rs = stmt.executeQuery();
			
			int index;
			al = new ArrayList<BackOrderAllocationWOLE>(rs.getFetchSize());
			while (rs.next())
			{
				long id = rs.getLong(1);
				
				index = 1;
				BackOrderAllocationWOLE boawole = new BackOrderAllocationWOLE(id);
				boawole.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(rs.getLong(++index)));
				StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(++index));
				// The reservation must pass through genericLoad before its stock definition is
				// read, because the definition is taken from the reservation object afterward.
				genericLoad(srg);
				StockDefinitionPerItem sdi = srg.getStockDefinitionPerItem();
				genericLoad(sdi);
				srg.setStockDefinitionPerItem(sdi);
				boawole.setStockReservationPerGrade(srg);
				boawole.setStockType(rs.getInt(++index));
				boawole.setQuantityAllocated(rs.getInt(++index));
				boawole.setSequenceNumber(rs.getInt(++index));
				boawole.setSystemUserID(rs.getLong(++index));
				boawole.setTimestamp(rs.getTimestamp(++index));
				al.add(boawole);
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try{DbUtils.close(rs, stmt);}catch(Exception e){ExceptionHandlerServer.handle(e);}
		}
		
		return al;
	}

	/**
	 * Sums the allocated quantity for one stock reservation. A stockType of zero or less drops the
	 * type filter and counts every type. For example, stockType 0 binds only the reservation ID,
	 * while stockType 2 also binds 2 as the second parameter.
	 */
	@Override
	public int getQtyAllocatedForBackOrderWOLE(long stockReservationPerGradeID, int stockType) throws ServerArchipelException
	{
		Connection con			= Transaction.getConnection();
		PreparedStatement stmt	= null;
		ResultSet rs 			= null;
		
		int qty = 0;
		
		try
		{
			String sqlStatement = 
				" SELECT SUM(BOAWOLE.QUANTITYALLOCATED) " +
				" FROM BACKORDERALLOCATIONWOLE BOAWOLE " +
				" WHERE BOAWOLE.STOCKRESERVATIONPERGRADE_ID = ?";
			
			if (stockType > 0)
				sqlStatement += " AND BOAWOLE.STOCKTYPE = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, stockReservationPerGradeID);
			
			if (stockType > 0)
				stmt.setInt(index++, stockType);
			
			rs = stmt.executeQuery();
			
			// SUM over no matching rows still returns one row holding SQL NULL, and getInt reads
			// NULL as 0, so the result is 0 in that case.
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
	 * Returns one more than the highest sequence number for the execution. If the maximum is 3, it
	 * returns 4. If no allocations exist, MAX is NULL, getInt gives 0, and it returns 1.
	 */
	@Override
	public int getNextBOAllocationSequence(long boeWOLID) throws ServerArchipelException
	{
		int index = 1;
		Connection con							= Transaction.getConnection();
		PreparedStatement stmt					= null;
		ResultSet rs = null;
		int sequencenumber						= 1;

		try
		{
			String sqlStatement = 
				" SELECT MAX(BOA.SEQUENCENUMBER) " + 
				"     FROM BACKORDERALLOCATIONWOLE BOA " +
				"     WHERE BOA.BACKORDEREXECUTIONWOLE_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, boeWOLID);
			rs = stmt.executeQuery();
			if (rs.next())
				sequencenumber = rs.getInt(1) + 1;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try{DbUtils.close(rs, stmt);}catch(Exception e){ExceptionHandlerServer.handle(e);}
		}

		return sequencenumber;
	}

	@Override
	public long getBOAllocationWOLEForExecutionSRGUnique(long backOrderExecutionID, long srgID, boolean unique) throws ServerArchipelException
	{
		int index = 1;
		Connection con							= Transaction.getConnection();
		PreparedStatement stmt					= null;
		ResultSet rs = null;
		
		// -1 is returned when no allocation matches. If several match, only the first row read is
		// used.
		long boAllocationID = -1;

		try
		{
			String sqlStatement = 
				" SELECT BOA.BACKORDERALLOCATIONWOLE_ID FROM BACKORDERALLOCATIONWOLE BOA " +
				" WHERE BOA.BACKORDEREXECUTIONWOLE_ID = ? " +
				" AND BOA.STOCKRESERVATIONPERGRADE_ID = ? " +
				" AND BOA.STOCKTYPE = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, backOrderExecutionID);
			stmt.setLong(index++, srgID);
			// stock type: 2 for unique, 1 otherwise
			stmt.setInt(index++, unique ? 2 : 1);
			rs = stmt.executeQuery();
			if (rs.next())
				boAllocationID = rs.getLong(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try{DbUtils.close(rs, stmt);}catch(Exception e){ExceptionHandlerServer.handle(e);}
		}

		return boAllocationID;
	}

	/**
	 * Adds quantity to the stored amount instead of replacing it, so a negative value subtracts.
	 * For example, 5 with quantity -2 becomes 3. The user comes from getSysUserID() on this
	 * delegate, and the number of rows updated is not checked.
	 */
	@Override
	public void updateBOAllocationWOLEQuantity(long boaWOLEID, int quantity) throws ServerArchipelException
	{
		Connection con							= Transaction.getConnection();
		PreparedStatement stmt					= null;
		
		try
		{
			String sqlStatement = 
				" UPDATE BACKORDERALLOCATIONWOLE BOAWOLE " +
				" SET BOAWOLE.QUANTITYALLOCATED = BOAWOLE.QUANTITYALLOCATED + ?, BOAWOLE.SYSTEMUSER_ID = ?, BOAWOLE.TIMESTAMP = ? " + 
				" WHERE BOAWOLE.BACKORDERALLOCATIONWOLE_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, quantity);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, boaWOLEID);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Deletes every allocation row linked to the given execution in a single statement.
	 */
	@Override
	public void removeAllocationsForBackOrderExecutionWOLE(long backOrderExecutionID) throws ServerArchipelException
	{
		Connection con							= Transaction.getConnection();
		PreparedStatement stmt					= null;
		
		try
		{
			String sqlStatement = 
				" DELETE FROM BACKORDERALLOCATIONWOLE BOAWOLE \n" +
				" WHERE BOAWOLE.BACKORDEREXECUTIONWOLE_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, backOrderExecutionID);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Walks from the work order's lines through purchase order lines, their details and back-order
	 * purchase order links to the executions, then returns the allocations of those executions.
	 * The query has no DISTINCT, so an allocation reached through more than one detail or link
	 * appears once for each path. Each returned object carries only its ID.
	 */
	@Override
	public ArrayList<BackOrderAllocationWOLE> getBOAllocationWOLEForSDOrder(long workOrderID) throws ServerArchipelException
	{
		int index 								= 1;
		Connection con 							= Transaction.getConnection();
		PreparedStatement stmt 					= null;
		ResultSet rs 							= null;
		ArrayList<BackOrderAllocationWOLE> boAllocations= null;
		try
		{
			String sqlStatement =
				"SELECT BAWOLE.BACKORDERALLOCATIONWOLE_ID\n" +
				"  FROM WORKORDERLINE              WOL,\n" +
				"       PURCHASEORDERLINE          POL,\n" +
				"       IPOLINESDOLINE             IPO,\n" +
				"       PURCHASEORDERLINEDETAIL    POLD,\n" +
				"       BACKORDERPURCHASEORDERWOLE BOPOWOLE,\n" +
				"       BACKORDEREXECUTIONWOLE     BOEWOLE,\n" +
				"       BACKORDERALLOCATIONWOLE    BAWOLE\n" +
				" WHERE WOL.WORKORDERLINE_ID = IPO.WORKORDERLINE_ID\n" +
				"   AND POL.PURCHASEORDERLINE_ID = IPO.PURCHASEORDERLINE_ID\n" +
				"   AND POL.PURCHASEORDERLINE_ID = POLD.PURCHASEORDERLINE_ID\n" +
				"   AND BOPOWOLE.PURCHASEORDERLINEDETAIL_ID =\n" +
				"       POLD.PURCHASEORDERLINEDETAIL_ID\n" +
				"   AND BOPOWOLE.BACKORDEREXECUTIONWOLE_ID =\n" +
				"       BOEWOLE.BACKORDEREXECUTIONWOLE_ID\n" +
				"   AND BOEWOLE.BACKORDEREXECUTIONWOLE_ID = BAWOLE.BACKORDEREXECUTIONWOLE_ID\n" +
				"   AND WOL.WORKORDER_ID = ?\n";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, workOrderID);

			rs = stmt.executeQuery();
			
			// The list is created only after the query succeeds, so an empty result gives an empty
			// list rather than null.
			boAllocations = new ArrayList<BackOrderAllocationWOLE>();
			while(rs.next())
			{
				BackOrderAllocationWOLE boawole = new BackOrderAllocationWOLE(rs.getLong(1));
				boAllocations.add(boawole);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				DbUtils.close(stmt);
			}catch(Exception e){ExceptionHandlerServer.handle(e);}
		}

		return boAllocations;
	}

	/**
	 * Runs the same join path as getBOAllocationWOLEForSDOrder but is limited to one work order
	 * line instead of a whole work order. It returns ID-only objects, and duplicates are possible
	 * in the same way.
	 */
	@Override
	public ArrayList<BackOrderAllocationWOLE> getBOAllocationWOLEForSDOrderLine(long workOrderLineID) throws ServerArchipelException
	{
		int index 								= 1;
		Connection con 							= Transaction.getConnection();
		PreparedStatement stmt 					= null;
		ResultSet rs 							= null;
		ArrayList<BackOrderAllocationWOLE> boAllocations= null;
		try
		{
			String sqlStatement =
				"SELECT BAWOLE.BACKORDERALLOCATIONWOLE_ID\n" +
				"  FROM WORKORDERLINE              WOL,\n" +
				"       PURCHASEORDERLINE          POL,\n" +
				"       IPOLINESDOLINE             IPO,\n" +
				"       PURCHASEORDERLINEDETAIL    POLD,\n" +
				"       BACKORDERPURCHASEORDERWOLE BOPOWOLE,\n" +
				"       BACKORDEREXECUTIONWOLE     BOEWOLE,\n" +
				"       BACKORDERALLOCATIONWOLE    BAWOLE\n" +
				" WHERE WOL.WORKORDERLINE_ID = IPO.WORKORDERLINE_ID\n" +
				"   AND POL.PURCHASEORDERLINE_ID = IPO.PURCHASEORDERLINE_ID\n" +
				"   AND POL.PURCHASEORDERLINE_ID = POLD.PURCHASEORDERLINE_ID\n" +
				"   AND BOPOWOLE.PURCHASEORDERLINEDETAIL_ID =\n" +
				"       POLD.PURCHASEORDERLINEDETAIL_ID\n" +
				"   AND BOPOWOLE.BACKORDEREXECUTIONWOLE_ID =\n" +
				"       BOEWOLE.BACKORDEREXECUTIONWOLE_ID\n" +
				"   AND BOEWOLE.BACKORDEREXECUTIONWOLE_ID = BAWOLE.BACKORDEREXECUTIONWOLE_ID\n" +
				"   AND WOL.WORKORDERLINE_ID = ?\n";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, workOrderLineID);

			rs = stmt.executeQuery();
			
			boAllocations = new ArrayList<BackOrderAllocationWOLE>();
			while(rs.next())
			{
				BackOrderAllocationWOLE boawole = new BackOrderAllocationWOLE(rs.getLong(1));
				boAllocations.add(boawole);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				// The result set is closed before the statement is closed, and both are closed
				// inside one guarded block.
				if (rs != null)
					rs.close();
				DbUtils.close(stmt);
			}catch(Exception e){ExceptionHandlerServer.handle(e);}
		}

		return boAllocations;
	}
}
