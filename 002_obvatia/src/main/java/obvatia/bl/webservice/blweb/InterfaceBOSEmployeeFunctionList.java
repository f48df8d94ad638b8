/*
 * Answers a web-service request for the list of employee functions as an XML string. The request
 * must pass a mode check. Its optional only-active flag then becomes an ACTIVE filter for the
 * employee-function store, and the result is converted to XML. Success commits, while any
 * exception rolls back and becomes an error code. Every outcome then goes through the inherited
 * log-and-response step before the string is returned.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessEmployeeFunctionList;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.employeefunctionlistrequest.EmployeeFunctionListRequest;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSEmployeeFunctionList extends InterfaceBOSGenericWebSrv
{
	/**
	 * Returns the XML list on success; after a failure the returned string stays empty unless
	 * createWebServiceLog is set, in which case it holds the output of convertToXML(null).
	 */
	@AbsTransactional(doCommit = true)
	public String processEmployeeFunctionList(Session session, Object objType, ABSServiceHeader header) throws ServerArchipelException, ABSWebServiceException
	{
		logger.debug(objType);
		
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessage = null;
		String errorMessageDetailed = null;
		
		try
		{
			// Only a retrieve transaction is accepted; any other type raises ABS006, which the
			// first catch turns into an ERROR return code.
			boolean retrieveMode = isRetrieveMode(header, -1);
			
			if (!retrieveMode)
			{
				throw new ABSWebServiceException("ABS006", "Transaction " + header.getTransactionType() + " " + "not allowed!");
			}
			
			EmployeeFunctionListRequest employeeFunctionListRequest = (EmployeeFunctionListRequest)objType;
			
			SelectionCriteria sc = new SelectionCriteria();
			
			// Without the flag the filter defaults to active functions, so an absent flag and
			// onlyActive=true both give ACTIVE = Y.
			if (employeeFunctionListRequest.isSetOnlyActive())
			{
				sc.addCondition("ACTIVE", 1, employeeFunctionListRequest.isOnlyActive() ? "Y" : "N", 9);
			}
			else
			{
				sc.addCondition("ACTIVE", 1, "Y", 9);
			}
			
			ArrayList<EmployeeFunction> employeeFunctions = pdEmployeeFunction.getCollection(sc);
			
			response = ProcessEmployeeFunctionList.convertToXML(employeeFunctions);
		
			Transaction.commit();
		}
		catch (ABSWebServiceException wex)
		{
			Transaction.rollback();
			// The exception message serves as the error code handed to the log, and the additional
			// message becomes the detailed text.
			errorCode = wex.getMessage();
			errorMessage = wex.getDetailedErrorMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";
		}
		catch (Exception ex)
		{
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";
		}
		finally
		{
			// When logging is on, an empty response is replaced by the XML built from a null list,
			// so the log call receives that rather than an empty string.
			if (createWebServiceLog && (response == null || response.equals("")))
			{
				try
				{
					response = ProcessEmployeeFunctionList.convertToXML(null);
				}
				catch (Exception ex)
				{
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			}
			
			// A failure while logging is only logged, so it never replaces the response or the
			// return value.
			try
			{
				setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		
		return response;
	}
}
