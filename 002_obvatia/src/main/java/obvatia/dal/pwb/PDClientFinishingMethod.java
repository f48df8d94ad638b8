/*
 * Stores and reads the links between clients and finishing methods in CLIENTFINISHINGMETHOD,
 * always using the connection of the current Transaction. loadAll joins each link row to
 * FINISHINGMETHOD and builds ClientFinishingMethod objects, each with a description in the session
 * language and a sort address looked up per row. create binds one insert row, and
 * removeClientFinishingMethod deletes one client and method pair. The remaining queries answer
 * narrower questions: the lowest client number of a customer that has links, the method IDs of one
 * client, and the methods a client may use for a product today. Every caught exception is passed
 * to ExceptionHandlerServer.handle.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.ClientFinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDSortAddressFinishingMethod;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientFinishingMethod extends PDPOChild <ClientFinishingMethod>
                                      implements IPDClientFinishingMethod
{
	
	// Reference to the PD for ClientFinishingMethod's SortAddress's
	private PDSortAddressFinishingMethod pdSortAddressFinishingMethod;
		
  public PDClientFinishingMethod()
  {
    super( getSQLInsert(), getSQLInsert(), getSQLDelete() );
  }



  @Override
  public ArrayList<ClientFinishingMethod> loadAll( long parentID )
    throws ServerArchipelException
  { 
  	final Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ClientFinishingMethod cfm = null;
    ResultSet rs = null;
    ArrayList<ClientFinishingMethod> al = null; 

    // Column cursor into the result set, advanced after each getter so the reads follow the select
    // list in order.
    int i = 1;
    try
    {

      stmtLoadAll = con.prepareStatement( "select CFM.FINISHINGMETHOD_ID, " +
      																					  " FM.CODE, " +
      																						PDPOChild.getCFsDescriptionSubSelect( "CFM.FINISHINGMETHOD_ID", "FINISHINGMETHOD" ) + ", " +
      																						"FM.WASHTYPE, " +
      																					  "FM.ACTIVE, FM.SYSTEMUSER_ID, CFM.TIMESTAMP " + 
      						                                     "from CLIENTFINISHINGMETHOD CFM, FINISHINGMETHOD FM " +
      						                                    "where CFM.CLIENT_ID = ? " +
      						                                      "and CFM.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID" );
      // Parameter 1 takes the session's current language ID and parameter 2 takes the client ID,
      // so the client ID is bound second.
      stmtLoadAll.setLong( 1, this.getSession().getCurrentLanguage().getID() );
      stmtLoadAll.setLong( 2, parentID );
      rs = stmtLoadAll.executeQuery();
      
      // create new arraylist
      al = new ArrayList<ClientFinishingMethod>();
      while ( rs.next() )
      {
        // Reset per row so reading starts at column 1 again: ID, code, description, wash type,
        // active flag, user, timestamp.
        i = 1;
        cfm = new ClientFinishingMethod( rs.getLong(i++) );
        cfm.setCode( rs.getString(i++) );
  
        // The description is tagged with the session's current language, the same language bound
        // to parameter 1.
        final DescriptionObject descriptionObject = new DescriptionObject( 'X', 
        		this.getSession().getCurrentLanguage() , rs.getString( i++ ) );
   
        cfm.addDescription( descriptionObject );
        cfm.setWashType( rs.getInt( i++ ) );        
        // Only the exact string "Y" counts as active; "N", any other value or null gives false.
        cfm.setActive( "Y".equals( rs.getString( i++ )) );
        cfm.setSystemUserID( rs.getLong( i++ ) );
        cfm.setTimestamp( rs.getTimestamp( i++ ) );
        // One extra lookup per row, keyed by the finishing method ID, so n links cost n
        // sort-address queries.
        cfm.setSortAddress( this.pdSortAddressFinishingMethod.getSortAddress( cfm.getID() ) );                	        
        al.add( cfm );      
      }// end while
    }
    catch ( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      try
      {
        // The result set is closed before the statement, and errors while closing also go to the
        // handler.
        DbUtils.close( rs );
        if ( stmtLoadAll != null )
          stmtLoadAll.close();
      }
      catch ( Exception e )
      {
        ExceptionHandlerServer.handle( e );
      }
    }
    // Holds an empty list when the client has no links.
    return al;
  }



  @Override
  public void load( final ClientFinishingMethod po ) throws ServerArchipelException
  {
    throw new UnsupportedOperationException( "load not implemented" );
  }



  @Override
  public long create( final PreparedStatement stmt, final long parentID, final ClientFinishingMethod po,
                      final long sysUserID ) throws SQLException
  {
  	
    final ClientFinishingMethod fm = po;
    // Binding order follows the insert column list: client, finishing method, system user, then
    // the current server time as timestamp.
    stmt.setLong( 1, parentID );
    stmt.setLong( 2, fm.getID() );
    stmt.setLong( 3, sysUserID );
    stmt.setTimestamp( 4, new Timestamp( System.currentTimeMillis() ) );
    stmt.execute();
    // The link has no generated key of its own, so the finishing method ID is returned as the
    // row's identity.
    return fm.getID();
  }



  @Override
  public void store( final PreparedStatement stmt, final long parentID, final ClientFinishingMethod po,
                     final long sysUserID ) throws SQLException
  {
  }



  @Override
  public void removeClientFinishingMethod( final long clientID, final long finishingMethodID )
      throws ServerArchipelException
  {
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try
    {
      // The delete is keyed by the client and method pair; if no such row exists, nothing is
      // deleted.
      stmt = con.prepareStatement( getSQLDelete() );
      stmt.setLong( 1, clientID );
      stmt.setLong( 2, finishingMethodID );
      stmt.executeUpdate();
    }
    catch ( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      try
      {
        DbUtils.close( stmt );
      }
      catch ( Exception e )
      {
        ExceptionHandlerServer.handle( e );
      }
    }
  }



  @Override
  public long getParentID( final PersistentObject po )
  {
    final ClientFinishingMethod cfm = ( ClientFinishingMethod ) po;
    // The parent of a link is its client.
    return cfm.getClientID();
  }



  @Override
  public String getErrorMessage( final PersistentObject po )
  {
    final ClientFinishingMethod clientfinishingmethod = ( ClientFinishingMethod ) po;
    // The label is fixed whatever the object holds; the cast throws ClassCastException for any
    // other PersistentObject type.
    return "Client Finishing Method";
  }



  private static String getSQLInsert()
  {
    return "insert into CLIENTFINISHINGMETHOD (CLIENT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( " +
           getParams( 4 ) + " )";
  }



  private static String getSQLDelete()
  {
    return "delete from CLIENTFINISHINGMETHOD where CLIENT_ID = ? and FINISHINGMETHOD_ID = ?";
  }



  private static String getLockAndGetUpdateInfo()
  {
    return "select SYSTEMUSER_ID, TIMESTAMP from CLIENTFINISHINGMETHOD where CLIENT_ID = ? for update ";
  }

	@Override
	public long getClientWithFinishingMethodFilter(long customerID) throws ServerArchipelException
	{
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    long clientNumber = -1;
    
    try
    {
      // The join keeps only clients with at least one link, and sorting by client number puts the
      // smallest first; a client with several links repeats, which does not affect the first row.
      String sqlStatement =
        "  select C.CLIENTNUMBER \n" + 
        "    from CLIENT C, CLIENTFINISHINGMETHOD CFM \n" +
        "   where C.CLIENT_ID = CFM.CLIENT_ID \n" +
        "     and C.CUSTOMER_ID = ? \n" +
        "order by C.CLIENTNUMBER "; 
        
      stmt = con.prepareStatement( sqlStatement );
      stmt.setLong( 1, customerID );
      rs = stmt.executeQuery();
      // Only the first row is read: for clients numbered 120 and 45 the result is 45; with no
      // rows, clientNumber stays -1.
      while ( rs.next() )
      {
      	clientNumber = rs.getLong(1);
        break;
      }
    }
    catch ( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt);
    }
    return clientNumber;
	}

  @Override
  public List<Long> getFinishingMethodIDsForClient(long clientID) throws ServerArchipelException
  {
  	final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<Long> cfmList = new ArrayList<Long>();
    
    try
    {
      // Returns the raw method IDs without joining FINISHINGMETHOD; the list is empty if the
      // client has none.
      String sqlStatement = " select CFM.FINISHINGMETHOD_ID \n" +
      													"  from CLIENTFINISHINGMETHOD CFM \n" +
      													" where CFM.CLIENT_ID = ? ";
      stmt = con.prepareStatement( sqlStatement );
      stmt.setLong( 1, clientID );
      rs = stmt.executeQuery();
      while ( rs.next() )
      {
      	cfmList.add( rs.getLong( 1 ) );
      }
    }
    catch ( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt);
    }
    return cfmList;    
		
  }

  @Override
  public List<FinishingMethod> getFinishingMethodsPerClient( final long customerID, 
  																													 final long idProduct,
  																													 final long languageID,
  																													 final long clientID )
    throws ServerArchipelException
  {
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The current day goes into both bounds of the validity window of the product list entry.
    Date today = new Date( System.currentTimeMillis() );
    try
    {
      // A method qualifies only if the customer's product list links it to the product, the entry
      // is valid today (dateactive <= today < dateinactive), and the client also has it; an entry
      // whose dateinactive is today is already excluded.
      String sqlStatement =
      "select fm.finishingmethod_id,fm.code,\n" +
      "                           (select description  \n" +
      "                            from finishingmethod_desc  \n" +
      "                            where finishingmethod_desc.finishingmethod_id = fm.finishingmethod_id and \n" +
      "                                  finishingmethod_desc.language_id = ?) descr \n" +
      "                              from productlistpercustomer plpc, finishingmethod fm, clientfinishingmethod cfm\n" +
      "                            where plpc.product_id = ?\n" +
      "                            and plpc.customer_id = ?\n" +
      "                            and plpc.finishingmethod_id = fm.finishingmethod_id\n" +
      " \t\t\t\t\t\t\t\t\t\t\t\t\t and plpc.dateactive <= ? and plpc.dateinactive>? \n" +
      " \t\t\t\t\t\t\t\t\t\t\t\t\t and cfm.finishingmethod_id = plpc.finishingmethod_id \n" +
      " \t\t\t\t\t\t\t\t\t\t\t\t\t and cfm.client_id = ? \n" +
      " \t\t\t\t\t\t\t\t\t\torder by descr \n";
      stmt = con.prepareStatement( sqlStatement );
      int idx = 1;
      stmt.setLong( idx++, languageID );
      stmt.setLong( idx++, idProduct );
      stmt.setLong( idx++, customerID );
      stmt.setDate( idx++, today );
      stmt.setDate( idx++, today );
      stmt.setLong( idx++, clientID );
      
      rs = stmt.executeQuery();
      List<FinishingMethod> productFM = new ArrayList<FinishingMethod>(); 
      while ( rs.next() )
      {
        FinishingMethod finM = new FinishingMethod( rs.getLong( 1 ) );
        finM.setCode( rs.getString( 2 ) );
        String description = rs.getString( 3 );
        // If there is no description in languageID, the helper is asked with the session's
        // language and locale instead of languageID.
        if ( description == null)
        {
          description = DescriptionObjectPDHelper.getDescription( "finishingmethod", finM.getID(), 
          															 this.getSession().getCurrentLanguage().getID(), 
          															 this.getSession().getLocale() );
        }
        // Unlike loadAll, the description carries no language object.
        finM.addDescription( new DescriptionObject( 'X', null, description ) );
        productFM.add( finM );
      }
      return productFM;
    }
    catch ( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    // Reached only if the handler returns instead of throwing, so callers then receive null rather
    // than an empty list.
    return null;    
  }

}
