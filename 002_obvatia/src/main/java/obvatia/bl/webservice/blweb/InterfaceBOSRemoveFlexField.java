/*
 * Handles a web-service request that deletes flex fields for a dialog, as one committed
 * transaction. processFlexField accepts only delete-mode headers, hands the request to
 * processRemoveMode and commits, while any failure rolls back and becomes an error code and
 * message. Whatever the outcome, the finally block writes the service log and message response.
 * processRemoveMode validates the dialog, then for each group either removes the listed
 * characteristics with their template lines or removes the whole template and all its
 * characteristics.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessRemoveFlexField;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.removeflexfieldrequest.RemoveFlexFieldRequest;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InterfaceBOSRemoveFlexField extends InterfaceBOSGenericFlexField {

	@AbsTransactional(doCommit=true)
	public String processFlexField(Session session, Object objType, ABSServiceHeader header) throws ServerArchipelException, ABSWebServiceException{
		initializeWebServiceForUsage(this.hasFLEXFIELDS, "FLEXFIELDS");
		logger.debug(objType);
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessageDetailed = null;
		try {
			// Any other transaction type raises ABS006, which the first catch turns into an ERROR
			// return code.
			if(isDeleteModeOnly(header)){
				RemoveFlexFieldRequest flexFieldType = (RemoveFlexFieldRequest) objType;
				processRemoveMode(header, flexFieldType);
				// The commit follows all groups, so a failure in a later group also rolls back
				// deletions already made for earlier groups.
				Transaction.commit();
			}
			else 
				throw new ABSWebServiceException("ABS006", "Transaction "+header.getTransactionType()+ " " +"not allowed!");
		}catch (ABSWebServiceException wex){
			Transaction.rollback();
			// For these exceptions the message carries the error code, such as "FLX010", and the
			// additional message carries the detail.
			errorCode = wex.getMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";
		} catch (Exception ex) {
			// Any other exception is logged and reported under the generic code "Error" with its
			// message as detail.
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";
		}
		finally {
			// response is still empty on every path here, so with logging on the
			// convertToXML(null) output becomes the logged and returned response; otherwise an
			// empty string is returned.
			if(createWebServiceLog){
				if(response == null || response.equals("")){
					try {
						response = ProcessRemoveFlexField.convertToXML(null);
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, "");
					}		
				}
			}
			try {
				// Runs after success and failure alike; its own exceptions are only logged, so
				// they never replace the result.
				setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}	
		}
		return response;
	}
	
	public void processRemoveMode(ABSServiceHeader header, RemoveFlexFieldRequest flexFieldRequest) throws ABSWebServiceException, ServerArchipelException, Exception{
		Dialogs dialog = validateDialog(flexFieldRequest.getDialog());
		for(RemoveFlexFieldRequest.FlexFieldGroup flexFieldGroup : flexFieldRequest.getFlexFieldGroup()){
			// The group code is resolved within the validated dialog; an unknown template aborts
			// the whole request with FLX011.
			CharacteristicsTemplate characteristicsTemplate = validateCharacteristicTemplate(flexFieldGroup.getCode(), dialog.getID());
			if(characteristicsTemplate == null)
				throw new ABSWebServiceException("FLX011");
			if(flexFieldGroup.isSetFlexField()){
				for(RemoveFlexFieldRequest.FlexFieldGroup.FlexField flexField : flexFieldGroup.getFlexField() ){
					Characteristic characteristic = validateCharacteristicOfDialog(flexField.getCode(), dialog);
					if(characteristic == null)
						throw new ABSWebServiceException("FLX010");
					// Template lines referring to the characteristic are deleted before the
					// characteristic itself.
					pdCharacteristicTemplateLine.deleteAllTempLinesForCharacteristicID(characteristic.getID());
					pdCharacteristic.remove(characteristic.getID());
				}
			}else{
				// no flex fields listed: remove the whole template with all its characteristics
				ArrayList<Characteristic> characteristics = pdCharacteristic.selectAllCharacteristicsFromCharacteristicTemplate(characteristicsTemplate.getID());
				// The characteristics are collected by template ID before the template is removed,
				// and each is then removed in turn.
				pdCharacteristicsTemplate.remove(characteristicsTemplate.getID());
				for(Characteristic c : characteristics){
					pdCharacteristic.remove(c.getID());
				}
			}
		}
	}

}
