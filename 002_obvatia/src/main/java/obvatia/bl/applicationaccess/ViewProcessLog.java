/*
 * Writes the log of a process job, either all its parts or one chosen part, into a text file in
 * the temp folder and returns that file. viewProcessLog loads the job and parts through the two
 * data-access fields, writes a header of job details, then per part a column header and one row
 * per shown log line. Each line written to the file is also sent to a progress listener. The
 * constructor takes the resource bundle for the session's language and the file encoding from the
 * EXPORTCHARSET setting, so labels and encoding are fixed when an instance is built. Other helpers
 * create and write separate .log files under the log folder; viewProcessLog does not call them.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ViewProcessLog implements MethodObject {

    private final static String CRLF = "\r\n";
    private final static String CR = "\r";
    private final static String LF = "\n";
    private final static String SPACE = ": ";
    private final static String DASH = "-";
    private final static char DASH_CH = '-';

    private ABSResourceBundle res;
    private Charset asciiCharset;
    private String charsetName = "";
    private static NumberFormat nf0;
    private static NumberFormat nf1;

    private IPDAbsLogProcessJob pdAbsLogProcessJob;
    private IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;

    /**
     * An unreadable EXPORTCHARSET setting is logged and replaced by 0, which is then mapped to a
     * charset name like any other value; Charset.forName throws if that name is unknown.
     */
    public ViewProcessLog() throws ServerArchipelException {
        res = ABSResourceBundle.getBundle("ProcessLogForm_Res", ABSUtil.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));
        int chset = 0;
        try {
            chset = AppServer.getIntSettingValue("EXPORTCHARSET");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, new StringBuilder().append(res.getString("msgErrSystemSetting")).append(SPACE).append("EXPORTCHARSET").toString());
            chset = 0;
        }
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        asciiCharset = Charset.forName(charsetName);

        // nf0 and nf1 are static, so each new instance resets the formats shared by all instances.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
        nf1 = NumberFormat.getInstance();
        nf1.setMinimumFractionDigits(2);
        nf1.setMaximumFractionDigits(2);
        nf1.setParseIntegerOnly(true);
        nf1.setGroupingUsed(false);
    }

    /**
     * Passes -1 as the part id, which makes the main overload load every part of the job.
     */
    public File viewProcessLog(CallbackObject pl, long abslogprocessjob_id) throws ServerArchipelException {
        return viewProcessLog(pl, abslogprocessjob_id, -1);
    }

    public File viewProcessLog(CallbackObject pl, long abslogprocessjob_id, long abslogprocessjobpart_id) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        return viewProcessLog(proxyPL, abslogprocessjob_id, abslogprocessjobpart_id);
    }

    public File viewProcessLog(ProxyCallbackProgressListener proxyPL, long abslogprocessjob_id, long abslogprocessjobpart_id) throws ServerArchipelException {
        AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob(abslogprocessjob_id);
        ArrayList absLogParts = null;
        try {
            pdAbsLogProcessJob.load(absLogProcessJob);
            // -1 selects all parts; any other id loads only that part, wrapped in a one-element
            // list so the writing loop below handles both cases alike.
            if (abslogprocessjobpart_id != -1) {
                AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart(abslogprocessjobpart_id);
                pdAbsLogProcessJobPart.load(absLogProcessJobPart);
                absLogParts = new ArrayList();
                absLogParts.add(absLogProcessJobPart);
            } else {
                absLogParts = pdAbsLogProcessJobPart.loadAbsLogProcessJobParts(abslogprocessjob_id);
            }
        } catch (Exception e) {
            // If handle returns instead of throwing, absLogParts stays null and the file is opened
            // but nothing is written to it.
            ExceptionHandlerServer.handle(e);
        }

        // A missing or blank java.io.tmpdir falls back to the user print-jobs folder.
        String tempFolder = System.getProperty("java.io.tmpdir");
        if (tempFolder == null || tempFolder.trim().equals("")) {
            tempFolder = ABSFolders.getInstance().getUserPrintJobsFolder();
        }
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;

        File exportFile = null;
        try {
            HelperTools.makeFolder(tempFolder);
            // The name is <prefix>_<current milliseconds>.txt, with the dialog code as prefix,
            // else the process description, else "ProcessLog".
            String exportFileName = new StringBuilder().append("ProcessLog_").append(System.currentTimeMillis()).append(".txt").toString();
            if (absLogProcessJob.getDialog() != null) {
                exportFileName = new StringBuilder().append(absLogProcessJob.getDialog().getCode()).append("_").append(System.currentTimeMillis()).append(".txt").toString();
            } else if (absLogProcessJob.getPlantProcess() != null && absLogProcessJob.getPlantProcess().getProcess() != null) {
                exportFileName = new StringBuilder().append(absLogProcessJob.getPlantProcess().getProcess().getDescription()).append("_").append(System.currentTimeMillis()).append(".txt").toString();
            }
            exportFile = new File(new File(tempFolder), exportFileName);

            // Appends only when a file of that name already exists, such as a second call for the
            // same dialog in the same millisecond, so earlier output there is kept.
            fos = new FileOutputStream(exportFile.getAbsolutePath(), exportFile.exists());
            osw = new OutputStreamWriter(fos, asciiCharset);
            if (absLogParts != null) {

                // sdf1 stamps log rows with the time alone; sdf stamps the header with date and
                // time.
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String hlp = "";
                String hlp1 = "";

                // Each header line goes through the same steps: send to the listener, write with
                // CRLF, flush at once, so the file keeps everything written before a failure.
                String line = new StringBuilder().append(res.getString("logProcessJob_ID")).append(SPACE).append(abslogprocessjob_id).toString();
                proxyPL.setMessage(line);
                osw.write(line + CRLF);
                osw.flush();
                hlp = sdf.format(Calendar.getInstance().getTime());
                line = new StringBuilder().append(res.getString("logDateTime")).append(SPACE).append(hlp).toString();
                proxyPL.setMessage(line);
                osw.write(line + CRLF);
                osw.flush();
                line = new StringBuilder().append(res.getString("logPlant")).append(SPACE).append(absLogProcessJob.getPlant().getCode()).append(SPACE).append(absLogProcessJob.getPlant().getName()).toString();
                proxyPL.setMessage(line);
                osw.write(line + CRLF);
                osw.flush();
                if (absLogProcessJob.getDialog() != null) {
                    line = new StringBuilder().append(res.getString("logDialog")).append(SPACE).append(absLogProcessJob.getDialog().getCode()).append(SPACE).append(absLogProcessJob.getDialog().getDescription()).toString();
                    proxyPL.setMessage(line);
                    osw.write(line + CRLF);
                    osw.flush();
                }
                if (absLogProcessJob.getPlantProcess() != null && absLogProcessJob.getPlantProcess().getProcess() != null) {
                    line = new StringBuilder().append(res.getString("logPlantProcess")).append(SPACE).append(absLogProcessJob.getPlantProcess().getProcess().getDescription()).toString();
                    proxyPL.setMessage(line);
                    osw.write(line + CRLF);
                    osw.flush();
                }
                // A user id of -1 or lower means no user, and only the label is written.
                if (absLogProcessJob.getSystemUserID() > -1) {
                    String systemUserName = AppServer.getInstance().getSysUserName(absLogProcessJob.getSystemUserID());
                    line = new StringBuilder().append(res.getString("logSystemUser")).append(SPACE).append(systemUserName != null ? systemUserName : "").toString();
                    proxyPL.setMessage(line);
                    osw.write(line + CRLF);
                    osw.flush();
                } else {
                    line = res.getString("logSystemUser");
                    proxyPL.setMessage(line);
                    osw.write(line + CRLF);
                    osw.flush();
                }
                if (absLogProcessJob.getWorkstation() != null) {
                    line = new StringBuilder().append(res.getString("logWorkstation")).append(SPACE).append(absLogProcessJob.getWorkstation().getCode()).append(SPACE).append(absLogProcessJob.getWorkstation().getDescription()).toString();
                    proxyPL.setMessage(line);
                    osw.write(line + CRLF);
                    osw.flush();
                }
                if (absLogProcessJob.getMobileDevice() != null) {
                    line = new StringBuilder().append(res.getString("lblMobileDevice")).append(SPACE).append(absLogProcessJob.getMobileDevice().getCode()).append(SPACE).append(absLogProcessJob.getMobileDevice().getDescription()).toString();
                    proxyPL.setMessage(line);
                    osw.write(line + CRLF);
                    osw.flush();
                }
                hlp = sdf.format(absLogProcessJob.getStartTimestamp());
                line = new StringBuilder().append(res.getString("logStartTime")).append(SPACE).append(hlp).toString();
                proxyPL.setMessage(line);
                osw.write(line + CRLF);
                osw.flush();
                // The end time line appears only when the job has one.
                if (absLogProcessJob.getEndTimestamp() != null) {
                    hlp = sdf.format(absLogProcessJob.getEndTimestamp());
                    line = new StringBuilder().append(res.getString("logEndTime")).append(SPACE).append(hlp).toString();
                    proxyPL.setMessage(line);
                    osw.write(line + CRLF);
                    osw.flush();
                }

                Iterator it = absLogParts.iterator();

                ArrayList absLoglines = null;
                AbsLogProcessJobPart abslogPart = null;
                while (it.hasNext()) {
                    abslogPart = (AbsLogProcessJobPart) it.next();
                    absLoglines = abslogPart.getAllAbsLogProcessJobLines();

                    // The 100-dash rule from formatString goes to the listener only; the file gets
                    // just the part name.
                    line = new StringBuilder().append(res.getString("logSubProcessName")).append(SPACE).append(abslogPart.getProcessName()).toString();
                    proxyPL.setMessage(line);
                    proxyPL.setMessage(formatString(DASH, 100, false, DASH_CH));
                    osw.write(line + CRLF);
                    osw.flush();
                    if (absLoglines != null && absLoglines.size() > 0) {
                        // Labels are padded with spaces or cut to 10, 10 and 100 characters so the
                        // rows below line up under them.
                        line = new StringBuilder()
                                .append(ABSUtil.rightPadAndTrim(res.getString("logPriority"), 10, ' '))
                                .append(ABSUtil.rightPadAndTrim(res.getString("logTimestamp"), 10, ' '))
                                .append(ABSUtil.rightPadAndTrim(res.getString("logMessage"), 100, ' ')).toString();
                        proxyPL.setMessage(line);
                        osw.write(line + CRLF);
                        osw.flush();

                        proxyPL.setMessage(formatString(DASH, 100, false, DASH_CH));

                        AbsLogProcessJobLine absLogLine = null;
                        // The bar is sized per part and advanced once per log line.
                        proxyPL.setNoOfUnitsBar(absLoglines.size());
                        Iterator iterator = absLoglines.iterator();
                        while (iterator.hasNext()) {
                            absLogLine = (AbsLogProcessJobLine) iterator.next();
                            hlp1 = sdf1.format(absLogLine.getTimestamp());
                            // skip debug messages unless the debug level is 6
                            int prio = absLogLine.getPriority();
                            int debugLevel = 0;
                            try {
                                // DEBUG_LEVEL of the job's plant is read again for each log line;
                                // if it cannot be read it counts as 0, which hides debug lines.
                                debugLevel = AppServer.getInstance().getIntSettingValue(absLogProcessJob.getPlant(), "DEBUG_LEVEL");
                            } catch (Exception ex) {
                                ExceptionHandlerServer.handleWithLogOnly(ex, "DEBUG_LEVEL");
                            }
                            // Priorities 1 to 4 always print; 5 and above print only at level 6,
                            // so a priority-5 line is skipped at level 3 but written at level 6.
                            if (prio < 5 || debugLevel == 6) {
                                // Row layout: priority label padded to 10, time such as "12:34:56"
                                // padded to 10, then the whole message with no width limit.
                                line = new StringBuilder()
                                        .append(ABSUtil.rightPadAndTrim(String.valueOf(getPriority(absLogLine.getPriority())), 10, ' '))
                                        .append(ABSUtil.rightPadAndTrim(hlp1, 10, ' '))
                                        .append(absLogLine.getMessage()).toString();
                                proxyPL.setMessage(line);
                                osw.write(line + CRLF);
                                osw.flush();
                            }
                            // Runs for skipped lines too, so the bar still reaches the size set
                            // for this part.
                            proxyPL.incrementBar();
                        }
                    } else {
                        line = res.getString("msgNoLogLines");
                        proxyPL.setMessage(line);
                        osw.write(line + CRLF);
                        osw.flush();
                    }
                    // Writes CRLF twice after the previous line's own CRLF, leaving two empty
                    // lines between parts.
                    line = CRLF;
                    proxyPL.setMessage(line);
                    osw.write(line + CRLF);
                    osw.flush();
                }


            }
        } catch (IOException e) {
            // Only IOException is caught; it goes to the handler and the current transaction is
            // rolled back, while other exceptions leave through the finally block.
            ExceptionHandlerServer.handle(e);
            Transaction.rollback();
        } finally {
            // The listener is ended and the streams closed on every path; closing osw flushes it
            // into fos and closes fos, and the separate fos.close covers the case where osw was
            // never built.
            try {
                proxyPL.endProcess(AppServer.getCurrentSession());
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
        // Null when the IOException came before the File was built; otherwise the file, which may
        // be empty.
        return exportFile;
    }

    /**
     * Maps stored priority codes 1 to 5 to localized labels; any other code gives an empty string
     * and a blank priority column.
     */
    private String getPriority(int priority) {
        String hlp = "";
        switch (priority) {
            case 1:
                hlp = res.getString("cbPriorityMessage");
                break;
            case 2:
                hlp = res.getString("cbPriorityWarning");
                break;
            case 3:
                hlp = res.getString("cbPriorityError");
                break;
            case 4:
                hlp = res.getString("cbPriorityStackTrace");
                break;
            case 5:
                hlp = res.getString("cbPriorityDebug");
                break;
        }
        return hlp;
    }

    /**
     * Builds <fileName>_<yyyyMMddHHmmss>.log in the processes subfolder of the log folder,
     * creating the folders; the returned File is only a path, as the file itself is not created
     * here.
     */
    protected File createLogFile(String fileName) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        String logMask = sdf.format(cal.getTime());

        fileName = new StringBuilder()
                .append(fileName)
                .append("_")
                .append(logMask)
                .append(".log").toString();

        String folder = new StringBuilder()
                .append(ABSFolders.getInstance().getLogFolder())
                .append(File.separatorChar)
                .append("processes").toString();
        // create folders
        HelperTools.makeFolder(folder);

        return new File(folder, fileName);
    }

    /**
     * Close errors are logged, not thrown, so this can run during cleanup.
     */
    private void closeLog(FileWriter fw) {
        try {
            if (fw != null) {
                fw.close();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("expToPos"));
        }
    }

    /**
     * Cuts to strLen, trims, then pads to strLen with filler on the left when rightAlign is set,
     * else on the right; null counts as empty, and "-" with 100 and '-' gives 100 dashes.
     */
    private String formatString(String str, int strLen, boolean rightAlign, char filler) {
        String hlp = str;
        if (hlp == null) {
            hlp = "";
        }
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }
        if (rightAlign) {
            hlp = ABSUtil.LeftPad(hlp.trim(), strLen, filler);
        } else {
            hlp = ABSUtil.rightPad(hlp.trim(), strLen, filler);
        }
        return hlp;
    }

    /**
     * A null writer is ignored and write failures are only logged, so logging never stops the
     * caller.
     */
    protected void showMessage(FileWriter fw, String message) {
        if (fw != null) {
            try {
                addToLog(fw, message);
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
            }
        }
    }

    /**
     * Adds CRLF but does not flush; the text reaches the file when fw is flushed or closed.
     */
    protected void addToLog(FileWriter fw, String message) throws IOException {
        fw.write(message + CRLF);
    }
}
