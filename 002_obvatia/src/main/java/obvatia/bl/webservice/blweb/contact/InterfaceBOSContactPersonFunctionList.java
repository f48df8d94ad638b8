/*
 * Answers a contact person function list request with the functions for an optional language code
 * as XML, accepting retrieve transactions only. Any failure rolls back and becomes an ERROR return
 * code with an error code and detail text. The finally block hands these, with the response, to
 * setWebServiceLogAndMessageResponse, and the method returns the response instead of throwing.
 */
package obvatia.bl.webservice.blweb.contact;

import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.contact.ProcessContact;
import obvatia.bl.webservice.process.contact.ProcessContactPersonFunctionList;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.contactpersonfunctionlistrequest.ContactPersonFunctionListRequest;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSContactPersonFunctionList extends InterfaceBOSGenericContact{

	
	 															
	@AbsTransactional(doCommit = true)
	public String processContactPersonFunctionList(Session session, Object objType, ABSServiceHeader header)
			throws ServerArchipelException, ABSWebServiceException {
		// Outside the try, so whatever it throws skips rollback, logging and the response.
		initializeWebServiceForUsage(hasWS_CONTACT, "WS_CONTACT");
		logger.debug(objType);
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessageDetailed = null;
		try {

			// Transaction types other than retrieve throw ABS006, which the first catch turns into
			// an ERROR result.
			boolean retrieveMode = isRetrieveMode(header, -1L);

			if(!retrieveMode){
				throw new ABSWebServiceException("ABS006","Transaction " + header.getTransactionType() + " " + "not allowed!");	
			}
			
			ContactPersonFunctionListRequest contactPersonFunctionListRequest = (ContactPersonFunctionListRequest)objType;
			// Null when the request omits the code, and passed on as null to the lookup and the
			// converter. A given code is validated first.
			String languageCode = null;
			if (contactPersonFunctionListRequest.isSetLanguageCode()) {
				languageCode = contactPersonFunctionListRequest.getLanguageCode();
				validateLanguageCode(languageCode);
			}
			ArrayList<ContactPersonFunction> contactCategories = pdContactPersonFunction.getAllContactPersonFunctionsForLanguageCode(languageCode);
			response = ProcessContactPersonFunctionList.convertToXML(contactCategories, languageCode);
						
			Transaction.commit();
		}catch(ABSWebServiceException wex){
			Transaction.rollback();
			// The exception message serves as the error code, e.g. ABS006.
			errorCode = wex.getMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";
		}catch(Exception ex){
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";
		}finally{
			// With logging on, an empty response, as after a failure before the conversion, is
			// replaced by ProcessContact.convertToXML(null, false). Failures of that call are only
			// logged.
			if(createWebServiceLog && (response == null || response.equals(""))){
			try {
				response = ProcessContact.convertToXML(null, false);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		try {
			// Runs on success and failure. Its own errors are only logged, so the response is
			// still returned.
			setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		}
		return response;
	}
}
