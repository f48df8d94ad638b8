/*
 * Imports customer orders from text files in a plant-configured folder and turns each valid line
 * into a delivery variation. initialize must run first: it sets the plant, resource bundle, output
 * charset, line-number format and today's date that the other methods read. doImport lists the
 * .txt files and hands each to processImportFile. That method splits every line into five fields,
 * converts them and passes them to processLine, which checks the customer, product and
 * distribution point before creating a variation or adding to one. Each line is copied into an Ok
 * or Fail subfolder by outcome, errors and totals go to a timestamped log, and each processed
 * source file is then deleted.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProductSize;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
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
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance for each request, so the plant, charset and
 * date set by initialize belong to one import run.
 */
@Service
@Scope("prototype")
public class ImportOrdersTVNO implements MethodObject {

    /**
     * Static so that the static showMessage can read it. Every call to initialize replaces it for
     * all instances.
     */
    protected static ABSResourceBundle res;
    /**
     * Every log line and every copied Ok or Fail line ends with CRLF, whatever the platform.
     */
    private static final String CRLF = "\r\n";
    private static final String CR = "\r";
    private static final String LF = "\n";
    private static final String SPACE = " ";
    private static final String DASH = "-";
    private static final char DASH_CH = '-';
    private static final String SEMICOLON = ";";
    /**
     * Four spaces that indent per-line error messages in the log under the file heading.
     */
    private static final String TAB = "    ";
    private Plant plant;

    private NumberFormat numberFormat;
    /**
     * Set once in initialize and used as "today" for the customer activity and product-list
     * checks, so a run that crosses midnight keeps its starting date.
     */
    private java.sql.Date currentDate = null;
    /**
     * Holds the charset resolved from the EXPORTCHARSET setting. It encodes the Ok and Fail
     * copies, not the log.
     */
    private Charset asciiCharset;
    private String charsetName = "";
    /**
     * Sizes both the fieldLength and importFields arrays and is the token count a delimited line
     * must reach.
     */
    private static final int NUMBER_OF_LINE_FIELDS = 5;
    private IPDPlant pdPlant;
    private IPDCustomer pdCustomer;
    private IPDProductSize pdProductSize;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDDeliveryVariations pdDeliveryVariations;
    /**
     * Captured when the instance is built; its language picks the locale of the resource bundle in
     * initialize.
     */
    private Session session = AppServer.getCurrentSession();

    public void initialize(Plant pl) throws ServerArchipelException {
        plant = pl;
        // Messages for the log and error strings come from this bundle in the session's language.
        res = ABSResourceBundle.getBundle("ImportOrdersTVNO_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
        pdPlant.loadInfo(plant);
        int charsetSetting = 0;
        try {
            // Any failure to read the setting is logged, and the import continues with setting 0.
            charsetSetting = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex,
                    (new StringBuilder())
                            .append(res.getString("msgErrSystemSetting"))
                            .append(" ")
                            .append("EXPORTCHARSET")
                            .toString());
            charsetSetting = 0;
        }
        // The integer setting is mapped to a charset name, which Charset.forName turns into a
        // Charset; an unknown or unsupported name makes forName throw.
        charsetName = ABSUtil.getCharsetForSystemSetting(charsetSetting);
        asciiCharset = Charset.forName(charsetName);
        // With grouping off, the number format prints line numbers as "1234" rather than "1,234".
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setParseIntegerOnly(true);
        numberFormat.setGroupingUsed(false);
        // The time of the initialize call, kept as a java.sql.Date for the date comparisons in
        // processLine.
        currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
    }

    public void doImport() throws ServerArchipelException {
        // With a null mask the file filter checks only the extension. Both values are effectively
        // final, so the anonymous filter can read them.
        String importFileNameMask = null;
        String importFileNameExtension = ".txt";
        String folderImportedOk = "Ok";
        String folderImportedError = "Fail";
        FileWriter logProcessing = null;
        try
        {

            // The log file is named ImportOrders_ plus the yyyyMMdd_HHhmm timestamp. The exists()
            // flag makes the writer append, so two runs in the same minute share one file.
            File logF = createLogFile("ImportOrders");
            logProcessing = new FileEncodingWriter(logF, logF.exists());
            String dirPath = "";
            try {
                // IMPDIRORDERS gives the folder that holds the order files. A failed read is
                // treated like a missing setting.
                dirPath = AppServer.getInstance().getStringSettingValue(plant, "IMPDIRORDERS");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex,
                        (new StringBuilder()).append(res.getString("msgErrSystemSetting"))
                                .append(" ").append("IMPDIRORDERS").toString());
                dirPath = null;
            }
            // A null or blank folder setting logs a message and ends the run before any file is
            // touched.
            if (dirPath == null || dirPath.trim().equals("")) {
                showMessage(logProcessing, res.getString("msgNoImpDirectory"));
                closeLog(logProcessing);
                return;
            }
            try {
                // checkFolderExists reports a missing folder through FileNotFoundException, which
                // here ends the run.
                ABSUtil.checkFolderExists(dirPath);
            } catch (FileNotFoundException fnfe) {
                showMessage(logProcessing, res.getString("msgImpDirectoryInvalid"));
                closeLog(logProcessing);
                return;
            }

            // The Ok and Fail subfolders are created under the import folder. Existence is checked
            // afterwards rather than relying on makeFolder.
            String dirPathOk = dirPath + File.separator + folderImportedOk;
            HelperTools.makeFolder(dirPathOk);
            try {
                ABSUtil.checkFolderExists(dirPathOk);
            } catch (FileNotFoundException fnfe) {
                showMessage(logProcessing, res.getString("msgErrCreatingSubdirDone"));
                closeLog(logProcessing);
                return;
            }
            String dirPathError = dirPath + File.separator + folderImportedError;
            HelperTools.makeFolder(dirPathError);
            try {
                ABSUtil.checkFolderExists(dirPathError);
            } catch (FileNotFoundException fnfe) {
                showMessage(logProcessing, res.getString("msgErrCreatingSubdirError"));
                closeLog(logProcessing);
                return;
            }

            File folderWithExports = new File(dirPath);
            // listFiles is not recursive, and isFile excludes the Ok and Fail subfolders. Names
            // are lowercased, so ORDERS.TXT matches the .txt extension.
            File[] filesToProcess = folderWithExports.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName().toLowerCase();
                    boolean fileOk = pathname.isFile()
                            && (importFileNameMask == null || fileName.startsWith(importFileNameMask.toLowerCase()))
                            && fileName.endsWith(importFileNameExtension.toLowerCase());
                    return fileOk;
                }
            }
            );
            showMessage(logProcessing, " ");
            showMessage(logProcessing, res.getString("logImportNameStarted"));
            // Date and time of the run as written into the log header.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String hlp = sdf.format(Calendar.getInstance().getTime());
            showMessage(logProcessing, res.getString("logImportDateTime") + " " + hlp);
            showMessage(logProcessing, res.getString("logImpDirectory") + " " + dirPath);
            showMessage(logProcessing, "");
            // listFiles returns null when the folder cannot be read. Both null and an empty list
            // log the "no files" message and stop.
            if (filesToProcess == null || filesToProcess.length <= 0) {
                showMessage(logProcessing, res.getString("msgNoFilesToImport"));
                closeLog(logProcessing);
                return;
            }
            int noOfExportedFiles = 0;
            int linesOk = 0;
            int linesError = 0;
            int totLinesOk = 0;
            int totLinesError = 0;
            // ---------------------------------------------------------------
            // Main processing - each Imported file
            ArrayList result = null;
            for (int k = 0; k < filesToProcess.length; k++) {
                showMessage(logProcessing, res.getString("msgProcessingFile") + " " + filesToProcess[k].getName());

                result = processImportFile(logProcessing, filesToProcess[k], dirPathOk, dirPathError);
                // Index 0 holds the count of good lines and index 1 the failed ones; the counts
                // are read only when both entries are present.
                if (result != null && result.size() == 2) {
                    linesOk = ((Integer) result.get(0)).intValue();
                    linesError = ((Integer) result.get(1)).intValue();
                }

                showMessage(logProcessing, res.getString("msgImported") + " " + linesOk);
                showMessage(logProcessing, res.getString("msgErrors") + " " + linesError);
                showMessage(logProcessing, " ");
                totLinesOk = totLinesOk + linesOk;
                totLinesError = totLinesError + linesError;
                noOfExportedFiles++;
                // The source file is deleted once processed, whatever its errors. Its lines then
                // live only in the Ok and Fail copies.
                filesToProcess[k].delete();
            }
            showMessage(logProcessing, res.getString("msgImportedFiles") + " " + noOfExportedFiles);
            showMessage(logProcessing, res.getString("msgImportedLinesOk") + " " + totLinesOk);
            showMessage(logProcessing, res.getString("msgImportedLinesError") + " " + totLinesError);
        } catch (Exception ex) {
            // Any exception, including one from processImportFile, goes to the server handler. The
            // finally block still closes the log.
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
    }

    private ArrayList processImportFile(FileWriter log, File importFile, String dirPathOk, String dirPathError)
            throws ServerArchipelException {
        // Carries back two Integers: good lines, then failed lines.
        ArrayList result = new ArrayList(2);
        // With a null separator every line is parsed as fixed-width; a non-null value would switch
        // parsing to tokens.
        String IMP_SEPARATOR = null;
        int[] fieldLength = new int[NUMBER_OF_LINE_FIELDS];
        // Field widths in order are delivery date (yyyyMMdd), customer number, legacy code,
        // quantity and customer reference.
        fieldLength[0] = 8;
        fieldLength[1] = 11;
        fieldLength[2] = 13;
        fieldLength[3] = 15;
        fieldLength[4] = 15;
        int fixedLineLenght = 0;
        // The widths sum to 8+11+13+15+15 = 62, the exact length a fixed-width line must have.
        for (int i = 0; i < NUMBER_OF_LINE_FIELDS; i++) {
            fixedLineLenght += fieldLength[i];
        }
        int linesOk = 0;
        int linesError = 0;
        BufferedReader bufferedReader = null;
        String line = "";
        String hlp = "";
        FileOutputStream fosOk = null;
        FileOutputStream fosError = null;
        OutputStreamWriter oswOk = null;
        OutputStreamWriter oswError = null;

        // Reused for every line; each parse overwrites all five slots before they are read.
        String[] importFields = new String[NUMBER_OF_LINE_FIELDS];
        try {
            // FileReader decodes with the platform default charset, which is separate from the
            // charset used for the copies.
            bufferedReader = new BufferedReader(new FileReader(importFile.getAbsolutePath()));
            int crtLine = 0;
            int col = 0;
            boolean lineOk = true;
            String errMsg = "";
            File dirOk = new File(dirPathOk);
            File dirErr = new File(dirPathError);
            File fileOk = null;
            File fileErr = null;
            while ((line = bufferedReader.readLine()) != null) {
                crtLine++;
                col = 0;
                lineOk = true;
                errMsg = "";
                if (IMP_SEPARATOR != null) // Handle .txt files delimited by a fixed separator
                {
                    // StringTokenizer treats consecutive separators as one, so an empty field is
                    // skipped and lowers the token count.
                    StringTokenizer st = new StringTokenizer(line, IMP_SEPARATOR);
                    col = 0;
                    while (st.hasMoreTokens()) {
                        hlp = st.nextToken();
                        // parse fields
                        importFields[col] = hlp;
                        col++;
                    }
                    // if col <> NUMBER_OF_LINE_FIELDS then invalid line
                    if (col == NUMBER_OF_LINE_FIELDS) {
                        lineOk = true;
                    } else {
                        lineOk = false;
                        errMsg = res.getString("msgLineNotOk") + " " + line;
                    }
                }         // Handle .txt files of fixed-length fields
                else {
                    //check for fixed length only if not delimited by a separator
                    //check that line length matches defined length
                    if (line.length() == fixedLineLenght) {
                        lineOk = true;
                        int beginIdx = 0;
                        int endIdx = 0;
                        // Cuts the line at running offsets, for example substring(0,8), (8,19),
                        // (19,32), (32,47) and (47,62).
                        for (col = 0; col < NUMBER_OF_LINE_FIELDS; col++) {
                            endIdx += fieldLength[col];
                            importFields[col] = line.substring(beginIdx, endIdx);
                            beginIdx += fieldLength[col];
                        }
                    } else {
                        lineOk = false;
                        errMsg = res.getString("msgLineNotOk") + " " + line;
                    }
                }           // check data types
                Date deliveryDate = null;
                long customerNumber = -1;
                String productLegacyCode = null;
                int quantity = -1;
                String customerReferenceNumber = null;
                String obj = null;
                java.util.Date d;
                Calendar cal;
                // A non-lenient parser rejects impossible values such as a month 13 or a 30th of
                // February instead of rolling them over.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                sdf.setLenient(false);

                if (lineOk) {
                    obj = null;
                    // The loop stops at the first failing field, so errMsg reports only that
                    // field's problem.
                    for (col = 0; lineOk && col < NUMBER_OF_LINE_FIELDS; col++) {
                        obj = importFields[col];
                        switch (col) {
                            // Delivery Date
                            case 0:
                                try {
                                    // An all-zero date means "deliver today": the date is taken
                                    // from the clock when the line is parsed.
                                    if (obj.compareTo("00000000") != 0) {
                                        d = sdf.parse(((String) obj));
                                        cal = Calendar.getInstance();
                                        cal.setTime(d);
                                        // Passing through Calendar keeps the parsed instant,
                                        // midnight local time of that day, as a java.sql.Date.
                                        deliveryDate = new Date(cal.getTimeInMillis());
                                    } else {
                                        deliveryDate = new Date(System.currentTimeMillis());
                                    }
                                } catch (ParseException pe) {
                                    lineOk = false;
                                    errMsg = res.getString("msgInvalidDate") + " " + ((String) obj);
                                }
                                break;
                            // Customer Number
                            case 1:
                                try {
                                    if (obj == null) {
                                        obj = "";
                                    }
                                    // Trimming lets padded numbers parse: "   00001234" becomes
                                    // 1234, since parseLong accepts leading zeros.
                                    obj = ((String) obj).trim();
                                    customerNumber = Long.parseLong((String) obj);
                                } catch (NumberFormatException nfe) {
                                    lineOk = false;
                                    errMsg = res.getString("msgInvalidCustomerNumber") + " " + ((String) obj);
                                }
                                break;
                            // Legacy Code
                            case 2:
                                if (obj == null) {
                                    obj = "";
                                }
                                productLegacyCode = ((String) obj).trim();
                                // A legacy code of only spaces trims to empty and rejects the
                                // line.
                                if (productLegacyCode.equalsIgnoreCase("")) {
                                    lineOk = false;
                                    errMsg = res.getString("msgInvalidLegacyCode");
                                }
                                break;
                            // Amount
                            case 3:
                                try {
                                    if (obj == null) {
                                        obj = "";
                                    }
                                    obj = ((String) obj).trim();
                                    // Fifteen digits can exceed the int range. For example,
                                    // 000003000000000 overflows, throws NumberFormatException and
                                    // is reported as an invalid quantity. Negative values parse
                                    // and pass.
                                    quantity = Integer.parseInt((String) obj);
                                } catch (NumberFormatException nfe) {
                                    lineOk = false;
                                    errMsg = res.getString("msgInvalidQuantity") + " " + ((String) obj);
                                }
                                break;
                            // Customer reference number
                            case 4:
                                if (obj == null) {
                                    obj = "";
                                }
                                // An empty reference is allowed; it becomes "" after trimming.
                                customerReferenceNumber = ((String) obj).trim();
                                break;
                        }
                    }
                }
                if (lineOk) {
                    // Process the record
                    errMsg = processLine(deliveryDate,
                            customerNumber,
                            productLegacyCode,
                            quantity,
                            customerReferenceNumber);
                    // processLine returns null on success and a message otherwise, so a null
                    // message marks the line as good.
                    lineOk = (errMsg == null);
                }
                if (lineOk) {
                    //write line into a new file in subdirectory Ok
                    if (oswOk == null) {
                        fileOk = new File(dirOk, importFile.getName());
                        fileOk.createNewFile();
                        // After createNewFile the file exists, so the stream opens in append mode
                        // and adds to any earlier copy with the same name.
                        fosOk = new FileOutputStream(fileOk.getAbsolutePath(), fileOk.exists());
                        oswOk = new OutputStreamWriter(fosOk, asciiCharset);
                    }
                    oswOk.write(line + CRLF);
                    // Flushing after each line keeps the copy complete up to the last processed
                    // line if a later step throws.
                    oswOk.flush();
                    linesOk++;
                } else {
                    errMsg = TAB + res.getString("msgLine") + " " + numberFormat.format(crtLine) + ": " + errMsg;
                    showMessage(log, errMsg);
                    //write line into a new file in subdirectory Fail
                    if (oswError == null) {
                        fileErr = new File(dirErr, importFile.getName());
                        fileErr.createNewFile();
                        fosError = new FileOutputStream(fileErr.getAbsolutePath(), fileErr.exists());
                        oswError = new OutputStreamWriter(fosError, asciiCharset);
                    }
                    oswError.write(line + CRLF);
                    oswError.flush();
                    linesError++;
                }
            }     // While loop

        } catch (IOException ex) {
            // An IOException from reading or writing goes to the server handler; the finally
            // blocks still close every open stream.
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ioe) {
                ExceptionHandlerServer.handleWithLogOnly(ioe, "");
            }
            try {
                if (oswOk != null) {
                    oswOk.close();
                }
                if (fosOk != null) {
                    fosOk.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
            try {
                if (oswError != null) {
                    oswError.close();
                }
                if (fosError != null) {
                    fosError.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        // Counts are returned even when reading stopped early, covering the lines handled so far.
        result.add(0, new Integer(linesOk));
        result.add(1, new Integer(linesError));
        return result;
    }

    /**
     * Runs the checks in order: customer exists and is active, legacy code maps to one active
     * product size, a customer product list exists today, a distribution-point line exists on the
     * delivery date. Only then does it merge into or create a variation, returning null on success
     * and the first failing check's message otherwise.
     */
    private String processLine(
            Date deliveryDate,
            long customerNumber,
            String productLegacyCode,
            int quantity,
            String customerReferenceNumber) {
        Customer cust = null;
        try {
            // A lookup failure is logged and turned into a per-line error, so one bad lookup does
            // not stop the file.
            cust = pdCustomer.getCustomerInfoByNumber(customerNumber);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("importProcessName"));
            return res.getString("errSearchingCustomer") + " " + customerNumber;
        }
        if (cust == null) {
            return res.getString("msgCustomer") + " "
                    + customerNumber + " "
                    + res.getString("msgNotFound") + " "
                    + res.getString("msgLineNotImported");
        }
        // The customer is rejected when today falls outside its active-to-inactive window, as
        // judged by compareSQLDates.
        if (ABSUtil.compareSQLDates(currentDate, cust.getDateActive()) < 0
                || ABSUtil.compareSQLDates(cust.getDateInactive(), currentDate) < 0) {
            return res.getString("msgCustomer") + " "
                    + customerNumber + " "
                    + res.getString("msgNotActive") + " "
                    + res.getString("msgLineNotImported");
        }

        ProductSize productSize = null;
        ArrayList all = null;

        try {
            // A legacy code is usable only when it maps to exactly one product size: none gives
            // "not found" and more than one gives "not unique".
            all = pdProductSize.getProductSizeForLegacyCode(productLegacyCode);
            if (all != null && all.size() == 1) {
                productSize = (ProductSize) all.get(0);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("importProcessName"));
            return res.getString("errSearchingLegacyCode") + " " + productLegacyCode;
        }
        if (all != null && all.size() > 1) {
            return res.getString("msgLegacycode") + " "
                    + productLegacyCode + " "
                    + res.getString("msgNotUnique");
        }
        if (productSize == null) {
            return res.getString("msgProduct") + " "
                    + productLegacyCode + " "
                    + res.getString("msgNotFound") + " "
                    + res.getString("msgLineNotImported");
        }
        if (!productSize.getProduct().isActive()) {
            return res.getString("msgProduct") + " "
                    + productLegacyCode + " "
                    + res.getString("msgWithCode") + " "
                    + productSize.getProduct().getCode() + " "
                    + res.getString("msgNotActive") + " "
                    + res.getString("msgLineNotImported");
        }
        // check that the product/size exists in Product List Per Customer
        ProductListPerCustomer plpc = null;
        try {
            // Matched against today's date rather than the delivery date, for this customer,
            // product and size.
            plpc = pdProductListPerCustomer.getProductListPerCustomer(
                    currentDate,
                    cust.getID(),
                    productSize.getProduct().getID(),
                    productSize.getID(),
                    -1L);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("importProcessName"));
            return res.getString("errSearchingProductListPerCustomer");
        }
        if (plpc == null) {
            return res.getString("msgProduct") + " "
                    + productLegacyCode + " "
                    + res.getString("msgWithCode") + " "
                    + productSize.getProduct().getCode() + " "
                    + res.getString("msgForCustomer") + " "
                    + customerNumber + " "
                    + res.getString("msgNoActiveProductListPerCustomer") + " "
                    + res.getString("msgLineNotImported");
        }
        ProductListPerDistributionPoint plpd = null;
        try {
            // This lookup uses the delivery date from the line, so a future date needs a
            // distribution-point line valid on that day.
            plpd = pdProductListPerDistributionPoint.getProductListPerDistributionPointForImportOrdersTVNO(
                    deliveryDate,
                    cust.getID(),
                    productSize.getProduct().getID(),
                    productSize.getID());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("importProcessName"));
            return res.getString("errSearchingStandardDeliveryLine");
        }
        if (plpd == null) {
            return res.getString("msgNoActiveStandardDeliveryLine") + " "
                    + productSize.getProduct().getCode()
                    + " " + res.getString("msgSize") + " "
                    + productSize.getCode() + "!";
        }

        try {
            // Runs before the search below; if it fails the line returns before any variation is
            // searched for, stored or created.
            pdDeliveryVariations.updateForImportOrdersTVNO(
                    plpd.getDistributionPoint().getID(),
                    productSize.getProduct().getID(),
                    productSize.getID(),
                    plpd.getFinishingMethod().getID());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("importProcessName"));
            return res.getString("errUpdatingDeliveryVariations");
        }
        //now search for a existing deliveryVariations for these dp/product/size/date/
        DeliveryVariations dv = null;
        String errMsg = null;
        try {
            // errMsg is set to the current step's message before each step, so the catch returns
            // the text of whichever step threw. For example, a failing store returns
            // errUpdatingDeliveryVariation.
            errMsg = res.getString("errSearchingDeliveryVariation");
            // The search key matches the values given to new records (no packing note,
            // unprocessed, origin 6, no end date), so repeated lines for the same point, product,
            // size, finishing method and delivery date land on one record.
            dv = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(plpd.getDistributionPoint().getID(), //long distributionPointID,
                    productSize.getProduct().getID(), //long productID,
                    productSize.getID(), //long productSizeID,
                    plpd.getFinishingMethod().getID(), //long finishingMethodID,
                    -1, //long packingNoteID,
                    false, // processed
                    deliveryDate, //java.sql.Date deliveryDate,
                    6, //int origin,
                    -1, //long registeredByEmployeeID,
                    false, //isEndDate,
                    -1, //endDateReason,
                    null, //java.sql.Date endDate,
                    -1, //long toDistributionPointID,
                    -1, //long toProductSizeID,
                    -1, //long toFinishingMethodID,
                    -1); //long toDeliveryVariationsID);
            errMsg = null;
            if (dv != null) {
                // add the quantity to the existing variation
                errMsg = res.getString("errUpdatingDeliveryVariation");
                // Quantities add up: an existing amount of 10 plus a line quantity of 5 is stored
                // as 15. The merged line's reference is not stored.
                dv.setAmount(dv.getAmount() + quantity);
                pdDeliveryVariations.store(dv);

            } else {
                // create new deliveryVariation record
                errMsg = res.getString("errCreatingDeliveryVariation");
                // The new record takes its point and finishing method from the distribution-point
                // line, with the line's quantity and reference.
                dv = new DeliveryVariations();
                dv.setDistributionPoint(plpd.getDistributionPoint());
                dv.setProduct(productSize.getProduct());
                dv.setSizeDefinition(productSize);
                dv.setFinishingMethod(plpd.getFinishingMethod());
                dv.setPackingNote(null);
                dv.setProcessed(false);
                dv.setDeliveryDate(deliveryDate);
                dv.setOrigin(6);
                dv.setCauseNote(null);
                dv.setUpdateRentQty(false);
                dv.setAmount(quantity);
                dv.setFixedAmount(false);
                dv.setReference(customerReferenceNumber);
                dv.setAdjustmentReason(null);
                dv.setEndDate(null);
                pdDeliveryVariations.create(dv);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("importProcessName"));
            return errMsg;
        }

        return null;
    }

    protected static void addToLog(FileWriter fw, String message)
            throws IOException {
        // Appends CRLF so log lines match the line endings of the copied files.
        fw.write(message + CRLF);
    }

    /**
     * Builds a file name from the base name plus a yyyyMMdd_HHhmm timestamp, inside a processes
     * folder under the log folder. The folder is created if needed; the file itself is not.
     */
    protected File createLogFile(String fileName) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        String logMask = sdf.format(cal.getTime());
        fileName = fileName + "_" + logMask + ".log";
        String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }

    /**
     * A close failure is logged only, so an early return from doImport still completes.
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
     * A null writer makes this a no-op, and a write failure is logged without interrupting the
     * import.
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
}
