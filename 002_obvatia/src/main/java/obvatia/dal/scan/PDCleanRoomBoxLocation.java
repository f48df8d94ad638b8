/*
 * Persists clean-room box locations, which are rows of CLEANROOMBOXLOCATION keyed by workstation
 * and location slot, and runs the slot queries used while scanning. The constructor fills the
 * inherited CREATE, STORE, REMOVE and LOAD strings from the private SQL builders. create, store
 * and loadInfo then bind or read columns on a prepared statement in the fixed column order those
 * builders define. getProductLocationForCleanRoom picks an in-use or free slot. moveContainer
 * copies one slot's container and product into another and then calls releaseLocation, which
 * resets the source row instead of deleting it. Most methods pass errors to
 * ExceptionHandlerServer.handle and, if it returns, give a default result.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.product.Product;
import obvatia.bl.scan.CleanRoomBoxLocation;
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
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Each query method takes its connection from Transaction.getConnection() and closes only the
 * statements and result sets it opened, never the connection.
 */
@Repository
public final class PDCleanRoomBoxLocation extends PersistenceDelegate<CleanRoomBoxLocation> implements IPDCleanRoomBoxLocation
{

	/**
	 * The SQL strings are built once per instance. LOCK_AND_GET_UPD_INFO is left null, so this
	 * delegate supplies no lock statement.
	 */
	public PDCleanRoomBoxLocation()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = null;
	}
	
	/**
	 * Reads every row matching the criteria. Each row becomes a CleanRoomBoxLocation whose
	 * container, product and packing note are ID-only objects, not loaded entities.
	 */
	@Override
	public ArrayList<CleanRoomBoxLocation> getCollection( SelectionCriteria sc ) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CleanRoomBoxLocation> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// The base select ends in "where 0=0", so any generated condition can simply be
			// appended with " AND ".
			String sqlWhere = getSQLWhere( sc );
			if( sqlWhere != null ){
				sqlStatement = sqlStatement.concat( " AND " + sqlWhere );
			}
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a where clause was added, since the plain select has
			// no placeholders.
			if( sqlWhere != null )doBindVariables( stmt, sc );
			rs = stmt.executeQuery();
			al = new ArrayList<CleanRoomBoxLocation>(rs.getFetchSize());
			while (rs.next()) {
				// Column 1 (WORKSTATION_ID) is read and discarded, so the returned objects carry
				// no workstation from this query.
				int index =	1;
				rs.getLong(index);																// WORKSTATION_ID 
				index++;
				
				CleanRoomBoxLocation cleanroomboxlocation = new CleanRoomBoxLocation();
				cleanroomboxlocation.setLocation( rs.getByte( index++ ) ); 						// LOCATION 
				long containerID = rs.getLong( index++ );									//  CONTAINER_ID													
				// getLong returns 0 for SQL NULL, so wasNull() is what tells a missing container
				// apart from ID 0. The same check is used for product and packing note.
				if ( rs.wasNull() )																					/* CONTAINER_ID            */
					cleanroomboxlocation.setContainer( null  );	
				else 
				{
					cleanroomboxlocation.setContainer( new Container( containerID ) ); 	/* CONTAINER_ID            */
				}
				cleanroomboxlocation.setStatus( rs.getByte( index++ ) ); 						// STATUS 
				long productID = rs.getLong( index++ );									//  PRODUCT_ID													
				if ( rs.wasNull() )																					/* PRODUCT_ID            */
					cleanroomboxlocation.setProduct( null  );	
				else 
				{
					cleanroomboxlocation.setProduct( new Product( productID ) ); 	/* PRODUCT_ID            */
				}
				long packingNoteID = rs.getLong( index++ );									//  PACKINGNOTE_ID													
				if ( rs.wasNull() )																					/* PACKINGNOTE_ID            */
					cleanroomboxlocation.setPackingNote( null  );	
				else 
				{
					cleanroomboxlocation.setPackingNote( new PackingNote( packingNoteID ) ); 	/* PACKINGNOTE_ID            */
				}
				cleanroomboxlocation.setQuantity( rs.getInt( index++ ) ); 							// QUANTITY 
				cleanroomboxlocation.setSystemUserID( rs.getLong( index++ ) ); 							// SYSTEMUSER_ID 
				cleanroomboxlocation.setTimestamp( rs.getTimestamp( index++ ) ); 						// TIMESTAMP 
								
				al.add(cleanroomboxlocation);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the method returns null when the failure
			// came before the list was created, or a partly filled list otherwise.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}	 


	/**
	 * Loads one record into po by its ID through the statement the caller prepared. A missing row
	 * raises an SQLException carrying NO_DATA_FOUND as its vendor code.
	 */
	@Override
	public void loadInfo( PreparedStatement stmt, CleanRoomBoxLocation po )throws Exception
	{
		int index =	1;			
		final CleanRoomBoxLocation cleanroomboxlocation = ( CleanRoomBoxLocation ) po;
		ResultSet rs = null;
		try
		{
			// The statement must take the ID as its first placeholder.
			stmt.setLong( index++, cleanroomboxlocation.getID() );							// ID             
			rs = stmt.executeQuery();	
			if ( !rs.next() )
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
			
			// column 1 (WORKSTATION_ID) is skipped
			index = 2;
			// Reading starts at column 2 because WORKSTATION_ID in column 1 is not copied onto the
			// object. LOCATION and STATUS are read as bytes.
			cleanroomboxlocation.setLocation( rs.getByte( index++ ) ); 	    // LOCATION 			
			
			long containerID = rs.getLong( index++ );									//  CONTAINER_ID													
			if ( rs.wasNull() )																					/* CONTAINER_ID            */
				cleanroomboxlocation.setContainer( null  );	
			else 
			{
				cleanroomboxlocation.setContainer( new Container( containerID ) ); 	/* CONTAINER_ID            */
			}			

			cleanroomboxlocation.setStatus( rs.getByte( index++ ) ); 	    // STATUS 
			
			long productID = rs.getLong( index++ );									//  PRODUCT_ID													
			if ( rs.wasNull() )																					/* PRODUCT_ID           */
				cleanroomboxlocation.setProduct( null  );	
			else 
			{
				cleanroomboxlocation.setProduct( new Product( productID ) ); 	/* PRODUCT_ID            */
			}			

			long packingNoteID = rs.getLong( index++ );									//  PACKINGNOTE_ID													
			if ( rs.wasNull() )																					/* PACKINGNOTE_ID           */
				cleanroomboxlocation.setPackingNote( null  );	
			else 
			{
				cleanroomboxlocation.setPackingNote( new PackingNote( packingNoteID ) ); 	/* PACKINGNOTE_ID            */
			}						
			
			cleanroomboxlocation.setQuantity( rs.getInt( index++ ) ); 	    // QUANTITY 
			cleanroomboxlocation.setSystemUserID( rs.getLong( index++ ) ); 	    // SYSTEMUSER_ID 
			cleanroomboxlocation.setTimestamp( rs.getTimestamp( index++ ) ); 	    // TIMESTAMP 
		}
		finally
		{
			// Only the result set is closed here, because the statement belongs to the caller.
			DbUtils.close( rs );
		}
	}


	@Override
	public void loadDetails( CleanRoomBoxLocation po ) throws ServerArchipelException 
	{
		final CleanRoomBoxLocation cleanroomboxlocation = ( CleanRoomBoxLocation ) po;
	}


	/**
	 * Binds the nine placeholders shared by the insert and the update, then executes. For create
	 * the order is WORKSTATION_ID, LOCATION, CONTAINER_ID, STATUS, PRODUCT_ID, PACKINGNOTE_ID,
	 * QUANTITY, SYSTEMUSER_ID, TIMESTAMP (1 to 9). For store the seven SET columns take 1 to 7 and
	 * the key takes 8 and 9.
	 */
	public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation ) throws Exception
	{
		long id = 0;
		int index = 1;			
		final CleanRoomBoxLocation cleanroomboxlocation = ( CleanRoomBoxLocation ) po;
		if ( createOperation )
		{
		  // On insert the key columns come first, matching the column list of getSQLInsert.
		  stmt.setLong( index++, cleanroomboxlocation.getWorkstation().getID() );  // WORKSTATION_ID
		  stmt.setByte( index++, cleanroomboxlocation.getLocation() );				  // LOCATION 
		}
		
		// Null references are bound as NUMERIC nulls. index is advanced after the if/else so both
		// branches move to the next placeholder.
		if(cleanroomboxlocation.getContainer() == null )
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, cleanroomboxlocation.getContainer().getID() ); // CONTAINER_ID
		index++;
		
																					  // STATUS 
		stmt.setByte( index++, cleanroomboxlocation.getStatus() );					
		
		
		if(cleanroomboxlocation.getProduct() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else		
			stmt.setLong(index, cleanroomboxlocation.getProduct().getID() );	// PRODUCT_ID 
		index++;
		
		
		if(cleanroomboxlocation.getPackingNote() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else		
			stmt.setLong(index, cleanroomboxlocation.getPackingNote().getID() );	// PACKINGNOTE_ID 
		index++;
		
		
																					  // QUANTITY 
		stmt.setInt( index++, cleanroomboxlocation.getQuantity() );					
																					  // SYSTEMUSER_ID 
		stmt.setLong( index++, sysUserID );					
																				      // TIMESTAMP 
		stmt.setTimestamp( index++, new Timestamp(System.currentTimeMillis()) );     
		
		
		// On update the key goes last, filling the WORKSTATION_ID and LOCATION placeholders of the
		// WHERE clause. The key columns themselves are never changed.
		if ( !createOperation )
		{
		  stmt.setLong( index++, cleanroomboxlocation.getWorkstation().getID() );  // WORKSTATION_ID
		  stmt.setByte( index++, cleanroomboxlocation.getLocation() );				  // LOCATION 			
			}
		
		
		int rows = stmt.executeUpdate();
		// Only an update that hits no row is reported as NO_DATA_FOUND. The insert's row count is
		// not checked.
		if ( !createOperation && rows == 0 )
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		// id is never assigned, so create returns 0.
		return id;
	}


	@Override
	public long create( PreparedStatement stmt, CleanRoomBoxLocation po, long sysUserID ) throws Exception { return createOrStore( stmt, po, sysUserID, true );	}
	@Override
	public void store( PreparedStatement stmt, CleanRoomBoxLocation po, long sysUserID ) throws Exception {  	createOrStore( stmt, po, sysUserID, false  ); }
	/**
	 * Selects the nine columns in the order getCollection reads them. The trailing "where 0=0"
	 * lets getCollection append conditions with " AND ".
	 */
	private static String getSQLSelectAll( )
	{
		StringBuilder sb = new StringBuilder();
		sb.append( " select " );
		sb.append( "WORKSTATION_ID, " );
		sb.append( "LOCATION, " );
		sb.append( "CONTAINER_ID, " );
		sb.append( "STATUS, " );
		sb.append( "PRODUCT_ID, " );
		sb.append( "PACKINGNOTE_ID, " );
		sb.append( "QUANTITY, " );
		sb.append( "SYSTEMUSER_ID, " );
		sb.append( "TIMESTAMP " );
		sb.append( " from CLEANROOMBOXLOCATION ");
		sb.append( " where 0=0" );
		
		return sb.toString( );
	}		
          
	private static String getSQLSelectOneRecord( )
	{
		StringBuilder sb = new StringBuilder();
		sb.append( " select " );
		sb.append( "WORKSTATION_ID, " );
		sb.append( "LOCATION, " );
		sb.append( "CONTAINER_ID, " );
		sb.append( "STATUS, " );
		sb.append( "PRODUCT_ID, " );
		sb.append( "PACKINGNOTE_ID, " );
		sb.append( "QUANTITY, " );
		sb.append( "SYSTEMUSER_ID, " );
		sb.append( "TIMESTAMP " );
		sb.append( " from CLEANROOMBOXLOCATION ");
		sb.append( " where null " );
		return sb.toString( );
	}
	
	/**
	 * getParams(9) provides the value list for the nine listed columns. That count must stay equal
	 * to the number of values createOrStore binds on create.
	 */
	private static String getSQLInsert( )
	{
		StringBuilder sb = new StringBuilder();
		sb.append( " insert into CLEANROOMBOXLOCATION " );
		sb.append( " (" );
		sb.append( "WORKSTATION_ID, " );
		sb.append( "LOCATION, " );
		sb.append( "CONTAINER_ID, " );
		sb.append( "STATUS, " );
		sb.append( "PRODUCT_ID, " );
		sb.append( "PACKINGNOTE_ID, " );
		sb.append( "QUANTITY, " );
		sb.append( "SYSTEMUSER_ID, " );
		sb.append( "TIMESTAMP " );
		sb.append( ") " );		
		sb.append( " values ( " ).append( getParams( 9 ) ).append( " )" );
		return sb.toString( );
	}
	
	/**
	 * Updates one slot identified by WORKSTATION_ID and LOCATION. releaseLocation also uses this
	 * statement and binds the same nine placeholders in the same order.
	 */
	private static String getSQLUpdate( )
	{
		StringBuilder sb = new StringBuilder();
		sb.append( " update CLEANROOMBOXLOCATION " );		
		sb.append( " set " );		
		sb.append( " CONTAINER_ID = ?, " );
		sb.append( "STATUS = ?, " );
		sb.append( "PRODUCT_ID = ?, " );
		sb.append( "PACKINGNOTE_ID = ?, " );
		sb.append( "QUANTITY = ?, " );
		sb.append( "SYSTEMUSER_ID = ?, " );
		sb.append( "TIMESTAMP = ? " );
		sb.append( " where WORKSTATION_ID = ? and LOCATION = ? " );
		return sb.toString( );
	}
	private static String getSQLDelete( )
	{
		StringBuilder sb = new StringBuilder();
		sb.append( " delete from CLEANROOMBOXLOCATION where null " );
		return sb.toString( );
	}
	
	// Maps a property name to its DB column.
	@Override
	public String getDBColumnByProperty(String property) 
	{
		// Matching is exact and case-sensitive. Any other name, for example STATUS, throws
		// IllegalArgumentException, and a null property throws NullPointerException.
		// moveContainer's conditions use WORKSTATION_ID and LOCATION, two of the three accepted
		// names.
		if (property.equals("WORKSTATION_ID")) { return "CLEANROOMBOXLOCATION.WORKSTATION_ID"; }
		else if (property.equals("LOCATION")) { return "CLEANROOMBOXLOCATION.LOCATION"; }
		else if (property.equals("PACKINGNOTE_ID")) { return "CLEANROOMBOXLOCATION.PACKINGNOTE_ID"; }
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	
	/**
	 * Returns the slot to use for crbl's product at its workstation. The first choice is the
	 * newest in-use (status 1) row for that product and packing note. Otherwise it takes the
	 * lowest free slot from 1 to 6, and returns 0 if none is free or an error is handled.
	 */
	@Override
	public int getProductLocationForCleanRoom( CleanRoomBoxLocation crbl ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
        int location = 0;
        
		try 
		{
			// NVL turns a NULL location into 0, which the code below treats as "not found".
			String sqlString =	" Select NVL(CRBL.Location, 0) LV_LOCATION" +
											" From CleanRoomBoxLocation CRBL" +	
											" Where CRBL.Workstation_ID = ?" +
											" And CRBL.Status = ?" +
											" And CRBL.Product_ID = ?";
			
			// A null packing note needs IS NULL because "= ?" never matches NULL. The placeholder
			// for it is bound below only when a packing note exists.
			if( crbl.getPackingNote() == null )
			{
				sqlString += " And CRBL.PackingNote_ID is NULL";
			}
			else
			{
				sqlString += " And CRBL.PackingNote_ID = ?";
			}	
			
			// The subquery restricts the match to the row with the latest timestamp among the same
			// workstation, status, packing note and product. If several rows share that timestamp,
			// the first row returned is used.
			sqlString += " And CRBL.Timestamp = " + 
											"(Select Max(CRBL2.Timestamp) " + 
											"From CleanRoomBoxLocation CRBL2 " + 
											"Where CRBL2.Workstation_ID = ? " + 
											"And CRBL2.Status = ?";
			
			if( crbl.getPackingNote() == null )
			{
				sqlString += " And CRBL2.PackingNote_ID is NULL";
			}
			else
			{
				sqlString +=  " And CRBL2.PackingNote_ID = ?";
			}
												
										    sqlString +=" And CRBL2.Product_ID = ?) ";
											

											
			stmt = con.prepareStatement( sqlString ); 
			
			// status 1 = in use
			int index = 1;
			// Bind order follows the SQL text. With a packing note it is ws, 1, product, pn, ws,
			// 1, pn, product (8 values); without one it is ws, 1, product, ws, 1, product (6
			// values).
			stmt.setLong( index++, crbl.getWorkstation().getID());		
			stmt.setInt( index++, 1 );													
			stmt.setLong( index++, crbl.getProduct().getID());
			
			if( crbl.getPackingNote() != null )
				stmt.setLong( index++, crbl.getPackingNote().getID());
			
			
			stmt.setLong( index++, crbl.getWorkstation().getID());
			stmt.setInt( index++, 1 );		
			// Inside the subquery the packing-note placeholder comes before the product one, the
			// reverse of the outer query.
			if( crbl.getPackingNote() != null )
				stmt.setLong( index++, crbl.getPackingNote().getID());
			stmt.setLong( index++, crbl.getProduct().getID());			
			
			rs = stmt.executeQuery();
			 
			if( rs.next() )
				location = (int) rs.getLong( 1 );	
			
			// no location yet: look for the first free one (status 0)
			if( location == 0 )
			{
				// Only slots 1 to 6 are searched. A slot is free when its row exists with no
				// product and status 0, so a slot with no row at all is never returned.
				for(location = 1; location <= 6; location++)
				{
					sqlString = " Select 1 from CleanRoomBoxLocation " +
											" CRBL " +
											" Where CRBL.Workstation_ID = ?" +
											" And CRBL.Location = ? " +
											" And CRBL.Product_ID is Null" + 
											" And CRBL.Status = ? " + 
											" ";
					
					// The previous statement is closed before each new one is prepared, so only
					// one is open at a time. The finally block closes the last one.
					DbUtils.close( stmt );
					stmt = con.prepareStatement( sqlString ); 
					
					stmt.setLong( 1, crbl.getWorkstation().getID());		
					stmt.setLong( 2, location); 	
					// Status 0 is the value releaseLocation writes, so released slots are what
					// this search finds.
					stmt.setLong( 3, 0L ); 	
										
					rs = stmt.executeQuery();
					 
					if( rs.next() )
						return location;
				}
				return 0;
			}
			
		}
		catch( Exception e ) 
		{
			ExceptionHandlerServer.handle( e );
			// Errors, including a null workstation or product, become 0 if the handler returns,
			// the same value as "no slot available".
			return 0;
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}
		
		return location;		
	}
	
	/**
	 * Moves the container and product held at fromLocationCRB's slot into toLocation at the same
	 * workstation, marks the target in use (status 1), then frees the source. The result is true
	 * on every path, so it does not tell success from failure.
	 */
	@Override
	public boolean moveContainer( CleanRoomBoxLocation fromLocationCRB, int toLocation ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		long systemuser_ID = fromLocationCRB.getSystemUserID();
		long workstation_id  = fromLocationCRB.getWorkstation().getID();
		int fromLocation = fromLocationCRB.getLocation();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		
		try 
		{
			SelectionCriteria sc = new SelectionCriteria();
			// Looks up the target slot through getCollection. The operator and type codes 1 and 9
			// are passed to SelectionCriteria unchanged.
			sc.addCondition("WORKSTATION_ID", 1, Long.valueOf(fromLocationCRB.getWorkstation().getID()), 9); 
			sc.addCondition("LOCATION", 1, Integer.valueOf(toLocation), 9);
			ArrayList<CleanRoomBoxLocation> crbls = getCollection( sc );
			
			Iterator it = crbls.iterator();
			int rows = 0;
			
			// The target slot has no row yet, so one is created by copying Container_ID and
			// Product_ID from the source row. PackingNote_ID and Quantity are not supplied, and
			// the timestamp is the database's sysdate rather than the JVM clock.
			if( !it.hasNext() )
			{				
				String sqlString = " Insert Into CleanRoomBoxLocation(" +
													 "Workstation_ID, Location, Container_ID, Status, Product_ID, SystemUser_ID, Timestamp) " +
													 "(Select " +
													 "? , ? , " +
													 "CRBL.Container_ID, ?, CRBL.Product_ID, ? , sysdate " +
													 "From CleanRoomBoxLocation CRBL " +
													 "Where CRBL.Workstation_ID = ? " +
													 "And CRBL.Location = ? )";
					
				stmt = con.prepareStatement( sqlString ); 				
				
				stmt.setLong( 1, workstation_id); 		
				stmt.setLong( 2, toLocation); 	
				stmt.setInt( 3, 1 ); 	
				stmt.setLong( 4, systemuser_ID); 	
				stmt.setLong( 5, workstation_id); 	
				stmt.setLong( 6, fromLocation); 
				
				// If the source row does not exist, the insert-select inserts nothing, and the
				// rows check below reports NO_DATA_FOUND.
				rows = stmt.executeUpdate();
			}
			else
			{
				// The target row already exists, so its container and product are overwritten with
				// the source's values. Its packing note and quantity are left as they were.
				String sqlString = " Update CleanRoomBoxLocation CRBL" +
													" Set Container_ID = (Select CRBL2.Container_ID " +
																										 "From CleanRoomBoxLocation CRBL2  " +
																										 "Where CRBL2.Workstation_ID = ? " +
																										 "And CRBL2.Location = ? ), " +
													"Product_ID = (Select CRBL2.Product_ID " +
																										 "From CleanRoomBoxLocation CRBL2 " +
																										 "Where CRBL2.Workstation_ID = ? " +
																										 "And CRBL2.Location = ? ), " +
													"CRBL.Status = ?, CRBL.Systemuser_ID = ? , " +
													"CRBL.Timestamp = sysdate" +
													" Where CRBL.Workstation_ID = ?" +
													" And CRBL.Location = ? ";			
				
				DbUtils.close( stmt );
				stmt = con.prepareStatement( sqlString ); 
				stmt.setLong( 1, workstation_id); 				
				stmt.setLong( 2, fromLocation); 	
				stmt.setLong( 3, workstation_id); 	
				stmt.setLong( 4, fromLocation); 	
				stmt.setInt( 5, 1 ); 	
				stmt.setLong( 6, systemuser_ID); 	
				stmt.setLong( 7, workstation_id); 	
				stmt.setLong( 8, toLocation); 	
				
				
				rows = stmt.executeUpdate();
			}			
			
			// Zero affected rows means the source or target slot was missing, and it is reported
			// before the source is released.
			if ( rows == 0 )
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );	
			
			// The source must be released after the copy. releaseLocation nulls its Container_ID
			// and Product_ID, which the insert or update above reads through subselects.
			releaseLocation( fromLocationCRB );
		}
		catch( SQLException e ) 
		{
			ExceptionHandlerServer.handle( e );
			return true;
		}
		catch( Exception e ) 
		{
			ExceptionHandlerServer.handle( e );
			return true;
		}
		finally 	
		{
			DbUtils.close( rs, stmt );
		}
		return true;
	}
	
	/**
	 * Frees a slot by updating its row to no container, product or packing note, status 0 and
	 * quantity 0, while recording the user and the time. The row stays in place, so
	 * getProductLocationForCleanRoom can later find it as free.
	 */
	@Override
	public boolean releaseLocation( CleanRoomBoxLocation crbl ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		long systemuser_ID = crbl.getSystemUserID();
		long workstation_id  = crbl.getWorkstation().getID();
		int location = crbl.getLocation();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		
		try 
		{
			
			String sqlString = getSQLUpdate();						

			
			stmt = con.prepareStatement( sqlString ); 
			
			// clears the location: free status (0) and zero quantity
			int index = 1;					
			// The bind order follows getSQLUpdate: container, status, product, packing note,
			// quantity, user, timestamp, then the workstation and location of the WHERE clause.
			stmt.setNull(index++, java.sql.Types.NUMERIC); 	
			stmt.setLong( index++, 0L );		
			stmt.setNull(index++, java.sql.Types.NUMERIC);
			stmt.setNull(index++, java.sql.Types.NUMERIC);
			stmt.setInt( index++, 0 ); 		
			stmt.setLong( index++, systemuser_ID);			
			stmt.setTimestamp( index++, new Timestamp(System.currentTimeMillis()) ); 
			stmt.setLong( index++, workstation_id);
			stmt.setLong( index++, location);
			
			
			int rows = stmt.executeUpdate();
			// A slot with no row is reported as NO_DATA_FOUND. The method still returns true after
			// the handler.
			if ( rows == 0 )
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}
		catch( SQLException e )	
		{
			ExceptionHandlerServer.handle(e);
			return true;
		}
		catch( Exception e ) 
		{
			ExceptionHandlerServer.handle( e );
			return true;
		}
		finally 
		{
			DbUtils.close( rs, stmt );		
		}
		return true;
	}
	
	
	/**
	 * Sums DeliveredQty for crbl's product over the packing-note boxes that hold crbl's container
	 * under crbl's packing note. Packing note, product and container must all be set; a null one
	 * raises an exception that is handled, and the method returns 0.
	 */
	@Override
	public int getNoProductsFromBox( CleanRoomBoxLocation crbl ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try 
		{
			

			// Lines are joined to the packing note and product, and boxes to the packing note and
			// container. Quantities are then matched on both box and line IDs, so each counted row
			// belongs to both.
			String sqlString =  "Select SUM(PNBQ.DeliveredQty) " +
			                    "From PackingNoteBoxQuantity PNBQ, PackingNoteBox PNB, PackingNoteLine PNL " +
			                    "Where PNL.PackingNote_ID = ? " + 
			                    "And PNL.Product_ID = ? " +                     
			                    "And PNB.PackingNote_ID = ? " +
			                    "And PNB.Container_ID = ? " +                                                            
			                    "And PNBQ.PackingNoteBox_ID = PNB.PackingNoteBox_ID " +
			                    "And PNBQ.PackingNoteLine_ID = PNL.PackingNoteLine_ID";

			stmt = con.prepareStatement( sqlString ); 
			
			// Placeholders 1 and 3 take the same packing-note ID, one for the lines and one for
			// the boxes.
			stmt.setLong( 1, crbl.getPackingNote().getID() );		
			stmt.setLong( 2, crbl.getProduct().getID() );	
			stmt.setLong( 3, crbl.getPackingNote().getID() );	
			stmt.setLong( 4, crbl.getContainer().getID() );	
			
			rs = stmt.executeQuery();	

			// When nothing matches, SUM yields SQL NULL, which getLong reads as 0, so the count is
			// 0.
			if( rs.next() )
			{
				// The sum is read as a long and narrowed to int, so totals beyond the int range
				// wrap around.
				count = (int) rs.getLong( 1 );				
			}
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return count;
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
			return count;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return count;
	}
	
	/**
	 * Returns true if any slot row at the workstation holds the container. Errors give false once
	 * handled.
	 */
	@Override
	public boolean existsCRBLForWorkstationAndContainer(long workstationID, long containerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try 
		{
			String sqlString = "select 1\n" + 
					           "  from cleanroomboxlocation crbl\n" + 
					           " where crbl.workstation_id = ?\n" + 
					           "   and crbl.container_id = ?\n" ;

			stmt = con.prepareStatement( sqlString ); 
			
			stmt.setLong( 1 , workstationID);		
			stmt.setLong( 2, containerID );	
			
			rs = stmt.executeQuery();	
			if( rs.next() )
				return true;
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	/**
	 * Returns true if the workstation has any slot row with status 1, the in-use value used
	 * elsewhere in this class. Errors give false once handled.
	 */
	@Override
	public boolean existsCRBLLoadingForWorkstation(long workstationID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try 
		{
			String sqlString = "select 1\n" + 
					           "  from cleanroomboxlocation crbl\n" + 
					           " where crbl.workstation_id = ?\n" + 
					           "   and crbl.status = ?\n" ;

			stmt = con.prepareStatement( sqlString ); 
			
			stmt.setLong( 1 , workstationID);		
			stmt.setLong( 2, 1L );	
			
			rs = stmt.executeQuery();	
			if( rs.next() )
				return true;
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	/**
	 * Returns true if the container appears, at any workstation, on a row that has any packing
	 * note set. No particular packing note is excluded. Errors give false once handled.
	 */
	@Override
	public boolean existsCRBLForOtherPN(long containerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try 
		{
			String sqlString = "select 1\n" + 
					           "  from cleanroomboxlocation crbl\n" + 
					           " where crbl.container_id = ?\n" + 
					           "   and crbl.packingnote_id is not null\n" ;
	            
			stmt = con.prepareStatement( sqlString ); 
			
			stmt.setLong( 1 , containerID );				
			rs = stmt.executeQuery();	
			if( rs.next() )
				return true;
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
}
