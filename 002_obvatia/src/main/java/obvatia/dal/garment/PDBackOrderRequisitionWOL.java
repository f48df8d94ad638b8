/*
 * Reads and writes rows of the BACKORDERREQUISITIONWOL table, which links a back-order execution
 * line to a purchase requisition, and answers several join queries around that link. The
 * constructor puts the SQL texts from the private static builders into statement fields inherited
 * from PersistenceDelegate. loadInfo, create and store receive a prepared statement and bind
 * parameters in the column order of those texts, so builders and binders must change together.
 * Each public query method takes the connection from Transaction, runs its own statement, maps
 * rows to business objects by column position, passes any exception to ExceptionHandlerServer and
 * closes its resources in finally.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.BackOrderExecution;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderRequisitionWOL;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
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

/** 
 * BackOrderRequisitionWOL Persistence Delegate.
 */

@Repository
public final class PDBackOrderRequisitionWOL extends PersistenceDelegate<BackOrderRequisitionWOL> implements IPDBackOrderRequisitionWOL
{
	/**
	 * Fills the inherited statement fields once per instance; LOCK_AND_GET_UPD_INFO selects user
	 * ID and timestamp with FOR UPDATE, so running it locks the row until the transaction ends.
	 */
	public PDBackOrderRequisitionWOL()
	{
		CREATE							= getSQLInsert();
		STORE        							= getSQLUpdate();
		REMOVE       							= getSQLDelete();
		LOAD         							= getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO		 			= getLockAndGetUpdateInfo();
	}
	
  public ArrayList<BackOrderRequisitionWOL> getCollection(SelectionCriteria sc)throws ServerArchipelException
  {
    Connection        con                  = Transaction.getConnection();
    PreparedStatement stmt                 = null;
    ResultSet         rs                   = null;
    ArrayList<BackOrderRequisitionWOL> al = null;

    try
    {
      String  sqlStatement = getSQLSelectAll();
      String  sqlWhere     = getSQLWhere(sc);
      
      // The filter follows the fixed where clause of getSQLSelectAll, so it is always joined with
      // AND; with a null filter every row is returned and no variables are bound.
      if (sqlWhere != null)
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      stmt = con.prepareStatement(sqlStatement);

      if (sqlWhere != null)
          doBindVariables(stmt,sc);

      rs = stmt.executeQuery();
      // getFetchSize only sets the starting capacity; the list still grows as rows are added.
      al = new ArrayList<BackOrderRequisitionWOL>(rs.getFetchSize());

      while (rs.next())
      {
              long id = rs.getLong(1);  int index=1;
              

              // Column 1 was already read as the ID, so reading goes on at column 2; this order
              // must match the select list of getSQLSelectAll.
              index++; // skip PK (already got it)

              BackOrderRequisitionWOL backorderrequisitionwol = new BackOrderRequisitionWOL(id);
              // Related objects are created holding only their IDs; none of their other fields are
              // loaded here.
              backorderrequisitionwol.setBackOrderExecutionWOL(new BackOrderExecutionWOL(rs.getLong(index++)));
              backorderrequisitionwol.setPurchaseRequisition(new PurchaseRequisition(rs.getLong(index++)));
              backorderrequisitionwol.setSystemUserID(rs.getLong(index++)); 
              backorderrequisitionwol.setTimestamp(rs.getTimestamp(index++));
             
              al.add(backorderrequisitionwol);
      }
    }
    catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }

    return al;
  }
  
  /**
   * Expects stmt prepared from the LOAD text, whose single parameter is the ID; fills the given
   * object in place and throws an SQLException carrying NO_DATA_FOUND when no row has that ID.
   */
  public void loadInfo(PreparedStatement stmt, BackOrderRequisitionWOL backorderrequisitionwol) throws Exception
  {
    ResultSet rs    = null;
    int index=1;        // index for parameters of prepared statement

    try
    {
	    stmt.setLong(1, backorderrequisitionwol.getID());
	    rs = stmt.executeQuery();
	    if (rs.next())
	    {
	      index=2;   // skip PK (already known)
	      backorderrequisitionwol.setBackOrderExecutionWOL(new BackOrderExecutionWOL(rs.getLong(index++)));
	      backorderrequisitionwol.setPurchaseRequisition(new PurchaseRequisition(rs.getLong(index++)));
	      backorderrequisitionwol.setSystemUserID(rs.getLong(index++));
	      backorderrequisitionwol.setTimestamp(rs.getTimestamp(index++));
	    }
	    else 
	    	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    finally
    {
    	// Only the result set is closed; stmt was passed in and is left open for the caller.
    	DbUtils.close(rs);
    }
  }

  /**
   * No dependent data is loaded for this record, so the method does nothing.
   */
  public void loadDetails(BackOrderRequisitionWOL backorderrequisitionwol) throws ServerArchipelException
  {
  }

  
  /**
   * Shared binder for insert and update; the flag decides whether a new ID is fetched and where
   * the ID parameter goes.
   */
  public long createOrStore(PreparedStatement stmt, BackOrderRequisitionWOL backorderrequisitionwol, 
		                    long sysUserID, boolean createOperation) throws Exception {

    long id = 0;
    int index=1;
    
    if (createOperation) {
       try {
	       // New IDs come from getTableNextID for this table, not from the insert itself; any
	       // failure is replaced by an SQLException with a localized message.
	       id = getTableNextID(Transaction.getConnection(), "BACKORDERREQUISITIONWOL");
       }
    catch(Exception ex) {
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
       }
       backorderrequisitionwol.setID(id);
       stmt.setLong(1, backorderrequisitionwol.getID());
       index++;
    } 
    // Bind order differs: for an insert the ID is 1 and these fields take 2 to 5; for an update
    // they take 1 to 4 and the ID goes to 5 in the where clause. Example: updating record 42 binds
    // execution ID, requisition ID, user, current time, then 42. Both related objects must be set,
    // or the getID calls fail.
    stmt.setLong(index++, backorderrequisitionwol.getBackOrderExecutionWOL().getID());
    stmt.setLong(index++, backorderrequisitionwol.getPurchaseRequisition().getID());
	stmt.setLong(index++, sysUserID);
    // The stored timestamp is always the current server time, not the value held by the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    
    if (!createOperation)
        stmt.setLong(index++, backorderrequisitionwol.getID());
        
    int rows = stmt.executeUpdate();
    // An update that matches no row is reported as NO_DATA_FOUND; an insert returns the new ID,
    // while an update returns 0.
    if (!createOperation && rows == 0)
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    return id;
  }
  public long create(PreparedStatement stmt, BackOrderRequisitionWOL backorderrequisitionwol, long sysUserID) throws Exception
  {
		return createOrStore(stmt, backorderrequisitionwol, sysUserID, true);
  }

  public void store(PreparedStatement stmt, BackOrderRequisitionWOL backorderrequisitionwol, long sysUserID) throws Exception
  {
		 // The 0 returned for an update is discarded.
		 createOrStore(stmt, backorderrequisitionwol, sysUserID, false);
  }

  
  private static String getSQLSelectAll()
  {
    return (" select BACKORDERREQUISITIONWOL_ID, BACKORDEREXECUTIONWOL_ID, PURCHASEREQUISITION_ID, SYSTEMUSER_ID, TIMESTAMP "  +
            " from BACKORDERREQUISITIONWOL "  +
            " where 0=0");  // always true condition to enable dynamic where
  }
  private static String getSQLSelectOneRecord()
  {
    return (" select BACKORDERREQUISITIONWOL_ID, BACKORDEREXECUTIONWOL_ID, PURCHASEREQUISITION_ID, SYSTEMUSER_ID, TIMESTAMP "  +
            " from BACKORDERREQUISITIONWOL "  +
            " where BACKORDERREQUISITIONWOL_ID = ? ");
  }
  /**
   * The five columns are bound by createOrStore in this listed order, ID first.
   */
  private static String getSQLInsert()
  {
    return (" insert into BACKORDERREQUISITIONWOL " +
    		" (BACKORDERREQUISITIONWOL_ID, BACKORDEREXECUTIONWOL_ID, PURCHASEREQUISITION_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
            " values ( "+ getParams(5) +" )");
  }
  /**
   * Unlike the insert, the ID is the last parameter here.
   */
  private static String getSQLUpdate()
  {
    return (" update BACKORDERREQUISITIONWOL "  +
            " set  BACKORDEREXECUTIONWOL_ID = ?, PURCHASEREQUISITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
            " where BACKORDERREQUISITIONWOL_ID = ? ");
  }
  private static String getSQLDelete()
  {
    return (" delete from BACKORDERREQUISITIONWOL where BACKORDERREQUISITIONWOL_ID = ? ");
  }
  private static String getLockAndGetUpdateInfo()
  {
	return (" select SYSTEMUSER_ID, TIMESTAMP from BACKORDERREQUISITIONWOL where BACKORDERREQUISITIONWOL_ID = ? for update ");
  }

  /**
   *  get all back order execution wol that needed to be executed for the purchase requisition
   */

  public ArrayList<BackOrderExecution> getBackOrderExecutionWOLCollectionForPurchaseRequisition(long purchaseRequisitionID) throws ServerArchipelException { 
	    Connection        con                  = Transaction.getConnection();
	    PreparedStatement stmt                 = null;
	    ResultSet         rs                   = null;
	    ArrayList<BackOrderExecution> al = null;

	    try
	    {
	      // Joins each requisition link back through execution line and back order line to its
	      // work order line and work order. Customer and wearer numbers come from correlated
	      // subselects, so they are NULL when the work order has no such link. Columns 1 to 11 are
	      // read below strictly in this order.
	      String  sqlStatement = "SELECT WO.WORKORDER_ID,\n" +
	      "       WO.WORKORDERNUMBER,\n" +
	      "       WO.NEEDEDDATE,\n" +
	      "       WO.WEAREREMPLOYMENT_LINK_ID,\n" +
	      "       WO.CUSTOMER_LINK_ID, \n" +
	      "       WO.ORIGIN,\n"+
	      "       WO.SUBTYPE,\n"+
	      "       BOWOL.BACKORDERWOL_ID,\n" +
	      "       (SELECT C.CUSTOMERNUMBER\n" +
	      "          FROM CUSTOMER C\n" +
	      "         WHERE WO.CUSTOMER_LINK_ID = C.CUSTOMER_ID),\n" +
		  "       (SELECT W.WEARERNUMBER\n" +
		  "          FROM WEAREREMPLOYMENT WE, WEARER W\n" +
		  "         WHERE WE.WEARER_ID = W.WEARER_ID\n" +
		  "           AND WE.WEAREREMPLOYMENT_ID = WO.WEAREREMPLOYMENT_LINK_ID),\n" +
	      "       BOEWOL.QUANTITYORDERED\n" +
	      "  FROM BACKORDEREXECUTIONWOL   BOEWOL,\n" +
	      "       BACKORDERWOL            BOWOL,\n" +
	      "       BACKORDERREQUISITIONWOL BORWOL,\n" +
	      "       WORKORDERLINE           WOL,\n" +
	      "       WORKORDER               WO\n" +
	      " WHERE BOEWOL.BACKORDERWOL_ID = BOWOL.BACKORDERWOL_ID\n" +
	      "   AND BOWOL.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" +
	      "   AND WOL.WORKORDER_ID = WO.WORKORDER_ID\n" +
	      "   AND BOEWOL.BACKORDEREXECUTIONWOL_ID = BORWOL.BACKORDEREXECUTIONWOL_ID\n" +
	      "   AND BORWOL.PURCHASEREQUISITION_ID = ?";
	      stmt = con.prepareStatement(sqlStatement);
	      stmt.setLong(1, purchaseRequisitionID);
	      
	      rs = stmt.executeQuery();
	      al = new ArrayList<BackOrderExecution>(rs.getFetchSize());
	      
	      while (rs.next())
	      {
	        int index = 1;
	        long id = rs.getLong(index++);
	        WorkOrder wo = new WorkOrder(id);
	        wo.setWorkOrderNumber(rs.getLong(index++));
	        wo.setNeededDate(rs.getDate(index++));
	        
	        // getLong returns 0 for SQL NULL, so wasNull is what tells a missing link apart from a
	        // real ID.
	        long weID = rs.getLong(index++);
	        if(!rs.wasNull()) {
	        	wo.setWearerEmployment(new WearerEmployment(weID));
	        }
	        else {
	        	wo.setWearerEmployment(null);
	        }
	        
	        long customerID = rs.getLong(index++);
	        if(!rs.wasNull()) {
	        	wo.setCustomer(new Customer(customerID));
	        }
	        else {
	        	wo.setCustomer(null);
	        }
	        wo.setOrigin(rs.getInt(index++));
	        wo.setSubType(rs.getInt(index++));
	        
	        // derive the work order type from wearer employment, origin, sub type and customer
	        if (wo.getWearerEmployment() != null) {
	        	// Checks run in order and the first match wins: a wearer employment link gives 1
	        	// whatever the origin; origin 9 gives 7 for sub type 0 and 91 for any other;
	        	// origins not listed fall back to 2 without a customer and 3 with one. Example: no
	        	// wearer link and origin 12 gives 121.
	        	wo.setWorkOrderType(1);
	        } else if(wo.getOrigin() == 8) {
		          wo.setWorkOrderType(6);
		        } else if(wo.getOrigin() == 6) {
		          wo.setWorkOrderType(4);
		        } else if(wo.getOrigin() == 7) {
		        	wo.setWorkOrderType(5);
		        } else if(wo.getOrigin() == 9) {
		        	wo.setWorkOrderType(wo.getSubType()==0?7:91);
		        } else if(wo.getOrigin() == 12) {
		        	wo.setWorkOrderType(121);
		        } else {
	        	if (wo.getCustomer() == null)
	        		wo.setWorkOrderType(2);
	        	else
	        		wo.setWorkOrderType(3);
	        }
	        
	        // The execution is keyed by the BACKORDERWOL_ID of column 8 and takes the number, type
	        // and needed date of the work order built above.
	        BackOrderExecution boe = new BackOrderExecution(rs.getLong(index++));
	        boe.setWorkOrderNumber(wo.getWorkOrderNumber());
	        boe.setWorkOrderType(wo.getWorkOrderType());

	        long customerNo = rs.getLong(index++);
	        if (!rs.wasNull())
	        	boe.setCustomerNumber(customerNo);
	        else
	        	boe.setCustomerNumber(0L);
	        // Column 10 is read only when a wearer employment link exists, otherwise 0 is used;
	        // the separate increment keeps column 11 aligned in both cases.
	        boe.setWearerNumber(wo.getWearerEmployment() != null ? rs.getInt(index) : 0L);
	        index++;
	        boe.setQuantityOrdered(rs.getInt(index++));
	        boe.setRequestedDeliveryDate(wo.getNeededDate());
	        
	        al.add(boe);
	      }
	    }
	    catch(Exception e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
	    {
	      DbUtils.close(rs, stmt);
	    }

	    return al;
  }
    
  /**
   * Create back order requisition wol for all back orders need to be executed 
   */

  public void createBackOrderRequisitionWOLForPReqExecutionList(long purchaseRequisitionID, String boExecWolList) throws ServerArchipelException {
	  // The limit -1 keeps empty tokens, so an empty list or a trailing comma gives an empty token
	  // and Long.parseLong throws NumberFormatException; records made for earlier tokens are not
	  // undone here. Tokens must be plain decimal IDs without spaces. Example: "5,7" creates two
	  // records.
	  String[] boExecWolIDs = (boExecWolList.split(",", -1));
	  for (String boExecWolID : boExecWolIDs)
	  {
		  BackOrderRequisitionWOL borWol = new BackOrderRequisitionWOL();
		  borWol.setPurchaseRequisition(new PurchaseRequisition(purchaseRequisitionID));
		  borWol.setBackOrderExecutionWOL(new BackOrderExecutionWOL(Long.parseLong(boExecWolID)));
		  // Uses the inherited single-argument create; neither ID nor system user is set on the
		  // object here.
		  create(borWol);
	  }
  }
  
  /**
   * Get BackOrderRequisitionWOL with given purchaseRequisitionID and backorderID
   */ 

  public BackOrderRequisitionWOL getBackOrderRequisitionWOL(long purchaseRequisitionID, long backOrderLineID) throws ServerArchipelException { 
	    Connection        con                  = Transaction.getConnection();
	    PreparedStatement stmt                 = null;
	    ResultSet         rs                   = null;
	    BackOrderRequisitionWOL bolr = null;
	    
	    try
	    {
	      // A row is found only when the requisition, link, execution and back order line rows all
	      // exist and join up.
	      String  sqlStatement = "SELECT BOR.BACKORDERREQUISITIONWOL_ID\n" +
	      "  FROM PURCHASEREQUISITION     PR,\n" +
	      "       BACKORDERREQUISITIONWOL BOR,\n" +
	      "       BACKORDEREXECUTIONWOL   BOE,\n" +
	      "       BACKORDERWOL            BOL\n" +
	      " WHERE PR.PURCHASEREQUISITION_ID = BOR.PURCHASEREQUISITION_ID\n" +
	      "   AND BOR.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID\n" +
	      "   AND BOE.BACKORDERWOL_ID = BOL.BACKORDERWOL_ID\n" +
	      "   AND PR.PURCHASEREQUISITION_ID = ?\n" +
	      "   AND BOL.BACKORDERWOL_ID = ?";

	      stmt = con.prepareStatement(sqlStatement);
	      
	      stmt.setLong(1, purchaseRequisitionID);
	      stmt.setLong(2, backOrderLineID);
	      
	      rs = stmt.executeQuery();
	      // -1 marks no match, and only a positive ID leads to a full load, so null is returned
	      // when nothing is found; if several rows match, only the first is used.
	      long id = -1;
	      if (rs.next())
	       id = rs.getLong(1);
	      
	      if (id > 0) {
	    	  bolr = new BackOrderRequisitionWOL(id);
	    	  // The inherited load fills the remaining fields of the record found.
	    	  this.load(bolr);
	      }
	    }
	    catch(Exception e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
	    {
	      DbUtils.close(rs, stmt);
	    }

	    return bolr;
}
  /**
   * Get IDs of all back order execution wol associated with purchaseRequisition
   */
  public ArrayList<Long> getBackOrderExecutionWOLIDs(long purchaseRequisitionID)
		  throws ServerArchipelException { 
	    Connection        con                  = Transaction.getConnection();
	    PreparedStatement stmt                 = null;
	    ResultSet         rs                   = null;
	    // Starts as an empty list, so a requisition without links yields an empty list rather than
	    // null.
	    ArrayList<Long>  boeIDs = new ArrayList<Long>();

	    try
	    {
	      // No ORDER BY is given, so the IDs come back in whatever order the database returns
	      // them.
	      String  sqlStatement = "SELECT BOR.BACKORDEREXECUTIONWOL_ID\n" +
	      "  FROM BACKORDERREQUISITIONWOL BOR\n" + 
	      " WHERE BOR.PURCHASEREQUISITION_ID = ?";

	      stmt = con.prepareStatement(sqlStatement);
	      
	      stmt.setLong(1, purchaseRequisitionID);
	      
	      rs = stmt.executeQuery();
	      long id = -1;
	      while (rs.next()) {
	    	  id = rs.getLong(1);
	    	  boeIDs.add(id);
	      }
	    }
	    catch(Exception e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
	    {
	      DbUtils.close(rs, stmt);
	    }

	    return boeIDs;
	  }
  
  /**
   * Check that there exists back order requisition  for given work order line
   */
  public boolean existsBackOrderRequisitionWOLForWorkOrderLine(long workOrderLineID)
		  throws ServerArchipelException { 
	    Connection        con                  = Transaction.getConnection();
	    PreparedStatement stmt                 = null;
	    ResultSet         rs                   = null;
	    boolean result = false;

	    try
	    {
	      // A work order line reaches requisition records through its back order lines and their
	      // executions; the first row found is enough to answer true, and no rows gives false.
	      String  sqlStatement = "SELECT BOR.BACKORDERREQUISITIONWOL_ID\n" +
	      "  FROM BACKORDERREQUISITIONWOL BOR,\n" +
	      "       BACKORDEREXECUTIONWOL   BOE,\n" +
	      "       BACKORDERWOL            BOL\n" +
	      " WHERE BOR.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID\n" +
	      "   AND BOE.BACKORDERWOL_ID = BOL.BACKORDERWOL_ID\n" +
	      "   AND BOL.WORKORDERLINE_ID = ?";

	      stmt = con.prepareStatement(sqlStatement);
	      
	      stmt.setLong(1, workOrderLineID);
	      
	      rs = stmt.executeQuery();
	      if (rs.next())
	    	result = true;
	    }
	    catch(Exception e)
	    {
	      ExceptionHandlerServer.handle(e);
	    }
	    finally
	    {
	      DbUtils.close(rs, stmt);
	    }

	    return result;
	  }
}
