/*
 * Answers a survey-type list web-service request by returning survey types as an XML string. After
 * the header passes the retrieve-mode check, it reads the optional active-only flag, loads survey
 * types from pdSurveyType, converts them with ProcessSurveyTypeList and commits. Any exception
 * inside the work rolls the transaction back and leaves an error code with return code "ERROR"
 * instead of a list. The finally block then fills in a response when logging is on and none was
 * produced, and hands the outcome to setWebServiceLogAndMessageResponse before the response string
 * is returned.
 */
package obvatia.bl.webservice.blweb.survey;

import obvatia.bl.customer.SurveyType;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.survey.ProcessSurveyTypeList;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.surveytypelistrequest.SurveyTypeListRequest;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSSurveyTypeList extends InterfaceBOSGenericSurvey {
    @AbsTransactional(doCommit = true)
    public String processSurveyTypeList(Session session, Object objType, ABSServiceHeader header) throws ServerArchipelException, ABSWebServiceException {
        // This runs before the try, so if it throws there is no rollback and no web-service log
        // entry from this method.
        initializeWebServiceForUsage(hasWS_SURVEY, "WS_SURVEY");

        logger.debug(objType);

        String response = "";
        String returnCode = "OK";
        String errorCode = null;
        String errorMessage = null;
        String errorMessageDetailed = null;

        try {
            try {
                // Only retrieve transactions are served; anything else throws ABS006, which the
                // inner catch turns into an "ERROR" result.
                boolean retrieveMode = isRetrieveMode(header, -1L);
                if (!(retrieveMode)) {
                    throw new ABSWebServiceException("ABS006", "Transaction " +
                            header.getTransactionType() + " " + "not allowed!");
                }

                SurveyTypeListRequest surveyTypeListRequest = (SurveyTypeListRequest) objType;

                // An absent flag counts as active-only; only an explicit false leaves sc null, and
                // that null goes to getCollection unchanged.
                boolean isActiveOnly = true;
                if (surveyTypeListRequest.isSetActiveOnly()) {
                    isActiveOnly = surveyTypeListRequest.isActiveOnly();
                }

                SelectionCriteria sc = null;
                if (isActiveOnly) {
                    sc = new SelectionCriteria();
                    sc.addCondition("active", 1, isActiveOnly, 9);
                }
                ArrayList<SurveyType> surveyTypes = pdSurveyType.getCollection(sc);
                response = ProcessSurveyTypeList.convertToXML(surveyTypes);

                // Commit comes after the XML conversion, so a conversion failure still reaches the
                // rollback below.
                Transaction.commit();

            } catch (ABSWebServiceException wex) {
                Transaction.rollback();
                // For ABS006 the code is "ABS006", and the additional message is what is passed on
                // to the log as the detailed text.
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
            }
        } finally {

            // When the work failed, response is still "", so with logging on the logged reply
            // comes from convertToXML(null).
            if ((createWebServiceLog) && (response == null || response.equals(""))) {
                try {
                    response = ProcessSurveyTypeList.convertToXML(null);
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
            }

            // Failures while logging are only recorded, so they cannot replace the response or the
            // error state.
            try {
                setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode,
                        response);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }


        return response;

    }


}
