/*
 * Imports fixed-width soil count records from text files into existing soil tickets and their
 * lines. importSoilCountFiles reads the import folder from a plant setting, opens a
 * scheduled-process log, lists files named adsoil*.txt, and works out the next free SOIL-date
 * suffix before looping over the files. Each file is renamed to a generated name and read line by
 * line. Every line is validated, matched to a soil ticket and ticket line, and its quantity is
 * added to a count, with a commit or rollback for each line. The current line, the last checked
 * field, the per-ticket counters and the log are instance fields shared by the helpers, so lines
 * are processed strictly in order.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, which matters because a run keeps its state
 * in fields: the current line, counters, log and file suffix.
 */
@Service
@Scope("prototype")
public class ImportSoilCount implements MethodObject {

  /**
   * One-based positions into field[]. getField walks the widths up to the position, so
   * SOILTICKETNUMBER is characters 0-12 and QUANTITY is characters 46-52 of a 52-character record.
   */
  private static final int SOILTICKETNUMBER = 1;
  private static final int SOILCOUNTDATE = 2;
  private static final int INVOICELINENUMBER = 3;
  private static final int PRODUCTCODE = 4;
  private static final int MARKER = 5;
  private static final int QUANTITY = 6;

  /**
   * Set by importSoilCountFiles after the separator is appended. retrieveLastFileSufix reads it,
   * so it must be assigned before that call.
   */
  String folderImport = null;

  private static final String FOLDER_DONE = "done";
  /**
   * True when a done subfolder exists under the import folder. It is decided in
   * retrieveLastFileSufix and used by importFile to move finished files there.
   */
  private boolean existsFolderDone;

  /**
   * Suffix text and its numeric value for generated file names. setNextFileSufix increments the
   * number, and setLastFileSufixFromNumber rebuilds the text from it.
   */
  private String lastFileSufix = "1";
  private int lastFileSufixNumber = 1;

  /**
   * Suffixes of 100 and above are written as base 36 of the number plus adjustment and read back
   * by reversing this: 100 becomes 360, written a0 and shown as A0.
   */
  private static final int radix = 36;
  private static final int adjustment = 260;

  private final int field[] = { 12, 10, 3, 20, 1, 6 }; // fixed widths of the record fields, in field order
  /**
   * Minimum accepted line length, the sum of the widths (52 for the widths above), filled once per
   * run by getRecordLength.
   */
  private int recordLength = 0;

  /**
   * The line being imported, read by getField and by the error messages.
   */
  private String line;
  /**
   * Incremented for every readLine, including the final null read, so the lines-read figure logged
   * is this value minus one.
   */
  int totalLinesReaded = 0;
  int totalLinesImported = 0;

  /**
   * Per-ticket counters, reset when the ticket number changes and reported by
   * addToLogLastSoilTicketNumber.
   */
  int linesImported = 0;
  int linesFound = 0;
  /**
   * Raw text of the field checked last, quoted by checkFields in its messages.
   */
  String lastField = null;

  /**
   * Taken once at construction; its language locale drives date parsing.
   */
  private Session session = AppServer.getCurrentSession();
  private IPDSoilTicketLine pdSoilTicketLine;
  private IPDSoilTicket pdSoilTicket;
  private IPDRouteControl pdRouteControl;

  /**
   * A single ticket object reused for every line; its ID is reset and looked up again on each
   * line.
   */
  SoilTicket st = new SoilTicket(-1);
  /**
   * Holds -1 until the first ticket line that passes the checks, which keeps
   * addToLogLastSoilTicketNumber silent until then.
   */
  long lastSoilTicketNumber = -1;

  /**
   * Created per run in importSoilCountFiles and cleared in that method's finally block.
   */
  ScheduledProcessLogFile log = null;

  /**
   * Handles one scheduled run. If the folder setting cannot be read, the run ends before any log
   * exists. Otherwise every exit, including a missing folder, passes through the finally block
   * that ends the log.
   */
  public void importSoilCountFiles(PlantProcess plantProcess) throws ServerArchipelException {
    String folderImport = null;
    String settingName = "IMPDIRSOILCOUNT";
    long absLogProcessJobID;
    int systemSettingLogDestination;

    try {
      folderImport = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), settingName);
      // Defaults used when the plant process has no log job; they are overwritten below when one
      // exists.
      absLogProcessJobID = -1;
      systemSettingLogDestination = 1;

    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex, "Import Soil Count", "Error getting " + settingName + " " + "system setting", true, true);
      return;
    }

    try {
      if (plantProcess.getAbsLogProcessJob() != null) {
        absLogProcessJobID = plantProcess.getAbsLogProcessJob().getID();
        // The destination becomes 2 when the job also writes to a file, and 0 otherwise.
        systemSettingLogDestination = plantProcess.getAbsLogProcessJob().isWriteAlsoInFile() ? 2 : 0;

      }
      log = new ScheduledProcessLogFile("ImportSoilCount", ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), absLogProcessJobID,
          systemSettingLogDestination);
      try {

        // Appending the separator lets later code build paths by plain concatenation, such as
        // folderImport + FOLDER_DONE.
        if (!folderImport.endsWith(File.separator)) {
          folderImport = folderImport + File.separator;
        }
        this.folderImport = folderImport;
        // Any exception here is logged as a missing folder and ends the run.
        ABSUtil.checkFolderExists(folderImport);
      } catch (Exception e) {
        addToLog("Folder " + folderImport + " " + "does not exist.");
        return;
      }

      File f;
      File[] listOfFiles;

      f = new File(folderImport);

      // Matches the adsoil prefix and the .txt extension case-insensitively, so ADSOIL1.TXT is
      // accepted.
      listOfFiles = f.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {

          try {
            name = name.toLowerCase();
            if (!name.startsWith("adsoil") || !name.endsWith(".txt")) {
              return false;
            }
          } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
          }

          return true;
        }

      });

      // Both calls must come before the loop: importLine needs the record length, and importFile
      // needs the suffix state and existsFolderDone.
      recordLength = getRecordLength();
      retrieveLastFileSufix();

      String soilCountFileName = null;
      try {
        if (listOfFiles.length == 0) {
          log.addMessageLine("No files to import from.");
        }

        // The ticket counters and last ticket are reset per file, so ticket totals never span
        // files. The suffix advances before each file, so every file gets a new name.
        for (int f1 = 0; f1 < listOfFiles.length; f1++) {
          soilCountFileName = listOfFiles[f1].getName();
          setNextFileSufix();
          linesImported = 0;
          linesFound = 0;
          lastSoilTicketNumber = -1;
          importFile(folderImport, soilCountFileName);

        }
      } catch (Exception ex) {
        // An exception escaping importFile ends the loop, so the remaining files wait for a later
        // run.
        String msg = "Error while importing " + soilCountFileName + ".";
        addToLog(msg);
        ExceptionHandlerServer.handle(ex, msg);
      }

    } catch (Exception exc) {
      ExceptionHandlerServer.handle(exc);
    } finally {
      try {
        // A failure to end the log is only logged. The field is then cleared so the next run
        // builds a fresh log.
        log.end();
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot close log file for ImportSoilCount.");
      }
      log = null;
    }
  }

  /**
   * Renames the file first, so a file that cannot be renamed is treated as locked and skipped. A
   * renamed file starts with SOIL and is no longer picked up by the adsoil filter.
   */
  private void importFile(String folderImport, String fileName) {

    BufferedReader fis;

    try {
      newFileName = getSoilCountNewFileName();
      currentFileName = folderImport + newFileName;

      renameFile(folderImport + fileName, currentFileName);
    } catch (Exception e) {
      addToLog("File " + folderImport + fileName + " " + "is locked!");
      return;
    }

    try {
      File file = new File(folderImport + newFileName);

      // If the renamed file cannot be read, this is logged and the file stays under its new name.
      if (!file.canRead()) {
        file = null;
        throw new Exception("Cannot read new file " + currentFileName);
      }
      addToLog("Import file " + folderImport + fileName + " " + "renamed to" + " " + currentFileName + ".");
    } catch (Exception ex) {
      String msg = "Cannot read file " + folderImport + fileName + "!";
      addToLog(msg);
      ExceptionHandlerServer.handleWithLogOnly(ex, msg);
      return;
    }

    fis = null;
    totalLinesReaded = 0;
    totalLinesImported = 0;

    String msg = "Error importing file " + currentFileName + ".";

    try {
      fis = new BufferedReader(new InputStreamReader(new FileInputStream(currentFileName), StandardCharsets.UTF_8));

      line = fis.readLine();
      totalLinesReaded++;

      while (line != null) {

        // Each line is its own transaction: an exception from importLine rolls back only that
        // line, and the loop goes on with the next one.
        try {
          importLine();
          Transaction.commit();
        } catch (Exception exImportLine) {
          Transaction.rollback();
          addToLog(getErrorMsgLine());
          ExceptionHandlerServer.handleWithLogOnly(exImportLine, getErrorMsgLine());
        }
        line = fis.readLine();
        totalLinesReaded++;
      }

      // Reports the totals of the file's last ticket, which no ticket change would otherwise
      // report.
      addToLogLastSoilTicketNumber();

    } catch (Exception ex) {
      addToLog(msg);
      ExceptionHandlerServer.handleWithLogOnly(ex, msg);
    } finally {
      try {
        fis.close();
      } catch (Exception e) {
      }
      fis = null;
      // Example: a three-line file leaves totalLinesReaded at 4 because the null read counts, so 3
      // lines are reported; with 2 imported, the errors figure is 1.
      addToLog("File " + currentFileName + " " + "number of lines read" + " " + (totalLinesReaded - 1) + "," + " " + "errors encountered" + " "
          + ((totalLinesReaded - 1) - totalLinesImported) + " " + ".");
    }

    // The file goes to done only when that folder existed during the suffix scan; otherwise it
    // stays in the import folder.
    if (existsFolderDone) {
      moveFile(folderImport, newFileName);
    }

  }

  /**
   * totalLinesReaded serves as the one-based number of the current line.
   */
  private String getErrorMsgLine() {
    return "File " + currentFileName + " " + "has error on line" + " " + totalLinesReaded + " " + "\"" + line + "\"," + " " + "length" + " "
        + (line == null ? "null" : "" + line.length()) + " " + ".";
  }

  /**
   * Checks that fail are logged and return normally, so the caller commits and the line is not
   * counted as imported. Other exceptions propagate so the caller rolls the line back.
   */
  private void importLine() throws Exception {
    // Counted before any check, so rejected lines still count as found for the current ticket.
    linesFound++;

    // Longer lines are accepted; only their first 52 characters are read.
    if (line.length() < recordLength) {
      addToLog(getErrorMsgLine() + "It does not contain enough fields!");
      return;
    }

    if (!checkFields()) {
      return;
    }
    SoilTicketLine stl = new SoilTicketLine();
    long soilTicketNumber = Long.parseLong(getField(SOILTICKETNUMBER));
    // A new ticket number logs the previous ticket's totals. linesFound restarts at 1 because this
    // line was already counted.
    if (lastSoilTicketNumber != soilTicketNumber) {
      addToLogLastSoilTicketNumber();
      linesImported = 0;
      linesFound = 1;
      lastSoilTicketNumber = soilTicketNumber;

    }

    try {
      // Reset first, so a failed lookup leaves the shared ticket at -1 instead of the previous
      // line's ID.
      st.setID(-1);
      st.setID(HelperService.getIDByCode("SOILTICKET", "SOILTICKETNUMBER", "SOILTICKET_ID", soilTicketNumber));
      stl.setSoilTicket(st);
    } catch (ExhaustedResultSetException ers) {
      addToLog(getErrorMsgLine() + "Soil Ticket Number" + " " + soilTicketNumber + " " + "does not exist!");
      return;
    }

    String productSizeCode = getField(PRODUCTCODE);
    // Splits at the first dot and trims both parts: "ABC.XL" gives product ABC and size XL.
    // checkFields has already ensured that a dot exists.
    String productCode = productSizeCode.substring(0, productSizeCode.indexOf(".")).trim();
    String sizeCode = productSizeCode.substring(productSizeCode.indexOf(".") + 1, productSizeCode.length()).trim();

    try {
      // The product and size lookups only confirm that the codes exist; their IDs are not kept.
      HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
    } catch (Exception ex) {
      addToLog(getErrorMsgLine() + "Product Code" + " " + productCode + " " + "does not exist!");
      return;
    }

    try {
      HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode);
    } catch (Exception ex) {
      addToLog(getErrorMsgLine() + "Size Definition code" + " " + sizeCode + " " + "does not exist!");
      return;
    }

    long invoiceLineNumber = Long.parseLong(getField(INVOICELINENUMBER));
    stl.setID(-1);
    try {
      // Finds the line by ticket ID and invoice line number, then loads its stored counts so the
      // quantity is added to them.
      stl.setID(HelperService.getIDByCode("SOILTICKETLINE", "SOILTICKETLINE_ID", "SOILTICKET_ID", st.getID(), "INVOICELINENUMBER", invoiceLineNumber));
      pdSoilTicketLine.loadInfo(stl);
    } catch (ExhaustedResultSetException ers) {
      addToLog(getErrorMsgLine() + "A combination of Soil Ticket Number" + " " + soilTicketNumber + " " + "and Invoice Line Number" + " "
          + invoiceLineNumber + " " + "does not exist!");
      return;
    }

    // A non-numeric quantity makes parseInt throw, and the caller rolls the line back; negative
    // values are stored as 0.
    int qty = Integer.parseInt(getField(QUANTITY));
    if (qty < 0) {
      qty = 0;
    }

    if (getField(MARKER).equals("S")) {
      // S adds to the light-frame count, except that a stored -999 is replaced by the quantity. A
      // adds to the abused count.
      if (stl.getCountLightFrame() != -999) {
        stl.setCountLightFrame(qty + stl.getCountLightFrame());
      } else {
        stl.setCountLightFrame(qty);
      }
    } else if (getField(MARKER).equals("A")) {
      stl.setCountAbused(qty + stl.getCountAbused());
    }

    try {
      pdSoilTicketLine.storeInfo(stl);
    } catch (Exception ex) {
      String msg = "Cannot update a Soil Ticket Line of  " + soilTicketNumber + "!";
      addToLog(msg);
      ExceptionHandlerServer.handleWithLogOnly(ex, msg);
      throw ex;
    }

    // Every line rewrites the ticket's count date and sets its import date to today, so the
    // ticket's last line decides its count date.
    try {
      pdSoilTicket.loadInfo(st);
      java.sql.Date soilCountDate = getDateField(SOILCOUNTDATE);
      st.setCountDate(soilCountDate);
      st.setImportDate(new Date(System.currentTimeMillis()));

      pdSoilTicket.storeInfo(st);

      // When a route control is present, the reasonability is refreshed, and a soil count status
      // of 1 is moved to 2; other statuses are left unchanged.
      if (st.getRouteControl() != null) {
        stl.setSoilTicket(st);
        pdRouteControl.loadInfo(st.getRouteControl());
        pdSoilTicketLine.updateSoilReasonability(stl);
        if (st.getRouteControl().getSoilcountstatus() == 1) {
          st.getRouteControl().setSoilcountstatus(2);
          pdRouteControl.storeInfo(st.getRouteControl());
        }

      }

    } catch (Exception ex) {
      String msg = "Cannot update Soil Ticket " + st.getSoilTicketNumber() + "!";
      addToLog(msg);
      ExceptionHandlerServer.handleWithLogOnly(ex, msg);
      throw ex;
    }

    // Reached only after all stores succeed.
    linesImported++;

  }

  /**
   * Sums the widths before the field to find its start; for example, field 3 starts at 12+10=22
   * and ends at 25. Numbers outside 1..6 throw, and the caller must ensure the line is long
   * enough.
   */
  private String getField(int fieldNo) {
    if (fieldNo < ImportSoilCount.SOILTICKETNUMBER || fieldNo > field.length) {
      throw new RuntimeException("fieldNo invalid value " + fieldNo);
    }

    int beginField = 0;
    int endField = 0;
    int f = 0;

    for (f = 0; f < fieldNo - 1; f++) {
      beginField = beginField + field[f];
    }

    endField = beginField + field[f];

    return line.substring(beginField, endField);
  }

  /**
   * Parses with the date pattern for the session language's locale, so the expected format of the
   * 10-character field follows the user's language.
   */
  Date getDateField(int fieldNo) throws ParseException {
    Locale locale = session.getCurrentLanguage().getLocale();

    String datePattern = ABSUtil.getDatePattern(locale);

    String s = getField(fieldNo);
    SimpleDateFormat df = new SimpleDateFormat(datePattern, locale);
    return new Date(df.parse(s).getTime());
  }

  /**
   * Checks run in order and stop at the first failure, which is logged with the raw text held in
   * lastField.
   */
  private boolean checkFields() {

    if (!checkNumericField(SOILTICKETNUMBER)) {
      addToLog(getErrorMsgLine() + "Invalid Soil Ticket Number value" + " " + lastField + "!");
      return false;
    }

    if (!checkNumericField(INVOICELINENUMBER)) {
      addToLog(getErrorMsgLine() + "Invalid Invoice Line Number value" + " " + lastField + "!");
      return false;
    }

    if (!checkDateField(SOILCOUNTDATE)) {
      addToLog(getErrorMsgLine() + "Invalid value format of Soil Count Date" + " " + lastField + "!");
      return false;
    }

    // Only requires a dot somewhere in the field; the codes on either side are checked later by
    // lookup.
    lastField = getField(PRODUCTCODE);
    if (lastField.indexOf(".") == -1) {
      addToLog(getErrorMsgLine() + "Invalid value format of Product Code" + " " + lastField + "!");
      return false;
    }

    lastField = getField(MARKER);
    if (!lastField.equals("S") && !lastField.equals("A")) {
      addToLog(getErrorMsgLine() + "Marker contains unknown value" + " " + lastField + "!");
      return false;
    }

    return true;

  }

  /**
   * Long.parseLong rejects spaces and signs other than minus: "000000012345" passes, while "
   * 12345" fails, and so do negative values.
   */
  private boolean checkNumericField(int fieldNo) {

    lastField = getField(fieldNo);
    try {
      long nValue = Long.parseLong(lastField);
      if (nValue < 0) {
        throw new Exception("Invalid numeric field");
      }

      return true;
    } catch (Exception e) {
      return false;
    }

  }

  /**
   * Uses the same parse as getDateField, so a date that passes here parses again in importLine.
   */
  private boolean checkDateField(int fieldNo) {
    try {
      getDateField(fieldNo);
      return true;
    } catch (Exception ex) {
      return false;
    }

  }

  /**
   * Builds SOIL plus the last two digits of the year, the month (Calendar months start at 0, hence
   * the +1) and the day from the current clock, with month and day passed through
   * ABSUtil.fill2chars.
   */
  private String getRootSoilCountNewFileName() {
    Calendar cal = Calendar.getInstance();

    return "SOIL" + String.valueOf(cal.get(Calendar.YEAR)).substring(2) + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
        + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
  }

  /**
   * Appends the current suffix and .txt to today's root. setNextFileSufix runs first in the loop
   * so that the suffix is unused.
   */
  private String getSoilCountNewFileName() {
    String newFileName = "";
    newFileName = getRootSoilCountNewFileName() + ABSUtil.fill2chars(String.valueOf(lastFileSufix)) + ".txt";
    return newFileName;
  }

  /**
   * Scans the done folder, or the import folder when done is missing, for files starting with
   * today's root and keeps the largest suffix value, never below 1. Decimal suffixes are taken as
   * they are; others are read as base 36 minus adjustment, so A1 gives 361-260=101.
   */
  private void retrieveLastFileSufix() {
    File dir;
    File[] newSoilCountFiles;

    dir = new File(folderImport + FOLDER_DONE);
    existsFolderDone = true;
    if (!dir.exists() || !dir.isDirectory()) {
      existsFolderDone = false;
      dir = new File(folderImport);
    }

    final String rootFileName = getRootSoilCountNewFileName().toLowerCase();

    newSoilCountFiles = dir.listFiles(new FilenameFilter() {

      @Override
      public boolean accept(File dir, String name) {

        try {
          if (!name.toLowerCase().startsWith(rootFileName) || !name.toLowerCase().endsWith(".txt")) {
            return false;
          }
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }

        return true;
      }

    });
    String fileName;

    lastFileSufix = "01";
    lastFileSufixNumber = 1;

    long sufixValue = 0, radixPowered, val;
    char c;

    for (int f = 0; f < newSoilCountFiles.length; f++) {
      fileName = newSoilCountFiles[f].getName().toLowerCase();
      lastFileSufix = fileName.substring(rootFileName.length(), fileName.indexOf(".txt"));

      sufixValue = 0;
      try {
        sufixValue = Long.parseLong(lastFileSufix);
      } catch (Exception e) {
        radixPowered = 1;

        for (int i = lastFileSufix.length() - 1; i >= 0; i--) {
          c = lastFileSufix.substring(i, i + 1).charAt(0);
          val = Character.digit(c, radix);
          sufixValue += val * radixPowered;
          radixPowered *= radix;
        }

        sufixValue -= adjustment;
      }

      // Only a larger value replaces the maximum, so the order in which listFiles returns the
      // files does not matter.
      if (lastFileSufixNumber < sufixValue) {
        lastFileSufixNumber = (int) sufixValue;
      }

    }

    newSoilCountFiles = null;
    dir = null;

    setLastFileSufixFromNumber();

  }

  /**
   * Advances to the next suffix: if the largest value found was 5, the next file gets suffix 06.
   */
  private void setNextFileSufix() {

    if (lastFileSufix == null) {
      lastFileSufix = "01";
      lastFileSufixNumber = 1;
    }

    lastFileSufix = lastFileSufix.toLowerCase();

    if (lastFileSufix.endsWith("zz")) {
      lastFileSufix = lastFileSufix.substring(0, lastFileSufix.indexOf("zz")) + "001";
    }

    ++lastFileSufixNumber;

    setLastFileSufixFromNumber();

  }

  /**
   * Numbers below 100 are written in decimal and padded to two digits, so 7 gives 07. From 100 on,
   * the text is base 36 of the number plus adjustment, so 100 gives A0.
   */
  private void setLastFileSufixFromNumber() {
    if (lastFileSufixNumber < 100) {
      lastFileSufix = "" + lastFileSufixNumber;
    } else {
      lastFileSufix = Long.toString(lastFileSufixNumber + adjustment, radix);
    }

    if (lastFileSufix.length() == 0) {
      lastFileSufix = "01";
    }

    if (lastFileSufix.length() < 2) {
      lastFileSufix = "0" + lastFileSufix;
    }

    lastFileSufix = lastFileSufix.toUpperCase();

  }

  /**
   * Sums all the widths in field[].
   */
  private int getRecordLength() {
    int length = 0;
    for (int i = 0; i < field.length; i++) {
      length += field[i];
    }

    return length;
  }

  /**
   * Refuses to overwrite an existing destination. File.renameTo reports failure only by returning
   * false, and that is turned into an exception here.
   */
  void renameFile(String oldFileName, String newFileName) throws Exception {
    File fold = new File(oldFileName);
    File fnew = new File(newFileName);

    boolean success;

    if (fnew.exists()) {
      throw new Exception("Failed to rename file " + oldFileName + " " + "to" + " " + newFileName + "!" + "Destination file already exists.");
    }

    success = fold.renameTo(fnew);

    fnew = null;
    fold = null;

    if (!success) { // File was not successfully renamed
      throw new Exception("Failed to rename file " + oldFileName + " " + "to" + " " + newFileName + "!");
    }
  }

  /**
   * Moves the file into the done subfolder by renaming it; a failure is logged and the file stays
   * in the import folder.
   */
  void moveFile(String folderImport, String fileName) {
    String newFileName = folderImport + FOLDER_DONE + File.separator + fileName;

    try {
      renameFile(folderImport + fileName, newFileName);

    } catch (Exception ex) {
      addToLog("Cannot rename file " + folderImport + fileName + " " + "to" + " " + newFileName);
    }

  }

  /**
   * Log write failures are handled here and not rethrown, so a logging problem does not abort the
   * import.
   */
  private void addToLog(String s) {
    try {
      log.addMessageLine(s);
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error writting to log of ImportSoilCount.");
    }

  }

  /**
   * Logs the current ticket's totals and adds its imported lines to the file total. For example, 3
   * lines found and 2 imported logs "Failed 1.".
   */
  void addToLogLastSoilTicketNumber() {
    if (lastSoilTicketNumber >= 0) {
      String errors = (linesFound - linesImported) > 0 ? "Failed " + (linesFound - linesImported) + "." : "";
      addToLog("Ticket " + lastSoilTicketNumber + " " + "imported number of lines" + " " + linesImported + "." + errors);
      totalLinesImported += linesImported;
    }

  }

  /**
   * Path of the file being imported. newFileName is replaced in importFile before it is used.
   */
  private String currentFileName;
  private String newFileName = "SOIL03100801.txt";

}
