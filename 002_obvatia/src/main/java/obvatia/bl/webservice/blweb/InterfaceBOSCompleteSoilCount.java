/*
 * Handles a web service request that completes a soil count, identified by one of its lines. It
 * first checks whether the plant of the current business unit has the BATCHJOB module. In update
 * mode it resolves the parent soil count from the line ID, builds a SoilCount holding only that
 * line and loads it through pdSoilCount. It then hands the soil count to
 * SettlementAndSoilCountProcessing. Failures become error codes with a rollback, and the outcome
 * is always logged through setWebServiceLogAndMessageResponse.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSCompleteSoilCount extends InterfaceBOSGenericWebSrv {
    IPDSoilCount pdSoilCount;

    /**
     * Runs in a transaction marked to commit; both catch blocks call Transaction.rollback to undo
     * the work when processing fails.
     */
    @AbsTransactional(doCommit = true)
    public String processCompleteSoilCount(long soilCountLineID, ABSServiceHeader header) throws ServerArchipelException {
        String returnCode = "";
        String codeError = "";
        String codeAdittion = "";
        String response = "";
        boolean useBatchJob = false;
        try {
            // A failure while reading the module flag is only logged, so processing continues with
            // useBatchJob left false.
            useBatchJob = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                    "BATCHJOB");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        try {
            returnCode = "OK";
            if (isUpdateMode(header, -1L)) {
                // Reads SOILCOUNT_ID from the SOILCOUNTLINE row whose SOILCOUNTLINE_ID is the
                // given line ID, so the parent soil count can be built from the line ID alone.
                long soilCountID = HelperService.getIDByCode("SOILCOUNTLINE", "SOILCOUNTLINE_ID", "SOILCOUNT_ID", soilCountLineID);
                SoilCount soilCount = new SoilCount(soilCountID);
                // The soil count is given a line list holding only the requested line before it is
                // loaded and processed.
                ArrayList soilCountLines = new ArrayList();
                soilCountLines.add(new SoilCountLine(soilCountLineID));
                soilCount.setAllSoilLines(soilCountLines);
                pdSoilCount.loadInfo(soilCount);
                SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = (SettlementAndSoilCountProcessing) Main.getBean(SettlementAndSoilCountProcessing.class);
                settlementAndSoilCountProcessing.processCompleteSoilCount(soilCount, useBatchJob, -1L, null, false, null);
            } else {
                // Requests that are not in update mode are rejected with ABS006, which the first
                // catch turns into an error response.
                throw new ABSWebServiceException("ABS006");
            }
        } catch (ABSWebServiceException e) {
            // The exception message carries the error code and the additional message its detail.
            codeError = e.getMessage();
            codeAdittion = e.getAditionalErrorMessage();
            returnCode = "ERROR";
            Transaction.rollback();
        } catch (Exception ex) {
            codeError = "Error";
            codeAdittion = " Error in processing " + ex.getMessage();
            returnCode = "ERROR";
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
            Transaction.rollback();
        } finally {
            try {
                // Runs on success and failure alike; an exception while writing the log or
                // response is only logged, so it does not replace the result.
                setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, null);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }

        return response;
    }
}
