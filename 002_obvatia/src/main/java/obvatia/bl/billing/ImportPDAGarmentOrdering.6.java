package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the date fields and the session captured
 * below are not shared between imports.
 */
@Service
@Scope("prototype")
public class ImportPDAGarmentOrdering implements MethodObject {

    /**
     * The session.
     */
    private Session session   = AppServer.getCurrentSession();

    private GarmentService garmentService;
    private IPDUniqueItem pdUniqueItem;
    private IPDWearer pdWearer;
    private IPDWearerInventory pdWearerInventory;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDNonUniqueItem pdNonUniqueItem;
    private int debugLevel;

    Date currentDate;
    Date dateForUpdate;

    /**
     * Quits a wearer from a handheld transaction and releases any lockers held by its employments.
     * Returns false, after logging, when the wearer cannot be found or loaded, when the route date
     * is before the wearer's start date, or when the update fails.
     */
    public boolean quitWearer(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Date routeDate) {
        String msgError = "";
        try {
            // The lookup hands back an ID for the given code. A different value means the wearer
            // row is gone, so the transaction is rejected rather than applied to another record.
            long idW = HelperService.getIDByCode("WEARER", "WEARER_ID", "WEARER_ID", new Long(invTrans.getWearerID()));
            if (idW != invTrans.getWearerID()) {
                writeMsgInLog("\t\tTransaction : Quit Wearer", proxyPL);
                msgError = "Wearer does not exists anymore.";
                writeLogs(msgError, proxyPL);
                return false;
            }
            Wearer w = new Wearer(idW);
            try {
                pdWearer.load(w);
                writeMsgInLog("\t\tTransaction : Quit Wearer " + w.getWearerNumber() + " " + w.getFullName(), proxyPL);
            } catch (Exception ex) {
                msgError = "Error when load wearer information : ";
                writeLogs(msgError, proxyPL, ex);
                return false;
            }
            // A wearer cannot be made inactive before it became active. A route date equal to the
            // start date is still accepted.
            if (routeDate.compareTo(w.getDateActive()) < 0) {
                msgError = "Route date is smaller than start date of wearer  " + w.getWearerNumber() + ", wearer can not be quit ";
                writeLogs(msgError, proxyPL);
                return false;
            }
            // The change flag is set so the inactive date is written by the update call below. The
            // date used is dateForUpdate, not the route date.
            w.setChangeDateInactive(true);
            w.setDateInactive(dateForUpdate);

            ArrayList wearerEmplList = w.getWearerEmployments();
            Iterator it = wearerEmplList.iterator();
            int i = 0;
            // Every employment holding a locker is moved to a delivery point and marked 'U' for
            // update. Employments without a locker are left as they are.
            while (it.hasNext()) {
                WearerEmployment we = (WearerEmployment) it.next();
                if (we.getLocker() != null) {
                    we.setDeliveryPoint(we.getLocker().getDeliveryPoint());
                    we.setLocker(null);
                    we.setDbFlag('U');
                    we.setWearer(w);
                    // When the locker has no delivery point, the distribution point's delivery
                    // point is used instead.
                    if (we.getDeliveryPoint() == null) {
                        we.setDeliveryPoint(we.getDistributionPoint().getDeliveryPoint());
                    }
                }
            }
            try {
                // The message is set before the call so the catch below reports this step.
                msgError = "Error on procedure for quit wearer: update wearer/ release lockers " + String.valueOf(w.getWearerNumber()) + ", wearer can not be quit";
                garmentService.updateWearerAndLockerOnTrans(w, false, true, true, true, true);
                return true;
            } catch (Exception e) {
                writeLogs(msgError, proxyPL, e);
                return false;
            }
        } catch (Exception e) {
            msgError = "Wearer does not exists anymore. ";
            writeLogs(msgError, proxyPL, e);
            return false;
        }
    }

    /**
     * Maps a transaction code to its log prefix. Codes 2 to 7 are mapped; any other code gives an
     * empty string.
     */
    public String getTransactionCode(int iTrans) {
        switch (iTrans) {
        case 2:
            return "\t\tTransaction : Quit Wearer ";
        case 3:
            return "\t\tTransaction : Add Product ";
        case 4:
            return "\t\tTransaction : Quit Product ";
        case 5:
            return "\t\tTransaction : Exchange Product ";
        case 6:
            return "\t\tTransaction : Decrease Quantity ";
        case 7:
            return "\t\tTransaction : Increase Quantity ";
        }
        return "";
    }

    /**
     * Returns the loaded wearer, or null after logging if it no longer exists or fails to load.
     * Callers treat null as "skip this transaction".
     */
    public Wearer checkIfExistsWearer(ProxyCallbackProgressListener proxyPL, long wID, InvTransXML invTrans) {
        Wearer w = null;
        try {
            long idW = HelperService.getIDByCode("WEARER", "WEARER_ID", "WEARER_ID", new Long(wID));
            if (idW != wID) {
                if (proxyPL != null) {
                    proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                } else {
                    // Without a listener, the transaction line is written only when debugLevel is
                    // above 1. The error line below is always written.
                    if (debugLevel > 1) {
                        writeInLog(getTransactionCode(invTrans.getCode()), 3);
                    }
                }
                String msgError = "Wearer does not exists anymore.";
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(msgError);
                }
                writeInLog(msgError, 3);
                return null;
            }
            w = new Wearer(idW);
            try {
                pdWearer.load(w);
                return w;
            } catch (Exception ex) {
                if (proxyPL != null) {
                    proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                }
                writeInLog(getTransactionCode(invTrans.getCode()), 3);
                String msgError = "Error when load wearer ";
                writeLogs(msgError, proxyPL, ex);
                return null;
            }
        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
            }
            String msgError = "Wearer does not exists anymore.";
            writeLogs(msgError, proxyPL, ex);
            return null;
        }
    }

    /**
     * Picks the employment with sequence number 1. If none has it, the last one iterated is
     * returned. Null is returned only when the list is null or empty.
     */
    public WearerEmployment getWearerEmpl(ProxyCallbackProgressListener proxyPL, Wearer w, InvTransXML invTrans) {
        String msgError = "Error when get wearer employment for wearer : " + w.getWearerNumber();
        WearerEmployment we = null;
        try {
            ArrayList weList = w.getWearerEmployments();
            if (weList != null && weList.size() > 0) {
                Iterator itWE = weList.iterator();
                while (itWE.hasNext()) {
                    we = (WearerEmployment) itWE.next();
                    // Each visited employment gets its wearer back-reference set, not only the one
                    // returned.
                    we.setWearer(w);
                    if (we.getSequenceNumber() == 1) {
                        break;
                    }
                }
            }
            if (we != null) {
                return we;
            } else {
                if (proxyPL != null) {
                    proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                }
                msgError = "There are no wearer employments for this wearer " + w.getWearerNumber();
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(msgError);
                }
                writeInLog(msgError, 3);
                return null;
            }
        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setMessage(getTransactionCode(invTrans.getCode()));
                proxyPL.setErrorMessage(ex.getMessage());
            }
            writeLogs(getTransactionCode(invTrans.getCode()), ex);
            return null;
        }

    }

    /**
     * Resolves the CODE column for a record ID, for use in messages. A null or empty column name
     * is returned unchanged. A failed lookup becomes ExhaustedResultSetException. An empty or null
     * code falls back to the column name passed in, not to the ID.
     */
    private String getCodeValue(String tableName, String idStr, long idValue) throws ServerArchipelException {
        if (idStr == null || idStr.equals("")) {
            return idStr;
        }
        String rtn = "";
        String codeFld[] = new String[1];
        codeFld[0] = idStr;
        Long codeVal[] = new Long[1];
        codeVal[0] = new Long(idValue);
        String fldName = "CODE";
        try {
            rtn = (String) HelperService.getObjectByCode(tableName, fldName, 1, codeFld, codeVal);
        } catch (Exception ex) {
            rtn = "";
            throw new ExhaustedResultSetException("No data found !");
        }
        if (rtn == null || rtn.equals("")) {
            rtn = idStr;
        }
        return rtn;
    }

    /**
     * Note the parameter order: finishing method before size. Returns the employment's inventory
     * rows for this product and size, or null when there are none or a lookup fails. It never
     * returns an empty list.
     */
    public ArrayList getWearerInvForProdSizePerWearer(ProxyCallbackProgressListener proxyPL, long wID, long pID, long fID, long sID, Wearer w, WearerEmployment we) {
        String msgError = "";
        ArrayList listWI = new ArrayList<>();
        try {
            // msgError is moved forward before each step, so the catch reports the last step
            // reached.
            msgError = "Product does not exists";
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", pID);
            msgError = "Size definition does not exists";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sID);
            String finMethodCode = "";
            // A finishing method ID of 0 or less means "any finishing method". It is neither
            // resolved nor filtered.
            if (fID > 0) {
                msgError = "Finishing mothod does not exists";
                finMethodCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", fID);
            }
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("product", 1, new Long(pID), 9);
            sc.addCondition("sizeDefinition", 1, new Long(sID), 9);
            if (fID > 0) {
                sc.addCondition("finishingMethod", 1, new Long(fID), 9);
            }
            sc.addCondition("weareremployment_id", 1, new Long(we.getID()), 9);

            msgError = "Error when get the product " + prodCode + " size " + sizeCode + (fID > 0 ? (" finishing method " + finMethodCode) : "") + " for this wearer " + String.valueOf(w.getWearerNumber());
            listWI = pdWearerInventory.getCollection(sc);
            if (listWI == null || listWI.size() == 0) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage("Product " + prodCode + " size  " + sizeCode + (fID > 0 ? (" finishing method " + finMethodCode) : "") + " does not exist for this wearer " + String.valueOf(w.getWearerNumber()));
                }
                writeErrInLog("Product " + prodCode + " size  " + sizeCode + (fID > 0 ? (" finishing method " + finMethodCode) : "") + " does not exist for this wearer " + String.valueOf(w.getWearerNumber()), proxyPL);
                return null;
            }
            return listWI;
        } catch (ProcessCancelledException | ServerArchipelException ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(msgError);
            }
            writeInLog(msgError, 3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return null;
        }
    }

    /**
     * Returns true only when the product and size are valid for the customer and the employment
     * has no matching inventory yet, meaning the product can be added. An existing row, or any
     * exception, gives false.
     */
    public boolean checkIfProdSizeExistsPerWearer(ProxyCallbackProgressListener proxyPL, long wID, long pID, long sID, long fID, long tID, WearerEmployment we, Customer cust) {
        String msgError = "";
        try {
            boolean bOkProdSize = existsProdSize(proxyPL, pID, sID, fID, tID, cust);
            if (!bOkProdSize) {
                return false;
            }
            msgError = "Product does not exists";
            String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", pID);
            msgError = "Size definition does not exists";
            String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sID);
            msgError = "Fin method does not exists";
            String finCode = "";
            if (fID > 0) {
                finCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", fID);
            }
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("product", 1, new Long(pID), 9);
            sc.addCondition("sizeDefinition", 1, new Long(sID), 9);
            if (fID > 0) {
                sc.addCondition("finishingMethod", 1, new Long(fID), 9);
            }
            // Unlike the other inventory lookups, this one also narrows by emblem template when
            // tID is above 0.
            if (tID > 0) {
                sc.addCondition("emblemTemplate", 1, new Long(tID), 9);
            }
            sc.addCondition("weareremployment_id", 1, new Long(we.getID()), 9);
            ArrayList listWI = pdWearerInventory.getCollection(sc);
            if (listWI == null || listWI.size() == 0) {
                return true;
            } else {
                writeErrInLog("Product " + prodCode + " size " + sizeCode + " fin method " + finCode + " already exist for this wearer " + String.valueOf(we.getWearer().getWearerNumber()), proxyPL);
                return false;
            }

        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(ex.getMessage());
            }
            writeInLog(ex.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return false;
        }

    }

    /**
     * Same validation as above, but does not filter on emblem template. It may return an empty
     * list, or null on failure.
     */
    public ArrayList getProductSizePerWearer(ProxyCallbackProgressListener proxyPL, long wID, long pID, long sID, long fID, long tID, WearerEmployment we, Customer cust) {
        try {
            boolean bOkProdSize = existsProdSize(proxyPL, pID, sID, fID, tID, cust);
            if (!bOkProdSize) {
                return null;
            }
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("product", 1, new Long(pID), 9);
            sc.addCondition("sizeDefinition", 1, new Long(sID), 9);
            if (fID > 0) {
                sc.addCondition("finishingMethod", 1, new Long(fID), 9);
            }
            sc.addCondition("weareremployment_id", 1, new Long(we.getID()), 9);
            ArrayList listWI = pdWearerInventory.getCollection(sc);
            return listWI;
        } catch (Exception ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(ex.getMessage());
            }
            writeInLog(ex.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return null;
        }

    }

    /**
     * Adds a product for the wearer's primary employment. True only when createWearerInv succeeds;
     * every other path returns false.
     */
    public boolean addProduct(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Date routeDate) {
        String msgError = "";
        try {
            Wearer w = null;
            try {
                msgError = "Error when check if wearer is valid !";
                w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
                if (w == null) {
                    return false;
                }
            } catch (Exception e) {
                writeLogs("\t\tTransaction : Add Product", proxyPL);
                writeLogs("Error : " + e.getMessage(), proxyPL, e);
                return false;
            }
            msgError = "Error when determine wearer employment!";
            WearerEmployment we = getWearerEmpl(proxyPL, w, invTrans);
            if (we != null) {
                msgError = "Error importing wearer inventory!";
                // The employment is loaded in full before the inventory is built on it, and the
                // wearer link is set again afterwards.
                pdWearerEmployment.load(we);
                we.setWearer(w);
                getTransInvDetail(proxyPL, invTrans, w);
                if (createWearerInv(proxyPL, invTrans, cust, we, routeDate)) {
                    return true;
                }
            }

        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage("Error : " + e.getMessage());
            }
            writeInLog("Error : " + e.getMessage(), 3);
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            return false;
        }

        return false;

    }

    /**
     * Quits a product for a wearer. Only the first inventory entry of the transaction is
     * processed. A transaction with no entries returns true without changes.
     */
    public boolean quitProduct(ProxyCallbackProgressListener proxyPL, InvTransXML invTrans, Customer cust, Date routeDate) {
        String msgError = "";
        try {
            Wearer w = null;
            w = checkIfExistsWearer(proxyPL, invTrans.getWearerID(), invTrans);
            if (w == null) {
                return false;
            }
            getTransInvDetail(proxyPL, invTrans, w);
            ArrayList invList = invTrans.getInventories();
            Iterator itProds = invList.iterator();
            if (itProds.hasNext()) {
                InvProdXML prodXML = (InvProdXML) itProds.next();
                WearerEmployment we = null;
                boolean bOkProdSize = existsProdSize(proxyPL, prodXML.getPID(), prodXML.getSID(), prodXML.getFID(), prodXML.getTID(), cust);
                if (!bOkProdSize) {
                    return false;
                }
                we = getWearerEmpl(proxyPL, w, invTrans);
                if (we == null) {
                    return false;
                }
                msgError = "Product does not exists when try to quit a wearer inventory record";
                String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", prodXML.getPID());
                msgError = "Size definition does not exists when try to quit a wearer inventory record";
                String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", prodXML.getSID());
                // The arguments follow the callee's order: product, finishing method, size.
                ArrayList listWI = getWearerInvForProdSizePerWearer(proxyPL, invTrans.getWearerID(), prodXML.getPID(), prodXML.getFID(), prodXML.getSID(), w, we);
                if (listWI == null) {
                    return false;
                }
                Iterator itWearerInv = listWI.iterator();
                while (itWearerInv.hasNext()) {
                    WearerInventory wInv = (WearerInventory) itWearerInv.next();
                    // Any matching row activated after the route date aborts the whole quit. Rows
                    // already stored earlier in this loop remain stored.
                    if (routeDate.compareTo(wInv.getDateActive()) < 0) {
                        msgError = "Route date is smaller than start date of wearer inventory of wearer " + String.valueOf(w.getWearerNumber()) + " this product " + prodCode + " size " + sizeCode + "  can not be quit on this date";
                        if (proxyPL != null) {
                            proxyPL.setErrorMessage(msgError);
                        }
                        writeInLog(msgError, 3);
                        return false;
                    }
                    // Ending the row sets it inactive, marks everything in circulation to be
                    // returned, and drops the maximum to 0.
                    wInv.setDateInActive(dateForUpdate);
                    wInv.setQtyToBeReturnedDecreaseMax(wInv.getCircInventory());
                    wInv.setMaxInventory(0);

                    try {
                        msgError = "Error when update wearer inventory for quit. ";
                        // The row is stored before flagging, so the flag updates apply to the
                        // inactive row.
                        pdWearerInventory.store(wInv);
                        msgError = "Error when update with flag for quit wearer all garments in circulation.";
                        // Auto flag 24 is looked up for the current plant, or for -1 when the
                        // session has no business unit or plant. If no flag is found, flagging is
                        // skipped.
                        Flag flag = AppServer.getInstance().getAutoFlag(24, session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getID() : -1L);
                        // flag the garments in circulation from the earlier of today and the route date
                        if (flag != null) {
                            Calendar cal = Calendar.getInstance();
                            // This local date hides the field of the same name; the field is not
                            // changed.
                            Date currentDate = new Date(cal.getTime().getTime());
                            if (currentDate.compareTo(new Date(routeDate.getTime())) <= 0) {
                                pdUniqueItem.putFlagForWInvInCirculationGarments(wInv.getID(), AppServer.getInstance().getStatusID("UI", "20", session.getLocale()), flag.getID(), currentDate);
                                pdNonUniqueItem.updateNonUniqueItemFlagWhenUpdWearerInv(flag.getID(), -1L, currentDate, wInv.getID(), false);
                            } else {
                                pdUniqueItem.putFlagForWInvInCirculationGarments(wInv.getID(), AppServer.getInstance().getStatusID("UI", "20", session.getLocale()), flag.getID(), new Date(routeDate.getTime()));
                                pdNonUniqueItem.updateNonUniqueItemFlagWhenUpdWearerInv(flag.getID(), -1L, new Date(routeDate.getTime()), wInv.getID(), false);
                            }
                        }
                    } catch (ServerArchipelException ex) {
                        if (proxyPL != null) {
                            proxyPL.setErrorMessage(msgError);
                        }
                        writeInLog(msgError, 3);
                        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
                        return false;
                    }
                }
            }
            return true;
        } catch (ServerArchipelException | ProcessCancelledException ex) {
            if (proxyPL != null) {
                proxyPL.setErrorMessage(msgError);
            }
            writeInLog(msgError, 3);
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            return false;
        }
    }
}
