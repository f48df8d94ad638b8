package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.fax.ABSFaxSender;
import obvatia.mail.MailSender;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class EmailInvoicesProcess implements MethodObject {
  /**
   * Column widths for the log table, in order: customer number, name, send-to and file name.
   * getHeader and getMsgEmailSent index it 0 to 3, so its order must match their column order.
   */
  public static int[] colSizes = { 10, 40, 60, 255 };

  IPDInvoiceHeader pdInvoiceHeader;

  MailSender mailSender = null;
  ABSFaxSender faxSender = null;
  boolean sendEmail = true;


  /**
   * When a job is given, its ID and file flag replace the passed values. The log destination
   * becomes 2 if the job also writes to a file, and 0 otherwise.
   */
  private ScheduledProcessLogFile prepareLog(AbsLogProcessJob absLogProcessJob, String docType, long absLogProcessJobID, int systemSettingLogDestination) throws ServerArchipelException {
    if (absLogProcessJob != null) {
      absLogProcessJobID = absLogProcessJob.getID();
      systemSettingLogDestination = (absLogProcessJob.isWriteAlsoInFile() ? 2 : 0);
    }

    //log file name : BatchEmail/BatchFax + document type + log date
    ScheduledProcessLogFile log = new ScheduledProcessLogFile((sendEmail ? "BatchEmail" : "BatchFax") + docType, ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), absLogProcessJobID, systemSettingLogDestination);
    return log;
  }


  /**
   * The first file stays in front, and only the files after it are sorted. An empty or null list
   * is left untouched.
   */
  private void orderInvoicesForMerge(ArrayList<String> listFilesToSend) {
    if (listFilesToSend == null || listFilesToSend.size() == 0)
      return;
    String statementName = listFilesToSend.get(0);
    listFilesToSend.remove(0);
    Collections.sort(listFilesToSend, new MyFileNameInvoiceComparator());
    listFilesToSend.add(0, statementName);
  }


  private void setMailFaxDebugLevel(boolean debug) {
    if (sendEmail) {
      mailSender = new MailSender();
      mailSender.setDebug(debug);
    } else {
      faxSender = new ABSFaxSender();
      faxSender.setDebug(debug);
    }


  }


  /**
   * The mail sender must already exist, which means setMailFaxDebugLevel ran with sendEmail set.
   * The message is rebuilt before each lookup, so on failure the catch reports the setting that
   * failed. The exception is always rethrown after it is reported.
   */
  private void setMailSettingsPerBU(Plant plant, ABSResourceBundle res, ScheduledProcessLogFile log, BusinessUnit bu, ProxyCallbackProgressListener proxyPL, OutputStreamWriter outPutLog) throws Exception {
    String msg = "";
    try {
      msg = res.getString("System_Setting") + " " + "SMTPSERVERNAME" + " " + res.getString("for_plant") +
            " " + plant.getCode() + " " + res.getString("not_defined_process");
      // Each setter passes the value to the sender before it checks the value. So a null or zero
      // setting is already applied when the exception is thrown.
      setSMTPServerName(msg, bu);

      msg = res.getString("System_Setting") + " " + "MAILUSERNAME" + " " + res.getString("for_plant") +
            " " + plant.getCode() + " " + res.getString("not_defined_process");
      setMailUserName(msg, bu);

      msg = res.getString("System_Setting") + " " + "MAILUSERPASSWORD" + " " + res.getString("for_plant") +
            " " + plant.getCode() + " " + res.getString("not_defined_process");
      setMailUserPass(msg, bu);

      msg = res.getString("System_Setting") + " " + "MAILPORT" + " " + res.getString("for_plant") + " " + plant.getCode() + " " + res.getString("not_defined_process");
      setMailPort(msg, bu);

      setEmailViaSecureSMTPs(bu);
    } catch (Exception e) {
      if (proxyPL == null) {
        this.writeError(log, msg);
      } else {
        writeMsg(outPutLog, proxyPL, msg, true);
      }
      throw e;
    }
  }

  private void setEmailViaSecureSMTPs(BusinessUnit bu) throws Exception {
    boolean emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(bu.getPlant(), "EMAILVIASECURESMTPS");
    mailSender.setUseSTARTTLS(emailViaSecureSMTPs);
  }

  /**
   * A port of 0 counts as not defined.
   */
  private void setMailPort(String msg, BusinessUnit bu) throws Exception {
    int mailPort = 0;
    mailPort = AppServer.getInstance().getIntSettingValue(bu.getPlant(), "MAILPORT");
    mailSender.setMailPort(mailPort);
    if (mailPort == 0)
      throw new Exception(msg);
  }

  private void setMailUserPass(String msg, BusinessUnit bu) throws Exception {
    String mailUserPass = null;
    mailUserPass = AppServer.getInstance().getStringSettingValue(bu.getPlant(), "MAILUSERPASSWORD");
    mailSender.setPassword(mailUserPass);
    if (mailUserPass == null)
      throw new Exception(msg);
  }

  private void setMailUserName(String msg, BusinessUnit bu) throws Exception {
    String mailUserName = null;
    mailUserName = AppServer.getInstance().getStringSettingValue(bu.getPlant(), "MAILUSERNAME");
    mailSender.setUserName(mailUserName);
    if (mailUserName == null)
      throw new Exception(msg);
  }

  private String setSMTPServerName(String msg, BusinessUnit bu) throws Exception {
    String smtpServerName = null;
    smtpServerName = AppServer.getInstance().getStringSettingValue(bu.getPlant(), "SMTPSERVERNAME");
    mailSender.setSmtpServer(smtpServerName);
    if (smtpServerName == null)
      throw new Exception(msg);
    return smtpServerName;
  }

  /**
   * Customer placeholders are filled only when the template has them. For a consolidated invoice
   * only the bill-to list is used, and more than one customer gives the generic multi-customer
   * text. With an empty list the subject stays as it is.
   */
  private static String calculateEmailSubject(boolean hasBillToTemplate, boolean hasDelToTemplate, boolean hasInvoiceNumberTemplate, ArrayList<Long> listDelToCustomers, ArrayList<Long> listBillToCustomers, ArrayList<Long> listInvoiceNumbers, boolean isConsolidated, String subject) {
    String newSubject = subject;
    // If either list has more than one customer, the generic text is used. A single customer is
    // replaced by that customer.
    if (hasDelToTemplate || hasBillToTemplate) {
      if (isConsolidated) {
        if (listBillToCustomers.size() > 1)
          newSubject = replaceCustomerInEmailSubjectTemplate(subject, null, true, true, true);
        else if (listBillToCustomers.size() == 1) {
          newSubject = replaceCustomerInEmailSubjectTemplate(subject, listBillToCustomers.get(0), false, true, true);
        }
      } else if ((hasDelToTemplate && listDelToCustomers.size() > 1) || (hasBillToTemplate && listBillToCustomers.size() > 1)) {
        newSubject = replaceCustomerInEmailSubjectTemplate(subject, null, true, true, true);
      } else {
        if (hasDelToTemplate && listDelToCustomers.size() == 1)
          newSubject = replaceCustomerInEmailSubjectTemplate(subject, listDelToCustomers.get(0), false, true, false);
        if (hasBillToTemplate && listBillToCustomers.size() == 1)
          newSubject = replaceCustomerInEmailSubjectTemplate(subject, listBillToCustomers.get(0), false, false, true);
      }
    }

    if (hasInvoiceNumberTemplate) {
      newSubject = replaceInvoiceNumberInEmailSubjectTemplate(subject, listInvoiceNumbers);
    }
    return newSubject;
  }


  /**
   * The status value is 2. The last argument is the JDBC type code: 4 for INTEGER and 12 for
   * VARCHAR. When statements are being sent, a statement header is marked alone. Otherwise every
   * invoice in invoicesSent is marked, or ih alone if that list is empty. The address is written
   * only where none is stored, so an existing address is never overwritten.
   */
  private void updateInvoiceHeaderEmailStatusAndAdress(InvoiceHeader ih, String toEmail, ArrayList<InvoiceHeader> invoicesSent, int documentType) throws ServerArchipelException {
    if (documentType == 2 && ih.getDocumentType() == 2) {
      pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), Integer.valueOf(2), 4);
    } else if (invoicesSent != null && invoicesSent.size() > 0) {
      for (InvoiceHeader ihSent : invoicesSent) {
        pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILSTATUS", ihSent.getID(), Integer.valueOf(2), 4);
        if (ihSent.getEmaiAddress() == null && toEmail != null) {
          pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILADDRESS", ihSent.getID(), toEmail, 12);
        }

      }
    } else {
      pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), Integer.valueOf(2), 4);
      if (ih.getEmaiAddress() == null && toEmail != null) {
        pdInvoiceHeader.updateColumn("INVOICEHEADER", "EMAILADDRESS", ih.getID(), toEmail, 12);
      }
    }
  }


  /**
   * Document type 3 reads its settings under type 24. Every other type uses its own value.
   */
  private SelectionCriteria getSelectionCriteriaForEmailSettings(int documentType, BusinessUnit bu) {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("PLANT_ID", 1, Long.valueOf(bu.getPlant().getID()), 9);
    if (documentType == 3)
      sc.addCondition("documentType", 1, Long.valueOf(24L), 9);
    else
      sc.addCondition("documentType", 1, Long.valueOf(documentType), 9);
    return sc;
  }

  /**
   * Any type other than 1 or 3 is reported as statements.
   */
  private String getDocumentTypeText(ABSResourceBundle res, int documentType) {
    String docType = null;
    if (documentType == 1) {
      docType = res.getString("Invoices");
    } else if (documentType == 3) {
      docType = res.getString("clientInvoices");
    } else {
      docType = res.getString("Statements");
    }
    return docType;
  }

  /**
   * Splits a list of addresses. Semicolons count the same as commas. A trailing comma is appended
   * so the last address is collected too. For example "a@x;b@y" becomes "a@x,b@y," and gives two
   * entries. Empty entries are kept, so "a;;b" gives three entries and "" gives one empty entry.
   * Null input returns null, not an empty array.
   */
  public static String[] getEmailAddresses(String theEmails) {
    if (theEmails == null)
      return null;
    String emails = theEmails.replaceAll(";", ",");
    ArrayList<String> al = new ArrayList<String>();
    emails = emails + ",";
    int index = 0;
    while ((index = emails.indexOf(",")) >= 0) {
      al.add(emails.substring(0, index));
      if (index + 1 > 0)
        emails = emails.substring(index + 1, emails.length());
    }
    Object[] obj = al.toArray();
    String[] addresses = new String[obj.length];
    for (index = 0; index < obj.length; index++)
      addresses[index] = (String) obj[index];
    return addresses;
  }


  /**
   * Logging failures are passed to the exception handler and never reach the caller.
   */
  private void write(ScheduledProcessLogFile log, String msg) throws Exception {
    try {
      log.addMessageLine(msg, -1, true);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
  }

  /**
   * Message level 3 marks an error line, unlike write. Failures are handled here as well.
   */
  private void writeError(ScheduledProcessLogFile log, String msg) throws Exception {
    try {
      log.addMessageLine(msg, 3);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    }
  }

  private static String getHeader(ABSResourceBundle res) throws Exception {
    String colNames[] = { res.getString("Customer") + "#", res.getString("Name"), res.getString("Send_to"), res.getString("Filename") };
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < colNames.length; i++) {
      ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { fill(colNames[i], colSizes[i], 2) + " " });
    }
    return builder.toString();
  }

  private void writeHeader(ScheduledProcessLogFile log, ABSResourceBundle res) throws Exception {
    String s = getHeader(res);
    write(log, s);
  }

  /**
   * The customer number is padded on the left and the name is cut to its column. The send-to value
   * and the file names are not cut, so long values widen the line.
   */
  private static String getMsgEmailSent(long customerNumber, String customerName, String sendTo, String fileVector[]) throws Exception {
    String s = "";
    s += fill(customerNumber + "", colSizes[0], 1, false) + " ";
    s += fill(customerName, colSizes[1], 2) + " ";
    s += fill(sendTo, colSizes[2], 2, false).trim() + " " + " ";
    String filename = null;
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < fileVector.length; i++) {
      filename = ABSUtil.getFileName(fileVector[i]);
      ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { " " + fill(filename, colSizes[3], 2, false).trim() + " " });
    }
    s += builder.toString();
    return s;

  }

  /**
   * Converts the list to an array so both overloads produce the same line format.
   */
  public static String getMsgEmailSent(long customerNumber, String customerName, String sendTo, ArrayList<String> listFilesToSend) throws Exception {
    String fileVector[] = new String[listFilesToSend.size()];
    for (int j = 0; j < listFilesToSend.size(); j++) {
      fileVector[j] = (String) listFilesToSend.get(j);
    }
    return getMsgEmailSent(customerNumber, customerName, sendTo, fileVector);
  }

  private void writeEmailSent(ScheduledProcessLogFile log, long customerNumber, String customerName, String sendTo, String fileVector[]) throws Exception {
    String s = getMsgEmailSent(customerNumber, customerName, sendTo, fileVector);
    write(log, s);
  }

  private void writeEmailSent(ScheduledProcessLogFile log, long customerNumber, String customerName, String sendTo, ArrayList<String> listFilesToSend) throws Exception {
    String fileVector[] = new String[listFilesToSend.size()];
    for (int j = 0; j < listFilesToSend.size(); j++) {
      fileVector[j] = (String) listFilesToSend.get(j);
    }
    writeEmailSent(log, customerNumber, customerName, sendTo, fileVector);
  }

  //returns a string made of the given number of spaces
  public static String fill(int no) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < no; i++) {
      ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { " " });
    }
    return builder.toString();
  }

  //calls fill with left padding
  public static String fill(String value, int columns) {
    return fill(value, columns, 1);
  }

  //calls fill with truncation of the value
  public static String fill(String value, int columns, int padding) {
    return fill(value, columns, padding, true);
  }

  /**
   * Pads or cuts a value to a fixed column width. The value is trimmed first. A null value becomes
   * a run of blanks of the full width. Padding 1 pads on the left, 2 on the right and 3 centres
   * the value. Any other padding returns the trimmed value without padding.
   */
  public static String fill(String value, int columns, int padding, boolean truncate) {
    if (value == null)
      return fill(columns);
    String s = "";
    s = value.trim();
    //truncation of string
    if (truncate && s.length() > columns)
      s = s.substring(0, columns);

    //no of spaces which are to be added
    int spaces = columns - s.length();
    // Without truncation the value can be longer than the column. The count is kept at zero so
    // centring adds no blanks instead of using a negative width.
    if (spaces < 0)
      spaces = 0;

    switch (padding) {
    //pad left
    case 1:
      s = ABSUtil.LeftPad(s, columns, ' ');
      break;
    //pad right
    case 2:
      s = ABSUtil.rightPad(s, columns, ' ');
      break;
    //center
    case 3:
      // With an odd count the extra blank goes on the left. For example, 5 spare blanks give 3 on
      // the left and 2 on the right.
      s = fill(spaces - spaces / 2) + s + fill(spaces / 2);
      break;
    }

    return s;
  }


  /**
   * A cancelled process is ignored here. Other errors go to the listener and the exception handler
   * instead of the caller. proxyPL must not be null.
   */
  private static void writeMsg(OutputStreamWriter log, ProxyCallbackProgressListener proxyPL, String msg, boolean error) throws Exception {
    try {
      if (error)
        proxyPL.setErrorMessage(ABSUtil.rightTrim(msg));
      else
        proxyPL.setMessage(ABSUtil.rightTrim(msg));
      log.write(msg + "\r\n");
      log.flush();
    } catch (ProcessCancelledException pce) {
      //do nothing
    } catch (Exception ex) {
      //report the exception
      proxyPL.setErrorMessage(ex.getMessage());
      ExceptionHandlerServer.handle(ex, " ");
    }
  }


  public static String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, Session session, int documentType) throws ServerArchipelException {
    return writeSendInvoicesLog(pl, logName, msg, sendEmail, session, documentType, false);
  }

  /**
   * Pass a null logName on the first call. That call creates the file under the log folder's
   * "processes" subfolder, writes the title and the column header, and returns the file name. Pass
   * that name back on later calls to append one line per invoice. Any type other than 1 gets
   * "Statements" in the file name. Errors are handled here and never thrown, so the name is still
   * returned.
   */
  public static String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, Session session, int documentType, boolean addCallbackMessage) throws ServerArchipelException {
    OutputStreamWriter log = null;
    FileOutputStream file = null;
    ABSResourceBundle res = null;
    try {
      res = ABSResourceBundle.getBundle("SendInvoice_Res", session.getLocale());
      boolean firstTime = logName == null;
      if (firstTime) {
        String path2 = ABSFolders.getInstance().getLogFolder() + File.separator + "processes";
        File dir2 = new File(path2);
        if (!dir2.exists() || !dir2.isDirectory()) {
          //create folder
          boolean folderCreated = dir2.mkdir();
          // If the folder cannot be created, this is only logged. Opening the file below then
          // fails and is handled by the catch.
          if (!folderCreated)
            ExceptionHandlerServer.addToLogOnly(res.getString("Cannot_send_invoices"));
        }
        path2 = dir2.getPath();
        String fileName = null;
        if (sendEmail)
          fileName = "Email" + (documentType == 1 ? "Invoices" : "Statements") + "_";
        else
          fileName = "Fax" + (documentType == 1 ? "Invoices" : "Statements") + "_";
        if (logName == null)
          logName = path2 + File.separator + fileName + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".log";
      }

      //append when the log already exists
      file = new FileOutputStream(logName, !firstTime);
      log = new OutputStreamWriter(file, StandardCharsets.UTF_8);

      if (firstTime) {
        String msg2 = null;
        if (sendEmail)
          msg2 = res.getString("Batch_Email_Reports");
        else
          msg2 = res.getString("Batch_Fax_Reports");
        log.write(msg2 + " " + res.getString("started_on") + " " + new Date());
        log.write("\r\n");
        log.flush();

        String s = getHeader(res);
        log.write(s + "\r\n");
        log.flush();
        // On the first call pl is used without a null check, unlike the later-call branch.
        if (addCallbackMessage)
          pl.setMessage(s);
      } else //write msg for an invoice
      {
        String s = ABSUtil.rightTrim(msg) + "\r\n";
        log.write(s);
        log.flush();
        if (addCallbackMessage && pl != null)
          pl.setMessage(s);
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex, " ");
    } finally {
      try {
        if (file != null)
          file.close();
        if (log != null)
          log.close();
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex, " ");
      }
      file = null;
      log = null;
    }
    return logName;
  }

  /**
   * Writes the table row to the file and sends a readable sentence to the listener. A null log or
   * listener skips that output. Returns an empty string if building the message failed, or if the
   * process was cancelled before msg was set.
   */
  public static String writeMsgSent(OutputStreamWriter log, ProxyCallbackProgressListener proxyPL, long invoiceNumber, long customerNumber, String customerName, String sendTo, ArrayList<String> fileVector, boolean sendEmail, ABSResourceBundle res) throws Exception {
    String msg = "";
    try {
      String s = getMsgEmailSent(customerNumber, customerName, sendTo, fileVector);
      if (log != null) {
        log.write(s + "\r\n");
        log.flush();
      }

      s = res.getString("Invoice") + " " + invoiceNumber + " " + res.getString("sent_successfully_to") + " " + (sendEmail ? res.getString("email") : res.getString("fax")) + " " + sendTo + "." + res.getString("Files_sent") + " ";

      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < fileVector.size(); i++) {
        ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { fill(fileVector.get(i), colSizes[3], 2, false).trim() + " " });
      }
      s += builder.toString();
      msg = ABSUtil.rightTrim(s);
      if (proxyPL != null)
        proxyPL.setMessage(msg);
    } catch (ProcessCancelledException e) {//DO nothing
    } catch (Exception ex) {
      if (proxyPL != null)
        proxyPL.setErrorMessage(ex.getMessage());
      ExceptionHandlerServer.handle(ex, " ");
    }
    return msg;
  }


}
