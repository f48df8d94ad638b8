/*
 * Reads inscan.csv and outscan.csv from a folder named by a plant system setting, checks each
 * comma-separated row and books the valid rows through ScanProcedures as in- or outscans.
 * importInOutScans opens a timestamped process log, finds the folder and the files, and hands each
 * matched file to importInscans or importOutscans. Each of those renames its file with a date-time
 * prefix before reading it. For each rejected row it writes a report line to the log and copies
 * the raw row to Inscan.err or Outscan.err in the same folder. addToLog also sends every log line
 * to the caller's progress listener, so the log must exist before any message is written.
 */
package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Imports the inscan and outscan files from the import folder.
 */
@Service
@Scope(value = "prototype")
public class ImportInOutScans implements MethodObject {

    /**
     * Separator put before the message column in the row report lines.
     */
    private static final String SP = " "; //Space ' '

    /**
     * Message bundle for the locale built in the constructor; every log and error text is looked
     * up here by key.
     */
    private ABSResourceBundle res;
    /**
     * Session taken when the instance is created. Its business unit, plant, language and user feed
     * the setting lookup, the unique-item queries and the log header.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Stays null until importInOutScans creates it. addToLog writes through it, so no message can
     * be logged before that point.
     */
    private MyLogFile log = null;
    private IPDCustomer pdCustomer;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDepartment pdDepartment;
    /**
     * Used both for the bundle and for the long date-time format in the row report lines.
     */
    private Locale locale;

    /**
     * Wraps the caller's listener for one run. startProcess and endProcess bracket the run, and
     * addToLog pushes each log line to it.
     */
    private ProxyCallbackProgressListener proxyPL;

    /**
     * Builds the locale from the session language code in lower case and the JVM default country,
     * so code "NL" with a default country of "BE" gives nl_BE. It then loads the message bundle
     * for that locale.
     */
    public ImportInOutScans() throws ServerArchipelException {
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();

        locale = new Locale(languageCode, country);
        res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
    }

    /**
     * Runs one import. The flags pick which of the two files are looked for and processed; with
     * both false no file passes the filter, and the run ends with the no-files message. Every
     * return inside the try still passes through the finally, which closes the log and ends the
     * progress process.
     */
    public void importInOutScans(CallbackObject progressListener, boolean importInscans, boolean importOutscans) throws ServerArchipelException {

        proxyPL = new ProxyCallbackProgressListener(progressListener);
        try {
            ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
            // The same ScanProcedures instance is passed to both file importers below.
            scanProcedures.initialize(null);

            proxyPL.startProcess();
            String folderImport = null;
            final String settingName = "IMPDIRBUNDLEIMPORT"; // This is the system setting name
            String path = ABSFolders.getInstance().getLogFolder() + File.separator + "processes";
            // The log file name carries the start timestamp, and the file goes in a processes
            // subfolder of the log folder. It is assigned to the field before init runs, because
            // init writes its header through addToLog, which uses this field.
            this.log = new MyLogFile(path, "ImportInOutscans_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), importInscans, importOutscans);
            log.init();
            try {
                // A failure here goes to the exception handler with the setting name and ends the
                // run; it is not written to the process log.
                folderImport = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, res.getString("ImportInOutscans"), res.getString("msgError_getting_system") + " " + settingName, true, true);
                return;
            }
            // An empty setting value ends the run with a log message naming the setting.
            if (folderImport.equals("")) {
                addToLog(res.getString(" proxyPL_Message6") + " " + settingName + " " + res.getString("msgNotDefined2"));
                return;
            }

            // load the names of inscan and outscan files
            try {
                // Adds a trailing separator so that folderImport + fileName later forms a path;
                // "/data/import" becomes "/data/import/".
                if (!folderImport.endsWith(File.separator)) {
                    folderImport += File.separator;
                }
                ABSUtil.checkFolderExists(folderImport);
            } catch (Exception e) {
                addToLog(res.getString("Folder") + " " + folderImport + " " + res.getString("msgdoesnotexist"));
                return;
            }
            File files = new File(folderImport);
            final boolean filterInscans = importInscans;
            final boolean filterOutscans = importOutscans;
            // Only the exact names inscan.csv and outscan.csv match, ignoring case, and only for
            // the enabled kinds. A renamed file such as "2403051407outscan.csv" no longer matches,
            // so an imported file is not picked up again by a later run.
            File[] scanFiles = files.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    try {
                        name = name.toLowerCase();
                        if ((filterInscans && name.equalsIgnoreCase("inscan.csv")) || (filterOutscans && name.equalsIgnoreCase("outscan.csv"))) {
                            return true;
                        }
                        return false;
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "");
                    }
                    return false;
                }
            });
            // Ends the run when neither enabled file is present.
            if (scanFiles.length == 0) {
                addToLog(res.getString("msgNoFiles") + ".");
                return;
            }
            // Process the files
            for (int i = 0; i < scanFiles.length; i++) {
                final String name = scanFiles[i].getName();
                // The name is tested again together with its flag, so each file goes only to its
                // matching importer.
                if (name.equalsIgnoreCase("outscan.csv") && importOutscans) {
                    importOutscans(folderImport, name, scanProcedures);
                }
                if (name.equalsIgnoreCase("inscan.csv") && importInscans) {
                    importInscans(folderImport, name, scanProcedures);
                }
            }
        } catch (Exception exc) {
            // Any exception not handled inside the per-file methods lands here and stops the
            // processing of files not yet handled.
            addToLog(res.getString("Unexpected_exception_") + " " + exc.getMessage());
            ExceptionHandlerServer.handle(exc);
        } finally {
            try {
                // A failure to close is only logged, so endProcess below still runs.
                this.log.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgCannotCloseLog"));
            }
            proxyPL.endProcess(session);
        }
    }

    /**
     * Imports one outscan file. The file is first renamed, then read line by line, and each row
     * goes through a fixed chain of checks. The chain covers time, unique item, last scan date,
     * future date, customer, business unit, activity, customer relation, product list, department
     * and distribution point. Only a row that passes every check is booked. Each failed check logs
     * the row with its reason, copies the raw line to Outscan.err and moves on to the next line.
     */
    private void importOutscans(String folderImport, String fileName, ScanProcedures scanProcedures) {
        BufferedReader fis = null;
        BufferedWriter errFile = null;
        try {
            File file = new File(folderImport + fileName);
            // An unreadable file is only logged; nothing is renamed or read.
            if (!file.canRead()) {
                addToLog(res.getString("msgCannotReadFile") + " " + file.getAbsolutePath());
                file = null;
                return;
            } else {
                // Prefix the file name with the date-time of the import
                Calendar cal = Calendar.getInstance();
                // The renamed file gets a yyMMddHHmm prefix, so 5 March 2024 at 14:07 gives
                // "2403051407outscan.csv". Calendar.HOUR_OF_DAY is the hour of the day (0-23).
                fileName = String.valueOf(cal.get(Calendar.YEAR)).substring(2) + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
                        + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE))) + fileName;
                File newFile = new File(folderImport + fileName);
                // rename the outscan file
                if (!file.renameTo(newFile)) {
                    addToLog(res.getString("msgCannotRenameFile") + " " + file.getAbsolutePath() + " " + res.getString("To") + " " + newFile.getAbsolutePath());
                    return;
                }
                // file renamed. Process the lines
                addToLog(res.getString("msgImportOutscans"));
                addToLog("");
                addToLog(ABSUtil.rightPad(res.getString("Row"), 5, ' ') + ABSUtil.rightPad(res.getString("ID_Code"), 25, ' ') + ABSUtil.rightPad(res.getString("Customer"), 13, ' ')
                        + ABSUtil.rightPad(res.getString("Department"), 12, ' ') + ABSUtil.rightPad(res.getString("Cons"), 6, ' ') + ABSUtil.rightPad(res.getString("msgSPDateTime"), 20, ' ')
                        + ABSUtil.rightPad(res.getString("Message"), 40, ' '));
                addToLog(ABSUtil.rightPad("", 30, ' ') + ABSUtil.rightPad(res.getString("Number"), 13, ' ') + ABSUtil.rightPad(res.getString("Number"), 12, ' ') + ABSUtil.rightPad(res.getString("point"), 6, ' '));
                addToLog(ABSUtil.rightPad("-", 121, '-'));
                // Rows carry the date and the time as two comma-separated fields, and this pattern
                // spans both, including the comma.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd,HHmmss");

                // Open the import file
                fis = new BufferedReader(new InputStreamReader(new FileInputStream(folderImport + fileName), StandardCharsets.UTF_8));
                // Rejected rows go to Outscan.err in the import folder, below a header line with
                // the import start time.
                errFile = new BufferedWriter(new FileEncodingWriter((folderImport + "Outscan.err"), true));

                // Write header to the error file
                errFile.newLine();
                errFile.write(res.getString("msgImportOutscans") + " " + new Timestamp(System.currentTimeMillis()));
                errFile.newLine();
                errFile.write("");
                // read the first line of the import file
                String line = fis.readLine();
                int row = 0;
                int rowsImported = 0;
                // Reading stops at the end of the file or at the first empty line, so rows after a
                // blank line are neither read nor counted.
                while (line != null && !line.equals("")) {
                    row++;
                    // sline keeps the unchanged row text, because line is cut down field by field
                    // below; the error file always receives sline.
                    String sline = line.substring(0);
                    // The expected line is
                    // idCode,customerNumber,departmentNumber,consumptionPointNumber,yyyyMMdd,HHmmss.
                    // Each field is cut off at the next comma. If a comma is missing, indexOf
                    // returns -1 and substring throws StringIndexOutOfBoundsException, which is
                    // caught below for this row only.
                    String idCode;
                    long custnr;
                    long depnr;
                    int conspnr;
                    Date date;
                    try {
                        idCode = line.substring(0, line.indexOf(',')).trim();
                        line = line.substring(line.indexOf(',') + 1);
                        custnr = Long.parseLong(line.substring(0, line.indexOf(',')));
                        line = line.substring(line.indexOf(',') + 1);
                        depnr = Long.parseLong(line.substring(0, line.indexOf(',')));
                        line = line.substring(line.indexOf(',') + 1);
                        conspnr = Integer.parseInt(line.substring(0, line.indexOf(',')));
                        line = line.substring(line.indexOf(',') + 1).trim();
                        // SimpleDateFormat.parse reads only as much of the text as the pattern needs,
                        // so "20240305,140700" gives 5 March 2024 14:07:00. A ParseException only
                        // skips this row.
                        date = df.parse(line);
                    } catch (RuntimeException | ParseException e) {
                        addToLog(ABSUtil.rightPad(row + "", 5, ' ') + SP + e.getMessage());
                        writeLineInErrorFile(sline, errFile);
                        // The next line must be read before continue, because the loop condition
                        // tests line; every rejection branch below does the same.
                        line = fis.readLine();
                        continue;
                    }
                    // At this point line holds "yyyyMMdd,HHmmss", so the text after the comma is
                    // the time. The default lenient parse accepts "20240305,250000" by rolling
                    // over into the next day, so this check rejects hours, minutes and seconds
                    // that are out of range.
                    if (!checkTime(line.substring(line.indexOf(',') + 1))) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgInvalidTimeFormat"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    // row1: getUniqueItem in pool
                    UniqueItem ui = null;
                    try {
                        // Looks up the ID code in the pool for the current business unit at the
                        // scan date.
                        ui = scanProcedures.getUniqueItemForPoolOutScan(session.getCurrentBusinessUnit().getID(), idCode, date);
                    } catch (NoDataFoundException ex) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgIDCodeNotFound"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    } catch (ScanException e) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, e.getMessage());
                        // A row whose message begins with the already-scanned text is reported in
                        // the log but not copied to the error file.
                        if (!e.getMessage().startsWith(res.getString("msgID_Code_was_scanned"))) {
                            writeLineInErrorFile(sline, errFile);
                        }
                        line = fis.readLine();
                        continue;
                    } catch (ServerArchipelException e) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, e.getMessage());
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    // row2: check scandate
                    if (ABSUtil.compareSQLDates(ui.getLastScanDate(), new java.sql.Date(date.getTime())) > 0) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgAfterThisScan"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    // row3: future date
                    if (ABSUtil.compareSQLDates(new java.sql.Date(date.getTime()), new java.sql.Date(System.currentTimeMillis())) > 0) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgFutureDate"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }

                    // row4: get the customer ID by customer number
                    long custID = 0;
                    try {
                        // Maps the customer number from the row to its customer ID. No match ends
                        // in ExhaustedResultSetException, which rejects only this row.
                        custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", custnr);
                    } catch (ExhaustedResultSetException e) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgCustomerNotExist"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    // row5a: check if customer is connected with this business unit
                    if (!pdCustomer.isCustomerDefaultOrProcessedBusinessUnit(custID, session.getCurrentBusinessUnit().getID())) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgCustomerNotThisBU"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    // row5b: check if customer is active during the date of the scan
                    if (!pdCustomer.isCustomerActive(custID, new java.sql.Date(date.getTime()))) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgCustomerNotActive"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    // row5c: check if barcode is customer related

                    if (ui.getRelatedCustomer() != null) {
                        Customer cust = pdCustomer.getCustomerRelatedInfo(custID);
                        if (cust == null || cust.getID() != ui.getRelatedCustomer().getID()) {
                            writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgIDCodeCustomerRelated"));
                            writeLineInErrorFile(sline, errFile);
                            line = fis.readLine();
                            continue;
                        }
                    }
                    // row6: check if customer has as product of the customer the product and size of the unique item
                    ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(date.getTime()), custID, ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod() == null ? 0 : ui.getFinishingMethod().getID());
                    if (plpc == null) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgProductSizeNotDefined"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    // row7: get departmentID
                    long departmentID = 0;
                    try {
                        // The department number is resolved only among the departments of the
                        // customer found above, so the same number under another customer does not
                        // match.
                        departmentID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "DEPARTMENTNUMBER", depnr, "CUSTOMER_ID", custID);
                    } catch (ExhaustedResultSetException e) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgDepartmentNotExist"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    Department dep = new Department(departmentID);
                    pdDepartment.loadInfo(dep);
                    // A department that exists but is inactive rejects the row.
                    if (!dep.isActive()) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgDepartmentNotActive"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }

                    long conspID = 0;
                    try {
                        // The consumption point number is resolved within the department found
                        // above, then loaded into a DistributionPoint for the booking.
                        conspID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", departmentID, "DISTRIBUTIONPOINTNUMBER", conspnr);
                    } catch (ExhaustedResultSetException e) {
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, res.getString("msgConsPointNotExist"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }

                    DistributionPoint dp = new DistributionPoint(conspID);
                    pdDistributionPoint.loadInfo(dp);

                    // All checks passed. Process the outscan.
                    try {
                        // Books the outscan with the row's date-time as both timestamp and date,
                        // the resolved distribution point and the finishing method from the
                        // product list entry. Any exception from the booking rejects only this row
                        // and is also sent to the exception log.
                        scanProcedures.processOutScanOnDeliveryNote(ui.getID(), null, true, custID, null, false, 2, false, new Timestamp(date.getTime()), new java.sql.Date(date.getTime()), dp, plpc.getFinishingMethod(), -1);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Process Import Outscan");
                        writeLineErrorOutscan(row, idCode, custnr, depnr, conspnr, date, e.getMessage());
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    line = fis.readLine();
                    // rowsImported counts only the rows that reach this point, so the error count
                    // below is row minus rowsImported; 10 rows read with 7 booked reports 3
                    // errors.
                    rowsImported++;
                }
                addToLog(res.getString("msgTotalNrRows") + " " + row);
                // The error count and error-file lines carry the error flag, so the progress
                // listener shows them as error messages.
                addToLog(res.getString("msgNrErrors") + " " + (row - rowsImported), true);
                addToLog(res.getString("msgErrorsAddedTo") + " " + "Outscan.err", true);
            }
        } catch (IOException | ServerArchipelException ex) {
            // An IOException or a ServerArchipelException that is not caught per row ends the
            // whole file, and the remaining rows are not read.
            ExceptionHandlerServer.handleWithLogOnly(ex, "Import Outscans");
            addToLog(res.getString("msgFailedToImportOutscans") + " " + ex.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (errFile != null) {
                    errFile.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Imports one inscan file the same way importOutscans does, but a row holds only the ID code,
     * date and time. The checks are the time, the unique item lookup, the last scan date and the
     * future date, and processInScan then books the row.
     */
    private void importInscans(String folderImport, String fileName, ScanProcedures scanProcedures) {
        BufferedReader fis = null;
        BufferedWriter errFile = null;
        try {
            File file = new File(folderImport + fileName);
            if (!file.canRead()) {
                addToLog(res.getString("msgCannotReadFile") + " " + file.getAbsolutePath());
                file = null;
                return;
            } else {
                // Prefix the file name with the date-time of the import
                Calendar cal = Calendar.getInstance();
                // Same yyMMddHHmm prefix as for outscans, taken from the clock at this moment.
                fileName = String.valueOf(cal.get(Calendar.YEAR)).substring(2) + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
                        + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE))) + fileName;
                File newFile = new File(folderImport + fileName);
                // rename the inscan file
                if (!file.renameTo(newFile)) {
                    addToLog(res.getString("msgCannotRenameFile") + " " + file.getAbsolutePath() + " " + "to" + " " + newFile.getAbsolutePath());
                    return;
                }
                // file renamed. Process the lines
                addToLog(res.getString("msgImportInscans"));
                addToLog("");
                addToLog(ABSUtil.rightPad(res.getString("Row"), 5, ' ') + ABSUtil.rightPad(res.getString("ID_Code"), 25, ' ') + ABSUtil.rightPad(res.getString("msgSPDateTime"), 20, ' ')
                        + ABSUtil.rightPad(res.getString("Message"), 40, ' '));
                addToLog(ABSUtil.rightPad("-", 121, '-'));
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd,HHmmss");

                // Open the import file
                fis = new BufferedReader(new InputStreamReader(new FileInputStream(folderImport + fileName), StandardCharsets.UTF_8));
                errFile = new BufferedWriter(new FileEncodingWriter((folderImport + "Inscan.err"), true));

                // Write header to the error file
                errFile.newLine();
                errFile.write(res.getString("msgImportInscans") + " " + new Timestamp(System.currentTimeMillis()));
                errFile.newLine();
                errFile.write("");
                // read the first line of the import file
                String line = fis.readLine();
                int row = 0;
                int rowsImported = 0;
                while (line != null && !line.equals("")) {
                    row++;
                    // A row here is idCode,yyyyMMdd,HHmmss. A missing comma makes substring throw,
                    // which rejects only this row.
                    String sline = line.substring(0); // a copy of the line before it is changed...
                    String idCode;
                    Date date;
                    try {
                        idCode = line.substring(0, line.indexOf(',')).trim();
                        line = line.substring(line.indexOf(',') + 1).trim();
                        date = df.parse(line);
                    } catch (RuntimeException | ParseException e) {
                        addToLog(ABSUtil.rightPad(row + "", 5, ' ') + SP + e.getMessage());
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    // As for outscans, line now holds the date and the time, and the time part
                    // must be exactly six digits within range.
                    if (!checkTime(line.substring(line.indexOf(',') + 1))) {
                        writeLineErrorInscan(row, idCode, date, res.getString("msgInvalidTimeFormat"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }

                    // row1: getUniqueItem
                    UniqueItem ui = null;
                    try {
                        // Unlike the outscan lookup, every exception is caught here, so any lookup
                        // failure rejects only this row. The already-scanned message again keeps
                        // the row out of the error file.
                        ui = scanProcedures.getUniqueItemForInScan(session.getCurrentBusinessUnit().getID(), idCode, null, null, true, date, -1l, -1l);
                    } catch (NoDataFoundException ex) {
                        writeLineErrorInscan(row, idCode, date, res.getString("msgIDCodeNotFound"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    } catch (Exception e) {
                        writeLineErrorInscan(row, idCode, date, e.getMessage());
                        if (!e.getMessage().startsWith(res.getString("msgID_Code_was_scanned"))) {
                            writeLineInErrorFile(sline, errFile);
                        }
                        line = fis.readLine();
                        continue;
                    }

                    // row2: check scandate
                    if (ABSUtil.compareSQLDates(ui.getLastScanDate(), new java.sql.Date(date.getTime())) > 0) {
                        writeLineErrorInscan(row, idCode, date, res.getString("msgAfterThisScan"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    } // row3: future date
                    else if (ABSUtil.compareSQLDates(new java.sql.Date(date.getTime()), new java.sql.Date(System.currentTimeMillis())) > 0) {
                        writeLineErrorInscan(row, idCode, date, res.getString("msgFutureDate"));
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }

                    // process the inscan
                    try {
                        // Books the inscan with the row's date-time. A failure is sent to the
                        // exception log and rejects only this row.
                        scanProcedures.processInScan(ui, null, true, null, new Timestamp(date.getTime()), true, null, null, 0);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Process Import Inscan");
                        writeLineErrorInscan(row, idCode, date, e.getMessage());
                        writeLineInErrorFile(sline, errFile);
                        line = fis.readLine();
                        continue;
                    }
                    line = fis.readLine();
                    rowsImported++;
                }
                addToLog(res.getString("msgTotalNrRows") + " " + row);
                addToLog(res.getString("msgNrErrors") + " " + (row - rowsImported), true);
                addToLog(res.getString("msgErrorsAddedTo") + " " + "Inscan.err", true);
            }
        } catch (IOException ex) {
            // Only an IOException is caught at this level; it ends the whole file and is reported
            // in the log.
            ExceptionHandlerServer.handleWithLogOnly(ex, "Import Inscans");
            addToLog(res.getString("msgFailedToImportInscans") + " " + ex.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (errFile != null) {
                    errFile.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * checks if the time is in the format HHMMSS
     */
    private boolean checkTime(String time) {
        // Exactly six characters are required, so "1407" or "1407000" fails at once.
        if (time.length() != 6) {
            return false;
        }
        try {
            int hh = Integer.parseInt(time.substring(0, 2));
            int mm = Integer.parseInt(time.substring(2, 4));
            int ss = Integer.parseInt(time.substring(4, 6));
            // parseInt accepts a sign, so "-10000" gives hh = -1, which the lower bound rejects.
            // "235960" passes the hour and minute checks but fails on ss = 60.
            if (hh < 0 || hh > 23) {
                return false;
            }
            if (mm < 0 || mm > 59) {
                return false;
            }
            if (ss < 0 || ss > 59) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Formats one rejected outscan row for the log as fixed-width columns that match the header:
     * row 5, ID code 25, customer 13, department 12, point 6, date-time 20, then the message. The
     * date uses the long date and time style of the session locale.
     */
    private void writeLineErrorOutscan(int row, String idCode, long custnr, long depnr, int conspnr, Date date, String message) {
        this.addToLog(ABSUtil.rightPad(row + "", 5, ' ') + ABSUtil.rightPad(idCode, 25, ' ') + ABSUtil.rightPad(custnr + "", 13, ' ')
                + ABSUtil.rightPad(depnr + "", 12, ' ') + ABSUtil.rightPad(conspnr + "", 6, ' ') + ABSUtil.rightPad(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale).format(date), 20, ' ')
                + ABSUtil.rightPad(SP + message, 40, ' '));
    }

    /**
     * Writes the raw row plus a line break. A write failure adds a log message instead of stopping
     * the import.
     */
    private void writeLineInErrorFile(String line, BufferedWriter errFile) {
        try {
            errFile.write(line);
            errFile.newLine();
        } catch (Exception ex) {
            addToLog(res.getString("msgErrorFile"));
        }
    }

    /**
     * Inscan counterpart of writeLineErrorOutscan, with only the row, ID code, date-time and
     * message columns, matching the inscan header.
     */
    private void writeLineErrorInscan(int row, String idCode, Date date, String message) {
        this.addToLog(ABSUtil.rightPad(row + "", 5, ' ') + ABSUtil.rightPad(idCode, 25, ' ') + ABSUtil.rightPad(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale).format(date), 20, ' ')
                + ABSUtil.rightPad(SP + message, 40, ' '));
    }

    /**
     * Sends a normal progress message.
     */
    private void addToLog(String s) {
        this.addToLog(s, false);
    }

    /**
     * Writes to the log file, then forwards the text to the listener, as an error message when
     * errorMsg is true and as a normal message otherwise. A failure only goes to the exception
     * log, so logging never stops an import; if the file write fails, the listener is not told.
     */
    private void addToLog(String s, boolean errorMsg) {
        try {
            this.log.write(s);
            if (errorMsg) {
                proxyPL.setErrorMessage(s);
            } else {
                proxyPL.setMessage(s);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorImportInOutScans"));
        }
    }

    /**
     * Log file writer
     */
    private class MyLogFile {

        /**
         * Writer for the log file, opened in the constructor and closed by close.
         */
        OutputStreamWriter log;

        /**
         * Creates the folder when it is not a directory yet; mkdir creates only the last level, so
         * the parent log folder must already exist. The file is opened with append false, so a
         * file of the same name is overwritten, and the timestamp in the name keeps runs apart.
         */
        public MyLogFile(String path, String fileName, boolean importInscans, boolean importOutscans) throws Exception {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            this.log = new OutputStreamWriter(new FileOutputStream(path + File.separator + fileName + ".log", false), StandardCharsets.UTF_8);
        }

        /**
         * Writes the start time, the user's name and the business unit as the first lines. It goes
         * through addToLog so these lines also reach the listener, which needs the outer log field
         * to be set already.
         */
        public void init() {
            ImportInOutScans.this.addToLog(res.getString("msgStartedAt") + " " + new Timestamp(System.currentTimeMillis()));
            ImportInOutScans.this.addToLog(res.getString("msgStartedBy") + " " + session.getSysUserProfile().getName());
            ImportInOutScans.this.addToLog(res.getString("msgBusinessUnit") + " " + session.getCurrentBusinessUnit().getCode() + " " + session.getCurrentBusinessUnit().getDescription());
        }

        /**
         * Each line ends with CRLF and is flushed at once, so the file holds every line written up
         * to a failure.
         */
        public void write(String s) throws IOException {
            this.log.write(s);
            this.log.write("\r\n"); // CRLF line break in the output file
            this.log.flush();
        }

        public void close() throws IOException {
            this.log.flush();
            this.log.close();
        }
    }
}
