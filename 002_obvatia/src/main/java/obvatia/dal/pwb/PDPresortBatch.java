/*
 * Reads and writes PRESORTBATCH rows over JDBC for the PersistenceDelegate base class, turning
 * each row into a PresortBatch and back. The constructor puts the insert, update, delete,
 * single-row select and lock statements into inherited fields, and create, store and loadInfo bind
 * values into those statements by position. Extra queries answer questions about one batch and
 * presort number: lookup, closed state, open siblings and delivery dates. They also join
 * clientdeliverynote, packingnote and clientdeliverynoteline to recompute delivery dates and scan
 * percentages. Every method works on the connection from Transaction.getConnection and closes only
 * its own statements and result sets.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.PresortBatch;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPresortBatch extends PersistenceDelegate<PresortBatch>
implements IPDPresortBatch
{
		/**
		 * Fills the inherited statement fields once per instance. The placeholder order in each
		 * text must match the bind order used in createOrStore and loadInfo, so a column added to
		 * one side must be added to the other.
		 */
		public PDPresortBatch()
			{
			 CREATE = getSQLInsert();
			 STORE= getSQLUpdate();
			 REMOVE= getSQLDelete();
			 LOAD = getSQLSelectOneRecord();
       LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
			}
           
			/**
			 * Runs the unfiltered select plus any where fragment built from the criteria, and maps
			 * each row to a PresortBatch whose Batch carries only its ID. Any failure goes to
			 * ExceptionHandlerServer.handle; if that returns normally, the method returns whatever
			 * al holds, which is null when the failure came before the list was created.
			 */
			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<PresortBatch> getCollection(SelectionCriteria sc)
						        throws ServerArchipelException
			{

				Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
			
				ArrayList<PresortBatch> al = null ;
				try
				{
				    // The base select ends in "where 0=0", so a criteria fragment can always be
				    // joined with " AND " without checking whether a where clause already exists.
				    String sqlStatement = getSQLSelectAll();
					String sqlWhere = getSQLWhere(sc);
				
					if( sqlWhere != null)
						sqlStatement += " AND " + sqlWhere;

					stmt = con.prepareStatement(sqlStatement);
                    // set the values assigned to the bind variables, if any
                    if(sqlWhere != null)
                    	doBindVariables(stmt,sc);
                    
                    rs = stmt.executeQuery();
					// The fetch size only sizes the list's starting capacity; a driver reporting 0
					// still gives a valid, growable list.
					al = new ArrayList<PresortBatch>(rs.getFetchSize());

					while (rs.next())
					{
					    // Columns are read by position in the order of getSQLSelectAll: ID, batch,
					    // closed flag, delivery date, RDN count, presort number, user, timestamp.
					    int	index = 1;
						long id = rs.getLong(index++);
					
						// instantiate a new PresortBatch
						PresortBatch presortbatch = new PresortBatch(id);

						presortbatch.setBatch(new Batch(rs.getLong(index++)));
						// Only the exact string "Y" counts as closed; "N", any other value, or SQL
						// NULL all give false.
						presortbatch.setClosed("Y".equals(rs.getString(index++)));
						presortbatch.setDeliveryDate(rs.getDate(index++));
						presortbatch.setRdnCreated(rs.getInt(index++));
						presortbatch.setPresortNumber(rs.getInt(index++));
						
						presortbatch.setSystemUserID(rs.getLong(index++));
						presortbatch.setTimestamp(rs.getTimestamp(index++));
						
						al.add(presortbatch);
					}
				}
				catch (Exception e)
				{
					ExceptionHandlerServer.handle(e);
				}
				finally
				{
					// Closing has its own try so that a failure while closing is also routed to
					// the handler instead of escaping the finally block.
					try
					{
						DbUtils.close( rs, stmt);
					} 
					catch (Exception ex)
					{
						ExceptionHandlerServer.handle(ex);
					}
				}
				
				return al;
			}
			
    /**
     * Fills an existing PresortBatch from the single-row select, binding its ID into the only
     * placeholder. A missing row raises an SQLException carrying
     * ExceptionHandlerServer.NO_DATA_FOUND, and the result set is closed either way, while the
     * statement stays with the caller.
     */
    @Override
    public void loadInfo(PreparedStatement stmt,PresortBatch po) throws Exception
    {	
        int index = 1;
        PresortBatch presortbatch = po;
        ResultSet rs = null;
        
        try
        {
            stmt.setLong(1, presortbatch.getID());
            rs = stmt.executeQuery();
            
            if (!rs.next()) {
				throw new SQLException("", "",ExceptionHandlerServer.NO_DATA_FOUND);
			}
				        		
			// Reading starts at column 2 because column 1 is the PRESORTBATCH_ID the object
			// already holds.
			index = 2;
			presortbatch.setBatch(new Batch(rs.getLong(index++)));
			presortbatch.setClosed("Y".equals(rs.getString(index++)));
			presortbatch.setDeliveryDate(rs.getDate(index++));
			presortbatch.setRdnCreated(rs.getInt(index++));	
			presortbatch.setPresortNumber(rs.getInt(index++));	
			presortbatch.setSystemUserID(rs.getLong(index++));
			presortbatch.setTimestamp(rs.getTimestamp(index++));
        }
        finally
        {
          DbUtils.close(rs);
        }
    }

	/**
	 * Loads the related Batch through genericLoadInfo. The Batch instance must already be set, as
	 * loadInfo and getCollection do with an ID-only Batch.
	 */
	@Override
	public void loadDetails(PresortBatch po) throws ServerArchipelException
	 {  
    PresortBatch presortbatch = (PresortBatch)po;
	  genericLoadInfo(presortbatch.getBatch());
	 }
 
    /**
     * Shares one bind sequence between insert and update. On create, a new ID comes from
     * getTableNextID, is stored on the object and bound as parameter 1, so the seven data fields
     * go to 2..8. On store, the same fields go to 1..7 and the object's ID to 8, matching "where
     * PRESORTBATCH_ID = ?". The user ID and timestamp are always taken from the arguments and the
     * clock, never from the object.
     */
    public long createOrStore(PreparedStatement stmt,PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
		long id = 0;
		int rows ;
		int index = 1;
		
        PresortBatch presortbatch = (PresortBatch)po;
            
        if (createOperation) 
        { 
			try
			{
				// Any failure to obtain the next ID is replaced by an SQLException with a
				// localized message, so the original exception's detail is not passed on.
				id = getTableNextID(Transaction.getConnection(), "PRESORTBATCH");
			}
			catch (Exception ex)
			{
			    throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
			}
				
			presortbatch.setID(id);
			stmt.setLong(1, presortbatch.getID());
			// Moves the bind position past the ID so the data columns start at 2 on insert.
			index++;
        }

		stmt.setLong(index++, presortbatch.getBatch().getID());
		stmt.setString(index++, (presortbatch.isClosed() ? "Y" : "N"));
		stmt.setDate(index++, presortbatch.getDeliveryDate());
		stmt.setInt(index++, presortbatch.getRdnCreated()); 
		stmt.setInt(index++, presortbatch.getPresortNumber());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, 
			    new java.sql.Timestamp(System.currentTimeMillis()));
		
		// On update the row's own ID fills the final where placeholder; on insert index is already
		// past the last column, so nothing more is bound.
		if (!createOperation) // update info that will be used in the where clause
			stmt.setLong(index++, po.getID());    
				    
        rows = stmt.executeUpdate();

		// An update that touched zero rows means the ID no longer exists and is reported as
		// NO_DATA_FOUND, the same code loadInfo uses for a missing row; an insert is not checked
		// this way.
		if (!createOperation && rows == 0)
		{
			// raise 'cannot be stored error'

			throw new SQLException("", "",ExceptionHandlerServer.NO_DATA_FOUND);
						
		}
		
	  // Returns the new ID on create and 0 on store, since id is only assigned in the create
	  // branch.
	  return id;
    }

	/**
	 * Delegates with createOperation true, so the statement must be the eight-placeholder insert.
	 */
	@Override
	public long create(PreparedStatement stmt,PresortBatch po, long sysUserID) throws Exception
	{
	  return this.createOrStore(stmt, po, sysUserID, true);
	}

  /**
   * Delegates with createOperation false; the ID returned by createOrStore is discarded because it
   * is 0 for updates.
   */
  @Override
  public void store(PreparedStatement stmt,PresortBatch po, long sysUserID) throws Exception 
  {
    this.createOrStore(stmt, po, sysUserID, false);
  }
  
  private static String getSQLSelectAll()
			{
				return " select PRESORTBATCH_ID, BATCH_ID, CLOSED, DELIVERYDATE, RDNCREATED, PRESORTNUMBER, SYSTEMUSER_ID, TIMESTAMP " 
			   + " from PRESORTBATCH "
			   + " where 0=0";
			}
			
			/**
			 * Column list and order match getSQLSelectAll so loadInfo can reuse the same
			 * positions.
			 */
			private static String getSQLSelectOneRecord()
			{
				return " select PRESORTBATCH_ID, BATCH_ID, CLOSED, DELIVERYDATE, RDNCREATED, PRESORTNUMBER, SYSTEMUSER_ID, TIMESTAMP " 
			   + " from PRESORTBATCH "
			   + " where PRESORTBATCH_ID = ? ";
			}
			
			
			/**
			 * getParams is called with 8, matching the eight listed columns and the eight values
			 * createOrStore binds on create.
			 */
			private static String getSQLInsert()
			{
				return " insert into PRESORTBATCH " 
			    +" (PRESORTBATCH_ID, BATCH_ID, CLOSED, DELIVERYDATE, RDNCREATED, PRESORTNUMBER, SYSTEMUSER_ID, TIMESTAMP ) " 
				+ " values ( " + PersistenceDelegate.getParams(8) + " )";
			}
			
			/**
			 * Seven set clauses followed by the key, giving the 1..7 then 8 order that
			 * createOrStore binds on store.
			 */
			private static String getSQLUpdate()
			{
				return " update PRESORTBATCH " 
			   + " set  BATCH_ID = ?, CLOSED = ?, DELIVERYDATE = ?, RDNCREATED = ?,"
			   + " PRESORTNUMBER = ?,"
			   + " SYSTEMUSER_ID = ?, TIMESTAMP = ? " 
				 + " where PRESORTBATCH_ID = ? ";
			}
			
			private static String getSQLDelete()
			{
				return " delete from PRESORTBATCH " 
			    + "where PRESORTBATCH_ID = ? ";
			}

			/**
			 * Selecting with "for update" locks the row until the surrounding transaction ends and
			 * returns the last user and timestamp written by createOrStore or the update methods.
			 */
			private static String getLockAndGetUpdateInfo()
			{
				return " select SYSTEMUSER_ID, TIMESTAMP from PRESORTBATCH " 
			   + "where PRESORTBATCH_ID = ? for update ";
			}
			
	/**
	 * Looks up the ID of the presort batch for a batch and presort number. Returns 0 both when no
	 * row matches and when the query fails after handling; with several matching rows the first
	 * one returned is used.
	 */
	@Override
  public long getUniquePresortBatch(long batchID, int presortNumber) throws ServerArchipelException
	{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long presortbatch_id;
        
    try
    {
      String sqlStatement = "select pb.presortbatch_id " +
        "  from presortbatch pb "+
        " where pb.batch_id = ? " +
        "   and pb.presortnumber = ?";
    
      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, batchID);
      stmt.setInt(2, presortNumber);
      
      rs = stmt.executeQuery();
      
      if (!rs.next()) return 0; // PRESORTBATCH not found
      
      presortbatch_id = rs.getLong(1);
      
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handle(ex);
      return 0;  
    }
    finally 
    {
      DbUtils.close( rs, stmt);
    } 
    return presortbatch_id;
	}
	
  /**
   * Recomputes delivery date and RDN count for presort batches of one batch. Considered client
   * delivery notes are those with no packing note or one whose status differs from the status ID
   * looked up for "PN" and "30". They must also belong to a presort batch that is closed, or has
   * no presort batch row at all, or carry the given presort number.
   */
  @Override
  public void updatePresortBatches(long batchID, int RDNCreated, int presortNumber) throws ServerArchipelException
 	{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    long statusPNProcessed = 0;
    statusPNProcessed = AppServer.getInstance().getStatusID("PN","30", this.getSession().getLocale());
       
    try
    {
      // The subquery sets each targeted row's delivery date to the earliest delivery date among
      // those notes in the whole batch. The outer where limits the update to presort numbers that
      // appear among the same notes, so rows with no qualifying note keep their values.
      String sqlStatement = "update presortbatch pb    set pb.deliverydate =        (select min(cdn.deliverydate)           from clientdeliverynote cdn           left outer join packingnote pn             on cdn.packingnote_id = pn.packingnote_id          where cdn.batch_id = ?            and (cdn.packingnote_id is null or                (cdn.packingnote_id is not null and pn.status_id <> ?))           and (nvl((select pb1.closed\n                     from presortbatch pb1\n                    where pb1.batch_id = cdn.batch_id\n                      and pb1.presortnumber = cdn.presortnumber),\n                   'Y') = 'Y' or cdn.presortnumber = ? )),        pb.rdncreated   = ?,        pb.systemuser_id = ?,        pb.timestamp = ?  where pb.batch_id = ?    and pb.presortnumber in        (select cdn1.presortnumber           from clientdeliverynote cdn1           left outer join packingnote pn1             on cdn1.packingnote_id = pn1.packingnote_id            where cdn1.batch_id = ?            and (cdn1.packingnote_id is null or                cdn1.packingnote_id is not null and pn1.status_id <> ?)           and (nvl((select pb1.closed\n                     from presortbatch pb1\n                    where pb1.batch_id = cdn1.batch_id\n                      and pb1.presortnumber = cdn1.presortnumber),\n                   'Y') = 'Y' or cdn1.presortnumber = ? ))";

      stmt = con.prepareStatement(sqlStatement);

      // Ten placeholders are bound in text order: batch, status, presort number for the date
      // subquery; RDN count, user, timestamp for the set list; batch for the outer where; then
      // batch, status, presort number again for the in-subquery.
      int idx = 1;
      stmt.setLong(idx++, batchID);
      stmt.setLong(idx++, statusPNProcessed);
      stmt.setInt(idx++, presortNumber);
      stmt.setInt(idx++, RDNCreated);
      stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());         
      stmt.setTimestamp(idx++, 
              new java.sql.Timestamp(System.currentTimeMillis()));
      stmt.setLong(idx++, batchID);  
      stmt.setLong(idx++, batchID);
      stmt.setLong(idx++, statusPNProcessed);
      stmt.setInt(idx++, presortNumber);
            
      stmt.executeUpdate();
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      DbUtils.close(stmt);
    }
 	}
 	
  /**
   * Maps a criteria property name to its column; only "batch" is known, any other name throws
   * IllegalArgumentException, and a null name fails on the equals call.
   */
  @Override
  public String getDBColumnByProperty(String property)
  {
    if(property.equals("batch"))
      return "BATCH_ID";
    else
      throw new IllegalArgumentException("Wrong property : " + property);
  }

  /**
   * Returns true only when a matching row exists and its flag is exactly "Y"; a missing row or a
   * handled query failure both give false.
   */
  @Override
  public boolean isPresortBatchClosed(long batchID, int presortNumber) throws ServerArchipelException
	{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean closed;
        
    try
    {
      String sqlStatement = "select pb.closed " +
        "  from presortbatch pb "+
        " where pb.batch_id = ? " +
        "   and pb.presortnumber = ?";
    
      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, batchID);
      stmt.setInt(2, presortNumber);
      
      rs = stmt.executeQuery();

      if (!rs.next()) return false; // PRESORTBATCH not found

      closed = "Y".equals(rs.getString(1));
      
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handle(ex);
      return false;  
    }
    finally 
    {
      DbUtils.close( rs, stmt);
    } 
    return closed;
	}
	
  /**
   * Checks whether the customer has a client with the given presort number.
   */
  @Override
  public boolean isPresortDefinedForCustomer(long customerId, int presortNumber) throws ServerArchipelException
	{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long idCustomer =0;
        
    try
    {
      // MIN without GROUP BY yields one row even when nothing matches, holding NULL in that case,
      // so the check below relies on wasNull rather than on next.
      String sqlStatement = "SELECT MIN(cl.client_id) FROM client cl \n" +
            "WHERE cl.customer_id = ? AND cl.presortnumber = ? \n";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerId);
      stmt.setInt(2, presortNumber);
      
      rs = stmt.executeQuery();
      
      if (!rs.next()) return false; // client related to customer not found
      
      idCustomer = rs.getLong(1);    
    
      // getLong returns 0 for SQL NULL, so wasNull separates "no client" from a real value; IDs of
      // 0 or below are treated as absent as well.
      if(rs.wasNull() || idCustomer<=0) return false;
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
      return false;  
    } 
    finally 
    {
      DbUtils.close( rs, stmt);
    } 
      return true;
	}
  
 /**
  * Counts presort batches of the batch that are open ("N") and have a presort number other than
  * the given one; count(*) always returns a row, so the result is true exactly when that count is
  * above 0.
  */
 @Override
  public boolean existPresortBatchesNotClosed(long batchID, int presortNumber) throws ServerArchipelException
	{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean notClosedFound;
        
    try
    {
      String sqlStatement = "select count(*) " +
        "  from presortbatch pb "+
        " where pb.batch_id = ? " +
        "   and pb.closed = 'N' " + 
        "   and pb.presortnumber <> ?";
    
      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, batchID);
      stmt.setInt(2, presortNumber);
      
      rs = stmt.executeQuery();

      if (!rs.next()) return false; // PRESORTBATCH not found

      notClosedFound = (rs.getInt(1) > 0);
      
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handle(ex);
      return false;  
    }
    finally 
    {
      DbUtils.close( rs, stmt);
    } 
    return notClosedFound;
	}
  
  @Override
  public void closePresortBatch(long batchID, int presortNumber) throws ServerArchipelException
 	{
    this.closePresortBatch(batchID, presortNumber, false);
	}

  /**
   * Sets the closed flag to "Y", or to "N" when reopen is true, and records the user and time. A
   * presortNumber of 0 or less drops the presort filter, so every presort batch of the batch
   * changes.
   */
  @Override
  public void closePresortBatch(long batchID, int presortNumber, boolean reopen) throws ServerArchipelException
 	{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
       
    try
    {
      // The presort clause and its bind below use the same presortNumber > 0 test so the
      // placeholder count stays in step: with 3 the statement has five placeholders, with 0 it has
      // four.
      String sqlStatement = "update presortbatch pb " 
        + " set pb.closed = ?, "
        + "     pb.systemuser_id = ?, "
        + "     pb.timestamp = ? " 
        + "where pb.batch_id = ? "
        + ((presortNumber > 0) ? "  and pb.presortnumber = ?" : "");
          

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setString(idx++, (reopen ? "N" : "Y"));
      stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());         
      stmt.setTimestamp(idx++, 
              new java.sql.Timestamp(System.currentTimeMillis()));
      stmt.setLong(idx++, batchID);  
      if(presortNumber > 0)
        stmt.setInt(idx++, presortNumber);
           
      stmt.executeUpdate();
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      DbUtils.close(stmt);
    }
 	}
  
  /**
   * Writes the RDN count with the same user, timestamp and presort filter rules as
   * closePresortBatch; presortNumber 0 or below updates all presort batches of the batch.
   */
  @Override
  public void updatePresortBatchRDNCreated(long batchID, int presortNumber,  int rdnCreated) throws ServerArchipelException
	{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
          
    try
    {
      String sqlStatement = "update presortbatch pb " 
        + " set pb.rdncreated = ?, "
        + "     pb.systemuser_id = ?, "
        + "     pb.timestamp = ? " 
        + "where pb.batch_id = ? "
        + ((presortNumber > 0) ? "  and pb.presortnumber = ?" : "");
          

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setInt(idx++, rdnCreated);
      stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());         
      stmt.setTimestamp(idx++, 
              new java.sql.Timestamp(System.currentTimeMillis()));
      stmt.setLong(idx++, batchID);  
      if(presortNumber > 0)
        stmt.setInt(idx++, presortNumber);
           
      stmt.executeUpdate();
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
    }
    finally
    {
      DbUtils.close(stmt);
    }
	}
  
  
  /**
   * Returns the delivery date of a closed presort batch of the batch, or null when none is closed
   * or the query fails after handling. Without an order by, when several are closed the date comes
   * from whichever row the database returns first.
   */
  @Override
  public Date getDeliveryDateForClosedPresortBatch(long batchID) throws ServerArchipelException
	{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Date deliveryDate = null;
        
    try
    {
      String sqlStatement = "select pb.deliveryDate " +
        "  from presortbatch pb "+
        " where pb.batch_id = ? " +
        "   and pb.closed = 'Y' ";
    
      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, batchID);
      
      rs = stmt.executeQuery();

      if (!rs.next()) return null; // PRESORTBATCH not found

      deliveryDate = rs.getDate(1);
      
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handle(ex);
      return null;  
    }
    finally 
    {
      DbUtils.close( rs, stmt);
    } 
    return deliveryDate;
	}
  
  /**
   * Finds an open presort batch, other than the given number, whose presort number has at least
   * one client delivery note in this batch with a packing note attached. Returns that presort
   * number, or -1 when there is none or the query fails after handling; only the first row is
   * read.
   */
  @Override
  public int existsPresortNotClosedWithRDNGenerated(long batchID, int presortNumber) throws ServerArchipelException
	{
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int presortNumberFound;
        
    try
    {
      String sqlStatement = "select pb.presortnumber " +
        "  from presortbatch pb "+
        " where pb.batch_id = ? " +
        "   and pb.closed = 'N' " + 
        "   and pb.presortnumber <> ? " +
        "   and pb.presortnumber in " +
        "       (select cdn.presortnumber " + 
        "          from clientdeliverynote cdn " +
        "         where cdn.batch_id = ? " +
        "           and cdn.packingnote_id is not null)";
    
      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, batchID);
      stmt.setInt(2, presortNumber);
      stmt.setLong(3, batchID);
      
      rs = stmt.executeQuery();

      if (!rs.next()) return -1; // no presort batch with RDN documents found

      presortNumberFound = rs.getInt(1);
    }
    catch (Exception ex) 
    {
      ExceptionHandlerServer.handle(ex);
      return -1;  //error executing the query
    }
    finally 
    {
      DbUtils.close( rs, stmt);
    } 
    
    return presortNumberFound;
	}
   
  /**
   * Lists the batch's presort batches ordered by presort number, each holding only ID, number,
   * closed flag and scanned-out percentage. Two extra queries run per row, one for scans in and
   * one for scans out, on the same connection.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public ArrayList getPresortBatchDetails(long batchID)
						        throws ServerArchipelException
			{

				Connection con = Transaction.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
			
				ArrayList<PresortBatch> al = null ;
				try
				{
				    String sqlStatement = "select pb.presortbatch_id, pb.presortnumber, pb.closed\n" +
                              "from presortbatch pb\n" + 
                              "where pb.batch_id = ?\n" +
                              "order by pb.presortnumber";

          stmt = con.prepareStatement(sqlStatement);

          int idx = 1;
          stmt.setLong(idx++, batchID);
                    
          rs = stmt.executeQuery();
					al = new ArrayList<PresortBatch>(rs.getFetchSize());
           long countScanIn = 0L ;
          long countScanOut = 0L;
          double percentageScannedOut = 0;
					while (rs.next())
					{
					    int	index = 1;
						
            // instantiate a new PresortBatch
						PresortBatch preSortbatch = new PresortBatch(rs.getLong(index++));
            preSortbatch.setPresortNumber(rs.getInt(index++));
						preSortbatch.setClosed("Y".equals(rs.getString(index++)));
           // Both counts come back as 0 for presort numbers with no delivery note lines, because
           // the SUM is NULL and getLong maps NULL to 0.
           countScanIn = this.getCountScansIn(batchID, preSortbatch.getPresortNumber());
					 countScanOut = this.getCountScansOut(batchID, preSortbatch.getPresortNumber());
           
           percentageScannedOut = 0;
            // The division happens only when scans in are positive, so a presort with nothing
            // scanned in reports 0. The double cast avoids long division: 50 out of 200 gives 0.25
            // * 100 = 25.0 rather than 0.
            if(countScanIn > 0)
              percentageScannedOut = (countScanOut / (double)countScanIn) * 100;
            
            preSortbatch.setPercentageScannedOut(percentageScannedOut);
            
						al.add(preSortbatch);
					}
				}
				catch (Exception e)
				{
					ExceptionHandlerServer.handle(e);
				}
				finally
				{
					DbUtils.close( rs, stmt);
				}
				
				return al;
			} 
      
  /**
   * Sums qtyscannedin over the delivery note lines of the batch's notes with this presort number.
   * SUM always returns a row, NULL when no lines match, and getLong turns that into 0; a handled
   * failure also returns 0.
   */
  public long getCountScansIn(long batchID , long presortNumber) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try
    {
      sqlStatement = "select sum (cdl.qtyscannedin)\n" +
                      "from clientdeliverynoteline cdl, clientdeliverynote cdn\n" +
                      "where cdl.clientdeliverinote_id = cdn.clientdeliverynote_id\n" +
                      "and cdn.batch_id = ? \n" +
                      "and cdn.presortnumber = ?";
    
      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, batchID);
      stmt.setLong(2, presortNumber);
      
      rs = stmt.executeQuery();

      if (!rs.next()) return 0; // no scans found

      return rs.getLong(1);
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
      return 0;
    }
    finally
    {
      DbUtils.close( rs, stmt);
    }
  }
  
  /**
   * Same join and filters as getCountScansIn but sums qtyscannedout, giving the numerator of the
   * percentage in getPresortBatchDetails; no lines or a handled failure give 0.
   */
  public long getCountScansOut(long batchID , long presortNumber) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try
    {
      sqlStatement = "select sum(cdl.qtyscannedout)\n" +
                      "from clientdeliverynoteline cdl, clientdeliverynote cdn\n" +
                      "where cdl.clientdeliverinote_id = cdn.clientdeliverynote_id\n" +
                      "and cdn.batch_id = ?\n" +
                      "and cdn.presortnumber =?";
    
      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, batchID);
      stmt.setLong(2, presortNumber);
      
      rs = stmt.executeQuery();

      if (!rs.next()) return 0; // no scans found

      return rs.getLong(1);
    }
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
      return 0;
    }
    finally
    {
      DbUtils.close( rs, stmt);
    }
  } 
}
