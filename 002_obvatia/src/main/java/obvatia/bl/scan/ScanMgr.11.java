package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.garment.IPDEmblemTemplateLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFabric;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDUniqueBundleItemLink;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemEmblem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service //Annotated as Service, so Spring will use it to make the objects of this class
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {
    private transient IPDUniqueItem pdUniqueItem;
    private transient IPDWashingProcess pdWashingProcess;
    private transient IPDProduct pdProduct;
    private transient IPDWorkOrderLine pdWorkOrderLine;
    private transient IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private transient IPDStockRoomLocation pdStockRoomLocation;
    private transient IPDStockRoom pdStockRoom;
    private transient IPDColor pdColor;
    private transient IPDFabric pdFabric;
    private transient IPDQualityGrade pdQualityGrade;
    private transient IPDReportParam pdReportParam;
    private transient IPDUniqueBundle pdUniqueBundle;
    private transient IPDUniqueBundleItemLink pdUniqueBundleItemLink;
    private transient IPDUniqueItemEmblem pdUniqueItemEmblem;
    private transient IPDEmblemTemplateLine pdEmblemTemplateLine;
    private transient IPDStockQuantity pdStockQuantity;
    
    public long getReportParamsForLeaseBuyOutReport(long customerID, 
                    boolean allDepartments, long minDepartment, long maxDepartment,
                    boolean allWearers, long minWearer, long maxWearer,
                    boolean allEmployments, int minEmployment, 
                    int maxEmployment, boolean allFunctions,
                    String minFunction, String maxFunction, boolean allProducts,
                    String minProduct, String maxProduct, boolean allFinishing,
                    String minFinishing, String maxFinishing, boolean allFlags,
                    String minFlag, String maxFlag) throws ServerArchipelException {
        // With the setting on, the residual value stored on each item is reported unchanged;
        // otherwise it is recomputed as of today. A failed read of the setting is reported and the
        // recomputation is used.
        boolean sqFreezeResidualValue = false;
        try {
            sqFreezeResidualValue = AppServer.getBooleanSettingValue("FREEZERESVALUEQUITWEARER");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "Error", getResourceBundle().getString("msgSQError_getting")+" FREEZERESVALUEQUITWEARER "+getResourceBundle().getString("systemsetting_"), false, true);
        }
        ArrayList uniqueItems = pdUniqueItem.getAllForLeaseBuyOutReport(customerID, 
                    allDepartments, minDepartment, maxDepartment, allWearers, minWearer, maxWearer,
                    allEmployments, minEmployment, maxEmployment, allFunctions, minFunction, maxFunction,
                    allProducts, minProduct, maxProduct, allFinishing, minFinishing, maxFinishing,
                    allFlags, minFlag, maxFlag);
        // -1 signals that no items matched the selection, and no report parameters are written.
        if (uniqueItems == null || uniqueItems.size() == 0) {
            return -1;
        } else {
            ArrayList reportParams = new ArrayList();
            Iterator it = uniqueItems.iterator();
            while (it.hasNext()) {
                UniqueItem ui = (UniqueItem)it.next();
                double percentage = 0.0d;
                double amount = 0.0d;
                if (sqFreezeResidualValue) {
                    percentage = ui.getResidualValue();
                    amount = ui.getResidualValueAmount();
                } else {
                    ScanProcedures sp = getScanProcedures();
                    ArrayList resValues = sp.determineResidualValue(ui, new Date(System.currentTimeMillis()));
                    // Index 1 of the residual value result is read as the percentage. The amount
                    // is that share of today's replacement price, e.g. 40% of 25.00 gives 10.00.
                    percentage = ((Double)resValues.get(1)).doubleValue();
                    double price = sp.getReplacementPriceForUI(ui, new Date(System.currentTimeMillis()));
                    amount = price * percentage / 100;
                }
                //flag: language dependent !!!
                String flagCode = "";
                if (ui.getAllUniqueItemFlags() != null && ui.getAllUniqueItemFlags().size() > 0) {
                    // With all flags selected, the description of the first flag is used;
                    // otherwise it is the first flag whose code lies within minFlag..maxFlag,
                    // compared as strings, both bounds included.
                    if (allFlags) {
                        try {
                            // A missing description in the session language yields an empty flag
                            // text instead of failing the whole report.
                            flagCode = ((Flag)ui.getAllUniqueItemFlags().get(0)).getDescription(getSession().getCurrentLanguage()).getDescription();
                        } catch (NullPointerException e) {
                            flagCode = "";
                        }
                    } else {
                        Iterator it2 = ui.getAllUniqueItemFlags().iterator();
                        while (it2.hasNext() && flagCode.equals("")) {
                            Flag flag = (Flag)it2.next();
                            if (flag.getCode().compareTo(minFlag) >= 0 && flag.getCode().compareTo(maxFlag) <= 0) {
                                try {
                                    flagCode = flag.getDescription(getSession().getCurrentLanguage()).getDescription();
                                } catch (NullPointerException e) {
                                    flagCode = "";
                                }
                            }
                        }
                    }
                }
                // Each item becomes one parameter row: number5 holds the percentage, number3 the
                // amount and the string holds the flag text.
                ReportParam rp = new ReportParam(ui.getID());
                rp.setNumber5Value(percentage);
                rp.setNumber3Value(amount);
                rp.setStringValue(flagCode);
                reportParams.add(rp);
            }
            return pdReportParam.createReportParams(reportParams);
        }
    }
       
    @AbsTransactional(doCommit=true)
    public void buyOut(CallbackObject pl, ProductListPerCustomer plpc, ArrayList wearerinventories) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            // A product list takes priority; the wearer inventories are used, and must be
            // non-null, only when no product list is given.
            if (plpc != null) {
                proxyPL.setNoOfUnitsBar(1);
                scanService.buyOut(proxyPL, plpc, null);
            } else {
                proxyPL.setNoOfUnitsBar(wearerinventories.size());
                Iterator it = wearerinventories.iterator();
                while (it.hasNext()) {
                    WearerInventory wi = (WearerInventory)it.next();
                    scanService.buyOut(proxyPL, null, wi);
                    proxyPL.incrementBar();
                }   
            }
        } finally {
            // The progress bar is closed even when a buy-out throws, so the caller is not left
            // waiting.
            proxyPL.endProcess(getSession());
        }
    }
    
    public void setOutgoingRouteAsPlannedOutRoute(long uiID) throws ServerArchipelException {
        getScanProcedures().setOutgoingRouteAsPlannedOutRoute(uiID);
    }
    
    /**
     * Checks whether a stock correction is possible for the given id code
     * @return the check result, value 1 when the check failed with an error
     */
    public CheckUniqueItemValue checkIDCodeForCorrectionUnique(String IDCode, long productID, long sizeID, long gradeID, int stockType, long stockRoomLocationID) throws ServerArchipelException {
        try {
            return getScanProcedures().checkIDCodeForCorrectionUnique(IDCode, productID, sizeID, gradeID, stockType, stockRoomLocationID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // A value of 1 tells the caller the check itself failed; the error has already been
            // handed to the exception handler.
            CheckUniqueItemValue checkUniqueItemValue = new CheckUniqueItemValue();
            checkUniqueItemValue.setValue(1);
            return checkUniqueItemValue;
        }
    }
    
    /**
     * @return the current stockroom location
     */
    public StockRoomLocation getCurrentStockRoomLocation() {
        return getScanProcedures().getCurrentStockRoomLocation();
    }
    
    @AbsTransactional(doCommit=true)
    public void processStockCorrectionUnique(long uiID, boolean changeLocation, ReasonCode reason, StockQuantity stockQuantity, int diff) throws ServerArchipelException {
        try {
            getScanProcedures().processStockCorrectionUnique(uiID, changeLocation, reason);
            // The stock quantity record is only adjusted when one is given and the difference is
            // nonzero.
            if (stockQuantity != null && diff != 0) {
                pdStockQuantity.updateStockDifference(stockQuantity, diff);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }
    
    /**
     * Processes the correction of the uniqueItem to reason Rag/Missing
     * @param idCode the idCode 
     */
    @AbsTransactional(doCommit=true)
    public void ragUniqueItemFromStockCorrection(String idCode, RagReason ragReason, ReasonCode reason) throws ServerArchipelException {
        long itemID = pdUniqueItem.getUniqueItemIDCheckTemporary(idCode);
        UniqueItem ui = null;
        // An unknown ID code, where the lookup gives -1, is silently ignored.
        if (itemID != -1L) {
            // The item is loaded as non-pool or pool according to which kind is stored, so the
            // matching subclass state gets filled.
            if (pdUniqueItem.uniqueItemNonPoolExists(itemID)) {
                ui = new UniqueItemNonPool(itemID);
            } else { 
                ui = new UniqueItemPool(itemID);
            }
            pdUniqueItem.load(ui);
            // Location and stock room details are loaded only when the item has a location; the
            // product reference data and quality grade are always loaded.
            if (ui.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
                pdStockRoomLocation.loadInfo(ui.getUniqueItemFixedInfo().getStockRoomLocation());
                pdStockRoom.loadInfo(ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
            }
            pdColor.loadInfo(ui.getProduct().getColor());
            pdFabric.loadInfo(ui.getProduct().getFabric());
            pdWashingProcess.loadInfo(ui.getProduct().getWashingProcess());
            pdQualityGrade.loadInfo(ui.getUniqueItemFixedInfo().getQualityGrade());
                        
            // One modification kept without a standard size is enough for the item to be treated
            // as non-standard-size stock.
            boolean isStockWithStandardSize = true;
            if (ui.getAllUniqueItemModifications() != null) {
                Iterator it = ui.getAllUniqueItemModifications().iterator();
                while (it.hasNext()) {
                    UniqueItemModification uim = (UniqueItemModification)it.next();
                    if (!uim.isStockWithStandardSize()) {
                        isStockWithStandardSize = false;
                    }
                }
            }
            getScanProcedures().ragUniqueItemFromStockCorrection(ui, ragReason, !isStockWithStandardSize, reason);
        }

    }    
    
    @AbsTransactional(doCommit=true)
    public void processUniqueBundle(long uiID, ArrayList scanFlags, boolean accept, int maxQuantity, long customerID) throws ServerArchipelException {
        try {
            getScanProcedures().processUniqueBundle(uiID, scanFlags, accept, maxQuantity, customerID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }
    
    @AbsTransactional(doCommit=true)
    public String createBundle(String idCode, boolean generate, int maxInventory) throws ServerArchipelException {
        // With generate set, the passed ID code is discarded and a new one generated; the code
        // actually used is returned.
        if (generate) {
            idCode = scanService.generateIdCode(4);
        }
        getScanProcedures().createBundle(idCode, maxInventory);
        return idCode;
    }
    
    public PersistentObject getUnfinishedBundle() throws ServerArchipelException {
        try {
            // The unfinished bundle is the one whose primary ID is "Dummy" plus the workstation
            // code, within the current business unit.
            long id = HelperService.getIDByCode("UNIQUEBUNDLE", "UNIQUEBUNDLE_ID", "PRIMARYID", "Dummy"+getSession().getWorkstationCode(), "BUSINESSUNIT_ID", Long.valueOf(getSession().getCurrentBusinessUnit().getID()));
            UniqueBundle ub = new UniqueBundle(id);
            pdUniqueBundle.load(ub);
            return ub;
        } catch (ServerArchipelException e) {
            return null;
        }
    }
    
    public void setCurrentUniqueBundle(UniqueBundle ub) throws ServerArchipelException {
        getScanProcedures().setCurrentUniqueBundle(ub);
    }
    
    public ArrayList<BundleProduct> getAllBundleProducts(long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException {
        try {
            return pdProduct.getAllBundleProducts(customerID, productID, shortDesc, distinct);
        } catch (Exception e) {
            // Errors are only logged and null is returned, so callers must handle null as well as
            // an empty list.
            ExceptionHandlerServer.handleWithLogOnly(e,"");
            return null;
        }
    }
        
    @AbsTransactional(doCommit=true)
    public ArrayList createBundles(String idCode, boolean generate, int nrBundles,
        long customerID, long productID, long sizeID, long finishingMethodID,                                            
        int qty, int maxQty, ArrayList<BundleSortBoxContents> bsbcList) throws ServerArchipelException {
        return getScanProcedures().createBundles(idCode, generate, nrBundles,
            customerID, productID, sizeID, finishingMethodID,                                            
            qty, maxQty, bsbcList);
    }
    
    public ArrayList getAllUniqueBundleItemLinks(SelectionCriteria sc) throws ServerArchipelException {
        // Object caching is switched on for the transaction before the links are read.
        Transaction.startCaching(CacheManager.OBJECTS);
        return pdUniqueBundleItemLink.getCollection(sc);
    }
    
    @AbsTransactional(doCommit = true)
    public void deleteUniqueBundleItemLink(long id) throws ServerArchipelException {
        pdUniqueBundleItemLink.remove(id);
    }
    
    @AbsTransactional(doCommit = true)
    public void deleteUniqueBundles(ArrayList uniqueBundles) throws ServerArchipelException {
        Iterator it = uniqueBundles.iterator();
        while (it.hasNext()) {
            UniqueBundle ub = (UniqueBundle)it.next();
            pdUniqueBundle.remove(ub.getID());
        }
    }
    
    @AbsTransactional(doCommit=true, throwToCaller=ScanException.class)
    public boolean attachMaxXXWashesFlag(long uiID, int scanType) throws ServerArchipelException, ScanException {
        return getScanProcedures().attachMaxXXWashesFlag(uiID, scanType);
    }
    
    @AbsTransactional(doCommit=true, throwToCaller=ScanException.class)
    public ArrayList getAndRefreshUniqueItemFlagsPerDialog(long uiID, int scanType) throws ServerArchipelException, ScanException {
        return getScanProcedures().getAndRefreshUniqueItemFlagsPerDialogWithinTrans(uiID, scanType);
    }
    
    @AbsTransactional(doCommit=true, throwToCaller=ScanException.class)
    public void updateUniqueItemDepositStockLocation(long uiID, String depositStockScanLocation) throws ServerArchipelException, ScanException {
        getScanProcedures().updateUniqueItemDepositStockLocation(uiID, depositStockScanLocation);
    }
        
    @AbsTransactional(throwToCaller=ScanException.class)
    public UniqueBundle getUniqueBundleForPoolOutScan(String IDCode, long customerID) throws ServerArchipelException, ScanException {
        return getScanProcedures().getUniqueBundleForPoolOutScan(getSession().getCurrentBusinessUnit().getID(), IDCode, customerID);
    }
    
    @AbsTransactional(doCommit=true, throwToCaller=ScanException.class)
    public ArrayList processOutScanBundleOnDeliveryNote(long customerID, PackingNoteLine pnl, boolean statusChanged) throws ServerArchipelException, ScanException {
        return getScanProcedures().processOutScanBundleOnDeliveryNote(customerID, pnl, statusChanged);
    }
    
    @AbsTransactional(doCommit=true)
    public void updateMaxQuantityUniqueBundle(int maxQuantity) throws ServerArchipelException {
        getScanProcedures().updateMaxQuantityUniqueBundle(maxQuantity);
    }
    
    @AbsTransactional(doCommit=true)
    public void createUniqueItemFromRag() throws ServerArchipelException {
        getScanProcedures().createUniqueItemFromRag();
    }
    
    public ArrayList getUniqueItemEmblems(SelectionCriteria sc) throws ServerArchipelException {
        return pdUniqueItemEmblem.getCollectionForUI(sc);
    }
    
    public ArrayList getAllUniqueItemEmblems(SelectionCriteria sc) throws ServerArchipelException {
        return pdUniqueItemEmblem.getCollection(sc);
    }
    
    public ArrayList getUniqueIemEmblemsToAttachET(long emblemTemplateID, long uniqueItemID, boolean onlyNotAttached) throws ServerArchipelException {
        ArrayList etLines = pdEmblemTemplateLine.loadAll(emblemTemplateID);
        // Returns null, not an empty list, when the template has no lines, so callers must check
        // for null.
        if (etLines == null || etLines.size() == 0) {
            return null;
        }
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(uniqueItemID), 9);
        ArrayList uieLines = pdUniqueItemEmblem.getCollection(sc);
        // A null result of the earlier emblem lookup is treated as none attached yet.
        if (uieLines == null) {
            uieLines = new ArrayList();
        }
        ArrayList result = new ArrayList(etLines.size());
        Iterator it = etLines.iterator();
        while (it.hasNext()) {
            EmblemTemplateLine etl = (EmblemTemplateLine) it.next();
            Iterator itUIELines = uieLines.iterator();
            // Quantities of every earlier emblem record that matches this template line are summed
            // here, and each match is removed from the working list so no later template line can
            // count it again.
            long attachedBeforeQty = 0L;
            long uieID = -1L;
            while (itUIELines.hasNext()) {
                UniqueItemEmblem uie = (UniqueItemEmblem)itUIELines.next();
                if (uie.belongsTo(etl.getProduct(), etl.getSizeDefinition(), etl.getDescription(), etl.getEmblemType())) {
                    // The ID is taken only from a matching record without a product; otherwise it
                    // stays -1, so the returned emblem carries no existing record ID.
                    if (uie.getProduct() == null) {
                        uieID = uie.getID();
                    }
                    attachedBeforeQty += uie.getQuantity();
                    itUIELines.remove();
                }
            }
            // With onlyNotAttached set, a line already covered is skipped, e.g. 2 attached of 2
            // per garment gives no entry, 1 of 2 gives one.
            if (!onlyNotAttached || attachedBeforeQty < etl.getQtyPerGarment()) {
                UniqueItemEmblem uie = new UniqueItemEmblem(uieID);
                uie.setEmblemTemplateLineID(etl.getID());
                // The marker -999 on the work-order emblem line ID means the entry comes from an
                // emblem template, not a work order line.
                uie.setWOEmblemLineID(-999L);
                uie.setRequestedQty(etl.getQtyPerGarment());
                uie.setAttachedBeforeQty(attachedBeforeQty);
                // The quantity starts at zero; attachedBeforeQty holds what was already attached
                // and requestedQty holds the target.
                uie.setQuantity(0L);
                uie.setFromStock(etl.getProduct()!=null?etl.getProduct().isRecordPassiveStock():false);
                uie.setEmblemType(etl.getEmblemType());
                uie.setProduct(etl.getProduct());
                uie.setSizeDefinition(etl.getSizeDefinition());
                uie.setDescription(etl.getDescription());
                uie.setAttachDate(new Date(System.currentTimeMillis()));
                uie.setEmblemTemplateLine(etl);
                result.add(uie);
            }
        }
        return result;
    }
    
    public ArrayList getUniqueIemEmblemsToAttachWOL(long woLineID, long uniqueItemID) throws ServerArchipelException {
        WorkOrderLine wol = new WorkOrderLine(woLineID);
        pdWorkOrderLine.loadInfo(wol);
        // Returns null, not an empty list, when the work order line has no emblem lines, as the
        // template variant does.
        ArrayList etLines = pdWorkOrderLineEmblem.loadAll(woLineID);
        if (etLines == null || etLines.size() == 0) {
            return null;
        }
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(uniqueItemID), 9);
        ArrayList uieLines = pdUniqueItemEmblem.getCollection(sc);
        if (uieLines == null) {
            uieLines = new ArrayList();
        }
        ArrayList result = new ArrayList(etLines.size());
        Iterator it = etLines.iterator();
        while (it.hasNext()) {
            WorkOrderLineEmblem wole = (WorkOrderLineEmblem) it.next();
            Iterator itUIELines = uieLines.iterator();
            long attachedBeforeQty = 0L;
            long uieID = -1L;
            int emblemType = 0;
            Product product = null;
            SizeDefinition sizeDefinition = null;
            // Product, size and emblem type come from the line's own product if it has one, else
            // from its emblem template line; data that has neither is rejected outright.
            if (wole.getProduct() != null) {
                if (wole.getProduct().getEmblemProduct() == null) {
                    throw new NullPointerException("WRONG DATA: Emblem product without emblem part !!!");
                }
                emblemType = wole.getProduct().getEmblemProduct().getEmblemType();
                product = wole.getProduct();
                sizeDefinition = wole.getSizeDefinition();
            } else {
                if (wole.getEmblemTemplateLine() == null) {
                    throw new NullPointerException("WRONG DATA: Work Order Line without product and emblem line !!!");
                }
                emblemType = wole.getEmblemTemplateLine().getEmblemType();
                product = wole.getEmblemTemplateLine().getProduct();
                sizeDefinition = wole.getEmblemTemplateLine().getSizeDefinition();
            }
            String description = null;
            if (wole.getEmblemTemplateLine() != null) {
                description = wole.getEmblemTemplateLine().getDescription();
            }
            while (itUIELines.hasNext()) {
                UniqueItemEmblem uie = (UniqueItemEmblem)itUIELines.next();
                // Without a template line, the stored description of each candidate is passed back
                // in, so description does not narrow the match and only product, size and emblem
                // type do.
                if (uie.belongsTo(product, sizeDefinition, wole.getEmblemTemplateLine() == null ? uie.getDescription() : description, emblemType)) {
                    if (uie.getProduct() == null) {
                        uieID = uie.getID();
                    }
                    attachedBeforeQty += uie.getQuantity();
                    itUIELines.remove();
                }
            }
            
            UniqueItemEmblem uie = new UniqueItemEmblem(uieID);
            // The marker -999 stays as the template line ID unless this work order emblem line
            // points to an emblem template line.
            uie.setEmblemTemplateLineID(-999L);
            if (wole.getEmblemTemplateLine() != null) {
                EmblemTemplateLine e = wole.getEmblemTemplateLine();
                uie.setEmblemTemplateLineID(e.getID());
                // The lettering of the work order line is copied onto the shared template line
                // object before it is attached to the returned emblem.
                e.setEmbroideryLettering(wole.isEmbroideryLettering());
                e.setEmbroideryLetteringLine1(wole.getEmbroideryLetteringLine1());
                e.setEmbroideryLetteringLine2(wole.getEmbroideryLetteringLine2());
                e.setEmbroideryLetteringLine3(wole.getEmbroideryLetteringLine3());
                uie.setEmblemTemplateLine(e);
            }
            uie.setWOEmblemLineID(wole.getID());
            // The work order emblem total is spread over the garments still ordered and rounded
            // up, e.g. 5 emblems over 3 active garments (4 ordered, 1 cancelled) gives 2 per item.
            // It divides by zero when every ordered garment is cancelled.
            uie.setRequestedQty(ABSUtil.roundUp((double)wole.getQtyRequested() / (wol.getQuantityOrdered()-wol.getQuantityCancelled())));
            uie.setAttachedBeforeQty(attachedBeforeQty);
            uie.setQuantity(0L);
            uie.setFromStock(wole.getProduct()!=null?wole.getProduct().isRecordPassiveStock():false);
            uie.setEmblemType(emblemType);
            uie.setProduct(product);
            uie.setSizeDefinition(sizeDefinition);
            uie.setDescription(description);
            uie.setAttachDate(new Date(System.currentTimeMillis()));
            result.add(uie);
        }
        return result;
    }
    
}
