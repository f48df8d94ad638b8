package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance, so the per-run plant and resource bundle fields
 * are not shared between runs.
 */
@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

  private ScanService                scanService;
  private HelperService              helperService;
  private IPDCustomer                pdCustomer;
  private IPDWearerEmployment        pdWearerEmployment;
  private IPDQualityGrade            pdQualityGrade;
  private IPDUniqueItem              pdUniqueItem;
  private IPDUniqueItemNonPool       pdUniqueItemNonPool;
  private IPDWearer                  pdWearer;
  private IPDUniqueItemFixedInfo     pdUniqueItemFixedInfo;
  private IPDProductListPerCustomer  pdProductListPerCustomer;
  private IPDWearerInventory         pdWearerInventory;
  private IPDSizeDefinition          pdSizeDefinition;
  private IPDStatus                  pdStatus;
  private IPDProduct                 pdProduct;
  private IPDDistributionPoint       pdDistributionPoint;
  private IPDDepartment              pdDepartment;
  private IPDCurrency                pdCurrency;
  ABSResourceBundle res;
  private Plant processPlant = null;
  /**
   * Reads a garment dispenser import file line by line and applies each record (add, change or delete
   * wearer, issue or delete garment).
   *
   * @return the number of imported lines, rejected lines and read lines, followed by the successful
   *         add, change, delete, issue and rag operations; null if the file could not be read
   * @throws ServerArchipelException
   */
  private ArrayList importGDWearerInformation(ScheduledProcessLogFile log, String path, Customer customer,
      CustomerGarmentDispenser customerGarmentDispenser, boolean isExportSecondary, UniqueIdConfiguration idConfig,
      ScanProcedures scanProcedures) throws ServerArchipelException {

    BufferedReader bufferedReader = null;
    String errorMsg = "";
    String transaction = "";
    int noOfImportedLines = 0;
    int crtLine = 0;
    int addOpOk = 0;
    int changeOpOk = 0;
    int deleteOpOk = 0;
    int issueOpOk = 0;
    int ragOpOk = 0;
    ArrayList pairSuccessError = null;

    try {

      File file = new File(path);
      FileInputStream readingfile = new FileInputStream(file);
      // Decodes the file with the charset from getAsciiCharset, so the fixed-width character
      // offsets below match the record layout.
      Charset asciiCharset = getAsciiCharset();
      bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));

      String importLine = null;

      try {
        // The line counter starts at 0 and includes the two header lines. The summary in the
        // finally block subtracts 2 to get data lines only.
        while ((importLine = bufferedReader.readLine()) != null) {
          crtLine++;
          // the first two lines are headers
          if (crtLine == 1 || crtLine == 2)
            continue;
          // The company short name decides the record layout. It is checked again for every line.
          boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
          boolean isBOH = CustomerCode.BOH.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
          boolean isVOS = CustomerCode.VOS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
          // The ID code field is 16 characters for these three companies, which widens the record
          // by one character.
          int IDCodeLength = (isLTS || isBOH || isVOS) ? 16 : 15;// 16 for LTS, BOH and VOS; 15 otherwise
          // The size field appears four times in a record (the size plus three skipped sizes), so
          // its width counts four times in the total length.
          int sizeCodeLength = isLTS ? 10 : 3;//10 for LTS; 3 otherwise
          // Example widths: a default record is 1+15+16+6+15+8+3+3+10+2+1+2+9+1+4+8 = 104. A
          // 16-character ID code gives 105. LTS, with a 16-character ID code and 10-character
          // sizes, gives 133.
          int totalLength = (isLTS || isBOH || isVOS) ? (isBOH || isVOS) ? 105 : (isLTS) ? 133 : 132 : 104;

          // A line of the wrong length is rejected before any field is parsed. This keeps every
          // substring below inside the line.
          if (importLine.length() != totalLength) {
            // The transaction code is only the first character, and an empty line has none. The
            // guard keeps substring from throwing on an empty line.
            if (importLine.length() >= 1)
              transaction = importLine.substring(0, 1);
            else
              transaction = "";
            writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
            continue;
          }

          // The position field is advanced by each field read, so the field reads below must stay
          // in record order.
          int position = 0;
          // Codes 1, 5 and 7 maintain wearers; code 2 issues a garment; codes 3 and 4 delete a
          // garment. Any other code rejects the line.
          String code = importLine.substring(0, ++position);
          transaction = code;
          if (code.equals("1"))
            transaction = res.getString("addNewWearerGDTrans");
          else
            if (code.equals("5"))
              transaction = res.getString("changeWearerGDTrans");
            else
              if (code.equals("7"))
                transaction = res.getString("deleteWearerGDTrans");
              else
                if (code.equals("2"))
                  transaction = res.getString("transIssueGarment");
                else
                  if (code.equals("3") || code.equals("4"))
                    transaction = res.getString("transDeleteGarment");
                  else {
                    transaction = "";
                    writeImportError(log, crtLine, importLine, res.getString("Unknown"),
                        res.getString("Transaction_not"));
                    continue;
                  }

          // The message is built before parsing the number, so a non-numeric wearer number
          // reported through the outer catch already names the bad field.
          errorMsg = res.getString("msgWrongWearer") + " " + importLine.substring(position, position += 15);
          // The wearer number covers characters 1 to 15, read again here from position minus 15
          // once position has moved past the field.
          Long wearerNumber = Long.valueOf(importLine.substring(position - 15, position).trim());
          String wearerName = importLine.substring(position, position += 16).trim();
          String prodDep = "";
          // Characters 32 to 38 hold a department for wearer records and a product code for
          // garment records. The substring(32, 38) calls below depend on this fixed offset.
          prodDep = importLine.substring(position, position += 6).trim();
          Long departmentNumber = null;
          String idCode = importLine.substring(position, position += IDCodeLength).trim();
          String dateStr = importLine.substring(position, position += 8).trim();
          Date date = getDateFromString(dateStr);
          String size = importLine.substring(position, position += sizeCodeLength).trim();
          // The start of the dispenser field is remembered because only the wearer transactions
          // parse it.
          int dipenserNrPosition = position;
          // dispenser number, read later from dipenserNrPosition
          importLine.substring(position, position += 3).trim();
          String cardNumber = importLine.substring(position, position += 10).trim();
          // Two characters between the card number and the sex are skipped.
          position += 2;
          String sex = importLine.substring(position, ++position).trim();
          String functionCode = importLine.substring(position, position += 2).trim();
          // Skips three more size-wide fields before the grade type.
          position += (3 * sizeCodeLength);
          String gradeType = importLine.substring(position, ++position).trim();
          // The start of the washings field is remembered because only the issue transaction
          // parses it.
          int noWashings1Position = position;
          // number of washings, read later from noWashings1Position
          importLine.substring(position, position += 4).trim();
          String dateInactive = importLine.substring(position, position += 8).trim();
          // A blank inactive date yields null here. Callers then substitute the ABS maximum date,
          // so wearers without an end date stay active.
          Date inactiveDate = getDateFromString(dateInactive);

          // Adding a wearer requires a new wearer number for this customer, a department with a
          // distribution point, a dispenser, and a non-empty name.
          if (code.equals("1")) {
            if (!customerGarmentDispenser.isImportWearerTrans()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgCreateWearerNotAllowed"));
              continue;
            }
            long newWearerID = -1;
            // getIDByCode signals "not found" by throwing ExhaustedResultSetException. The catch
            // turns that into the -1 sentinel.
            try {
              newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", new Long(customer.getID()),
                  "WEARERNUMBER", wearerNumber);
            } catch (ExhaustedResultSetException erse) {
              newWearerID = -1;
            }
            if (newWearerID != -1) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWearerExists"));
              continue;
            }
            long depID = -1;
            // A digits-only department value is looked up by department number. Anything else,
            // including blank, is looked up by description.
            boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
            boolean isActiveDep = false;
            if (!prodDep.trim().equals("") && isNumeric) {
              errorMsg = res.getString("msgWrongDepartment") + " " + importLine.substring(32, 38);
              departmentNumber = Long.valueOf(importLine.substring(32, 38).trim());
              try {
                depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
                    new Long(customer.getID()), "DEPARTMENTNUMBER", departmentNumber);
              } catch (ExhaustedResultSetException erse) {
                depID = -1;
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentDoesNotExists"));
                continue;
              }
            } else {
              try {
                depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
                    new Long(customer.getID()), "DESCRIPTION", prodDep);
              } catch (ExhaustedResultSetException erse) {
                depID = -1;
              }
              // An unknown description does not reject the line. The wearer goes to the customer's
              // first active department instead.
              if (depID <= 0) {
                // fall back to the first active department of the customer
                try {
                  depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
                  isActiveDep = true;
                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                  writeImportError(log, crtLine, importLine, transaction,
                      res.getString("msgNoDepartmentFoundForCustomer"));
                  continue;
                }
              }
            }
            // The first-active-department fallback is already active, so only a department matched
            // from the file is checked for being inactive.
            if (!isActiveDep) {
              Department depart = new Department(depID);
              pdDepartment.loadInfo(depart);
              if (!depart.isActive()) {
                try {
                  depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);

                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                  writeImportError(log, crtLine, importLine, transaction,
                      res.getString("msgNoDepartmentFoundForCustomer"));
                  continue;
                }

                Department depart2 = new Department(depID);
                pdDepartment.loadInfo(depart2);
                // The trailing true logs this as a warning only. The line is still processed,
                // using the substituted department.
                writeImportError(log, crtLine, importLine, transaction,
                    res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
              }
            }
            errorMsg = res.getString("msgWrongDispenserNumber") + " "
                + importLine.substring(dipenserNrPosition, dipenserNrPosition + 3);
            // Only the first character of the three-character dispenser field is parsed as the
            // dispenser number.
            Integer dispNr = Integer.valueOf(importLine.substring(dipenserNrPosition, (dipenserNrPosition + 1)).trim());
            long gdID = -1;
            try {
              gdID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID",
                  new Long(customer.getID()), "DISPENSERNUMBER", dispNr);
            } catch (ExhaustedResultSetException e) {
              gdID = -1;
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongDispenserNumberForCust"));
              continue;
            }
            long wfID = -1;
            // The function code is matched first against the export GD code, then against the
            // plain code. An unmatched code only warns and leaves the function empty.
            if (functionCode != null && !functionCode.trim().equals("")) {
              try {
                wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
                    new Long(customer.getID()), "EXPORTGDCODE", functionCode);
              } catch (ExhaustedResultSetException e) {
                wfID = -1;
                try {
                  wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
                      new Long(customer.getID()), "CODE", functionCode);
                } catch (ExhaustedResultSetException ex) {
                  wfID = -1;
                }
              }
            }
            if (wfID == -1)
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerFunction"), true);
            if (wearerName == null || wearerName.trim().equals("")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
              continue;
            }

            // The new wearer defaults to today as its active date and to the ABS maximum date as
            // its inactive date.
            Wearer w = new Wearer();

            w.setCustomer(customer);
            w.setFullName(wearerName);
            w.setWearerNumber(wearerNumber);
            if (date == null)
              w.setDateActive(new Date(System.currentTimeMillis()));
            else
              w.setDateActive(date);
            if (inactiveDate == null)
              w.setDateInactive(ABSUtil.getABSMaxDate());
            else
              w.setDateInactive(inactiveDate);
            w.setDummyForPool(false);
            w.setSex(sex.charAt(0));
            w.setCustomerEmployeeNumber(null);
            w.setEmblemName(null);
            w.setSearchName(wearerName);

            w.setFlag(null);
            w.setFlagStartDate(null);
            // The whole name from the file is also used as the first name, because the record
            // carries only one name field.
            w.setFirstName(wearerName);
            w.setCustomerEmployeeNumber(cardNumber);

            WearerEmployment we = new WearerEmployment();
            we.setWearer(w);
            // A new wearer gets exactly one employment, with sequence number 1, linked to the
            // dispenser.
            we.setSequenceNumber((short) 1);
            we.setFlag(null);
            we.setDeliveryPoint(null);
            we.setGarmentDispenser(new GarmentDispenser(gdID));
            we.setLocker(null);
            long dipID = -1;
            DistributionPoint dip = null;
            try {
              // The department's first distribution point is used. A department without one
              // rejects the line, and nothing has been created yet.
              dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID",
                  new Long(depID));
              dip = new DistributionPoint(dipID);
              pdDistributionPoint.loadInfo(dip);
              pdDepartment.loadInfo(dip.getDepartment());
            } catch (ExhaustedResultSetException ex) {
              dipID = -1;
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDIPFoundForDepartment"));
              continue;
            }
            we.setDistributionPoint(dip);

            we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));
            we.setDispenseCredit(0);
            we.setFlagStartDate(null);
            we.setCardNumber(cardNumber);

            // The wearer must be created before its employment, because the employment refers to
            // it.
            pdWearer.createInfo(w);
            pdWearerEmployment.createInfo(we);
            addOpOk++;
          }

          // Changing a wearer requires the wearer number to exist and the wearer to have an
          // employment with a dispenser.
          if (code.equals("5")) {
            if (!customerGarmentDispenser.isImportWearerTrans()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearerNotAllowed"));
              continue;
            }
            long newWearerID = -1;
            try {
              newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", new Long(customer.getID()),
                  "WEARERNUMBER", wearerNumber);
            } catch (ExhaustedResultSetException erse) {
              newWearerID = -1;
            }
            if (newWearerID == -1) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer"));
              continue;
            }

            Wearer w = new Wearer(newWearerID);
            pdWearer.loadInfo(w);
            // The stored dates are kept from before any change, so the inventory update below can
            // be given both the old and the new range.
            Date dateActiveWearer = w.getDateActive();
            Date dateInactiveWearer = w.getDateInactive();
            long depID = -1;
            // A blank department leaves the current distribution point untouched. depID then stays
            // -1 and the distribution point block is skipped.
            if (!prodDep.trim().equals("")) {
              boolean isNumeric = ABSUtil.containsJustDigits(prodDep);
              if (isNumeric) {
                errorMsg = res.getString("msgWrongDepartment") + " " + importLine.substring(32, 38);
                departmentNumber = Long.valueOf(importLine.substring(32, 38).trim());

                try {
                  depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
                      new Long(customer.getID()), "DEPARTMENTNUMBER", departmentNumber);
                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                }
              } else {
                try {
                  depID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
                      new Long(customer.getID()), "DESCRIPTION", prodDep);
                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                }
              }
              Department depart = null;
              if (depID != -1) {
                depart = new Department(depID);
                pdDepartment.loadInfo(depart);
              }
              // An unknown or inactive department falls back to the customer's first active
              // department, with a warning.
              if (depID == -1 || (depart == null || !depart.isActive())) {
                // fall back to the first active department of the customer
                try {
                  depID = pdDepartment.getFirstDepartmentOfCustomer(customer.getID(), true);
                } catch (ExhaustedResultSetException erse) {
                  depID = -1;
                  writeImportError(log, crtLine, importLine, transaction,
                      res.getString("msgNoDepartmentFoundForCustomer"));
                  continue;
                }
                if (depID == -1) {
                  writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer1"));
                  continue;
                }
                Department depart2 = new Department(depID);
                pdDepartment.loadInfo(depart2);
                writeImportError(log, crtLine, importLine, transaction,
                    res.getString("msgDepartmentInactive") + depart2.getNumber(), true);
              }
            }
            errorMsg = res.getString("msgWrongDispenserNumber") + " "
                + importLine.substring(dipenserNrPosition, dipenserNrPosition + 3);
            Integer dispNr = Integer.valueOf(importLine.substring(dipenserNrPosition, (dipenserNrPosition + 1)).trim());
            long gdID = -1;
            try {
              gdID = HelperService.getIDByCode("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "CUSTOMER_ID",
                  new Long(customer.getID()), "DISPENSERNUMBER", dispNr);
            } catch (ExhaustedResultSetException e) {
              gdID = -1;
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer2"));
              continue;
            }

            long weID = -1;
            weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
            if (weID <= 0) {
              writeImportError(log, crtLine, importLine, transaction,
                  res.getString("msgSPWearer") + " " + res.getString("msgNotWithGD"));
              continue;
            }

            // Moving the inactive date earlier than the stored date only warns; the new date is
            // still applied below.
            if (inactiveDate != null) {
              if (ABSUtil.compareSQLDates(inactiveDate, w.getDateInactive()) < 0)
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer3"), true);
            }
            boolean dateWarningGiven = false;
            if (date != null) {

              // The active date is changed by this branch only when it is today or later and no
              // inventories are in circulation. Otherwise the warning is logged.
              if (ABSUtil.compareSQLDates(date, new Date(System.currentTimeMillis())) >= 0) {
                if (pdWearer.hasWearerInvetoriesInCirc(newWearerID, -1)) {
                  writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer4"), true);
                  dateWarningGiven = true;
                } else
                  w.setDateActive(date);
              }
            }
            if (!dateWarningGiven && date != null) {
              if (ABSUtil.compareSQLDates(date, dateActiveWearer) != 0) {
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgChangeWearer5"), true);
              }
            }
            // Any differing active date from the file is applied here, even after the warning
            // above.
            if (date != null) {
              if (ABSUtil.compareSQLDates(date, dateActiveWearer) != 0)
                w.setDateActive(date);
            }
            w.setFullName(wearerName);
            // A blank inactive date resets the wearer to the ABS maximum date, which reopens a
            // wearer that had an end date.
            w.setDateInactive(inactiveDate == null ? ABSUtil.getABSMaxDate() : inactiveDate);
            w.setSex(sex.charAt(0));
            w.setSearchName(wearerName);
            w.setCustomerEmployeeNumber(cardNumber);

            WearerEmployment we = new WearerEmployment(weID);
            pdWearerEmployment.loadInfo(we);

            we.setGarmentDispenser(new GarmentDispenser(gdID));

            if (depID != -1) {
              DistributionPoint dp = null;
              try {
                // take the first distribution point of the department
                long dipID = helperService.getFirstID("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
                    "DEPARTMENT_ID", new Long(depID));
                dp = new DistributionPoint(dipID);
                pdDistributionPoint.loadInfo(dp);
                pdDepartment.loadInfo(dp.getDepartment());
              } catch (ExhaustedResultSetException ex) {
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDIPFoundForDepartment"));
                continue;
              }
              we.setDistributionPoint(dp);
            }
            long wfID = -1;
            if (functionCode != null && !functionCode.trim().equals("")) {
              try {
                wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
                    new Long(customer.getID()), "EXPORTGDCODE", functionCode);
              } catch (ExhaustedResultSetException e) {
                wfID = -1;
                try {
                  wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID",
                      new Long(customer.getID()), "CODE", functionCode);
                } catch (ExhaustedResultSetException ex) {
                  wfID = -1;
                }
              }
            }
            if (wearerName == null || wearerName.trim().equals("")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongWearerName"));
              continue;
            }

            we.setWearerFunction(wfID == -1 ? null : new WearerFunction(wfID));
            we.setCardNumber(cardNumber);

            we.setWearer(w);
            // The wearer and employment are stored before the inventories are realigned, so both
            // use the new dates.
            pdWearer.storeInfo(w);
            pdWearerEmployment.storeInfo(we);
            // Inventory dates are only rewritten when the active or inactive date actually
            // changed.
            if (ABSUtil.compareSQLDates(dateActiveWearer, w.getDateActive()) != 0
                || ABSUtil.compareSQLDates(dateInactiveWearer, w.getDateInactive()) != 0)
              pdWearerInventory.updateInventoriesForGDWearer(w.getID(), w.getDateActive(), w.getDateInactive(), dateActiveWearer, dateInactiveWearer);
            changeOpOk++;
          }

          if (code.equals("7")) {
            // The final argument 0 and the permission flag are passed through. The helper writes
            // its own error and returns false to reject the line.
            if (!deleteWearerForGD(transaction, wearerNumber, customer.getID(),
                customerGarmentDispenser.isImportWearerTrans(), log, crtLine, importLine, 0)) {
              continue;
            }
            deleteOpOk++;
          }
          // issue a garment to an existing wearer of the garment dispenser
          if (code.equals("2")) {
            if (!customerGarmentDispenser.isImportGarmTrans()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNotAllowed"));
              continue;
            }
            // An issue needs a reason code and a positive ID-code length configured on the
            // customer's dispenser settings, plus an issue date in the record.
            if (customerGarmentDispenser.getImportReasonCode() == null) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNotAllowedNoReason"));
              continue;
            }
            if (customerGarmentDispenser.getImportIDCodeLength() <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentIDCodeNotFilled"));
              continue;
            }
            if (date == null) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentDate"));
              continue;
            }
            errorMsg = res.getString("msgWrongNoOfWashings") + " "
                + importLine.substring(noWashings1Position, noWashings1Position + 4);
            // The four-character washings field is parsed as a whole number. A non-numeric value
            // throws and ends the file loop through the outer catch.
            int noOfWashings = Integer.parseInt(importLine.substring(noWashings1Position, (noWashings1Position + 4)).trim());
            long newWearerID = -1;
            try {
              newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", new Long(customer.getID()),
                  "WEARERNUMBER", wearerNumber);
            } catch (ExhaustedResultSetException erse) {
              newWearerID = -1;
            }
            if (newWearerID <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoWearer"));
              continue;
            }
            Wearer w = new Wearer(newWearerID);
            pdWearer.loadInfo(w);
            Date dateActiveWearer = w.getDateActive();
            Date dateInactiveWearer = w.getDateInactive();
            // A wearer whose inactive date is before today cannot receive garments.
            if (ABSUtil.compareSQLDates(dateInactiveWearer, new Date(System.currentTimeMillis())) < 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentWearerInactive"));
              continue;
            }
            // If the wearer only becomes active in the future, an issue date before the active
            // date is logged as a warning and the issue still proceeds.
            if (ABSUtil.compareSQLDates(dateActiveWearer, new Date(System.currentTimeMillis())) > 0) {//activeDate > current date
              if (ABSUtil.compareSQLDates(date, dateActiveWearer) < 0) //issue date < activeDate
                writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentWearerInactive1"),
                    true);
            }
            long weID = -1;
            weID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
            if (weID <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoWEWithGD"));
              continue;
            }
            // Long ID codes keep only their rightmost configured characters. Example: with a
            // length of 10, the 16-character code ABCDEF0123456789 becomes 0123456789.
            if (idCode.length() > customerGarmentDispenser.getImportIDCodeLength()) {
              idCode = idCode.substring(idCode.length() - customerGarmentDispenser.getImportIDCodeLength(), idCode.length());
            }
            boolean inRange = false;
            if (idConfig != null && idCode != null && idCode.trim().length() > 0) {
              int format = idConfig.getFormat();
              // Format 1 compares decimal codes as strings of equal length. Format 2 compares them
              // as hexadecimal numbers. Format 3 compares strings of equal length without a digit
              // check.
              switch (format) {
                case 1: {
                  inRange = idConfig.getLength() == idCode.length() && idConfig.getMinimumRange().compareTo(idCode) <= 0
                      && idConfig.getMaximumRange().compareTo(idCode) >= 0 && ABSUtil.containsJustDigits(idCode);
                  break;
                }
                case 2: {
                  inRange = true;
                  if (inRange && !ABSUtil.isHexaNumeric(idCode))
                    inRange = false;
                  if (inRange && idConfig.getLength() != idCode.length())
                    inRange = false;
                  if (inRange) {
                    try {
                      // The hexadecimal bounds and code are parsed as long, so codes of more than
                      // 16 hex digits throw and are treated as not matching.
                      long minRangeLong = Long.parseLong(idConfig.getMinimumRange(), 16);
                      long maxRangeLong = Long.parseLong(idConfig.getMaximumRange(), 16);
                      long idCodeLong = Long.parseLong(idCode, 16);
                      inRange = (minRangeLong <= idCodeLong && idCodeLong <= maxRangeLong);
                    } catch (Exception e) {
                      ExceptionHandlerServer.handleWithLogOnly(e, "");
                      inRange = false;
                    }
                  }
                  break;
                }
                case 3: {
                  inRange = idConfig.getLength() == idCode.length() && idConfig.getMinimumRange().compareTo(idCode) <= 0
                      && idConfig.getMaximumRange().compareTo(idCode) >= 0;
                  break;
                }
                default: {
                }
              }
            }
            if (inRange) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNotInRange"));
              continue;
            }
            long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary, isExportSecondary);
            UniqueItem uniqueItem = null;
            // an existing item cannot be issued again
            if (uniqueItemID > 0) {
              if (pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
                uniqueItem = new UniqueItemNonPool(uniqueItemID);
                pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);
                pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
                long wNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber();
                long cNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getNumber();
                if (wNr == wearerNumber.longValue() && cNr == customer.getNumber()) {
                  writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentSameWearer"));
                  continue;
                }
                pdUniqueItem.loadInfo(uniqueItem);
                if (uniqueItem.getStatus() != null)
                  pdStatus.loadInfo(uniqueItem.getStatus());
                errorMsg = res.getString("msgIssueGarmentAnotherWearer") + " " + cNr
                    + res.getString("msgIssueGarmentAnotherWearer1") + " " + wNr
                    + (uniqueItem.getProduct() == null ? ""
                    : res.getString("msgIssueGarmentAnotherWearer2") + " " + uniqueItem.getProduct().getCode())
                    + (uniqueItem.getStatus() == null ? ""
                    : res.getString("msgIssueGarmentAnotherWearer3") + " "
                    + (uniqueItem.getStatus().getDescription(processPlant.getLanguage()) == null ? ""
                    : uniqueItem.getStatus().getDescription(processPlant.getLanguage()).getDescription()));
                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                continue;
              }
              else {
                errorMsg = res.getString("msgUniqueitem") + " "
                    + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary")) + " " + idCode + " "
                    + res.getString("msgNonPoolItem");
                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                continue;
              }
            }
            long prodID = -1;
            try {
              // For issues, the department field holds the product code. The legacy product code
              // is tried first, then the regular code.
              prodID = HelperService.getIDByCode("PRODUCT", "LEGACYPRODUCTCODE", "PRODUCT_ID", prodDep);
            } catch (ExhaustedResultSetException erse) {
              prodID = -1;
            }
            if (prodID == -1) {
              try {
                prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", prodDep);
              } catch (ExhaustedResultSetException erse) {
                prodID = -1;
              }
            }
            if (prodID == -1 || prodDep.trim().equals("")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoProduct"));
              continue;
            }
            Product product = new Product(prodID);
            pdProduct.loadInfo(product);
            if (!product.isActive()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentProductNotActive"));
              continue;
            }
            // Type of merchandise 2 is the only type accepted for issue.
            if (product.getTypeOfMerchandise() != 2) { // only garments can be issued
              writeImportError(log, crtLine, importLine, transaction,
                  res.getString("msgIssueGarmentProductNotGarment"));
              continue;
            }
            long sizeID = -1;
            try {
              // The size is resolved the same way as the product: legacy size code first, then the
              // regular code.
              sizeID = HelperService.getIDByCode("SIZEDEFINITION", "LEGACYSIZECODE", "SIZEDEFINITION_ID", size);
            } catch (ExhaustedResultSetException erse) {
              sizeID = -1;
            }
            if (sizeID == -1) {
              try {
                sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", size);
              } catch (ExhaustedResultSetException erse) {
                sizeID = -1;
              }
            }
            if (sizeID == -1 || size.trim().equals("")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoSize"));
              continue;
            }
            long prodSizeSeq = -1;
            try {
              // The product must be offered in this size, otherwise there is no product-size row
              // and the line is rejected.
              prodSizeSeq = HelperService.getIDByCode("PRODUCTSIZE", "SEQUENCENUMBER", "PRODUCT_ID", new Long(prodID),
                  "SIZEDEFINITION_ID", new Long(sizeID));
            } catch (ExhaustedResultSetException erse) {
              prodSizeSeq = -1;
            }
            if (prodSizeSeq == -1) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoProductSize"));
              continue;
            }
            ProductListPerCustomer plpc = null;
            // A customer price-list entry valid on the issue date is required; it supplies the
            // finishing method and emblem template.
            plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customer.getID(), prodID, sizeID, -1);
            if (plpc == null) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoPLPC"));
              continue;
            }
            SizeDefinition sizeDefinition = new SizeDefinition(sizeID);
            pdSizeDefinition.loadInfo(sizeDefinition);
            WearerEmployment we = new WearerEmployment(weID);
            pdWearerEmployment.loadInfo(we);

            // create the wearer inventory if it does not exist yet
            long wiID = -1;
            WearerInventory wi = new WearerInventory();

            // An existing inventory for this employment, product and size is reused. Otherwise one
            // is created with a maximum of one piece, which ends on the wearer's inactive date.
            try {
              wiID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "PRODUCT_ID", new Long(prodID),
                  "SIZEDEFINITION_ID", new Long(sizeID), "WEAREREMPLOYMENT_ID", new Long(weID));
            } catch (ExhaustedResultSetException erse) {
              wi = new WearerInventory();
              wi.setProduct(product);
              wi.setSizeDefinition(new SizeDefinition(sizeID));
              wi.setFinishingMethod(plpc.getFinishingMethod());
              wi.setWearerEmployment(new WearerEmployment(weID));
              wi.setEmblemTemplate(plpc.getEmblemTemplate());
              wi.setSpecialGrade(null);
              wi.setMaxFreeOfCharge(0);
              wi.setChangesPerWeek(1);
              wi.setCircInventory(0);
              wi.setFreeOfChargerQty(0);
              wi.setMaxInventory(1);
              wi.setDateActive(date);
              wi.setDateInActive(dateInactiveWearer);
              wi.setSwingSuitStatus((short) 0);
              wi.setSeason(null);
              wi.setReturnedQty(0);
              wi.setQtyToBeReturnedReplacement(0);
              wi.setQtyToBeReturnedDecreaseMax(0);
              wi.setTemporaryRentStopStartDate(null);
              wi.setTemporaryRentStopEndDate(null);
              wi.setRemark(null);
              wi.setDispenseCredit(1);
              wi.setPersonalizedGarment(true);
              try {
                wiID = pdWearerInventory.createInfo(wi);
              } catch (Exception ex) {
                errorMsg = res.getString("msgIssueGarmentNoWearerInventory") + " " + wearerNumber + "/"
                    + we.getSequenceNumber() + "/" + product.getCode() + "/" + sizeDefinition.getCode();
                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                // Rolls back the work of this line only, because every earlier line has already
                // been committed.
                Transaction.rollback();
                continue;
              }
            }
            wi.setID(wiID);
            pdWearerInventory.loadInfo(wi);
            long qgID = -1;
            // A grade type of N selects the conversion quality grade for new garments; any other
            // value selects the other one.
            if (gradeType != null && gradeType.equals("N"))
              qgID = pdQualityGrade.getQualityGradeForConversion(true);
            else
              qgID = pdQualityGrade.getQualityGradeForConversion(false);
            if (qgID <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentNoQualityGrade"));
              continue;
            }
            try {
              errorMsg = "Fail to issue";
              // The item is issued directly to the employment's inventory with the file's ID code,
              // the dispenser's reason code and the wearer's inactive date.
              scanService.issueNonPoolItemDirect(noOfWashings, null, -1, wiID, customer.getDefaultBU().getID(), true,
                  customerGarmentDispenser.getImportReasonCode().getID(), qgID, qgID, 0, null, dateInactiveWearer,
                  null, false, false, true, true, idCode, 1, null, null, -1, -1, false, 0.0, false, null, null,
                  null, null, null, false, null, we.getID(), customer.getID(), plpc.getID(), null, -1, null,
                  true);
              issueOpOk++;
            } catch (ServerArchipelException ex) {
              writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
              Transaction.rollback();
              continue;
            }
          }

          // delete a garment from circulation: the item must be a non pool item of this wearer and in
          // circulation, then it is sent to rag processing
          if (code.equals("3") || code.equals("4")) {
            // Deleting a garment requires garment transactions to be allowed and a positive
            // ID-code length. The ID code is cut to its rightmost characters, as for issues.
            if (!customerGarmentDispenser.isImportGarmTrans()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteGarmentNotAllowed"));
              continue;
            }
            if (customerGarmentDispenser.getImportIDCodeLength() <= 0) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgIssueGarmentIDCodeNotFilled"));
              continue;
            }
            if (idCode.length() > customerGarmentDispenser.getImportIDCodeLength()) {
              idCode = idCode.substring(idCode.length() - customerGarmentDispenser.getImportIDCodeLength(), idCode.length());
            }
            long uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary, isExportSecondary);
            if (uniqueItemID <= 0) {
              writeImportError(log, crtLine, importLine, transaction,
                  res.getString("msgDeleteGarmentIDCodeDoesNotExists"));
              continue;
            }
            UniqueItem uniqueItem = null;
            if (!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
              errorMsg = res.getString("msgUniqueitem") + " "
                  + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary")) + " " + idCode + " "
                  + res.getString("msgNonPoolItem");
              writeImportError(log, crtLine, importLine, transaction, errorMsg);
              continue;
            }
            else {
              uniqueItem = new UniqueItemNonPool(uniqueItemID);
            }
            try {
              pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);
              pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
            } catch (Exception ex) {
              ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
              writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
              continue;
            }
            long wNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber();
            long cNr = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().getNumber();
            // The item must belong to this customer and then to this wearer number; each mismatch
            // gives its own message.
            if (cNr != customer.getNumber()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteGarmentAnotherWearer2"));
              continue;
            }
            if (wNr != wearerNumber.longValue()) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteGarmentAnotherWearer"));
              continue;
            }
            pdUniqueItem.loadInfo(uniqueItem);
            if (uniqueItem.getStatus() != null)
              pdStatus.loadInfo(uniqueItem.getStatus());
            // Only items with status type UI and code 20 can be sent to rag processing; any other
            // status rejects the line.
            if (uniqueItem.getStatus() == null || !uniqueItem.getStatus().getStatusType().equals("UI")
                || !uniqueItem.getStatus().getCode().equals("20")) {
              writeImportError(log, crtLine, importLine, transaction, res.getString("msgDeleteGarmentNotInCirc"));
              continue;
            }
            uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
            pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
            // Customer and currency are loaded only when lease weeks are missing, as the rag
            // procedure then needs them.
            if (uniqueItem.getLeaseWeeks() == null && uniqueItem.getCustomer() != null) {
              pdCustomer.loadInfo(uniqueItem.getCustomer());
              pdCurrency.loadInfo(uniqueItem.getCustomer().getCurrency());
            }
            try {
              scanProcedures.ragUniqueItem(false, uniqueItem, uniqueItem.getSizeDefinition(), 0.0, 0.0, 0, customerGarmentDispenser.getImportRagReason(), null,
                  null, customerGarmentDispenser.getImportReasonCode());
              ragOpOk++;
            } catch (Exception ex) {
              ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
              writeImportError(log, crtLine, importLine, transaction, ex.getMessage());
              Transaction.rollback();
              continue;
            }
          }
          // Reached by every line of a recognised type that passed all checks. Warnings do not
          // stop the count or the commit.
          noOfImportedLines++;
          Transaction.commit();
        }
      } catch (IOException | ServerArchipelException e) {
        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineFormat"));
        ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        Transaction.rollback();
      }
    } catch (FileNotFoundException e) {
      errorMsg = res.getString("msgImportFile") + " " + path + " " + res.getString("msgnot_found_1");
      log.addMessageLinePlusNewLine(errorMsg, 3);
      // The finally block still runs, but this null is what the caller receives.
      return null;
    } catch (ServerArchipelException ex) {
      errorMsg = res.getString("msgFailReadImportFile") + " " + path;
      log.addMessageLinePlusNewLine(errorMsg, 3);
      return null;
    } catch (Exception exx) {
      ExceptionHandlerServer.handleWithLogOnly(exx, "");
      return null;
    } finally {
      try {
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      } catch (IOException ioe) {
        ExceptionHandlerServer.handle(ioe);
      }
      // The summary holds imported, rejected and read data lines, then the add, change, delete,
      // issue and rag counts. Example: 12 lines read with 7 imported gives 7, 3 and 10.
      pairSuccessError = new ArrayList();
      pairSuccessError.add(noOfImportedLines);
      pairSuccessError.add(crtLine - noOfImportedLines - 2);
      pairSuccessError.add(crtLine - 2);
      pairSuccessError.add(addOpOk);
      pairSuccessError.add(changeOpOk);
      pairSuccessError.add(deleteOpOk);
      pairSuccessError.add(issueOpOk);
      pairSuccessError.add(ragOpOk);
    }
    return pairSuccessError;
  }

}//end class
