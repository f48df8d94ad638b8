/*
 * Recalculates the end-of-full-rent date for unique items within customer, product, size and
 * last-issue-date ranges, and writes a timestamped report under the log folder's processes
 * directory. doRecalculate opens the report, writes the selection header and passes itself to
 * pdUniqueItem.recalculateEndDateForRent. writeHeaderInformationoLogFile and processOneUniqueItem
 * write to the report writer that doRecalculate opens and closes, so they can only run while a
 * recalculation is in progress. When a callback object is given, the progress proxy gets every
 * report line as a message, a bar sized by the header method, and an end notice in the finally
 * block.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class RecalculateEndDateForRentProcedures implements MethodObject {

    private Session session = AppServer.getCurrentSession();
    private ABSResourceBundle res;
    /**
     * Opened at the start of each doRecalculate call and closed in its finally block. Both public
     * helper methods write to it without a null check.
     */
    private OutputStreamWriter log;
    /**
     * Null when doRecalculate gets no callback object; every use checks for null first.
     */
    private ProxyCallbackProgressListener proxyPL;
    /**
     * Reset to 0 before the data-layer call and raised once per processed item; the total is
     * printed at the end of the report.
     */
    private int noOfProcessedItems;
    /**
     * Copied from the doRecalculate argument before the data-layer call, because
     * processOneUniqueItem reads it to decide whether to write to the database.
     */
    private boolean isTestRun;
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;

    public void doRecalculate( CallbackObject pl, long minCustomer, long maxCustomer, String minProduct, String maxProduct, String minSize, String maxSize, Date minDate, Date maxDate
            , boolean isTestRun, long residualvalueschemeID) throws ServerArchipelException {
        if (pl != null) {
            this.proxyPL = new ProxyCallbackProgressListener(pl);
            proxyPL.startProcess();
        } else {
            proxyPL = null;
        }
        try {
            res = ABSResourceBundle.getBundle("ServerMessages_Res", this.session.getLocale());
            String path2 = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes" + File.separatorChar + "RecalculateEndDateForRent_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt";
            // Creates the processes folder if it is missing. Its result is ignored, so a failure
            // only shows as a FileNotFoundException on the next line.
            new File(path2).getParentFile().mkdirs();
            // every written line is terminated, mirrored to the progress listener and flushed
            log = new OutputStreamWriter(new FileOutputStream(path2), StandardCharsets.UTF_8) {

                @Override
                public void write(String str) throws IOException {
                    super.write(str);
                    // Only write(String) is overridden, so each call becomes one CRLF-ended line;
                    // an argument that is itself "\r\n" therefore produces a blank line.
                    super.write("\r\n");
                    if (proxyPL != null) {
                        proxyPL.setMessage(str);
                    }
                    flush();
                }
            };
            log.write(res.getString("msgRecalculationOfEndRentDate"));
            // Labels are padded to 22 characters so the values line up, e.g. "Date/Time:" plus 12
            // spaces.
            log.write(ABSUtil.rightPad(res.getString("msgDateTime") + ":", 22, ' ') + new Timestamp(System.currentTimeMillis()));
            log.write(ABSUtil.rightPad(res.getString("msgSystemuser") + ":", 22, ' ') + this.session.getSysUserProfile().getName());
            // Each range line is written only when its lower bound is set; -1 means no customer
            // range. The upper bound is printed as given, even if it is null.
            if (minDate != null) {
                log.write(ABSUtil.rightPad(res.getString("msgFromLastIssueDate") + ":", 22, ' ') + ABSUtil.rightPad(minDate.toString(), 16, ' ') + " to " + maxDate );
            }
            if (minCustomer != -1L) {
                log.write(ABSUtil.rightPad(res.getString("msgFromCustomer") + ":", 22, ' ') + ABSUtil.rightPad(String.valueOf(minCustomer), 16, ' ') + " to " + maxCustomer);
            }
            if (minProduct != null) {
                log.write(ABSUtil.rightPad(res.getString("msgFromProduct") + ":", 22, ' ') + ABSUtil.rightPad(minProduct, 16, ' ') + " to " + maxProduct);
            }            
            if (minSize != null) {
                log.write(ABSUtil.rightPad(res.getString("msgFromSize") + ":", 22, ' ') + ABSUtil.rightPad(minSize, 16, ' ') + " to " + maxSize);
            }
            log.write("\r\n");
            if (isTestRun) {
                // The extra CRLF plus the one the writer adds leaves a blank line after the
                // test-run note.
                log.write(res.getString("msgTestRun") + "\r\n");
            }
            this.noOfProcessedItems = 0;
            this.isTestRun = isTestRun;
            // Passes this object, so the data layer receives the instance whose log, counter and
            // test-run flag were just prepared.
            this.pdUniqueItem.recalculateEndDateForRent(minCustomer, maxCustomer, minProduct, maxProduct, minSize, maxSize, minDate, maxDate, residualvalueschemeID,  this);
            log.write(ABSUtil.rightPad("", 128, '-'));
            log.write(res.getString("msgTotalNumberItems") + ": " + this.noOfProcessedItems);
        } catch (ProcessCancelledException pce) {
            // Rethrown unchanged so the caller sees the cancel; the finally block still closes the
            // report and ends the progress.
            throw pce;
        } catch (Exception ex) {
            if (proxyPL != null) {
                // Other errors go to the progress listener and to the handler, and the report is
                // left as written so far.
                proxyPL.setErrorMessage("Error " + ex.getMessage());
            }
            ExceptionHandlerServer.handle(ex);
        }  finally {
            try {
                if (log != null) {
                    log.close();
                }
            } catch (Exception logex) {
                ExceptionHandlerServer.handle(logex);
            }
            if (proxyPL != null) {
                proxyPL.endProcess(session);
            }
        }
    }

    /**
     * Sizes the progress bar to the item count and loads res if it is still null. It then writes
     * eight 16-character column headers and a 128-dash rule; 8 × 16 = 128, so the rule matches the
     * row width.
     */
    public void writeHeaderInformationoLogFile(int numberOfItemsToProcess) throws IOException {
        if (this.proxyPL != null) {
            this.proxyPL.setNoOfUnitsBar(numberOfItemsToProcess);
        }
        if (res == null) {
            res = ABSResourceBundle.getBundle("ServerMessages_Res", this.session.getLocale());
        }
        log.write(ABSUtil.rightPad(res.getString("msgSPCustomer"), 16, ' ') + ABSUtil.rightPad(res.getString("msgSPWearer"), 16, ' ') + ABSUtil.rightPad(res.getString("msgSPProduct"), 16, ' ') + ABSUtil.rightPad(res.getString("Size1"), 16, ' ') + ABSUtil.rightPad(res.getString("msg_repl_Fin_Meth_"), 16, ' ') + ABSUtil.rightPad(res.getString("ID_Code"), 16, ' ') + ABSUtil.rightPad(res.getString("msgOldDate"), 16, ' ') + ABSUtil.rightPad(res.getString("msgNewDate"), 16, ' '));
        log.write(ABSUtil.rightPad("", 128, '-'));
    }

    /**
     * Logs the item with its last issue date and its new end-of-rent date, then stores only that
     * column unless this is a test run. Every field in the chain must already be loaded on ui.
     */
    public void processOneUniqueItem(UniqueItemNonPool ui) throws IOException, ServerArchipelException {        
        if (this.proxyPL != null) {
            this.proxyPL.incrementBar();
        }
        this.noOfProcessedItems++;
        // One row per item in the same eight 16-character columns as the header. Every link in
        // these getter chains must be loaded, or a NullPointerException is thrown.
        log.write(ABSUtil.rightPad(String.valueOf(ui.getCustomer().getNumber()), 16, ' ') + ABSUtil.rightPad(String.valueOf(ui.getWearerEmployment().getWearer().getWearerNumber()), 16, ' ')
        + ABSUtil.rightPad(ui.getProduct().getCode(), 16, ' ') + ABSUtil.rightPad(ui.getSizeDefinition().getCode(), 16, ' ') + ABSUtil.rightPad(ui.getFinishingMethod().getCode(), 16, ' ')
        + ABSUtil.rightPad(String.valueOf(ui.getPrimaryID()), 16, ' ') + ABSUtil.rightPad(ui.getUniqueItemFixedInfo().getLastIssueDate().toString(), 16, ' ') + ABSUtil.rightPad(ui.getUniqueItemFixedInfo().getEndDateFullRent().toString(), 16, ' '));
        // Each item is written to the database individually, except on a test run.
        if (!this.isTestRun) {
            // Updates only the endDateFullRent column of the UniqueItemFixedInfo row whose
            // UniqueItem_ID equals the item's ID.
            pdUniqueItemFixedInfo.updateColumn("UniqueItemFixedInfo", "UniqueItem_ID", ui.getID(), "endDateFullRent", ui.getUniqueItemFixedInfo().getEndDateFullRent(), 1);
        }
    }
}
