/*
 * Imports HL7 files from a plant's configured import directory and hands each parsed client record
 * to HL7Procedures for processing. initialize must run before doImport because it sets the plant,
 * the shared resource bundle and the number format. doImport lists the *.hl7 files, and
 * getHL7MessageFromSource feeds each non-blank line to the inner HL7Message class, which stores
 * the fields it needs per segment type. HL7Message.getClient then validates those fields and
 * builds a ClientResident. Each file is moved to a 'Done' or 'Error' subfolder, and every step is
 * written to a timestamped text log.
 */
package obvatia.bl.pwb;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.HL7Exception;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every Spring lookup or injection point its own instance, so plant and
 * session are per instance; res and nf0, however, are static and shared by all instances.
 */
@Service @Scope("prototype")
public class HL7Interface implements MethodObject {

    /**
     * Static so the static showMessage can build its error text; each call to initialize
     * overwrites it for every instance with the bundle for that session's language.
     */
    protected static ABSResourceBundle res;

    /**
     * Appended to every log line by addToLog, so the log uses Windows line endings on every
     * platform.
     */
    private static final String CRLF = "\r\n";
    private static final String CR = "\r";
    private static final String LF = "\n";
    private static final String SPACE = " ";
    private static final String TAB = "\u0020\u0020\u0020\u0020";


    /**
     * Captured once in the constructor; initialize later reads its current language to choose the
     * resource bundle.
     */
    private Session session;
    private Plant plant;
    /**
     * Static and reconfigured on every initialize call; all instances share the last
     * configuration.
     */
    private static NumberFormat nf0;

    private IPDPlant pdPlant;

    /**
     * Compared in lower case against lower-cased file names, so 'X.HL7' and 'x.hl7' are both
     * picked up.
     */
    static final String importFileNameExtension = ".hl7";
    /**
     * Subfolder names are resolved relative to the import directory read from the IMPDIRHL7
     * setting.
     */
    static final String folderImportedOk = "Done";
    static final String folderImportedError = "Error";

    /**
     * Binds the instance to the session that is current on the creating thread; later session
     * changes on that thread do not affect this object.
     */
    public HL7Interface() {
        session = AppServer.getCurrentSession();
    }

    /**
     * Must precede doImport: it sets plant (used for the directory setting) and res (used by every
     * message and by HL7Message). It also calls pdPlant.loadInfo for the plant.
     */
    public void initialize(Plant pl) throws ServerArchipelException {
        plant = pl;

        res = ABSResourceBundle.getBundle("HL7Interface_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

        //load some info for current plant
        pdPlant.loadInfo(plant);

        // Integer-only format without grouping, with zero fraction digits both ways; for example
        // 1234.6 formats as "1235" under NumberFormat's default half-even rounding.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
    }

    /**
     * Runs one import pass. It opens a log, resolves and checks the import directory and its Done
     * and Error subfolders, and returns early after logging if any of these fail. It then
     * processes each matching file in listing order. HL7Exception handling is per file, so a bad
     * file only sends that file to Error. A ServerArchipelException or IOException that escapes
     * the loop ends the whole run in the outer catch, and later files stay untouched until the
     * next run.
     */
    public void doImport() throws ServerArchipelException {
        FileWriter logProcessing = null;
        try {

            //create txt-file for logging
            File logF = createLogFile("ImportHL7");
            // Log names only have minute resolution, so two runs in the same minute resolve to the
            // same file; whether it already exists is passed to the writer.
            logProcessing = new FileEncodingWriter(logF, logF.exists());

            String dirPath = "";
            //read the import directory
            try {
                // Any failure to read the setting is logged and treated the same as an empty
                // setting, which leads to the early return below.
                dirPath = AppServer.getInstance().getStringSettingValue(plant, "IMPDIRHL7");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "IMPDIRHL7");
                dirPath = null;
            }
            // A null or whitespace-only path stops the run before any folder is created or any
            // file is read.
            if (dirPath == null || dirPath.trim().equals("")) {
                //no directory --> problem --> write to log and exit
                showMessage(logProcessing, res.getString("msgNoImpDirectory"));
                closeLog(logProcessing);
                return;
            }

            try {
                // Fails with FileNotFoundException when the configured path cannot be resolved;
                // only that exception type is caught here.
                ABSUtil.checkFolderExists(dirPath);
            } catch (FileNotFoundException fnfe) {
                //problem when accessing/resolving the import directory
                showMessage(logProcessing, res.getString("msgImpDirectoryInvalid"));
                closeLog(logProcessing);
                return;
            }

            //create sub-folder 'Done' (if not exists yet) --> put files that were imported successfully to this directory
            String dirPathOk = dirPath + File.separator + folderImportedOk;
            // Created before it is checked; the check below then confirms the folder really
            // exists, for example when creation was not permitted.
            HelperTools.makeFolder(dirPathOk);
            try {
                ABSUtil.checkFolderExists(dirPathOk);
            } catch (FileNotFoundException fnfe) {
                //problem when accessing/resolving the import directory
                showMessage(logProcessing, res.getString("msgErrCreatingSubdirDone"));
                closeLog(logProcessing);
                return;
            }
            //create sub-folder 'Error' (if not exists yet) --> put files with unrecoverable errors to this directory
            String dirPathError = dirPath + File.separator + folderImportedError;
            HelperTools.makeFolder(dirPathError);
            try {
                ABSUtil.checkFolderExists(dirPathError);
            } catch (FileNotFoundException fnfe) {
                //problem when accessing/resolving the import directory
                showMessage(logProcessing, res.getString("msgErrCreatingSubdirError"));
                closeLog(logProcessing);
                return;
            }

            File folderWithExports = new File(dirPath);
            //get files to process
            File[] filesToProcess = folderWithExports.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName().toLowerCase();
                    // Only plain files pass, so a directory named 'x.hl7' or the Done and Error
                    // subfolders themselves are never processed.
                    boolean fileOk = pathname.isFile() && fileName.endsWith(importFileNameExtension.toLowerCase());
                    return fileOk;
                }
            });

            // The run header is written even when no files are found, so every run leaves a trace
            // in the log.
            showMessage(logProcessing, SPACE);
            showMessage(logProcessing, res.getString("logImportNameStarted"));
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String hlp = sdf.format(Calendar.getInstance().getTime());
            showMessage(logProcessing, res.getString("logImportDateTime") + " " + hlp);
            showMessage(logProcessing, res.getString("logImpDirectory") + " " + dirPath);
            showMessage(logProcessing, "");

            // listFiles returns null on an I/O error or when the path is not a directory, so that
            // case takes the 'no files' branch just like an empty folder.
            if (filesToProcess != null && filesToProcess.length > 0) {
                int totFilesOk = 0;
                int totFilesError = 0;
                HL7Message hl7Message;

                // One HL7Procedures bean is fetched per run and reused for every file in the loop.
                HL7Procedures hl7Procedures = Main.getBean(HL7Procedures.class);

                File dirOk = null;
                File fileOk = null;
                File dirErr = null;
                File fileErr = null;
                dirOk = new File(dirPathOk);
                dirErr = new File(dirPathError);
                File dest = null;
                // Files are handled strictly one after another; a file's outcome (Done or Error)
                // is decided before the next file is opened.
                for (int k = 0; k < filesToProcess.length; k++) {
                    showMessage(logProcessing, res.getString("msgProcessingFile") + " " + filesToProcess[k].getName());
                    boolean moved = false;
                    try {
                        // A null message means the file had no non-blank lines, so an empty file
                        // is rejected and moved to Error.
                        hl7Message = getHL7MessageFromSource(logProcessing, filesToProcess[k]);
                        if (hl7Message == null) {
                            throw new HL7Exception(res.getString("msgInvalidHL7Message"));
                        }
                        ClientResident c = hl7Message.getClient();
                        String eventType = hl7Message.getEventType();
                        // getClient has already validated the fields, so a message reaching this
                        // call has a non-zero client number and a non-blank event type. For events
                        // other than A03 it also has a department code. The values are passed
                        // positionally, so their order must match the processHL7Message signature.
                        hl7Procedures.processHL7Message(eventType,
                                c.getCustomer().getName(),
                                c.getClientNumber(),
                                c.getDepartmentRoom().getDepartment().getLegacyDepartmentCode(),
                                c.getDepartmentRoom().getRoomNumber(),
                                c.getDeceseadDate(),
                                c.getRemark(),
                                c.getName(),
                                c.getFirstName(),
                                c.getSearchName(),
                                c.getGender(),
                                c.getPhoneNumber(),
                                c.getDateActive(),
                                c.getDateInactive(),
                                c.getPresortNumber(),
                                c.getBirthDate(),
                                c.getAdminNumber());

                        //imported file without errors --> to be moved to sub-dir 'Done'
                        dest = new File(dirOk, filesToProcess[k].getName());
                        // renameTo reports failure by returning false, not by throwing, so moved
                        // records whether the file actually left the import folder.
                        moved = filesToProcess[k].renameTo(dest);
                        totFilesOk++;

                    } catch (HL7Exception hex) {
                        // The exception text holds the localized reason from the validation, for
                        // example a non-numeric client number, so the log shows why the file went
                        // to Error.
                        showMessage(logProcessing, hex.getMessage());
                        //imported file with errors --> to be moved to sub-dir 'Error'
                        dest = new File(dirErr, filesToProcess[k].getName());
                        moved = filesToProcess[k].renameTo(dest);
                        totFilesError++;
                    }

                    showMessage(logProcessing, SPACE);

                    // Only called after a successful rename; a file that could not be moved stays
                    // in place.
                    if (moved) {
                        filesToProcess[k].delete();
                    }

                }
                // These totals count files, not lines, despite the message keys; each file adds to
                // exactly one of the two counters.
                showMessage(logProcessing, res.getString("msgImportedLinesOk") + " " + totFilesOk);
                showMessage(logProcessing, res.getString("msgImportedLinesError") + " " + totFilesError);
            } else {
                // closeLog here is followed by the close in the finally block, so the writer gets
                // a second close call on this path.
                showMessage(logProcessing, res.getString("msgNoFilesToImport"));
                closeLog(logProcessing);
            }

        } catch (ServerArchipelException | IOException ex) {
            // Reached for failures outside the per-file HL7Exception handling, such as the log
            // file not opening, or a server exception raised while processing a file.
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Closing in finally keeps the log writer from staying open when an exception leaves
            // the method early.
            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }

    }

    /**
     * Reads the file as UTF-8, line by line, and feeds each non-blank line to one HL7Message as a
     * segment. BufferedReader.readLine splits on CR, LF or CRLF, so HL7's CR-separated segments
     * arrive one per iteration. Lines with an unknown segment prefix are skipped. Returns null
     * when the file has no non-blank lines, otherwise the message with whatever segments were
     * parsed.
     */
    public HL7Message getHL7MessageFromSource(FileWriter log, File importFile) throws HL7Exception, ServerArchipelException {
        HL7Message hl7Message = null;
        BufferedReader bufferedReader = null;
        String segment = "";
        try {
            // The absolute path is opened directly; a missing or unreadable file surfaces as an
            // exception caught by the catch-all below.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(importFile.getAbsolutePath()), StandardCharsets.UTF_8));
            int crtLine = 0;
            String errMsg = "";
            while ((segment = bufferedReader.readLine()) != null) {

                // Whitespace-only lines are skipped before the message is created, so they neither
                // count as segments nor trigger the 'empty segment' error in setAndParseSegment.
                if (segment.trim().equalsIgnoreCase("")) {
                    continue;
                }

                crtLine++;
                errMsg = "";

                // The message is created on the first non-blank line, so its null/non-null state
                // tells the caller whether anything was read at all.
                if (hl7Message == null) {
                    hl7Message = new HL7Message(res);
                }

                try {
                    // Segment-order checks run inside this call: for example, a PID line before
                    // any EVN line raises an HL7Exception of a type other than 1.
                    hl7Message.setAndParseSegment(segment);
                } catch (HL7Exception he) {
                    //unknown segment types are skipped
                    if (he.getExceptionType() == 1) {
                        continue;
                    }
                    // Only type 1 (unknown segment prefix) is tolerated. Other HL7Exceptions are
                    // rethrown, but they are still inside this try block, so the catch-all below
                    // receives them.
                    throw he;
                }
            }
        } catch (Exception ex) {
            // Every exception from opening, reading or parsing goes to
            // ExceptionHandlerServer.handle; execution continues past this method only if that
            // call returns normally.
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ioe) {
                ExceptionHandlerServer.handleWithLogOnly(ioe, "");
            }

        }
        // The reader has already been closed in the finally block; the returned message holds only
        // the values parsed from the segments.
        return hl7Message;
    }

    /**
     * Writes one line to the log; any IOException goes to the caller, which for showMessage means
     * logging instead of failing.
     */
    protected static void addToLog(FileWriter fw, String message) throws IOException {
        fw.write((message + CRLF));
    }

    /**
     * Builds the log file path without creating the file itself; only the 'processes' folder under
     * the log folder is created.
     */
    protected File createLogFile(String fileName) {
        Calendar cal = Calendar.getInstance();
        // The quoted letters are literal, so a name reads like ImportHL7_<yyyyMMdd>_<HH>h<mm>.txt;
        // the minute is the finest resolution.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        String logMask = sdf.format(cal.getTime());

        fileName = fileName + "_" + logMask + ".txt";

        // The subfolder is created on every call; repeated calls with an existing folder are
        // expected to do no harm.
        String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
        HelperTools.makeFolder(folder);

        return new File(folder, fileName);
    }

    /**
     * Close failures are logged, not thrown, so the early-return paths in doImport never fail
     * because of the log.
     */
    private void closeLog(FileWriter fw) {
        try {
            if (fw != null) {
                fw.close();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("importProcessName"));
        }
    }

    /**
     * A null writer makes this a no-op, and write errors are only logged, so logging never
     * interrupts the import itself.
     */
    protected static void showMessage(FileWriter fw, String message) {
        if (fw != null) {
            try {
                addToLog(fw, message);
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));

            }
        }
    }

    /**
     * Holds one HL7 message. The setSegment* methods store the raw segment text and the fields
     * needed from each segment. The private getters parse those fields into client values on
     * demand, and getClient assembles and validates a ClientResident from them. Segment order is
     * enforced at parse time: EVN needs MSH; PID needs MSH and EVN; ZPI and PV1 need MSH, EVN and
     * PID; ZPV also needs PV1.
     */
    public class HL7Message {

        /**
         * Field separator used to tokenize segments; the component separator is used when
         * splitting names, IDs, locations and the event type.
         */
        private String fieldSeparator = "|";
        private String subfieldSeparator = "^";
        /**
         * Shadows the outer static bundle, so this message keeps the bundle it was constructed
         * with even if initialize is called again later.
         */
        private ABSResourceBundle res;

        /**
         * Matched with startsWith in setAndParseSegment, so only the first three characters of a
         * line decide its segment type.
         */
        public static final String SEGMENT_PREFIX_MSH = "MSH";

        public static final String SEGMENT_PREFIX_EVN = "EVN";

        public static final String SEGMENT_PREFIX_PID = "PID";

        public static final String SEGMENT_PREFIX_ZPI = "ZPI";

        public static final String SEGMENT_PREFIX_PV1 = "PV1";

        public static final String SEGMENT_PREFIX_ZPV = "ZPV";

        public static final String SEGMENT_PREFIX_ZLI = "ZLI";

        // A01 Admit / visit notification
        public static final String EVENT_TYPE_A01 = "A01";

        // A02 Transfer a patient
        public static final String EVENT_TYPE_A02 = "A02";

        // A03 Discharge / end visit
        public static final String EVENT_TYPE_A03 = "A03";

        // A04 Register a patient
        public static final String EVENT_TYPE_A04 = "A04";

        // A08 Update patient information
        public static final String EVENT_TYPE_A08 = "A08";

        // A21 Patient goes on a leave of absence
        public static final String EVENT_TYPE_A21 = "A21";

        // A22 Patient returns from a leave of absence
        public static final String EVENT_TYPE_A22 = "A22";

        // A23 Delete a patient record
        public static final String EVENT_TYPE_A23 = "A23";

        private static final int NR_OF_ENCODED_CHARS = 5;

        /**
         * The raw segment strings double as presence flags for the ordering checks in the setters
         * and in getClient; null means that segment has not been seen yet.
         */
        private String segmentMSH = null;
        private String segmentEVN = null;
        private String segmentPID = null;
        private String segmentZPI = null;
        private String segmentPV1 = null;

        /**
         * Derived values. Some getters return a stored non-blank or positive value without
         * re-parsing; others recompute it on every call.
         */
        private String eventIDMsh;
        private String eventIDEvn;
        private String customerName;
        private long clientNumber;
        private String clientName;
        private String clientSearchName;
        private String clientFirstName;
        private byte clientGender;
        private String clientPhoneNumber;
        private java.sql.Date clientDeceasedDate;
        private java.sql.Date clientDateActive;
        private String departmentNumberStr;
        private long departmentNumber;
        private String roomNumber;
        private java.sql.Date endDate;
        private String remark;

        //Parsed values from the MSH segment:
        private char[] MSH_encodingChars;
        /**
         * Raw MSH column 9, for example 'ADT^A01'; parseEventIDMsh extracts the event code from
         * it.
         */
        private String MSH_eventType;

        //Parsed values from the EVN segment:
        private String EVN_eventType;

        //Parsed values from the PID segment:
        private String PID_patientInternalID;
        /**
         * Passed to ClientResident.setAdminNumber as is, without decoding or truncation.
         */
        private String PID_patientAlternateID;
        private String PID_patientName;
        private Timestamp PID_patientDateOfBirth;
        private String PID_patientSex;
        private String PID_patientPhoneHome;

        //Parsed values from the PV1 segment:
        private String PV1_patientAssignedLocation;
        /**
         * Raw PV1 column 37; it becomes the client remark after escape decoding.
         */
        private String PV1_dischargeDisposition;
        /**
         * Kept as a string so that a parse failure can be reported by getClient instead of being
         * dropped at segment time.
         */
        private String PV1_admitDateTimeStr;
        /**
         * Parsed at segment time; an unparsable value becomes null, which getClient then treats
         * the same as a missing discharge date.
         */
        private Timestamp PV1_dischargeDateTime;

        //Parsed values from the ZPI segment:
        private String ZPI_dateOfDeceaseStr;

        //Parsed values from the ZPV segment:
        private String ZPV_currentUnit;
        /**
         * Fourth '^'-component of ZPV_currentUnit, set by parseCustomerName and also used as the
         * customer name.
         */
        private String ZPV_currentUnit_descriptionInstitution;

        /**
         * Uses '|' as field separator and, through the next constructor, '^' as component
         * separator.
         */
        public HL7Message(ABSResourceBundle res) {
            this(res, "|");
        }

        public HL7Message(ABSResourceBundle res, String fieldSeparator) {
            this(res, fieldSeparator, "^");
        }

        /**
         * A null bundle falls back to HL7Interface_Res in the default locale, so error texts are
         * always resolvable. The separators are stored as given and used as literal strings by
         * StringTokenizer and indexOf.
         */
        public HL7Message(ABSResourceBundle res, String fieldSeparator, String subfieldSeparator) {
            this.res = res;
            if (this.res == null) {
                this.res = ABSResourceBundle.getBundle("HL7Interface_Res");
            }
            this.fieldSeparator = fieldSeparator;
            this.subfieldSeparator = subfieldSeparator;

            segmentMSH = null;
            segmentEVN = null;
            segmentPID = null;
            segmentZPI = null;
            segmentPV1 = null;
        }

        /**
         * Scans for backslashes and replaces each three-character escape \X\ (X matched
         * case-insensitively) with its character. For example, 'A\F\B' becomes 'A|B': at pos 1 the
         * next two characters are 'F' and '\', so characters 1 to 3 are replaced. A backslash not
         * followed by one of the five letters and a closing backslash is left as it is.
         */
        private String decodeHL7String(String input) {
            //replace escape sequences with the characters they stand for:
            //\F\ : field separator "|"
            //\S\ : component separator "^"
            //\T\ : subcomponent separator "&"
            //\R\ : repetition separator "~"
            //\E\ : escape character "\"

            if (input == null || input.trim().equalsIgnoreCase("")) {
                return input;
            }
            String str = input;

            String WW = "\\"; //WW : escape character

            // len is re-read on each pass because each replacement shortens the string by two
            // characters.
            int pos = str.indexOf(WW);
            int len = str.length();
            while (pos >= 0) {
                len = str.length();
                // At least two characters must follow the backslash; a trailing 'x\F' is left
                // unchanged.
                if (pos + 2 < len) {
                    String hlp1 = str.substring(pos + 1, pos + 2);
                    String hlp2 = str.substring(pos + 2, pos + 3);
                    if (WW.equalsIgnoreCase(hlp2) && hlp1.equalsIgnoreCase("F")) {
                        //replace \F\ with the "|" character
                        str = str.substring(0, pos) + "|" + str.substring(pos + 3, len);
                    }
                    if (WW.equalsIgnoreCase(hlp2) && hlp1.equalsIgnoreCase("S")) {
                        //replace \S\ with the "^" character
                        str = str.substring(0, pos) + "^" + str.substring(pos + 3, len);
                    }
                    if (WW.equalsIgnoreCase(hlp2) && hlp1.equalsIgnoreCase("T")) {
                        //replace \T\ with the "&" character
                        str = str.substring(0, pos) + "&" + str.substring(pos + 3, len);
                    }
                    if (WW.equalsIgnoreCase(hlp2) && hlp1.equalsIgnoreCase("R")) {
                        //replace \R\ with the "~" character
                        str = str.substring(0, pos) + "~" + str.substring(pos + 3, len);
                    }
                    if (WW.equalsIgnoreCase(hlp2) && hlp1.equalsIgnoreCase("E")) {
                        //replace \E\ with the "\" character
                        str = str.substring(0, pos) + WW + str.substring(pos + 3, len);
                    }

                }
                // The search resumes after the replaced character, so a '\' produced by \E\ is not
                // read as the start of a new escape; '\E\F\' therefore decodes to '\F\', not '|'.
                pos = str.indexOf(WW, pos + 1);
            }
            return str;
        }

        /**
         * The code comes from MSH column 9, not from the EVN segment, and is escape-decoded before
         * it is returned.
         */
        public String getEventType() {
            return decodeHL7String(this.getEventIDMsh());
        }

        private String getEventIDEvn() {
            eventIDEvn = EVN_eventType;
            return eventIDEvn;
        }

        /**
         * An empty result is not cached as final, so a message without an event type is re-parsed
         * on every call.
         */
        private String getEventIDMsh() {
            if (eventIDMsh == null || eventIDMsh.trim().equalsIgnoreCase("")) {
                parseEventIDMsh();
            }
            return eventIDMsh;
        }

        /**
         * Sets eventIDMsh to '' first, so a missing MSH type or a missing 'ADT' prefix yields an
         * empty code, which getClient rejects.
         */
        private void parseEventIDMsh() {
            eventIDMsh = "";
            if (MSH_eventType == null || MSH_eventType.trim().equalsIgnoreCase("")) {
                return;
            }
            //MSH_eventType may be something like 'ADT^A01';
            //we are interested in the substring 'A01' (=everything behind ADT^ and consisting of max. 3 characters,
            //as long the actual length allows this).
            //represents the event type of the message

            String str = ("ADT" + subfieldSeparator);
            // Example: 'ADT^A01' gives idx 0 and str length 4; since 0+4+3 = 7 is at most 7,
            // substring(4,7) yields 'A01'. 'ADT^A0' takes the else branch and yields 'A0'. The
            // search string uses this message's component separator.
            int idx = MSH_eventType.indexOf(str);
            if (idx >= 0) {
                if (idx + str.length() + 3 <= MSH_eventType.length()) {
                    eventIDMsh = MSH_eventType.substring(idx + str.length(), idx + str.length() + 3);
                } else {
                    eventIDMsh = MSH_eventType.substring(idx + str.length(), MSH_eventType.length());
                }
            }
        }

        /**
         * When not yet known, the name is parsed from ZPV and trimmed and cut to 40 characters if
         * longer, then escape-decoded; a stored non-blank value is returned as stored.
         */
        private String getCustomerName() {
            if (customerName != null && !customerName.trim().equalsIgnoreCase("")) {
                return customerName;
            }
            parseCustomerName();
            if (customerName != null && customerName.trim().length() > 40) {
                customerName = customerName.trim().substring(0, 40);
            }
            return decodeHL7String(customerName);
        }

        /**
         * Takes the text before the first component separator of PID column 4. Example:
         * '12345^^^X' gives 12345. No separator, a separator at index 0, or non-numeric text each
         * give 0, which getClient rejects.
         */
        private long getClientNumber() {
            if (clientNumber > 0) {
                return clientNumber;
            }
            clientNumber = 0;
            if (PID_patientInternalID == null) {
                return 0;
            }
            int idx = PID_patientInternalID.indexOf(subfieldSeparator);
            // idx 0 means an empty first component, so there is nothing to parse.
            if (idx <= 0) {
                return 0;
            }

            String s = PID_patientInternalID.substring(0, idx);

            try {
                clientNumber = Long.parseLong(s);
            } catch (NumberFormatException ex) {
                clientNumber = 0;
            }

            return clientNumber;
        }

        /**
         * The three name getters share parseClientNames, which resets all three fields; each
         * getter then decodes only its own value.
         */
        private String getClientName() {
            if (clientName != null && !clientName.trim().equalsIgnoreCase("")) {
                return clientName;
            }
            parseClientNames();
            return decodeHL7String(clientName);
        }

        private String getClientSearchName() {
            if (clientSearchName != null && !clientSearchName.trim().equalsIgnoreCase("")) {
                return clientSearchName;
            }
            parseClientNames();
            return decodeHL7String(clientSearchName);
        }

        private String getClientFirstName() {
            if (clientFirstName != null && !clientFirstName.trim().equalsIgnoreCase("")) {
                return clientFirstName;
            }
            parseClientNames();
            return decodeHL7String(clientFirstName);
        }

        /**
         * Needs at least three separators. Example: 'a^b^c^Inst^e' has separators at 1, 3, 5 and
         * 10, so the result is substring(6,10) = 'Inst'. With exactly three separators the rest of
         * the string is taken; with fewer, both the customer name and the description stay null.
         */
        private void parseCustomerName() {
            //the customer name is the 4th subfield of ZPV_currentUnit
            customerName = null;
            if (ZPV_currentUnit == null) {
                return;
            }
            ZPV_currentUnit_descriptionInstitution = null;
            int idx = ZPV_currentUnit.indexOf(subfieldSeparator);
            if (idx < 0) {
                return;
            }
            int idx1 = ZPV_currentUnit.indexOf(subfieldSeparator, idx + 1);
            if (idx1 < 0) {
                return;
            }
            int idx2 = ZPV_currentUnit.indexOf(subfieldSeparator, idx1 + 1);
            if (idx2 < 0) {
                return;
            }
            int idx3 = ZPV_currentUnit.indexOf(subfieldSeparator, idx2 + 1);
            if (idx3 >= 0) {
                ZPV_currentUnit_descriptionInstitution = ZPV_currentUnit.substring(idx2 + 1, idx3);
            } else {
                ZPV_currentUnit_descriptionInstitution = ZPV_currentUnit.substring(idx2 + 1, ZPV_currentUnit.length());
            }
            customerName = ZPV_currentUnit_descriptionInstitution;
        }

        /**
         * Splits PID column 6 into surname and first name. Example: 'Doe^John^M' gives search name
         * 'Doe', first name 'John' and full name 'Doe John'. Without a separator the trimmed value
         * becomes both the full name and the search name, and the first name is ''. A null column
         * leaves all three null.
         */
        private void parseClientNames() {
            clientName = null;
            clientSearchName = null;
            clientFirstName = null;
            if (PID_patientName == null) {
                return;
            }
            String birthName = "";
            String firstName = "";
            int idx = PID_patientName.indexOf(subfieldSeparator);
            if (idx >= 0) {
                birthName = PID_patientName.substring(0, idx);
                int idx1 = PID_patientName.indexOf(subfieldSeparator, idx + 1);
                if (idx1 >= 0) {
                    firstName = PID_patientName.substring(idx + 1, idx1);
                } else {
                    firstName = PID_patientName.substring(idx + 1, PID_patientName.length());
                }
            } else {
                birthName = PID_patientName.trim();
                firstName = "";
            }
            // Trimming removes the joining space when the first name is empty, so 'Doe^' yields
            // 'Doe', and an all-empty name yields ''.
            clientName = birthName + " " + firstName;
            clientName = clientName.trim();
            clientSearchName = birthName;
            clientFirstName = firstName;
        }

        /**
         * Case-sensitive exact match: 'M' gives 1, 'F' gives 2, and anything else, including 'm',
         * 'U' or blank, gives 0.
         */
        private byte getClientGender() {
            clientGender = 0;
            if (PID_patientSex == null || PID_patientSex.trim().equalsIgnoreCase("")) {
                return 0;
            }

            //M = male, F = female, other values are possible: 'U'
            if (PID_patientSex.equals("M")) {
                clientGender = 1;
            }
            if (PID_patientSex.equals("F")) {
                clientGender = 2;
            }
            return clientGender;
        }

        /**
         * Trimmed and decoded on every call; getClient then cuts the result to 15 characters.
         */
        private String getClientPhoneNumber() {
            clientPhoneNumber = null;
            if (PID_patientPhoneHome != null) {
                clientPhoneNumber = PID_patientPhoneHome.trim();
            }
            return decodeHL7String(clientPhoneNumber);

        }

        /**
         * A ParseException from parseTimestamp propagates so that getClient can reject the file; a
         * value whose length matches no known format returns null, and the deceased date is then
         * left unset.
         */
        private java.sql.Date getClientDeceasedDate() throws ParseException {
            Timestamp t;
            clientDeceasedDate = null;
            if (ZPI_dateOfDeceaseStr != null) {
                t = parseTimestamp(ZPI_dateOfDeceaseStr);
                if (t != null) {
                    clientDeceasedDate = new java.sql.Date(t.getTime());
                }
            }
            return clientDeceasedDate;
        }

        /**
         * The admit date from PV1 column 45 is parsed here, not at segment time; a value of
         * unknown length yields null, not an error.
         */
        private java.sql.Date getClientDateActive() throws ParseException {
            Timestamp t;
            clientDeceasedDate = null;
            if (PV1_admitDateTimeStr != null) {
                t = parseTimestamp(PV1_admitDateTimeStr);
                if (t != null) {
                    clientDateActive = new java.sql.Date(t.getTime());
                }
            }
            return clientDateActive;
        }

        /**
         * Keeps the exact instant of the parsed timestamp; the Calendar round trip does not change
         * the milliseconds.
         */
        private java.sql.Date getClientBirthDate() {
            if (PID_patientDateOfBirth == null) {
                return null;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(PID_patientDateOfBirth);
            return new java.sql.Date(cal.getTimeInMillis());
        }

        /**
         * Re-parses PV1 column 4 on every call, so the result reflects the current location field.
         */
        private String getDepartmentNumberStr() {
            parseDepartmentNumberAndRoom();
            return decodeHL7String(departmentNumberStr);

        }

        private long getDepartmentNumber() {
            if (departmentNumber > 0) {
                return departmentNumber;
            }
            parseDepartmentNumberAndRoom();

            return departmentNumber;
        }

        /**
         * Shares parseDepartmentNumberAndRoom with the department getters, so calling it also
         * resets departmentNumber and departmentNumberStr.
         */
        private String getRoomNumber() {
            if (roomNumber != null && !roomNumber.trim().equalsIgnoreCase("")) {
                return roomNumber;
            }
            parseDepartmentNumberAndRoom();
            return decodeHL7String(roomNumber);
        }

        /**
         * Example: '11101^01' gives department string '11101', number 11101 and room '01'. Without
         * a separator the whole value is the department and the room is ''. A non-numeric
         * department such as 'ABC^01' keeps the string 'ABC' but sets the number to 0.
         */
        private void parseDepartmentNumberAndRoom() {
            //PV1_patientAssignedLocation : eg. 11101^01
            departmentNumber = 0;
            departmentNumberStr = null;
            roomNumber = null;
            if (PV1_patientAssignedLocation == null || PV1_patientAssignedLocation.trim().equalsIgnoreCase("")) {
                return;
            }
            int idx = PV1_patientAssignedLocation.indexOf(subfieldSeparator);
            String s1 = "";
            String s2 = "";
            if (idx >= 0) {
                s1 = PV1_patientAssignedLocation.substring(0, idx);
                if (idx + 1 <= PV1_patientAssignedLocation.length()) {
                    s2 = PV1_patientAssignedLocation.substring(idx + 1, PV1_patientAssignedLocation.length());
                } else {
                    s2 = "";
                }
            } else {
                s1 = PV1_patientAssignedLocation;
                s2 = "";
            }
            departmentNumberStr = s1;
            try {
                departmentNumber = Long.parseLong(s1);
            } catch (NumberFormatException e) {
                departmentNumber = 0;
            }
            roomNumber = s2;
        }

        /**
         * Converts the discharge timestamp already parsed from PV1 column 46; null when that
         * column was absent or unparsable.
         */
        private java.sql.Date getEndDate() {
            endDate = null;
            if (PV1_dischargeDateTime != null) {
                endDate = new java.sql.Date(PV1_dischargeDateTime.getTime());
            }
            return endDate;
        }

        /**
         * The remark is the discharge disposition code as received, after escape decoding.
         */
        private String getClientRemark() {
            //PV1_dischargeDisposition e.g. R
            remark = PV1_dischargeDisposition;
            return decodeHL7String(remark);
        }

        /**
         * Dispatches by prefix to the matching setter. Unknown prefixes raise an HL7Exception with
         * type 1, which getHL7MessageFromSource skips; any other failure aborts the file. A
         * repeated segment type overwrites the earlier values of that type.
         */
        public void setAndParseSegment(String segment) throws HL7Exception {
            if (segment == null || segment.trim().equalsIgnoreCase("")) {
                throw new HL7Exception(res.getString("msgEmptySegment"));
            }
            if (segment.startsWith(SEGMENT_PREFIX_MSH)) {
                setSegmentMSH(segment);
            } else if (segment.startsWith(SEGMENT_PREFIX_EVN)) {
                setSegmentEVN(segment);
            } else if (segment.startsWith(SEGMENT_PREFIX_PID)) {
                setSegmentPID(segment);
            } else if (segment.startsWith(SEGMENT_PREFIX_ZPI)) {
                setSegmentZPI(segment);
            } else if (segment.startsWith(SEGMENT_PREFIX_PV1)) {
                setSegmentPV1(segment);
            } else if (segment.startsWith(SEGMENT_PREFIX_ZPV)) {
                setSegmentZPV(segment);
            } else {
                throw new HL7Exception(res.getString("msgInvalidSegmentType") + " " + segment, 1);
            }

        }

        /**
         * Columns are counted with the segment name as column 1, because tokens are returned
         * together with the delimiters. Example: 'MSH|^~\&|A|B|C|D|T|S|ADT^A01' puts the encoding
         * characters in column 2 and 'ADT^A01' in column 9.
         */
        private void setSegmentMSH(String segment) throws HL7Exception {
            this.segmentMSH = segment;
            StringTokenizer st = new StringTokenizer(segment, "" + this.fieldSeparator, true);
            int col = 0;
            String hlp = "";
            boolean prevWasSeparator = false;
            while (st.hasMoreTokens()) {
                // A second consecutive separator advances the column so that empty fields still
                // count. In 'X|a||b', 'a' is column 2 and 'b' is column 4. Trailing empty fields
                // add nothing.
                hlp = st.nextToken();
                if (hlp.equalsIgnoreCase("" + this.fieldSeparator)) {
                    if (prevWasSeparator) {
                        col++;
                    }
                    prevWasSeparator = true;
                    continue;
                }
                prevWasSeparator = false;
                col++;
                switch (col) {
                    case 2:
                        if (hlp == null || hlp.trim().equalsIgnoreCase("")) {
                            MSH_encodingChars = null;
                            break;
                        }
                        // The encoding characters are copied as received; parsing uses the
                        // separators given to the constructor, not these characters.
                        MSH_encodingChars = new char[hlp.length()];
                        hlp.getChars(0, hlp.length(), MSH_encodingChars, 0);
                        break;
                    case 9:
                        this.MSH_eventType = hlp;
                        break;
                }
            }
        }

        /**
         * The raw segment is stored before the MSH check, so segmentEVN is set even when this call
         * throws.
         */
        private void setSegmentEVN(String segment) throws HL7Exception {
            this.segmentEVN = segment;

            if (this.segmentMSH == null) {
                throw new HL7Exception(res.getString("msgEVNnoMSH"));
            }
            StringTokenizer st = new StringTokenizer(segment, "" + this.fieldSeparator, true);
            int col = 0;
            String hlp = "";
            boolean prevWasSeparator = false;
            while (st.hasMoreTokens()) {
                hlp = st.nextToken();
                if (hlp.equalsIgnoreCase("" + this.fieldSeparator)) {
                    if (prevWasSeparator) {
                        col++;
                    }
                    prevWasSeparator = true;
                    continue;
                }
                prevWasSeparator = false;
                col++;
                switch (col) {
                    case 2:
                        // Column 2 is the first field after 'EVN'; it is stored but is not used as
                        // the event type, which comes from MSH.
                        this.EVN_eventType = hlp;
                        break;
                }
            }
        }

        /**
         * Requires MSH and EVN first; a PID earlier in the file aborts the whole file through the
         * rethrow in getHL7MessageFromSource.
         */
        private void setSegmentPID(String segment) throws HL7Exception {
            this.segmentPID = segment;

            if (this.segmentMSH == null || this.segmentEVN == null) {
                throw new HL7Exception(res.getString("msgPIDnoMSHandEVN"));
            }
            StringTokenizer st = new StringTokenizer(segment, "" + this.fieldSeparator, true);
            int col = 0;
            String hlp = "";
            boolean prevWasSeparator = false;
            while (st.hasMoreTokens()) {
                hlp = st.nextToken();
                if (hlp.equalsIgnoreCase("" + this.fieldSeparator)) {
                    if (prevWasSeparator) {
                        col++;
                    }
                    prevWasSeparator = true;
                    continue;
                }
                prevWasSeparator = false;
                col++;
                switch (col) {
                    case 4:
                        this.PID_patientInternalID = hlp;
                        break;
                    case 5:
                        this.PID_patientAlternateID = hlp;
                        break;
                    case 6:
                        this.PID_patientName = hlp;
                        break;
                    case 8:
                        // An unparsable birth date is dropped silently, so a bad value never
                        // blocks the import; it only leaves the birth date unset.
                        try {
                            this.PID_patientDateOfBirth = parseTimestamp(hlp);
                        } catch (ParseException pe) {
                            this.PID_patientDateOfBirth = null;
                        }
                        break;
                    case 9:
                        this.PID_patientSex = hlp;
                        break;
                    case 14:
                        this.PID_patientPhoneHome = hlp;
                        break;
                }
            }
        }

        /**
         * Only column 12 is kept; it is parsed later and only for A03 events.
         */
        private void setSegmentZPI(String segment) throws HL7Exception {
            this.segmentZPI = segment;

            if (this.segmentMSH == null || this.segmentEVN == null || this.segmentPID == null) {
                throw new HL7Exception(res.getString("msgZPInoMSHorEVNorPID"));
            }
            StringTokenizer st = new StringTokenizer(segment, "" + this.fieldSeparator, true);
            int col = 0;
            String hlp = "";
            boolean prevWasSeparator = false;
            while (st.hasMoreTokens()) {
                hlp = st.nextToken();
                if (hlp.equalsIgnoreCase("" + this.fieldSeparator)) {
                    if (prevWasSeparator) {
                        col++;
                    }
                    prevWasSeparator = true;
                    continue;
                }
                prevWasSeparator = false;
                col++;
                switch (col) {
                    case 12:
                        this.ZPI_dateOfDeceaseStr = hlp;
                        break;
                }
            }
        }

        /**
         * Requires MSH, EVN and PID; ZPI is optional and may come before or after PV1.
         */
        private void setSegmentPV1(String segment) throws HL7Exception {
            this.segmentPV1 = segment;

            if (this.segmentMSH == null || this.segmentEVN == null || this.segmentPID == null) {
                throw new HL7Exception(res.getString("msgPV1noMSHorEVNorPID"));
            }
            StringTokenizer st = new StringTokenizer(segment, "" + this.fieldSeparator, true);
            int col = 0;
            String hlp = "";
            boolean prevWasSeparator = false;
            while (st.hasMoreTokens()) {
                hlp = st.nextToken();
                if (hlp.equalsIgnoreCase("" + this.fieldSeparator)) {
                    if (prevWasSeparator) {
                        col++;
                    }
                    prevWasSeparator = true;
                    continue;
                }
                prevWasSeparator = false;
                col++;
                // Columns 45 and 46 need all earlier separators to be present, because empty
                // fields advance the count only through consecutive separators.
                switch (col) {
                    case 4:
                        this.PV1_patientAssignedLocation = hlp;
                        break;
                    case 37:
                        this.PV1_dischargeDisposition = hlp;
                        break;
                    case 45:
                        this.PV1_admitDateTimeStr = hlp;
                        break;
                    case 46:
                        // A failed discharge-date parse becomes null here, so getClient later
                        // reports it as a missing discharge date for A03 or A21.
                        try {
                            this.PV1_dischargeDateTime = parseTimestamp(hlp);
                        } catch (ParseException pe) {
                            this.PV1_dischargeDateTime = null;
                        }
                        break;
                }

            }
        }

        /**
         * Needs PV1 in addition to the other segments; unlike the other setters it does not keep
         * the raw segment, and its error text is fixed, not localized.
         */
        private void setSegmentZPV(String segment) throws HL7Exception {
            if (this.segmentMSH == null || this.segmentEVN == null || this.segmentPID == null || this.segmentPV1 == null) {
                throw new HL7Exception("Trying to parse ZPV segment before MSH/EVN/PID/PV1 segments!");
            }

            StringTokenizer st = new StringTokenizer(segment, "" + this.fieldSeparator, true);
            int col = 0;
            String hlp = "";
            boolean prevWasSeparator = false;
            while (st.hasMoreTokens()) {
                hlp = st.nextToken();
                if (hlp.equalsIgnoreCase("" + this.fieldSeparator)) {
                    if (prevWasSeparator) {
                        col++;
                    }
                    prevWasSeparator = true;
                    continue;
                }
                prevWasSeparator = false;
                col++;
                switch (col) {
                    case 8:
                        this.ZPV_currentUnit = hlp;
                        break;
                }
            }
        }

        /**
         * Validates the parsed message and builds the client. Checks run in this order: required
         * segments, non-zero client number, event type, names for A01/A04, then the A03 rules (ZPI
         * present and deceased date parsable), a department code for every event except A03, a
         * discharge date for A03/A21, and finally a parsable admit date. The first failing rule
         * throws an HL7Exception with a localized message.
         */
        public ClientResident getClient() throws HL7Exception {
            String errMsg = "";

            ClientResident c = new ClientResident();

            // PV1 is not required here: without it the department code is null, which rejects
            // every event except A03.
            if (this.segmentMSH == null || this.segmentEVN == null || this.segmentPID == null) {
                errMsg = res.getString("msgUnableToProcess");
                throw new HL7Exception(errMsg);
            }

            //build the customer
            Customer cust = new Customer();
            // The customer only carries a name, which may be null when ZPV is missing or has too
            // few components.
            String custName = getCustomerName();
            cust.setName(custName);

            //the client number must be numeric
            long clNumber = getClientNumber();
            // The check reads the field that getClientNumber set, which equals clNumber; zero
            // covers a missing, empty or non-numeric ID.
            if (clientNumber == 0) {
                errMsg = res.getString("msgClientNotNumeric") + " " + res.getString("msgFileNotImported");
                throw new HL7Exception(errMsg);
            }
            String clName = getClientName();
            String clFirstName = getClientFirstName();
            String clSearchName = getClientSearchName();

            String event = getEventType();
            if (event == null || event.trim().equalsIgnoreCase("")) {
                errMsg = res.getString("msgNoEventType");
                throw new HL7Exception(errMsg);
            }
            // Only admit (A01) and register (A04) events need names; an update such as A08 may
            // arrive without them.
            if (((event.equalsIgnoreCase(EVENT_TYPE_A01) || event.equalsIgnoreCase(EVENT_TYPE_A04))
                    && (clName == null || clName.equalsIgnoreCase("") || clSearchName == null
                    || clSearchName.trim().equalsIgnoreCase("")))) {
                errMsg = res.getString("msgClientName") + " " + res.getString("msgFileNotImported");
                throw new HL7Exception(errMsg);
            }
            byte clGender = getClientGender();
            String clPhoneNumber = getClientPhoneNumber();

            // Cuts the values to 40, 24, 20 and 15 characters after decoding, so a decoded escape
            // counts as one character.
            if (clName != null && clName.length() > 40) {
                clName = clName.substring(0, 40);
            }
            if (clFirstName != null && clFirstName.length() > 24) {
                clFirstName = clFirstName.substring(0, 24);
            }

            if (clSearchName != null && clSearchName.length() > 20) {
                clSearchName = clSearchName.substring(0, 20);
            }

            if (clPhoneNumber != null && clPhoneNumber.length() > 15) {
                clPhoneNumber = clPhoneNumber.substring(0, 15);
            }

            java.sql.Date clDeceasedDate = null;
            // For discharge (A03) a ZPI segment must exist even when its deceased-date column is
            // empty; an empty column leaves the deceased date unset.
            if (event.equalsIgnoreCase(EVENT_TYPE_A03)) {
                if (segmentZPI == null || segmentZPI.trim().equalsIgnoreCase("")) {
                    errMsg = res.getString("msgA03noZPI") + " " + res.getString("msgFileNotImported");
                    throw new HL7Exception(errMsg);
                }
                try {
                    clDeceasedDate = getClientDeceasedDate();
                } catch (ParseException pe) {
                    errMsg = res.getString("msgDeceaseDate") + " " + res.getString("msgFileNotImported");
                    throw new HL7Exception(errMsg);
                }

            }
            String legacyDepartmentCode = getDepartmentNumberStr();
            // Tests the raw location string, so a non-numeric code such as 'ABC' passes; only a
            // missing or blank code is rejected.
            if (!event.equalsIgnoreCase(EVENT_TYPE_A03) && (legacyDepartmentCode == null || "".equals(legacyDepartmentCode.trim()))) {
                errMsg = res.getString("msgLegacyDepartmentCodeNotFilled") + " " + res.getString("msgFileNotImported");
                throw new HL7Exception(errMsg);
            }
            String clRoomNumber = getRoomNumber();

            // The department and room carry only the codes from PV1; HL7Procedures receives these
            // values separately.
            Department dep = new Department();
            dep.setLegacyDepartmentCode(legacyDepartmentCode);
            DepartmentRoom dRoom = new DepartmentRoom();
            dRoom.setRoomNumber(clRoomNumber);
            dRoom.setDepartment(dep);
            String clRemark = getClientRemark();
            java.sql.Date clEndDate = getEndDate();
            // A missing discharge date rejects discharge (A03) and leave-of-absence (A21) events;
            // for other events a null end date leaves the default inactive date in place.
            if (clEndDate == null && (event.equalsIgnoreCase(EVENT_TYPE_A03)
                    || event.equalsIgnoreCase(EVENT_TYPE_A21))) {
                errMsg = res.getString("msgNoDischargeDate") + " " + res.getString("msgFileNotImported");
                throw new HL7Exception(errMsg);
            }

            java.sql.Date clDateActive = null;
            // Parsed last, so an invalid admit date is reported only when every earlier rule has
            // passed.
            try {
                clDateActive = getClientDateActive();
            } catch (ParseException pe) {
                errMsg = res.getString("msgDateActive") + " " + res.getString("msgFileNotImported");
                throw new HL7Exception(errMsg);
            }
            c.setDateActive(clDateActive);
            c.setBirthDate(getClientBirthDate());
            c.setAdminNumber(PID_patientAlternateID);

            c.setCustomer(cust);
            c.setClientNumber(clNumber);
            c.setName(clName);
            c.setFirstName(clFirstName);
            c.setSearchName(clSearchName);
            c.setGender(clGender);
            c.setPhoneNumber(clPhoneNumber);
            // Defaults to ABSUtil.getABSMaxDate(); the discharge date below replaces it when
            // present.
            c.setDateInactive(ABSUtil.getABSMaxDate());
            c.setPresortNumber(0);
            if (clDeceasedDate != null) {
                c.setDeceseadDate(clDeceasedDate);
            }
            c.setDepartmentRoom(dRoom);
            c.setRemark(clRemark);
            if (clEndDate != null) {
                c.setDateInactive(clEndDate);
            }

            return c;

        }

    }

    /**
     * Chooses the pattern by the length of the text before the first '^': 8, 12, 14 or 19
     * characters. Example: '20121231235959^X' has a 14-character prefix, so yyyyMMddHHmmss is
     * used. Any other length returns null without an exception. A blank input also returns null.
     */
    private Timestamp parseTimestamp(String s) throws ParseException {
        SimpleDateFormat timestampFormat = null;

        if (s == null || s.trim().equalsIgnoreCase("")) {
            return null;
        }
        String tStr = s;
        // Splits on a literal '^', independent of the message's component separator.
        int idx = s.indexOf("^");
        if (idx >= 0) {
            tStr = s.substring(0, idx);
        }

        switch (tStr.length()) {
            //e.g. '20121231'
            case 8:
                timestampFormat = new SimpleDateFormat("yyyyMMdd");
                break;
            //e.g. '201212312359'
            case 12:
                timestampFormat = new SimpleDateFormat("yyyyMMddHHmm");
                break;
            //e.g. '20121231235959'
            case 14:
                timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                break;
            //e.g. '20121231235959.1234'
            case 19:
                timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSSS");
                break;
            default:
                timestampFormat = null;
                break;
        }

        Date d = null;
        Timestamp t = null;
        if (timestampFormat != null) {
            // The full string is parsed. SimpleDateFormat.parse(String) stops after the pattern
            // and ignores trailing text such as '^X'; text that does not fit the pattern throws
            // ParseException.
            d = timestampFormat.parse(s);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            t = new Timestamp(c.getTimeInMillis());
        }

        return t;
    }
}
