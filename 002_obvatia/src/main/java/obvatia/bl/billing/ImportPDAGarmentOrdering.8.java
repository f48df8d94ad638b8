package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteAssistantTransaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service @Scope( "prototype")
public class ImportPDAGarmentOrdering implements MethodObject
{
	private Session session = AppServer.getCurrentSession();
	private IPDCustomer pdCustomer;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDPlantProductSettings pdPlantProductSettings;
	private IPDRouteAssistantTransaction pdRouteAssistantTransaction;
	private int debugLevel;
	

	/**
	 * Priority 3 is shown as an error, 2 as a warning, anything else as a plain message. It is
	 * logged only when debug_level exceeds debugLevel; callers pass debugLevel+1, so those
	 * messages are always logged.
	 */
	private void writeMsg(ProxyCallbackProgressListener proxyPL,String msg, int priority, int debug_level)
	{
		if(proxyPL != null)
			if(priority == 3)
				proxyPL.setErrorMessage(msg);
			else if(priority == 2)
				proxyPL.setWarningMessage(msg);
			else
				proxyPL.setMessage(msg);
		if(debug_level > debugLevel)
			writeInLog(msg, priority);
	}

	private void writeMsg(ProxyCallbackProgressListener proxyPL, String msg, int priority, int debug_level, Exception ex)
	{
		if(ex == null)
		{
			writeMsg(proxyPL, msg, priority, debug_level);
		}
		else
		{
			int BUFFER_SIZE = 1048576; //1 MB
		    ByteArrayOutputStream os = new ByteArrayOutputStream( BUFFER_SIZE );
		    PrintStream ps = null;
		    try
		    {
		      // The stack trace is written as UTF-8 and appended after a CRLF, so the message and
		      // the trace reach the listener and the log together.
		      ps = new PrintStream( os, true, "UTF-8" );
		      ex.printStackTrace( ps );
		      writeMsg(proxyPL, msg+"\r\n"+os.toString( "UTF-8" ), priority, debug_level);
		    }
		    catch( UnsupportedEncodingException e )
		    {
		      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		    }			
		}
	}

	
	/**
	 * Checks the header of one customer's transaction group against the database and builds the
	 * shared RouteAssistantTransaction. It returns null when an ID does not exist or a lookup
	 * throws. It returns the object with status 3 when a product/size or product/finishing method
	 * combination is missing. The caller only stops on null, so a status-3 object still goes on to
	 * the per-transaction steps.
	 */
	private RouteAssistantTransaction validTransContractHeader(InvContractTransPerCustXML invTrans, ProxyCallbackProgressListener proxyPL)
	{
	    String prodCode;
	    String sizeCode;
	    String fmCode;
	        long custID = invTrans.getCustID();
        long result;
        String msgError = "";
        RouteAssistantTransaction ra = new RouteAssistantTransaction(); 		
		  // A customer ID of 0 or less skips the customer lookup, the business unit check and the
		  // CustomerLink. The CustomerLink is then filled in later by
		  // getRouteAssistantFromTransaction.
		  if(custID > 0)
	        {
	          try   
	          {
	            msgError = "Customer ID " +custID+" does not exist !" ;
	            result =  HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "CUSTOMER_ID", new Long(custID));
	            if (result != custID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            Customer cust =  pdCustomer.getCustomerMinimalInfo(custID);
	        		// Customers of a different default business unit than the session's are
	        		// rejected. They are recorded as status 3 but still return null.
	        		if(!(cust.getDefaultBU().equals(session.getCurrentBusinessUnit())))
	        		{
		          setStatus_Msg(proxyPL, ra, "Customer does not belong to business unit "+session.getCurrentBusinessUnit());
	        		  return null;	        			
	        		}
        			ra.setBusinessUnit(cust.getDefaultBU());
              CustomerLink cl = new CustomerLink(custID);
              cl.setCustomerNumber(cust.getNumber());
              ra.setCustomerLink(cl);        		    
	          }
	          catch(Exception ex)
	          {
	            writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	            return null;
	          }
	        }

		    long routeID  = invTrans.getRouteID();
	        try   
	        {
	            msgError = "Route control ID " +routeID + " does not exist !" ;
	            result = HelperService.getIDByCode("ROUTECONTROL", "ROUTECONTROL_ID", "ROUTECONTROL_ID", new Long(routeID));
	            if (result != routeID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	        }
	        catch(Exception ex)
	        {
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }
	        
		    long stopID = invTrans.getStopID();   
	        try   
	        {
	            msgError = "Stop ID " +stopID + " does not exist !" ;
	            result = HelperService.getIDByCode("STOP", "STOP_ID", "STOP_ID", new Long(stopID));
	            if (result != stopID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            // The stop must belong to the header's customer: its CUSTOMER_LINK_ID must equal
	            // custID. This compare also runs when custID <= 0 and the customer block above was
	            // skipped.
	            result = HelperService.getIDByCode("STOP", "STOP_ID", "CUSTOMER_LINK_ID", new Long(stopID));
	            if (result != custID)
	            { 
		            setStatus_Msg(proxyPL, ra, "Stop does not match with customer id " +custID);
	              return null;
	            }
	        }
	        catch(Exception ex)
	        {        
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }
			    
		    long prodID = invTrans.getProdID();
	        try   
	        {
	            msgError = "Product ID " +prodID + " does not exist !" ; 
	            result = HelperService.getIDByCode("PRODUCT", "PRODUCT_ID", "PRODUCT_ID", new Long(prodID));
	            if (result != prodID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodID);
	        }
	        catch(Exception ex)
	        {     
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }
	    // Product, size and finishing method are set before their own checks, so a status-3 return
	    // below still carries the IDs.
	    ra.setProduct(new Product(invTrans.getProdID()));
	    ra.setSizeDefinition(new SizeDefinition(invTrans.getSizeID()));
	    ra.setFinishingMethod(new FinishingMethod(invTrans.getFMID()));
	    ra.getProduct().setCode(prodCode);
	    
		    long sizeID = invTrans.getSizeID();
	        try   
	        {
	            msgError = "Size definition ID " +sizeID + " does not exist !" ;
	            result = HelperService.getIDByCode("SIZEDEFINITION", "SIZEDEFINITION_ID", "SIZEDEFINITION_ID", new Long(sizeID));
	            if (result != sizeID)
	            {  
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sizeID);

	            try
	            {
	              // This only tests that the product/size pair exists. ExhaustedResultSetException
	              // means no row, and that is reported as a data error, not an exception.
	              result =  HelperService.getIDByCode("PRODUCTSIZE", "SEQUENCENUMBER", "PRODUCT_ID", new Long(prodID), "SIZEDEFINITION_ID", new Long(sizeID));
	            }
	            catch(ExhaustedResultSetException erse)
	            {
	              setStatus_Msg(proxyPL, ra, "Combination of product "+prodCode+" and sizedefinition "+sizeCode+" is not defined!");
                return ra;	            
	            }
	            ra.getSizeDefinition().setCode(sizeCode);	            
	        }
	        catch(Exception ex)
	        {    
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }			    
			
		   long fmID = invTrans.getFMID();
	        try   
	        {
	            msgError = "Finishing method ID " +fmID + " does not exist !" ;
	            result = HelperService.getIDByCode("FINISHINGMETHOD", "FINISHINGMETHOD_ID", "FINISHINGMETHOD_ID", new Long(fmID));
	            if (result != fmID)
	            { 
	              writeMsg(proxyPL, msgError, 3, debugLevel+1);
	              return null;
	            }
	            fmCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", fmID);	
	            try
	            {
	              result = HelperService.getIDByCode("PRODUCTFINISHINGMETHOD", "PRODUCT_ID", "PRODUCT_ID", new Long(prodID), "FINISHINGMETHOD_ID", new Long(fmID)); 
	            }
	            catch(ExhaustedResultSetException erse)
	            {
	              setStatus_Msg(proxyPL, ra, "Combination of product "+prodID+" and finishing method "+fmCode+" is not allowed!");
                return ra;	            
	            }  
              ra.getFinishingMethod().setCode(fmCode);	          	
	
	        }
	        catch(Exception ex)
	        {    
	          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
	          return null;
	        }	
	    return ra;
	}
	
	/**
	 * Marks ra as failed (status 3), stores the message and reports it as an error.
	 */
	private RouteAssistantTransaction setStatus_Msg(ProxyCallbackProgressListener proxyPL, RouteAssistantTransaction ra, String msgError)
	{
	  	writeMsg(proxyPL, msgError, 3, debugLevel+1);  	
	  	ra.setStatus(3); 
      ra.setErrorMessage(msgError);
  	  return ra;
	}

	// Transaction types: 1 = add product, 2 = quit product, 4 = temporary delivery stop
	private RouteAssistantTransaction validTransContract(RouteAssistantTransaction ra, InvContractTransPerCustXML invTransHeader,InvContractTransXML invTrans,ProxyCallbackProgressListener proxyPL)
	{   
		long result;
		String prodCode;
		String msgError = "";
		try     
		{
			if(invTrans.getTt() > 4)
			{
			    msgError = "Unknown transaction ";
			    ra.setErrorMessage(msgError);
			  	writeMsg(proxyPL, msgError, 3, debugLevel+1);
				return ra;
			}
			// Every type except "add" refers to an existing product list entry, so the header's
			// PLPC ID must exist.
			if(invTrans.getTt() != 1)
			{
		        long plpcID  = invTransHeader.getPLPCID();
		        try
		        {
		            msgError = "Product list per customer ID " +plpcID + " does not exist !" ;
		            result = HelperService.getIDByCode("PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERCUSTOMER_ID", "PRODUCTLISTPERCUSTOMER_ID", new Long(plpcID));
		            if (result != plpcID)
		            {
		              ra = setStatus_Msg(proxyPL, ra, msgError);
		              return ra;
		            }		
		        }
		        catch(Exception ex)
		        {    
		          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		          return null;
		        }							
			}
			prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", invTransHeader.getProdID());
		    ra.getProduct().setCode(prodCode);			

			
			
	    	if(invTrans.getTt() == 1)
		    {
 	          if(pdPlantProductSettings.isAllowToBeAddedByPDA(invTransHeader.getProdID(), session.getCurrentBusinessUnit().getPlant().getID()) == false)
	          {
	            ra = setStatus_Msg(proxyPL, ra, "Product "+prodCode+" is not allowed to be added via the PDA");
	            return ra;
	  	      }
		    }
			
		}
		catch(Exception ex)
		{
			writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);  	
			return null;
		}	

			
		// A delivery scheme is optional. It is only checked for types 1 and 3 when its ID is
		// positive.
		if(invTrans.getTt() == 1 || invTrans.getTt() == 3)
			if(invTrans.getDSID() > 0)
			{
	            long dsID  = invTrans.getDSID();
		        try
		        {
		            msgError = "Delivery scheme ID " +dsID + " does not exist !" ;
		            result = HelperService.getIDByCode("DELIVERYSCHEME", "DELIVERYSCHEME_ID", "DELIVERYSCHEME_ID", new Long(dsID));
		            if (result != dsID)
		            {
		              ra = setStatus_Msg(proxyPL, ra, msgError);
		              return ra;
		            }		
		        }
		        catch(Exception ex)
		        {    
		          writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		          return null;
		        }				
			}

		if(invTrans.getTt() == 1 && invTrans.getBillMethod() > 4L)
		{
			ra = setStatus_Msg(proxyPL, ra, "Invalid billing method   "+invTrans.getBillMethod());
			return ra;
		}
		// With billing method 2 the minimum percentage must lie in 0..100 inclusive.
		if(invTrans.getTt() == 1 && invTrans.getBillMethod() == 2L && (invTrans.getMinPerc() > 100 || invTrans.getMinPerc() < 0))
		{
			setStatus_Msg(proxyPL, ra, "Invalid minimum percentage   "+invTrans.getMinPerc());
			return ra;
		}
		if(invTrans.getTt() == 1)
		{
		    try   
		    { 
		    	// The duplicate check for "add" runs only when an active date is given. A matching
		    	// entry on that date blocks the add.
		    	if (invTrans.getDateActive() != null)
		        {
			        ProductListPerCustomer plpc = pdProductListPerCustomer.isInProductListPerCustomer(-1L, invTransHeader.getCustID(), invTransHeader.getProdID(), invTransHeader.getSizeID(), invTransHeader.getFMID(), invTrans.getDateActive());	
				    if(plpc != null)
					{
				      ra = setStatus_Msg(proxyPL, ra, "Product already exists for this customer");
				      return ra;
					}
		        }
		    }
		    catch(Exception ex)
		    {    
		      writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		      return null;
		    }	
		}
		
		if(invTrans.getTt() == 2)
		    if(invTrans.getDateQuit() == null)
		    {
		      ra = setStatus_Msg(proxyPL, ra, "Quit date is mandatory for quit product");
		      return ra;		
		    }
		
		ProductListPerCustomer plpc = null;		
		if(invTrans.getTt() == 2)
		{
		    try   
		    {
		    	plpc = pdProductListPerCustomer.isInProductListPerCustomer(invTransHeader.getPLPCID(), invTransHeader.getCustID(), invTransHeader.getProdID(), invTransHeader.getSizeID(), invTransHeader.getFMID(), invTrans.getDateQuit());
			    // The quit date must fall inside the entry's active period: on or after dateActive
			    // and strictly before dateInactive. For example, active 01 and inactive 10 accept
			    // quit dates 01 through 09.
			    if(plpc == null || ABSUtil.compareSQLDates(invTrans.getDateQuit(), plpc.getDateActive()) < 0 || ABSUtil.compareSQLDates(invTrans.getDateQuit(), plpc.getDateInactive()) >= 0)
			    {
			     ra = setStatus_Msg(proxyPL, ra, "Customer "+ra.getCustomerLink().getCustomerNumber()+" product "+prodCode+" does not exist or is not active on quit date");
			     return ra;
                }		
		    }
		    catch(Exception ex)
		    {    
		      writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		      return null;
		    }						
		}
			
		if(invTrans.getTt() == 4)		
		    if(invTrans.getDateStart() == null)
		    {
		      setStatus_Msg(proxyPL, ra, "Start date is mandatory for temporary delivery stop ");
		      return ra;			
		    }
		if(invTrans.getTt() == 4)		
		    if(invTrans.getDateEnd() == null)
		    {
		      ra = setStatus_Msg(proxyPL, ra, "End date is mandatory for temporary delivery stop ");
		      return ra;			
		    }
		// An end date equal to the start date is accepted; only an end before the start fails.
		if(invTrans.getTt() == 4 && invTrans.getDateEnd() != null && invTrans.getDateStart() != null)			
			if(ABSUtil.compareSQLDates(invTrans.getDateEnd(), invTrans.getDateStart())  < 0)
	        {
			   ra = setStatus_Msg(proxyPL, ra, "End date temporary delivery stop must be bigger than start date ");
			   return ra;			
	        }
		if(invTrans.getTt() == 4)
		{
		    try   
		    {
		    	// plpc is still null here because the quit lookup only runs for type 2. The
		    	// temporary stop looks the entry up by its active date.
		    	if(plpc == null)
					plpc = pdProductListPerCustomer.isInProductListPerCustomer(invTransHeader.getPLPCID(), invTransHeader.getCustID(), invTransHeader.getProdID(), invTransHeader.getSizeID(), invTransHeader.getFMID(), invTrans.getDateActive());
			    if(plpc == null)
				{
			    	ra = setStatus_Msg(proxyPL, ra, "Customer "+ra.getCustomerLink().getCustomerNumber()+" product "+prodCode+" does not exist or is not active on temporary delivery stop period");
			    	return ra;
				}
			    // The whole stop period must lie inside the entry: the start on or after
			    // dateActive, and the end strictly before dateInactive.
			    if(ABSUtil.compareSQLDates(invTrans.getDateStart(), plpc.getDateActive()) < 0 || ABSUtil.compareSQLDates(invTrans.getDateEnd(), plpc.getDateInactive()) >= 0)
				{
			      ra = setStatus_Msg(proxyPL, ra, "Customer "+ra.getCustomerLink().getCustomerNumber()+" product "+prodCode+" does not exist or is not active on temporary delivery stop period");
			      return ra;
				}
		    }
		    catch(Exception ex)
		    {    
		      writeMsg(proxyPL, msgError, 3, debugLevel+1, ex);
		      return null;
		    }								 
		}		
		return ra;
	}

	
	

	/**
	 * Copies the per-transaction fields into the shared ra. Fields not used by the current type
	 * are reset to null, so values from the previous transaction in the loop do not carry over.
	 */
	private RouteAssistantTransaction getRouteAssistantFromTransaction(RouteAssistantTransaction ra, InvContractTransPerCustXML invContractTransPerCust, InvContractTransXML invTrans)
	{
		 if(invTrans.getTt() == 1 && invTrans.getBillMethod() > 0)
		 ra.setBillingMethod((int) invTrans.getBillMethod());
		 if(ra.getCustomerLink() == null)
			 ra.setCustomerLink(new CustomerLink(invContractTransPerCust.getCustID()));
		 ra.setRouteControl(new RouteControl(invContractTransPerCust.getRouteID()));
		 ra.setStop(new Stop(invContractTransPerCust.getStopID()));
		 if(invTrans.getTt() == 1)
		   ra.setDateActive(invTrans.getDateActive());
		 else
		   ra.setDateActive(null); 
		 // A delivery scheme ID of -1 means none.
		 if(invTrans.getDSID() != -1 && (invTrans.getTt() == 1 || invTrans.getTt() == 3))
			 ra.setDeliveryScheme(new DeliveryScheme(invTrans.getDSID()));
		 else 
			 ra.setDeliveryScheme(null);
		 if(invTrans.getTt() == 1)
		 {
		   ra.setFixedQuantity(invTrans.getFixedQty());  
		   ra.setCircQuantity(invTrans.getCircQty());
		   ra.setPrice(invTrans.getPrice());
		 }
		 if(invTrans.getTt() == 1 && invTrans.getBillMethod() == 2L)
		   ra.setMinPercentage(invTrans.getMinPerc());
		 
		 ra.setPlpc(new ProductListPerCustomer(invContractTransPerCust.getPLPCID()));
		 ra.setCancelledByUser(new SysUserProfile(0L)); 
		 if(invTrans.getTt() == 4)
		 {
 		   ra.setTempDelStopRent(invTrans.isStopRent());
 		   ra.setTempDelStopStartDate(invTrans.getDateStart());
		   ra.setTempDelStopEndDate(invTrans.getDateEnd());
		 }
		 ra.setImportTimestamp(new Timestamp(System.currentTimeMillis()));
		 ra.setTransactionType(invTrans.getTt());
		 ra.setProcessedByUser(new SysUserProfile(0L));
		 ra.setProcessTimestamp(new Timestamp(System.currentTimeMillis()));
		 // A PLPC ID of -1 means no product list entry, so the reference is dropped instead of
		 // stored.
		 if(ra.getPlpc() != null && ra.getPlpc().getID() == -1L)
			 ra.setPlpc(null);		
		 
		 if(invTrans.getTt() == 2)
			 ra.setQuitDate(invTrans.getDateQuit());
		 else
			 ra.setQuitDate(null);
		 return ra;
	}
	
	
	/**
	 * Imports all transactions of one customer header. Returns false only when the header fails;
	 * each transaction after that is validated, stored and committed on its own.
	 */
	private boolean importInvContractTransPerCust(ProxyCallbackProgressListener proxyPL, InvContractTransPerCustXML invContractTransPerCust,long custID, long stopID)throws Exception 
	{
		RouteAssistantTransaction ra;
		String messageLog = "";

		Iterator itInvTrans;
        ArrayList allInvTrans = invContractTransPerCust.getInvContractTrans();
		if (proxyPL != null)
	     proxyPL.setNoOfSubunitsBar(allInvTrans.size());
		itInvTrans = allInvTrans.iterator();
        InvContractTransXML invTrans ;

        // The header is validated once, and its ra object is reused and updated for every
        // transaction in the loop.
        ra = validTransContractHeader(invContractTransPerCust, proxyPL);
        if(ra == null)
        {
         return false;
        }
        
        
		while (itInvTrans.hasNext())
		{
			invTrans = (InvContractTransXML) itInvTrans.next();
			ra = getRouteAssistantFromTransaction(ra, invContractTransPerCust, invTrans);
			try
			{
				if(invTrans.getTt() == 1)
				{
				  messageLog = "Transaction : Add product contract for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");
			      String msg = "Error when add route assistant transaction for customer  "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");
				}
				if(invTrans.getTt() == 2)
				{
				  messageLog = "Transaction : Quit PLPC for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");
			      String msg = "Error when quit route product for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");				
				}
				if(invTrans.getTt() == 4)
				{
				  messageLog = "Transaction : Add tempoary delivery stop for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");
			      String msg = "Error when add  temporary delivery stop transaction for customer "+(ra.getCustomerLink() != null? ra.getCustomerLink().getCustomerNumber()+"":"");				
				}
				writeMsgInLog( "\t\t"+messageLog,proxyPL);
				
				ra = validTransContract(ra, invContractTransPerCust,invTrans,proxyPL);
				// A null from validation skips the transaction without advancing the progress bar.
				if(ra == null)
					continue;
				
				String msgDetail = " product "+(ra.getProduct() != null? ra.getProduct().getCode():"")+"/ size code "+(ra.getSizeDefinition() != null? ra.getSizeDefinition().getCode():"")+" / fin method "+(ra.getFinishingMethod() != null? ra.getFinishingMethod().getCode():"");
				if(invTrans.getTt() == 1)
					messageLog = "Add Transaction created for "+msgDetail;
				else if(invTrans.getTt() == 2)
					messageLog = "Quit Transaction created for "+msgDetail;
				else if(invTrans.getTt() == 4)
					messageLog = "Transaction : Add tempoary delivery stop for "+msgDetail;
	 			writeMsgInLog( "\t\t"+messageLog,proxyPL);	
				// Transactions that failed validation with status 3 are still stored here,
				// together with their error message.
				pdRouteAssistantTransaction.create(ra);
				// Committing per transaction keeps earlier ones when a later one fails; the
				// rollback below only undoes the failing one.
				Transaction.commit();
			}
			catch (Exception e)
			{
				writeLogs(e.getMessage(),proxyPL, e);
				Transaction.rollback();
				continue;
			}
			if (proxyPL != null)
			{
				proxyPL.incrementSubUnitsBar();
			}
		}
		return true;
	}
}
