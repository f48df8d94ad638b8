package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller its own instance. That matters because the stays, transaction
 * types and hasProcessedErrors are held in fields and changed while an import runs, so a shared
 * instance would mix the state of two imports.
 */
@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

    private GarmentService garmentService;
    private HelperService helperService;
    private IPDCustomer pdCustomer;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    private IPDGarmentDispenser pdGarmentDispenser;
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDWearer pdWearer;
    private IPDScan pdScan;
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDWearerFunction pdWearerFunction;
    private IPDWearerInventory pdWearerInventory;
    private IPDWorkOrder pdWorkOrder;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDepartment pdDepartment;
    ABSResourceBundle res;
    private Stay stayClean;
    private Stay stayIssue;
    private Stay staySoil;
    private Stay stayOutOfGD;
    private TransactionType transactionTypeClean;
    private TransactionType transactionTypeIssue;
    private TransactionType transactionTypeSoil;
    private TransactionType transactionTypeOutOfGD;
    /**
     * This is reset to false at the start of every importGDInformation call, so it only describes
     * the current file.
     */
    private boolean hasProcessedErrors = false;

    /**
     * Reads one garment dispenser import file line by line and turns each data line into wearer,
     * wearer inventory or unique item scan changes. Every line runs in its own database
     * transaction. It returns a three-element list: lines imported, lines not imported, and data
     * lines read (the header lines are not counted). It returns null when the file cannot be
     * opened, when a ServerArchipelException escapes before the read loop, or when another
     * unexpected exception escapes. In those cases the list built in finally is thrown away.
     */
    @SuppressWarnings("unchecked")
    private ArrayList importGDInformation(ScheduledProcessLogFile log,
                                          String path, Customer customer, int importType,
                                          boolean isExportSecondary, Stay stay,
                                          TransactionType transactionType,
                                          boolean hasKuaAdvanced,
                                          boolean processTransAsOutscan,
                                          boolean processTransAsInscan,
                                          BusinessUnit custBU,
                                          Plant plant,
                                          boolean noRegularOutscan,
                                          ScanProcedures scanProcedures)
            throws ServerArchipelException {

        // importType selects the file layout. 0 is clean, 1 is issue, 2 is soil and 3 is the mixed
        // "KR" layout, where every line carries its own transaction number. Any other value turns
        // all four flags off, so only the transaction number on each line drives the processing.
        boolean importClean = importType == 0;
        boolean importIssue = importType == 1;
        boolean importSoil = importType == 2;
        boolean importKR = importType == 3;

        // After the finally block this holds [imported, failed, total]. For example, a non-KR file
        // of 10 physical lines with 7 lines imported gives total 10 - 2 = 8 and failed 8 - 7 = 1.
        ArrayList pairSuccessError = null;
        String idCode = null;
        String flagCode = null;
        String dateTime = null;
        Object personalNumber = null;
        Long customerNumber = null;
        Timestamp timeStamp = null;
        // crtLine counts every physical line read, including the header and the "999" trailer. The
        // final counts are based on it, so it must be incremented before any line is skipped.
        int crtLine = 0;
        int noOfImportedLines = 0;
        int noOfImportedFlags = 0;
        long uniqueItemID;
        java.util.Date utilDate;
        BufferedReader bufferedReader = null;
        String errorMsg = "";
        String transaction = "";
        // This becomes true only when the most recent processed line was "999". Any later line
        // resets it, so a trailer in the middle of the file does not count.
        boolean lastLineOK = false;

        try {

            FileInputStream fis = new FileInputStream(path);
            //Create the correct ASCII code page
            Charset asciiCharset = getAsciiCharset();
            //Create BufferedReader using correct ASCII
            bufferedReader = new BufferedReader(new InputStreamReader(fis, asciiCharset));
            String importLine = null;
            // For these three companies every fixed-width field in the clean, soil and issue
            // layouts is shifted one position to the right.
            boolean isLTS = CustomerCode.LTS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
            boolean isBOH = CustomerCode.BOH.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
            boolean isVOS = CustomerCode.VOS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
            // This is 1 for the shifted companies and 0 otherwise. It is added to both the
            // expected line lengths and the substring offsets, so those two must change together.
            int positionsToAdd = ((isLTS || isBOH || isVOS) ? 1 : 0);
            // DEFAULTEMBLEMNAME controls the emblem name of imported wearers. 1 uses the first
            // word of the name, 0 leaves the emblem name unchanged, and any other value uses the
            // full name.
            int defaultEmblemNameSS = AppServer.getInstance().getIntSettingValue(plant, "DEFAULTEMBLEMNAME");
            hasProcessedErrors = false;
            try {
                while ((importLine = bufferedReader.readLine()) != null) {
                    // Line 1 is always a header and is never processed.
                    if (++crtLine == 1) {
                        continue;
                    }
                    // Line 2 is a second header line in the clean, issue and soil layouts. In the
                    // KR layout it is already data.
                    if (crtLine == 2) {
                        if (!importKR) {
                            continue;
                        }
                    }
                    if (importKR) {
                        // In the KR layout, a line "999" is the trailer. It is counted in crtLine
                        // but neither imported nor reported as an error.
                        if (importLine.trim().equals("999")) {
                            lastLineOK = true;
                            continue;
                        }
                    }
                    lastLineOK = false;
                    // These are the only transaction numbers allowed in the KR layout. 001 to 004
                    // are item movements, 400 and 401 create or delete wearers, and 600 and 601
                    // create or end wearer inventories.
                    ArrayList posibleTrans = new ArrayList();
                    posibleTrans.add("001");
                    posibleTrans.add("002");
                    posibleTrans.add("003");
                    posibleTrans.add("004");
                    posibleTrans.add("400");
                    posibleTrans.add("401");
                    posibleTrans.add("600");
                    posibleTrans.add("601");
                    // A line shorter than three characters throws here. The outer handler catches
                    // it, rolls back and stops reading the rest of the file.
                    String transNr = importLine.substring(0, 3);
                    if (importKR) {
                        if (!posibleTrans.contains(importLine.substring(0, 3))) {
                            writeImportError(log, crtLine, importLine, res.getString("Unknown"), res.getString("Transaction_not"));
                            continue;
                        }
                    }

                    transaction = transNr;
                    // In the clean, issue and soil layouts the import type decides the label
                    // whatever the first three characters are. The transaction number only matters
                    // for KR lines.
                    if (transNr.equals("001") || importClean) {
                        transaction = res.getString("Clean_in_garment");
                    } else if (transNr.equals("002") || importIssue) {
                        transaction = res.getString("Desk_scan_issue_to");
                    } else if (transNr.equals("003")) {
                        transaction = res.getString("Out_of_garment");
                    } else if (transNr.equals("004") || importSoil) {
                        transaction = res.getString("Soiled_in_garment");
                    } else if (transNr.equals("400")) {
                        transaction = res.getString("Import_wearers");
                    } else if (transNr.equals("401")) {
                        transaction = res.getString("delete_wearers");
                    } else if (transNr.equals("600")) {
                        transaction = res.getString("create_update_wearer_inventories");
                    } else if (transNr.equals("601")) {
                        transaction = res.getString("delete_wearer_inventories");
                    }


                    // Each layout has a fixed line length, and a line of the wrong length is
                    // rejected before any field is cut. Clean and soil lines are 31 characters, or
                    // 32 with the company shift.
                    if ((importClean || importSoil) && importLine.length() != (31 + positionsToAdd)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // Issue lines are 45 characters, or 46 with the company shift.
                    if (importIssue && importLine.length() != (45 + positionsToAdd)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // A KR wearer line (400) must be exactly 161 characters, because its last
                    // field ends at position 161.
                    if (importKR && transNr.equals("400") && importLine.length() != (161)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // A KR clean line (001) must be exactly 77 characters, because the date-time
                    // field ends at position 77.
                    if (importKR && transNr.equals("001") && importLine.length() != (77)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // The remaining KR movement lines (002, 003, 004) must be 101 characters.
                    // Lines 401, 600 and 601 have no length check, so a short line throws when a
                    // field is cut and ends the whole import through the outer handler.
                    if (importKR && !transNr.equals("001") && !transNr.equals("400")
                            && !transNr.equals("600") && !transNr.equals("401")
                            && !transNr.equals("601") && importLine.length() != (101)) {
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgLineLengthNotOk"));
                        continue;
                    }
                    // The dispenser settings of the importing customer are reloaded for every
                    // line. They decide whether wearer transactions are allowed and whether
                    // personal numbers are wearer numbers or employee numbers.
                    CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
                    pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);

                    // Item movement lines are always processed. Wearer and inventory lines (400 to
                    // 601) are processed only when the customer has both the import-wearer and the
                    // enhanced setting. Otherwise they fall through to a warning at the end of the
                    // loop.
                    if ((!transNr.equals("400") && !transNr.equals("401") && !transNr.equals("600") && !transNr.equals("601")) || (customerGarmentDispenser.isImportWearerTrans() && customerGarmentDispenser.isEnhanced())) {
                        try {
                            if (transNr.equals("400") || transNr.equals("401") || transNr.equals("600") || transNr.equals("601")) {
                                if (transNr.equals("400")) {
                                    // The 400 layout: personal number at 3-15, card number at
                                    // 15-39, full name at 39-79, first name at 79-99, customer
                                    // number at 99-111, department at 111-123, distribution point
                                    // at 123-135, start date at 135-143, end date at 143-151,
                                    // dispenser code at 151-153, dispense credit at 153-155,
                                    // function code at 155-161.
                                    personalNumber = readPersonalNumber(importLine.substring(3, 15).trim(), customerGarmentDispenser);
                                    // A blank or non-numeric customer number throws
                                    // NumberFormatException here, which is not caught per line and
                                    // so ends the import.
                                    customerNumber = Long.parseLong(importLine.substring(99, 111).trim());
                                    String depNo = importLine.substring(111, 123).trim();
                                    Customer cu = pdCustomer.getCustomerInfoByNumber(customerNumber);
                                    Department dep = pdDepartment.getDepartmentByNumberForGD(cu.getID(), depNo);
                                    // When the department number is unknown, the customer's first
                                    // department is used instead. The line is skipped only when
                                    // the customer has no department at all.
                                    long depID = -1;
                                    if (dep == null) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgDepartmentNotFoundForCustomerUsingFirstDep"), true);
                                        try {
                                            log.addMessageLinePlusNewLine(res.getString("msgGettingFirstDepartment"), 1);
                                            depID = pdDepartment.getFirstDepartmentOfCustomer(cu.getID(), true);
                                        } catch (ExhaustedResultSetException erse) {
                                            depID = -1;
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoDepartmentFoundForCustomer"));
                                            continue;
                                        }
                                        // This reloads the department only when a fallback ID was
                                        // found. With a non-positive ID, dep stays null.
                                        if (depID > 0) {
                                            dep = new Department(depID);
                                            pdDepartment.loadInfo(dep);
                                        }
                                    }
                                    DistributionPoint distributionPoint;
                                    if (customerGarmentDispenser.isEnhanced()) {
                                        String distributionPointString = importLine.substring(123, 135).trim();
                                        // A blank or non-numeric distribution point gives -1. That
                                        // skips the lookup and goes straight to the fallback
                                        // below.
                                        long distributionPointNumber = ABSUtil.toLong(distributionPointString, -1);
                                        long distributionPointID = -1;
                                        if (distributionPointNumber > 0) {
                                            try {
                                                distributionPointID = HelperService.getIDByCode(
                                                        "DISTRIBUTIONPOINT",
                                                        "DISTRIBUTIONPOINT_ID",
                                                        "DEPARTMENT_ID",
                                                        dep.getID(),
                                                        "DISTRIBUTIONPOINTNUMBER",
                                                        distributionPointNumber,
                                                        "ACTIVE",
                                                        "Y");
                                            } catch (ExhaustedResultSetException e) {
                                                distributionPointID = -1;
                                            }
                                        }
                                        // Only an active distribution point of the resolved
                                        // department is accepted. Otherwise a warning is logged
                                        // and the first linked distribution point of the
                                        // department is used, and the substitution is logged too.
                                        if (distributionPointID > 0) {
                                            distributionPoint = new DistributionPoint(distributionPointID);
                                            distributionPoint.setDepartment(dep);
                                        } else {
                                            String msg = res.getString("msgDistributionPoint") + " " + distributionPointString + " " + res.getString("msdDoesNotExistOrInactive");
                                            writeImportError(log, crtLine, importLine, transaction, msg, true);
                                            // get(0) assumes the department has at least one
                                            // linked distribution point. An empty list throws and
                                            // ends the import through the outer handler.
                                            distributionPoint = (DistributionPoint) pdDistributionPoint.getAllLinkDistributionPointsForDepartment(customerNumber, dep.getNumber()).get(0);
                                            msg = res.getString("msgUsing") + " " + distributionPoint.getDistributionPointNumber() + " " + res.getString("instead_");
                                            writeImportError(log, crtLine, importLine, transaction, msg, true);
                                        }

                                    } else {
                                        distributionPoint = (DistributionPoint) pdDistributionPoint.getAllLinkDistributionPointsForDepartment(customerNumber, dep.getNumber()).get(0);
                                    }

                                    String dispenserCode = importLine.substring(151, 153).trim();
                                    GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForCode(cu.getID(), dispenserCode);
                                    // An unknown dispenser code is the one 400 lookup that always
                                    // skips the line. Missing departments, distribution points and
                                    // functions fall back or only warn.
                                    if (gd == null) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgGarmentDispenserDoNotExist"));
                                        continue;
                                    }
                                    String functionCode = importLine.substring(155, 161).trim();
                                    long idFunction = pdWearerFunction.getWearerFunctionIDForCode(cu.getID(), functionCode);
                                    // An unknown function is only a warning. The employment is
                                    // then stored without a wearer function.
                                    if (idFunction == -1) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgFunctionDoesNotExists"), true);
                                    }
                                    if (customerGarmentDispenser.isImportWearerTrans() && customerGarmentDispenser.isEnhanced()) {
                                        long id = -1;
                                        // The customer setting decides whether the personal number
                                        // is matched against the wearer number (a Long) or the
                                        // customer employee number (a String). readPersonalNumber
                                        // returns the matching type, so the casts below depend on
                                        // the same setting.
                                        if (customerGarmentDispenser.useWearerNumber()) {
                                            id = pdWearer.getWearerByNumber(cu.getID(), (Long) personalNumber);
                                        } else {
                                            try {
                                                id = HelperService.getIDByCode(
                                                        "WEARER",
                                                        "WEARER_ID", "CUSTOMER_ID", cu.getID(),
                                                        "CUSTOMEREMPLOYEENUMBER", personalNumber);
                                            } catch (ExhaustedResultSetException e) {
                                                id = -1;
                                            }
                                        }
                                        // ID -1 means a new wearer. Only an existing wearer is
                                        // loaded, so its current data is overwritten field by
                                        // field below.
                                        Wearer wearer = new Wearer(id);
                                        if (id != -1) {
                                            pdWearer.loadInfo(wearer);
                                            pdWearer.loadDetails(wearer);
                                        }

                                        String name = importLine.substring(39, 79).trim();
                                        wearer.setFullName(name);
                                        // An empty name falls back to the personal number as the
                                        // full name and logs a warning, but the line is still
                                        // imported.
                                        if (wearer.getFullName().equals("")) {
                                            wearer.setFullName(String.valueOf(personalNumber));
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("msgNoWearerFullName"), true);
                                        }
                                        // The search name is the last whitespace-separated word of
                                        // the name. For example, "ANNA DE VRIES" gives "VRIES". An
                                        // empty name splits to a single empty word, which triggers
                                        // the fallback below.
                                        String[] nameSplited = name.split("\\s");
                                        String searchName = nameSplited[nameSplited.length - 1];
                                        if (searchName.equals("")) {
                                            searchName = String.valueOf(personalNumber);
                                            // A personal-number fallback longer than 20 characters
                                            // is cut to its first 19. For example, a 25-digit
                                            // number keeps 19 digits.
                                            if (searchName.length() > 20) {
                                                searchName = searchName.substring(0, 19);
                                            }
                                        }
                                        wearer.setSearchName(searchName.toUpperCase());
                                        wearer.setCustomer(cu);
                                        if (defaultEmblemNameSS == 1) {
                                            wearer.setEmblemName(nameSplited[0]);
                                        } else if (defaultEmblemNameSS != 0) {
                                            wearer.setEmblemName(name);
                                        }

                                        wearer.setFirstName(importLine.substring(79, 99).trim());
                                        try {
                                            // The start date is read as yyyyMMdd. A blank,
                                            // unparsable or null date means today.
                                            Date dateActive = ABSUtil.getDate(importLine.substring(135, 143).trim(), "yyyyMMdd");
                                            if (dateActive == null) {
                                                wearer.setDateActive(new Date(System.currentTimeMillis()));
                                            } else {
                                                wearer.setDateActive(dateActive);
                                            }
                                        } catch (Exception e) {
                                            wearer.setDateActive(new Date(System.currentTimeMillis()));
                                        }
                                        try {
                                            // A blank end date means the system maximum date, so
                                            // the wearer stays active.
                                            Date dateEnd = ABSUtil.getDate(importLine.substring(143, 151).trim(), "yyyyMMdd");
                                            if (dateEnd == null) {
                                                wearer.setDateInactive(ABSUtil.getABSMaxDate());
                                            } else {
                                                wearer.setDateInactive(dateEnd);
                                                // An end date on an existing wearer is applied and
                                                // stored immediately through garmentService, before
                                                // the wearer itself is stored further down.
                                                if (id != -1) {
                                                    wearer.setChangeDateInactive(true);
                                                    wearer.setRemoveResValueFromUI(true);
                                                    // When the end date is today or earlier, the wearer
                                                    // is quitting. Lockers are released first, and the
                                                    // whole line is skipped if the wearer still has new
                                                    // or in-progress work orders.
                                                    if (ABSUtil.compareSQLDates(wearer.getDateInactive(), new Date(System.currentTimeMillis())) <= 0) {
                                                        releaseLockers(wearer.getWearerEmployments());
                                                        ArrayList wolist = pdWorkOrder.getNewWorkOrdersForWearer(wearer.getID());
                                                        boolean inProgressWO = pdWorkOrder.existsInProgressWorkOrdersForWearer(wearer.getID());
                                                        if (inProgressWO || (wolist != null && wolist.size() > 0)) {
                                                            writeImportError(log, crtLine, importLine, transaction, res.getString("msgQuitNotPossibleSkipRow"));
                                                            continue;
                                                        }
                                                    }
                                                    garmentService.updateWearerAndLockerOnTrans(wearer, false, true, false, true, false);
                                                }
                                            }
                                        } catch (IOException | ServerArchipelException e) {
                                            wearer.setDateInactive(ABSUtil.getABSMaxDate());
                                        }
                                        // A new wearer gets default values and exactly one
                                        // employment with ID -1, which is created together with
                                        // the wearer.
                                        WearerEmployment wemp = null;
                                        if (id == -1) {
                                            if (customerGarmentDispenser.useWearerNumber()) {
                                                // Only the identifier type the customer uses is
                                                // taken from the file. For employee numbers, a new
                                                // wearer number is generated.
                                                wearer.setWearerNumber((Long) personalNumber);
                                                wearer.setCustomerEmployeeNumber(null);
                                            } else {
                                                wearer.setCustomerEmployeeNumber((String) personalNumber);
                                                wearer.setWearerNumber(garmentService.getDefaultNewWearerNumber(cu.getID(), true));
                                            }
                                            wearer.setSex('M');
                                            wearer.setDummyForPool(false);
                                            wearer.setRemark(null);
                                            wearer.setFlag(null);
                                            wearer.setFlagStartDate(null);
                                            wearer.setGarmentsBudgetChangeDate(null);
                                            wemp = new WearerEmployment(-1);
                                            wearer.setWearerEmployments(new ArrayList<>(1));
                                            wearer.getWearerEmployments().add(wemp);
                                        }

                                        // Only the first employment is updated from the file. Any
                                        // further employments of an existing wearer stay as they
                                        // are.
                                        if (wearer.getWearerEmployments() != null && wearer.getWearerEmployments().size() > 0) {
                                            wemp = (WearerEmployment) wearer.getWearerEmployments().get(0);
                                            wemp.setCardNumber(importLine.substring(15, 39).trim());
                                            String dispenseCredit = importLine.substring(153, 155).trim();
                                            if ("".equals(dispenseCredit)) {
                                                writeImportError(log, crtLine, importLine, transaction, res.getString("msgDispenseCreditNotEntered"), true);
                                            }
                                            // A blank or non-numeric dispense credit becomes 0
                                            // after the warning.
                                            wemp.setDispenseCredit(ABSUtil.toInt(dispenseCredit, 0));
                                            wemp.setDistributionPoint(distributionPoint);
                                            if (idFunction != -1) {
                                                wemp.setWearerFunction(new WearerFunction(idFunction));
                                            } else {
                                                wemp.setWearerFunction(null);
                                            }
                                            wemp.setGarmentDispenser(gd);
                                            // Lockers are released again after the dispenser and
                                            // distribution point have been reassigned.
                                            releaseLockers(wearer.getWearerEmployments());
                                            if (id == -1) {
                                                wemp.setDbFlag('I');
                                            } else {
                                                wemp.setDbFlag('U');
                                            }
                                            wemp.setSequenceNumber((short) 1);
                                            wemp.setWearer(wearer);
                                        }

                                        if (id == -1) {
                                            pdWearer.create(wearer);
                                        } else {
                                            pdWearer.store(wearer);
                                        }

                                    }
                                } else if (transNr.equals("401")) {
                                    // A 401 line carries only the personal number at 3-15. When
                                    // deleteWearerForGD reports failure, the line is skipped
                                    // without a commit and is counted as failed.
                                    personalNumber = readPersonalNumber(importLine.substring(3, 15).trim(), customerGarmentDispenser);
                                    if (!deleteWearerForGD(transaction, personalNumber, customer.getID(), customerGarmentDispenser.isImportWearerTrans(), log, crtLine, importLine, customerGarmentDispenser.getUseWearerIDField())) {
                                        continue;
                                    }
                                } else if (transNr.equals("600")) {
                                    // The 600 layout: personal number at 3-15, product at 15-27,
                                    // size at 27-39, dispense credit at 39-41, personal-fixed flag
                                    // at 43-44. Positions 41-43 are not read.
                                    personalNumber = readPersonalNumber(importLine.substring(3, 15).trim(), customerGarmentDispenser);
                                    String productCode = importLine.substring(15, 27).trim();
                                    String sizeCode = importLine.substring(27, 39).trim();
                                    // -999 marks a missing or non-numeric value. Dispense credit
                                    // then defaults to 0 and personal-fixed defaults to 1
                                    // (personalised), each with a warning.
                                    int dispenseCredit = ABSUtil.toInt(importLine.substring(39, 41).trim(), -999);
                                    if (dispenseCredit == -999) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgDispenseCreditNotEntered"), true);
                                        dispenseCredit = 0;
                                    }
                                    int personalFixed = ABSUtil.toInt(importLine.substring(43, 44).trim(), -999);
                                    if (personalFixed == -999) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgPersonalFixedNotEntered"), true);
                                        personalFixed = 1;
                                    }
                                    long wearerEmploymentID = -1;
                                    ProductListPerCustomer plpc;
                                    WearerInventory wi;
                                    // Wearers are looked up by customer number and personal
                                    // number, using the customer's identifier field.
                                    Wearer wearer = pdWearer.getWearerByNumberGD(customer.getNumber(), personalNumber, customerGarmentDispenser.getUseWearerIDField());
                                    if (wearer != null) {
                                        wearerEmploymentID = pdWearerEmployment.getFirstSequenceNumberWearerEmploymentForWearer(wearer.getID());
                                        if (wearerEmploymentID > -1) {
                                            plpc = pdProductListPerCustomer.getProductListPerCustomerForGD(customer.getNumber(), productCode, sizeCode);
                                            if (plpc != null) {
                                                // An existing inventory for the same wearer,
                                                // product, size and finishing method only gets its
                                                // credit and personal flag updated. Otherwise a new
                                                // inventory is created with zero maximum,
                                                // circulation and free-of-charge quantities.
                                                wi = pdWearerInventory.getWearerInventoryForGD(customer.getNumber(), personalNumber, productCode, sizeCode, plpc.getFinishingMethod().getID(), customerGarmentDispenser.getUseWearerIDField());
                                                if (wi != null) {
                                                    pdWearerInventory.updateWearerInventoryForGD(wi.getID(), dispenseCredit, personalFixed == 1 ? "Y" : "N");
                                                } else {
                                                    wi = new WearerInventory();
                                                    wi.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
                                                    wi.setProduct(plpc.getProduct());
                                                    // A product list entry with size "*" covers every
                                                    // size, so the size is resolved from the size code
                                                    // on the line instead of copied from the entry.
                                                    if ("*".equals(plpc.getSizeDefinition().getCode())) {
                                                        wi.setSizeDefinition(new SizeDefinition(helperService.getIdByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode)));
                                                    } else {
                                                        wi.setSizeDefinition(plpc.getSizeDefinition());
                                                    }
                                                    wi.setFinishingMethod(plpc.getFinishingMethod());
                                                    wi.setDateActive(new Date(System.currentTimeMillis()));
                                                    // The new inventory ends when the wearer ends.
                                                    wi.setDateInActive(wearer.getDateInactive());
                                                    wi.setMaxInventory(0);
                                                    wi.setCircInventory(0);
                                                    wi.setMaxFreeOfCharge(0);
                                                    wi.setFreeOfChargerQty(0);
                                                    wi.setDispenseCredit(dispenseCredit);
                                                    wi.setPersonalizedGarment(personalFixed == 1);
                                                    pdWearerInventory.create(wi);
                                                }
                                            } else {
                                                // In the 600 and 601 branches, lookup failures are
                                                // logged but the line is still committed and counted
                                                // as imported.
                                                writeImportError(log, crtLine, importLine, transaction, res.getString("productListPerCustomerNotFound") + " " + productCode + " " + res.getString("andSize") + " " + sizeCode);
                                            }
                                        } else {
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("wearerEmploymentNotFound"));
                                        }
                                    } else {
                                        String msgWearer = customerGarmentDispenser.useWearerNumber() ? res.getString("wearerNumber") : res.getString("msgWearer") + " " + res.getString("withAdminNumber");
                                        writeImportError(log, crtLine, importLine, transaction, msgWearer + " " + personalNumber + " " + res.getString("txtNotFound"));
                                    }

                                } else if (transNr.equals("601")) {
                                    // A 601 line has the same first three fields as 600. It ends
                                    // the matching inventory today instead of deleting it.
                                    personalNumber = readPersonalNumber(importLine.substring(3, 15).trim(), customerGarmentDispenser);
                                    String productCode = importLine.substring(15, 27).trim();
                                    String sizeCode = importLine.substring(27, 39).trim();
                                    long wearerEmploymentID = -1;
                                    ProductListPerCustomer plpc;
                                    WearerInventory wi;
                                    Wearer wearer = pdWearer.getWearerByNumberGD(customer.getNumber(), personalNumber, customerGarmentDispenser.getUseWearerIDField());
                                    if (wearer != null) {
                                        wearerEmploymentID = pdWearerEmployment.getFirstSequenceNumberWearerEmploymentForWearer(wearer.getID());
                                        if (wearerEmploymentID > -1) {
                                            plpc = pdProductListPerCustomer.getProductListPerCustomerForGD(customer.getNumber(), productCode, sizeCode);
                                            if (plpc != null) {
                                                wi = pdWearerInventory.getWearerInventoryForGD(customer.getNumber(), personalNumber, productCode, sizeCode, plpc.getFinishingMethod().getID(), customerGarmentDispenser.getUseWearerIDField());
                                                if (wi != null) {
                                                    ArrayList<Long> inventories = new ArrayList();
                                                    inventories.add(wi.getID());
                                                    pdWearerInventory.updateWearerInventoriesDateInactive(inventories, new Date(System.currentTimeMillis()));
                                                } else {
                                                    writeImportError(log, crtLine, importLine, transaction, res.getString("wearerInventoryNotFound"));
                                                }
                                            } else {
                                                writeImportError(log, crtLine, importLine, transaction, res.getString("productListPerCustomerNotFound") + " " + productCode + " " + res.getString("andSize") + " " + sizeCode);
                                            }
                                        } else {
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("wearerEmploymentNotFound"));
                                        }
                                    } else {
                                        String msgWearer = customerGarmentDispenser.useWearerNumber() ? res.getString("wearerNumber") : res.getString("msgWearer") + " " + res.getString("withAdminNumber");
                                        writeImportError(log, crtLine, importLine, transaction, msgWearer + " " + personalNumber + " " + res.getString("txtNotFound"));
                                    }
                                }
                            } else {
                                if (importKR) {
                                    if (transNr.equals("001")) {
                                        // KR 001 layout: customer number at 3-15, item ID at
                                        // 39-63, date-time at 63-77.
                                        errorMsg = res.getString("msgWrongCustomer") + " " + importLine.substring(3, 15);
                                        customerNumber = ABSUtil.toLong(importLine.substring(3, 15).trim(), -1);
                                        if (customerNumber == -1) {
                                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                            continue;
                                        }

                                        idCode = importLine.substring(39, 63).trim();
                                        dateTime = importLine.substring(63, 77);

                                    } else {
                                        // KR 002 to 004 layout: customer number at 3-15, personal
                                        // number at 27-39, item ID at 63-87, date-time at 87-101.
                                        errorMsg = res.getString("msgWrongCustomer") + " " + importLine.substring(3, 15);
                                        customerNumber = ABSUtil.toLong(importLine.substring(3, 15).trim(), -1);
                                        if (customerNumber == -1) {
                                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                            continue;
                                        }

                                        errorMsg = res.getString("msgWrongWearer") + " " + importLine.substring(27, 39);
                                        String line = importLine.substring(27, 39).trim();
                                        personalNumber = readPersonalNumber(line, customerGarmentDispenser);
                                        // A blank personal number is logged but the line
                                        // continues. A value that cannot be read as the identifier
                                        // type the customer uses skips the line.
                                        if (isEmptyPersonalNumber(personalNumber, customerGarmentDispenser)) {
                                            if (line == null || line.isEmpty()) {
                                                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                            } else {
                                                errorMsg = res.getString("msgCustomerSetUseWearer") + " " + importLine.substring(27, 39);
                                                writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                                continue;
                                            }
                                        }

                                        idCode = importLine.substring(63, 87).trim();
                                        dateTime = importLine.substring(87, 101);
                                    }
                                } else {

                                    // Clean, soil and issue layout: item ID at 0-15 (0-16 when
                                    // shifted). Clean and soil then have a 2-character flag code
                                    // and a 14-character date-time, so the offsets end exactly at
                                    // the required length of 31 or 32.
                                    idCode = importLine.substring(0, 15 + positionsToAdd).trim();

                                    if (importClean || importSoil) {
                                        flagCode = importLine.substring(15 + positionsToAdd, 17 + positionsToAdd);
                                        dateTime = importLine.substring(17 + positionsToAdd, 31 + positionsToAdd);
                                    } else {
                                        // Issue personal numbers are at 15-30 with the date at
                                        // 30-44, or at 17-31 with the date at 31-45 for the
                                        // shifted companies.
                                        if (isLTS || isBOH || isVOS) {
                                            errorMsg = res.getString("msgWrongWearer") + " " + importLine.substring(17, 31);
                                            personalNumber = readPersonalNumber(importLine.substring(17, 31).trim(), customerGarmentDispenser);
                                            dateTime = importLine.substring(31, 45);
                                        } else {
                                            errorMsg = res.getString("msgWrongWearer") + " " + importLine.substring(15, 30);
                                            personalNumber = readPersonalNumber(importLine.substring(15, 30).trim(), customerGarmentDispenser);
                                            dateTime = importLine.substring(30, 44);
                                        }
                                        if (isEmptyPersonalNumber(personalNumber, customerGarmentDispenser)) {
                                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                            continue;
                                        }
                                    }

                                }

                                uniqueItemID = -1;
                                // The item is looked up by its primary ID, or by its secondary ID
                                // when isExportSecondary is set. A non-positive result means it
                                // does not exist.
                                uniqueItemID = pdUniqueItem.getUniqueItemID(idCode, false, false, !isExportSecondary, isExportSecondary);
                                if (uniqueItemID <= 0) {
                                    errorMsg = res.getString("msgUniqueitem") + " "
                                            + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary"))
                                            + " " + idCode + " " + res.getString("msgdoesnotexist");
                                    writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                    continue;
                                }

                                errorMsg = res.getString("msgWrongDateTime") + " " + dateTime;
                                utilDate = null;
                                try {
                                    // KR date-times and the other layouts use different string
                                    // formats. Any parse failure, including a null result, skips
                                    // the line.
                                    if (importKR) {
                                        timeStamp = ABSUtil.getTimestampFromString2(dateTime);
                                    } else {
                                        timeStamp = ABSUtil.getTimestampFromString(dateTime);
                                    }
                                    utilDate = new java.util.Date(timeStamp.getTime());
                                } catch (Exception exx) {
                                    writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                    continue;
                                }
                                errorMsg = "";

                                // Only pool code 2 is processed here. 0 (stock), 1 (pool) and 3
                                // (OR pack) are rejected with a specific message, and any other
                                // code with a generic one.
                                int poolItem = pdUniqueItem.getPoolItem(uniqueItemID);
                                if (poolItem != 2) {
                                    errorMsg = res.getString("msgUniqueitem") + " "
                                            + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary"))
                                            + " " + idCode + " ";
                                    switch (poolItem) {
                                        case 0:
                                            errorMsg += res.getString("msgIsStockItem");
                                            break;
                                        case 1:
                                            errorMsg += res.getString("msgIsPoolItem");
                                            break;
                                        case 3:
                                            errorMsg += res.getString("msgIsORPackItem");
                                            break;
                                        default:
                                            break;
                                    }
                                    writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                    continue;
                                }

                                UniqueItem uniqueItem = null;
                                // Every processed item must also exist as a non-pool item, because
                                // the code below casts it to UniqueItemNonPool throughout.
                                if (!pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
                                    errorMsg = res.getString("msgUniqueitem") + " "
                                            + (isExportSecondary ? res.getString("msgSecondary") : res.getString("msgPrimary"))
                                            + " " + idCode + " " + res.getString("msgNonPoolItem");
                                    writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                    continue;
                                }
                                uniqueItem = new UniqueItemNonPool(uniqueItemID);

                                // Overwrite uniqueitemflag
                                ArrayList uiFlags = null;
                                // Flag codes are read only for soil imports. The code is matched
                                // first on the export GD code and then on the regular code. It is
                                // linked only when the item does not already have that flag,
                                // starting at the scan time.
                                if (importSoil && (flagCode != null && !flagCode.trim().equals(""))) {
                                    long flagID = -1;
                                    try {
                                        flagID = HelperService.getIDByCode("FLAG", "EXPORTGDCODE", "FLAG_ID", flagCode);
                                    } catch (ExhaustedResultSetException erse) {
                                        try {
                                            errorMsg = res.getString("msgFlag") + " " + flagCode + " " + res.getString("msgdoesnotexist");
                                            flagID = HelperService.getIDByCode("FLAG", "CODE", "FLAG_ID", flagCode);
                                        } catch (ExhaustedResultSetException erse1) {
                                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                                        }
                                    }
                                    if (flagID != -1) {
                                        try {
                                            HelperService.getIDByCode("UNIQUEITEMFLAG", "UNIQUEITEM_ID", "UNIQUEITEM_ID", uniqueItemID, "FLAG_ID", flagID);
                                        } catch (ExhaustedResultSetException erse) {
                                            UniqueItemFlag uif = new UniqueItemFlag(flagID);
                                            uif.setStartDate(new Date(timeStamp.getTime()));
                                            uif.setDbFlag('I');
                                            uiFlags = new ArrayList();
                                            uiFlags.add(uif);
                                            uniqueItem.setAllUniqueItemFlags(uiFlags);
                                        }
                                    }
                                }
                                // The item is loaded after the flags are attached. The flags are
                                // stored separately after storeInfo, so they must not be lost on
                                // this object before then.
                                pdUniqueItem.loadInfo(uniqueItem);
                                pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);

                                // In the KR layout, the customer number on the line must be the
                                // customer that owns the item. Otherwise the line is skipped.
                                if (importKR) {
                                    pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
                                    Customer cust = pdCustomer.getCustomerMinimalInfo(uniqueItem.getCustomer().getID());
                                    if (cust.getNumber() != customerNumber.longValue()) {
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgWrongCustomer2"));
                                        continue;
                                    }
                                }
                                uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
                                pdUniqueItemFixedInfo.load(uniqueItem.getUniqueItemFixedInfo());
                                pdUniqueItem.loadSecondaryIDInfo(uniqueItem);

                                // Process Out scan
                                UniqueItem uiOutScan = null;
                                boolean hasOutScan = false;
                                // The out-scan preparation happens before the stay changes, so it
                                // sees the item's previous state. A ScanException skips only this
                                // line. Any other exception is rethrown to the per-line rollback.
                                if (hasKuaAdvanced && processTransAsOutscan && (importIssue || (importKR && transNr.equals("002")))) {
                                    try {
                                        scanProcedures.getUniqueItemForOutScan(uniqueItem, log);
                                        hasOutScan = true;
                                    } catch (ScanException ex) {
                                        hasOutScan = false;
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgOutScanNotProcessed") + " " + ex.getMessage());
                                        continue;
                                    } catch (Exception e) {
                                        hasOutScan = false;
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }
                                // The business unit must be loaded before the in-scan preparation
                                // and the GD out-scan, which read it.
                                loadBusinessUnit(uniqueItem);
                                // Process In scan
                                UniqueItem uiInScan = null;
                                boolean hasInScan = false;
                                // Soil lines, and KR 004 lines, are also processed as in-scans
                                // when the customer is set up for it. The rules are the same as
                                // for the out-scan above.
                                if (hasKuaAdvanced && processTransAsInscan && (importSoil || (importKR && transNr.equals("004")))) {
                                    try {
                                        scanProcedures.getUniqueItemForInScan(uniqueItem, log);
                                        hasInScan = true;
                                    } catch (ScanException ex) {
                                        hasInScan = false;
                                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgInScanNotProcessed") + " " + ex.getMessage());
                                        continue;
                                    } catch (Exception e) {
                                        hasInScan = false;
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }

                                UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) uniqueItem;
                                pdUniqueItemNonPool.loadInfo(uniqueItemNonPool);
                                if (uniqueItemNonPool.getWearerEmployment() != null) {
                                    try {
                                        pdWearerEmployment.loadJustInfo(uniqueItemNonPool.getWearerEmployment());
                                        pdWearer.loadInfo(uniqueItemNonPool.getWearerEmployment().getWearer());
                                        if (uniqueItem.getCustomer() != null) {
                                            uniqueItem.getCustomer().setChargeWashFirstIssue(pdCustomer.isCustomerChargeWashFirstIssue(uniqueItem.getCustomer().getID()));
                                        }
                                    } catch (Exception e) {
                                        errorMsg = res.getString("msgLoadWearerEmployment");
                                        ExceptionHandlerServer.handleWithLogOnly(e, errorMsg);
                                    }
                                }

                                // Create Scan
                                Scan scan = new Scan();
                                long newWearerEmploymentID = -1;
                                // This is true for issue lines and for every KR line except 001.
                                // Those lines carry a personal number that must match the item's
                                // wearer.
                                if ((importIssue || importKR) && (!importKR || (importKR && !transNr.equals("001")))) {
                                    //Get new wearer
                                    long newWearerID = -1;
                                    String msg = res.getString("msgWearer");
                                    try {
                                        if (customerGarmentDispenser.useWearerNumber()) {
                                            newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(), "WEARERNUMBER", personalNumber);
                                        } else {
                                            msg += " " + res.getString("withAdminNumber");
                                            newWearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customer.getID(), "CUSTOMEREMPLOYEENUMBER", personalNumber);
                                        }
                                    } catch (Exception e) {
                                        newWearerID = -1;
                                        if (!((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().isDummyForPool()) {
                                            continue;
                                        }
                                    }
                                    // An item issued to a different wearer is rejected unless its
                                    // current wearer is the pool dummy. For a pool dummy, the scan
                                    // is linked to the dispenser employment of the named wearer,
                                    // or to the dummy's own when that personal number is unknown.
                                    if (newWearerID != ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getID()) {
                                        if (!((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().isDummyForPool()) {
                                            writeImportError(log, crtLine, importLine, transaction, res.getString("msgWearer") + " " + ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber() + " " + res.getString("msgForCust") + " " + customer.getNumber() + " " + res.getString("msgIsNotPool"));
                                            continue;
                                        } else {// If it is or it was pool wearer
                                            if (newWearerID == -1) { // If the personal number read on import row is not defined in database
                                                newWearerEmploymentID = pdWearerEmployment.getWearerEmploymentIDWithGD(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getID());
                                            } else { // If the personal number read on the import is defined in database
                                                newWearerEmploymentID = pdWearerEmployment.getWearerEmploymentIDWithGD(newWearerID);
                                            }

                                            // With no dispenser employment, the scan keeps the
                                            // item's current employment and a warning is logged.
                                            if (newWearerEmploymentID != -1) {
                                                uniqueItem.setLastWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));
                                                scan.setWearerEmploymentLink(uniqueItemNonPool.getLastWearerEmploymentLink());
                                                WearerEmployment delScanWE = new WearerEmployment(newWearerEmploymentID);
                                                pdWearerEmployment.loadInfo(delScanWE);
                                                if (delScanWE.getDistributionPoint() != null) {
                                                    scan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));
                                                }
                                            } else {
                                                writeImportError(log, crtLine, importLine, transaction, msg + " " + personalNumber + " " + res.getString("msgIsNotUsingGD") + " " + res.getString("msgScanLinkedToPool") + " " + ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber() + " " + ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getFullName(), true);
                                            }
                                        }
                                    }
                                }

                                if (hasOutScan) {
                                    try {
                                        if (!noRegularOutscan) {
                                            // The GD out-scan is dated two seconds after the
                                            // imported time, so it follows any scans at that time
                                            // and does not share their timestamp. With
                                            // noRegularOutscan, only pool dummy items get a
                                            // delivery scan instead.
                                            scanProcedures.processGDOutScan(uniqueItem, true, uniqueItem.getBusinessUnit(), new Timestamp(timeStamp.getTime() + 2000), newWearerEmploymentID);
                                        } else if (((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().isDummyForPool()) {
                                            scanProcedures.createDeliveryScanBeforeReturnToStockUniqueItem(uniqueItemNonPool, newWearerEmploymentID);
                                        }
                                    } catch (UniqueConstrainedException uex) {
                                        errorMsg = res.getString("msgScanExists") + " " + uniqueItem.getPrimaryID() + ", " + res.getString("msgTimestamp") + " " + timeStamp;
                                        ExceptionHandlerServer.handle(uex);
                                        throw uex;
                                    } catch (Exception e) {
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }
                                // The previous stay must be saved before the stay changes, because
                                // the scan below records both.
                                uniqueItem.setPrevStay(uniqueItem.getStay());
                                if (!importKR) {
                                    uniqueItem.setStay(stay);
                                } else {
                                    // For KR lines, the transaction number overrides both the stay
                                    // and the transaction type passed in.
                                    if (transNr.equals("001")) {
                                        uniqueItem.setStay(stayClean);
                                        transactionType = transactionTypeClean;
                                    } else if (transNr.equals("002")) {
                                        uniqueItem.setStay(stayIssue);
                                        transactionType = transactionTypeIssue;
                                    } else if (transNr.equals("003")) {
                                        uniqueItem.setStay(stayOutOfGD);
                                        transactionType = transactionTypeOutOfGD;
                                    } else if (transNr.equals("004")) {
                                        uniqueItem.setStay(staySoil);
                                        transactionType = transactionTypeSoil;
                                    }
                                }
                                uniqueItem.setStayChangeDate(timeStamp);
                                uniqueItem.setLastScanDate(timeStamp);

                                try {
                                    pdUniqueItem.storeInfo(uniqueItem);
                                } catch (Exception e) {
                                    errorMsg = e.getMessage();
                                    ExceptionHandlerServer.handle(e);
                                    throw e;
                                }
                                if (uiFlags != null) {
                                    try {
                                        pdUniqueItemFlag.storeAll(uniqueItemID, uiFlags);
                                        noOfImportedFlags++;
                                    } catch (Exception e) {
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }
                                try {
                                    // A null message means a failure while filling the scan
                                    // reports the exception text. Once the text is set just before
                                    // create, a failure is reported as a duplicate scan.
                                    errorMsg = null;
                                    scan.setBusinessUnit(customer.getDefaultBU());
                                    scan.setScanStation(null);
                                    scan.setScanTimestamp(timeStamp);
                                    scan.setPrimaryID(uniqueItem.getPrimaryID());
                                    scan.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
                                    scan.setSecondaryID(uniqueItem.getSecondaryID());
                                    scan.setCustomerLink(new CustomerLink(customer.getID()));
                                    if ((((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint() != null) && (scan.getDistributionPointLink() == null)) {
                                        scan.setDistributionPointLink(new DistributionPointLink(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getID()));
                                    }
                                    if ((((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) && (scan.getWearerEmploymentLink() == null)) {
                                        scan.setWearerEmploymentLink(new WearerEmploymentLink(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getID()));
                                    }
                                    scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
                                    scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
                                    scan.setStatus(uniqueItem.getStatus());
                                    scan.setStay(uniqueItem.getStay());
                                    scan.setPrevStay(uniqueItem.getPrevStay());
                                    scan.setIssueDate(null);
                                    scan.setReasonCode(null);
                                    scan.setCustomerOwned(uniqueItem.isCustomerOwned());
                                    scan.setYear(ABSUtil.getYearNumberOfWeek(utilDate));
                                    scan.setWeek(ABSUtil.getWeekNumber(utilDate));
                                    scan.setDayNo(ABSUtil.getABSDayOfWeek(utilDate));
                                    if (uniqueItem.getUniqueItemFixedInfo() != null) {
                                        scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
                                    }
                                    scan.setTransactionType(transactionType);
                                    errorMsg = res.getString("msgScanExists") + " " + scan.getPrimaryID() + ", " + res.getString("msgTimestamp") + " " + scan.getScanTimestamp();
                                    pdScan.create(scan);
                                } catch (Exception e) {
                                    errorMsg = errorMsg == null ? e.getMessage() : errorMsg;
                                    ExceptionHandlerServer.handle(e);
                                }
                                // The in-scan runs after the item and the GD scan are stored, so
                                // it starts from the new stay.
                                if (hasInScan) {
                                    try {
                                        scanProcedures.processGDInScan(uniqueItem, custBU, timeStamp);
                                    } catch (UniqueConstrainedException uex) {
                                        errorMsg = res.getString("msgScanExists") + " " + uniqueItem.getPrimaryID() + ", " + res.getString("msgTimestamp") + " " + timeStamp;
                                        ExceptionHandlerServer.handle(uex);
                                        throw uex;
                                    } catch (Exception e) {
                                        errorMsg = e.getMessage();
                                        ExceptionHandlerServer.handle(e);
                                        throw e;
                                    }
                                }


                            }
                            // Each line is committed on its own. A later failure never undoes
                            // earlier lines.
                            Transaction.commit();
                            noOfImportedLines++;
                        } catch (IOException | ServerArchipelException e) {
                            writeImportError(log, crtLine, importLine, transaction, errorMsg);
                            ExceptionHandlerServer.handleWithLogOnly(e, "");
                            Transaction.rollback();
                            continue;
                        }
                    } else {
                        // Wearer and inventory lines from customers without both dispenser
                        // settings are logged as errors and not committed, so they count as
                        // failed.
                        writeImportError(log, crtLine, importLine, transaction, res.getString("msgCustomerNotConfiguredForImportWearer"), true);
                    }
                }
                // Only KR files report whether the "999" trailer was the last line read.
                if (importKR) {
                    log.addMessageLineOnlyInASCIIfile("\r\n");
                    if (lastLineOK) {
                        errorMsg = res.getString("msgLastLineOK");
                        log.addMessageLinePlusNewLine(errorMsg);
                    } else {
                        errorMsg = res.getString("msgLastLineNotOK");
                        log.addMessageLinePlusNewLine(errorMsg);
                    }
                }

            } catch (Exception e) {
                String msg = e.getMessage();
                if (msg != null) {
                    msg = msg.replaceAll("\r\n", " ");
                    msg = msg.replaceAll("\r", " ");
                    msg = msg.replaceAll("\n", " ");
                }
                writeImportError(log, crtLine, importLine, transaction, msg);
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                Transaction.rollback();
            }
        } catch (FileNotFoundException e) {
            errorMsg = res.getString("msgImportFile") + " " + path + " " + res.getString("msgnot_found_1");
            log.addMessageLinePlusNewLine(errorMsg, 3);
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
            // Header lines are subtracted from the physical line count. KR files have one header
            // line and also subtract the trailer when it is present, so both cases give 2. For
            // example, a KR file of 8 lines ending with "999" gives 6 data lines, and the same
            // file without the trailer (7 lines) also gives 6.
            int nrLinesHeader = 2;
            if (importKR && !lastLineOK) {
                nrLinesHeader = 1;
            }
            pairSuccessError = new ArrayList();
            pairSuccessError.add(noOfImportedLines);
            // Failed lines include the rejected, skipped and uncommitted lines. Lines read before
            // a loop-ending exception are also counted here.
            pairSuccessError.add(crtLine - nrLinesHeader - noOfImportedLines);
            pairSuccessError.add(crtLine - nrLinesHeader);
        }
        return pairSuccessError;
    }

}
