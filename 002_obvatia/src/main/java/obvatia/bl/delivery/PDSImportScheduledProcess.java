/*
 * Imports delivery results for routes from text files in a plant-configured folder, together with
 * BMP signature images whose names start with a delivery note number. Each data file holds one
 * TRIP record, followed by RCHDR stop records, RCPOS product records and RCUNP records. importPDS
 * lists and sorts the files and renames each to an .ABS working name. It runs
 * displayRouteInformation and processImportFile, then moves the file and its flagged signatures to
 * a Done or Error subfolder and commits or rolls back. The record handlers share state through
 * instance fields: a stop record sets the current delivery note that later product and RCUNP
 * records are checked against, and product records build up delivered and returned quantities.
 * After the last line, updatesForRouteControl applies those quantities. initialize must run before
 * importPDS.
 */
package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDPackingNoteLinePerDelScheme;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductSize;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.InternalImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Time;
import java.text.Collator;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, which matters because all per-run, per-file
 * and per-record state lives in instance fields.
 */
@Service
@Scope("prototype")
public class PDSImportScheduledProcess implements MethodObject {

    /**
     * Captured when the instance is built; used for the language of the plant description and for
     * the user ID in unique-constraint messages.
     */
    private Session session = AppServer.getCurrentSession();
    private Plant plant;
    private PlantProcess plantProcess;
    /**
     * Static but assigned in initialize, so every instance shares the last bundle loaded and
     * nothing can be logged before initialize runs.
     */
    private static ABSResourceBundle res;
    private static final String CRLF = "\r\n";
    private static final String TAB = "\t";
    private static final String DOUBLETAB = "\t\t";
    private static final String SPACE = " ";
    private static final String LOG_FILENAME = "ImportPDS";
    private static final String LINES = "--------------------------------------------------------------------";
    /**
     * The first line of a data file must carry this identifier; the three identifiers below are
     * dispatched line by line in processImportFile.
     */
    private static final String TRIP_RECORD = "TRIP";
    private static final String RCHDR_RECORD = "RCHDR";
    private static final String RCPOS_RECORD = "RCPOS";
    private static final String RCUNP_RECORD = "RCUNP";
    /**
     * Charset used to read the import files
     */
    private Charset utf8Charset;
    /**
     * Parses the second token of a data file name; it is used with a ParsePosition, so a token
     * that does not match gives null instead of throwing.
     */
    private static final SimpleDateFormat dtFormat = new SimpleDateFormat("yyMMddHHmmSS");
    /**
     * Timestamp format for the start and end rows of the log.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    /**
     * Formats the date from the file name in the route header row.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Format of the 8-character date field in the TRIP record.
     */
    private static final SimpleDateFormat dfForField = new SimpleDateFormat("yyyyMMdd");
    /**
     * Format of the 6-character arrival and departure times in RCHDR records.
     */
    private static final SimpleDateFormat fieldTimeFormat = new SimpleDateFormat("HHmmss");
    /**
     * Used only by dateTimeField for 12-character values.
     */
    private static final SimpleDateFormat fieldDateTimeFormat = new SimpleDateFormat("ddMMyyHHmmss");
    //persistence managers
    private IPDRouteControl pdRouteControl;
    private IPDEmployee pdEmployee;
    private IPDStop pdStop;
    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDPackingNoteLinePerDelScheme pdPackingNoteLinePerDelScheme;
    private IPDCustomer pdCustomer;
    private IPDProduct pdProduct;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDSoilCount pdSoilCount;
    private IPDSoilCountLine pdSoilCountLine;
    private IPDProductSize pdProductSize;
    private IPDProductFinishingMethod pdProductFinishingMethod;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDeliveryPoint pdDeliveryPoint;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDRoute pdRoute;
    private IPDPlant pdPlant;

    // members necessary for read the import filename
    private long routeNumberFromFileName;
    /**
     * Set for each data file from its second name token; it is only shown in the route header.
     */
    private Date dateTimeFromFileName;
    /**
     * Signature files, sorted by name so that getImagePosForNoteNumber can binary-search them by
     * the note number prefix.
     */
    private File[] bmpToProcess;
    /**
     * Parallel to bmpToProcess: processStopLine sets an entry when a stop names that note, and
     * moveSignatures moves flagged files and clears the flags.
     */
    private boolean[] haveToMove;
    /**
     * 1-based line number in the current data file, printed at the start of each log row.
     */
    private int crtLine;
    /**
     * Trimmed, upper-cased record identifier of the current line, printed in error rows.
     */
    private String fieldIdentifier;
    /**
     * en_US collator used for equality tests on record identifiers and the customer name.
     */
    private Collator myCollator;
    /**
     * Delivery notes whose stop received a reason code; cleared at the start of each data file.
     */
    private ArrayList pnDontProcess;
    /**
     * Maps a packing note line ID (Long) to a map from delivery scheme ID (Long, -1 when the
     * record had none) to a pick-up quantity (Integer). processProductLine fills it for straight
     * even exchange lines and updatesForRouteControl consumes it. It is created in initialize and
     * not cleared per file; an entry is removed only when it is applied.
     */
    private HashMap allReturnedQtys;
    //members for each imported file/route
    private RouteControl routeControl;
    /**
     * Route ID resolved in displayRouteInformation for the header.
     */
    private long routeID = -1;
    /**
     * Route control ID read from the TRIP record; every RCHDR record must name the same ID.
     */
    private long routeControlID = -1;
    private long driverNumber = -1;
    private java.sql.Date drivingDate = null;
    private double startMilage = 0;
    private double endMilage = 0;
    //members for STOP record
    private PackingNote deliveryNote;
    /**
     * Overwritten by every stop, product and RCUNP record and printed in each log row.
     */
    private long deliveryNoteNumber;
    private long stopRouteControlID;
    private int stopNumber;
    /**
     * Reason code text of the last stop; when it is non-empty, processProductLine writes no
     * delivered quantities.
     */
    private String reasonNoService;
    private Time timeArrival;
    private Time timeDeparture;
    private String gpsTime;
    private String gpsWidth;
    private String gpsLength;
    private String nameOfCustomer;
    /**
     * Turns on the detailed per-record and per-delivery log rows.
     */
    private boolean logEnabled;

    //members for POSITION record
    private long pnlID;
    /**
     * Delivery scheme taken from characters 11 to 18 of the RCPOS key, or -1 when the key is 10
     * characters or shorter.
     */
    private long delSchemeID;
    private String productCode;
    private int delQty;
    private int pickUpQty;
    /**
     * sumDeliveredQty, prevPnlID and haveToUpdate keep a running delivered total for consecutive
     * RCPOS records of the same packing note line; checkPnlIdAndUpdate writes it when the line
     * changes and at the end of the file.
     */
    private int sumDeliveredQty;
    private long prevPnlID;
    private boolean haveToUpdate;
    //members for UNMAPPED record
    private int soilCount;

    /**
     * Must run before importPDS: it sets the plant, the resource bundle, the collator, the map of
     * returned quantities and the charset for data files. The charset name comes from system
     * setting 7, so it is not necessarily UTF-8.
     */
    public void initialize(final PlantProcess process, boolean logEnabled) throws Exception {
        plant = process.getPlant();
        plantProcess = process;
        allReturnedQtys = new HashMap();
        this.logEnabled = logEnabled;
        res = ABSResourceBundle.getBundle("ImportPDS_Res");
        String charsetName = ABSUtil.getCharsetForSystemSetting(7);
        utf8Charset = Charset.forName(charsetName);
        myCollator = Collator.getInstance(new Locale("en", "US"));
    }

    /*
     * checkFolder method creates folder if not exists and checks if is there
     */
    private void checkFolder(String folderName, FileWriter logProcessing) throws ServerArchipelException {
        // makeFolder creates the folder if needed and checkFolderExists throws
        // FileNotFoundException if it is still absent. In that case the log is written, closed,
        // and the failure is raised as a ServerArchipelException.
        HelperTools.makeFolder(folderName);
        try {
            ABSUtil.checkFolderExists(folderName);
        } catch (FileNotFoundException fnfe) {
            showMessage(logProcessing, res.getString("msgErrCreatingDir") + SPACE + folderName);
            closeLog(logProcessing);
            throw new ServerArchipelException(res.getString("msgErrCreatingDir") + SPACE + folderName);
        }
    }

    /*
     * printTimeMsg method receives a string message like
     "Start Time" or "End Time" and add the current date/time
     */
    private void printTimeMsg(FileWriter logProcessing, String mess) {
        // Appends the current time, formatted with the shared sdf pattern, to the given label.
        String dateText = sdf.format(Calendar.getInstance().getTime());
        showMessage(logProcessing, mess + SPACE + dateText);
    }

    /*
     * getExtensionFromFileName returns the upper case extension of a file name
     */
    private String getExtensionFromFileName(String fileName) {
        // Returns "" when there is no dot, the dot is the first character, or it is the last
        // character. For example "x.bmp" has its dot at index 1 and gives "BMP", while ".bmp" and
        // "x." both give "".
        String ext = "";
        int i = fileName.lastIndexOf('.');
        if (i > 0 && i < fileName.length() - 1) {
            ext = fileName.substring(i + 1).toUpperCase();
        }
        return ext;
    }

    /**
     * Only flagged files are moved; any file of the same name in the target is deleted first so
     * renameTo can succeed. Clearing the flag stops the next data file from moving the same image
     * again, and unflagged images stay in the import folder.
     */
    private void moveSignatures(File dir) {
        for (int i = 0; i < bmpToProcess.length; i++) {
            if (haveToMove[i]) {
                File dest = new File(dir, bmpToProcess[i].getName());
                dest.delete();
                bmpToProcess[i].renameTo(dest);
                haveToMove[i] = false;
            }
        }
    }

    /*
     * Check if the RC is from this plant or another
     */
    private RouteControl isRouteControlFromThisPlant(long routeNumberFromFileName) {
        // Loads a route control using the number from the file name as its ID and keeps it in the
        // routeControl field. If loading fails, the exception is only logged and the unloaded
        // object is returned, so the file is still processed.
        routeControl = new RouteControl(routeNumberFromFileName);
        try {
            pdRouteControl.loadInfo(routeControl);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return routeControl;
        }
        // Returns null only when both plants are known and their IDs differ; importPDS then leaves
        // the file in the import folder.
        if (routeControl.getPlant() != null
                && plantProcess != null
                && routeControl.getPlant().getID() != plantProcess.getPlant().getID()) {
            return null;
        }
        return routeControl;
    }

    /**
     * This is the main method of ImportPDS process. This method is involved in
     * the whole work of import process. In this matter this method is reading
     * the import folder.
     *
     * @throws ServerArchipelException
     */
    public void importPDS() throws ServerArchipelException {
        FileWriter log = null;
        String folderExportOk = "Done";
        String folderExportError = "Error";
        File dirOk = null;
        File dirErr = null;

        File dest = null; // used to move the imported file in Done/Error

        // A new list for each run; processImportFile clears it again for each file.
        pnDontProcess = new ArrayList();
        StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);

        try {
            // define here the log file
            try {
                // If the log cannot be created, log stays null and every showMessage call does
                // nothing.
                log = new FileEncodingWriter(createLogFile(LOG_FILENAME));
            } catch (Exception fileEx) {
                ExceptionHandlerServer.handleWithLogOnly(fileEx, "");
            }
            if (logEnabled) {
                showMessage(log, "Extra logging enabled.");
            }
            // verify if the import folders are created (import folder, Done and Error)
            String dirPath = "";
            try {
                // The import folder comes from the plant setting IMPDIRPDS. A failed read is
                // logged and treated like an empty value, which raises an exception that ends the
                // run in the catch below.
                dirPath = AppServer.getInstance().getStringSettingValue(plant, "IMPDIRPDS");

            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "IMPDIRPDS");
                dirPath = null;
            }

            if (dirPath == null || dirPath.trim().equals("")) {
                throw new ServerArchipelException(res.getString("msgNoExpDirectory"));
            }
            checkFolder(dirPath, log);
            // Done and Error subfolders of the import folder receive the processed data files and
            // signatures.
            String dirPathOk = dirPath + File.separator + folderExportOk;
            String dirPathError = dirPath + File.separator + folderExportError;
            checkFolder(dirPathOk, log);
            checkFolder(dirPathError, log);
            dirOk = new File(dirPathOk);
            dirErr = new File(dirPathError);
            File folderWithImports = new File(dirPath);

            // retrieve all bmp files that need to be processed
            bmpToProcess = folderWithImports.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName().toLowerCase();
                    String ext = getExtensionFromFileName(fileName);
                    // Make sure the file name starts with a number
                    int pos = fileName.indexOf("-");
                    boolean startWithNumber = (pos > 0);
                    if (startWithNumber) {
                        try {
                            Long.parseLong(fileName.substring(0, pos));
                        } catch (NumberFormatException ex) {
                            startWithNumber = false;
                        }
                    }
                    return (pathname.isFile() && startWithNumber
                            && fileName.length() == 27 && ext.equals("BMP"));
                }
            });
            // File order is by path name, so the binary search by numeric note number only lines
            // up when the numeric prefixes have the same number of digits.
            Arrays.sort(bmpToProcess);
            haveToMove = new boolean[bmpToProcess.length];
            for (int i = 0; i < haveToMove.length; i++) {
                haveToMove[i] = false;
            }
            // retrieve all files that have no extension, from import folder
            File[] filesToProcess = folderWithImports.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName().toLowerCase();
                    return (pathname.isFile()
                            && !fileName.contains(".")
                            && fileName.contains("-")
                            && fileName.length() == 23);
                }
            });
            // Files are imported one at a time in name order, each in its own transaction.
            Arrays.sort(filesToProcess);

            showMessage(log, res.getString("msgTitle"));
            printTimeMsg(log, res.getString("msgStartDateTime"));
            showMessage(log, "");
            if (filesToProcess == null || filesToProcess.length <= 0) {
                showMessage(log, res.getString("msgNoFilesToImport"));
            } else {
                for (int k = 0; k < filesToProcess.length; k++) {
                    /**
                     * extract routeID here we get the routeNumber from the
                     * import file name
                     */
                    StringTokenizer tokenizer = new StringTokenizer(filesToProcess[k].getName(), "-", false);
                    // The first token is the route number and the second the date and time. A name
                    // without a numeric first token or a valid date and time is left in the folder.
                    try {
                        routeNumberFromFileName = Long.parseLong(tokenizer.nextToken());
                    } catch (NumberFormatException ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, "");
                        continue;
                    }
                    // A name with a numeric first token but an unparsable date-time token is left
                    // in the import folder without a log row.
                    dateTimeFromFileName = dtFormat.parse(tokenizer.nextToken(), new ParsePosition(0));
                    if (dateTimeFromFileName == null) {
                        continue;
                    }

                    // A null result means the route control belongs to another plant; such a file
                    // is not touched.
                    RouteControl rc = this.isRouteControlFromThisPlant(this.routeNumberFromFileName);
                    if (rc != null) {
                        // A file that is neither readable nor writable is left in place.
                        if (filesToProcess[k].canWrite() || filesToProcess[k].canRead()) {
                            // Rename the file with the ABS extension while it is being processed
                            File newF = new File(filesToProcess[k].getPath() + ".ABS");
                            boolean success = false;
                            try {
                                // Removes any leftover .ABS file of the same name so the rename
                                // can succeed; if the rename fails, the file stays unchanged and
                                // is skipped.
                                newF.delete();
                                success = filesToProcess[k].renameTo(newF);
                            } catch (SecurityException e) {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                                success = false;
                            }
                            if (success) {
                                // import process
                                showMessage(log, res.getString("msgImportFile") + SPACE + filesToProcess[k].getName());
                                // Short-circuit: if the route cannot be resolved, the file goes to
                                // Error without its lines being read.
                                if (displayRouteInformation(log)
                                        && processImportFile(log, newF, straightEvenReturnProcessing)) {
                                    //move file to Done folder
                                    dest = new File(dirOk, filesToProcess[k].getName());
                                    dest.delete();
                                    newF.renameTo(dest);
                                    moveSignatures(dirOk);
                                    // Status 2 is written on the route control found from the file
                                    // name, inside the same transaction as the imported records,
                                    // just before the commit.
                                    pdRouteControl.updateColumn("routecontrol", "pocketpcstatus", rc.getID(), Integer.valueOf(2));
                                    Transaction.commit();
                                } else { // import error so move file to Error folder
                                    dest = new File(dirErr, filesToProcess[k].getName());
                                    dest.delete();
                                    newF.renameTo(dest);
                                    moveSignatures(dirErr);
                                    // Rolls back the database changes made for this file, while
                                    // the file and its flagged signatures are still moved to
                                    // Error.
                                    Transaction.rollback();
                                }
                                showMessage(log, "");
                            }
                        }
                    }

                }
            }
        } catch (ServerArchipelException ex) {
            // Only ServerArchipelException is handled here, which stops the run at that point;
            // other exceptions leave the method after the finally block.
            Transaction.rollback();
            showMessage(log, ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        } finally {
            // Runs on every exit so the end time is written and the log is closed.
            try {
                showMessage(log, "");
                printTimeMsg(log, res.getString("msgEndDateTime"));
                closeLog(log);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
    }

    /**
     * This method displays the information about route loaded in import file.
     * In the case of some error on displaying the route it is showing an error
     * that route not found.
     *
     * @param log
     * @return false if the route could not be loaded
     */
    private boolean displayRouteInformation(FileWriter log) {
        // Resolves the route through the routecontrol table from the number in the file name, then
        // loads the route and its plant. Any failure logs "route number not found" and returns
        // false, which sends the file to Error.
        Route route = null;
        try {
            routeID = HelperService.getIDByCode("routecontrol", "routecontrol_id",
                    "route_id", Long.valueOf(this.routeNumberFromFileName));
            route = new Route(routeID);
            pdRoute.loadInfo(route);
            pdPlant.loadInfo(route.getPlant());
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            showMessage(log, res.getString("msgRouteNumberNotFound"));
            return false;
        }
        // The plant description may be missing for the session language, in which case only the
        // plant code is shown.
        DescriptionObject descObj = route.getPlant().getDescription(session.getCurrentLanguage());
        showMessage(log, res.getString("msgRoute") + SPACE + route.getRouteNumber() + SPACE
                + res.getString("msgDrivingDate") + SPACE + df.format(this.dateTimeFromFileName));
        showMessage(log, res.getString("msgPlant") + route.getPlant().getCode() + SPACE
                + (descObj != null ? descObj.getDescription() : ""));
        showMessage(log, "");
        // Column header for the per-line rows that showMessage and showErrorInLog write later.
        showMessage(log, res.getString("msgRow") + TAB
                + res.getString("msgIdentifier") + TAB
                + res.getString("msgDeliveryNoteNo") + TAB
                + res.getString("msgRemark") + TAB);
        showMessage(log, LINES);
        return true;
    }

    /**
     * Returns null on success or an error message, which processImportFile logs before failing the
     * file. fields ends with the " " that processImportFile appends, so fields.length - 1 == 6
     * means the identifier plus exactly five values.
     */
    private String processRoute(String fields[], FileWriter log) throws Exception {
        if (!myCollator.equals(fields[0], TRIP_RECORD)) {
            // first record must be TRIP
            return res.getString("msgNotTRIPRec");
        }
        if (fields.length - 1 != 6) {
            return res.getString("msgLineNotOk");
        }
        try {
            // Width limits: route control ID up to 10 characters, driver number up to 8, date
            // exactly 8 (yyyyMMdd), mileages up to 6 characters each.
            routeControlID = longField(fields[1], 10);
            driverNumber = longField(fields[2], 8);
            drivingDate = dateField(fields[3]);
            startMilage = doubleField(fields[4], 6);
            endMilage = doubleField(fields[5], 6);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return res.getString("msgFormatError") + SPACE + ex.getMessage();
        }

        // update RouteControl and write to database
        routeControl = new RouteControl(routeControlID);
        try {
            pdRouteControl.loadInfo(routeControl);
            pdRoute.loadInfo(routeControl.getRoute());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return res.getString("msgRouteNotFound");
        }
        // The driver number is applied only when an employee with that number exists in the route
        // control's plant; otherwise the stored driver is kept.
        boolean existsDriver = pdEmployee.existsEmployeeForNumberAndPlant(driverNumber, routeControl.getPlant().getID());
        if (existsDriver) {
            routeControl.getDriver().setEmployeeNumber(driverNumber);
        }
        routeControl.setDrivingDate(drivingDate);
        routeControl.setStartMileage(startMilage);
        routeControl.setEndMileage(endMilage);
        // The return date equals the driving date when a return time exists and
        // compareTimes(start, return) is zero or less. Otherwise, including when the return time
        // is null, it is the driving date plus one day.
        if (routeControl.getReturnTime() != null
                && ABSUtil.compareTimes(routeControl.getStartTime(), routeControl.getReturnTime()) <= 0) {
            routeControl.setReturnDate(drivingDate);
        } else {
            routeControl.setReturnDate(ABSUtil.getDatePlusDays(routeControl.getDrivingDate(), 1));
        }
        // A unique-constraint failure returns a message with the route ID, driving date and system
        // user ID; any other store failure returns its message.
        try {
            pdRouteControl.store(routeControl);
        } catch (UniqueConstrainedException e) {
            return e.getMessage() + " Route_number : " + routeControl.getRoute().getID() + "Date : "
                    + routeControl.getDrivingDate() + "SystemUser : " + session.getSysUserProfile().getID() + "\n" + e.getOriginalMessage();
        } catch (Exception ex) {
            return ex.getMessage();
        }
        return null; // no error
    }

    /**
     * Round the time to the nearest minute
     */
    private Time roundToMinutes(Time source) {
        // Null passes through. The time is truncated to the minute and rounded up from 30 seconds:
        // 10:15:29 becomes 10:15:00 and 10:15:30 becomes 10:16:00.
        if (source == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(source);
        int sec = cal.get(Calendar.SECOND);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (sec >= 30) {
            cal.add(Calendar.MINUTE, 1);
        }
        return new Time(cal.getTimeInMillis());
    }

    /**
     * transform file into internalImage
     *
     * @param currentBmpNo index of the file in bmpToProcess
     * @return
     * @throws Exception
     */
    private InternalImage getImageFromFile(int currentBmpNo) throws Exception {
        // Reads the whole signature file into a buffer sized by the file length and wraps it, with
        // that size, in an InternalImage.
        File file = new File(bmpToProcess[currentBmpNo].getPath());
        FileInputStream fis = null;
        InternalImage image = null;
        try {
            fis = new FileInputStream(file);
            byte[] buff = new byte[(int) file.length()];
            fis.read(buff);
            image = new InternalImage();
            // set internal image size and data
            image.setInternalImageSize(buff.length);
            image.setInternalImageData(buff);
        } finally {
            fis.close();
        }
        return image;
    }

    // Binary search over the sorted signature files by the note number in the file name
    private int getImagePosForNoteNumber(long noteNumber) {

        // Each probe parses the digits before the first '-' of the file name at mid. For example,
        // with prefixes 100, 205 and 310, a search for 205 checks index 1 first and returns it. It
        // returns -1 when no file matches or the array is empty.
        int start = 0;
        int end = bmpToProcess.length - 1;
        int position = -1;
        long currentBmpNoteNumber = -1;

        while (start <= end && position == -1) {
            int mid = start + (end - start) / 2;
            String fileName = bmpToProcess[mid].getName();
            currentBmpNoteNumber = Long.parseLong(fileName.substring(0, fileName.indexOf("-")));
            if (noteNumber < currentBmpNoteNumber) {
                end = mid - 1;
            } else if (noteNumber > currentBmpNoteNumber) {
                start = mid + 1;
            } else {
                position = mid;
            }
        }
        return position;
    }

    /**
     * Allows at most 14 entries before the appended " ", that is the identifier and up to 13
     * values. Fields 1 to 3 and 5 to 11 are read and field 4 is ignored; a shorter line fails
     * inside the try below and is reported as a format error.
     */
    private String processStopLine(FileWriter log, String[] fields) throws Exception {
        if (fields.length - 1 > 14) {
            return res.getString("msgLineNotOk");
        }
        // Cleared before parsing so that any early return leaves no current note for the RCPOS and
        // RCUNP records that follow.
        deliveryNote = null;
        int idxBmpFile;
        try {
            deliveryNoteNumber = longField(fields[1], 16);
            stopRouteControlID = longField(fields[2], 10);
            stopNumber = intField(fields[3], 4);
            reasonNoService = stringField(fields[5], 1);
            timeArrival = timeField(fields[6]);
            timeDeparture = timeField(fields[7]);
            gpsTime = stringField(fields[8], 12);
            gpsWidth = stringField(fields[9], 12);
            gpsLength = stringField(fields[10], 12);
            nameOfCustomer = stringField(fields[11], 30);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return res.getString("msgFormatError") + SPACE + ex.getMessage();
        }
        // The signature is flagged for moving as soon as the note number parses, even if the stop
        // fails later.
        idxBmpFile = this.getImagePosForNoteNumber(deliveryNoteNumber);
        if (idxBmpFile > -1) {
            haveToMove[idxBmpFile] = true;
        }
        long reasonCodeID = -1;
        Stop stop = null;
        long delivNoteID = -1;
        try {
            // The note number must exist in the packingnote table; otherwise the stop is an error
            // row.
            delivNoteID = HelperService.getIDByCode("packingnote", "notenumber", "packingnote_id", Long.valueOf(deliveryNoteNumber));
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return res.getString("msgNoteNotFound");
        }
        // A stop for a different route control than the TRIP record is rejected.
        if (stopRouteControlID != routeControlID) {
            return res.getString("msgRouteControlDif");
        }
        deliveryNote = new PackingNote(delivNoteID);
        pdPackingNote.loadInfo(deliveryNote);
        pdDistributionPoint.loadInfo(deliveryNote.getDistributionPoint());
        pdDeliveryPoint.loadInfo(deliveryNote.getDistributionPoint().getDeliveryPoint());
        // A different stop number is only reported in the log; the stored stop number is not
        // changed.
        boolean stopNumberChanged = (deliveryNote.getStopNumber() != stopNumber);
        if (stopNumberChanged) {
            showMessage(log, res.getString("msgStopNumber") + SPACE + deliveryNote.getStopNumber() + SPACE
                    + res.getString("msgWasChangedInto") + SPACE + stopNumber + SPACE + res.getString("msgOriginalChanged"));
        }
        // Stop times, reason code and signature are written only when the note is linked to a
        // stop; otherwise the record still counts as imported.
        if (deliveryNote.getStop() != null) {
            reasonCodeID = -1;
            // An unknown reason code is logged, and the stop is stored without a reason.
            if (reasonNoService != null && reasonNoService.length() > 0) {
                try {
                    reasonCodeID = HelperService.getIDByCode("reasoncode", "code", "reasoncode_id", reasonNoService);
                    showMessage(log, res.getString("msgReasonCode") + SPACE + reasonNoService);
                } catch (Exception e) {
                    reasonCodeID = -1;
                    showErrorInLog(log, res.getString("msgReasonNotFound"));
                }
            }
            stop = new Stop(deliveryNote.getStop().getID());
            pdStop.loadInfo(stop);
            stop.setArrivalTime(roundToMinutes(timeArrival));
            stop.setDepartureTime(roundToMinutes(timeDeparture));
            // A reason code found with an ID above zero is set on the stop, and the note is
            // recorded in pnDontProcess.
            if (reasonCodeID > 0) {
                stop.setReasonCode(new ReasonCode(reasonCodeID));
                pnDontProcess.add(deliveryNote);
            }
            pdStop.store(stop);
            pdCustomer.loadInfo(stop.getCustomer());
            DeliverySignature delivSig = new DeliverySignature();
            delivSig.setStop(stop);
            delivSig.setGpsTime(gpsTime);
            delivSig.setGpsWidth(gpsWidth);
            delivSig.setGpsLength(gpsLength);
            delivSig.setPersonIdentification(nameOfCustomer);
            // For customers that require a signature, a blank name or a missing image is only
            // logged; the signature row is created in every case.
            if (stop.getCustomer().isSignatureRequired()) {
                if (nameOfCustomer == null || myCollator.equals(nameOfCustomer.trim(), "")) {
                    showErrorInLog(log, res.getString("msgNoSignatureName"));
                }
                if (idxBmpFile > -1) {
                    delivSig.setSignature(getImageFromFile(idxBmpFile));
                } else {
                    showErrorInLog(log, res.getString("msgNoSignature"));
                }
            }
            // store the stop signature
            pdStop.createStopSignature(delivSig);
        }
        return null; // no error
    }

    private void checkPnlIdAndUpdate(long pnlID) throws Exception {
        try {
            if (pnlID != prevPnlID) {
                if (haveToUpdate && prevPnlID != -1) {
                    pdPackingNoteLine.updateColumn("packingnoteline", "deliveredamount", prevPnlID, Integer.valueOf(sumDeliveredQty));
                }
                prevPnlID = pnlID;
                sumDeliveredQty = 0;
                haveToUpdate = false;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Needs exactly nine entries before the appended " ", that is the identifier and eight values;
     * fields 1 to 5 are read.
     */
    private String processProductLine(FileWriter log, String[] fields) throws Exception {
        if (fields.length - 1 != 9) {
            return res.getString("msgLineNotOk");
        }
        String pnlAndSchemeKey;
        PackingNoteLinePerDelScheme pnlds;
        try {
            deliveryNoteNumber = longField(fields[1], 16);
            pnlAndSchemeKey = stringField(fields[2], 18);
            if (pnlAndSchemeKey.length() > 10) {
                pnlID = longField(pnlAndSchemeKey.substring(0, 10), 10);
                delSchemeID = longField(pnlAndSchemeKey.substring(10, 18), 8);
            } else {
                pnlID = longField(pnlAndSchemeKey.substring(0, pnlAndSchemeKey.length()), 10);
                delSchemeID = -1;
            }
            productCode = stringField(fields[3], 18);
            delQty = intField(fields[4], 5);
            pickUpQty = intField(fields[5], 5);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return res.getString("msgFormatError") + SPACE + ex.getMessage();
        }
        // Without a current note from a successful stop, the record is counted as an error with
        // the skipping message.
        if (deliveryNote == null) {
            return res.getString("msgSkipping");
        }
        try {
            // Only checks that the note number exists; the ID found is not used.
            HelperService.getIDByCode("packingnote", "notenumber", "packingnote_id", Long.valueOf(deliveryNoteNumber));
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return res.getString("msgNoteNotFound");
        }
        // The record must belong to the note of the last stop.
        if (deliveryNoteNumber != deliveryNote.getNoteNumber()) {
            return res.getString("msgNoteDiffers");
        }
        // Must run before this record adds to the sum, so the previous line's total is written
        // under its own ID.
        checkPnlIdAndUpdate(pnlID);
        PackingNoteLine pnl = new PackingNoteLine(pnlID);
        try {
            pdPackingNoteLine.load(pnl);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return res.getString("msgPNLNotFound");
        }
        // The packing note line must belong to the current note.
        if (deliveryNote.getID() != pnl.getPackingNote().getID()) {
            return res.getString("msgPNLDiffers");
        }
        pnlds = null;

        // Looks up the customer's product list entry for the note's delivery date, customer,
        // product, size and finishing method of this line.
        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
                deliveryNote.getDeliveryDate(),
                deliveryNote.getDistributionPoint().getDeliveryPoint().getCustomer().getID(),
                pnl.getProduct().getID(),
                pnl.getSizeDefinition().getID(),
                pnl.getFinishingMethod().getID(), -1, true, true);
        // Delivered quantities are written only when the stop had no reason code.
        if (reasonNoService == null || reasonNoService.length() <= 0) {
            // For straight even exchange, a record with a scheme sets that scheme row's delivered
            // quantity, and a record without one adds to deliveredamountnopickup. Both cases add
            // to the running sum that checkPnlIdAndUpdate later writes to deliveredamount.
            if (plpc != null && plpc.isStraightEvenExchange()) {
                //update DeliveredQty from PNLinePerDelScheme and PNLine.DeliveredAmount
                if (delSchemeID != -1) {
                    pnlds = new PackingNoteLinePerDelScheme();
                    pnlds.setPackingNoteLine(pnl);
                    pnlds.setDeliveryScheme(new DeliveryScheme(delSchemeID));
                    try {
                        pdPackingNoteLinePerDelScheme.load(pnlds);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "");
                        return res.getString("msgPNLDSNotFound");
                    }
                    pnlds.setDeliveredQty(delQty);
                    pdPackingNoteLinePerDelScheme.store(pnlds);
                } else {
                    pnl.setDeliveredAmountNoPickup(pnl.getDeliveredAmountNoPickup() + delQty);
                    pdPackingNoteLine.updateColumn("packingnoteline", "deliveredamountnopickup", pnlID, Integer.valueOf(pnl.getDeliveredAmountNoPickup()));

                }
                sumDeliveredQty += delQty;
                haveToUpdate = true;
            } else {

                // Other lines, including those with no product list entry, have deliveredamount
                // overwritten with this record's quantity.
                pdPackingNoteLine.updateColumn("packingnoteline", "deliveredamount", pnlID, Integer.valueOf(delQty));

            }
        }
        if (logEnabled) {
            showMessage(log, "\t"
                    + "PN=" + deliveryNoteNumber
                    + " pnlID=" + pnlID
                    + " dsID=" + delSchemeID
                    + " dQty=" + delQty
                    + " pQty=" + pickUpQty
                    + " dt=" + deliveryNote.getDeliveryDate()
                    + " cuID=" + deliveryNote.getDistributionPoint().getDeliveryPoint().getCustomer().getID()
                    + " prID=" + pnl.getProduct().getID()
                    + " szID=" + pnl.getSizeDefinition().getID()
                    + " fmID=" + pnl.getFinishingMethod().getID()
                    + " plpcID=" + (plpc != null ? plpc.getID() : "-1")
                    + " plpcSER=" + (plpc != null ? plpc.isStraightEvenExchange() : "."));
        }
        // Pick-ups are handled only when a product list entry exists. A normal entry adds to a
        // soil count for the driving date, while a straight even exchange entry stores the
        // quantity for updatesForRouteControl.
        if (plpc != null) {
            if (!plpc.isStraightEvenExchange()) {
                SoilCount sc = new SoilCount();
                sc.setProcessBusinessUnit(deliveryNote.getProcessBU());
                sc.setDistributionPoint(deliveryNote.getDistributionPoint());
                sc.setCountDate(routeControl.getDrivingDate());
                // getUnique returns an ID above zero when a soil count for the same business unit,
                // distribution point and date exists; otherwise a new one is created.
                long scID = pdSoilCount.getUnique(sc);
                if (scID <= 0) {
                    pdSoilCount.create(sc);
                } else {
                    sc.setID(scID);
                    pdSoilCount.load(sc);
                }
                SoilCountLine scl = new SoilCountLine();
                scl.setSoilCount(sc);
                scl.setProduct(pnl.getProduct());
                scl.setSizeDefinition(pnl.getSizeDefinition());
                scl.setFinishingMethod(pnl.getFinishingMethod());
                scl.setUnrelatedLoan(false);
                scl.setCountKeyPad(pickUpQty);
                scl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                // A new soil line starts with the key-pad count equal to this pick-up. An existing
                // line adds the pick-up to its key-pad count, where -999 counts as 0: 4 plus 3
                // gives 7, and -999 plus 3 gives 3. Counted is set to this record's pick-up only.
                scID = pdSoilCountLine.getUnique(scl);
                if (scID <= 0) {
                    pdSoilCountLine.create(scl);
                    scl.setCounted(pickUpQty);
                } else {
                    scl.setID(scID);
                    pdSoilCountLine.loadInfo(scl);
                    scl.setCountKeyPad(
                            (scl.getCountKeyPad() != -999 ? scl.getCountKeyPad() : 0)
                            + pickUpQty);
                    scl.setCounted(pickUpQty);
                    scl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                    pdSoilCountLine.store(scl);
                }
                scl.setAbused(scl.getCountAbused());

                // Keeps at most one equal entry for this line in the soil count's in-memory list,
                // with the newest object last.
                if (sc.getAllSoilLines() == null) {
                    sc.setAllSoilLines(new ArrayList());
                }
                int idx = sc.getAllSoilLines().indexOf(scl);
                if (idx >= 0) {
                    sc.getAllSoilLines().remove(idx);
                }
                sc.getAllSoilLines().add(scl);
            } else {
                // A later record for the same line and scheme overwrites the earlier pick-up
                // quantity.
                Long key1 = Long.valueOf(pnlID);
                Long key2 = Long.valueOf(delSchemeID);
                if (allReturnedQtys.get(key1) == null) {
                    allReturnedQtys.put(key1, new HashMap());
                }
                ((HashMap) allReturnedQtys.get(key1)).put(key2, Integer.valueOf(pickUpQty));
            }
        }
        return null; // no error
    }

    /**
     * Needs exactly eight entries before the appended " ". It reads the note number (up to 10
     * characters), the product code (up to 20) and the quantity and soil count (up to 3 each);
     * field 2 is ignored.
     */
    private String processSpecialLine(String[] fields) throws Exception {
        if (fields.length - 1 != 8) {
            return res.getString("msgLineNotOk");
        }
        try {
            deliveryNoteNumber = longField(fields[1], 10);
            productCode = stringField(fields[3], 20);
            delQty = intField(fields[4], 3);
            soilCount = intField(fields[5], 3);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return res.getString("msgFormatError") + SPACE + ex.getMessage();
        }

        // Returns "" rather than null, so the record is counted as an error row with an empty
        // message.
        if (deliveryNote == null) {
            return "";
        }
        if (deliveryNoteNumber != deliveryNote.getNoteNumber()) {
            return res.getString("msgNoteDiffers");
        }
        long prodID = -1;
        Product prod = null;
        try {
            prodID = HelperService.getIDByCode("product", "code", "product_id", productCode);
            prod = new Product(prodID);
            pdProduct.loadInfo(prod);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return res.getString("msgProductNotFound");
        }
        // Inactive products are rejected before any line is written.
        if (!prod.isActive()) {
            return res.getString("msgProdInactive");
        }
        // A positive soil count is accepted only when the product's type of merchandise is 1 or 2.
        if (soilCount > 0 && (prod.getTypeOfMerchandise() != 1
                && prod.getTypeOfMerchandise() != 2)) {
            return res.getString("msgMerchandize");
        }
        ProductListPerCustomer plpc = null;

        // The product list lookup uses the product only, passing -1 for size and finishing method.
        plpc = pdProductListPerCustomer.getProductListPerCustomer(
                deliveryNote.getDeliveryDate(),
                deliveryNote.getDistributionPoint().getDeliveryPoint().getCustomer().getID(),
                prod.getID(), -1L, -1L, -1, true, false);
        SizeDefinition size = null;
        FinishingMethod finMethod = null;
        // Without a product list entry, the size comes from getFirstSize with the special size ID,
        // and the finishing method from getFirstFinMethod.
        if (plpc == null) {
            long sizeStarID = pdProductListPerCustomer.getSpecialSizeID();
            size = pdProductSize.getFirstSize(prodID, sizeStarID);
            finMethod = pdProductFinishingMethod.getFirstFinMethod(prodID);
        } else {
            size = plpc.getSizeDefinition();
            finMethod = plpc.getFinishingMethod();
        }

        // A missing packing note line is created with this quantity, price 0 and origin 1; an
        // existing one has the quantity added to its delivered amount.
        long pnlID = pdPackingNoteLine.getPackingNoteLine(deliveryNote.getID(), prod.getID(), size.getID(), finMethod.getID());
        if (pnlID <= 0) {
            PackingNoteLine pnl = new PackingNoteLine();
            pnl.setProduct(prod);
            pnl.setPackingSequence(prod.getPackingSequence());
            pnl.setFinishingMethod(finMethod);
            pnl.setDeliveredAmount(delQty);
            pnl.setPrice(0.0);
            pnl.setPackingNote(deliveryNote);
            pnl.setSizeDefinition(size);
            pnl.setCustomDesc(plpc == null ? null : plpc.getCustomDescription());
            pnl.setCustomCode(plpc == null ? null : plpc.getCustomCode());
            pnl.setOrigin(1);
            pdPackingNoteLine.create(pnl);
        } else {
            PackingNoteLine pnl = new PackingNoteLine(pnlID);
            pdPackingNoteLine.loadInfo(pnl);
            pnl.setDeliveredAmount(pnl.getDeliveredAmount() + delQty);
            pdPackingNoteLine.store(pnl);
        }

        // Same soil count handling as in processProductLine, but the count date here is the note's
        // delivery date rather than the driving date.
        if (soilCount > 0) {
            SoilCount sc = new SoilCount();
            sc.setProcessBusinessUnit(deliveryNote.getProcessBU());
            sc.setDistributionPoint(deliveryNote.getDistributionPoint());
            sc.setCountDate(deliveryNote.getDeliveryDate());
            long soilCountIdIfExists = pdSoilCount.getUnique(sc);
            if (soilCountIdIfExists > 0) {
                sc.setID(soilCountIdIfExists);
                pdSoilCount.load(sc);
            } else {
                pdSoilCount.create(sc);
            }
            SoilCountLine scl = new SoilCountLine();
            scl.setSoilCount(sc);
            scl.setProduct(prod);
            scl.setSizeDefinition(size);
            scl.setFinishingMethod(finMethod);
            scl.setCountKeyPad(soilCount);
            scl.setDelayedEvenExchange(plpc == null ? 0 : plpc.getDelayedEvenExchange());
            scl.setUnrelatedLoan(false);
            long sclID = pdSoilCountLine.getUnique(scl);
            if (sclID <= 0) {
                pdSoilCountLine.create(scl);
                scl.setCounted(soilCount);
            } else {
                scl.setID(sclID);
                pdSoilCountLine.loadInfo(scl);
                scl.setCountKeyPad(
                        (scl.getCountKeyPad() != -999 ? scl.getCountKeyPad() : 0)
                        + soilCount);
                scl.setCounted(soilCount);
                scl.setDelayedEvenExchange(plpc == null ? 0 : plpc.getDelayedEvenExchange());
                pdSoilCountLine.store(scl);
            }
            scl.setAbused(scl.getCountAbused());

            if (sc.getAllSoilLines() == null) {
                sc.setAllSoilLines(new ArrayList());
            }
            int idx = sc.getAllSoilLines().indexOf(scl);
            if (idx >= 0) {
                sc.getAllSoilLines().remove(idx);
            }
            sc.getAllSoilLines().add(scl);
        }

        return null; // no error
    }

    /**
     * This method is called for updating the RouteControl, stops and delivery
     * notes after the import was finished
     *
     */
    private void updatesForRouteControl(FileWriter log, StraightEvenReturnProcessing straightEvenReturnProcessing) {
        // The route control's business unit is set on the shared processor only while deliveries
        // and pick-ups are loaded, updated and written back, then cleared. Any exception is logged
        // and rethrown as a RuntimeException, which processImportFile catches to fail the file.
        try {
            BusinessUnit bu = pdBusinessUnit.getBusinessUnitOfRouteControl(routeControl.getID());
            straightEvenReturnProcessing.setActualBusinessUnit(bu);
            ArrayList srList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(routeControl, -1L, -1L, false);
            Iterator iterator = srList.iterator();
            while (iterator.hasNext()) {
                DeliveryOrPickUp dpu = (DeliveryOrPickUp) iterator.next();
                if (logEnabled) {
                    showMessage(log, "\t"
                            + "dpuID=" + dpu.getID()
                            + " plpcID=" + (dpu.getPlpc() != null ? dpu.getPlpc().getID() : "-1")
                            + " plpcSER=" + (dpu.getPlpc() != null ? dpu.getPlpc().isStraightEvenExchange() : ".")
                            + " dsID=" + (dpu.getDeliveryScheme() != null ? dpu.getDeliveryScheme().getID() : ".")
                            + " pnlID=" + (dpu.getPackingNoteLine() != null ? dpu.getPackingNoteLine().getID() : "."));
                }
                // Only straight even exchange entries with both a delivery scheme and a packing
                // note line can take a returned quantity.
                if (dpu.getPlpc() != null && dpu.getPlpc().isStraightEvenExchange()
                        && dpu.getDeliveryScheme() != null && dpu.getPackingNoteLine() != null) {
                    Long key2;
                    HashMap hm = (HashMap) allReturnedQtys.get(dpu.getPackingNoteLine().getID());
                    if (hm != null) {
                        Integer value;
                        key2 = Long.valueOf(dpu.getDeliveryScheme().getID());
                        value = (Integer) hm.get(key2);
                        // Falls back to key -1, where processProductLine stored pick-ups from keys
                        // without a scheme part.
                        if (value == null) {
                            key2 = Long.valueOf(-1L);
                            value = (Integer) hm.get(key2);
                        }
                        if (value != null) {
                            if (logEnabled) {
                                showMessage(log, "\t\t\t"
                                        + "dpuQtyReturned=" + dpu.getQtyReturned()
                                        + " value=" + value
                                        + "deliverySchemeIS = " + key2);
                            }
                            dpu.setQtyReturned(value.intValue());
                            if (dpu.getDeliveryScheme() != null) {
                                dpu.setDbFlagPNLPDS('U');
                            }
                            // Entries without an ID (-1) are flagged for insert, all others for
                            // update.
                            if (dpu.getID() == -1L) {
                                dpu.setDbFlag('I');
                            } else {
                                dpu.setDbFlag('U');
                            }
                            // Removing the used entry applies each quantity once, and the line's
                            // map is dropped when it becomes empty.
                            hm.remove(key2);
                            if (hm.isEmpty()) {
                                allReturnedQtys.remove(Long.valueOf(dpu.getPackingNoteLine().getID()));
                            }
                        }
                    }
                }
            }
            straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(routeControl, srList, false, false);
            straightEvenReturnProcessing.setActualBusinessUnit(null);
            // Recomputes the stop visit and travel minutes for the route control after the
            // deliveries are written.
            pdStop.updateVisitAndTranvelMinutesForRC(routeControl.getID());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            throw new RuntimeException(ex);
        }
    }

    /**
     * Main method to process the file from import folder. In this method the
     * import file is read, line by line and processed as case.
     *
     * @param log
     * @param importFile
     * @param straightEvenReturnProcessing
     * @return true if all lines were imported without error
     */
    private boolean processImportFile(FileWriter log, File importFile, StraightEvenReturnProcessing straightEvenReturnProcessing) {
        // Resets the per-file counters and the delivered-quantity accumulator, because they are
        // instance fields that still hold values from the previous file.
        int linesOk = 0;
        int linesError = 0;
        crtLine = 1;
        fieldIdentifier = "";
        BufferedReader bufferedReader = null;

        String errMsg = null;
        String line = null;
        String[] fields = null;

        haveToUpdate = false;
        prevPnlID = -1;
        sumDeliveredQty = 0;
        pnDontProcess.clear();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(importFile),
                    utf8Charset));

            // read the first line with trip information (driving date, mileage ..)
            line = bufferedReader.readLine();
            // Remove BYTE ORDER MARK (BOM) if exists
            if (line.charAt(0) == '\uFEFF') {
                line = line.substring(1);
            }
            // String.split drops trailing empty strings, so appending TAB and a space keeps empty
            // trailing values. For example "TRIP\ta\t" becomes "TRIP\ta\t\t " and splits into four
            // fields instead of two.
            line += TAB + SPACE;
            fields = line.split(TAB);
            errMsg = processRoute(fields, log);
            if (errMsg != null) {
                showMessage(log, crtLine + TAB
                        + fields[0] + DOUBLETAB
                        + DOUBLETAB + errMsg);
                return false;
            }
            // Each line has its own try, so an exception marks only that line as an error and
            // reading continues.
            while ((line = bufferedReader.readLine()) != null) {
                try {
                    // starting here must be stops
                    crtLine++;
                    errMsg = null;
                    line += TAB + SPACE;
                    fields = line.split(TAB);
                    fieldIdentifier = fields[0].trim().toUpperCase();
                    boolean ignoreLine = true;
                    if (myCollator.equals(fieldIdentifier, RCHDR_RECORD)) {
                        // process stop
                        ignoreLine = false;
                        errMsg = processStopLine(log, fields);
                    } else if (myCollator.equals(fieldIdentifier, RCPOS_RECORD)) {
                        // process product record
                        ignoreLine = false;
                        errMsg = processProductLine(log, fields);
                    } else if (myCollator.equals(fieldIdentifier, RCUNP_RECORD)) {
                        // process unmapped record
                        ignoreLine = false;
                        errMsg = processSpecialLine(fields);
                    } else {
                        showMessage(log, crtLine + TAB
                                + fieldIdentifier + DOUBLETAB
                                + deliveryNoteNumber + DOUBLETAB
                                + res.getString("msgUnknownRecType"));
                    }

                    if (!ignoreLine) {
                        if (errMsg != null) {
                            showMessage(log, crtLine + TAB
                                    + fieldIdentifier + DOUBLETAB
                                    + deliveryNoteNumber + DOUBLETAB
                                    + errMsg);
                            linesError++;
                        } else {
                            linesOk++;
                        }
                    }
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                    showErrorInLog(log, (ex.getMessage() != null && ex.getMessage().length() > 0)
                            ? ex.getMessage() : ex.getClass().getName());
                    linesError++;
                }
            }
            // Writes the delivered sum of the last packing note line.
            checkPnlIdAndUpdate(-1);
            showMessage(log, "");
            showMessage(log, res.getString("msgImportedRows") + SPACE + linesOk);
            showMessage(log, res.getString("msgNotImportedRows") + SPACE + linesError);
            // Runs even when some lines failed; importPDS then rolls the whole file back because
            // the result is false.
            this.updatesForRouteControl(log, straightEvenReturnProcessing);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return false;
        } finally {
            try {
                bufferedReader.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        // True only when no counted line failed and no exception reached the outer catch.
        return linesError == 0;
    }

    /**
     * Only the maximum length is checked; shorter and empty values pass unchanged.
     */
    private String stringField(String value, int len) throws Exception {
        if (value.length() > len) {
            throw new Exception(res.getString("msgStringDiffers") + SPACE + len);
        }
        return value;
    }

    /**
     * Length is checked before parsing, so "0000000123" passes a limit of 10. A non-numeric or
     * empty value throws NumberFormatException, which the callers report as a format error.
     */
    private long longField(String value, int len) throws Exception {
        if (value.length() > len) {
            throw new Exception(res.getString("msgLongDiffers") + SPACE + len);
        }
        return Long.parseLong(value);
    }

    /**
     * Same checks as longField, reported with the same message key.
     */
    private int intField(String value, int len) throws Exception {
        if (value.length() > len) {
            throw new Exception(res.getString("msgLongDiffers") + SPACE + len);
        }
        return Integer.parseInt(value);
    }

    private double doubleField(String value, int len) throws Exception {
        if (value.length() > len) {
            throw new Exception(res.getString("msgDoubleDiffers") + SPACE + len);
        }
        return Double.parseDouble(value);
    }

    /**
     * The value must be exactly 8 characters and is parsed with the yyyyMMdd pattern.
     */
    private java.sql.Date dateField(String value) throws Exception {
        if (value.length() != 8) {
            throw new Exception(res.getString("msgDateDiffers"));
        }
        return new java.sql.Date(dfForField.parse(value).getTime());
    }

    /**
     * The value must be exactly 6 characters (HHmmss); the resulting Time carries only the time of
     * day.
     */
    private Time timeField(String value) throws Exception {
        if (value.length() != 6) {
            throw new Exception(res.getString("msgTimeDiffers"));
        }
        return new Time(fieldTimeFormat.parse(value).getTime());
    }

    /**
     * An empty value returns null only when nullable is true; otherwise the value must be exactly
     * 12 characters in the ddMMyyHHmmss pattern.
     */
    private Time dateTimeField(String value, boolean nullable) throws Exception {
        if (value.length() == 0 && nullable) {
            return null;
        }
        if (value.length() != 12) {
            throw new Exception(res.getString("msgDateTimeDiffers"));
        }
        return new Time(fieldDateTimeFormat.parse(value).getTime());
    }

    /**
     * Method that create and return a file that will be used as a log for this
     * process
     *
     * @param fileName base name of the log file
     * @return
     */
    protected File createLogFile(String fileName) {
        // The name is the base name plus a timestamp to the minute and .txt, placed in a processes
        // folder under the log folder, which is created if needed.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        String logMask = sdf.format(cal.getTime());
        fileName = fileName + "_" + logMask + ".txt";
        String folder = ABSFolders.getInstance().getLogFolder() + "processes";
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }

    /**
     * Writes an error row in the same column layout as processImportFile: line number, identifier,
     * note number, message.
     */
    private void showErrorInLog(FileWriter fw, String message) {
        showMessage(fw, crtLine + TAB
                + fieldIdentifier + DOUBLETAB
                + deliveryNoteNumber + DOUBLETAB
                + message);
    }

    /**
     * Method that adds a message to the LOG file
     *
     * @param fw
     * @param message
     */
    protected void showMessage(FileWriter fw, String message) {
        // A null writer is ignored, and write failures are only logged so that logging never stops
        // the import.
        if (fw != null) {
            try {
                addToLog(fw, message);
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
            }
        }
    }

    /**
     * Method that write message in the log file.
     *
     * @param fw
     * @param message
     * @throws IOException
     */
    protected void addToLog(FileWriter fw, String message) throws IOException {
        // Each message ends with CRLF.
        fw.write(message + CRLF);
    }

    /**
     * Method that close the log file.
     *
     * @param fw
     */
    private void closeLog(FileWriter fw) {
        // Flushes before closing; a null writer is skipped and failures are only logged.
        try {
            if (fw != null) {
                fw.flush();
                fw.close();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("importProcessName"));
        }
    }
}
