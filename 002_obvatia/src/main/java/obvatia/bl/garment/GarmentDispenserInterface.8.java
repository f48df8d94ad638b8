package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {
    /**
     * The session is taken when the instance is created. With prototype scope, each new instance
     * picks up the session current at that moment.
     */
    private Session session = AppServer.getCurrentSession();

    //proxies
    private IPDWearerEmployment pdWearerEmployment;
    private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    private IPDGDTransaction pdGDTransaction;
    private IPDUniqueItem pdUniqueItem;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDWearerFunction pdWearerFunction;
    private IPDRaggedItem pdRaggedItem;

    ABSResourceBundle res;

    /**
     * Writes one fixed-width file per customer, named by getKRFileName, into
     * <PATHFORTRANSFERGDINFO>/<customer number>/DOWNLOAD. The data is first written to a temporary
     * file in the same directory and renamed at the end, so the final name only appears once the
     * file has been closed. Database changes for all customers are committed together at the end;
     * any exception reaching the outer catch rolls them all back.
     */
    public void exportToKRGarmentDispenser(ScheduledProcessLogFile log, PlantProcess plantprocess) throws ServerArchipelException {

        Status statusExported = new Status(AppServer.getInstance().getStatusID("GD", "20", session.getLocale()));

        String errorMsg = null;
        long nrTransExportedAll = 0; //detect fail
        long nrTransAll = 0;
        long nrErrorsAll = 0;
        try {
            //settings
            boolean exportSecondary = false;
            // The default "-1" is replaced by the value read from the settings.
            String ssGarmentDispenserFixCode = "-1";
            String path;
            try {
                // errorMsg is set before each setting is read, so the catch block logs the name of
                // the setting announced last.
                errorMsg = res.getString(" proxyPL_Message6") + " " + "PATHFORTRANSFERGDINFO" + " " + res.getString("msgnot_defined_");
                path = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(), "PATHFORTRANSFERGDINFO");
                errorMsg = res.getString(" proxyPL_Message6") + " " + "EXPORTSECONDARYIDCODE" + " " + res.getString("msgnot_defined_");
                exportSecondary = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(),    "EXPORTSECONDARYIDCODE");
                // "-1" means no fixed dispenser code is configured. In that case the dispenser
                // number looked up per line is written instead.
                ssGarmentDispenserFixCode = AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(),    "GARMENTSDISPENSERFIXCODE");
            } catch (Exception e) {
                log.addMessageLinePlusNewLine(errorMsg, 3);
                ExceptionHandlerServer.handle(e);
                return;
            }
            java.util.Date now = new Date(System.currentTimeMillis());
            ArrayList customers = pdCustomerGarmentDispenser.getCustomersToExport(plantprocess.getPlant().getID(), 2, 2);
            if (customers == null || customers.size() == 0) {
                return;
            }
            Iterator it = customers.iterator();
            while (it.hasNext()) {
                ArrayList gdNATransactions = new ArrayList();
                Customer customer = (Customer)it.next();
                log.addMessageLinePlusNewLine(res.getString("Customer") + " " + customer.getNumber() + " " + res.getString("msgInterfaceKR"));
                //check if customer is active for transactions
                if (ABSUtil.compareSQLDates(customer.getDateActive(), now) > 0) {
                    log.addMessageLinePlusNewLine("\t" + res.getString("msgNoExportInterfaceDate") + " " + customer.getDateActive());
                    continue;
                }
                //create recall-transactions for stock (to be regarded as transactions)
                //these recall items are not exported for SMG
                if (!"SMG".equals(AppServer.getInstance().getDatabaseCode())) {
                    ArrayList uiRecall = pdUniqueItem.getNonPoolItemsForRecall(customer.getID());
                    if (uiRecall != null && uiRecall.size() > 0) {
                        Iterator uiRecallIt = uiRecall.iterator();
                        while (uiRecallIt.hasNext()) {
                            UniqueItemNonPool ui = (UniqueItemNonPool)uiRecallIt.next();
                            pdWearerEmployment.createGDTransactionForReturnToStockOrRag(ui.getBusinessUnit(),
                                    ui.getWearerEmployment(), ui, ui.getSizeDefinition(), null, false);
                        }
                    }
                }
                ArrayList transactions = pdGDTransaction.getCollectionToExport(customer.getID(), 2);
                //check on transactions for the customer
                if (transactions == null || transactions.size() == 0) {
                    log.addMessageLinePlusNewLine("\t" + res.getString("There_are_no2"));
                }
                // Counts every fetched line, N/A ones included. The final failure check uses this
                // total.
                nrTransAll += transactions.size();
                //create and go to export-directory
                String path2 = path + File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";
                File dir = new File(path2);
                boolean folderCreated = false;
                if (!dir.isDirectory()) {
                    // mkdirs also creates missing parent directories. If it fails, the exception
                    // falls to the outer catch, which rolls back the whole run.
                    folderCreated = dir.mkdirs(); //make also non-existing parents
                    if (!folderCreated) {
                        throw new Exception("Failed to create file!");
                    }
                }
                path2 = dir.getPath();
                //check if it's enhanced interface
                CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
                pdCustomerGarmentDispenser.loadInfo(cgd);
                String fileNameKR = this.getKRFileName(cgd.isEnhanced());
                String fileName = path2 + File.separatorChar + fileNameKR;
                File tempKRFile = null;
                //create temporary file for edit
                if (cgd.isEnhanced())
                    tempKRFile = File.createTempFile(fileNameKR.substring(0, fileNameKR.indexOf(".dat") + 1), ".tmp", dir);
                else
                    tempKRFile = File.createTempFile(fileNameKR.substring(0, fileNameKR.indexOf(".TXT") + 1), ".TMP", dir);
                //open needed file for writing
                BufferedWriter file = null;
                try {
                    Charset asciiCharset = getAsciiCharset();
                    try {
                        file = new BufferedWriter(new FileEncodingWriter(tempKRFile, asciiCharset));
                    } catch (Exception ex) {
                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
                        ExceptionHandlerServer.handle(ex);
                        // continue still runs the finally block. With file still null, nothing is
                        // closed or renamed, and this customer adds nothing to the counters.
                        continue;
                    }
                    //Write the heading
                    file.write("000");
                    file.write("  ");
                    String hlpStr = fileNameKR;
                    hlpStr = ABSUtil.rightPad(hlpStr, 40, ' ');
                    file.write(hlpStr);
                    file.write("  ");
                    Calendar cal = Calendar.getInstance();
                    // Calendar months start at 0, hence the +1. The header ends with year, month,
                    // day, hour, minute and second.
                    file.write(ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) + ABSUtil.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH))) +
                            ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) +
                            ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE))) + ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.SECOND))));
                    file.write("\r\n");
                    //for classic interface: for different transactions types, do/don't exports
                    ArrayList<Integer> transactionsExcludedFromExportToGD = new ArrayList<Integer>();
                    // The exclusion list only matters through the condition on each line below.
                    // Lines of an excluded type still get the exported status.
                    if (!cgd.isExportToGD()) {
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(11));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(10));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(14));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(13));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(12));
                    }
                    // wearer data transactions are only exported when export to GD is on and the interface is enhanced
                    if (!cgd.isExportToGD() || !cgd.isEnhanced()) {
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(51));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(50));
                        transactionsExcludedFromExportToGD.add(Integer.valueOf(52));
                    }

                    //write out transactions to the file
                    Iterator it2 = transactions.iterator();

                    long nrTransExported = 0; //nr of exported transactions belonging to the customer
                    long nrErrors = 0;
                    //local usages
                    long prevWearerNr = -1;
                    long wearerDispenserNr = 0;
                    long wfID = -1;
                    String prdCode = "";
                    String sizeCode = "";

                    GDTransaction gdTrans;
                    while (it2.hasNext()) {
                        gdTrans = (GDTransaction)it2.next();

                        // Type 90 lines write nothing to the file and are not counted as exported.
                        // Their IDs are collected so their status can be set in bulk after the
                        // loop.
                        if (gdTrans.getGdTransactionType() == 90) {
                            gdNATransactions.add(gdTrans.getID());
                            // N/A transaction: not exported to KR, its status is set to exported afterwards
                            continue;
                        }

                        // separate information in log file per 'new' wearer
                        if (prevWearerNr != gdTrans.getWearerNumber()) {
                            log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message71") + " " + gdTrans.getWearerNumber());
                            prevWearerNr = gdTrans.getWearerNumber();
                        }

                        // excluded transaction types are only skipped when neither export to GD nor the enhanced interface is active;
                        // skipped transactions still get the exported status
                        if (cgd.isExportToGD() || cgd.isEnhanced() || transactionsExcludedFromExportToGD == null || !transactionsExcludedFromExportToGD.contains(Integer.valueOf(gdTrans.getGdTransactionType()))) {
                            switch (gdTrans.getGdTransactionType()) {
                                case 10:
                                case 11:
                                case 14:

                                    //get wearer dispenser nr
                                    wearerDispenserNr = 0;
                                    if (gdTrans.getGarmentDispenserCode() != null && (!(gdTrans.getGarmentDispenserCode().equals("")))) {
                                        try {
                                            // If no dispenser matches this code for the customer,
                                            // the line is skipped and counted as an error.
                                            wearerDispenserNr = HelperService.getIDByCode("GARMENTDISPENSER", "DISPENSERNUMBER", "CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", gdTrans.getGarmentDispenserCode());
                                        } catch (ExhaustedResultSetException e) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser") + " " + gdTrans.getGarmentDispenserCode() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }

                                    }
                                    //write output record
                                    file.write("400");
                                    // A setting of 0 writes the wearer number; any other value
                                    // writes the admin number. The value is cut to the
                                    // 12-character field and a message is logged.
                                    hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = ""; //24 bytes
                                    if (gdTrans.getCardNumber() != null && (!(gdTrans.getCardNumber().equals("")))) {
                                        hlpStr = gdTrans.getCardNumber();
                                    }
                                    // Record 400 layout after the code: wearer 12, card 24, name
                                    // 40, first name 20, customer 12, department 12, distribution
                                    // point or cost center 12, active date 8, inactive date 8,
                                    // dispenser 2, credit 2, function 6.
                                    file.write(ABSUtil.rightPad(hlpStr, 24, ' '));
                                    hlpStr = ""; //name: 40 bytes
                                    if (gdTrans.getWearerName() != null && (!(gdTrans.getWearerName().equals("")))) {
                                        hlpStr = gdTrans.getWearerName();
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 40, ' '));
                                    hlpStr = ""; //first name: max. 20 bytes
                                    if (gdTrans.getWearerFirstName() != null && (!(gdTrans.getWearerFirstName().equals("")))) {
                                        hlpStr = gdTrans.getWearerFirstName();
                                    }
                                    if (hlpStr.length() > 20) {
                                        hlpStr = hlpStr.substring(0, 20);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 20, ' '));
                                    hlpStr = String.valueOf(customer.getNumber()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = String.valueOf(gdTrans.getDepartmentNumber()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    // enhanced interface: distribution point number, classic interface: cost center code
                                    if (cgd.isEnhanced())
                                        hlpStr = String.valueOf(pdWearerEmployment.getDistributionPointNumberForExportToGD(customer.getID(),
                                                gdTrans.getGarmentDispenserCode(), gdTrans.getWearerNumber()));
                                    else
                                        hlpStr = pdWearerEmployment.getCostCenterCodeForInitialUpload(customer.getID(),
                                                gdTrans.getGarmentDispenserCode(), gdTrans.getWearerNumber()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    Calendar cal2 = Calendar.getInstance();
                                    if (gdTrans.getWearerDateActive() != null) {
                                        cal2.setTime(gdTrans.getWearerDateActive());
                                        // Dates are written as year plus two-digit month and day,
                                        // for example 20240305. A missing date becomes 8 spaces so
                                        // later fields keep their columns.
                                        file.write(String.valueOf(cal2.get(Calendar.YEAR)) + ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH))) + ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH))));
                                    } else {
                                        file.write(ABSUtil.rightPad(" ", 8, ' '));
                                    }
                                    if (gdTrans.getWearerDateInactive() != null) {
                                        cal2.setTime(gdTrans.getWearerDateInactive());
                                        file.write(String.valueOf(cal2.get(Calendar.YEAR)) + ABSUtil.fill2chars(String.valueOf(1 + cal2.get(Calendar.MONTH))) + ABSUtil.fill2chars(String.valueOf(cal2.get(Calendar.DAY_OF_MONTH))));
                                    } else {
                                        file.write(ABSUtil.rightPad(" ", 8, ' '));
                                    }

                                    // a fixed garment dispenser code from the settings overrides the dispenser number
                                    if (!ssGarmentDispenserFixCode.equals("-1")) {
                                        hlpStr =  String.valueOf(ssGarmentDispenserFixCode);
                                    } else {
                                        hlpStr = String.valueOf(wearerDispenserNr).trim();
                                    }

                                    // The dispenser field is 2 characters. Longer values,
                                    // including a longer fixed code, are cut to their first two
                                    // characters.
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message702") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 2, ' '));
                                    // Credit is right-padded with spaces here, so 5 becomes "5 ".
                                    // Record 200 pads it with leading zeros instead.
                                    hlpStr = String.valueOf(gdTrans.getCredit()).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message713") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 2, ' '));
                                    hlpStr = ""; //fixed function code
                                    if (gdTrans.getFunctionCode() != null && !gdTrans.getFunctionCode().equals("")) {
                                        hlpStr = gdTrans.getFunctionCode();
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 6, ' '));
                                    file.write("\r\n");
                                    break;
                                case 12:
                                case 13:
                                    //write output record
                                    file.write("401");
                                    hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                case 20:
                                    UniqueItem ui = null;
                                    RaggedItem rag = null;
                                    if (gdTrans.getPrimaryID() != null && !(gdTrans.getPrimaryID().equals(""))) {
                                        try {
                                            // If the primary ID is not found as a unique item, it
                                            // is looked up as a ragged item. If neither exists,
                                            // the line is only skipped when the secondary ID must
                                            // be exported; otherwise it is written with the data
                                            // it has.
                                            ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
                                        } catch (Exception e) {
                                            rag = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
                                            if (rag == null && exportSecondary) { //skip transaction if item not found, yet only when secondary required( in other case fill in blank)
                                                log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                                nrErrors++;
                                                continue;
                                            }
                                        }
                                    }
                                    String secondaryID = "";
                                    secondaryID = gdTrans.getSecondaryID();
                                    if (exportSecondary && ui != null) {
                                        //skip transaction if secondary not found and secondary required
                                        if ((secondaryID == null || secondaryID.equals("")) && (ui.getSecondaryID() == null || ui.getSecondaryID().equals(""))) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                        // For record 500 the item's secondary ID always replaces
                                        // the one on the transaction. Record 501 uses the item's
                                        // ID only when the transaction carries none.
                                        secondaryID = ui.getSecondaryID();
                                    }
                                    if (exportSecondary && rag != null) {
                                        //skip transaction if secondary not found and secondary required
                                        if ((secondaryID == null || secondaryID.equals("")) && (rag.getSecondaryID() == null || rag.getSecondaryID().equals(""))) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                        secondaryID = rag.getSecondaryID();
                                    }
                                    //get wearerdisp nr
                                    wearerDispenserNr = 0;
                                    if (gdTrans.getGarmentDispenserCode() != null && (!(gdTrans.getGarmentDispenserCode().equals("")))) {
                                        try {
                                            wearerDispenserNr = HelperService.getIDByCode("GARMENTDISPENSER", "DISPENSERNUMBER", "CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", gdTrans.getGarmentDispenserCode());
                                        } catch (ExhaustedResultSetException e) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("No_garment_dispenser") + " " + gdTrans.getGarmentDispenserCode() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                    }
                                    //write output record
                                    file.write("500");
                                    //primaryID or secondaryID
                                    hlpStr = "";
                                    // The first 24-character field holds the primary ID, or the
                                    // secondary ID when that setting is on. The second field then
                                    // holds the primary ID, and otherwise stays blank.
                                    if (!exportSecondary) {
                                        if (gdTrans.getPrimaryID() == null)
                                            gdTrans.setPrimaryID("");
                                        // IDs longer than 24 characters are cut and logged, so the
                                        // record keeps its fixed width.
                                        if (gdTrans.getPrimaryID().length() > 24) {
                                            hlpStr = gdTrans.getPrimaryID().substring(0, 24); //24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message90") + " " + gdTrans.getPrimaryID() + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(gdTrans.getPrimaryID(), 24, ' ');
                                        }
                                    } else {
                                        if (secondaryID == null)
                                            secondaryID = "";
                                        if (secondaryID.length() > 24) {
                                            hlpStr = secondaryID.substring(0, 24);//24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message94") + " " + secondaryID + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(secondaryID, 24, ' ');
                                        }
                                    }
                                    file.write(hlpStr);

                                    hlpStr = ABSUtil.rightPad(" ", 24, ' ');
                                    if (exportSecondary) {
                                        if (gdTrans.getPrimaryID() == null)
                                            gdTrans.setPrimaryID("");
                                        if (gdTrans.getPrimaryID().length() > 24) {
                                            hlpStr = gdTrans.getPrimaryID().substring(0, 24); //24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message90") + " " + gdTrans.getPrimaryID() + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(gdTrans.getPrimaryID(), 24, ' ');
                                        }
                                    }
                                    file.write(hlpStr);

                                    hlpStr = "";
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getProductCode(),1);
                                    }

                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getSizeCode() != null && !gdTrans.getSizeCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getSizeCode(),2);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));

                                    hlpStr = "";
                                    // If Unique Item must be TaggedForPool, Do Not write wearerNumber
                                    if (gdTrans.isDummyForPool() != null && gdTrans.isDummyForPool()) {
                                        hlpStr = "";
                                    } else {
                                        hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();

                                        if (hlpStr.length() > 12) {
                                            hlpStr = hlpStr.substring(0, 12);
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                        }
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));

                                    hlpStr = String.valueOf(customer.getNumber()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = String.valueOf(wearerDispenserNr).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message702") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 2, ' '));

                                    file.write("\r\n");
                                    break;
                                case 21:
                                case 22:
                                case 23:
                                    UniqueItem ui1 = null;
                                    RaggedItem rag1 = null;
                                    if (gdTrans.getPrimaryID() != null && !(gdTrans.getPrimaryID().equals(""))) {
                                        try {
                                            ui1 = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
                                        } catch (Exception e) {
                                            rag1 = (RaggedItem)pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
                                            if (rag1 == null && exportSecondary) { //skip transaction if item not found, yet only when secondary required( in other case fill in blank)
                                                log.addMessageLinePlusNewLine("\t" + res.getString("UniqueItem_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                                nrErrors++;
                                                continue;
                                            }
                                        }
                                    }
                                    String secondaryID1 = "";
                                    secondaryID1 = gdTrans.getSecondaryID();
                                    if (exportSecondary && ui1 != null) { //skip transaction if secondary not found and secondary required
                                        if ((secondaryID1 == null || secondaryID1.equals("")) && (ui1.getSecondaryID() == null || ui1.getSecondaryID().equals(""))) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                        // The transaction's own secondary ID wins here, and the
                                        // item's is only used as a fallback. A ragged item's ID
                                        // below still replaces it.
                                        if (secondaryID1 == null || secondaryID1.equals("")) {
                                            secondaryID1 = ui1.getSecondaryID();
                                        }
                                    }
                                    if (exportSecondary && rag1 != null) { //skip transaction if secondary not found and secondary required
                                        if ((secondaryID1 == null || secondaryID1.equals("")) && (rag1.getSecondaryID() == null || rag1.getSecondaryID().equals(""))) {
                                            log.addMessageLinePlusNewLine("\t" + res.getString("SecondaryId_not_found") + " " + gdTrans.getPrimaryID() + "." + res.getString("Line_not_exported"));
                                            nrErrors++;
                                            continue;
                                        }
                                        secondaryID1 = rag1.getSecondaryID();
                                    }

                                    //write output record
                                    file.write("501");
                                    hlpStr = "";
                                    if (!exportSecondary) {
                                        if (gdTrans.getPrimaryID() == null)
                                            gdTrans.setPrimaryID("");
                                        if (gdTrans.getPrimaryID().length() > 24) {
                                            hlpStr = gdTrans.getPrimaryID().substring(0, 24); //24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message90") + " " + gdTrans.getPrimaryID() + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(gdTrans.getPrimaryID(), 24, ' ');
                                        }
                                        file.write(hlpStr);
                                    } else {
                                        if (secondaryID1 == null)
                                            secondaryID1 = "";
                                        if (secondaryID1.length() > 24) {
                                            hlpStr = secondaryID1.substring(0, 24); //24 bytes
                                            log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message94") + " " + secondaryID1 + " " + res.getString("proxyPL_Message721"));
                                        } else {
                                            hlpStr = ABSUtil.rightPad(secondaryID1, 24, ' ');
                                        }
                                        file.write(hlpStr);
                                    }
                                    file.write("\r\n");
                                    break;
                                case 30:
                                case 31:
                                    //read out the transaction
                                    if (gdTrans.getProductCode() == null || gdTrans.getProductCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    //write output record for product only
                                    file.write("100");
                                    prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                    file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    //description only for function 100
                                    hlpStr = pdProductListPerCustomer.getPLPCDescriptionForInitialUpload(customer.getID(), gdTrans.getProductCode(), gdTrans.getSizeCode());
                                    file.write(ABSUtil.rightPad(hlpStr, 30, ' '));
                                    file.write("\r\n");
                                    break;
                                case 32:
                                    //no product description name for this function
                                    if (gdTrans.getProductCode() == null || gdTrans.getProductCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    file.write("101");
                                    prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                    file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                case 33:
                                    // Product- and size definition has to be present, in other case cannot export
                                    if (gdTrans.getProductCode() == null || gdTrans.getProductCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    // Size records need both a product and a size code.
                                    if (gdTrans.getSizeCode() == null || gdTrans.getSizeCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message720") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    //write output record for size-layout
                                    file.write("300");
                                    prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                    file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    sizeCode = getLegacyCode(gdTrans.getSizeCode(),2);
                                    file.write(ABSUtil.rightPad(sizeCode, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                case 34:
                                    //no size description name for this function
                                    //Product- and size definition has to be present, in other case cannot export
                                    if (gdTrans.getProductCode() == null || gdTrans.getProductCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message718") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    if (gdTrans.getSizeCode() == null || gdTrans.getSizeCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message720") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    file.write("301");
                                    prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                    file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    sizeCode = getLegacyCode(gdTrans.getSizeCode(),2);
                                    file.write(ABSUtil.rightPad(sizeCode, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                case 40:
                                case 41:
                                    if (gdTrans.getFunctionCode() == null || gdTrans.getFunctionCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message719") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    wfID = -1;
                                    try {
                                        // The function code must resolve to a wearer function of
                                        // this customer and load successfully. Otherwise the line
                                        // is skipped as an error.
                                        wfID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", Long.valueOf(customer.getID()), "CODE", gdTrans.getFunctionCode());
                                    } catch (ExhaustedResultSetException e) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("No_wearerfunction") + " " + gdTrans.getFunctionCode() + "." + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    WearerFunction wearerFunction = new WearerFunction(wfID);
                                    try {
                                        pdWearerFunction.loadInfo(wearerFunction);
                                    } catch (ExhaustedResultSetException e) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("No_wearerfunction") + " " + gdTrans.getFunctionCode() + "." + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    file.write("200");
                                    file.write(ABSUtil.rightPad(gdTrans.getFunctionCode(), 6, ' '));
                                    file.write(ABSUtil.rightPad(wearerFunction.getDescription(), 30, ' '));
                                    file.write("0"); //export type is always 0
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                        file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    } else {
                                        file.write(ABSUtil.rightPad(" ", 12, ' ')); //12 fields
                                    }
                                    hlpStr = String.valueOf(gdTrans.getCredit()).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("credit") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    // Credit is zero-padded on the left to 2 digits here, so 5
                                    // becomes "05".
                                    file.write(ABSUtil.LeftPad(hlpStr, 2, '0'));
                                    file.write("\r\n");
                                    break;
                                case 42:
                                    if (gdTrans.getFunctionCode() == null || gdTrans.getFunctionCode().equals("")) {
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message719") + " " + res.getString("Line_not_exported"));
                                        nrErrors++;
                                        continue;
                                    }
                                    file.write("201");
                                    file.write(ABSUtil.rightPad(gdTrans.getFunctionCode(), 6, ' '));
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        prdCode = getLegacyCode(gdTrans.getProductCode(),1);
                                        file.write(ABSUtil.rightPad(prdCode, 12, ' '));
                                    } else {
                                        file.write(ABSUtil.rightPad(" ", 12, ' ')); //12 fields
                                    }
                                    file.write("\r\n");
                                    break;
                                case 50:
                                case 51:
                                    file.write("600");
                                    hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getProductCode(),1);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getSizeCode() != null && !gdTrans.getSizeCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getSizeCode(),2);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = String.valueOf(gdTrans.getCredit()).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("credit") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 2, ' '));
                                    hlpStr = String.valueOf(gdTrans.getChangesPerWeek()).trim();
                                    if (hlpStr.length() > 2) {
                                        hlpStr = hlpStr.substring(0, 2);
                                        log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message716") + " " + res.getString(" proxyPL_Message86"));
                                    }
                                    // Changes per week are cut to 2 characters and zero-padded, so
                                    // 3 becomes "03".
                                    file.write(ABSUtil.LeftPad(hlpStr, 2, '0'));
                                    if (gdTrans.isPersonalizedItem())
                                        hlpStr = "1";
                                    else
                                        hlpStr = "0";
                                    // If Unique Item must be TaggedForPool, it cannot be set personalized.
                                    if (gdTrans.isDummyForPool() != null && gdTrans.isDummyForPool())
                                        hlpStr = "0";
                                    file.write(hlpStr);
                                    file.write("\r\n");
                                    break;
                                case 52:
                                    file.write("601");
                                    hlpStr = String.valueOf((cgd.getUseWearerIDField() == 0) ? Long.valueOf(gdTrans.getWearerNumber()) : gdTrans.getAdminNr()).trim();
                                    if (hlpStr.length() > 12) {
                                        hlpStr = hlpStr.substring(0, 12);
                                        log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message136") + " " + res.getString("proxyPL_Message712"));
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getProductCode() != null && !gdTrans.getProductCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getProductCode(),1);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    hlpStr = "";
                                    if (gdTrans.getSizeCode() != null && !gdTrans.getSizeCode().equals("")) {
                                        hlpStr = getLegacyCode(gdTrans.getSizeCode(),2);
                                    }
                                    file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
                                    file.write("\r\n");
                                    break;
                                // Unknown transaction types write nothing. They are not counted
                                // and do not get the exported status.
                                default:
                                    continue;
                            }
                            // add to transactionNr
                            nrTransExported += 1;
                        }
                        // set status of GDTransaction to exported
                        try {
                            gdTrans.setStatus(statusExported);
                            pdGDTransaction.store(gdTrans);
                        } catch (Exception e) {
                            log.addMessageLinePlusNewLine(res.getString("msgErrorChangingStatus") + " : " + gdTrans);
                            nrErrors++;
                        }
                    }

                    // Enhanced-interface records are appended after the per-transaction records
                    // and before the "999" trailer. Their count is added to this customer's
                    // exported total.
                    nrTransExported += exportTransactionsForEnhancedInterface(log, customer, file, cgd);
                    file.write("999\r\n");
                    log.addMessageLinePlusNewLine("Export " + fileNameKR);
                    log.addMessageLinePlusNewLine(">" + nrTransExported + res.getString("transactions_exported") + " " + nrErrors + " " + res.getString("errors_encountered_"));
                    log.addMessageLinePlusNewLine("");
                    log.addMessageLinePlusNewLine(res.getString("msgExport_files_for_customer") + " " + customer.getNumber() + " " + res.getString("msgcreated_succesfully_in") + " " + fileName);
                    log.addMessageLinePlusNewLine("");

                    // set the status of all N/A transactions to exported
                    if (gdNATransactions != null && gdNATransactions.size()!= 0){
                        // N/A transactions never reach the per-line status update, so they are
                        // marked exported here in one call. This only happens after the file body
                        // has been written without an exception.
                        pdGDTransaction.setNAGDTransactionsExported(customer.getID(), gdNATransactions, 2);
                    }

                    //set last export and nr trans exported
                    cgd.setLastExport(new Date(System.currentTimeMillis()));
                    cgd.setNumberTransExported((int)nrTransExported);
                    // Everything fetched for the customer that was not counted as exported is
                    // stored as errors. That includes N/A and skipped lines. For example, 10
                    // fetched with 7 exported stores 3. Lines counted by
                    // exportTransactionsForEnhancedInterface also reduce this number.
                    cgd.setNumberErrors((int)(transactions.size() - nrTransExported));
                    pdCustomerGarmentDispenser.store(cgd);

                    nrTransExportedAll += nrTransExported;
                    nrErrorsAll += nrErrors;
                } catch (IOException | ServerArchipelException e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87") + ABSUtil.getPrintStackTrace(0, -1));
                    log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
                } finally {
                    // The file is only closed and renamed when the writer was opened. If opening
                    // failed, the temporary file is left under its temporary name.
                    if (file != null) {
                        try {
                            file.flush();
                            file.close();
                            //Rename temp file to real KR file
                            File fileKR = new File(fileName); // Final KR file
                            boolean isFileRenamed = false;
                            // renameTo reports failure through its return value, not an exception,
                            // so the result has to be checked and logged.
                            isFileRenamed = tempKRFile.renameTo(fileKR);
                            if (!isFileRenamed)
                                log.addMessageLinePlusNewLine(res.getString("fileNotRenamed") + " " + tempKRFile + "\r\n");
                        } catch (Exception e) {
                            log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message871") + "..." + " " + res.getString("proxyPL_Message200") + " " + fileNameKR + "\t" + e.getMessage() + "\r\n" + res.getString("msgFailedExportGD"));
                            // Zeroing the overall export count makes the check after the loop
                            // raise the failure exception, provided transactions and errors were
                            // counted. This happens even if earlier customers exported fine.
                            nrTransExportedAll = 0; //mark the export as failed
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                }
            }
            // This is the only commit, made after every customer is processed. Status updates,
            // recall transactions and dispenser statistics for all customers therefore stand or
            // fall together.
            Transaction.commit();
        } catch (Exception e) {
            // Any Exception not handled per customer lands here, including the directory-creation
            // failure. It undoes the work for every customer in this run, and the method returns
            // without the failure check below.
            Transaction.rollback();
            try {
                log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
            } catch (ServerArchipelException e1) {
                //ignore
            }
            ExceptionHandlerServer.handle(e);
            return;
        }
        //if at least 1 transaction succeeded (nrTransExportedAll > 0) -> no exception
        if (nrTransAll > 0 && nrTransExportedAll == 0 && nrErrorsAll > 0) {
            //in this case fail
            throw new ServerArchipelException(res.getString("msgFailedExportGD"));
        } else if (nrErrorsAll > 0) {
            //still counted as success, yet the errors are reported in the process status
            plantprocess.setStatus(6);
        }
    }

}
