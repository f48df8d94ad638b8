package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {

    private transient IPDUniqueItem pdUniqueItem;
    private transient IPDWearerEmployment pdWearerEmployment;
    private transient IPDWearerInventory pdWearerInventory;
    private transient IPDCustomer pdCustomer;
    private transient IPDIssueHistory pdIssueHistory;
    private transient IPDProduct pdProduct;
    private transient IPDStockReservationPerGrade pdStockReservationPerGrade;
    private transient IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    private transient IPDWearerBudgetTransaction pdWearerBudgetTransaction;
    private transient IPDRoute pdRoute;

    @AbsTransactional(doCommit = true)
    public ArrayList issueNonPoolItemFromStock(long ldeliveryDate,
            long routeID, long wearerInventoryID, long processBusinessUnitID, boolean issueUnique,
            long reasonCodeID, long reqQualityGradeID, long qualityGradeID,
            int startRentFrom, long lstartDateFullRent, long lendDateFullRent, long lflagStartDate,
            boolean itemFreeOfCharge, boolean itemWillBeSold, boolean customerRelated,
            boolean outscanDelivery, boolean fromUniqueStock,
            ArrayList typeOfStock, String IDCode, int quantity,
            ArrayList modifications, ArrayList emblems, long codeLabelLayoutID,
            long nameLabelLayoutID, ArrayList stockReservations, boolean issueAsLeaseItem,
            double replacementPrice, boolean putMissingFlag, long lmissingFlagDate,
            String missingFlagRemark, SubstituteProduct substProduct,
            SubstituteSize substSize, boolean updateUniqueItemsProductSize,
            boolean calledFromDirectIssue, ArrayList uiFlagMissingModifications,
            long wearerEmploymentID, long customerID, long plpcID, long stopID,
            DTONumber2 dtoPhaseInQty, String secondaryID)
            throws ServerArchipelException {
        ArrayList valuesToReturn = new ArrayList();
        // convert parameters
        Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
        Date startDateFullRent = ABSUtil.fromLongToDate(lstartDateFullRent);
        Date endDateFullRent = ABSUtil.fromLongToDate(lendDateFullRent);
        Date flagStartDate = ABSUtil.fromLongToDate(lflagStartDate);
        Date missingFlagDate = ABSUtil.fromLongToDate(lmissingFlagDate);
       
        UniqueItemNonPool uniqueItem = null;
        SizeDefinition unfinishedSDef = null;
        boolean fromModifiedStock = false;
        boolean oldCustomerOwned = false;
        Customer oldCustomerRelated = null;
        Product oldProduct = null;
        // Check again if the expected wearer budget for the product category is still valid
        int wearerGarmentBudgetValue = -1;
        // The budget check only runs when employment, customer and plpc are all known; otherwise
        // the value stays -1 and is passed on as such to the budget update at the end.
        if (wearerEmploymentID > 0 && customerID > 0 && plpcID > 0)
            wearerGarmentBudgetValue = scanService.validateWearerGarmentBudget(
                    wearerEmploymentID, customerID, plpcID, (IDCode != null && !IDCode.equals("") ? 1 : quantity));

        // retrieve info
        WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);

        // The wearer inventory row is locked before loading, so the quantity counters read here
        // and written back at storeInfo are not changed by a concurrent issue within this
        // transaction.
        pdWearerInventory.lockAndGetUpdateInfo(wearerInventory);
        pdWearerInventory.loadInfo(wearerInventory);
        pdProduct.loadInfo(wearerInventory.getProduct());
        pdWearerEmployment.loadRelatedInfo(wearerInventory.getWearerEmployment());

        // calculate the quantity to be issued
        int qtyToIssue = itemFreeOfCharge ? (wearerInventory.getMaxFreeOfCharge() - wearerInventory.getFreeOfChargerQty())
                : (wearerInventory.getMaxInventory() - wearerInventory.getCircInventory());
        // determine the supplier
        Supplier supplier;
        if (scanService.hasAdvancedPurchasing()) {
            supplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(
                    processBusinessUnitID);
        } else {
            supplier = pdProduct.getSupplierInfo(wearerInventory.getProduct().getID());
        }
        // get business unit
        BusinessUnit processBusinessUnit = new BusinessUnit(
                processBusinessUnitID);
        // get route
        Route route = null;
        if (routeID != -1) {
            route = new Route(routeID);
        }
        if (route != null) {
            pdRoute.loadInfo(route);
        }
        ReasonCode reasonCode = new ReasonCode(reasonCodeID);

        // determine the related customer
        Customer relatedCustomer = null;
        if (customerRelated) {
            relatedCustomer = wearerInventory.getWearerEmployment().getWearer().getCustomer().getRelatedCustomer();
        }

        // determine the quality grades
        QualityGrade qualityGrade = new QualityGrade(qualityGradeID);
        // in case of a substitute product, the quality grade comes from
        // the size of the substitute product
        if (substProduct != null && substSize.getQualityGrade() != null) {
            qualityGrade = substSize.getQualityGrade();
        }
        QualityGrade requestedGrade = new QualityGrade(reqQualityGradeID);
        List<QualityGrade> cachedQG = new ArrayList<QualityGrade>();
        
        long codeLabelPrinterID = scanService.getConfiguredLabelPrinterID(
                codeLabelLayoutID);
        long nameLabelPrinterID = scanService.getConfiguredLabelPrinterID(
                nameLabelLayoutID);

        // declare the stockroom location
        long oldQualityGradeID = -1;
        StockRoomLocation oldSrl = null;
        ScanProcedures scanProcedures = getScanProcedures();

        if (IDCode != null && !IDCode.equals("")) {
            // pair one uniqueItem to the ID code
            quantity = 1;
        }

        // go through all the quantity
        UniqueItemNonPool[] uinpGenerated = new UniqueItemNonPool[quantity];
        // With an ID code, quantity has been forced to 1 above, so only one item is paired to the
        // code and the budget check counts 1.
        for (int i = 0; i < quantity; i++) {
            // issue one at a time
            int garmSeqNo = scanService.getNextSequenceWI(wearerInventory.getID());
            if (issueUnique) {
                if (fromUniqueStock) {
                    // issue from unique stock
                    uniqueItem = (UniqueItemNonPool) scanService.
                            getUniqueItemForIssue(IDCode);
                    // An item first registered under a temporary ID takes the scanned code as its
                    // primary ID and loses the temporary mark.
                    if (uniqueItem.getUniqueItemFixedInfo().isTemporaryID()) {
                        // uniqueItem exists but as a temporaryID
                        uniqueItem.setPrimaryID(IDCode);
                        uniqueItem.getUniqueItemFixedInfo().setTemporaryID(false);
                    }
                    // The state before the issue is kept so the stock update after the loop can
                    // move stock away from the old grade, location, ownership and product.
                    oldQualityGradeID = uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID();
                    oldSrl = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
                    oldCustomerOwned = uniqueItem.isCustomerOwned();
                    oldCustomerRelated = uniqueItem.getRelatedCustomer();
                    unfinishedSDef = uniqueItem.getSizeDefinition();
                    oldProduct = uniqueItem.getProduct();

                    // We have to check if we issue modified items from standards stock
                    ArrayList modificatons = pdUniqueItem.loadAllModifications(uniqueItem.getID());
                    if (modificatons != null && modificatons.size() != 0) {
                        Iterator it = modificatons.iterator();
                        // Stops at the first modification not stocked with the standard size; one
                        // such modification is enough to treat the item as coming from modified
                        // stock.
                        while (it.hasNext() && (!fromModifiedStock)) {
                            Modification m = (Modification) it.next();
                            if (m != null && !m.isStockWithStandardSize())
                                fromModifiedStock = true;
                        }
                    }
                } else {
                    // create a uniqueItem
                    uniqueItem = new UniqueItemNonPool();
                    if (IDCode != null && !IDCode.equals("")) {
                        // use the supplied ID code
                        uniqueItem.setPrimaryID(IDCode);
                    } else {
                        // generate a new ID code
                        uniqueItem.setPrimaryID(scanService.generateIdCode(1));
                    }
                    // The newly assigned primary ID is copied to the secondary ID when the
                    // business unit is configured for it; an explicit secondaryID below overrides
                    // this.
                    if (scanService.isAssignIDCodeToSecondary(processBusinessUnitID, 1, uniqueItem.getPrimaryID())) {
                        uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());
                    }
                    uinpGenerated[i] = uniqueItem;
                }
                
                if (secondaryID != null) {
                    uniqueItem.setSecondaryID(secondaryID);
                }

                // stock type 3 marks customer owned stock
                int stockType = ((Integer) typeOfStock.get(i)).intValue();
                // Stock type 3 marks customer owned stock; typeOfStock must hold one Integer per
                // issued item, read by loop index.
                boolean fromCustomerOwnedStock = stockType == 3;
                boolean issueCustomerOwned = itemWillBeSold
                        || uniqueItem.isCustomerOwned() || fromCustomerOwnedStock;
                // a related customer has to be set if issue customer owned
                if (issueCustomerOwned && (relatedCustomer == null)) {
                    relatedCustomer = wearerInventory.getWearerEmployment().getWearer().getCustomer();
                }
              
                valuesToReturn.addAll(scanProcedures.issueNonPoolUniqueItem(false,
                        wearerInventory,
                        wearerInventory.getProduct(),
                        wearerInventory.getSizeDefinition(),
                        wearerInventory.getFinishingMethod(),
                        wearerInventory.getWearerEmployment(), -1, processBusinessUnit,
                        deliveryDate, route, startRentFrom,
                        startDateFullRent, endDateFullRent, reasonCode,
                        flagStartDate, supplier, supplier.getCurrency(),
                        relatedCustomer, itemWillBeSold, itemFreeOfCharge,
                        qualityGrade, requestedGrade, garmSeqNo, true,
                        uniqueItem, modifications, emblems, codeLabelLayoutID,
                        nameLabelLayoutID, codeLabelPrinterID,
                        nameLabelPrinterID, fromUniqueStock, issueAsLeaseItem,
                        replacementPrice, fromCustomerOwnedStock, putMissingFlag,
                        missingFlagDate, missingFlagRemark, substProduct,
                        substSize, qtyToIssue, null, issueCustomerOwned,
                        updateUniqueItemsProductSize, calledFromDirectIssue,
                        uiFlagMissingModifications, 0,stopID, dtoPhaseInQty, cachedQG));
                // if this issue does not result in an outscan, the uniqueItem
                // has to be flagged out
                if (!outscanDelivery) {
                    // clear all the flags before doing the out scan
                    uniqueItem.setAllUniqueItemFlags(null);
                    if (uniqueItem.getUniqueItemRoute() != null) {
                        uniqueItem.getUniqueItemRoute().setLastOutRoute(route);
                        uniqueItem.getUniqueItemRoute().setLastOutDate(deliveryDate);
                    }
                    if (uniqueItem.getFinishingMethod() == null) {
                        uniqueItem.setFinishingMethod(wearerInventory.getFinishingMethod());
                    }
                    // process the out scan
                    scanProcedures.processOutScan(uniqueItem, null,
                            true, true, null, null, -1, true, 0, null, false, null, reasonCodeID, -1);
                }
            } else {
                // do a non-unique issue
                valuesToReturn.addAll(scanProcedures.issueNonPoolNonUniqueItem(
                        wearerInventory, wearerInventory.getWearerEmployment(),
                        processBusinessUnit, deliveryDate, route,
                        startRentFrom, startDateFullRent, endDateFullRent,
                        flagStartDate, reasonCode,
                        wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                        relatedCustomer,
                        itemWillBeSold, itemFreeOfCharge, qualityGrade,
                        requestedGrade, garmSeqNo, true, emblems,
                        codeLabelLayoutID, nameLabelLayoutID,
                        codeLabelPrinterID, nameLabelPrinterID,
                        putMissingFlag, missingFlagDate, substProduct,
                        substSize, 0,stopID));
            }
        }


        // create the issuehistories when the items did not come from unique stock
        if (!fromUniqueStock) {
            if (!issueUnique) {
                StockReservationPerGrade srg = null;

                if (stockReservations != null && stockReservations.size() != 0) {
                    // copy the first reservation and load its details
                    StockReservationPerGrade srg1 = (StockReservationPerGrade) stockReservations.get(0);
                    // A copy of the first reservation is loaded so the stock room and original
                    // grade can be read without changing the caller's reservation list.
                    srg = (StockReservationPerGrade) srg1.makeCopy();
                    pdStockReservationPerGrade.loadInfo(srg);
                    pdStockDefinitionPerItem.loadInfo(srg.getStockDefinitionPerItem());
                }

                IssueHistory issueHistory =
                        NonUniqueItem.makeIssueHistory(
                        this.getSession().toUserSession(),
                        processBusinessUnit,
                        wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                        relatedCustomer,
                        startRentFrom == 1 ? new Date(System.currentTimeMillis()) : deliveryDate,
                        itemFreeOfCharge,
                        itemWillBeSold,
                        qualityGrade,
                        requestedGrade,
                        reasonCode,
                        wearerInventory.getProduct(),
                        wearerInventory.getSizeDefinition(),
                        wearerInventory.getWearerEmployment());
                
                issueHistory.setQuantity(quantity);
                if (srg != null && srg.getStockDefinitionPerItem() != null)
                    issueHistory.setStockRoom(srg.getStockDefinitionPerItem().getStockRoom());

                // For a substitute, the history records the delivered substitute as product and
                // size and keeps the wearer's own product and size as the substituted ones.
                if (substProduct != null) {
                    issueHistory.setProduct(substProduct.getProduct());
                    issueHistory.setSizeDefinition(substSize.getSize());
                    if (substSize.getQualityGrade() != null) {
                        issueHistory.setIssueGrade(substSize.getQualityGrade());
                    }

                    issueHistory.setSubstituteProduct(wearerInventory.getProduct());
                    issueHistory.setSubstituteSizeDefinition(wearerInventory.getSizeDefinition());
                }
                // check if the first issue per location
                if (issueHistory.getIssueStatus() == 0 && wearerInventory.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()) {
                    boolean firstIssue = scanProcedures.isFirstIssuePerEmployment(wearerInventory.getWearerEmployment().getID());
                    // When an earlier issue exists for this employment the whole batch is status
                    // 1; on a first issue of several, one piece is stored at status 0 and the rest
                    // goes in a second record at status 1, so only one unit counts as the first
                    // issue.
                    if (firstIssue == false) {
                        issueHistory.setIssueStatus(1);
                    } else if (quantity > 1) {
                        issueHistory.setQuantity(1);
                        pdIssueHistory.create(issueHistory);
                        //create with the rest of the items
                        issueHistory.setIssueStatus(1);
                        issueHistory.setQuantity(quantity - 1);
                    }
                }

                issueHistory.setWorkOrder(null);
                issueHistory.setOriginalGrade(srg != null ? srg.getQualityGrade() : null);
                issueHistory.setOriginalStockDefPerItem(srg != null ? srg.getStockDefinitionPerItem() : null);
                issueHistory.setStockRoomLocation(srg != null ? srg.getFirstLocation() : null);
                issueHistory.setFromNonUniqueStock(true);
                
                pdIssueHistory.create(issueHistory);

                scanProcedures.updateUIEmblems(
                        emblems, null, wearerInventory.getProduct(), issueHistory,
                        wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                        wearerInventory.getWearerEmployment().getDistributionPoint(),
                        wearerInventory.getWearerEmployment(), reasonCode, issueHistory.getIssueStatus(), qtyToIssue, quantity,0);

                if (itemWillBeSold) {

                    WearerEmployment wearerEmployment = wearerInventory.getWearerEmployment();
                    Customer customer = wearerInventory.getWearerEmployment().getWearer().getCustomer();

                    scanProcedures.createGarmentSalesHistory(
                            null, customer,
                            wearerEmployment.getDistributionPoint().getDepartment(),
                            wearerEmployment.getDistributionPoint(), wearerEmployment,
                            wearerInventory.getProduct(),
                            wearerInventory.getSizeDefinition(), requestedGrade, customerRelated,
                            quantity, 0, (srg != null && srg.getStockDefinitionPerItem() != null) ? srg.getStockDefinitionPerItem().getStockRoom() : null, null, 0,
                            reasonCode);
                }

            } else {

                // Counts down once per generated item, so each emblem update sees the room left
                // before that item, starting at qtyToIssue.
                int stillToIssue = qtyToIssue;
                // create a list of issuehistories for every uniqueItem
                for (int i = 0; i < uinpGenerated.length; i++) {

                    StockReservationPerGrade srg = null;

                    if (stockReservations != null && stockReservations.size() != 0) {
                        // copy the first reservation and load its details
                        StockReservationPerGrade srg1 = (StockReservationPerGrade) stockReservations.get(0);
                        srg = (StockReservationPerGrade) srg1.makeCopy();
                        pdStockReservationPerGrade.loadInfo(srg);
                        pdStockDefinitionPerItem.loadInfo(srg.getStockDefinitionPerItem());
                    }
                    // uinpGenerated is only filled when a new unique item was created, which is
                    // this branch (not from unique stock); the status test uses the last
                    // uniqueItem handled by the loop, not element i.
                    IssueHistory issueHistory =
                            uinpGenerated[i].makeIssueHistory(
                            this.getSession().toUserSession(),
                            uniqueItem.getStatus().getCode().equals("20") ? new Date(System.currentTimeMillis()) : null,
                            wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                            requestedGrade.getID(),
                            itemFreeOfCharge);

                    if (srg != null && srg.getStockDefinitionPerItem() != null)
                        issueHistory.setStockRoom(srg.getStockDefinitionPerItem().getStockRoom());

                    if (substProduct != null) {
                        issueHistory.setProduct(substProduct.getProduct());
                        issueHistory.setSizeDefinition(substSize.getSize());
                        if (substSize.getQualityGrade() != null) {
                            issueHistory.setIssueGrade(substSize.getQualityGrade());
                        }

                        issueHistory.setSubstituteProduct(wearerInventory.getProduct());
                    }
                    // Unlike the product, the substituted size is set on every history here, even
                    // without a substitute product.
                    issueHistory.setSubstituteSizeDefinition(
                            wearerInventory.getSizeDefinition());
                    // check if the first issue per location
                    if (issueHistory.getIssueStatus() == 0 && wearerInventory.getWearerEmployment().getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()) {
                        boolean firstIssue = scanProcedures.isFirstIssuePerEmployment(wearerInventory.getWearerEmployment().getID());
                        if (firstIssue == false) {
                            issueHistory.setIssueStatus(1);
                        }
                    }

                    issueHistory.setWearerEmployment(wearerInventory.getWearerEmployment());
                    issueHistory.setDistributionPoint(wearerInventory.getWearerEmployment().getDistributionPoint());

                     // The invoiced business unit can only be looked up when the history has a
                     // customer.
                     if (issueHistory.getCustomer() != null) {
                        issueHistory.setInvoicedBusinessUnit(
                        pdProduct.getInvoiceBusinessUnit(
                        issueHistory.getCustomer().getID(), issueHistory.getProduct().getID(),
                        true, false));
                     }

                    issueHistory.setWorkOrder(null);
                    pdIssueHistory.create(issueHistory);

                    // the emblems may have a quantity that is more than 1,
                    // so spread it over the items
                    ArrayList processedEmblems = new ArrayList();
                    if (emblems != null)
                    {
                        Iterator ite = emblems.iterator();
                        while(ite.hasNext())
                        {
                            UniqueItemEmblem uie = (UniqueItemEmblem)ite.next();
                            UniqueItemEmblem uie1 = (UniqueItemEmblem)uie.makeCopy();
                            // Integer division: an emblem quantity of 5 over 2 items gives 2 per
                            // item, so the remainder of 1 is not attached to any item.
                            uie1.setQuantity(uie.getQuantity() / quantity);
                            processedEmblems.add(uie1);
                        }
                    }

                    scanProcedures.updateUIEmblems(
                            processedEmblems, uinpGenerated[i], wearerInventory.getProduct(),
                            issueHistory,
                            wearerInventory.getWearerEmployment().getWearer().getCustomer(),
                            wearerInventory.getWearerEmployment().getDistributionPoint(),
                            wearerInventory.getWearerEmployment(), reasonCode, issueHistory.getIssueStatus(), stillToIssue, 1,0);

                    stillToIssue--;
                }

            }
        }

        // adjust the numbers
        if (wearerInventory.getFreeOfChargerQty() + wearerInventory.getCircInventory() == 0) {
            // Active Date has to be set
            Date today = new Date(System.currentTimeMillis());
            wearerInventory.setDateActive(today);
            if (wearerInventory.getDateInActive().before(today)) {
                wearerInventory.setDateInActive(today);
            }
        }
        if (itemFreeOfCharge) {
            wearerInventory.setFreeOfChargerQty(wearerInventory.getFreeOfChargerQty() + quantity);
        } else {
            wearerInventory.setCircInventory(wearerInventory.getCircInventory() + quantity);

            // For swing suit customers, going above half the maximum marks status 1 unless the
            // status is already 2. Example: max 4 needs a circulating count of 3 or more, since 4
            // / 2 = 2.
            if (wearerInventory.getWearerEmployment().getWearer().getCustomer().isSwingSuitDelivery()) {
                if (wearerInventory.getCircInventory() > (wearerInventory.getMaxInventory() / 2) &&
                        wearerInventory.getSwingSuitStatus() != 2)
                    wearerInventory.setSwingSuitStatus((short) 1);
            }
        }
        pdWearerInventory.storeInfo(wearerInventory);

        // update the stock only if the product records passive stock
        if (wearerInventory.getProduct().isRecordPassiveStock() && substProduct == null) {
            if (fromUniqueStock) {
                // The original location is put back before the stock update so stock is taken from
                // where the item was.
                uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(oldSrl);
                scanService.updateUniqueStockNoWO(
                        uniqueItem, unfinishedSDef, fromModifiedStock,
                        oldQualityGradeID, oldCustomerOwned, oldCustomerRelated,
                        reasonCodeID, oldProduct, pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()));
            } else {
                // The non-substitute path passes 0 as quantity, while the substitute path passes
                // the issued quantity.
                scanService.updateNonUniqueStockNoWO(stockReservations, oldCustomerOwned, 0, reasonCodeID, pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()), wearerInventory);
            }
        } 
        if (substProduct != null && substProduct.getProduct().isRecordPassiveStock()) {
             if (fromUniqueStock) {
                uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(oldSrl);
                scanService.updateUniqueStockNoWO(
                        uniqueItem, unfinishedSDef, fromModifiedStock,
                        oldQualityGradeID, oldCustomerOwned, oldCustomerRelated,
                        reasonCode.getID(), oldProduct, pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()));
            } else {
                scanService.updateNonUniqueStockNoWO(stockReservations, oldCustomerOwned, quantity, reasonCode.getID(), pdWearerInventory.isSales(reasonCodeID, wearerInventory.getID()), wearerInventory);
            }
        }
        
        if (AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET")) {
            Customer c = pdCustomer.getCustomerMinimalInfo(customerID);
            if (c.isWearerGarmentsBudget()) {
                // Index 1 and 2 of the actual budget are passed as the current figures for the
                // budget update.
                long[] wearerActBudget = new long[4];
                wearerActBudget = pdWearerEmployment.getWearerActualBudget(wearerEmploymentID, 
                    new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()));
                pdWearerBudgetTransaction.updateBudgetForIssue(wearerEmploymentID, wearerInventory.getProduct().getID(), -1,
                        wearerGarmentBudgetValue, (int)wearerActBudget[1], 
                        (int)wearerActBudget[2], quantity, issueUnique);
            }
        }
        
        return valuesToReturn;
    }
}
