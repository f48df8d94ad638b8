/*
 * Reads and writes rows of the WORKORDERLINEPREPARATION table. Each row is keyed by a work order
 * line ID plus a RECEIVEINSTOCKHISTORY_ID, and that second column is used as the preparation
 * object's own ID. Generic child persistence runs through the superclass: the constructor hands it
 * the insert, update and delete SQL, and create, store and remove bind parameters onto statements
 * prepared from that SQL. The other methods open their own statements on the connection from
 * Transaction to load rows, sum quantities and update prepared or filled quantities in place.
 * Errors go to ExceptionHandlerServer, and result sets and statements are closed in finally
 * blocks.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLinePreparation;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLinePreparation	extends PDPOChild<WorkOrderLinePreparation>	implements IPDWorkOrderLinePreparation
{



	/**
	 * The three SQL strings come from static methods because Java forbids calling instance methods
	 * in the argument list of an explicit super call.
	 */
	public PDWorkOrderLinePreparation()
	{
		super( 
			getSQLInsert(),
			getSQLUpdate(),
			getSQLDelete() );
	}


	/**
	 * Returns every preparation of one work order line. Each object gets a new WorkOrderLine that
	 * holds only the parent ID; the line itself is not loaded. Column reads follow the select
	 * order in getSQLSelectAll, so a column added there needs a matching read here at the same
	 * position.
	 */
	public ArrayList<WorkOrderLinePreparation> loadAll(
		long parentWorkOrderLineID ) throws ServerArchipelException
	{

		Connection          con = Transaction.getConnection();
		PreparedStatement   stmtLoadAll = null; 
		ResultSet           rs = null;   

		ArrayList<WorkOrderLinePreparation> al = null;

		try
		{
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement( loadAll );

			stmtLoadAll.setLong( 1, parentWorkOrderLineID );

			rs = stmtLoadAll.executeQuery();

			// The list is created only after the query has run, so a query that matches nothing
			// gives an empty list.
			al = new ArrayList<WorkOrderLinePreparation>();
			while ( rs.next() )
			{
				WorkOrderLinePreparation workorderlinepreparation;

				int index = 1;
				// The first selected column, RECEIVEINSTOCKHISTORY_ID, becomes the object's ID.
				workorderlinepreparation = new WorkOrderLinePreparation( rs.getLong( index++ ));
				workorderlinepreparation.setWorkOrderLine( new WorkOrderLine( parentWorkOrderLineID ));

				workorderlinepreparation.setQtyPrepared( rs.getInt( index++ ));
				workorderlinepreparation.setQtyFilled( rs.getInt( index++ ));
				workorderlinepreparation.setSystemUserID( rs.getLong( index++ ));
				workorderlinepreparation.setTimestamp( rs.getTimestamp( index++ ));

				al.add( workorderlinepreparation );
			}

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			try
			{
				DbUtils.close( rs );
				if ( stmtLoadAll != null )
					stmtLoadAll.close();
			}
			catch (Exception e1)
			{
				ExceptionHandlerServer.handle( e1 );
			}
		}
		return al;
	}


	/**
	 * Fills the quantities, user and timestamp of an object that must already carry its work order
	 * line and ID. The two keys are bound in the order of the where clause in
	 * getSQLSelectOneRecord: line first, then ID.
	 */
	public void load( WorkOrderLinePreparation workorderlinepreparation ) throws ServerArchipelException
	{
		Connection         con = Transaction.getConnection();
		PreparedStatement   stmt = null; 
		ResultSet          rs = null;
		try
		{
			String sqlStatement = getSQLSelectOneRecord();

			stmt = con.prepareStatement( sqlStatement );

			int index = 1;
			stmt.setLong( index++, workorderlinepreparation.getWorkOrderLine().getID());
			stmt.setLong( index++, workorderlinepreparation.getID());

			rs = stmt.executeQuery();
			// A missing row is signalled with the NO_DATA_FOUND vendor code. The catch below takes
			// this exception and passes it to ExceptionHandlerServer like any other.
			if (! rs.next()) throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
			index = 1;
			workorderlinepreparation.setQtyPrepared( rs.getInt( index++ ));
			workorderlinepreparation.setQtyFilled( rs.getInt( index++ ));
			workorderlinepreparation.setSystemUserID( rs.getLong( index++ ));
			workorderlinepreparation.setTimestamp( rs.getTimestamp( index++ ));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle( e );
		}
		finally
		{
			try
			{
				DbUtils.close( rs, stmt );
			}
			catch (Exception e1)
			{
				ExceptionHandlerServer.handle( e1 );
			}
		}
	}

	/**
	 * Binds parameters for either the insert or the update statement. The insert lists both keys
	 * first and then the four data columns, while the update sets the four data columns first and
	 * puts the keys in its where clause. For an insert the indices run 1-2 keys, 3 qtyPrepared, 4
	 * qtyFilled, 5 user, 6 timestamp; for an update they run 1-4 data and 5-6 keys.
	 */
	public long createOrStore( 
		PreparedStatement stmt, 
		long parentWorkOrderLineID, 
		WorkOrderLinePreparation workorderlinepreparation,
		long sysUserID,
		boolean createOperation ) throws SQLException
	{
		int index = 1;
		if ( createOperation )
		{
			stmt.setLong( index++, parentWorkOrderLineID  );			
			stmt.setLong( index++, workorderlinepreparation.getID() );
		}
		stmt.setInt( index++, workorderlinepreparation.getQtyPrepared() );
		stmt.setInt( index++, workorderlinepreparation.getQtyFilled() );
		stmt.setLong( index++, sysUserID );
		// The timestamp is taken from the server clock at write time, not from the object.
		stmt.setTimestamp( index++, new java.sql.Timestamp( System.currentTimeMillis() ) );

		if ( ! createOperation )
		{
			stmt.setLong( index++, parentWorkOrderLineID  );			
			stmt.setLong( index++, workorderlinepreparation.getID() );
		}

		int rows = stmt.executeUpdate();
		// Only an update that touches zero rows is reported as NO_DATA_FOUND; an insert leaves
		// error reporting to the database.
		if ( !createOperation )
		{
			if ( rows == 0 )
			{
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}

		// The object's existing ID is returned unchanged. Nothing is generated here, so the object
		// must hold its ID before create is called.
		return workorderlinepreparation.getID();
	}

	public long create( PreparedStatement stmt, long parentID, WorkOrderLinePreparation workorderlinepreparation, long sysUserID ) throws SQLException
	{
		return createOrStore ( stmt, parentID, workorderlinepreparation, sysUserID, true );
	}

	public void store( PreparedStatement stmt, long parentID, WorkOrderLinePreparation workorderlinepreparation, long sysUserID ) throws SQLException
	{
		createOrStore ( stmt, parentID, workorderlinepreparation, sysUserID, false );
	}


	/**
	 * The cast fails with ClassCastException for any other PersistentObject type, and the object's
	 * work order line must be set.
	 */
	public long getParentID( PersistentObject po )
	{
		WorkOrderLinePreparation workorderlinepreparation = (WorkOrderLinePreparation) po;
		return workorderlinepreparation.getWorkOrderLine().getID();
	}


	public String getErrorMessage( PersistentObject po )
	{
		WorkOrderLinePreparation workorderlinepreparation = (WorkOrderLinePreparation) po;
		return workorderlinepreparation.toString(); 
	}


	/**
	 * Binds the two keys in the order of getSQLDelete and treats zero deleted rows as
	 * NO_DATA_FOUND.
	 */
	protected void remove( 
		PreparedStatement stmt, 
		long parentWorkOrderLineID, 
		WorkOrderLinePreparation workorderlinepreparation ) throws SQLException
	{

		int index = 1;
		stmt.setLong( index++, parentWorkOrderLineID  );			
		stmt.setLong( index++, workorderlinepreparation.getID() );

		int result = stmt.executeUpdate();
		if (result < 1) 
		{
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

	}


	private static String getSQLSelectAll()
	{
		return 		" select RECEIVEINSTOCKHISTORY_ID, QTYPREPARED, QTYFILLED, SYSTEMUSER_ID, TIMESTAMP  from WORKORDERLINEPREPARATION "+
			" where WORKORDERLINE_ID = ? ";
	}


	private static String getSQLSelectOneRecord()
	{
		return " select QTYPREPARED, QTYFILLED, SYSTEMUSER_ID, TIMESTAMP  from WORKORDERLINEPREPARATION "+
			" where WORKORDERLINE_ID = ? and RECEIVEINSTOCKHISTORY_ID = ? ";
	}


	private static String getSQLInsert()
	{

		// getParams(6) supplies the placeholders, one per listed column, so the count must change
		// whenever the column list does.
		return " insert into WORKORDERLINEPREPARATION  (WORKORDERLINE_ID, RECEIVEINSTOCKHISTORY_ID, QTYPREPARED, QTYFILLED, SYSTEMUSER_ID, TIMESTAMP ) "+
			" values ( " + getParams( 6 ) + " )";
	}

	private static String getSQLUpdate()
	{
		return " update WORKORDERLINEPREPARATION  set  QTYPREPARED = ?, QTYFILLED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
			" where WORKORDERLINE_ID = ? and RECEIVEINSTOCKHISTORY_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from WORKORDERLINEPREPARATION where WORKORDERLINE_ID = ? and RECEIVEINSTOCKHISTORY_ID = ? ";
	}

	/**
	 * Sums qtyprepared either over one work order line (forWOL true) or over one receive-in-stock
	 * history ID. An aggregate without group by returns one row even when nothing matches, and
	 * getInt reads its SQL NULL sum as 0, so no matching rows gives 0. If the handler returns
	 * instead of throwing, the method falls through to 0 as well.
	 */
	public int getQuantityPrepared( 
		boolean forWOL, 
		long id ) throws ServerArchipelException { 
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null; 
		ResultSet rs = null;
		try {
			String sqlStatement = " select sum(wolp.qtyprepared) \n" +
								  "   from workorderlinepreparation wolp \n" +
					 (forWOL ? " where wolp.workorderline_id = ? \n" :
							 "  where wolp.receiveinstockhistory_id = ? \n");
							
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, id );
			rs = stmt.executeQuery();
			if(! rs.next()) {
			    return 0;
			} 
			return rs.getInt(1);
		} 
		catch (Exception e) {
		    ExceptionHandlerServer.handle( e );
		} finally {
			DbUtils.close( rs, stmt );
		}
		
		return 0; 
	}
	
	/**
	 * Any matching row is enough; the selected column value itself is never read.
	 */
	public boolean existsWorkOrderLinePreparation(long workOrderLineID, long receiveInStockHistoryID) throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
		PreparedStatement stmt = null; 
		ResultSet rs = null;
		try {
			String sqlStatement = " select wolp.workorderline_id \n" +
								  "   from workorderlinepreparation wolp \n" +
								  "  where wolp.workorderline_id = ? \n" +
								  "    and wolp.receiveinstockhistory_id = ? \n"; 
							
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, workOrderLineID );
			stmt.setLong( 2, receiveInStockHistoryID );
			rs = stmt.executeQuery();
			if(! rs.next()) {
			    return false;
			} else {
				return true;	
			}
		} 
		catch (Exception e) {
		    ExceptionHandlerServer.handle( e );
		} finally {
			DbUtils.close( rs, stmt );
		}
		
	    return false;
	}
	
	/**
	 * With add true the amount is added to the stored value (stored 5, qtyPrepared 3 gives 8);
	 * with add false it replaces the stored value. When updateAlsoQtyFilled is true, the same
	 * qtyPrepared value is bound a second time for qtyfilled, so both columns change by that
	 * amount or are set to it. The user ID comes from the current session profile, and the number
	 * of updated rows is not checked.
	 */
	public void updateQtyPrepared( long workOrderLineID, long receiveInStockHistoryID, 
	        					   int qtyPrepared, boolean add, boolean updateAlsoQtyFilled ) throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    
	    try {
	        // The set list is built conditionally, so the statement has five or six placeholders.
	        // The bindings below must follow the same order: prepared, optional filled, user,
	        // timestamp, then the two keys.
	        String sqlStatement = " update workorderlinepreparation wolp \n" +
	        					  "    set wolp.qtyprepared = " + (add ? " wolp.qtyprepared + ?, " : " ?, ") + 
	        					   (updateAlsoQtyFilled ? " wolp.qtyfilled = " + (add ? " wolp.qtyfilled + ?, " : " ?, ") : "") + 
	        					  "        wolp.systemuser_id = ?, " +
	        					  "        wolp.timestamp = ? " +
	        					  "  where wolp.workorderline_id = ? \n" +
	        					  "    and wolp.receiveinstockhistory_id = ? \n";
	        		
	        stmt = con.prepareStatement(sqlStatement);
	        int index = 1;
	        stmt.setLong( index++, qtyPrepared );
	        if (updateAlsoQtyFilled) 
	        	stmt.setLong( index++, qtyPrepared );
	       
	        stmt.setLong( index++, getSession().getSysUserProfile().getID() );
	    	stmt.setTimestamp( index++, new java.sql.Timestamp( System.currentTimeMillis() ) );
	        stmt.setLong( index++, workOrderLineID );
	        stmt.setLong( index++, receiveInStockHistoryID );
	        stmt.executeUpdate();
	    } catch (Exception e) {
	        ExceptionHandlerServer.handle( e );
	    } finally {
	        DbUtils.close( stmt );
	    }
	}
	
	/**
	 * Returns the preparations of one line and one receive record that have prepared quantity
	 * above zero and above the filled quantity, ordered by receive date. Each object also carries
	 * the receive date from the joined RECEIVEINSTOCKHISTORY row. The list is empty when no row
	 * matches.
	 */
	public List<WorkOrderLinePreparation> getWorkOrderLinePreparationsForIssueSDO(
			long workOrderLineID, long receiveInStockHistoryID 
			) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
	    List<WorkOrderLinePreparation> wolPreparations = new ArrayList<WorkOrderLinePreparation>();
	    
	    try {
	    	String sqlStatement = "select WOLP.RECEIVEINSTOCKHISTORY_ID, \n" +
	    			              "       RISH.RECEIVEDATE, \n" +
								  "       WOLP.WORKORDERLINE_ID, \n" +
								  "       WOLP.QTYPREPARED, \n" +
								  "       WOLP.QTYFILLED \n" +
								  "  from WORKORDERLINEPREPARATION WOLP, RECEIVEINSTOCKHISTORY RISH \n" +
								  " where WOLP.RECEIVEINSTOCKHISTORY_ID = RISH.RECEIVEINSTOCKHISTORY_ID \n" +
								  "   and WOLP.QTYPREPARED > 0 \n" +
								  "   and WOLP.QTYPREPARED > WOLP.QTYFILLED \n" +
								  "   and WOLP.WORKORDERLINE_ID = ? \n" +
								  "   and WOLP.RECEIVEINSTOCKHISTORY_ID = ? \n" +
								  " order by RISH.RECEIVEDATE ";
		    stmt = con.prepareStatement(sqlStatement);
		    int index = 1;
		    stmt.setLong( index++, workOrderLineID );
		    stmt.setLong( index++, receiveInStockHistoryID );
		    
		    rs = stmt.executeQuery();
		    while (rs.next()) {
	    		index = 1;
	    		// The column order here follows the select list, which differs from loadAll; the
	    		// work order line ID is read from the row rather than taken from the argument.
	    		WorkOrderLinePreparation wolPreparation = new WorkOrderLinePreparation(rs.getLong( index++ ));
		    	wolPreparation.setReceiveDate( rs.getTimestamp( index++ ));
		    	wolPreparation.setWorkOrderLine( new WorkOrderLine(rs.getLong( index++ )));
			    wolPreparation.setQtyPrepared( rs.getInt( index++ ));
			    wolPreparation.setQtyFilled( rs.getInt( index++ ));
			    
			    wolPreparations.add( wolPreparation );
		    }
	    } catch (Exception e) {
		        ExceptionHandlerServer.handle( e );
	    } finally {
		        DbUtils.close( rs, stmt );
	    }
	    return wolPreparations;
	}

	/**
	 * Sets qtyFilled to an absolute value and stamps the session user and the current time. Zero
	 * matching rows pass without error.
	 */
	public void updateQtyFilled( long workOrderLineID, long receiveInStockHistoryID, int qtyFilled ) throws ServerArchipelException {
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    
	    
	    try {
	    	
	    	 String sqlStatement = "update WORKORDERLINEPREPARATION WOLP \n" +
	    	 	  				   "   set WOLP.QTYFILLED = ?, WOLP.SYSTEMUSER_ID = ?, WOLP.TIMESTAMP = ? \n" +
	    	 	  				   " where WOLP.WORKORDERLINE_ID = ? \n" +
	    	 	  				   "   and WOLP.RECEIVEINSTOCKHISTORY_ID = ? ";
	    	 
	    	 stmt = con.prepareStatement( sqlStatement );
	    	 int index = 1;
	    	 stmt.setInt( index++, qtyFilled );
	    	 stmt.setLong( index++, getSession().getSysUserProfile().getID() );
	    	 stmt.setTimestamp( index++, new java.sql.Timestamp( System.currentTimeMillis() ) );
	    	 stmt.setLong( index++, workOrderLineID );
	    	 stmt.setLong( index++, receiveInStockHistoryID );
	    	 stmt.executeUpdate();
	    } catch (Exception e) {
	        ExceptionHandlerServer.handle( e );
	    } finally {
	        DbUtils.close( stmt );
	    }
	}
	
	/**
	 * Same shape as getQuantityPrepared but sums prepared minus filled per row; rows (10,4) and
	 * (5,5) give 6 + 0 = 6. No matching rows gives 0.
	 */
	public int getQuantityPreparedNotIssued( boolean forWOL, long id ) throws ServerArchipelException { 
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null; 
		ResultSet rs = null;
		try {
			String sqlStatement = " select sum(wolp.qtyprepared - wolp.qtyfilled) \n" +
								  "   from workorderlinepreparation wolp \n" +
					 (forWOL ? " where wolp.workorderline_id = ? \n" :
							 "  where wolp.receiveinstockhistory_id = ? \n");
							
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, id );
			rs = stmt.executeQuery();
			if(! rs.next()) {
			    return 0;
			} 
			return rs.getInt(1);
		} 
		catch (Exception e) {
		    ExceptionHandlerServer.handle( e );
		} finally {
			DbUtils.close( rs, stmt );
		}
		
		return 0; 
	}
}
