/*
 * Exports HTS financial stock transaction lines for one plant into an export file, logging each
 * step to a scheduled-process log. runExportProcess writes a log header, reads the settings that
 * fill expFileName, expDir, the charset and the file-operation mode, checks the directory and
 * prepares the export file. The data layer then writes the records into a "temp_" file, and the
 * line IDs it returns get their timestamp updated. The temp file's contents are then appended to
 * the export file and counts are logged. Settings must be read first because every file method
 * depends on the fields they set.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class HTSFinancialStockTransactionProcessing implements MethodObject {


  /**
   * Log messages are looked up here; messExportStppedForSystemSetting appends a setting key to
   * them.
   */
  protected static final ABSResourceBundle res = ABSResourceBundle.getBundle("HTSFinancialStockTransactionProcessing_Res");
  /**
   * Captured when the object is built; logHeader reads the user name from it only when it has a
   * user profile.
   */
  private Session session = AppServer.getCurrentSession();
  private PlantProcess plantProcess;
  /**
   * Set by readSystemSettings from EXPORTCHARSET and used to encode the temp file writer.
   */
  private Charset asciiCharset;
  private String charsetName;
  private String expFileName;
  private String expDir;
  /**
   * Read from EXPFILEOPERATIONFIBUHTS and compared with CREATE_ONLY in prepareExportFile.
   */
  private int settingFileOperationAllowed;
  public static final int APPEND = 0;
  public static final int CREATE_ONLY = 1;
  public static final String CRLF = "\r\n";

  public static final String SPACE = " ";

  public static final String DOT = ".";

  public static final String TAB = "\t";
  public static final String COLON = ":";

  public static final String SEPARATOR = "-------------------------------------------------------------------------------------------------------------------";
  private IPDPlantProcess pdPlantProcess;


    /**
     * Appends the temp file's bytes to the export file, then deletes the temp file whether or not
     * the copy worked; expDir and expFileName must already be set.
     */
    private void moveFromTempToExport() throws IOException {
        File srcFile  = new File(this.expDir, "temp_" + this.expFileName);
        File dstFile = new File(this.expDir, this.expFileName);
        InputStream in = null;
        OutputStream out = null;
        // Length before the append, so a failed copy can be cut back: a 1200-byte file that
        // received part of a failed copy is truncated to 1200 again.
        long keepLength = dstFile.length();
        boolean copied = false;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile, true);

            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            copied = true;
        }
        finally {
            if (in != null) in.close();
            if (out != null) out.close();
            // Truncation happens only if the output stream was opened and the loop did not finish;
            // if opening the temp file failed, nothing was written.
            if (!copied && out != null) {
                RandomAccessFile raf = new RandomAccessFile(dstFile, "rw");
                try { raf.setLength(keepLength); } finally { raf.close(); }
            }
            srcFile.delete();
        }

    }

    /**
   * run process
   *
   * @param  plantProcess PlantProcess
   * @throws java.lang.Exception
   */
  public void runExportProcess(PlantProcess plantProcess) throws Exception {


      FileOutputStream fos = null;
      BufferedWriter tempFile = null;
      File tempFileObj = null; //Allows removal in finally-clause in case of an error
      ScheduledProcessLogFile log = null;
      ArrayList lineIDs = new ArrayList();
      long okCount = 0;
      long errorCount = 0;

      // Order matters: readSystemSettings fills expDir, expFileName and the charset that the
      // directory check, both files and the writer rely on.
      try {
          log = new ScheduledProcessLogFile(plantProcess, "");

          logHeader(log);
          readSystemSettings(log, plantProcess.getPlant());
          checkExportDirectory(log);

          prepareExportFile(log);

          tempFileObj = prepareTempFile(); //The records will first be exported to
                                            // a temporary file in case an error occurs

          fos = new FileOutputStream(tempFileObj.getAbsolutePath(), true);
          tempFile = new BufferedWriter(new OutputStreamWriter(fos, this.asciiCharset));

          // The returned list holds one ID per exported line, followed by a Long error count as
          // its last element.
          lineIDs = pdPlantProcess.exportHTSFinancial(log, tempFile, plantProcess.getPlant().getID());

          // Example: 5 IDs plus the count give size 6, so okCount is 5; this must run before
          // getNoOfErrLines removes the count.
          okCount = (lineIDs.size() > 0) ? lineIDs.size()-1 : 0;
          errorCount = getNoOfErrLines(lineIDs);

         // Runs after the count has been removed, so only line IDs reach the timestamp update.
         pdPlantProcess.updateTimestampForHTSFinancial(lineIDs);
         // Closing flushes the buffered writer so the temp file holds every line before it is
         // copied.
         if (tempFile != null) tempFile.close();
         moveFromTempToExport();
         logNoOfLines(log, okCount, errorCount);

      }
      catch(Exception ex){
          // The transaction is rolled back and a new Exception carrying only the message is
          // thrown, so the original type and stack trace are not passed on.
          log.addMessageLine(res.getString("msgError1") + " " + res.getString( "msgExportStopped"));
          Transaction.rollback();
          throw new Exception(ex.getMessage());
      }
      finally {
          // Runs on success and failure: the log is ended, streams are closed and any remaining
          // temp file is deleted; errors here are only logged so they do not replace the original
          // exception.
          try {
              if (log != null) log.end();
              if (tempFile != null) tempFile.close();
              if (fos != null) fos.close();
              if (tempFileObj != null) tempFileObj.delete();
          }
          catch(Exception ex){
              ExceptionHandlerServer.handleWithLogOnly(ex,"");
          }
      }

  }

  /**
   * Delegates to the data layer and treats any nonzero result as failure.
   */
  public void runCollectProcess(PlantProcess plantProcess) throws Exception {
      int response = pdPlantProcess.runCollectProcess(plantProcess);
      if (response != 0) throw new Exception(res.getString( "msgError"));
  }
  /**
   * An existing temp file is reused rather than emptied, and runExportProcess opens it in append
   * mode.
   */
  public File prepareTempFile() throws Exception {
      File file = new File(expDir, "temp_" + expFileName);
      if(!file.exists()) file.createNewFile();
      return file;
  }

  /**
   * With CREATE_ONLY an existing export file stops the export; any other setting value keeps it
   * for appending, and a missing file is created empty.
   */
  public void prepareExportFile(ScheduledProcessLogFile log) throws Exception {

      File file = new File(expDir, this.expFileName);

      if(file.exists()){
          if (this.settingFileOperationAllowed == CREATE_ONLY) {
              log.addMessageLine(messExportStppedForSystemSetting("msgCreateOnly", "EXPFILEOPERATIONFIBUHTS"));
              throw new Exception (res.getString("msgCreateOnly"));

          }
          //Otherwise the exported lines are appended to the end of the file

      } else {
          file.createNewFile(); //Create new export file if not already existing
      }

  }

  /**
   * The list's last element must be a Long error count; it is removed, so the caller's list
   * changes: [11, 12, 2L] returns 2 and leaves [11, 12].
   */
  public long getNoOfErrLines(ArrayList lineIDs){
     long count = (Long) lineIDs.get(lineIDs.size()-1);
     lineIDs.remove(lineIDs.size()-1);
     return count;
  }

  /**
   * Writes the title, a blank line, the run time, the user name when known and a closing blank
   * line.
   */
  public void logHeader(ScheduledProcessLogFile log) throws Exception {

      Date currentDate = new Date(Calendar.getInstance().getTime().getTime());
      // HH is the 24-hour clock, so 14:05 is logged as 14:05.
      SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

      log.addMessageLine(res.getString("msgExport"));
      log.addMessageLine("");
      log.addMessageLine(res.getString("msgDateTime") + COLON + TAB + sdf.format(currentDate));
      if(this.session != null && this.session.getSysUserProfile()!= null){
        log.addMessageLine(res.getString("msgUser")+ COLON + TAB + TAB + this.session.getSysUserProfile().getName());
      }
      log.addMessageLine("");

  }


  public void logNoOfLines(ScheduledProcessLogFile log, long linesOk, long linesErr) throws Exception {

      // A total of zero logs that nothing was exported; otherwise 5 ok and 2 error lines log 7, 5
      // and 2.
      if(linesOk + linesErr == 0) {
          log.addMessageLine(res.getString("msgNoTrans") + " " + res.getString( "msgExportStopped"));
      } else {
          log.addMessageLine(res.getString("msgTotalLines") + TAB + TAB+ TAB+ (linesOk + linesErr));
          log.addMessageLine(res.getString("msgOkLines") + TAB+ linesOk);
          log.addMessageLine(res.getString("msgErrLines") + TAB + TAB+ linesErr);

      }

  }

  /**
   * Only a FileNotFoundException gets a log line before it is rethrown; other exceptions pass up
   * unlogged.
   */
  public void checkExportDirectory(ScheduledProcessLogFile log) throws Exception {
          try{
              ABSUtil.checkFolderExists(this.expDir);
          }
          catch(FileNotFoundException fnfe){
             log.addMessageLine(res.getString("msgNoExpDir"));
             throw fnfe;
          }
  }

  /**
   * Each setting has its own try block so the log names the one that failed; a null value is
   * thrown inside the block so it takes the same logging path as a read error.
   */
  public void readSystemSettings(ScheduledProcessLogFile log, Plant plant) throws Exception {
    int chset = 0;
    try { this.expFileName = AppServer.getInstance().getStringSettingValue(plant, "EXPFILENAMEFIBUHTS");
          if (this.expFileName == null) throw new ServerArchipelException(messExportStppedForSystemSetting("msgSettingFileName", "EXPFILENAMEFIBUHTS"));
        }
    catch(Exception ex){
      log.addMessageLine(messExportStppedForSystemSetting("msgSettingFileName", "EXPFILENAMEFIBUHTS"));
      throw ex;
    }


      try { this.expDir = AppServer.getInstance().getStringSettingValue(plant, "EXPDIRFIBUHTS");
            if (this.expDir == null) throw new ServerArchipelException(messExportStppedForSystemSetting("msgSettingDirectory", "EXPDIRFIBUHTS"));

      }
      catch(Exception ex){
          log.addMessageLine(messExportStppedForSystemSetting("msgSettingDirectory", "EXPDIRFIBUHTS"));
          throw ex;
      }

      try { chset =AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
            // A value of 32 is rejected the same way as a missing setting.
            if (chset == 32) throw new ServerArchipelException(messExportStppedForSystemSetting("msgSettingCharset", "EXPORTCHARSET"));
      }
      catch(Exception ex){
          log.addMessageLine(messExportStppedForSystemSetting("msgSettingCharset", "EXPORTCHARSET"));
          throw ex;
      }

      // Not inside a try block, so a name Charset.forName does not support throws without a log
      // line from this method.
      charsetName = ABSUtil.getCharsetForSystemSetting(chset);
      asciiCharset = Charset.forName(charsetName);

      try { settingFileOperationAllowed = AppServer.getInstance().getIntSettingValue(plant, "EXPFILEOPERATIONFIBUHTS");
            if (settingFileOperationAllowed == 32) throw new ServerArchipelException(messExportStppedForSystemSetting("msgSettingCharset", "EXPFILEOPERATIONFIBUHTS"));
      }
      catch(Exception ex){
          log.addMessageLine(messExportStppedForSystemSetting("msgSettingCharset", "EXPFILEOPERATIONFIBUHTS"));
          throw ex;
      }

  }


  /**
   * Example: the message text, then "EXPDIRFIBUHTS", then a dot.
   */
  private String messExportStppedForSystemSetting(String resMsg, String sysSetting){
      return (res.getString(resMsg) + sysSetting + ".");
  }

}
