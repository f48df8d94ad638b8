/*
 * Exports route packing-note data as fixed-width text files, one file per route, into the
 * directory named by the EXPDIRMATSORT plant setting, written in the charset chosen by the
 * EXPORTCHARSET setting. The constructor reads both settings and builds the number and date
 * formats. exportMatSortInfo then opens a timestamped process log and checks the directory. For
 * each route it derives a collision-free file name, writes one header line and one line per
 * packing note line, and marks the route as exported. Every progress message goes both to the
 * caller's progress listener and to the log through showMessage, and fixed-width fields come from
 * formatString.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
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
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup, so the captured session,
 * settings and formats belong to one export run.
 */
@Service
@Scope("prototype")
public class ExportMatSortInfo implements MethodObject {

    private static final String CRLF = "\r\n";
    private static final String CR = "\r";
    private static final String LF = "\n";
    private static final String SPACE = " ";
    private static final String DASH = "-";
    private static final char DASH_CH = '-';
    private ABSResourceBundle res;
    /**
     * The session is taken when the instance is built, so the plant, language and user seen by the
     * export are those current at creation time.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Stays null if reading the setting fails; exportMatSortInfo then logs msgNoDirectory and
     * stops before any file is written.
     */
    private String expDirectoryMatSort;
    private Charset asciiCharset;
    /**
     * Filled in the constructor from the EXPORTCHARSET setting; the export files are written with
     * the Charset built from this name, while the log uses its own writer.
     */
    private String charsetName = "";

    private NumberFormat nf0;
    private NumberFormat nf1;
    private SimpleDateFormat dateFormat;

    private IPDRouteControl pdRouteControl;
    private IPDPackingNoteLine pdPackingNoteLine;

    /**
     * Settings lookups that fail are only logged, so construction still succeeds with a null
     * directory or with charset code 0.
     */
    public ExportMatSortInfo() throws ServerArchipelException {
        this.res = ABSResourceBundle.getBundle("ExportMatSortInfo_Res",
                ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
        try {
            expDirectoryMatSort = AppServer.getInstance().getStringSettingValue(
                    session.getCurrentBusinessUnit().getPlant(), "EXPDIRMATSORT");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting EXPORTMATSORTINFO System setting");
        }

        // Code 0 is also the fallback when the setting cannot be read, so the charset name is
        // always derived from some integer.
        int chset = 0;
        try {
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "EXPORTCHARSET");
            chset = 0;
        }
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        // Charset.forName throws an unchecked exception for an unknown or illegal name, which
        // would make construction fail.
        asciiCharset = Charset.forName(charsetName);

        // Each instance builds its own formats, so concurrent exports do not share them.
        // Grouping is off, so no thousands separators widen the
        // fixed-width fields.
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

        // MMM gives the month abbreviation of the default locale; this format is used only in log
        // and progress messages, never in the export files.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    }

    /**
     * Writes one MatSortInfo export file for each of the given routes.
     */
    public void exportMatSortInfo(ProxyCallbackProgressListener proxyPL, ArrayList routes) throws ServerArchipelException {
        // Declared outside the try so the outer finally can close the log even after an early
        // return or an exception.
        FileWriter logProcessing = null;

        try {
            File logF = createLogFile("titleExportMatSortInfo");
            // The log is appended to only if a file of the same name already exists, which happens
            // when two runs start within the same second.
            logProcessing = new FileEncodingWriter(logF, logF.exists());
            // A blank directory setting ends the run after logging; the outer finally still
            // reports the end of the process to the listener.
            if (expDirectoryMatSort == null || expDirectoryMatSort.trim().equals("") == true) {
                showMessage(logProcessing, res.getString("msgNoDirectory"));
                closeLog(logProcessing);
                return;
            }
            File dir = new File(expDirectoryMatSort);
            // A path that is missing or is not a directory ends the run the same way, with the
            // message also sent to the listener.
            if (dir.exists() == false || dir.isDirectory() == false) {
                proxyPL.setMessage(res.getString("logDirInvalid"));
                showMessage(logProcessing, res.getString("logDirInvalid"));
                closeLog(logProcessing);
                return;
            }
            FileOutputStream fos = null;
            OutputStreamWriter osw = null;
            File file = null;

            // A null route list writes only the log file, with no header messages and no export
            // files.
            if (routes != null) {
                proxyPL.setMessage(res.getString("logExportMatSortInfo"));
                showMessage(logProcessing, res.getString("logExportMatSortInfo"));
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String hlp = sdf.format(Calendar.getInstance().getTime());
                showMessage(logProcessing, res.getString("logExpDate") + hlp);
                proxyPL.setMessage(res.getString("logExpDate") + hlp);
                showMessage(logProcessing, res.getString("logExpSystemUser") + session.getSysUserProfile().getName());
                proxyPL.setMessage(res.getString("logExpSystemUser") + session.getSysUserProfile().getName());

                Iterator it = routes.iterator();
                while (it.hasNext()) {
                    try {
                        RouteControl rc = (RouteControl) it.next();
                        // The directory is listed again for each route, so files created earlier
                        // in this same run count toward the collision suffix.
                        String[] createdFileNames = dir.list();
                        int year = ABSUtil.getYearNumber(rc.getDrivingDate());
                        String yearString = "" + year;
                        // Only the last two digits of the year are kept, so 2024 becomes "24".
                        yearString = ABSUtil.getLastNDigits(yearString, 2);
                        int week = ABSUtil.getWeekNumber(rc.getDrivingDate());
                        int day = ABSUtil.getABSDayOfWeek(rc.getDrivingDate());
                        String routeNr = String.valueOf(rc.getRoute().getRouteNumber()).trim();
                        // Route numbers longer than four characters keep only their last four, so
                        // 12345 becomes "2345".
                        if (routeNr.length() >= 4) {
                            int length = routeNr.length();
                            routeNr = routeNr.substring(length - 4, length);
                        }
                        // Builds a ten-character name of route, year, week, a dot and the day, all
                        // from the driving date: route 12, year 2024, week 7, day 3 give
                        // "00122407.3".
                        String fileName = formatString(routeNr, 4, true, '0')
                                + yearString
                                + formatString(nf0.format(week), 2, true, '0')
                                + "."
                                + formatString(nf0.format(day), 1, true, ' ');

                        boolean fileAlreadyExists = false;
                        int orderOfMultiplicity = 0;

                        // Counts the existing files whose first ten characters equal the base
                        // name, so the base file and all of its suffixed copies are counted.
                        if (createdFileNames != null) {
                            for (int i = 0; i < createdFileNames.length; i++) {
                                String name = ABSUtil.getFirstNDigits(createdFileNames[i], 10);
                                if (fileName.equals(name)) {
                                    fileAlreadyExists = true;
                                    orderOfMultiplicity++;
                                }
                            }
                        }
                        // A two-digit counter is appended: with "00122407.3" already present the
                        // new file is "00122407.301", and with it plus "…301" present the next is
                        // "…302". From ten matches on, the count is appended as it is.
                        if (fileAlreadyExists) {
                            if (orderOfMultiplicity < 10) {
                                fileName = fileName + "0" + orderOfMultiplicity;
                            } else {
                                fileName = fileName + orderOfMultiplicity;
                            }
                        }

                        file = new File(expDirectoryMatSort, fileName);
                        // Deleting first means createNewFile starts from an empty file even if a
                        // file with the exact final name is already there.
                        file.delete();
                        try {
                            // Failure to create the file closes the log and rethrows, so the outer
                            // catch rolls back the transaction and no later routes are exported.
                            file.createNewFile();
                        } catch (IOException ioe) {
                            showMessage(logProcessing, res.getString("msgDirectoryInvalid"));
                            closeLog(logProcessing);
                            throw ioe;
                        }

                        proxyPL.setMessage(formatString("", 60, false, ' '));
                        showMessage(logProcessing, formatString("", 60, false, ' '));
                        showMessage(logProcessing, res.getString("logRouteAndDrivingDate") + " "
                                + formatString(nf0.format(rc.getRoute().getRouteNumber()), 4, true, '0')
                                + " / " + formatString(dateFormat.format(rc.getDrivingDate()), 35, false, ' '));
                        proxyPL.setMessage(res.getString("logRouteAndDrivingDate") + " "
                                + formatString(nf0.format(rc.getRoute().getRouteNumber()), 4, true, '0')
                                + " / " + formatString(dateFormat.format(rc.getDrivingDate()), 35, false, ' '));
                        showMessage(logProcessing, res.getString("logExpFileName") + " " + fileName);
                        proxyPL.setMessage(res.getString("logExpFileName") + " " + fileName);
                        proxyPL.setMessage(formatString(DASH, 60, false, DASH_CH));
                        showMessage(logProcessing, formatString(DASH, 60, false, DASH_CH));
                        showMessage(logProcessing, "");
                        proxyPL.setMessage("");

                        // The file exists after createNewFile, so the stream opens in append mode,
                        // but it is empty and writing still starts at offset zero.
                        fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
                        osw = new OutputStreamWriter(fos, asciiCharset);

                        // The header line is 87 characters: 4 blanks, today as yy.MM.dd, driver
                        // name in 20, route in 4 zero-padded, 6 blanks, a fixed 20-character text,
                        // the driving date as yy.MM.dd, "E", and two empty date masks of 8
                        // characters each.
                        String line = "";
                        String msg = "";
                        line = line + formatString("", 4, false, ' ');
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yy.MM.dd");
                        line = line + formatString(sdf1.format(Calendar.getInstance().getTime()), 8, false, ' ');
                        // A route without a driver keeps the driver field as 20 blanks so the
                        // later fields stay at their offsets.
                        if (rc.getRoute().getDriver() == null) {
                            line = line + formatString("", 20, false, ' ');
                        } else {
                            line = line + formatString(rc.getRoute().getDriver().getName(), 20, false, ' ');
                        }
                        // routeNr is already at most four characters here, so it is padded
                        // directly without formatString's truncation.
                        line = line + ABSUtil.LeftPad(routeNr, 4, '0');
                        line = line + formatString("", 6, false, ' ');
                        line = line + formatString("NORMAALI KUOARMA", 20, false, ' ');
                        line = line + formatString(sdf1.format(rc.getDrivingDate()), 8, false, ' ');
                        line = line + "E";
                        line = line + "  .  .  ";
                        line = line + "  .  .  ";

                        osw.write(line + CRLF);
                        // Flushing after each line leaves the lines written so far in the file if
                        // a later step throws.
                        osw.flush();
                        // packing note lines of the route
                        ArrayList matSortInfo = pdPackingNoteLine.getLinesForExportMatSortInfo(rc.getID());
                        // Column captions for the log and listener are cut or padded to fixed
                        // widths so they line up over the detail rows below.
                        proxyPL.setMessage(
                                formatString(res.getString("logStop"), 4, false, ' ') + formatString("", 3, true, ' ')
                                + formatString(res.getString("logCustomer"), 10, false, ' ') + formatString("", 5, true, ' ')
                                + formatString(res.getString("logProductCode"), 12, false, ' ') + formatString("", 5, true, ' ')
                                + formatString(res.getString("logActivity"), 8, false, ' ') + formatString("", 5, true, ' ')
                                + formatString(res.getString("logQuantity"), 8, false, ' '));
                        showMessage(logProcessing, formatString(res.getString("logStop"), 4, false, ' ') + formatString("", 3, true, ' ')
                                + formatString(res.getString("logCustomer"), 10, false, ' ') + formatString("", 5, true, ' ')
                                + formatString(res.getString("logProductCode"), 12, false, ' ') + formatString("", 5, true, ' ')
                                + formatString(res.getString("logActivity"), 8, false, ' ') + formatString("", 5, true, ' ')
                                + formatString(res.getString("logQuantity"), 8, false, ' '));
                        proxyPL.setMessage(formatString(DASH, 60, false, DASH_CH));
                        showMessage(logProcessing, formatString(DASH, 60, false, DASH_CH));
                        // A route with no packing note lines keeps only its header line, its
                        // export date is not updated and the progress bar is not advanced.
                        if (matSortInfo != null && matSortInfo.size() > 0) {
                            PackingNoteLine pcl = null;
                            proxyPL.setNoOfUnitsBar(matSortInfo.size());
                            String atr4= "";
                            Iterator iterator = matSortInfo.iterator();
                            while (iterator.hasNext()) {
                                pcl = (PackingNoteLine) iterator.next();
                                line = "";
                                msg = "";
                                // Each detail line is 27 characters: customer number right-aligned
                                // in 7, the fixed "01", distribution point zero-padded to 2,
                                // product code in 6, scheme description in 6 and delivered amount
                                // left-aligned in 4.
                                line = line + formatString(nf0.format(pcl.getPackingNote().getStop().getCustomer().getNumber()), 7, true, ' ');
                                line = line + "01";
                                line = line + formatString(nf0.format(pcl.getPackingNote().getDistributionPoint().getDistributionPointNumber()), 2, true, '0');
                                line = line + formatString(pcl.getProduct().getCode(), 6, false, ' ');
                                // only the part of the delivery scheme description before the first slash is exported
                                atr4 = pcl.getDeliverySchemeDesc();
                                // Only the text before the first slash is kept, so "AB/CD" is
                                // written as "AB"; a null or empty description becomes six blanks.
                                if(atr4!=null && !"".equals(atr4)){
                                    StringTokenizer st = new StringTokenizer(atr4, "/");
                                    atr4 = st.nextToken();
                                    line = line + formatString(atr4, 6, false, ' ');
                                }else{
                                    line = line + formatString("", 6, false, ' ');
                                }
                                // nf0 formats the amount with no fraction digits and no grouping,
                                // so fractional amounts are rounded to whole numbers before being
                                // cut to four characters.
                                line = line + formatString(nf0.format(pcl.getDeliveredAmount()), 4, false, ' ');

                                // The log and listener rows use wider, space-separated columns and
                                // add the stop number, so they do not share the file line's
                                // layout.
                                proxyPL.setMessage(
                                        formatString(nf0.format(pcl.getPackingNote().getStop().getStopNumber()), 4, true, ' ')
                                        + formatString("", 3, true, ' ')
                                        + formatString(nf0.format(pcl.getPackingNote().getStop().getCustomer().getNumber()), 6, true, ' ')
                                        + formatString("", 11, true, ' ')
                                        + formatString(pcl.getProduct().getCode(), 6, false, ' ')
                                        + formatString("", 10, true, ' ')
                                        + formatString(atr4, 6, false, ' ')
                                        + formatString("", 5, true, ' ')
                                        + formatString(nf0.format(pcl.getDeliveredAmount()), 4, true, ' '));
                                showMessage(logProcessing,
                                        formatString(nf0.format(pcl.getPackingNote().getStop().getStopNumber()), 4, true, ' ')
                                        + formatString("", 3, true, ' ')
                                        + formatString(nf0.format(pcl.getPackingNote().getStop().getCustomer().getNumber()), 6, true, ' ')
                                        + formatString("", 11, true, ' ')
                                        + formatString(pcl.getProduct().getCode(), 6, false, ' ')
                                        + formatString("", 10, true, ' ')
                                        + formatString(atr4, 6, false, ' ')
                                        + formatString("", 5, true, ' ')
                                        + formatString(nf0.format(pcl.getDeliveredAmount()), 4, false, ' '));

                                osw.write(line + CRLF);
                                osw.flush();
                            }
                            // A failure to record the export date is handled and logged, but the
                            // file stays written and the loop continues with the next route.
                            try {
                                pdRouteControl.updateExportDate(rc.getID());
                            } catch (Exception ex) {
                                ExceptionHandlerServer.handle(ex);
                                showMessage(logProcessing, ex.getMessage());
                            }
                            proxyPL.incrementBar();
                        }
                    } finally {
                        // Runs for each route, even when writing fails, so the export file is
                        // released before the next route or before the exception leaves the loop.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ioe) {
                                ExceptionHandlerServer.handleWithLogOnly(ioe, ioe.getMessage());
                            }
                        }
                        if (osw != null) {
                            try {
                                osw.close();
                            } catch (IOException ioe) {
                                ExceptionHandlerServer.handleWithLogOnly(ioe, ioe.getMessage());
                            }
                        }
                    }
                }//while routeControl
            }//end if routes != null
        } catch (IOException ex) {
            // Only IOExceptions are caught here; other exceptions skip the rollback and leave the
            // method after the finally block has run.
            ExceptionHandlerServer.handle(ex);
            Transaction.rollback();
        } finally {
            try {
                // The listener is told the process ended on every exit path, including the early
                // returns for a bad directory.
                proxyPL.endProcess(session);
                if (logProcessing != null) {
                    // The writer may already have been closed by closeLog; closing it a second
                    // time has no effect.
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
    }

    /**
     * Builds the log path as the given name, an underscore, a yyyyMMddHHmmss timestamp and ".log",
     * inside a "processes" folder under the log folder. The folder is made before the File is
     * returned; the file itself is created later by the writer.
     */
    protected File createLogFile(String fileName) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String logMask = sdf.format(cal.getTime());
        fileName = fileName + "_" + logMask + ".log";

        String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }

    /**
     * Tolerates a null writer, and a failure while closing is only logged so the caller's early
     * return still happens.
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
     * Returns exactly strLen characters: null becomes empty, longer text is cut from the left end,
     * then trimmed and padded with filler on the left when rightAlign is set, otherwise on the
     * right. For example "12" with width 4, right-aligned with '0', gives "0012". Because trimming
     * comes after cutting, leading blanks use up part of the width.
     */
    private String formatString(String str, int strLen, boolean rightAlign,
            char filler) {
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
     * Skips logging when there is no writer, and a write failure is only logged, so logging
     * problems never stop the export.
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
     * Each message becomes one CRLF-terminated log line; nothing is flushed here, so the text
     * reaches disk when the writer is closed.
     */
    protected void addToLog(FileWriter fw, String message) throws IOException {
        fw.write(message + CRLF);
    }
}
