package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WearerGarmentsBudgetException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {

    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDCustomer pdCustomer;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    private IPDProduct pdProduct;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDPurchaseOrderLine pdPurchaseOrderLine;
    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDPlant pdPlant;

    public void updateStockAndPurchaseOrderInfo(boolean issueDirect, WorkOrderLine workOrderLine, int qty, long qualityGradeID) throws ServerArchipelException {
        //Modify stock info when product is part of the passive stock
        if (pdProduct.isRecordPassiveStock(workOrderLine.getProduct().getID())) {

            // The purchase order line decides whether the unique or the non-unique ordered
            // counters of the reservation are reduced.
            boolean updateUniqueOrderedSRPG = workOrderLine.getPurchaseOrderLine().isUniqueitem();
            long mOrdered = 0;
            // For a direct issue only the outstanding direct-issue quantity counts. Otherwise the
            // direct-issue part is subtracted from both ordered and received, leaving the
            // outstanding regular quantity. Example: ordered 20, direct ordered 5, received 8,
            // direct received 2 gives 20 - 5 - 8 + 2 = 9.
            if (issueDirect)
                mOrdered = workOrderLine.getPurchaseOrderLine().getQuantityOrderedDirrectIssue() - workOrderLine.getPurchaseOrderLine().getQuantityReceivedDirectIssue();
            else
                mOrdered = workOrderLine.getPurchaseOrderLine().getQuantityOrdered() - workOrderLine.getPurchaseOrderLine().getQuantityOrderedDirrectIssue() -
                        workOrderLine.getPurchaseOrderLine().getQuantityReceived() + workOrderLine.getPurchaseOrderLine().getQuantityReceivedDirectIssue();
            // Caps the reduction at the quantity being received and never below zero, so an
            // over-receipt or a line already fully received cannot drive the ordered count
            // negative. Example: 10 ordered, 7 received, qty 5 gives min(5, 3) = 3.
            mOrdered = Math.min(qty, mOrdered);
            mOrdered = Math.max(0, mOrdered);

            Customer cust = workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer();
            // A missing customer is passed as ID -1 with the customer flag false, so the stock
            // definition is created or found without a customer.
            long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(
                    workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom().getID(),
                    workOrderLine.getProduct().getID(),
                    workOrderLine.getSizeDefinition().getID(),
                    cust != null ? cust.getID() : -1,
                    cust != null, true,
                    workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getSupplier().getID()
            );
            // The reservation is resolved per quality grade, so receipts of different grades
            // reduce separate ordered counters.
            long srpgID = stockRoomService.createOrGetStockReservationPerGrade(sdpiID, qualityGradeID, true);

            StockReservationPerGrade srpg = new StockReservationPerGrade(srpgID);
            pdStockReservationPerGrade.loadInfo(srpg);
            if (!updateUniqueOrderedSRPG) {
                // Each counter is floored at zero independently, and the direct-issue counter is
                // reduced only for direct issues, by the same amount.
                srpg.setQtyNonUniqueOrdered(Math.max(0, srpg.getQtyNonUniqueOrdered() - mOrdered));
                if (issueDirect)
                    srpg.setQtyNonUniqueOrderedDirectIssue(Math.max(0, srpg.getQtyNonUniqueOrderedDirectIssue() - mOrdered));
            } else {
                srpg.setQtyUniqueOrdered(Math.max(0, srpg.getQtyUniqueOrdered() - mOrdered));
                if (issueDirect)
                    srpg.setQtyUniqueOrderedDirectIssue(Math.max(0, srpg.getQtyUniqueOrderedDirectIssue() - mOrdered));
            }
            pdStockReservationPerGrade.store(srpg);
        }

        //Update purchase order info
        workOrderLine.getPurchaseOrderLine().setQuantityReceived(workOrderLine.getPurchaseOrderLine().getQuantityReceived() + qty);
        if (issueDirect)
            workOrderLine.getPurchaseOrderLine().setQuantityReceivedDirectIssue(workOrderLine.getPurchaseOrderLine().getQuantityReceivedDirectIssue() + qty);
        pdPurchaseOrderLine.storeInfo(workOrderLine.getPurchaseOrderLine());

        boolean existsLinesNotCompleted = pdPurchaseOrderLine.existsLinesNotCompleted(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getID());
        Date today = new Date(System.currentTimeMillis());

        // A first receiving date at or beyond the system maximum date means nothing was received
        // yet, so today becomes the first receiving date.
        if (ABSUtil.compareSQLDates(
                workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getFirstReceivingDate(),
                ABSUtil.getABSMaxDate()) >= 0)
            workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().setFirstReceivingDate(today);

        // Status code 30 is used while any line of the order is still open, 40 once every line is
        // completed.
        long statusId = -1;
        if (existsLinesNotCompleted)
            statusId = AppServer.getInstance().getStatusID("PO", "30", getSession().getLocale());
        else
            statusId = AppServer.getInstance().getStatusID("PO", "40", getSession().getLocale());

        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().setLastReceivingDate(today);
        workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().setStatus(new Status(statusId));
        // A business unit object with a non-positive ID is cleared to null before the header is
        // stored.
        if (workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCreationBusinessUnit() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCreationBusinessUnit().getID() <= 0)
            workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().setCreationBusinessUnit(null);
        pdPurchaseOrderHeader.storeInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
    }


    /**
     * Returns the lowest sequence number from 1 upward that no unique or non-unique item of the
     * wearer inventory uses. Example: used {1, 2, 4} gives 3; used {1, 2, 3} gives 4.
     */
    public int getNextSequenceWI(long wearerInventoryID) throws ServerArchipelException {
        //Get the sequences already used by non-unique and unique items
        ArrayList nuSequences = pdNonUniqueItem.getUsedSequencesWI(wearerInventoryID);
        ArrayList uSequences = pdUniqueItemNonPool.getUsedSequencesWI(wearerInventoryID);

        // With n used sequences, a gap exists within 1..n unless they are exactly 1..n, so
        // checking up to n suffices.
        int totGarments = nuSequences.size() + uSequences.size();
        for (int i = 1; i <= totGarments; i++) {
            // contains is given an autoboxed Integer, so the returned lists must hold Integer
            // values for a match.
            if (!uSequences.contains(i) && !nuSequences.contains(i))
                return i;
        }
        return (totGarments + 1);
    }

    public boolean isAssignIDCodeToSecondary(long businessUnitID, int packageType, String IDCode) throws ServerArchipelException {
        return isAssignIDCodeToSecondary(businessUnitID, packageType, IDCode, null);
    }

    /**
     * An ID code is assigned as secondary only when a plant is found, the plant has the ASSIGNCHIP
     * module and the code does not match a primary-ID configuration. A code matching no
     * configuration counts as secondary.
     */
    public boolean isAssignIDCodeToSecondary(long businessUnitID, int packageType, String IDCode, String plantCode) throws ServerArchipelException {
        // A null plant code means it is looked up from the business unit.
        if (plantCode == null)
            plantCode = pdPlant.getPlantCodeForBusinessUnit(businessUnitID);
        if (plantCode == null)
            return false;
        boolean hasAssignChip = AppServer.getInstance().hasModule(plantCode, "ASSIGNCHIP");
        if (!hasAssignChip)
            return false;
        UniqueIdConfiguration config = pdUniqueIdConfiguration.getMatchedConfigurationForIDCode(businessUnitID, packageType, IDCode);
        if (config != null && config.isPrimaryID())
            return false;
        return true;
    }

    /**
     * Checks the wearer budget for the given number of items
     *
     * @return the cost per item, or -1 when no wearer budget applies.
     * @throws ServerArchipelException if budget will be exceeded.
     */
    public int validateWearerGarmentBudget(long wearerEmploymentID, long customerID, long plpcID, int items) throws ServerArchipelException {
        //Checks Wearer budget
        if (AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET")) {
            Customer c = pdCustomer.getCustomerMinimalInfo(customerID);
            if (c.isWearerGarmentsBudget()) {
                // Element 1 of the returned array is used as the actual budget and element 2 as
                // the amount already used.
                long[] wearerActBudget = new long[4];
                wearerActBudget = pdWearerEmployment.getWearerActualBudget(wearerEmploymentID, new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()));
                int plpcBudgetValue = (int) HelperService.getIDByCode("PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERCUSTOMER_ID", "WEARERGARMENTSBUDGETVALUE", plpcID);
                // The cost is the per-item budget value of the product list entry times the item
                // count; it is computed in int arithmetic.
                int costs = plpcBudgetValue * items;

                int availableBudget = (int) wearerActBudget[1] - (int) wearerActBudget[2];
                // Spending exactly the available budget is allowed; only a cost above it throws.
                if (availableBudget < costs) {
                    throw new WearerGarmentsBudgetException("NeededExcedsAvailable", costs, availableBudget);
                } else
                    return plpcBudgetValue;
            }
        }
        return -1;
    }

    public ArrayList issueNonPoolItemDirect(
            int washesTotal,
            Date deliveryDate,
            long routeID,
            long wearerInventoryID,
            long processBusinessUnitID,
            boolean issueUnique,
            long reasonCodeID,
            long reqQualityGradeID,
            long qualityGradeID,
            int startRentFrom,
            Date startDateFullRent,
            Date endDateFullRent,
            Date flagStartDate,
            boolean itemFreeOfCharge,
            boolean itemWillBeSold,
            boolean customerRelated,
            boolean outscanDelivery,
            String IDCode,
            int quantity,
            ArrayList modifications,
            ArrayList emblems,
            long codeLabelLayoutID,
            long nameLabelLayoutID,
            boolean issueAsLeaseItem,
            double replacementPrice,
            boolean putMissingFlag,
            Date missingFlagDate,
            String missingFlagRemark,
            SubstituteProduct substProduct,
            SubstituteSize substSize,
            ArrayList stockReservations,
            boolean issueSubstitutionFromStock,
            ArrayList uiFlagMissingModifications,
            long wearerEmploymentID,
            long customerID,
            long plpcID,
            String secondaryIDCode,
            long stopID,
            DTONumber2 dtoPhaseInQty
    ) throws ServerArchipelException {
        // Delegates with the trailing flag set to false.
        return issueNonPoolItemDirect(
                washesTotal, deliveryDate, routeID, wearerInventoryID, processBusinessUnitID, issueUnique, reasonCodeID, reqQualityGradeID, qualityGradeID, startRentFrom, startDateFullRent, endDateFullRent,
                flagStartDate, itemFreeOfCharge, itemWillBeSold, customerRelated, outscanDelivery, IDCode, quantity, modifications, emblems, codeLabelLayoutID, nameLabelLayoutID, issueAsLeaseItem, replacementPrice,
                putMissingFlag, missingFlagDate, missingFlagRemark, substProduct, substSize, stockReservations, issueSubstitutionFromStock, uiFlagMissingModifications, wearerEmploymentID, customerID, plpcID, secondaryIDCode, stopID, dtoPhaseInQty,
                false);

    }
}
