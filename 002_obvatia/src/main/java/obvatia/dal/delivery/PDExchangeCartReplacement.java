/*
 * Persists ExchangeCartReplacement records, each tying an exchange cart to a container with an
 * integer replacement type, in the EXCHANGECARTREPLACEMENT table over JDBC. The constructor gives
 * the inherited statement fields their SQL. getCollection and loadInfo read rows into objects
 * whose cart and container are built from their IDs alone, and create and store share one
 * parameter binder. Further queries find records by container and type, by cart, container and
 * type together, or by cart alone, and return -1 or null when nothing matches; one more deletes by
 * container and type. Every statement runs on the connection from Transaction.getConnection().
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartReplacement;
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
public final class PDExchangeCartReplacement extends PersistenceDelegate<ExchangeCartReplacement> implements IPDExchangeCartReplacement
{
	public PDExchangeCartReplacement()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	@Override
	public ArrayList<ExchangeCartReplacement> getCollection(SelectionCriteria sc)throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs =  null;
		ArrayList<ExchangeCartReplacement> al = null;
		try
		{
			// The "where 0=0" base lets a criteria clause be appended with " AND "
			// unconditionally; binding happens only when getSQLWhere produced a clause.
			String sqlStatement = getSQLSelectAll();
		    String sqlWhere = getSQLWhere(sc);
		    if(sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		    stmt = con.prepareStatement(sqlStatement);
		    
	    	if(sqlWhere != null)   doBindVariables(stmt, sc);
	    	
		    rs = stmt.executeQuery();
		    // The fetch size is only a starting capacity for the list.
		    al = new ArrayList<ExchangeCartReplacement>(rs.getFetchSize());
			
			while (rs.next())
			{
				// Column 1 is the record ID. The counter starts reading at 2 in the order
				// EXCHANGECART_ID, CONTAINER_ID, REPLACEMENTTYPE, SYSTEMUSER_ID, TIMESTAMP, so
				// changing the select list means changing these reads too.
				long id = rs.getLong(1);
				int i = 1; i++;
					     
				ExchangeCartReplacement exchangecartreplacement = new ExchangeCartReplacement(id);
				// The cart and container are created from their IDs only; their other fields are
				// not read here.
				exchangecartreplacement.setExchangeCart(new ExchangeCart(rs.getLong(i++)));
				exchangecartreplacement.setContainer(new Container(rs.getLong(i++)));
				exchangecartreplacement.setReplacementType(rs.getInt(i++));
				exchangecartreplacement.setSystemUserID(rs.getLong(i++));
				exchangecartreplacement.setTimestamp(rs.getTimestamp(i++));
				
				al.add(exchangecartreplacement);
			}
		} catch (Exception e) 
		{
			// If the handler returns, the result is null for a failure before the list existed,
			// and otherwise the rows gathered so far.
			ExceptionHandlerServer.handle(e);
		}  finally
		{
		  DbUtils.close(rs,stmt);
		}	
		return al;		
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ExchangeCartReplacement exchangecartreplacement) throws Exception
	{
	    int i = 1;
	    ResultSet rs =  null;
	    try 
	    {
	        stmt.setLong(1,exchangecartreplacement.getID());

	        rs = stmt.executeQuery();

	        // An absent row becomes an SQLException with the NO_DATA_FOUND vendor code, so callers
	        // can tell it apart from other SQL errors.
	        if(!rs.next()) throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
	               
	        i = 2;
	        exchangecartreplacement.setExchangeCart(new ExchangeCart(rs.getLong(i++)));
	        exchangecartreplacement.setContainer(new Container(rs.getLong(i++)));
	        exchangecartreplacement.setReplacementType(rs.getInt(i++));
	        exchangecartreplacement.setSystemUserID(rs.getLong(i++));
	        exchangecartreplacement.setTimestamp(rs.getTimestamp(i++));
	      }
	    finally
	    {
	        DbUtils.close(rs);
	    }
	}

	@Override
	public void loadDetails(ExchangeCartReplacement exchangecartreplacement) throws ServerArchipelException
	{
		   // Only the exchange cart is loaded in full; the container keeps the ID-only object set
		   // by loadInfo or getCollection.
		   genericLoad(exchangecartreplacement.getExchangeCart());
	}

	@SuppressWarnings("resource")
	public long createOrStore(PreparedStatement stmt,
							ExchangeCartReplacement exchangecartreplacement, 
							long sysUserID, 
							boolean createOperation) throws Exception
	{
	   long id = 0;
	   int i = 1;

	   // On create the new ID takes parameter 1 and the five fields take 2..6, matching the insert
	   // column order. On store the fields take 1..5 and the ID takes 6 for the WHERE. For
	   // example, storing record 12 binds EXCHANGECART_ID at 1, CONTAINER_ID at 2, REPLACEMENTTYPE
	   // at 3, SYSTEMUSER_ID at 4, TIMESTAMP at 5 and 12 at 6.
	   if(createOperation)
	   {
			 try
			 {
		       id =  getTableNextID("EXCHANGECARTREPLACEMENT");
			 } 
			 catch (Exception ex)
			 { 
			 	throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			 }
		 	 // The new ID is set on the object before binding, so the caller sees it after the
		 	 // insert.
		 	 exchangecartreplacement.setID(id);  
		 	stmt.setLong(i++, exchangecartreplacement.getID());
	   }

	   // Both the cart and the container must be non-null here, or getID() fails before the
	   // statement runs.
	   stmt.setLong(i++, exchangecartreplacement.getExchangeCart().getID());
	   stmt.setLong(i++, exchangecartreplacement.getContainer().getID());
	   stmt.setInt(i++, exchangecartreplacement.getReplacementType());
	   // The user column takes the sysUserID argument and the time column takes the current clock,
	   // whatever the object holds.
	   stmt.setLong(i++, sysUserID);
	   stmt.setTimestamp(i++,new Timestamp(System.currentTimeMillis()));
	   
	   if(!createOperation)
		   stmt.setLong(i++, exchangecartreplacement.getID());

	   int rows = stmt.executeUpdate();
	   
	   // A store that updates no rows means the ID no longer exists. A create skips this check,
	   // and a store returns 0.
	   if(!createOperation && rows == 0) throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
	   return id;	  
	}

	@Override
	public long create(PreparedStatement stmt, ExchangeCartReplacement exchangecartreplacement, long sysUserID) throws Exception
	{
		return createOrStore(stmt, exchangecartreplacement, sysUserID, true);		
	}

	@Override
	public void store(PreparedStatement stmt, ExchangeCartReplacement exchangecartreplacement, long sysUserID) throws Exception
	{
		createOrStore(stmt,exchangecartreplacement, sysUserID, false);		
	}

	private static String getSQLSelectAll()
	{
		return    " select EXCHANGECARTREPLACEMENT_ID, EXCHANGECART_ID, CONTAINER_ID, REPLACEMENTTYPE, SYSTEMUSER_ID, TIMESTAMP " 
				+ " from EXCHANGECARTREPLACEMENT " 
				+ " where 0=0";//to use when we want to find all replacements
	}

	private static String getSQLSelectOneRecord()
	{
		return	  " select EXCHANGECARTREPLACEMENT_ID, EXCHANGECART_ID, CONTAINER_ID, REPLACEMENTTYPE, SYSTEMUSER_ID, TIMESTAMP " 
				+ " from EXCHANGECARTREPLACEMENT " 
				+ " where EXCHANGECARTREPLACEMENT_ID = ? ";
	}

	private static String getSQLInsert()
	{
		return    " insert into EXCHANGECARTREPLACEMENT " 
				+ " (EXCHANGECARTREPLACEMENT_ID, EXCHANGECART_ID, CONTAINER_ID, REPLACEMENTTYPE, SYSTEMUSER_ID, TIMESTAMP )" 
				+ " values ( " + getParams(6)+ " )";
	}

	private static String getSQLUpdate()
	{
		return    " update EXCHANGECARTREPLACEMENT " 
				+ " set  EXCHANGECART_ID = ?, CONTAINER_ID = ?, REPLACEMENTTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " 
				+ " where EXCHANGECARTREPLACEMENT_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from EXCHANGECARTREPLACEMENT where EXCHANGECARTREPLACEMENT_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo()
	{
		return    " select SYSTEMUSER_ID, TIMESTAMP from EXCHANGECARTREPLACEMENT where EXCHANGECARTREPLACEMENT_ID = ?" 
				+ " for update ";
	}

	@Override
	public long getExchangeCartReplacement(long containerID, int replacementType) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs =  null;
		try
		{
			// Returns the EXCHANGECART_ID, not the record ID. A replacementType of 0 or less drops
			// the type filter and matches any type; otherwise the type is bound as parameter 2.
			// The first row returned wins, and no match gives -1.
			String sqlStatement =    "select ECR.EXCHANGECART_ID  " 
								   + " from EXCHANGECARTREPLACEMENT ECR " 
							       + " where   " 
								   + " ECR.CONTAINER_ID = ? " 
								   + (replacementType > 0 ? "   and ECR.REPLACEMENTTYPE = ?" : "");
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setLong(1, containerID);

		    if(replacementType > 0)
		    	stmt.setLong(2, replacementType);

		    rs = stmt.executeQuery();
			if (!rs.next())
				return -1;

			return rs.getLong(1);
			
		} catch (SQLException e) 
		{
			// Only SQLException is caught; if the handler returns, the method gives -1 just as it
			// does for no match.
			ExceptionHandlerServer.handle(e);
		}  finally
		{
		  DbUtils.close(rs,stmt);
		}	
		return -1;		
	}

	@Override
	public long getExchangeCartReplacementID(long containerID, int replacementType) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs =  null;
		try
		{
			// Same lookup as getExchangeCartReplacement, but it returns the
			// EXCHANGECARTREPLACEMENT_ID of the first matching row, or -1, with the same rule that
			// a type of 0 or less matches any type.
			String sqlStatement =    "select ECR.EXCHANGECARTREPLACEMENT_ID  " 
								   + " from EXCHANGECARTREPLACEMENT ECR " 
							       + " where   " 
								   + " ECR.CONTAINER_ID = ? " 
								   + (replacementType > 0 ? "   and ECR.REPLACEMENTTYPE = ?" : "");
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setLong(1, containerID);

		    if(replacementType > 0)
		    	stmt.setLong(2, replacementType);

		    rs = stmt.executeQuery();
			if (!rs.next())
				return -1;

			return rs.getLong(1);
			
		} catch (SQLException e) 
		{
			ExceptionHandlerServer.handle(e);
		}  finally
		{
		  DbUtils.close(rs,stmt);
		}	
		return -1;		
	}

	@Override
	public long getContainerReplacementForExchangeCart(long exchangeCartID, long containerID, int replacementType) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs =  null;
		try
		{
			// The type filter always applies here, so a replacementType of 0 matches only rows
			// stored with type 0. All three of container, cart and type must match, and the result
			// is the first record ID or -1.
			String sqlStatement =    "select ECR.EXCHANGECARTREPLACEMENT_ID  " 
								   + " from EXCHANGECARTREPLACEMENT ECR " 
							       + " where   " 
								   + " ECR.CONTAINER_ID = ? and ECR.EXCHANGECART_ID = ? "  
								   + "   and REPLACEMENTTYPE = ?";
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setLong(1, containerID);
		    stmt.setLong(2, exchangeCartID);
	    	stmt.setLong(3, replacementType);

		    rs = stmt.executeQuery();
			if (!rs.next())
				return -1;

			return rs.getLong(1);
			
		} catch (SQLException e) 
		{
			ExceptionHandlerServer.handle(e);
		}  finally
		{
		  DbUtils.close(rs,stmt);
		}	
		return -1;		
	}

	@Override
	public void removeExchangeCartReplacement(long containerID,int replacementType) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			// Deletes every row for the container with exactly this type; deleting zero rows is
			// not treated as an error.
			String sqlStatement =    "delete \n  " 
								   + "from EXCHANGECARTREPLACEMENT ECR\n " 
							       + "where  ECR.CONTAINER_ID = ?\n " 
								   + "  and ECR.REPLACEMENTTYPE = ?\n";
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setLong(1, containerID);
		    stmt.setInt(2, replacementType);
		    stmt.executeUpdate();
			
		} catch (SQLException e) 
		{
			ExceptionHandlerServer.handle(e);
		}  finally
		{
		  DbUtils.close(stmt);
		}	
	}

	@Override
	public String getContainerReplacingExchangeCart(long exchangeCartID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs =  null;
		try
		{
			// Joins to CONTAINER to return the PRIMARYID of the container on the first record
			// found for the cart. It returns null when the cart has no record, or when the handler
			// returns after an SQLException.
			String sqlStatement =    "select C.PRIMARYID  " 
								   + " from EXCHANGECARTREPLACEMENT ECR, " 
								   + "        CONTAINER C " 
							       + " where ECR.CONTAINER_ID = C.CONTAINER_ID   " 
								   + " and ECR.EXCHANGECART_ID = ?";
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setLong(1, exchangeCartID);
		    
		    rs = stmt.executeQuery();
			if (!rs.next())
				return null;

			return rs.getString(1);
			
		} catch (SQLException e) 
		{
			ExceptionHandlerServer.handle(e);
		}  finally
		{
		  DbUtils.close(rs,stmt);
		}	
		return null;		
	}
}
