/*
 * Answers a packing-assistant employee lookup in retrieve mode. It validates the mobile device,
 * then validates the employee number against that device's plant and loads the employee's minimal
 * packing-assistant data. It returns that data as XML after a commit. A validation failure becomes
 * its own error code, and any other exception becomes the generic "Error" code; both roll the
 * transaction back. The finally block fills an empty response with a null-based XML body when
 * logging is on and always writes the web service log and message response.
 */
package obvatia.bl.webservice.blweb.packingassistant;

import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.packingassistant.ProcessPackingAssistantEmployee;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.packingassistantemployeerequest.PackingAssistantEmployeeRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSPackingAssistantEmployee extends
		InterfaceBOSGenericPackingAssistant {

	/**
	 * Constructor
	 * 
	 * @throws ABSWebServiceException
	 */
	public InterfaceBOSPackingAssistantEmployee() throws ABSWebServiceException {
		super();
	}

	@AbsTransactional(doCommit = true)
	public String processPackingAssistantEmployee(Session session,
			Object objType, ABSServiceHeader header)
			throws ServerArchipelException {
		logger.debug(objType);
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessage = null;
		String errorMessageDetailed = null;
		try {
			// A header that is not in retrieve mode fails with ABS006 and a "Transaction X not
			// allowed!" text.
			boolean retrieveMode = isRetrieveMode(header, -1L);
			if (!retrieveMode)
				throw new ABSWebServiceException(
						"ABS006",new StringBuilder().append("Transaction ").append(header.getTransactionType())
						.append(" ").append("not allowed!").toString());
			PackingAssistantEmployeeRequest emplType = (PackingAssistantEmployeeRequest) objType;
			MobileDevice mobileDevice = validateMobileDevice(emplType
					.getMobileDeviceID());

			// The employee is checked within the plant of the scanning device, so an employee
			// number from another plant is not accepted here.
			Employee employee = validateEmployee(emplType.getEmployeeNumber(),
					mobileDevice.getPlant().getID(), false);
			pdEmployee.loadMinInfoForPackingAssistant(employee);
			response = ProcessPackingAssistantEmployee
					.convertToXML(employee);
			Transaction.commit();
		} catch (ABSWebServiceException wex) {
			Transaction.rollback();
			errorCode = wex.getMessage();
			errorMessage = wex.getDetailedErrorMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";

		} catch (Exception ex) {
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";

		} finally {
			// An empty response means an exception was caught, so a null-based XML body is built
			// for the log; failures here and in the log call are only logged, so the method still
			// returns normally.
			if (createWebServiceLog && (response == null || response.equals(""))) {
				try {
					response = ProcessPackingAssistantEmployee
							.convertToXML(null);
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			try {
				setWebServiceLogAndMessageResponse(header, errorCode,
						errorMessageDetailed, returnCode, response);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

		}
		return response;
	}
}
