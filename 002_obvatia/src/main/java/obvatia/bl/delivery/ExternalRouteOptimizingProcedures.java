/*
 * Exports stops for a driving date and a range of route numbers into a fixed-width text file for
 * external route optimizing. It also imports a comma-separated file of route and stop moves back
 * into the database. doExport resolves the export path from a plant setting and recreates the
 * file. exportAllRoutes then writes one file-type record, followed per stop by a customer record,
 * transport-article records and instruction records, and marks the stop's route control.
 * doImportRouteStopChanges parses each import line into four numbers; processLine resolves the
 * routes, route controls and stops, and processImportRouteStopChanges stores the move. Both flows
 * share the static showMessage helpers, which write to a log file and a progress listener, and the
 * fixed-width formatters.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.delivery.IPDDeliverySchemesPerStop;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup a fresh instance, so the session, currentDate and the date
 * and number formatters captured at construction belong to that one instance.
 */
@Service
@Scope("prototype")
public class ExternalRouteOptimizingProcedures implements IExternalRouteOptimizingProcedures, MethodObject {

    /**
     * Static, yet reassigned by every constructor with the bundle for the current session's
     * language; static helpers such as showMessage read it, so an instance must have been
     * constructed before they run.
     */
    protected static ABSResourceBundle res;
    /**
     * Ends every export record and every log line written through addToLog.
     */
    private static final String CRLF = "\r\n";
    private static final String CR = "\r";
    private static final String LF = "\n";
    private static final String SPACE = " ";
    private static final String DASH = "-";
    private static final char DASH_CH = '-';
    private static final String SEMICOLON = ";";
    private static final String COMMA = ",";
    private static final String TAB = "    ";
    /**
     * Initial value is only a placeholder; doExport overwrites it with the value of the plant
     * setting of the same name before any file is opened.
     */
    private String printFileName = "ROUTEOPTIMIZINGEXPFILENM";
    private static final String LOG_FILE_PREFIX = "ExportToExternalRouteOptimizing_";
    private static final String LOG_FILE_SUFIX = "";
    private static final String LOG_FILE_EXTENSION = ".log";
    private static final String LOG_SUB_FOLDER = "processes";
    /**
     * Pattern ddMMyyyyHHmmss, giving a 14-digit timestamp in the export log file name.
     */
    private SimpleDateFormat sdfLogAndExportFile;
    /**
     * Width of the instruction text in a type 3 record, and also the length above which
     * instructions are split into several records.
     */
    private static final int MAX_INSTRUCTION_LEN = 80;
    /**
     * IMPCOL1 to IMPCOL6 are the widths of the six import log columns: old route, old stop, old
     * driving date, new route, new stop, new driving date. They match the title widths 8, 6 and 12
     * printed in doImportRouteStopChanges.
     */
    private static final int IMPCOL1 = 8;
    private static final int IMPCOL2 = 6;
    private static final int IMPCOL3 = 12;
    private static final int IMPCOL4 = 8;
    private static final int IMPCOL5 = 6;
    private static final int IMPCOL6 = 12;

    /**
     * Encoding of the export file, resolved in the constructor from the EXPORTCHARSET plant
     * setting.
     */
    private Charset asciiCharset;
    private String charsetName = "";
    /**
     * Captured at field initialisation; it supplies the plant, language and user name for both
     * flows.
     */
    private Session session = AppServer.getCurrentSession();

    /**
     * Formats counts as plain integers with no grouping, so 1234 prints as "1234".
     */
    private NumberFormat nf0;
    /**
     * MMddyyyy, used for every date inside export records; dateFormatImp (dd-MM-yyyy) is used only
     * in import log lines.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormatImp;
    /**
     * Fixed when the instance is built, time of day included. processLine uses it to find the
     * route controls, so all lines of one import run are matched against the same moment.
     */
    private Date currentDate = new Date(Calendar.getInstance().getTime().getTime());
    /**
     * Data-access objects through which both flows load and store stops, addresses, contracts,
     * contact persons, packing notes, plants, delivery schemes, routes, route controls and
     * straight-even-return records.
     */
    private IPDStop pdStop;
    private IPDAddress pdAddress;
    private IPDContractsPerCustomer pdContractsPerCustomer;
    private IPDContactPerson pdContactPerson;
    private IPDPackingNote pdPackingNote;
    private IPDPlant pdPlant;
    private IPDDeliverySchemesPerStop pdDeliverySchemesPerStop;
    private IPDRoute pdRoute;
    private IPDRouteControl pdRouteControl;
    private IPDStraightEvenReturn pdStraightEvenReturn;
    private static final boolean debug = false;

    public ExternalRouteOptimizingProcedures() {
        // Messages and log texts come from this bundle in the session's language; it must be set
        // before any res.getString call below.
        res = ABSResourceBundle.getBundle("ExternalRouteOptimizingForm_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

        int chset = 0;
        try {
            // A failed read of the setting is logged only and falls back to 0, so construction
            // still succeeds with whatever charset 0 maps to.
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "EXPORTCHARSET");
            chset = 0;
        }
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        // Charset.forName throws for an unknown name, which would abort construction; the export
        // writer depends on this value.
        asciiCharset = Charset.forName(charsetName);
        dateFormat = new SimpleDateFormat("MMddyyyy");
        dateFormatImp = new SimpleDateFormat("dd-MM-yyyy");
        sdfLogAndExportFile = new SimpleDateFormat("ddMMyyyyHHmmss");
        // Configured for whole numbers only: fraction digits are 0, parsing stops at the decimal
        // point, and grouping is off.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
    }

    /**
     * Runs a whole export. It opens a timestamped log, reads the target path from the
     * ROUTEOPTIMIZINGEXPFILENM setting, deletes and recreates that file, and hands the writer to
     * exportAllRoutes. Any exception from the body is logged and shown as an error instead of
     * reaching the caller. The finally block closes the writers and ends the progress process in
     * every case.
     */
    public void doExport(CallbackObject pl, Date drivingDate, int minRouteNumber, int maxRouteNumber,
            boolean allRoutes) throws ServerArchipelException {
        // Declared null up front so the finally block closes only what was actually opened.
        ProxyCallbackProgressListener proxyPL = null;
        FileWriter logProcessing = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        File file = null;

        try {
            // The progress listener is optional; with a null pl, messages go to the log file only.
            if (pl != null) {
                proxyPL = new ProxyCallbackProgressListener(pl);
                proxyPL.startProcess();
            }

            String timeMask = sdfLogAndExportFile.format(Calendar.getInstance().getTime());
            // The name is the prefix, the 14-digit timestamp and ".log"; the null checks on these
            // constants are always true.
            String logFileName = ((LOG_FILE_PREFIX != null ? LOG_FILE_PREFIX : "")) + timeMask
                    + ((LOG_FILE_SUFIX != null ? LOG_FILE_SUFIX : ""))
                    + ((LOG_FILE_EXTENSION != null ? LOG_FILE_EXTENSION : ""));
            String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_SUB_FOLDER;
            HelperTools.makeFolder(folder);
            File logF = new File(folder, logFileName);
            // Appends when a log of the same second already exists, instead of overwriting it.
            logProcessing = new FileEncodingWriter(logF, logF.exists());
            printFileName = "";
            try {
                printFileName = AppServer.getInstance().getStringSettingValue(
                        session.getCurrentBusinessUnit().getPlant(), "ROUTEOPTIMIZINGEXPFILENM");
            } catch (Exception ex) {
                // On a setting failure the run stops here. The finally block closes the log again,
                // which has no effect on an already closed writer.
                showMessage(proxyPL, logProcessing, res.getString("msgErrSystemSetting") + " " + "ROUTEOPTIMIZINGEXPFILENM", true);
                closeLog(logProcessing);
                printFileName = "";
                return;
            }

            // A missing or blank path is reported as a setting error, and the export stops before
            // any file is touched.
            if (printFileName == null || "".equalsIgnoreCase(printFileName.trim())) {
                showMessage(proxyPL, logProcessing, res.getString("msgErrSystemSetting") + " " + "ROUTEOPTIMIZINGEXPFILENM", true);
                closeLog(logProcessing);
                return;
            }
            file = new File(printFileName);
            try {
                // An existing file is deleted and an empty one created, so each run starts from an
                // empty export file. A ServerArchipelException thrown here is not an IOException,
                // so it goes straight to the outer catch.
                if (file.exists()) {
                    boolean isDeleted = file.delete();
                    if (!isDeleted) {
                        throw new ServerArchipelException("Error deleting file!");
                    }
                }

                boolean isCreated = file.createNewFile();
                if (!isCreated) {
                    throw new ServerArchipelException("Error creating file!");
                }

            } catch (IOException ioe) {
                // An IOException is reported and rethrown, and the outer catch logs and shows it a
                // second time.
                showMessage(proxyPL, logProcessing, res.getString("msgExpDirFileNotCreated") + " " + printFileName, true);
                closeLog(logProcessing);
                throw ioe;
            }
            // The append flag is true because createNewFile has just made the file, but the file
            // is empty, so writing starts at its beginning.
            fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
            osw = new OutputStreamWriter(fos, asciiCharset);
            exportAllRoutes(proxyPL, logProcessing, osw, printFileName,
                    drivingDate,
                    minRouteNumber, maxRouteNumber, allRoutes);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            showMessage(proxyPL, logProcessing, ex.getMessage(), true);
        } finally {
            try {
                // Closing the OutputStreamWriter also closes fos; the second close has no effect.
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }

            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }

            // endProcess runs on every path, including the early returns inside the try.
            if (proxyPL != null) {
                proxyPL.endProcess(session);
            }
        }
    }

    /**
     * Writes the export body and the log report. It logs a header, writes the file-type record,
     * then loads the stops for the date and route range and, per stop, writes the customer,
     * transport-article and instruction records, logs a route/stop/article-count line and sets
     * OPTIMIZINGSTATUS on the route control. Every record is flushed as soon as it is written.
     */
    private void exportAllRoutes(ProxyCallbackProgressListener proxyPL, FileWriter log, OutputStreamWriter osw,
            String exportFileName, Date drivingDate,
            int minRouteNumber, int maxRouteNumber,
            boolean allRoutes) throws ServerArchipelException, IOException {
        // Widths of the route, stop and article-count columns in the per-stop log summary.
        int COL1 = 8;
        int COL2 = 8;
        int COL3 = 5;
        showMessage(proxyPL, log, res.getString("logExpRoutesTitle"));

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String hlp = sdf.format(Calendar.getInstance().getTime());
        showMessage(proxyPL, log, res.getString("logExportDateTime") + " " + hlp);
        showMessage(proxyPL, log, res.getString("logExportSystemUser") + " "
                + session.getSysUserProfile().getName());
        showMessage(proxyPL, log, res.getString("logExportFile") + " " + exportFileName);

        showMessage(proxyPL, log, " ");

        sdf = new SimpleDateFormat("dd-MM-yyyy");

        showMessage(proxyPL, log, res.getString("logExpDrivingDate") + " "
                + (drivingDate == null ? res.getString("expAll") : sdf.format(drivingDate)));

        showMessage(proxyPL, log, res.getString("expFromRoute") + " "
                + minRouteNumber + " " + res.getString("expTo") + " " + maxRouteNumber);

        showMessage(proxyPL, log, " ");

        String line = "";
        String msg = "";
        String msg2 = "";

        int totalExported = 0;
        int totalArticles = 0;

        // msg2 is both the third column title and the width source for the dash line; a null text
        // becomes "", and the line then uses 5 instead.
        msg2 = res.getString("logTranspArticles");
        if (msg2 == null) {
            msg2 = "";
        }

        showMessage(proxyPL, log, formatString(res.getString("logRoute"), COL1, true)
                + SPACE + formatString(res.getString("logStop"), COL2, true) + SPACE
                + SPACE + msg2);
        // The dash line has COL1+COL2+3 plus the title length; for an 8-character title this gives
        // 8+8+3+8 = 27 dashes.
        showMessage(proxyPL, log, formatString("", COL1 + COL2 + 3
                + (msg2.length() > 0 ? msg2.length() : 5), DASH_CH));

        // The file-type record "D" is always the first line of the export, even when no stops are
        // found.
        line = getFileTypeRecord();
        osw.write(line);
        osw.flush();

        Plant plant = session.getCurrentBusinessUnit().getPlant();
        // Loads the plant's details before it is passed on and before plant.getLanguage() is read
        // below.
        pdPlant.loadInfo(plant);

        // The stop list is filtered by driving date, route range, the allRoutes flag and the
        // current plant.
        ArrayList data = pdStop.getAllStopsForExternalRouteOptimization(drivingDate,
                minRouteNumber, maxRouteNumber, allRoutes, plant.getID());

        if (data != null && data.size() > 0) {
            if (proxyPL != null) {
                proxyPL.setNoOfUnitsBar(data.size());
            }
            Stop stop = null;
            ContractsPerCustomer contract = null;
            ArrayList transportArticles = null;
            Date minDateActive = null;
            Date maxDateActive = null;
            DeliveryScheme ds = null;
            PackingNote pn = null;
            long prevDipID = -1;
            Iterator itt = null;
            Iterator it = data.iterator();
            while (it.hasNext()) {
                stop = (Stop) it.next();
                // The article count is reset for each stop, so the summary line shows only that
                // stop's records.
                totalArticles = 0;
                // load the Address
                if (stop.getDeliveryPoint() != null) {
                    // The delivery address and then the visit address are loaded so that
                    // getCustomerRecord can read their fields. A failed load is logged only, and
                    // the stop is still exported.
                    try {
                        pdAddress.loadInfo(stop.getDeliveryPoint().getDeliveryAddress());
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, "");
                    }
                }
                try {
                    pdAddress.loadInfo(stop.getCustomer().getVisitAddress());
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                }

                // Uses the youngest active contract of the customer's debtor. Its contact person
                // is loaded so that name and phone can appear in the customer record; a null
                // contract leaves those fields blank.
                contract = pdContractsPerCustomer.getYoungestAndActiveContract(stop.getCustomer().getDebtor().getID());
                if (contract != null && contract.getContactPerson() != null) {
                    pdContactPerson.loadInfo(contract.getContactPerson());
                }

                line = getCustomerRecord(stop, contract);
                osw.write(line);
                osw.flush();

                // ds starts null for each stop and is filled from the route stop only when one
                // exists. The inner null check repeats the outer one, so -1 is never passed.
                ds = null;
                if (stop.getRouteStop() != null) {
                    ds = pdDeliverySchemesPerStop.getMaxFreqDeliverySchemePerStopForDay(stop.getCustomer().getID(),
                            (int) stop.getRouteControl().getRoute().getDrivingDay().getID(),
                            (stop.getRouteStop() != null ? stop.getRouteStop().getID() : -1));//may be null
                }
                // Transport articles are fetched per stop with descriptions in the plant's
                // language.
                transportArticles = pdPackingNote.getTransportArticlesForExternalRouteOptimization(
                        stop.getID(), plant.getLanguage().getID());
                if (transportArticles != null && transportArticles.size() > 0) {
                    pn = null;
                    prevDipID = -1;
                    minDateActive = null;
                    maxDateActive = null;
                    itt = transportArticles.iterator();
                    while (itt.hasNext()) {
                        pn = (PackingNote) itt.next();
                        // Each non-remark note replaces ds with a new scheme whose frequency is
                        // the note's garment count. A remark note keeps the current ds, which is
                        // either the route stop's scheme or the one built for an earlier note in
                        // this loop, so note order matters.
                        if (!pn.isDeliveryRemark()) {
                            ds = new DeliveryScheme();
                            ds.setFrequency(pn.getNoOfGarmentsInLocker());
                        }
                        // Production date and return date of the loan become the from and to week
                        // fields of the article record.
                        minDateActive = pn.getProductionDate();
                        maxDateActive = pn.getReturnDateLoan();

                        // Without a customer inactive date, the ABS maximum date is written
                        // instead, so the date field is never blank.
                        Date customerDateInactive = ABSUtil.getABSMaxDate();
                        if (stop.getCustomer().getDateInactive() != null) {
                            customerDateInactive = stop.getCustomer().getDateInactive();
                        }

                        line = getTransportArticleRecord(pn, plant.getLanguage().getID(),
                                minDateActive, maxDateActive, ds, customerDateInactive);
                        osw.write(line);
                        osw.flush();
                        totalArticles++;
                    }
                }
                // Returns null when the stop has no instructions, so nothing is written; otherwise
                // it returns one or more type 3 records.
                line = getRouteListInstructionsRecords(stop.getRouteControl().getDrivingDate(),
                        stop.getRouteListInstructions());
                if (line != null) {
                    osw.write(line);
                    osw.flush();
                }
                //SUM for each stop
                msg = formatNumber(stop.getRouteControl().getRoute().getRouteNumber(), COL1) + SPACE
                        + formatNumber(stop.getStopNumber(), COL2) + SPACE
                        + formatNumber(totalArticles, COL3);

                showMessage(proxyPL, log, msg);
                // update OPTIMIZINGSTATUS
                pdStop.updateColumn("ROUTECONTROL", "OPTIMIZINGSTATUS", stop.getRouteControl().getID(), 1);

                // Counts stops, not written lines; the stop's articles and instructions are not
                // added to it.
                totalExported++;
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
            }
            showMessage(proxyPL, log, formatString("", COL1 + COL2 + 3
                    + (msg2.length() > 0 ? msg2.length() : 5), DASH_CH));
            hlp = res.getString("logExportedLines") + " " + nf0.format(totalExported);
            showMessage(proxyPL, log, hlp);
        } else {
            // An empty or null stop list still leaves the file-type record in the export file.
            showMessage(proxyPL, log, res.getString("msgNoStopsFound"));
        }

        showMessage(proxyPL, log, " ");
    }

    /**
     * Produces "D" plus CRLF, the single-character record that opens the export.
     */
    private String getFileTypeRecord() {
        String sbuff = "";

        sbuff = sbuff + "D"; // file type record

        return sbuff + CRLF;
    }

    /**
     * Builds the type "1" record for one stop. Fields in order, with widths: type 1, plant code 3,
     * route 6, week-year 4 plus week 2, day 1, stop 4, customer number 9, name 60, blank 40,
     * segment 3, delivery point code 9 and description 20, allocation method 9, extraname2 20,
     * route stop contact 32 and phone 15, debtor name 60, contract contact 32 and phone 15,
     * "YYYYYYY", street 25, zip 7, city 20, "Y", contract inactive date 8, return route 6, service
     * employee 32, blank 15. The listed widths add up to 466.
     */
    private String getCustomerRecord(Stop stop, ContractsPerCustomer contract) {
        RouteControl rc = stop.getRouteControl();
        Route route = rc.getRoute();
        RouteStop rs = stop.getRouteStop();

        String hlp = "";
        String sbuff = "";

        sbuff = sbuff + "1"; // customer record type
        sbuff = sbuff + formatString(rc.getPlant().getCode(), 3, true);
        // Zero-padded with the leftmost digits kept when too long: route 42 gives "000042", and
        // 1234567 gives "123456".
        sbuff = sbuff + formatNumber(route.getRouteNumber(), 6, true, false);
        // The week-based year fills 4 characters and the week number 2 zero-padded ones, so week 5
        // of its year ends in "05".
        sbuff = sbuff + formatNumber(ABSUtil.getYearNumberOfWeek(rc.getDrivingDate()), 4)
                + formatNumber(ABSUtil.getWeekNumber(rc.getDrivingDate()), 2, true, false);
        sbuff = sbuff + formatNumber(ABSUtil.getABSDayOfWeek(rc.getDrivingDate()), 1);
        sbuff = sbuff + formatNumber(stop.getStopNumber(), 4, true, false);
        sbuff = sbuff + formatNumber(stop.getCustomer().getNumber(), 9, true, false);

        // Name and extraname are each cut to 30 characters and joined with no separator, then
        // fitted to 60. A 10-character name with a 25-character extraname gives 35 characters
        // followed by 25 spaces.
        String customerExtraname = stop.getCustomer().getExtraname1() == null ? "" : stop.getCustomer().getExtraname1();
        if (customerExtraname.length() > 30) {
            customerExtraname = customerExtraname.substring(0, 30);
        }

        // getName() is read without a null check, so every customer in the export must have a
        // name.
        if (stop.getCustomer().getName().length() <= 30) {
            sbuff = sbuff + formatString(stop.getCustomer().getName() + customerExtraname, 60);
        } else {
            sbuff = sbuff + formatString(stop.getCustomer().getName().substring(0, 30) + customerExtraname, 60);
        }

        //name2  here we put “”
        sbuff = sbuff + formatString("", 40);
        //customer marketsegment
        sbuff = sbuff + formatString(stop.getCustomer().getMarketSegment().getCode(), 3, true);

        // delPoint.getCode()
        hlp = "";
        if (stop != null && stop.getDeliveryPoint() != null) {
            hlp = stop.getDeliveryPoint().getCode();
        }
        // The delivery point code is right-aligned and zero-filled, so "A12" becomes "000000A12";
        // with no delivery point the field is nine zeros.
        sbuff = sbuff + formatString(hlp, 9, true, '0');

        //delpoint description
        hlp = "";
        if (stop != null && stop.getDeliveryPoint() != null) {
            hlp = stop.getDeliveryPoint().getDescription();
        }
        sbuff = sbuff + formatString(hlp, 20);

        // The allocation method is written as its decimal text, zero-filled on the left to 9
        // characters.
        sbuff = sbuff + formatString(String.valueOf(stop.getCustomer().getAllocationMethod()), 9, true, '0');// tussenkolommen
        sbuff = sbuff + formatString(stop.getCustomer().getExtraname2(), 20, true); //tussenkolom
        //RouteStop.contactPerson
        hlp = "";
        if (rs != null && rs.getContactPerson() != null) {
            hlp = rs.getContactPerson().getName();
        }
        sbuff = sbuff + formatString(hlp, 32);

        //phone of the route stop contact person, else of the customer
        hlp = stop.getCustomer().getPhoneNo();
        if (rs != null && rs.getContactPerson() != null) {
            hlp = rs.getContactPerson().getPhone();
        }
        sbuff = sbuff + formatString(hlp, 15);

        // The debtor name is packed the same way as the customer name: each part is cut to 30,
        // joined, and fitted to 60.
        String debtorExtraname = stop.getCustomer().getDebtor().getExtraname1() == null ? ""
                : stop.getCustomer().getDebtor().getExtraname1();
        if (debtorExtraname.length() > 30) {
            debtorExtraname = debtorExtraname.substring(0, 30);
        }

        if (stop.getCustomer().getDebtor().getName().length() <= 30) {
            sbuff = sbuff + formatString(stop.getCustomer().getDebtor().getName() + debtorExtraname, 60);
        } else {
            sbuff = sbuff + formatString(stop.getCustomer().getDebtor().getName().substring(0, 30) + debtorExtraname, 60);
        }

        hlp = "";
        if (contract != null && contract.getContactPerson() != null) {
            hlp = contract.getContactPerson().getName();
        }
        sbuff = sbuff + formatString(hlp, 32);

        hlp = "";
        if (contract != null && contract.getContactPerson() != null) {
            hlp = contract.getContactPerson().getPhone();
        }
        sbuff = sbuff + formatString(hlp, 15);
        //mayGiveBagPerDay	N	1	0,1,2,3,4,5,6 (0=zondag)
        sbuff = sbuff + formatString("YYYYYYY", 7);

        // "ADDRESS.STREET", "ADDRESS.ZIPCODE", "ADDRESS.CITY"
        Address address = stop.getCustomer().getVisitAddress();
        if (stop != null && stop.getDeliveryPoint() != null) {
            address = stop.getDeliveryPoint().getDeliveryAddress();
        }
        if (address == null) {
            address = new Address();
        }

        sbuff = sbuff + formatString(address.getStreet(), 25);
        sbuff = sbuff + formatString(address.getZipCode(), 7);
        sbuff = sbuff + formatString(address.getCity(), 20);

        sbuff = sbuff + formatString("Y", 1);

        //date inactive of the contract
        hlp = "";
        // Formatted MMddyyyy and right-aligned in 8; with no contract the field is eight spaces.
        if (contract != null) {
            hlp = dateFormat.format(contract.getDateInactive());
        }
        sbuff = sbuff + formatString(hlp, 8, true);

        //tussenkolom
        hlp = "";
        // Already zero-padded to 6, so the outer formatString only pads the empty case to six
        // spaces.
        if (rs != null && rs.getReturnRoute() != null) {
            hlp = formatNumber(rs.getReturnRoute().getRouteNumber(), 6, true, false);
        }
        sbuff = sbuff + formatString(hlp, 6, true);

        sbuff = sbuff + formatString(stop.getCustomer().getServiceEmployee() != null ? stop.getCustomer().getServiceEmployee().getName() : "", 32);
        sbuff = sbuff + formatString("", 15);

        return sbuff + CRLF;
    }

    /**
     * Turns free-text instructions into type 3 records. It returns null for null or blank text,
     * replaces line breaks with '#', and cuts the text into chunks of at most 80 characters at the
     * last space found by findLastSpace. For a 100-character text with spaces at 40 and 75, the
     * first chunk is characters 0 to 74. The remaining 25 characters, starting with that space,
     * become the second record, whose leading space formatString trims.
     */
    private String getRouteListInstructionsRecords(Date drivingDate, String instructions) {
        if (instructions == null || instructions.trim().equalsIgnoreCase("")) {
            return null;
        }

        //replace CRLF with #
        String instr = null;
        String instr2 = null;

        instr = replaceCrLF(instructions);
        String line = "";
        StringBuilder lines = new StringBuilder("");
        int len = instr.length();
        int xx = 0;
        while (len > MAX_INSTRUCTION_LEN) {
            xx = findLastSpace(instr);
            // A result of 0 means the only space before index 80 is the first character. That
            // single space becomes its own chunk, which formatString turns into a blank
            // instruction field.
            if (xx == 0) {
                instr2 = instr.substring(0, 1);
                instr = instr.substring(1, instr.length());
            } else {
                instr2 = instr.substring(0, xx);
                instr = instr.substring(xx, instr.length());
            }

            line = getRouteListInstructionsRecord(drivingDate, instr2);
            lines.append(line);

            len = instr.length();
        }

        // The last piece is emitted only if it holds something besides whitespace.
        if (instr != null && !instr.trim().equalsIgnoreCase("")) {
            line = getRouteListInstructionsRecord(drivingDate, instr);
            lines.append(line);
        }

        return lines.toString();
    }

    /**
     * Finds where to cut an instruction so a chunk ends at the last space before index
     * MAX_INSTRUCTION_LEN (80). With no space before 80 it returns 80, a hard cut. If the only space
     * found is at index 0 it returns 0, and the caller then takes one character.
     */
    private int findLastSpace(String in) {
        int i = in.indexOf(SPACE);
        int j = 0;
        if (i < 0 || i >= MAX_INSTRUCTION_LEN) {
            return MAX_INSTRUCTION_LEN;
        }

        j = i;
        // Walks from space to space and keeps the last one below index 80, so spaces at 30, 70 and
        // 85 give 70. A space exactly at index 80 is not used.
        while (i < MAX_INSTRUCTION_LEN && i >= 0) {
            if (i >= 0) {
                j = i;
            }
            i = in.indexOf(SPACE, i + 1);
        }

        return j;
    }

    /**
     * A type 3 record is "3", the driving date twice in MMddyyyy, and the instruction text
     * left-aligned in 80 characters: 97 characters before CRLF.
     */
    private String getRouteListInstructionsRecord(Date drivingDate, String instructions) {
        String sbuff = "";

        sbuff = sbuff + formatString("3", 1, true);
        sbuff = sbuff + formatString(dateFormat.format(drivingDate), 8);
        sbuff = sbuff + formatString(dateFormat.format(drivingDate), 8);

        sbuff = sbuff + formatString(instructions, 80);
        return sbuff + CRLF;
    }

    /**
     * Builds the type "2" record for one packing note. Fields in order, with widths: type 1,
     * article code 6, description 30, from year-week 6, two "000000" item fields, to year-week 6,
     * lockers 6, envelope number 2, distribution point number 2 and description 20, "000",
     * customer inactive date 8. These add up to 102.
     */
    private String getTransportArticleRecord(PackingNote pn, long languageID, Date minDateActive,
            Date maxDateActive, DeliveryScheme ds, Date customerDateInactiv) {
        String hlp = "";
        // A Language built only from the ID is enough to select the article description in the
        // plant's language; a missing description leaves the field blank.
        Language lang = new Language(languageID);
        int year = 0;
        int week = 0;

        String sbuff = "";

        sbuff = sbuff + formatNumber(2, 1);
        sbuff = sbuff + formatString(pn.getTransportArticle().getCode(), 6);
        //tussenkolom
        hlp = "";
        if (pn.getTransportArticle().getDescription(lang) != null) {
            hlp = pn.getTransportArticle().getDescription(lang).getDescription();
        }
        sbuff = sbuff + formatString(hlp, 30);
        year = 0;
        week = 0;
        //from date
        if (minDateActive != null) {
            year = ABSUtil.getYearNumberOfWeek(minDateActive);
            week = ABSUtil.getWeekNumber(minDateActive);
        }
        // Encodes year*100+week, so year yyyy and week 7 give yyyy07 in six digits. A null date
        // gives 0, which is written as "     0".
        sbuff = sbuff + formatNumber(year * 100 + week, 6);
        //delivered ITEM 1
        sbuff = sbuff + formatString("000000", 6);
        //delivered ITEM 2
        sbuff = sbuff + formatString("000000", 6);
        year = 0;
        week = 0;
        if (maxDateActive != null) {
            year = ABSUtil.getYearNumberOfWeek(maxDateActive);
            week = ABSUtil.getWeekNumber(maxDateActive);
        }
        sbuff = sbuff + formatNumber(year * 100 + week, 6);
        sbuff = sbuff + formatNumber(pn.getNoOfLockers(), 6);
        //EnvelopeNumber
        hlp = "";
        // The envelope field uses the note's garment count when it is non-zero; otherwise it falls
        // back to the frequency of ds. It is blank only when ds is null as well.
        if (ds != null) {
            hlp = "" + ds.getFrequency();
        }
        if (pn.getNoOfGarmentsInLocker() == 0) {
            sbuff = sbuff + formatString(hlp, 2, true);
        } else {
            sbuff = sbuff + formatString(String.valueOf(pn.getNoOfGarmentsInLocker()), 2, true);
        }
        //distribution point
        sbuff = sbuff + formatNumber(pn.getDistributionPoint().getDistributionPointNumber(), 2);
        //distpoint description
        sbuff = sbuff + formatString(pn.getDistributionPoint().getDescription(), 20);
        sbuff = sbuff + formatString("000", 3, true);
        sbuff = sbuff + formatString(dateFormat.format(customerDateInactiv), 8, true);
        return sbuff + CRLF;
    }

    /**
     * Imports route and stop moves from the file named by the ROUTECHANGESIMPFILENAME setting. It
     * writes a titled log, lets processRouteStopChangesImportFile handle every line, and prints
     * the ok and error counts. Outside a test run it renames the file to a timestamped .OLD name.
     * Exceptions are handled inside the method and shown as errors, and the log and progress
     * process are closed in every case.
     */
    public void doImportRouteStopChanges(CallbackObject pl, boolean testRun) throws ServerArchipelException {
        FileWriter logProcessing = null;
        ProxyCallbackProgressListener proxyPL = null;

        try {
            if (pl != null) {
                proxyPL = new ProxyCallbackProgressListener(pl);
                proxyPL.startProcess();
            }
            Plant plant = session.getCurrentBusinessUnit().getPlant();
            pdPlant.loadInfo(plant);

            // The log name has minute resolution, so two runs within the same minute append to one
            // file.
            File logF = createLogFile("ImportRouteStopChanges");
            logProcessing = new FileEncodingWriter(logF, logF.exists());

            String impFileName = "";
            try {
                impFileName = AppServer.getInstance().getStringSettingValue(plant,
                        "ROUTECHANGESIMPFILENAME");
            } catch (Exception ex) {
                // A setting failure is logged through the exception handler only and never reaches
                // the opened log file. The finally block still closes that file.
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " "
                        + "ROUTECHANGESIMPFILENAME");
                impFileName = null;
                return;
            }

            if (impFileName == null || impFileName.trim().equals("")) {
                showMessage(proxyPL, logProcessing, res.getString("msgNoImpFileDir"), true);
                return;
            }

            File importFile = new File(impFileName);
            // A missing import file is reported as a normal message, not an error, and the run
            // ends without counts.
            if (!importFile.exists()) {
                showMessage(proxyPL, logProcessing, impFileName + " " + res.getString("msgNoImpFileFound"));
                return;
            }

            showMessage(proxyPL, logProcessing, " ");
            showMessage(proxyPL, logProcessing, res.getString("logImportRouteChanges"));
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String hlp = sdf.format(Calendar.getInstance().getTime());
            showMessage(proxyPL, logProcessing, res.getString("logExportDateTime") + " " + hlp);
            showMessage(proxyPL, logProcessing, res.getString("logImportFile") + " " + impFileName);
            showMessage(proxyPL, logProcessing, res.getString("logExportSystemUser") + " " + session.getSysUserProfile().getName());
            if (testRun) {
                showMessage(proxyPL, logProcessing, res.getString("cbTestRun"));
            }
            showMessage(proxyPL, logProcessing, "");

            int totLinesOk = 0;
            int totLinesError = 0;
            ArrayList result = null;

            showMessage(proxyPL, logProcessing, " ");
            // Title widths 29 and 28 are the old and new column groups: 8+1+6+1+12+1 and
            // 8+1+6+1+12. This lines the titles up with the log lines built in processLine.
            hlp = formatString(res.getString("logTitleMoveOut"), 29) + " "
                    + formatString(res.getString("logTitleMoveIn"), 28) + " " + res.getString("logTitleStatus");
            showMessage(proxyPL, logProcessing, hlp);
            hlp = formatString(res.getString("logTitleRoute"), 8) + " " + formatString(res.getString("logTitleStop"), 6) + " "
                    + formatString(res.getString("logTitleDrvDate"), 12) + " " + " "
                    + formatString(res.getString("logTitleRoute"), 8) + " " + formatString(res.getString("logTitleStop"), 6) + " "
                    + formatString(res.getString("logTitleDrvDate"), 12);
            showMessage(proxyPL, logProcessing, hlp);
            hlp = formatString(DASH, 76, DASH_CH);
            showMessage(proxyPL, logProcessing, hlp);


            result = processRouteStopChangesImportFile(proxyPL, logProcessing, importFile, plant, testRun);
            // Counts are taken only from a two-element result; anything else leaves both totals at
            // 0.
            if (result != null && result.size() == 2) {
                totLinesOk = (Integer) result.get(0);
                totLinesError = (Integer) result.get(1);
            }

            // Only non-test runs rename the file, so a test run leaves it in place to be read
            // again.
            if (!testRun) {
                String impFileNameNew = impFileName;

                SimpleDateFormat sdf2 = new SimpleDateFormat("'_'ddMMyyyy'_'HHmmss");
                Calendar cal = Calendar.getInstance();
                String logMask = sdf2.format(cal.getTime());
                // Replaces the text after the last dot, so "routes.csv" becomes
                // "routes_ddMMyyyy_HHmmss.OLD". Without a dot past position 0, the suffix is
                // appended to the whole name.
                int pos = impFileNameNew.lastIndexOf(".");
                if (pos > 0) {
                    impFileNameNew = impFileNameNew.substring(0, pos) + logMask + ".OLD";
                } else {
                    impFileNameNew = impFileNameNew + logMask + ".OLD";
                }

                File dest = new File(impFileNameNew);
                boolean isRenamed = importFile.renameTo(dest);
                // A failed rename throws, so the totals below are skipped and the catch shows the
                // error instead.
                if (!isRenamed) {
                    throw new ServerArchipelException("Error renaming file!");
                }
            }

            hlp = formatString(DASH, 76, DASH_CH);
            showMessage(proxyPL, logProcessing, hlp);
            showMessage(proxyPL, logProcessing, res.getString("msgImportedLinesOk") + " " + totLinesOk);
            showMessage(proxyPL, logProcessing, res.getString("msgImportedLinesError") + " " + totLinesError);
            showMessage(proxyPL, logProcessing, " ");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            showMessage(proxyPL, logProcessing, ex.getMessage(), true);
        } finally {

            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
            if (proxyPL != null) {
                proxyPL.endProcess(session);
            }
        }
    }

    /**
     * Reads the import file line by line. It splits each line on commas, checks for exactly four
     * non-empty integer fields, and passes valid lines to processLine. It returns a two-element
     * list with the ok count at index 0 and the error count at index 1. Lines with a bad layout or
     * value are logged with their line number and counted as errors, and a read failure is
     * rethrown as ServerArchipelException.
     */
    private ArrayList processRouteStopChangesImportFile(ProxyCallbackProgressListener proxyPL, FileWriter log,
            File importFile, Plant plant, boolean testRun) throws ServerArchipelException {
        ArrayList result = new ArrayList(2);

        String IMP_SEPARATOR = ",";
        int linesOk = 0;
        int linesError = 0;

        BufferedReader bufferedReader = null;
        String line = "";
        String hlp = "";
        int NUMBER_OF_LINE_FIELDS = 4;

        try {
            bufferedReader = new BufferedReader(new FileReader(importFile.getAbsolutePath()));
            int crtLine = 0;

            int col = 0;
            boolean lineOk = true;
            String errMsg = "";
            String oldRouteNrStr = null, oldStopNrStr = null, newRouteNrStr = null, newStopNrStr = null;
            while ((line = bufferedReader.readLine()) != null) {
                crtLine++;
                col = 0;
                lineOk = true;
                errMsg = "";

                // With returnDelims true the separators come back as tokens. A separator that
                // directly follows a value is skipped, and one that follows another separator
                // counts as an empty field. For "12,,14,5", column 2 is the second comma, so it
                // stays null and the line fails with the old-stop message.
                StringTokenizer st = new StringTokenizer(line, IMP_SEPARATOR, true);
                // Starts true for each line, so a leading comma is swallowed and the fields shift
                // left: ",3,14,5" ends with col 3 and is rejected.
                boolean prevNotNull = true;
                col = 0;
                oldRouteNrStr = null;
                oldStopNrStr = null;
                newRouteNrStr = null;
                newStopNrStr = null;
                while (st.hasMoreTokens()) {
                    hlp = st.nextToken();
                    if (hlp.equalsIgnoreCase(IMP_SEPARATOR) && prevNotNull) {
                        prevNotNull = false;
                        continue;
                    }
                    prevNotNull = true;
                    ++col;

                    // A fifth or later field only raises col, which then fails the col == 4 check
                    // below.
                    switch (col) {
                        case 1:
                            if (!hlp.equalsIgnoreCase(IMP_SEPARATOR)) {
                                oldRouteNrStr = hlp;
                            } else {
                                oldRouteNrStr = null;
                            }
                            break;
                        case 2:
                            if (!hlp.equalsIgnoreCase(IMP_SEPARATOR)) {
                                oldStopNrStr = hlp;
                            } else {
                                oldStopNrStr = null;
                            }
                            break;
                        case 3:
                            if (!hlp.equalsIgnoreCase(IMP_SEPARATOR)) {
                                newRouteNrStr = hlp;
                            } else {
                                newRouteNrStr = null;
                            }
                            break;
                        case 4:
                            if (!hlp.equalsIgnoreCase(IMP_SEPARATOR)) {
                                newStopNrStr = hlp;
                            } else {
                                newStopNrStr = null;
                            }
                            break;
                    }
                } // while nr tokens

                // Accepts four fields, or three fields followed by a trailing comma. "12,3,14,"
                // passes this layout check but then fails the new-stop check because its fourth
                // field is null.
                if ((col == 4 && prevNotNull)
                        || (col == 3 && !prevNotNull)) {
                    lineOk = true;
                } else {
                    lineOk = false;
                    errMsg = res.getString("msgLineNotOk") + " " + line;
                }

                // Each check runs only while the line is still ok, so the first failing field
                // decides the logged message.
                if (lineOk && (oldRouteNrStr == null || oldRouteNrStr.trim().equalsIgnoreCase(""))) {
                    lineOk = false;
                    errMsg = res.getString("msgOldRoute");
                }
                if (lineOk && (oldStopNrStr == null || oldStopNrStr.trim().equalsIgnoreCase(""))) {
                    lineOk = false;
                    errMsg = res.getString("msgOldStop");
                }
                if (lineOk && (newRouteNrStr == null || newRouteNrStr.trim().equalsIgnoreCase(""))) {
                    lineOk = false;
                    errMsg = res.getString("msgNewRoute");
                }
                if (lineOk && (newStopNrStr == null || newStopNrStr.trim().equalsIgnoreCase(""))) {
                    lineOk = false;
                    errMsg = res.getString("msgNewStop");
                }

                int oldRouteNr = 0, newRouteNr = 0;
                int oldStopNr = 0, newStopNr = 0;

                if (lineOk) {
                    try {
                        // Values are parsed untrimmed, so " 12" fails and is reported as not a
                        // number.
                        oldRouteNr = Integer.parseInt(oldRouteNrStr);
                    } catch (NumberFormatException nfe) {
                        oldRouteNr = 0;
                        errMsg = res.getString("msgOldRouteNotNumber");
                        lineOk = false;
                    }
                }
                if (lineOk) {
                    try {
                        oldStopNr = Integer.parseInt(oldStopNrStr);
                    } catch (NumberFormatException nfe) {
                        oldStopNr = 0;
                        errMsg = res.getString("msgOldStopNotNumber");
                        lineOk = false;
                    }
                }
                if (lineOk) {
                    try {
                        newRouteNr = Integer.parseInt(newRouteNrStr);
                    } catch (NumberFormatException nfe) {
                        newRouteNr = 0;
                        errMsg = res.getString("msgNewRouteNotNumber");
                        lineOk = false;
                    }
                }
                if (lineOk) {
                    try {
                        newStopNr = Integer.parseInt(newStopNrStr);
                    } catch (NumberFormatException nfe) {
                        newStopNr = 0;
                        errMsg = res.getString("msgNewStopNotNumber");
                        lineOk = false;
                    }
                }

                if (lineOk) {
                    // processLine returns null on success and an error text otherwise; it does its
                    // own logging, so nothing more is written here.
                    errMsg = processLine(proxyPL, log, plant, oldRouteNr, newRouteNr, oldStopNr, newStopNr);
                    lineOk = errMsg != null ? false : true;
                    if (lineOk) {
                        linesOk++;
                    } else {
                        linesError++;
                    }
                } else {
                    linesError++;
                    // The 59-space indent matches the width of the six log columns, so the error
                    // text appears under the status column.
                    errMsg = formatString(SPACE, 59, ' ')
                            + res.getString("msgLogErrorAtLine") + " "
                            + nf0.format(crtLine) + ": " + errMsg;
                    showMessage(proxyPL, log, errMsg, true);
                }
            } //while lines
        } catch (ServerArchipelException | IOException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            throw new ServerArchipelException(ex.getMessage());
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ioe) {
                ExceptionHandlerServer.handleWithLogOnly(ioe, "");
            }
        }

        // The counts are added only after the loop finishes normally; a read failure throws before
        // this, and the caller then sees no result.
        result.add(0, linesOk);
        result.add(1, linesError);
        return result;
    }

    /**
     * Resolves, in order, the old route, the new route, the route controls of both for
     * currentDate, and the old stop. Each step runs only if all earlier ones succeeded, and the
     * first failure's message is kept. An existing stop at the new number is only a warning: the
     * move still goes ahead. The method logs one line of the six columns plus a status and returns
     * null on success, or the error text.
     */
    private String processLine(ProxyCallbackProgressListener proxyPL, FileWriter log, Plant plant,
            int oldRouteNr, int newRouteNr, int oldStopNr, int newStopNr) throws ServerArchipelException {
        String errMsg = null;
        Route oldRoute = null, newRoute = null;
        RouteControl oldRC = null, newRC = null;
        Stop oldStop = null, newStop = null;

        boolean lineOk = true;

        if (lineOk) {
            // Routes are looked up by number and plant with -1 as the day argument.
            oldRoute = pdRoute.getRouteByNumberDayAndPlant(oldRouteNr, -1, plant.getID());
            if (oldRoute == null) {
                errMsg = res.getString("msgOldRouteNotFound") + " "
                        + res.getString("msgLogRouteNr") + " " + oldRouteNr + " "
                        + res.getString("msgLogPlant") + " " + plant.getCode();
                lineOk = false;
            }
        }
        if (lineOk) {
            newRoute = pdRoute.getRouteByNumberDayAndPlant(newRouteNr, -1, plant.getID());
            if (newRoute == null) {
                errMsg = res.getString("msgNewRouteNotFound") + " "
                        + res.getString("msgLogRouteNr") + " " + newRouteNr + " "
                        + res.getString("msgLogPlant") + " " + plant.getCode();
                lineOk = false;
            }
        }
        if (lineOk) {
            // get the routeControl for this oldRoute and this currentDate
            oldRC = pdRouteControl.getRCForOptimizingStatus(oldRoute.getID(), currentDate);
            if (oldRC == null) {
                errMsg = res.getString("msgOldRouteControlNotFound") + " "
                        + res.getString("msgLogRouteNr") + " "
                        + oldRoute.getRouteNumber() + " "
                        + res.getString("msgLogPlant") + " "
                        + plant.getCode();
                lineOk = false;
            } else {
                // The route is attached to the route control because the log columns and
                // processImportRouteStopChanges read it through getRoute().
                oldRC.setRoute(oldRoute);
            }
        }

        if (lineOk) {
            // get the routeControl for this newRoute and this currentDate
            newRC = pdRouteControl.getRCForOptimizingStatus(newRoute.getID(), currentDate);
            if (newRC == null) {
                errMsg = res.getString("msgNewRouteControlNotFound") + " "
                        + res.getString("msgLogRouteNr") + " "
                        + newRoute.getRouteNumber() + " "
                        + res.getString("msgLogPlant") + " "
                        + plant.getCode();
                lineOk = false;
            } else {
                newRC.setRoute(newRoute);
            }
        }

        if (lineOk) {
            // get the oldStop
            oldStop = pdStop.getStopForOptimizingStatusImport(oldRC.getID(), oldStopNr);
            if (oldStop == null) {
                errMsg = res.getString("msgOldStopNotFound") + " "
                        + res.getString("msgLogRouteNr") + " "
                        + oldRoute.getRouteNumber() + " "
                        + res.getString("msgLogPlant") + " "
                        + plant.getCode() + " "
                        + res.getString("msgLogDrivingDate") + " "
                        + dateFormatImp.format(oldRC.getDrivingDate()) + " "
                        + res.getString("msgLogStopNr") + " "
                        + oldStopNr;
                lineOk = false;
            }
        }

        if (lineOk) {
            // get the newStop
            newStop = pdStop.getStopForOptimizingStatusImport(newRC.getID(), newStopNr);
            // lineOk stays true here: errMsg is set without blocking, and the lines below turn it
            // into a warning.
            if (newStop != null) {
                errMsg = res.getString("msgNewStopAlreadyExists");
            }
        }

        // The log line is built from whatever was resolved, with blanks for the rest. Its widths
        // 8+1+6+1+12+2+8+1+6+1+12+1 total 59, the indent used for error lines in
        // processRouteStopChangesImportFile.
        String logLine = "";
        String hlp = "";

        hlp = "";
        if (oldRC != null) {
            hlp = formatNumber(oldRC.getRoute().getRouteNumber(), IMPCOL1);
        } else {
            hlp = formatString(SPACE, IMPCOL1, ' ');
        }
        logLine = logLine + hlp + " ";

        hlp = "";
        if (oldStop != null) {
            hlp = formatNumber(oldStop.getStopNumber(), IMPCOL2);
        } else {
            hlp = formatString(SPACE, IMPCOL2, ' ');
        }
        logLine = logLine + hlp + " ";

        hlp = "";
        if (oldRC != null) {
            hlp = formatString(dateFormatImp.format(oldRC.getDrivingDate()), IMPCOL3);
        } else {
            hlp = formatString(SPACE, IMPCOL3, ' ');
        }
        logLine = logLine + hlp + " " + " ";

        hlp = "";
        if (newRC != null) {
            hlp = formatNumber(newRC.getRoute().getRouteNumber(), IMPCOL4);
        } else {
            hlp = formatString(SPACE, IMPCOL4, ' ');
        }
        logLine = logLine + hlp + " ";

        hlp = "";
        // The new stop column is filled only in the warning case, where a stop already exists at
        // the target number.
        if (newStop != null) {
            hlp = formatNumber(newStop.getStopNumber(), IMPCOL5);
        } else {
            hlp = formatString(SPACE, IMPCOL5, ' ');
        }
        logLine = logLine + hlp + " ";

        hlp = "";
        if (newRC != null) {
            hlp = formatString(dateFormatImp.format(newRC.getDrivingDate()), IMPCOL6);
        } else {
            hlp = formatString(SPACE, IMPCOL6, ' ');
        }
        logLine = logLine + hlp + " ";

        String msg = "";
        // do storage with plantID, drivingdate, routenr, stopNr, newroithenr and new stop nr
        if (lineOk) {
            //write to log errMsg
            if (errMsg != null) {
                msg = logLine + res.getString("msgLogWarning") + " " + errMsg;
                showMessage(proxyPL, log, msg, false, true);
                // After a warning, the ok or error line that follows is indented by 59 spaces
                // instead of repeating the columns.
                logLine = formatString("", 59);
            }

            // The warning is cleared, so the line counts as ok unless storing the change throws.
            errMsg = null;
            try {
                processImportRouteStopChanges(oldRC, newRC, oldStop, newStop, newStopNr);
                msg = logLine + res.getString("magLogOk");
                showMessage(proxyPL, log, msg);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                errMsg = ex.getMessage();
                msg = logLine + errMsg;
                showMessage(proxyPL, log, msg, true);
            }
        } else {
            //write to log with errMsg
            msg = logLine + res.getString("msgLogError") + " " + errMsg;
            showMessage(proxyPL, log, msg);
        }

        return errMsg;
    }

    /**
     * Stores one move. When the route IDs differ, the old stop is copied to the new route control
     * under newStopNr with status 3 and marked status 2 with a link to the copy. When they match,
     * the old stop is only renumbered. Both route controls get OPTIMIZINGSTATUS 2, and
     * straight-even-return records and packing notes are repointed. Nothing here rolls back
     * earlier writes if a later step throws.
     */
    private void processImportRouteStopChanges(RouteControl oldRC, RouteControl newRC, Stop oldStop, Stop newStop,
            int newStopNr) throws ServerArchipelException {
        // do the actual write of changes to the DB
        newRC.setOptimizingStatus(2);
        // The new route control's packing status is merged from both statuses before it is stored.
        newRC.setPackingstatus(getPackingStatus(oldRC.getPackingstatus(), newRC.getPackingstatus()));
        pdRouteControl.store(newRC);

        Stop newStop2 = null;
        if (oldRC.getRoute().getID() != newRC.getRoute().getID()) {
            // The copy gets ID -1 before create, and the returned key is set back on it. Later
            // calls need that ID as the target of the move.
            newStop2 = (Stop) oldStop.makeCopy();
            newStop2.setID(-1);
            newStop2.setRouteControl(newRC);
            newStop2.setStopNumber(newStopNr);
            newStop2.setStatus(3);

            newStop2.setMoveToStop(null);
            newStop2.setID(pdStop.create(newStop2));
        }

        // oldRC is reloaded from storage before it is changed. If it is the same record as newRC,
        // the reload picks up what was just stored for newRC.
        pdRouteControl.loadInfo(oldRC);
        oldRC.setOptimizingStatus(2);
        pdRouteControl.store(oldRC);

        // Branches on route IDs, not route control IDs, so a move within the same route keeps the
        // same stop and only its number changes.
        if (oldRC.getRoute().getID() != newRC.getRoute().getID()) { // 1

            oldStop.setStatus(2);
            oldStop.setMoveToStop(newStop2);
        } else { // 2

            oldStop.setStopNumber(newStopNr);
        }
        pdStop.store(oldStop);

        if (newStop2 != null) {
            pdStraightEvenReturn.updateRecordsForMoveStop(oldStop.getID(), newStop2.getID());
        }

        if (oldRC.getRoute().getID() != newRC.getRoute().getID()) { // 1
            // A move across routes passes the new stop, route control, number and route; within a
            // route, -1 is passed for the stop, route control and route, and only the number
            // changes.
            pdPackingNote.updateForExternalOptimizing(oldStop.getID(), newStop2.getID(),
                    newRC.getID(), newStopNr, newRC.getRoute().getID());
        } else { // 2
            pdPackingNote.updateForExternalOptimizing(oldStop.getID(), (newStop2 != null ? newStop2.getID() : -1),
                    -1, newStopNr, -1);
        }
    }

    // packingstatus logic
    private int getPackingStatus(int oldRCStatus, int newRCStatus) {
        int newStatus = newRCStatus;

        if (oldRCStatus == 2
                && newRCStatus == 1) {
            newStatus = 2;
        }
        if (oldRCStatus == 3) {
            newStatus = 3;
        }
        if (newRCStatus == 4
                && (oldRCStatus == 1
                || oldRCStatus == 2)) {
            newStatus = 2;
        }
        return newStatus;
    }

    /**
     * Returns the path name_yyyyMMdd_HHhmm.txt in the "processes" subfolder of the log folder. The
     * folder is created if needed; the file itself is created by the writer that opens it.
     */
    protected File createLogFile(String fileName) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        String logMask = sdf.format(cal.getTime());
        fileName = fileName + "_" + logMask + ".txt";

        String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_SUB_FOLDER;
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }

    private static String formatString(String str, int strLen, boolean rightAlign) {
        return formatString(str, strLen, rightAlign, ' ');
    }

    /**
     * Cuts the text to strLen first and trims afterwards, so leading spaces count against the
     * width: "  abc" at width 4 becomes "  ab", then "ab", then "ab  ". A null becomes a blank
     * field, and right alignment pads on the left.
     */
    private static String formatString(String str, int strLen, boolean rightAlign, char filler) {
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

    private static String formatString(String str, int strLen) {
        return formatString(str, strLen, false, ' ');
    }

    /**
     * With "" or DASH and '-' as filler this draws dash lines, because the trimmed text is padded
     * out with the filler; formatString(SPACE, n, ' ') gives n spaces.
     */
    private static String formatString(String str, int strLen, char filler) {
        return formatString(str, strLen, false, filler);
    }

    /**
     * String of strLen characters, the number left padded with spaces; negative numbers give an empty field
     *
     * @param nr : no null value
     * @param strLen
     * @return
     */
    private String formatNumber(long nr, int strLen) {
        return formatNumber(nr, strLen, false, false);
    }

    /**
     * A negative number becomes an empty string, which leadZero turns into all zeros and otherwise
     * into spaces. Too long a value keeps the rightmost digits when truncLeft is set, so 1234567
     * at width 6 gives "234567", and otherwise gives "123456". Every call in this class passes
     * truncLeft false.
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
        String hlp = String.valueOf(nr);

        if (nr < 0) {
            hlp = "";
        }

        hlp = hlp.trim();
        if (hlp.length() > strLen) {
            if (truncLeft) {
                hlp = hlp.substring(hlp.length() - strLen, hlp.length());
            } else {
                hlp = hlp.substring(0, strLen);
            }
        }

        if (leadZero) {
            hlp = ABSUtil.LeftPad(hlp, strLen, '0');
        } else {
            hlp = ABSUtil.LeftPad(hlp, strLen, ' ');
        }

        return hlp;
    }

    /**
     * replace the eventuall '\r\n' by '#'
     *
     * @param input
     * @return
     */
    private static String replaceCrLF(String input) {
        String sbuf = "";

        if (input == null) {
            return "";
        }
        // LF is replaced before CR, so "a\r\nb" becomes "a##b", and the final CRLF replacement
        // finds nothing left.
        sbuf = input.replaceAll(LF, "#");
        sbuf = sbuf.replaceAll(CR, "#");
        sbuf = sbuf.replaceAll(CRLF, "#");

        return sbuf;
    }

    /**
     * remove the eventuall '\r\n'
     *
     * @param input
     * @return
     */
    private static String removeCrLF(String input) {
        String sbuf = "";

        if (input == null) {
            return "";
        }

        sbuf = input.replaceAll(LF, "");
        sbuf = sbuf.replaceAll(CR, "");
        sbuf = sbuf.replaceAll(CRLF, "");

        return sbuf;
    }

    private String fmt(String input) {
        if (input == null) {
            return "";
        }

        String out = removeCrLF(input);
        out = out.replaceAll(SEMICOLON, "");

        return out;
    }

    private Date getDateFromString(String input) {
        java.util.Date result = null;
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        try {
            result = df.parse(input);
        } catch (ParseException pex) {
            //ignored
            result = null;
        }
        if (result != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(result);
            return new Date(cal.getTime().getTime());
        }
        return null;
    }

    /**
     * Adds the line terminator to each log message; write errors go to the caller.
     */
    protected static void addToLog(FileWriter fw, String message) throws java.io.IOException {
        fw.write(message + CRLF);
    }

    /**
     * Close failures are logged only, so an early return from doExport never throws from here.
     */
    private void closeLog(FileWriter fw) {
        try {
            if (fw != null) {
                fw.close();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("titleExternalRouteOptimizing"));
        }
    }

    protected static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
        showMessage(proxyPL, fw, message, false);
    }

    protected static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message, boolean isError) {
        showMessage(proxyPL, fw, message, isError, false);
    }

    /**
     * Writes the message to the log file when one is given, and sends it to the progress listener
     * when one is present. The listener receives it as an error, a warning or a plain message,
     * with error taking precedence. A failed log write is logged and does not stop the listener
     * update.
     */
    protected static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message, boolean isError, boolean isWarning) {
        if (fw != null) {
            try {
                addToLog(fw, message);
            } catch (java.io.IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
            }
        }

        if (proxyPL != null) {
            if (isError) {
                proxyPL.setErrorMessage(message);
            } else if (isWarning) {
                proxyPL.setWarningMessage(message);
            } else {
                proxyPL.setMessage(message);
            }
        }
    }
}
