package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> 
	   implements IPDPurchaseOrderHeader
{
	
	@Override
	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc)
  	throws ServerArchipelException
  	{		
  	  Connection con = null;
  	  PreparedStatement stmt = null;
  	  PreparedStatement stmtSeq = null;
  	  ResultSet rs = null;
  	  ResultSet rsSeq = null;
  	  ArrayList al = null;
      ProxyCallbackProgressListener proxyPL = null;
  	  
  	  try
  	  {
         if(pl != null)  
         {
            proxyPL = new ProxyCallbackProgressListener(pl);
            proxyPL.setNoOfUnitsBar(100);
            proxyPL.startProcess();
            proxyPL.setMessage("");
         }
  	
  	    con = Transaction.getConnection();   
  	
  	    String sqlStatement = "select a.PURCHASEORDERHEADER_ID,\n" +
       "       a.PURCHASEORDERNUMBER,\n" +
       "       a.SUPPLIER_ID, b.suppliernumber, b.name, b.suppliertype,\n" +
       "       a.CUSTOMER_LINK_ID, e.customernumber, e.name,\n" +
       "       a.STOCKROOM_ID, d.code, d.name,\n" +
       "       a.ORDERDATE,\n" +
       "       a.REQUESTEDDATE,\n" +
       "       a.STATUS_ID,\n" +
       PersistenceDelegate.getCFsDescriptionSubSelect("a.STATUS_ID","STATUS") +
       ", " +
       "       a.ORIGIN,\n" +
       "       a.purchaseordertype " +
       " from purchaseorderheader a " + 
       "    left outer join stockroom d on a.stockroom_id = d.stockroom_id " +
       "    left outer join customer e on a.customer_link_id = e.customer_id " +
       "    ,supplier b, status s where a.supplier_id = b.supplier_id and a.status_id = s.status_id ";
       
        // Each special condition is removed from the criteria before getSQLWhere runs, so it is
        // not rendered a second time by the generic where-clause builder.
        SelectionCriteria.ConditionObject co = sc.getAndRemoveCondition("shipToStockRoom");
        
        long filterForShipToStockroomID = 0L;
        if(co != null)
        {
           sqlStatement +=" and (case when a.shipto <> 1 then a.stockroom_id " +
                          "           when a.shipto = 1 then a.shiptostockroom_id end) = ? ";
           
           // The condition value must be a Long; any other type throws ClassCastException, which
           // the generic handler turns into a null result.
           filterForShipToStockroomID = ((Long) co.value).longValue(); 
        }
        
        co = sc.getAndRemoveCondition("supplyingstockroom_id");
         
        long filterForInternalPOSupplyingStockroomID = 0L;
        if(co != null)
        {
        	sqlStatement += 
        		"   and a.suplyingstockroom_id = ? \n" +
        		"   and a.purchaseordertype = ? \n" +
        		"   and a.processedtoworkorder = ? \n" +
        		"   and exists (select 1 \n" +
        		"          from workorder wo \n" +
        		"         where wo.referencenumber = a.purchaseordernumber \n" +
        		"           and wo.origin = ? \n" +
        		"           and wo.status_id = ?) \n";
                 
        	filterForInternalPOSupplyingStockroomID = ((Long) co.value).longValue(); 
        }
        
        co = sc.getAndRemoveCondition("stockroom_id");
        long filterForOrderingStockroomID = 0L;
        if(co != null)
        {
        	sqlStatement += 
        		"   and a.stockroom_id = ? \n";
                 
        	filterForOrderingStockroomID = ((Long) co.value).longValue(); 
        }
        
        String sqlWhere = getSQLWhere(sc);
      
        if(sqlWhere != null)
           sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      
        stmt = con.prepareStatement(sqlStatement);
      
        int from = 1;
         
        // The first placeholder is always the language ID used by the status description
        // sub-select, so every filter parameter starts at index 2; the order of the setXxx calls
        // below must match the order the SQL fragments were appended.
        stmt.setLong(from++, getSession().getCurrentLanguage().getID());
         
        // A filter value of 0 or less is appended to the SQL but never bound, so the statement
        // would fail with an unbound parameter; callers must pass positive IDs.
        if(filterForShipToStockroomID > 0)
           stmt.setLong(from++, filterForShipToStockroomID);
         
        // Binds the five placeholders of the supplying-stockroom fragment in order: stockroom,
        // purchase order type 1, processed flag "Y", work order origin 8, and the work order
        // status looked up by type "WO" and code "05".
        if(filterForInternalPOSupplyingStockroomID > 0)
        {
        	long woStatusWaitingForApproval = AppServer.getInstance().getStatusID("WO", "05", getSession().getLocale());
        	stmt.setLong(from++, filterForInternalPOSupplyingStockroomID);
        	stmt.setInt(from++, 1);
        	stmt.setString(from++, "Y");
        	stmt.setInt(from++, 8);
        	stmt.setLong(from++, woStatusWaitingForApproval);      	
        }
        
        if(filterForOrderingStockroomID > 0)
        	stmt.setLong(from++, filterForOrderingStockroomID);
         
        if(sqlWhere != null)
           doBindVariables(from, stmt, sc);
      
        rs = stmt.executeQuery();
      
        al = new ArrayList(rs.getFetchSize());	  
      
        if (proxyPL != null)
        {
           // Jumping to the last row gives the row count for the progress bar; beforeFirst rewinds
           // so the loop below still reads every row. This requires a scrollable result set.
           if(rs.last())
           {
            //move to the last row to get the number of records and set
            //this number to the number of steps to process for progress listener.
              
             int unitsBar = rs.getRow();
             if (unitsBar > 0)
                proxyPL.setNoOfUnitsBar(unitsBar);
             rs.beforeFirst();
           }
        }
		  
        while (rs.next())
        {
           long id = rs.getLong(1);
           // Column 1 is the ID, so index starts at 1 and every read pre-increments; each branch
           // below must advance index by the same number of columns whether the joined row exists
           // or not.
           int index = 1;
            		   
           PurchaseOrderHeader purchaseorderheader = new PurchaseOrderHeader(id);                      
                                  
           purchaseorderheader.setPurchaseOrderNumber(rs.getLong(++index));
         		      
           long id99 = rs.getLong(++index);
           if (rs.wasNull())
           {
              purchaseorderheader.setSupplier(null);
           }
           else
              purchaseorderheader.setSupplier(new Supplier(id99)); 
                          
           // The supplier is an inner join, so a null supplier ID cannot occur here and
           // getSupplier() is dereferenced without a check.
           purchaseorderheader.getSupplier().setSupplierNumber(rs.getInt(++index));
           purchaseorderheader.getSupplier().setName(rs.getString(++index));
           purchaseorderheader.getSupplier().setSupplierType(rs.getInt(++index));
            		      
           id99 = rs.getLong(++index);
           if (rs.wasNull())
              purchaseorderheader.setCustomer(null);
           else
              purchaseorderheader.setCustomer(new Customer(id99)); 
              
           if(purchaseorderheader.getCustomer() != null)
           {             
              purchaseorderheader.getCustomer().setNumber(rs.getLong(++index));
              purchaseorderheader.getCustomer().setName(rs.getString(++index));
           }
           else
           {
              // Skip customer number and name when the outer join found no customer, keeping later
              // column positions aligned.
              index++;
              index++;
           }
            		      	            
           id99 = rs.getLong(++index);
           if (rs.wasNull())
              purchaseorderheader.setStockRoom(null);
           else
              purchaseorderheader.setStockRoom(new StockRoom(id99)); 
              
           if(purchaseorderheader.getStockRoom() != null)
           {
              purchaseorderheader.getStockRoom().setCode(rs.getString(++index));
              purchaseorderheader.getStockRoom().setName(rs.getString(++index));
           }
           else
           {
              // Skip stockroom code and name for the same reason as the customer columns.
              index++;
              index++;
           }
           
           purchaseorderheader.setOrderDate(rs.getDate(++index));
           purchaseorderheader.setRequestedDate(rs.getDate(++index));
            		      
           id99 = rs.getLong(++index);
            		      
           if (rs.wasNull())
              purchaseorderheader.setStatus(null);
           else
             purchaseorderheader.setStatus(new Status(id99));
            		      
           // The status description column comes from the sub-select and is read even when the
           // status is null, so index stays aligned.
           DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(++index));
           ArrayList descr = new ArrayList();
           descr.add(dob);
            		                     		      		      
           // Status is an inner join, so getStatus() is assumed non-null here.
           purchaseorderheader.getStatus().setAllDescriptions(descr); 
                   		             
           purchaseorderheader.setOrigin(rs.getInt(++index));
           purchaseorderheader.setPurchaseorderType(rs.getInt(++index));
                                    
           al.add(purchaseorderheader);  
		      
       		if (proxyPL != null)
       		{
             proxyPL.incrementBar();
             proxyPL.setMessage("");
       		}
        }
      }
      catch(ProcessCancelledException pce)
      {
      }   
  	  catch(Exception e)
      {
  	  	 ExceptionHandlerServer.handle(e);
  	     // Any other failure returns null instead of a partial list.
  	     al = null;
  	  }
      finally
      {
      	 try
         {
            DbUtils.close(rs, stmt);
            if(rsSeq != null)
               rsSeq.close();
            if(stmtSeq != null)
               stmtSeq.close();      
            if (proxyPL != null)
               proxyPL.endProcess(getSession());
         }
         catch(Exception e)
         {
            ExceptionHandlerServer.handle(e);
         }      
      }

      return al; 
  }
  
	/**
	 * Marks the stock transfer header of this internal purchase order as accepted only when none
	 * of its lines still has open quantity, that is shipped minus accepted minus rejected greater
	 * than zero.
	 */
	private void updateStockTransferHeader(PurchaseOrderHeader po) throws ServerArchipelException
	{		
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try 
    {
      String sqlStatement = "update stocktransferheader sth\n" +
         		                "   set sth.accepted = 'Y'\n" +
         		                " where not exists\n" +
         		                " (select 1\n" +
         		                "          from stocktransferline stl\n" +
         		                "         where stl.stocktransferheader_id = sth.stocktransferheader_id\n" +
         		                "           and stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected > 0)\n" +
         		                "           and sth.internalpurchaseorderheader_id = ?";
         		                
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, po.getID());
      int countUpdated = stmt.executeUpdate();
      // No rows updated means lines are still open; this is logged rather than raised.
      if(countUpdated == 0)
      	ExceptionHandlerServer.addToLog((po.getID() + "stocktransferheader has still lines with stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected > 0 . Please check"));
    } 
    catch (Exception e) 
    {
    	ExceptionHandlerServer.handle(e);
      return;
    } 
    finally 
    {
      DbUtils.close(rs, stmt);
    }
	}
	
  /**
   * For status code "40" the remaining open quantity of each line is accepted, otherwise it is
   * rejected; for example shipped 10, accepted 3, rejected 2 gives accepted 8 or rejected 5. Only
   * the newest unaccepted transfer header of this purchase order is touched.
   */
  private void updateStockTransferLines(PurchaseOrderHeader po) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try 
    {
       String sqlStatement = null;
       String updateQty = "";
       
       // Call this before updateStockTransferHeader so the lines are closed when the header
       // acceptance check runs.
       if(po.getStatus().getCode().equals("40"))
       		updateQty = "   set stl.qtyaccepted = stl.qtyshipped -  stl.qtyrejected \n";
       else
       		updateQty = "   set stl.qtyrejected = stl.qtyshipped -  stl.qtyaccepted \n";
       		
       sqlStatement = "update stocktransferline stl\n" +
       			updateQty +
       		    " where stl.stocktransferheader_id = (select max(STOCKTRANSFERHEADER_ID)\n" +
       			"                                  from STOCKTRANSFERHEADER STH\n" +
       			"                                 where STH.INTERNALPURCHASEORDERHEADER_ID = ?\n" +
       			"                                   and STH.ACCEPTED = 'N')" + 
       			"           and stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected > 0 \n";
                                      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, po.getID());
      stmt.executeUpdate();
    } 
    catch(Exception e) 
    { 
      ExceptionHandlerServer.handle(e);
      return;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }
	
  private ABSResourceBundle getServerResourceBundle()
  {  	
    return getResourceBundle("ServerMessages_Res");
  }
  
  /* This method will return the amount for an employee of all orders that he has approved for a period
   * an amount is calculated as sum of all orders he has approved per day (dateType == 1), or orders with requested date for the same day (dateType == 2, he is buyer), or 
   * order with order date for the same day (dateType == 3, he is buyer);
   * */
  @Override
  public double getApprovedPOAmountPerPeriodEmployee(long employeeID, int period, Date approvalDate, int dateType)
  throws ServerArchipelException
  {
  	Connection con = Transaction.getConnection();
  	PreparedStatement stmt = null;
    ResultSet rs = null;
    double result = 0;
    
    try 
    {
      String sqlStatement = "select sum(POH.ORDERAMOUNT) from PURCHASEORDERHEADER POH, PURCHASEORDERAPPROVAL POAPP where POH.PURCHASEORDERHEADER_ID = POAPP.PURCHASEORDERHEADER_ID and POAPP.EMPLOYEE_ID = ? ";
      String sqlPeriod = "";
              
      // An unknown period or dateType yields no period condition, and the single date binding then
      // targets a missing placeholder, so the failure goes to the handler and 0 is returned.
      switch(period)
      {
      	 case 1:
      	 	  sqlPeriod = getConditionForApprovePOPerDay(dateType);
      	 	  break;
      	 case 2:
      	 	  sqlPeriod = getConditionForApprovePOPerWeek(dateType);
      	 	  break;
         case 3:
        	  sqlPeriod = getConditionForApprovePOPerMonth(dateType);
        	  break;
        case 4:
         	  sqlPeriod = getConditionForApprovePOPerQuarter(dateType);
         	  break;
        case 5:
         	  sqlPeriod = getConditionForApprovePOPerHalfYear(dateType);
         	  break;
        case 6:
        	  sqlPeriod = getConditionForApprovePOPerYear(dateType);
        	  break;         
         default:         	 
      }
      
      sqlStatement += sqlPeriod;   
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, employeeID);
      
      // the weekly condition binds the date twice
      if(period == 2)
      {
      	stmt.setDate(2, approvalDate);
    	stmt.setDate(3, approvalDate);
      }
      else
      	stmt.setDate(2, approvalDate);

      rs = stmt.executeQuery();
      // sum() with no matching rows returns one row with null, which getDouble reads as 0.
      rs.next();
      result = rs.getDouble(1);
    } 
    catch (Exception e) 
    {
    	ExceptionHandlerServer.handle(e);
      return result;
    } 
    finally 
    {
      DbUtils.close(rs, stmt);
    }
    
    return result;
  }
  
  private String getConditionForApprovePOPerDay(int dateType)
  {
  	String sqlPeriod = "";
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = "and trunc(POAPP.APPROVALTIMESTAMP) = trunc(?) ";
 	 		break;
 	 	case 2:	
 	 		sqlPeriod = "and trunc(POH.REQUESTEDDATE) = trunc(?) ";
 	 		break;
 	 	case 3:	
 	 	 	sqlPeriod = "and trunc(POH.ORDERDATE) = trunc(?) ";
 	 		break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }
  
  private String getConditionForApprovePOPerWeek(int dateType)
  {
  	String sqlPeriod = "";
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = " and POAPP.APPROVALTIMESTAMP >= trunc(?, 'D') " +
 	 			        " and POAPP.APPROVALTIMESTAMP <= trunc(?, 'D') + 6 ";
 	 		break;
 	 	case 2:	
 	 		sqlPeriod = " and POH.REQUESTEDDATE >= trunc(?, 'D') " +
          	 		    " and POH.REQUESTEDDATE <= trunc(?, 'D') + 6 ";          		    
 	 		break;
 	 	case 3:	
 	 		sqlPeriod = " and POH.ORDERDATE >= trunc(?, 'D') " +
  		                " and POH.ORDERDATE <= trunc(?, 'D') + 6 ";
 	 		break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }
  
  private String getConditionForApprovePOPerMonth(int dateType)
  {
  	String sqlPeriod = "";
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = " and trunc(POAPP.APPROVALTIMESTAMP, 'MM') = trunc(?, 'MM')"; //TRUNC (date [, format ])
 	 		break;
 	 	case 2:	
 	 		sqlPeriod = " and trunc(POH.REQUESTEDDATE, 'MM') = trunc(?, 'MM')";
 	 		break;
 	 	case 3:	
 	 		sqlPeriod = " and trunc(POH.ORDERDATE, 'MM') = trunc(?, 'MM')";
 	 		break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }
  
  private String getConditionForApprovePOPerQuarter(int dateType)
  {
  	String sqlPeriod = "";
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = "and trunc(POAPP.APPROVALTIMESTAMP, 'Q') = trunc(?, 'Q') ";
         	break;
 	 	case 2:	
 	 		sqlPeriod = "and trunc(POH.REQUESTEDDATE, 'Q') = trunc(?, 'Q') ";
         	break;
 	 	case 3:	
 	 	 	sqlPeriod = "and trunc(POH.ORDERDATE, 'Q') = trunc(?, 'Q') ";
         	break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }
  
  private String getConditionForApprovePOPerHalfYear(int dateType)
  {
  	String sqlPeriod = "";
  	switch (dateType)
 	 {
 	 	case 1:
 	 		// The half year is decided by comparing which side of a fixed date both the row date
 	 		// and the parameter fall on, so the split uses that one calendar year's date rather
 	 		// than the parameter's year.
 	 		sqlPeriod = " and sign( to_date('01-07-2015', 'DD-MM-YYYY') - POAPP.APPROVALTIMESTAMP) = sign( to_date('01-07-2015', 'DD-MM-YYYY') - ?)";
 	 		break;
 	 	case 2:	
 	 		sqlPeriod = " and sign( to_date('01-07-2015', 'DD-MM-YYYY') - POH.REQUESTEDDATE) = sign( to_date('01-07-2015', 'DD-MM-YYYY') - ?)";
 	 		break;
 	 	case 3:	
 	 		sqlPeriod = " and sign( to_date('01-07-2015', 'DD-MM-YYYY') - POH.ORDERDATE) = sign( to_date('01-07-2015', 'DD-MM-YYYY') - ?)";
 	 		break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }
  
  private String getConditionForApprovePOPerYear(int dateType)
  {
  	String sqlPeriod = "";
  	switch (dateType)
 	 {
 	 	case 1:
 	 		sqlPeriod = "and trunc(POAPP.APPROVALTIMESTAMP, 'Y') = trunc(?, 'Y') ";
         	break;
 	 	case 2:	
 	 		sqlPeriod = "and trunc(POH.REQUESTEDDATE, 'Y') = trunc(?, 'Y') ";
         	break;
 	 	case 3:	
 	 	 	sqlPeriod = "and trunc(POH.ORDERDATE, 'Y') = trunc(?, 'Y') ";
         	break;	 	 
 	 	default:	
 	 }
 	 
 	 return sqlPeriod;
  }
  
   /**
     * Performs the contract import to create purchase orders.
   */
    @Override
    public void processImportContractPurchaseOrder() throws SQLException
    {
    	Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try
        {
           // The whole import runs inside the stored procedure; any SQLException propagates to the
           // caller, while only close errors are logged.
           stmt = conn.prepareCall("{call pack_imp_pocontract.imp_all()}");
           int idx = 1;                            
           stmt.execute();                                     
        }
        finally
        {
	      try
	      {
	         DbUtils.close(stmt);
	      }
	      catch(Exception e)
	      {
	    	 ExceptionHandlerServer.handleWithLogOnly(e, "");
	      }
        }       
    }
  
}
