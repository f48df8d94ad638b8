package obvatia.bl.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

  private Session session = AppServer.getCurrentSession();
  private IPDCustomer pdCustomer;
  private IPDWearerEmployment pdWearerEmployment;
  ABSResourceBundle res;

  public void exportWearers(ProxyCallbackProgressListener proxyPL,
                            long customerID, String minGDCode, String maxGDCode) throws ServerArchipelException {
    String path = "";
    MyLogFile log = null;
    BufferedWriter file = null;
    int sizeCodeLength = 0;
    // LTS is matched on the company short name, ignoring case, and picks the wider size-code
    // layout.
    boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
    if (isLTS)
      sizeCodeLength = 10;
    else
      sizeCodeLength = 3;

    try {
      Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
      log = new MyLogFile("InitialUpload_ExportWearers_Customer" + customer.getNumber() + "_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())));
      proxyPL.setMessage(res.getString(" proxyPL_Message97")); //$NON-NLS-1$
      // get filepath
      try {
        path = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PATHFORTRANSFERGDINFO");

      } catch (Exception e) {
        proxyPL.setMessage(res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_"));
        log.write(res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_"));
        proxyPL.endProcess(session);
        ExceptionHandlerServer.handle(e);
        return;
      }
      // Output goes to <setting path>/<customer number>/DOWNLOAD, created if missing; a failed
      // mkdirs aborts via the general handler.
      path = path + File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";

      File dir = new File(path);
      boolean folderCreated = false;
      if (!dir.isDirectory()) {
        folderCreated = dir.mkdirs();
        if (!folderCreated)
          throw new Exception("Failed to create file!");
      }

      // now take the normalized path of the directory
      path = dir.getPath();
      String fileName = path + File.separatorChar + "Wearer.txt";
      // The file is written in the ASCII charset from getAsciiCharset.
      Charset asciiCharset = getAsciiCharset();

      try {
        file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
      } catch (Exception ex) {
        proxyPL.setMessage(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
        log.write(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
        proxyPL.endProcess(session);

        ExceptionHandlerServer.handle(ex);
        return;
      }

      ArrayList employments = pdWearerEmployment.getEmploymentsWithGarmentDispenser(customerID, minGDCode, maxGDCode);

      // An empty result ends the run with a message; the already opened Wearer.txt is left empty
      // when finally closes it.
      if (employments == null || employments.size() == 0) {
        proxyPL.setMessage(res.getString(" proxyPL_Message98"));
        log.write(res.getString(" proxyPL_Message98"));
        proxyPL.endProcess(session);
        log.close();
        return;
      }


      // Header is two lines: customer search name, then DDMMHHmm plus the record count left-padded
      // to 4 digits, e.g. 5 March 14:07 with 12 records gives "050314070012". The count is the
      // list size before skipping, so rows dropped for bad card numbers still count.
      file.write(customer.getSearchName() + "\r\n");

      Calendar cal = Calendar.getInstance();
      file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
                 + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
                 + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
                 + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))
                 + ABSUtil.LeftPad(String.valueOf(employments.size()), 4, '0')
                 + "\r\n");
      // The bar is sized to every employment, but skipped rows never reach incrementBar, so a run
      // with skips ends short of full.
      proxyPL.setNoOfUnitsBar(employments.size());
      for (Iterator it = employments.iterator(); it.hasNext(); ) {
        WearerEmployment we = (WearerEmployment) it.next();
        proxyPL.setMessage(res.getString(" proxyPL_Message71") + " " + we.getWearer().getWearerNumber()); //$NON-NLS-1$
        log.write(res.getString(" proxyPL_Message71") + " " + we.getWearer().getWearerNumber());

        // A null card number becomes "" so the later length checks and zero-padding can treat "no
        // card" as ten zeros.
        if (we.getCardNumber() == null) we.setCardNumber("");
        if (!we.getCardNumber().equals("")) {
          // A card number that has any non-digit drops the whole wearer row; the run goes on with
          // the next one.
          if (!ABSUtil.containsJustDigits(we.getCardNumber())) {
            proxyPL.setErrorMessage("\t" + res.getString(" proxyPL_ErrorMessage2") + " " + we.getCardNumber() + " " + res.getString(" proxyPL_ErrorMessage3"));
            log.write("\t" + res.getString(" proxyPL_ErrorMessage2") + " " + we.getCardNumber() + " " + res.getString(" proxyPL_ErrorMessage3"));
            continue;
          }
        }
        {

          // put all the informations in the file
          // employment record:
          file.write("1");

          // Each row is fixed-width, and every field is truncated or padded to its exact width so
          // later columns stay aligned; changing a width shifts all fields after it.
          file.write(ABSUtil.LeftPad(String.valueOf(we.getWearer().getWearerNumber()), 15, '0'));

          // Search names longer than 16 are cut to 16 and reported; shorter ones are right-padded
          // with spaces.
          if (we.getWearer().getSearchName().length() > 16) {
            file.write(we.getWearer().getSearchName().substring(0, 16));
            proxyPL.setMessage("\t" + res.getString(" proxyPL_Message72") + " " + we.getWearer().getSearchName() + " " + res.getString(" proxyPL_Message76"));
            log.write("\t" + res.getString(" proxyPL_Message72") + " " + we.getWearer().getSearchName() + " " + res.getString(" proxyPL_Message76"));
          } else
            file.write(ABSUtil.rightPad(we.getWearer().getSearchName(), 16, ' '));

          // The department number takes 6 characters; longer values keep only their first 6
          // digits.
          if (String.valueOf(we.getDistributionPoint().getDepartment().getNumber()).length() > 6) {
            file.write(String.valueOf(we.getDistributionPoint().getDepartment().getNumber()).substring(0, 6));
            proxyPL.setMessage("\t" + res.getString(" proxyPL_Message99") + " " + res.getString(" proxyPL_Message83"));
            log.write("\t" + res.getString(" proxyPL_Message99") + " " + res.getString(" proxyPL_Message83"));
          } else
            file.write(ABSUtil.rightPad(String.valueOf(we.getDistributionPoint().getDepartment().getNumber()), 6, ' '));

          file.write(ABSUtil.rightPad("", 15, ' '));

          // Export date as DDMMYYYY from the same Calendar used in the header, so every row
          // carries the run's date.
          file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
                     + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
                     + String.valueOf(cal.get(Calendar.YEAR))
          );


          // Width of this blank field follows the company: 10 for LTS, 3 otherwise, matching
          // sizeCodeLength.
          if (isLTS)
            file.write(ABSUtil.rightPad("", 10, ' '));
          else
            file.write("   ");

          String hlpStr = "";

          // if all inventory lines are garments with personalized parameters then write 90
          hlpStr = "00";
          boolean is90 = false;
          // If the check fails, the error is handled and the row is still written with "00".
          try {
            is90 = pdWearerEmployment.isAllInvetoryLinesWithPersonalizedGarments(customer.getNumber(), we.getWearer().getWearerNumber());
          } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
          }

          if (is90) hlpStr = "90";
          // LeftPad to width 1 does not truncate, so a dispenser number of two or more digits
          // widens the row.
          file.write(ABSUtil.LeftPad(String.valueOf(we.getGarmentDispenser().getDispenserNumber()), 1, '0') + hlpStr);

          // Card numbers over 10 characters keep the first 10; shorter ones are zero-padded on the
          // left, e.g. "123" becomes "0000000123".
          if (we.getCardNumber().length() > 10) {
            file.write(we.getCardNumber().substring(0, 10));
            proxyPL.setMessage("\t" + res.getString(" proxyPL_ErrorMessage2") + " " + we.getCardNumber() + " " + res.getString(" proxyPL_Message84"));
            log.write("\t" + res.getString(" proxyPL_ErrorMessage2") + " " + we.getCardNumber() + " " + res.getString(" proxyPL_Message84"));
          } else
            file.write(ABSUtil.LeftPad(we.getCardNumber(), 10, '0'));
          file.write("00");
          file.write(we.getWearer().getSex());

          // Function code field is 2 characters: blank with no function, the export GD code if
          // set, otherwise the function code.
          if (we.getWearerFunction() == null) {
            file.write("  ");
          } else if (we.getWearerFunction().getExportGDCode() == null
                     || we.getWearerFunction().getExportGDCode().equals("")) {
            proxyPL.setMessage("\t" + res.getString("ExportGDCode_not_found") + " " + res.getString("ExportCodeInstead"));
            log.write("\t" + res.getString("ExportGDCode_not_found") + " " + res.getString("ExportCodeInstead"));
            // A null code is set to "" on the object so the length check below cannot fail.
            if (we.getWearerFunction().getCode() == null) we.getWearerFunction().setCode("");
            if (we.getWearerFunction().getCode().length() > 2) {
              file.write(we.getWearerFunction().getCode().substring(0, 2));
              proxyPL.setMessage("\t" + res.getString("WearerFunctionCode") + " " + we.getWearerFunction().getCode() + " " + res.getString(" proxyPL_Message86"));
              log.write("\t" + res.getString("WearerFunctionCode") + " " + we.getWearerFunction().getCode() + " " + res.getString(" proxyPL_Message86"));
            } else
              file.write(ABSUtil.rightPad(we.getWearerFunction().getCode(), 2, ' '));

          } else if (we.getWearerFunction().getExportGDCode().length() > 2) {
            file.write(we.getWearerFunction().getExportGDCode().substring(0, 2));
            proxyPL.setMessage("\t" + res.getString(" proxyPL_Message85") + " " + we.getWearerFunction().getExportGDCode() + " " + res.getString(" proxyPL_Message86"));
            log.write("\t" + res.getString(" proxyPL_Message85") + " " + we.getWearerFunction().getExportGDCode() + " " + res.getString(" proxyPL_Message86"));
          } else
            file.write(ABSUtil.rightPad(we.getWearerFunction().getExportGDCode(), 2, ' '));


          // three blank size code fields
          file.write(ABSUtil.rightPad("", sizeCodeLength, ' '));
          file.write(ABSUtil.rightPad("", sizeCodeLength, ' '));
          file.write(ABSUtil.rightPad("", sizeCodeLength, ' '));

          file.write(" ");

          file.write("0000");

          // inactivate date
          if (ABSUtil.compareSQLDates(we.getWearer().getDateInactive(), ABSUtil.getABSMaxDate()) != 0) {
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(we.getWearer().getDateInactive());

            file.write(ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH)))
                       + ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH)))
                       + String.valueOf(cal2.get(Calendar.YEAR)));
          } else
            file.write("        ");

          // CRLF line endings are used for the header and every row.
          file.write("\r\n");
          proxyPL.incrementBar();
        }

      }

      proxyPL.setMessage(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);
      log.write(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);

    } catch (ProcessCancelledException e) {
      // cancelled by the user; resources are closed below
    } catch (Exception e) {
      proxyPL.setMessage(res.getString(" proxyPL_Message87") + " " + e.getMessage());
      proxyPL.endProcess(session);
      // A failure while logging the error is ignored so the original exception still reaches the
      // handler.
      try {
        if (log != null)
          log.write(res.getString(" proxyPL_Message87") + " " + e.getMessage());
      } catch (IOException ex) {
      }
      ExceptionHandlerServer.handle(e);
      return;
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (Exception e1) {
          ExceptionHandlerServer.handleWithLogOnly(e1, "");
        }
      }
      if (log != null) {
        try {
          log.close();
        } catch (IOException ex) {
        }
      }
    }
  }

}
