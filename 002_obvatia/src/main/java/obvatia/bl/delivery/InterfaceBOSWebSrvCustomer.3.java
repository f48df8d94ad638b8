package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSWebSrvCustomer implements MethodObject {
	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * The session is captured when the instance is built; prototype scope gives each lookup its
	 * own instance and session.
	 */
	protected Session session = AppServer.getCurrentSession();

	protected IPDWebServiceLog pdWebServiceLog;
	protected int levelLog;
	protected ABSServiceResponse msgResponse; 


	/**
	 * Remover records da tabela de webservice log de acordo com o 
	 * valor do setting.
	 * 
	 * @throws ServerArchipelException
	 */
	public void removeWebSrvLog() throws ServerArchipelException {
		
		// If the setting cannot be read, the failure is only logged and removal still runs with 0
		// days.
		int cleanDays = 0;

		//Retrieve the expiration days
		try {
			cleanDays = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "REMOVEWEBSERVICELOG");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting REMOVEWEBSERVICELOG");
		}
		// A failed removal is only logged, so this method does not let a lookup or delete error
		// reach the caller.
		try {
			pdWebServiceLog.removeFromDate(cleanDays);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error when remove records from web service log");
		}
		
	}

	/**
	 * @return ABSServiceResponse
	 */
	public ABSServiceResponse getABSServerResponse() throws ServerArchipelException{
		return msgResponse;
	}

	/**
	 * Saves the web service log record, updating it when it already exists.
	 * 
	 * @param wsLog existing WebServiceLog to be updated
	 * @return true if the log was saved
	 * @throws ServerArchipelException
	 */
	protected boolean isProcessedWebServiceLog(String messageID, String transactionType, String function, String application, String customer, String webUser, String returnCode, String code, String message, String data, WebServiceLog wsLog) throws ServerArchipelException {
			//configure the messagelog
			if (wsLog == null)
				wsLog = new WebServiceLog();
			
			//saves the logs
			try{
			    // The request timestamp is reset to now on every save, including updates of an
			    // existing record.
			    wsLog.setRequestTimestamp(new Timestamp (System.currentTimeMillis()));
			    wsLog.setCode(code);
			    wsLog.setFunction(function);
				wsLog.setCustomer(customer);
			    wsLog.setWebUser(webUser);
			    wsLog.setReturnCode(returnCode);
			    wsLog.setMessage(message);
				wsLog.setMessageID(messageID);
				wsLog.setTransactionType(transactionType);
				wsLog.setApplication(application);

			    // An empty or null payload is stored as a single space, so the data column never
			    // receives an empty value.
			    if ((data != null)&&(!data.equals("")))
			    	wsLog.setData(new StringBuffer(data));
			    else
			    	wsLog.setData(new StringBuffer(" "));

			    //Add/Update the log in the Web Service Log file
			    if (wsLog.getID()>0)
			    	pdWebServiceLog.store(wsLog);
			   	else
			  			pdWebServiceLog.create(wsLog);

			}
			catch(Exception e){
				// With levelLog 2 a failed save is swallowed silently; any other level passes the
				// exception to the handler, and the method still returns false if the handler does
				// not throw.
				if (levelLog!= 2)
					ExceptionHandlerServer.handle(e);
				return false;
			}		
			return true;
	}
	
	/*
	 * Check if we are in update mode.
	 */
	private boolean isUpdateMode (ABSServiceHeader header, long id) {
		// Operator precedence makes this "Update" or ("CreateOrUpdate" with id above 0), so an
		// explicit "Update" is accepted for any id.
		return (header.getTransactionType().equals("Update") ||
				(header.getTransactionType().equals("CreateOrUpdate")) && id>0);
	}
	
	/*
	 * Check if we are in retrieve mode.
	 */
	private boolean isRetrieveMode (ABSServiceHeader header, long id) {
		logger.debug("isRetrieveMode id = " + id);
		return (header.getTransactionType().equals("Retrieve"));
	}
	
	/*
	 * Check if we are in create mode.
	 */
	private boolean isAddMode (ABSServiceHeader header, long id) {
		// "CreateOrUpdate" counts as create only when id is 0 or negative, the exact complement of
		// the update check for that type.
		return (header.getTransactionType().equals("New") || 
				(header.getTransactionType().equals("CreateOrUpdate")) && id<=0);
	}

	protected boolean isNotEmpty (String obj) {
		if (obj==null || obj.isEmpty())
			return false;

		return true;
	}

}
