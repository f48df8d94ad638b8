/*
 * Handles two synchronous web-service requests, removing transaction requests up to a date and
 * switching a customer's web ordering options, and records each outcome in a web-service log. Each
 * process method first looks for an earlier log entry with the same message ID and application,
 * and answers "already processed" without redoing the work when that entry succeeded for the same
 * function recently. Otherwise it does the work and commits or rolls back. Its finally block then
 * writes a log record through createOrStoreWebServiceLog and fills msgResponse. The response lives
 * in an instance field, so getABSServerResponse must be called on the same instance after a
 * process method.
 */
package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dal.webservice.IPDWebServiceTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSWebSrvSync implements MethodObject{
	
    /**
     * Captured once when the instance is built, so the constructor's charset lookup uses the
     * business unit that is current at that moment.
     */
    protected Session session = AppServer.getCurrentSession();
	protected IPDWebServiceTransaction pdWebServiceTransaction;
	protected IPDWebServiceLog pdWebServiceLog;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerInternetOptions pdCustomerInternetOptions;
	/**
	 * In this code only NEVER_LOG changes behaviour: it stops exceptions from being reported,
	 * though they are still caught or rethrown as before.
	 */
	protected int levelLog;

	public static final String TRANSACTIONTYPE_NEW = "New";
	public static final String TRANSACTIONTYPE_UPDATE = "Update";
	public static final String TRANSACTIONTYPE_REMOVE = "Remove";
	public static final String TRANSACTIONTYPE_RETRIEVE = "Retrieve";
	public static final String CODE_OK = "OK";
	public static final String CODE_WARNING = "WARNING";
	public static final String CODE_ERROR = "ERROR";
	public static final int ALWAYS_LOG = 0;
	public static final int ONLY_ERROR = 1;
	public static final int NEVER_LOG = 2;
	/**
	 * Filled by the constructor; it stays empty only if the constructor fails.
	 */
	protected String charsetName = "";
	protected static final String NEWLINE = "\r\n";
	/**
	 * Formats the earlier request time in the "already processed" message, for example as
	 * 05-03-2021 14:07:09 (day-month-year).
	 */
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	/**
	 * Replaced with a new response object at the start of each process method and filled in either
	 * by the duplicate branch or by the finally block.
	 */
	protected ABSServiceResponse msgResponse;

	/**
	 * Any failure while reading the EXPORTCHARSET setting, including a missing value that cannot
	 * be unboxed, falls back to setting 0. The result is then mapped to a charset name by ABSUtil.
	 */
	public InterfaceBOSWebSrvSync() throws ServerArchipelException {
		int chset = 0;
		try{
			chset = (Integer)ProxyAppServer.getInstance().getSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		}catch(Exception ex){
			chset = 0;
		}
		charsetName = ABSUtil.getCharsetForSystemSetting(chset);
	}

	

    /**
     * Returns null until a process method has run on this instance.
     */
    public ABSServiceResponse getABSServerResponse() throws ServerArchipelException{
              return msgResponse;
    }
	
	/**
	 * Exceptions are caught here and only reported, so a failed log write never reaches the
	 * process method that called it. Passing null for wsLog makes a new record.
	 */
	@AbsTransactional (propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void createOrStoreWebServiceLog(String messageID, String transactionType, String function, String application, String customer, String webUser, String returnCode, String code, String message, String data, WebServiceLog wsLog) throws  ServerArchipelException {
		if (wsLog == null){
			wsLog = new WebServiceLog();
		}
		try{
			wsLog.setRequestTimestamp(new Timestamp(System.currentTimeMillis()));
			wsLog.setCode(code);
			wsLog.setFunction(function);
			wsLog.setCustomer(customer);
			wsLog.setWebUser(webUser);
			wsLog.setReturnCode(returnCode);
			wsLog.setMessage(message);
			wsLog.setMessageID(messageID);
			wsLog.setTransactionType(transactionType);
			wsLog.setApplication(application);
			
			// Null or empty data is stored as a single space instead of an empty buffer.
			if (data!= null && !data.isEmpty()){
				wsLog.setData(new StringBuffer(data));
			}else{
				wsLog.setData(new StringBuffer(" "));
			}
			
			// A record that already has a positive ID is updated in place; any other record is
			// inserted as new.
			if (wsLog.getID() > 0){
				pdWebServiceLog.store(wsLog);
			}else{
				pdWebServiceLog.create(wsLog);
			}
		}catch(Exception e){
			//log error
			if (levelLog != NEVER_LOG){
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Validates the cut-off date, asks the data layer to remove transaction requests up to it, and
	 * always logs the result except when the request is detected as a duplicate.
	 */
	@AbsTransactional (doCommit = true)
	public void processRemoveTransaction(boolean isIncludedelete, Timestamp transactionDate, String reference, String messageID, String function, String application, String customer, String webUser) throws  ServerArchipelException {
		
		String returnCode = "";
		String codeError = "";
		String errorMsg = "";
		Timestamp currentTimestamp;
		WebServiceLog wsLog;
		Date today;
		boolean createWebServiceLog = true;
		
		try{

			ObjectFactory objFactory = new ObjectFactory();
			msgResponse = objFactory.createABSServiceResponse();  				
			currentTimestamp = new Timestamp(System.currentTimeMillis());				
			returnCode = CODE_OK ;
			// Looks up the earlier request by the pair (messageID, application); the function name
			// is compared separately below.
			wsLog = pdWebServiceLog.getWebSrvLog(messageID, application);
			today = new Date(System.currentTimeMillis());
			// A duplicate needs a previous OK result, the same function (ignoring case) and a
			// request at most 1 day apart by ABSUtil.getDaysBetween. An earlier ERROR entry
			// therefore lets the same message ID be processed again.
			if (wsLog != null && wsLog.getReturnCode().equals(CODE_OK) && wsLog.getFunction().equalsIgnoreCase(function) && (ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1)){
				returnCode = CODE_OK;
				msgResponse.setMessageID(messageID);
				msgResponse.setResponseCode(wsLog.getReturnCode()+" - Record already processed");
				msgResponse.setCode(wsLog.getCode());
				msgResponse.setMessage("Record already processed by "+ wsLog.getFunction()+" request, at date: "+dateTimeFormat.format(wsLog.getRequestTimestamp()));
				createWebServiceLog = false;
				return;
			}					
			
			//Reject a transaction date that is not before the current time
			if (ABSUtil.compareTimestamps(transactionDate, currentTimestamp, false) >= 0){
				codeError = "ABS004";
			}
			
			// Removal runs only when validation left codeError empty.
			if(codeError.equals("")){
	            try { 
					pdWebServiceTransaction.removeTransactionRequest(transactionDate, isIncludedelete);
	            }catch (Exception e){
	            	if (levelLog != NEVER_LOG){
	            		ExceptionHandlerServer.handleWithLogOnly(e, "");
	            	}
	            	// Rethrown so the outer catch rolls back and turns the exception text into the
	            	// response.
	            	throw e;
	            }
			}
			
			//Set error message
			errorMsg = ErrorMessages.getInstance().getMessage(codeError);
			
			// Only the ABS004 check can set codeError on this path, so any other outcome counts as
			// OK.
			if (!codeError.equals("")){
				returnCode = CODE_ERROR;
			}
			
			if (codeError.equals("")){
	            Transaction.commit();
	        }else{
				Transaction.rollback();
			}
			
		}catch(Exception ex){
			// Covers both validation-free failures and the rethrown removal error. The return
			// still runs the finally block, which logs and answers with ERROR and a null code.
			Transaction.rollback();				
			
			// The exception message is cut to at most 1000 characters before it is used as the
			// response and log message.
			errorMsg = ABSUtil.substr(ex.getMessage(), 1000);
			codeError = null;
			returnCode = CODE_ERROR;
			if (levelLog != NEVER_LOG){
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error Remove Transaction!");
			}
			return;
		}finally{
			// Skipped only for duplicates, whose response was already filled in. A log write
			// failure is reported but does not change the response.
			if (createWebServiceLog){
				try{
					self(this).createOrStoreWebServiceLog(messageID, TRANSACTIONTYPE_UPDATE, function, application, customer, webUser, returnCode, codeError, errorMsg, "", null);
				}catch(Exception ex){
					if (levelLog != NEVER_LOG){
						ExceptionHandlerServer.handleWithLogOnly(ex, "Error when store/create web service log record!");
					}
				}
			}
			if (createWebServiceLog){
				msgResponse.setMessageID(messageID);
				msgResponse.setResponseCode(returnCode);
				msgResponse.setCode(codeError);
				msgResponse.setMessage(errorMsg);
			}
		}
	}
	
	/**
	 * Maps the customer number to its ID, then stores or creates the customer's internet options
	 * with the two ordering flags, and keeps the customer's internet-ordering flag in step.
	 */
	@AbsTransactional (doCommit = true)
	public void processUpdateCustomerWebOrderSettings(long customernumber, boolean webgarmentordering, boolean weblinenordering, String reference, String messageID, String function, String application, String customer, String webUser) throws  ServerArchipelException {
		
		String returnCode = "";
		String codeError = "";
		String errorMsg = "";
		WebServiceLog wsLog;
		Date today;
		boolean createWebServiceLog = true;
		
		try{

			ObjectFactory objFactory = new ObjectFactory();
			msgResponse = objFactory.createABSServiceResponse();  				
			returnCode = CODE_OK ;
			wsLog = pdWebServiceLog.getWebSrvLog(messageID, application);
			today = new Date(System.currentTimeMillis());
			// Same duplicate check as for removals.
			if (wsLog != null && wsLog.getReturnCode().equals(CODE_OK) && wsLog.getFunction().equalsIgnoreCase(function) && (ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1)){
				returnCode = CODE_OK;
				msgResponse.setMessageID(messageID);
				msgResponse.setResponseCode(wsLog.getReturnCode()+" - Record already processed");
				msgResponse.setCode(wsLog.getCode());
				msgResponse.setMessage("Record already processed by "+ wsLog.getFunction()+" request, at date: "+dateTimeFormat.format(wsLog.getRequestTimestamp()));
				createWebServiceLog = false;
				return;
			}					

			//Find the customer with the specified customerNumber
			long customerID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", customernumber);
			// Both the customer and its internet options are keyed by the customer ID; the options
			// object gets that same ID.
			Customer cust = new Customer(customerID);
			pdCustomer.loadInfo(cust);
			CustomerInternetOptions cio = new CustomerInternetOptions();
			cio.setID(cust.getID());
			cust.setCustomerInternetOptions(cio);
			
			//Update the internet options, or create them when none exist yet
			try { 
				// Loading existing options also brings in the sales-items setting that is checked
				// further down.
				pdCustomerInternetOptions.loadInfo(cust.getCustomerInternetOptions());
				cust.getCustomerInternetOptions().setOrderLinen(weblinenordering);
				cust.getCustomerInternetOptions().setOrderGarments(webgarmentordering);
				pdCustomerInternetOptions.store(cio);
			}catch(NoDataFoundException ndfe){
				// No options row exists yet, so a new one is created with just the two flags set
				// here.
				cio.setOrderGarments(webgarmentordering);
				cio.setOrderLinen(weblinenordering);
				pdCustomerInternetOptions.create(cio);
			}
			
			//update the customer if necessary
			if (webgarmentordering || weblinenordering){
				try { 
					// For example, garments=false and linen=true turns internet ordering on for
					// the customer.
					cust.setInternetOrdering(true);
					pdCustomer.storeInfo(cust);
				}catch(Exception e){
					if (levelLog != NEVER_LOG){
						ExceptionHandlerServer.handleWithLogOnly(e, "");
					}
					throw e;
				}
			}else if (!webgarmentordering && !weblinenordering && !cust.getCustomerInternetOptions().isOrderSalesItems()){
				try { 
					// Internet ordering is switched off only when garments, linen and sales items
					// are all disabled. If sales items stay enabled, the customer record is not
					// stored at all.
					cust.setInternetOrdering(false);
					pdCustomer.storeInfo(cust);
				}catch(Exception e){
					if (levelLog != NEVER_LOG){
						ExceptionHandlerServer.handleWithLogOnly(e, "");
					}
					throw e;
				}
			}
            
			//Set error message
			errorMsg = ErrorMessages.getInstance().getMessage(codeError);
			
			// codeError is never set on the normal path of this method, so it commits and reports
			// OK unless an exception is thrown.
			if (!codeError.equals("")){
				returnCode = CODE_ERROR;
			}
			
			if (codeError.equals("")){
	            Transaction.commit();
	        }else{
				Transaction.rollback();
			}
		}catch(Exception ex){
			// Any failure, including an unknown customer number or a failed store, rolls back all
			// option and customer changes made so far.
			Transaction.rollback();				
			
			errorMsg = ABSUtil.substr(ex.getMessage(), 1000);
			codeError = null;
			returnCode = CODE_ERROR;
			if (levelLog != NEVER_LOG){
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error Update Customer Web Order Settings!");
			}
			return;
		}finally{
			if (createWebServiceLog){
				try{
					self(this).createOrStoreWebServiceLog(messageID, TRANSACTIONTYPE_UPDATE, function, application, customer, webUser, returnCode, codeError, errorMsg, "", null);
				}catch(Exception ex){
					if (levelLog != NEVER_LOG){
						ExceptionHandlerServer.handleWithLogOnly(ex, "Error when store/create web service log record!");
					}
				}
			}
			if (createWebServiceLog){
				msgResponse.setMessageID(messageID);
				msgResponse.setResponseCode(returnCode);
				msgResponse.setCode(codeError);
				msgResponse.setMessage(errorMsg);
			}
		}
	}
}
