/*
 * Answers a contact category list request with the categories for an optional language code,
 * converted to XML, and accepts retrieve transactions only. Failures roll back and become an ERROR
 * return code plus an error code and detail text, which the finally block passes with the response
 * to setWebServiceLogAndMessageResponse. The method returns the response rather than throwing.
 */
package obvatia.bl.webservice.blweb.contact;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.contact.ProcessContact;
import obvatia.bl.webservice.process.contact.ProcessContactCategoryList;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.contactcategorylistrequest.ContactCategoryListRequest;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSContactCategoryList extends InterfaceBOSGenericContact{

	
	 															
	@AbsTransactional(doCommit = true)
	public String processContactCategoryList(Session session, Object objType, ABSServiceHeader header)
			throws ServerArchipelException, ABSWebServiceException {
		// Runs before the try, so an exception from it leaves the method with no rollback, no log
		// entry and no response.
		initializeWebServiceForUsage(hasWS_CONTACT, "WS_CONTACT");
		logger.debug(objType);
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessageDetailed = null;
		try {

			// Any transaction type other than retrieve gets ABS006, which the first catch turns
			// into an ERROR result.
			boolean retrieveMode = isRetrieveMode(header, -1L);

			if(!retrieveMode){
				throw new ABSWebServiceException("ABS006","Transaction " + header.getTransactionType() + " " + "not allowed!");	
			}
			
			ContactCategoryListRequest contactCategoryRequest = (ContactCategoryListRequest)objType;
			// Stays null when the request omits the language code, and is passed on as null. A
			// given code must pass validateLanguageCode first.
			String languageCode = null;
			if (contactCategoryRequest.isSetLanguageCode()) {
				languageCode = contactCategoryRequest.getLanguageCode();
				validateLanguageCode(languageCode);
			}
			ArrayList<ContactCategory> contactCategories = pdContactCategory.getAllContactCategoriesForLanguageCode(languageCode);
			response = ProcessContactCategoryList.convertToXML(contactCategories, languageCode);
						
			Transaction.commit();
		}catch(ABSWebServiceException wex){
			Transaction.rollback();
			// The exception message is the error code here, e.g. ABS006.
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
			// replaced by ProcessContact.convertToXML(null, false). A failure of that call is only
			// logged.
			if(createWebServiceLog && (response == null || response.equals(""))){
			try {
				response = ProcessContact.convertToXML(null, false);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		try {
			// Runs on success and failure alike. Its own errors are only logged, so the response
			// is still returned.
			setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		}
		return response;
	}
}
