package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.delivery.PackingNotePod;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.delivery.IPDPackingNotePod;
import obvatia.dto.delivery.DTOPackingNotePOD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessEmailPOD implements MethodObject {
  /**
   * The log name.
   */
  public static final String LOG_NAME = "EmailPODDocuments";

  private static final String SPACE = " ";
  private static final String CR = "\r";
  private static final String LF = "\n";
  private static final String CRLF = CR + LF;
  /**
   * Column widths for the packing note, customer and e-mail address columns of the log table.
   * Headers and rows must use the same widths so the columns line up.
   */
  private static final int COLS[] = new int[] {
          14, 35, 35
      };
  /**
   * Separator line of 120 dashes, written above and below the table rows.
   */
  private static final String ROW_SEPARATOR = ABSUtil.LeftPad("-", 120, '-');

  private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessEmailPOD_Res");

  private final String tempFolder = System.getProperty("java.io.tmpdir");

  private Session session = AppServer.getCurrentSession();
  private PlantProcess plantProcess;
  private IPDEmailSetting pdEmailSetting; 
  private IPDPackingNotePod pdPackingNotePod;

  private ProxyCallbackProgressListenerWithLogger proxyPL;

  /**
   * To be called from scheduler.
   * @exception Exception general server exception occurred
   */
  public void runScheduledProcess() throws Exception {
    // The callback name includes the hash code so that concurrent prototype instances get separate
    // callback objects.
    CallbackObject callbackObj = new CallbackObject(LOG_NAME + hashCode());

    // A dummy progress listener is used because a scheduled run has no client to report to; the
    // progress still goes to the process log through proxyPL.
    CallbackThreadServer callbackThreadServer =
        new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false, ServerMgr.getInstance().getCallbackManager());
    callbackThreadServer.start();

    proxyPL = null;
    try {
      // plantProcess must have been set through setPlantProcess before a scheduled run, otherwise
      // this line throws a NullPointerException and the run fails.
      proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
      proxyPL.startProcess();
      proxyPL.setMessage(res.getString("titleProcess"));

      //get the e-mail setting
      proxyPL.setMessage(res.getString("msgProcessStartedForPlant") + SPACE + plantProcess.getPlant().getCode());
      long plantId = plantProcess.getPlant().getID();
      EmailSetting emailSetting = checkEmailSettings(plantId);
      if(emailSetting == null) {
        throw new ProcessException(res.getString("msgNoEmailSettings"));
      }

      //send the e-mails for all packing notes of the plant
      sendEmails(emailSetting, plantId, null);
    } catch (Exception e) {
      // ProcessException messages are already meant for the user and are logged as they are; other
      // exceptions get a generic prefix.
      if (e instanceof ProcessException) {
        proxyPL.setErrorMessage(e.getMessage());
      } else {
        proxyPL.setErrorMessage(res.getString("msgErrorWhileProcessing") + SPACE + e.getMessage());
      }

      Transaction.rollback();

      // The scheduler gets the exception back after the log is written and the transaction rolled
      // back, unlike runOnUserRequest, which hands it to ExceptionHandlerServer.
      throw e;
    } finally {
      // endProcess is called on every path, and the field is cleared so that a later run on the
      // same instance does not write into a finished log.
      if (proxyPL != null) proxyPL.endProcess(session);
      proxyPL = null;
    }
  }

  /**
   * Sends the proof of delivery documents on user request.
   * - opens a LogProcess
   * - writes some initial information into log file
   * - retrieves the packing notes with proof of delivery information
   * - iterates on retrieved packing notes and sends e-mails containing the proof of delivery document
   * - then updates the emailStatus. If an error occurs during the process go on with the next packing note.
   * - writes some execution summary into log file
   *
   * @param callbackObj the callback object; if <code>null</code> no progress is reported.
   * @param packingNoteIds if not <code>null</code> then only generate PODs for the given packing notes.
   * @param dialogCode the dialog code to be sent.
   * @throws ServerArchipelException
   */
  public void runOnUserRequest(CallbackObject callbackObj,
                               long[] packingNoteIds,
                               String dialogCode) throws ServerArchipelException {
    proxyPL = null;
    try {
      // Without a callback object nothing is logged; every later use of proxyPL checks it for
      // null.
      if (callbackObj != null) {
        proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, dialogCode, LOG_NAME, session, true);
      }

      if (proxyPL != null) proxyPL.startProcess();
      if (proxyPL != null) proxyPL.setMessage(res.getString("titleProcess"));

      //get the email setting
      long plantId = session.getCurrentBusinessUnit().getPlant().getID();
      EmailSetting emailSetting = checkEmailSettings(plantId);
      if(emailSetting == null) {
        throw new ProcessException(res.getString("msgNoEmailSettings"));
      }

      //send the e-mails for the requested packing notes
      sendEmails(emailSetting, plantId, packingNoteIds);
    } catch (Exception e) {
      if (e instanceof ProcessException) {
        if (proxyPL != null) proxyPL.setErrorMessage(e.getMessage());
      } else {
        if (proxyPL != null) proxyPL.setErrorMessage(res.getString("msgErrorWhileProcessing") + SPACE + e.getMessage());
      }

      Transaction.rollback();
      // The exception is handed to the server exception handler after rollback instead of being
      // rethrown.
      ExceptionHandlerServer.handle(e);
    } finally {
      if (proxyPL != null) proxyPL.endProcess(session);
      proxyPL = null;
    }
  }

  /**
   * Check existence of EmailSettings
   *
   * @return the EmailSetting if exactly one exists, null otherwise
   * @throws ServerArchipelException
   */
  private EmailSetting checkEmailSettings(long plantId) throws ServerArchipelException {
    //get the e-mail setting
    SelectionCriteria sc = new SelectionCriteria();
    // Selects the e-mail setting of this plant with document type 12; the other two arguments are
    // passed to SelectionCriteria as they stand.
    sc.addCondition("PLANT_ID", 1, Long.valueOf(plantId), 9);
    sc.addCondition("documentType", 1, Long.valueOf(12L), 9);
    ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);
    // Zero or several matching settings both count as no setting, and the callers then abort the
    // whole run with msgNoEmailSettings.
    if(alEmailSettings != null && alEmailSettings.size() == 1) {
      return (EmailSetting)alEmailSettings.get(0);
    } else {
      return null;
    }
  }

  /**
   * Reads the mail settings of the plant, retrieves the packing notes and sends
   * one e-mail per packing note with the proof of delivery document attached.
   * After all iterations write the summary information to the log.
   *
   * @param emailSetting
   * @param plantId
   * @param packingNoteIds if not <code>null</code> only these packing notes are processed
   * @throws ProcessException if the mail module or a mail setting is invalid
   * @throws ServerArchipelException
   * @see #emailOnePackingNote(MailSender, EmailSetting, DTOPackingNotePOD, boolean)
   */
  private void sendEmails(EmailSetting emailSetting,
                          long plantId,
                          long[] packingNoteIds) throws ServerArchipelException, ProcessException {
    /*******************************
     * get debug info
     ******************************/
    //get the settings from the server
    try {
      // A mail library that does not fit the server version stops the run before any packing note
      // is touched.
      AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
    } catch (Exception e) {
      throw new ProcessException(res.getString("Invalid_module") + SPACE +
                                 "ABSMailAPI.jar" + SPACE + res.getString("have_been_found") + SPACE +
                                 res.getString("have_been_found1") + SPACE + AppServer.getInstance().getServerVersion() + ".");
    }

    // Scheduled runs use the plant of plantProcess; runs on user request use the plant of the
    // session's business unit.
    Plant plant = plantProcess == null ? session.getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();

    int debugLevel = 0;
    try {
      debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "DEBUG_LEVEL");
    }

    // Mail debug output and the detailed log messages are turned on only when DEBUG_LEVEL is above
    // 5; a missing setting counts as 0.
    boolean debug = debugLevel > 5;

    // A failed read of any mail setting is only logged, and the value stays null or 0, so the
    // check below reports the setting as not defined.
    String smtpServerName = null;
    try {
      smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "SMTPSERVERNAME");
    }

    if(smtpServerName == null) {
      throw new ProcessException(res.getString("System_Setting") + SPACE +
                                 "SMTPSERVERNAME" + SPACE + res.getString("for_plant") + SPACE +
                                 plant.getCode() + SPACE + res.getString("not_defined"));
    }

    int mailPort = 0;
    try {
      mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "MAILPORT");
    }

    // A port of 0 means the setting is missing or could not be read.
    if(mailPort == 0) {
      throw new ProcessException(res.getString("System_Setting") + SPACE +
                                 "MAILPORT" + SPACE + res.getString("for_plant") + SPACE +
                                 plant.getCode() + SPACE + res.getString("not_defined"));
    }

    String mailUserName = null;
    try {
      mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "MAILUSERNAME");
    }

    if(mailUserName == null) {
      throw new ProcessException(res.getString("System_Setting") + SPACE +
                                 "MAILUSERNAME" + SPACE + res.getString("for_plant") + SPACE +
                                 plant.getCode() + SPACE + res.getString("not_defined"));
    }

    String mailUserPass = null;
    try {
      mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "MAILUSERPASSWORD");
    }

    if(mailUserPass == null) {
      throw new ProcessException(res.getString("System_Setting") + SPACE +
                                 "MAILUSERPASSWORD" + SPACE + res.getString("for_plant") + SPACE +
                                 plant.getCode() + SPACE + res.getString("not_defined"));
    }

    // Unlike the other settings this read is not wrapped, so a failure here ends the whole run.
    boolean emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");

    //Create a MailSender objects and set its properties ...
    MailSender mailSender = new MailSender();
    mailSender.setDebug(debug);
    mailSender.setSmtpServer(smtpServerName);
    mailSender.setMailPort(mailPort);
    mailSender.setUserName(mailUserName);
    mailSender.setPassword(mailUserPass);
    mailSender.setUseSTARTTLS(emailViaSecureSMTPs);

    if (debug && proxyPL != null) {
      proxyPL.setWarningMessage("DEBUG mode enabled (DEBUG_LEVEL = " + debugLevel + ")");
    }

    /*******************************
     * start generate and send emails
     ******************************/
    ArrayList<DTOPackingNotePOD> data = pdPackingNotePod.retrieveCollectionProofOfDeliveryProcess(plantId, packingNoteIds);
    // If no packing notes are found there is no table header and no footer, only a message.
    if(data == null || data.size() == 0) {
      if(proxyPL != null) proxyPL.setMessage(res.getString("msgNoPackingNotesFound"));
      return;
    }

    this.writeHeaders();

    int totalOk = 0;
    int total = data.size();
    DTOPackingNotePOD dto = null;
    if(proxyPL != null) proxyPL.setNoOfUnitsBar(data.size());

    Iterator<DTOPackingNotePOD> it = data.iterator();
    while(it.hasNext()) {
      dto = (DTOPackingNotePOD)it.next();

      boolean ok = this.emailOnePackingNote(mailSender, emailSetting, dto, debug);
      if(ok) totalOk++;

      if(proxyPL != null) proxyPL.incrementBar();

      // Each processed entry is removed from the list, so after the loop the caller's list is
      // empty; the total is taken from data.size() before the loop for that reason.
      it.remove(); //release the processed entry
    }

    writeFooters(totalOk, total - totalOk);
  }

  /**
   * writes the columns names to proxyPL.
   */
  private void writeHeaders() {
    if(proxyPL == null) {
      return;
    }

    String line = "";
    line = ABSUtil.LeftPad(res.getString("colPackingNote"), COLS[0], ' ', true) + SPACE +
           ABSUtil.RightPad(res.getString("colCustomer"), COLS[1], ' ', true) + SPACE +
           ABSUtil.RightPad(res.getString("colEmailAddress"), COLS[2], ' ', true) + SPACE +
           res.getString("colStatus");
    proxyPL.setMessage(line);
    proxyPL.setMessage(ROW_SEPARATOR);
  }

  /**
   * writes the following information to proxyPL:
   * - <code>totalOk</code> - # mail sent successfully
   * - <code>totalError</code> - # mail not sent
   *
   * @param totalOk
   * @param totalError
   */
  private void writeFooters(int totalOk, int totalError) {
    if(proxyPL == null) {
      return;
    }

    // write report footers
    proxyPL.setMessage(ROW_SEPARATOR);

    String line = "";
    String totalStr1 = res.getString("msgTotalSend");
    String totalStr2 = res.getString("msgTotalErrors");

    // Both labels are padded to the longer one so the two counts, right-aligned in 9 characters,
    // line up.
    int maxLen = Math.max(totalStr1.length(), totalStr2.length());

    line = ABSUtil.RightPad(totalStr1, maxLen, ' ', true) + SPACE +
           ABSUtil.LeftPad("" + totalOk, 9, ' ');
    proxyPL.setMessage(line);

    line = ABSUtil.RightPad(totalStr2, maxLen, ' ', true) + SPACE +
           ABSUtil.LeftPad("" + totalError, 9, ' ');
    proxyPL.setMessage(line);
  }

  /**
   * Send the email for the one packing note and write the log.information.
   *
   * @param mailSender
   * @param emailSetting
   * @param dto
   * @param debug
   * @return <code>true</code> if the mail was sent and not archived
   * @throws ServerArchipelException
   */
  private boolean emailOnePackingNote(MailSender mailSender,
                                      EmailSetting emailSetting,
                                      DTOPackingNotePOD dto,
                                      boolean debug
                                      ) throws ServerArchipelException {
    String errorMessage = null;
    boolean archived = false;

    // get and format emails
    String emails = dto.getEmailAddresses();

    // The addresses are read before the try so the log row can show them even when sending fails.
    try {
      if (debug && proxyPL != null) proxyPL.setDebugMessage("\tprocess packing note with id: " + dto.getID());

      if (!dto.isPodInfoExists()) {
        throw new ProcessException(res.getString("msgNoPODInformation"));
      }

      // The raw address string can be present yet hold no usable address; that case is reported as
      // msgNoEmail.
      String[] to = EmailInvoicesProcess.getEmailAddresses(dto.getEmailAddresses());
      if(to == null || to.length == 0) {
        throw new ProcessException(res.getString("msgNoEmail"));
      }

      String fileName = null;
      File f = null;
      try {
        // create pdf temp file, send email, delete temp file
        f = createTempFile(dto.getID(), dto.getNoteNumber(), debug);
        // A null file means there is no stored content and no document path, which is reported as
        // no data.
        if (f == null) {
          throw new ProcessException(res.getString("msgNoData"));
        }
        fileName = f.getParent() + File.separator + f.getName();

        if (debug && proxyPL != null) proxyPL.setDebugMessage("\tsending e-mail using attachement: " + fileName);

        String[] cc = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToCC());
        String[] bcc = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToBCC());

        //do not send mail too quickly...
        if(emailSetting.getDelay() != 0) {
          Thread.sleep(emailSetting.getDelay());
        }

        //send the email
        mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), emailSetting.getSubject(), emailSetting.getBody(), fileName);

        // scheduled runs archive packing notes without contact person
        archived = !dto.isContanctPersonExists() && (plantProcess != null);
        if (archived) {
          if (debug && proxyPL != null) proxyPL.setDebugMessage("\tupdate emailstatus of packing note id " + dto.getID() + " to " + 2);
          pdPackingNotePod.updateEmailStatus(dto.getID(), 2);
        } else {
          if (debug && proxyPL != null) proxyPL.setDebugMessage("\tupdate emailstatus of packing note id " + dto.getID() + " to " + 1);
          pdPackingNotePod.updateEmailStatus(dto.getID(), 1);
        }
      } finally {
        // The temp file is deleted whether or not the send succeeded; a failed delete is only
        // reported as a debug message and never raises an error.
        if (f != null && f.exists()) {
          boolean fileDeleted = f.delete();

          if (debug && proxyPL != null) proxyPL.setDebugMessage("\ttemporary file was " + (fileDeleted ? "" : "not ") + "deleted");
        }
      }
    } catch (Exception e) {
      if (!(e instanceof ProcessException)) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }

      // Line breaks are removed so the error message stays on the single row of the log table.
      errorMessage = res.getString("msgStatusError") + SPACE + removeCRLF(e.getMessage());

      // Any failure for one packing note, including missing POD data, no address or a send error,
      // marks it with status 3 and returns normally, so the loop goes on with the next note.
      pdPackingNotePod.updateEmailStatus(dto.getID(), 3);
    }

    String line = "";
    line = ABSUtil.LeftPad("" + dto.getNoteNumber(), COLS[0], ' ', true) + SPACE +
           ABSUtil.RightPad("" + dto.getCustomerNumber() + SPACE + dto.getCustomerName(), COLS[1], ' ', true) + SPACE +
           ABSUtil.RightPad(emails == null ? "" : emails, COLS[2], ' ', true);

    // Only a mail that was sent and not archived counts toward the sent total; errors and archived
    // notes both count as not sent.
    boolean mailSent = true;
    if (errorMessage != null) {
      line += SPACE + errorMessage;
      mailSent = false;
    } else if (archived) {
      line += SPACE + res.getString("msgStatusArchived");
      mailSent = false;
    } else {
      line += SPACE + res.getString("msgStatusSend");
    }

    if (proxyPL != null) proxyPL.setMessage(line);

    return mailSent;
  }

  /**
   * Removes line delimiters from the given string.
   *
   * @param in
   * @return the string without CR and LF characters
   */
  private String removeCRLF(String in) {
    // A null message is returned as null, and string concatenation then shows it as "null".
    if (in == null) return in;

    // replaceAll takes a regular expression; "\r" and "\n" are literal characters, so they match
    // themselves.
    return in.replaceAll(CR, "").replaceAll(LF, "");
  }

  /**
   * Retrieve the data from DB (Column BinaryContentData)<br/>
   * Or in case <code>BinaryContentData</code> not filled then try to retrieve data using URL save it in temporary folder.
   * If no document path is given then return <code>null</code>.
   *
   * @param packingNotePodId
   * @param noteNumber
   * @param debug
   * @return the temporary file
   * @throws ServerArchipelException
   * @throws ProcessException
   * @throws MalformedURLException
   * @throws IOException
   * @see #retrieveDataFromUrl(java.lang.String, java.lang.String, java.lang.String, long)
   */
  private File createTempFile(long packingNotePodId,
                              long noteNumber,
                              boolean debug
                              ) throws ServerArchipelException, ProcessException, MalformedURLException, IOException {
    File temp = null;

    if (debug && proxyPL != null) proxyPL.setDebugMessage("\t\tload PNPOD.BinaryContentData from DB...");

    PackingNotePod pn = new PackingNotePod(packingNotePodId);
    this.pdPackingNotePod.loadDetails(pn);

    //find a temp file...
    String tempFileName = noteNumber + ".pdf";

    File f = new File(this.tempFolder, tempFileName);
    int counter = 0;

    // Finds a free name in the temp folder: 4711.pdf, then 4711_0.pdf, 4711_1.pdf and so on; the
    // counter bound only stops an endless loop, and the last name tried is used even if it exists.
    while (f.exists() && counter < Integer.MAX_VALUE) {
      if (debug && proxyPL != null) proxyPL.setDebugMessage("\t\tfile " + tempFileName + " already exists!");
      tempFileName = noteNumber + "_" + (counter++) + ".pdf";
      f = new File(this.tempFolder, tempFileName);
    }

    if (debug && proxyPL != null) proxyPL.setDebugMessage("\t\tuse temporary file " + tempFolder + File.separator + tempFileName);

    byte[] data = pn.getBinaryContentData();
    // Content stored in the database takes priority; the document path is tried only when there is
    // no stored content or it is empty.
    if (data == null || data.length == 0) {
      //not stored in the database then try to load it from the given URL; get the whole information for the packing note
      if (debug && proxyPL != null) proxyPL.setDebugMessage("\t\tload PNPOD info from DB...");
      this.pdPackingNotePod.loadInfo(pn);

      if (debug && proxyPL != null) proxyPL.setDebugMessage("\t\tPNPOD.BinaryContentData not filled. Try to use PNPOD.DocumentPath: " + pn.getDocumentPath());

      // A blank document path means there is no source for the document, so the caller reports no
      // data.
      if (pn.getDocumentPath() == null || "".equalsIgnoreCase(pn.getDocumentPath().trim())) {
        return null;
      }

      if (debug && proxyPL != null) proxyPL.setDebugMessage("\t\tReading from mentioned URL and writing data to temporary file...");
      // The document size is passed in but not used when reading; the whole stream is copied until
      // end of stream.
      temp = retrieveDataFromUrl(this.tempFolder, tempFileName, pn.getDocumentPath(), pn.getDocumentSize());
    } else{
      FileOutputStream outStream = null;
      try {
        if (debug && proxyPL != null) proxyPL.setDebugMessage("\t\tWriting PNPOD.BinaryContentData to temporary file...");

        //write the data to tmp file on the server........
        temp = new File(this.tempFolder + File.separator + tempFileName);
        outStream = new FileOutputStream(temp);
        outStream.write(data);
        outStream.flush();
      } finally {
        try {
          if (outStream != null)  outStream.close();
        } catch (IOException e) {
          ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
      }
    }

    return temp;
  }

  /**
   * Reads data from given <code>urlStr</code> and saves it into a file with the given name in the given folder.
   *
   * @param folder
   * @param fileName
   * @param urlStr
   * @param docSize
   * @return the written file
   * @throws MalformedURLException
   * @throws IOException
   */
  private File retrieveDataFromUrl(String folder,
                                   String fileName,
                                   String urlStr,
                                   long docSize
                                   ) throws MalformedURLException, IOException {
    OutputStream outStream = null; 
    FileOutputStream fis = null;
    URLConnection urlConn = null;
    int size;
    InputStream inStream = null;
    File file = null;

    try {
      size=1024;
      file = new File(folder + File.separator + fileName);

      URL url = new URL(urlStr);
      fis = new FileOutputStream(file);
      outStream = new BufferedOutputStream(fis);
      urlConn = url.openConnection();
      inStream =  urlConn.getInputStream();

      byte[] buf = new byte[size];
      int byteRead;
      // Copies in 1024-byte chunks until read returns -1; only byteRead bytes of each chunk are
      // written.
      while ((byteRead = inStream.read(buf)) != -1) {
        outStream.write(buf, 0, byteRead);
      }
      outStream.flush();
    } finally {
      try {
        if (inStream != null) inStream.close();
      } catch (IOException e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }

      try {
        // Closing the buffered stream also closes fis; closing fis again afterwards is harmless.
        if (outStream != null) outStream.close();
        if (fis != null) fis.close();
      } catch (IOException e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }

    return file;
  }

  /** 
   * Exception related to this process only.
   */
  private static class ProcessException extends Exception {
    /**
     * The message of this exception is shown to the user in the log as it is, without the generic
     * error prefix.
     */
    public ProcessException(String msg) {
      super(msg);
    }
  }

  /**
   * Setting a plant process marks this as a scheduled run; this is what allows packing notes
   * without a contact person to be archived.
   */
  public void setPlantProcess(PlantProcess plantProcess) {
    this.plantProcess = plantProcess;
  }
}
