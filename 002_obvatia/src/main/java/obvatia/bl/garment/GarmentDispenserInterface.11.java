package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

    private Session session = AppServer.getCurrentSession();

    private IPDUniqueItem pdUniqueItem;

    private IPDRaggedItem pdRaggedItem;

    private IPDProduct pdProduct;

    private IPDPlant pdPlant;

    ABSResourceBundle res;

    private Plant processPlant = null;

    /**
     * Builds a record of type "1", a comma-separated line of quoted fields. Each helper appends
     * its own field and comma. On any exception the error is logged and the partly built line is
     * returned, so callers may receive an incomplete record.
     */
    private String getAddWearer(long wearerNr, String wName, Wearer w, long deptNr, String garmDispCode, Customer cust,
            String functionCode, String sex, ScheduledProcessLogFile log, long maxGarmNr,
            long gdID, String adminNr, int gdInterface) throws ServerArchipelException {

        String hlpStr = "";
        try {
            hlpStr = "\"1\",";
            hlpStr = hlpStr + getWearerNumber(wearerNr, gdID, log);
            // With a dispenser ID the given adminNr is written as is; without one it is taken from
            // the wearer.
            if (gdID != -1) {
                hlpStr = hlpStr + "\"" + adminNr + "\",";
            } else {
                hlpStr = hlpStr + getAdminNr(w, gdID, log);
            }
            // The wearer name is limited to 40 positions by getExportStr.
            hlpStr = hlpStr + getExportStr(wName, 40) + ",";
            hlpStr = hlpStr + getGarmDispenser(garmDispCode, gdID, log);
            hlpStr = hlpStr + getFunctionCode(functionCode, gdID, log, gdInterface);
            hlpStr = hlpStr + "\"" + sex + "\",";
            hlpStr = hlpStr + getCustNr(cust, gdID, log);

            // department numbers above 999 are cut to their first 3 digits
            if (deptNr > 999) {
                log.addMessageLinePlusNewLine("\t" + res.getString("Dept_BigValue") + " " + deptNr + " " + res.getString("GarmentDisp_BigValue"));
                hlpStr = hlpStr + "\"" + String.valueOf(deptNr).trim().substring(0, 3) + "\",";
            } else {
                hlpStr = hlpStr + "\"" + String.valueOf(deptNr).trim() + "\",";
            }

            // the maximum number of garments is exported with at most 3 positions
            if (maxGarmNr > 999) {
                log.addMessageLinePlusNewLine( "\t" + res.getString("MaxNrOfGarm") + " " + maxGarmNr);
                hlpStr = hlpStr + "\"" + String.valueOf(maxGarmNr).substring(0, 3) + "\"";
            } else {
                hlpStr = hlpStr + "\"" + maxGarmNr + "\"";
            }

        }
        catch (Exception e) {

            // A failure while logging is itself only logged, so this method never throws from this
            // block.
            try {
                ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87")
                        + ABSUtil.getPrintStackTrace(0, -1));
                log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            }
        }
        return hlpStr;
    }

    /**
     * Builds a record of type "2" for one garment issue. Like getAddWearer, a failure is only
     * logged and the partial line is returned.
     */
    private String getIssueGarmentsToWearer(long wearerNr, Wearer w, String primaryID, String prodCode,
            String sizeCode, String garmDispCode, Customer cust, long gdID, String orgProdCode, ScheduledProcessLogFile log) throws ServerArchipelException {
        String hlpStr = "";
        try {
            hlpStr = "\"2\",";
            hlpStr = hlpStr + getWearerNumber(wearerNr, gdID, log);
            hlpStr = hlpStr + getAdminNr(w, gdID, log);
            hlpStr = hlpStr + getPrimaryID(primaryID, gdID, log);
            hlpStr = hlpStr + getProductCode(prodCode, gdID, log);

            long ProdID = -1;
            // A product code that cannot be resolved leaves ProdID at -1, so the description field
            // is exported empty and the record is still written.
            if ((orgProdCode != null) && (!orgProdCode.equals(""))) {
                try {
                    ProdID = HelperService.getIDByCode("PRODUCT_LINK", "CODE", "PRODUCT_LINK_ID", orgProdCode);
                } catch (Exception e) {
                    ProdID = -1;
                    if (gdID != -1) {
                        log.addMessageLinePlusNewLine("\t" + gdID + ": " + res.getString("ProdDesc") + " " + orgProdCode);
                    } else {
                        log.addMessageLinePlusNewLine("\t" + res.getString("ProdDesc") + " " + orgProdCode);
                    }
                }
            }

            if (ProdID != -1) {
                long plantLanguageID = -1;
                // Without a process plant, the plant of the session's current business unit gives
                // the description language. Its language is loaded on demand when not yet set.
                if (processPlant == null) {
                    try {
                        if (session.getCurrentBusinessUnit()!=null &&
                            session.getCurrentBusinessUnit().getPlant()!=null) {
                            if (session.getCurrentBusinessUnit().getPlant().getLanguage() == null) {
                                pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
                            }
                            plantLanguageID = session.getCurrentBusinessUnit().getPlant().getLanguage().getID();
                        }
                    } catch (Exception e) {
                        log.addMessageLinePlusNewLine("\t" + res.getString("msgErrProcessPlant") + " started manually ");
                    }
                } else {
                    try {
                        if (processPlant.getLanguage() == null) {
                            pdPlant.loadInfo(processPlant);
                        }
                        plantLanguageID = processPlant.getLanguage().getID();
                    } catch (Exception e) {
                        log.addMessageLinePlusNewLine("\t" + res.getString("msgErrProcessPlant"));
                    }
                }
                // If no language could be found, the description field stays empty rather than
                // failing the record.
                if (plantLanguageID != -1) {
                    hlpStr = hlpStr + "\"" + pdProduct.getLinkDescription(ProdID, plantLanguageID) + "\",";
                } else {//empty field
                    hlpStr = hlpStr + "\"" + "" + "\",";
                }

            } else {//empty field
                hlpStr = hlpStr + "\"" + "" + "\",";
            }
            // A null size gives an empty field. Sizes longer than 4 characters are cut to their
            // first 4, so "XXLONG" becomes "XXLO", and the cut is logged.
            if (sizeCode == null) {
                hlpStr = hlpStr + "\"" + "" + "\",";
            }
            else if (sizeCode.length() > 4) {
                hlpStr = hlpStr + "\"" + sizeCode.substring(0, 4) + "\",";
                if (gdID != -1) {
                    log.addMessageLinePlusNewLine("\t" + gdID + ": " + res.getString("SizeCode_BigStr1") + " "
                            + sizeCode + " " + res.getString("SizeCode_BigStr2"));
                } else {
                    log.addMessageLinePlusNewLine("\t" + res.getString("SizeCode_BigStr1") + " " + sizeCode + " "
                            + res.getString("SizeCode_BigStr2"));
                }
            }
            else {
                hlpStr = hlpStr + "\"" + sizeCode + "\",";
            }
            hlpStr = hlpStr + getGarmDispenser(garmDispCode, gdID, log);
            hlpStr = hlpStr + getCustNr(cust, gdID, log);
            // four trailing empty fields
            hlpStr = hlpStr + "\"\",\"\",\"\",\"\"";
        }
        catch (Exception e) {
            try {
                ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87")
                        + ABSUtil.getPrintStackTrace(0, -1));

                log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
            } catch (ServerArchipelException ex) {
            }
        }
        return hlpStr;
    }

    /**
     * Counts the transactions that would pass export checks, without building any output; the
     * result is 0 for an empty list.
     */
    private int getNrOfTransactionsOK(Customer customer, ArrayList transactions, ArrayList grades, boolean exportSecondary) throws ServerArchipelException {
        int numberOfTransactionsOK = 0;
        Iterator it = transactions.iterator();

        while (it.hasNext()) {
            GDTransaction gdTrans = (GDTransaction) it.next();

            // Transactions of types 31-34, 40-42 and 50-52 are skipped and never counted; any
            // other type may still fail one of the checks below.
            if (gdTrans.getGdTransactionType() == 31
                    || gdTrans.getGdTransactionType() == 32
                    || gdTrans.getGdTransactionType() == 33
                    || gdTrans.getGdTransactionType() == 34
                    || gdTrans.getGdTransactionType() == 40
                    || gdTrans.getGdTransactionType() == 41
                    || gdTrans.getGdTransactionType() == 42
                    || gdTrans.getGdTransactionType() == 50
                    || gdTrans.getGdTransactionType() == 51
                    || gdTrans.getGdTransactionType() == 52) {
                continue;
            }
            long dispenserNr = 0;
            // An empty or null dispenser code leaves dispenserNr at 0 and does not skip; only a
            // code not found for this customer skips.
            if (gdTrans.getGarmentDispenserCode() != null && !gdTrans.getGarmentDispenserCode().equals("")) {
                try {
                    dispenserNr = HelperService.getIDByCode("GARMENTDISPENSER",
                            "DISPENSERNUMBER", "CUSTOMER_ID", customer.getID(), "CODE", gdTrans.getGarmentDispenserCode());
                } catch (ExhaustedResultSetException e) {
                    continue; //dispenser kon niet gevonden worden
                }
            }

            boolean isNewGrade = false;
            try {
                // Only an exception skips the transaction; a grade that is not new is still
                // counted.
                isNewGrade = isGradeNew(gdTrans.getGradeCode(), grades);
            } catch (Exception e) {
                continue;
            }

            UniqueItem ui = null;
            RaggedItem rag = null;
            if (gdTrans.getPrimaryID() != null && !gdTrans.getPrimaryID().equals("")) {
                try {
                    // When the primary ID matches no unique item, the exception drives the lookup
                    // to a ragged item; only if neither exists is the transaction skipped.
                    ui = pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(), gdTrans.getPrimaryID());
                } catch (Exception e) {
                    // no unique item: look for a ragged item instead
                    rag = (RaggedItem) pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(), gdTrans.getBusinessUnit().getID());
                    if (rag == null) {
                        continue; //kon niet gevonden worden
                    }
                }
            }
            String secondaryID = "";
            secondaryID = gdTrans.getSecondaryID();
            // With exportSecondary set, a transaction counts only if it or its item has a
            // secondary ID; the item's secondary ID then overrides the transaction's, even when
            // the item's is empty.
            if (exportSecondary && ui != null) {
                if ((secondaryID == null || secondaryID.equals("")) && (ui.getSecondaryID() == null || ui.getSecondaryID().equals(""))) {
                    continue;
                }
                secondaryID = ui.getSecondaryID();
            }
            if (exportSecondary && rag != null) {
                if ((secondaryID == null || secondaryID.equals("")) && (rag.getSecondaryID() == null || rag.getSecondaryID().equals(""))) {
                    continue;
                }
                secondaryID = rag.getSecondaryID();
            }

            // Reached only when the dispenser code is empty or resolves, the grade check did not
            // throw, and the primary ID is empty or resolves to an item.
            numberOfTransactionsOK++;

        }
        return numberOfTransactionsOK;
    }

}
