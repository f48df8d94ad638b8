/*
 * Answers a survey-type question list web-service request with the questions of one survey type as
 * an XML string. Once the header passes the retrieve-mode check, it takes the survey type code
 * from the request, loads matching questions through pdSurveyTypeQuestion, converts them with
 * ProcessSurveyTypeQuestionList and commits. An exception inside the work rolls back and sets an
 * error code and return code "ERROR". The finally block builds a fallback response when logging is
 * on and nothing was produced, then passes the outcome to setWebServiceLogAndMessageResponse.
 */
package obvatia.bl.webservice.blweb.survey;

import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.survey.ProcessSurveyTypeQuestionList;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.surveytypequestionlistrequest.SurveyTypeQuestionListRequest;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSSurveyTypeQuestionList extends InterfaceBOSGenericSurvey {

    @AbsTransactional(doCommit = true)
    public String processSurveyTypeQuestionList(Session session, Object objType, ABSServiceHeader header) throws ServerArchipelException, ABSWebServiceException {
        // Called outside the try, so a failure here skips both the rollback and the web-service
        // log.
        initializeWebServiceForUsage(hasWS_SURVEY, "WS_SURVEY");

        logger.debug(objType);

        String response = "";
        String returnCode = "OK";
        String errorCode = null;
        String errorMessage = null;
        String errorMessageDetailed = null;

        try {
            try {
                // A non-retrieve transaction type raises ABS006, caught below as an "ERROR" result
                // with no questions loaded.
                boolean retrieveMode = isRetrieveMode(header, -1L);
                if (!(retrieveMode)) {
                    throw new ABSWebServiceException("ABS006", "Transaction " +
                            header.getTransactionType() + " " + "not allowed!");
                }

                SurveyTypeQuestionListRequest surveyTypeQuestionListRequest = (SurveyTypeQuestionListRequest) objType;

                // A request without a code searches with "" rather than null.
                String surveyTypeCode = "";
                if (surveyTypeQuestionListRequest.isSetSurveyTypeCode()){
                    surveyTypeCode = surveyTypeQuestionListRequest.getSurveyTypeCode();
                }
                ArrayList<SurveyTypeQuestion> surveyTypeQuestions = pdSurveyTypeQuestion.getSurveyTypeQuestionsForSurveyCode(surveyTypeCode);
                response = ProcessSurveyTypeQuestionList.convertToXML(surveyTypeQuestions);

                // Committing only after conversion means a failing conversion is rolled back like
                // any other error.
                Transaction.commit();

            } catch (ABSWebServiceException wex) {
                Transaction.rollback();
                // errorCode holds the exception message, such as "ABS006", and the additional
                // message becomes the detailed text sent to the log.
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

            // After any failure response is still "", so with logging on the logged reply is built
            // from convertToXML(null).
            if ((createWebServiceLog) && (response == null || response.equals(""))) {
                try {
                    response = ProcessSurveyTypeQuestionList.convertToXML(null);
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
            }

            // Logging errors are only recorded so the caller still gets the response.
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
