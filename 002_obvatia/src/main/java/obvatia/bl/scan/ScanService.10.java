package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.garment.ProductSizeQuality;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IssueFromSDOBackOrdersProcessing;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService
{
    private IPDUniqueItem pdUniqueItem;
    private IPDProductConversion pdProductConversion;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDStockRoom pdStockRoom;
    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDStockTransaction pdStockTransaction;

    public void updateStockTransactionsWO(boolean calledFromReceiveItemsFromPO, long workOrderLineID, long purchaseOrderLineID, long srgID, long reasonCodeID, int qtyToIssue, int qtyExistingOnStock, boolean unique, long fromStockRoomLocationID, long toStockRoomLocationID, long transactionTypeIssueID, long uniqueItemID, String referenceImmediateIssue) throws ServerArchipelException
    {
        long time = System.currentTimeMillis();
        long transactionTypeCorrectionID = 84;
        int woOrigin = pdWorkOrderLine.getParentOrigin(workOrderLineID);

        //if it's a common WO
        if (transactionTypeIssueID == -1) {

            if (woOrigin == 8
                    || woOrigin == 9) {

                transactionTypeIssueID = 409;
            } else if (woOrigin == 6
                    || pdWorkOrderLine.isSales(reasonCodeID, workOrderLineID)) {
                transactionTypeIssueID = 50; //isSales transaction type
            } else {
                // For a missing or non-unique item the status is not "30", so type 22 is used.
                String uniqueItemStatusCode = pdUniqueItem.getStatusForUniqueItem(uniqueItemID);
                if (!"30".equals(uniqueItemStatusCode)) {
                    transactionTypeIssueID = 22; //else transaction type
                } else {
                    transactionTypeIssueID = 32; //else transaction type
                }
            }
        }

        long transactionTypeReceivePOID = 12;
        int documentTypePO = 0;
        long documentNumberPO = -999;
        String documentPrefixPO = null;
        int stockValuationMethodPO = -999;
        ArrayList psqL = null;

        // Built before the issue is stored so the receipt at the end can reuse the grade,
        // valuation method and PO document data.
        if (calledFromReceiveItemsFromPO) {
            QualityGrade qg = pdStockReservationPerGrade.getSRGQuality(srgID);
            stockValuationMethodPO = qg.getStockValuationMethod();

            // Without a PO line the receipt keeps type 12, document type 0, number -999 and no
            // prefix.
            if (purchaseOrderLineID > 0) {
                PurchaseOrderHeader poh = pdPurchaseOrderHeader.getPOHMinimalInfoForPOLine(purchaseOrderLineID);
                documentNumberPO = poh.getPurchaseOrderNumber();
                // PO type 0 maps to document type 2, any other type to 1.
                documentTypePO = (poh.getPurchaseorderType() == 0 ? 2 : 1); //buyer or supplier PO

                /* Default Document Type & Transaction Type */
                boolean hasModuleHTSSTOCKTRANSACTIONS = AppServer.getInstance().hasModule("HTSSTOCKTRANSACTIONS");
                if (poh.getPurchaseorderType() == 1) {
                    documentPrefixPO = hasModuleHTSSTOCKTRANSACTIONS ? "E" : null; //'E' for POR
                    transactionTypeReceivePOID = 411;  //Default Transaction Type POR : 411
                } else {
                    documentPrefixPO = (hasModuleHTSSTOCKTRANSACTIONS ? "Z" : null);  //'Z' for POO
                    transactionTypeReceivePOID = 12;  //Default Transaction Type POO : 12
                }
            }

            ProductSizeQuality psq = new ProductSizeQuality();
            psq.setQualityGradeId(qg.getID());
            psq.setStockReservationPerGrade_ID(srgID);
            psq.setValuationMethod(qg.getStockValuationMethod());
            // A unique item always counts as one piece, whatever qtyToIssue says.
            psq.setQuantity(unique ? 1 : qtyToIssue);
            psqL = new ArrayList(1);
            psqL.add(psq);
        }

        /* Consider Stock Valuation on Issuing For Advanced Purchasing */
        int stockValuationMethod = 0;
        double stockTransactionPrice = 0.0;
        // Only origins 8 and 9 with advanced purchasing take a calculated price; this flag also
        // suppresses the correction transaction below.
        boolean calledFromIssueItemsFromSDO = hasAdvancedPurchasing() && (woOrigin == 8
                || woOrigin == 9);

        if (calledFromIssueItemsFromSDO) {

            WorkOrderLine wol = new WorkOrderLine(workOrderLineID);
            pdWorkOrderLine.loadInfo(wol);
            // The work order must be loaded so the price calculation can see it through wol.
            pdWorkOrder.loadInfo(wol.getWorkOrder());
            stockValuationMethod = wol.getRequestedGrade().getStockValuationMethod();
            StockValueDTO stv = Main.getBean(IssueFromSDOBackOrdersProcessing.class).calculateStockTransactionPrice(wol, srgID, qtyToIssue);
            stockTransactionPrice = stv.getCalculationPrice();
        }
        // Issue quantity is passed negated so this transaction lowers stock; the matching work
        // order link below also uses -qtyToIssue. Price and valuation method stay 0 unless the SDO
        // path computed them.
        long stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, -qtyToIssue, unique,
            transactionTypeIssueID, false, new java.sql.Date(time), new java.sql.Timestamp(time), fromStockRoomLocationID, toStockRoomLocationID, 0,
            0, null, stockValuationMethod, stockTransactionPrice, uniqueItemID, -1, "");

        // Check if it is a common WO, TMG WO or shipping WO
        if (woOrigin == 8
                || woOrigin == 9) {

            // Only 8 or 9 reach here, so the document type equals the origin and -999 is never
            // kept.
            int documentType = -999;
            if (woOrigin == 8) {
                documentType = 8;
            } else if (woOrigin == 9) {
                documentType = 9;
            }
            pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeIssueID, srgID, pdWorkOrderLine.getParentWONumber(workOrderLineID), documentType);
        }//END if it is  a common WO, TMG WO or shipping WO
        else if (woOrigin == 6
                || pdWorkOrderLine.isSales(reasonCodeID, workOrderLineID)) {
            // woOrigin 1 selects the 100250 type and document type 3; every other sales origin
            // uses 100150 and document type 6.
            pdStockTransaction.updateStockTransaction(stockTransactionID, (woOrigin == 1 ? ABSUtil.toLong(Long.valueOf(100250L), -1L) : ABSUtil.toLong(Long.valueOf(100150L), -1L)), srgID, pdWorkOrderLine.getParentWONumber(workOrderLineID), (woOrigin == 1 ? 3 : 6));
        } else {
            pdStockTransaction.updateStockTransaction(stockTransactionID, ABSUtil.toLong(Long.valueOf(100122L), -1L), srgID, pdWorkOrderLine.getParentWONumber(workOrderLineID), 3);
        }
        /* Store new Size Definition if it is different */
        if (woOrigin != 8) {

            long wolSizeDefID = HelperService.getIDByCode("WORKORDERLINE", "WORKORDERLINE_ID", "SIZEDEFINITION_LINK_ID", workOrderLineID);
            SizeDefinition szW = new SizeDefinition(wolSizeDefID);
            pdSizeDefinition.loadInfo(szW);

            SizeDefinition srgSize = pdStockReservationPerGrade.getSRGSize(srgID);

            long sizedefID = wolSizeDefID;//default is wol's one

            // With a product conversion the stock item's size is recorded instead of the work
            // order line's size.
            if (existsProdConversionForWol(workOrderLineID, uniqueItemID)) {
                sizedefID = srgSize.getID();//else uI's size if exiostProdConversion
            }

            // NEWSIZEDEFINITION_ID is written only when the sizes differ or the work order line's
            // size has an unfinished length; otherwise the column is left untouched.
            if (wolSizeDefID != srgSize.getID() || szW.isUnfinishedLength()) {
                pdStockTransaction.updateColumn("STOCKTRANSACTION", "NEWSIZEDEFINITION_ID", stockTransactionID,
                        sizedefID);
            }
        }
        // Links the issue to the work order line with the same negative quantity; it must follow
        // the size update because it needs the issue's ID before it is overwritten.
        stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, workOrderLineID, -qtyToIssue);

        //if issued quantity is greater than existing, then create correction stock transaction
        if (!calledFromReceiveItemsFromPO && !calledFromIssueItemsFromSDO && qtyToIssue > qtyExistingOnStock) {

            long stockTransactionCorrID = stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, qtyToIssue - qtyExistingOnStock, unique,
                transactionTypeCorrectionID, false, new java.sql.Date(time), new java.sql.Timestamp(time), fromStockRoomLocationID, fromStockRoomLocationID, 0,
                0, null, 0, 0, -1, -1, "");
            pdStockTransaction.updateStockTransaction(stockTransactionCorrID, transactionTypeCorrectionID, srgID);
        }

        if (calledFromReceiveItemsFromPO) {
            // Prices the receipt from the single ProductSizeQuality built above; psqL is only
            // non-null on this path, so this block must stay guarded by
            // calledFromReceiveItemsFromPO.
            StockValueDTO stv = pdStockRoom.getProductValue(psqL, -1);
            // Reuses stockTransactionID, so after this point it refers to the receipt and not the
            // issue; any use of the issue ID must come before.
            stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, qtyToIssue, unique,
                transactionTypeReceivePOID, false, new java.sql.Date(time), new java.sql.Timestamp(time), -1, -1, documentTypePO, documentNumberPO, documentPrefixPO, stockValuationMethodPO, stv.getCalculationPrice(), -1, -1, "");
            if (purchaseOrderLineID > 0) {
                stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLineID, qtyToIssue, referenceImmediateIssue);
            }
        }
    }

    /**
     * Returns false for negative IDs, without the PHASEINOUTPLPC module, or when the work order
     * has no positive customer number, so no lookup runs in those cases.
     */
    public boolean existsProdConversionForWol(long workOrderLineID, long uniqueItemID) throws ServerArchipelException
    {
        if (workOrderLineID < 0 || uniqueItemID < 0) {
            return false;
        }

        if (!(AppServer.getInstance().hasModule("PHASEINOUTPLPC"))) {
            return false;

        }
        //get custID
        long custN = pdWorkOrder.getCustomerNumberForWO(pdWorkOrderLine.getParentWOID(workOrderLineID));
        if (custN <= 0) {
            return false;
        }

        long wolProdID = HelperService.getIDByCode("WORKORDERLINE", "WORKORDERLINE_ID", "PRODUCT_LINK_ID", workOrderLineID);
        long custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", custN);
        long uiProdID = pdUniqueItem.getProductForUniqueItem(uniqueItemID);

        return pdProductConversion.existsProductConversion(custID, wolProdID, uiProdID);
    }

    //signature for sales
    public long issueSalesItem(long workOrderLineID, long processBusinessUnitID, String IDCode, int quantity, long ragReasonID, ArrayList modifications, ArrayList reservations,
            ArrayList emblems, boolean putMissingFlag, long missingFlagDate, String missingFlagRemark,
            ArrayList uiFlagMissingModifications, boolean calledFromReceiveItemsFromPO, int quantityDirect, boolean uniquelyCoded,
            long pickListId, long pickListLineOriginId) throws ServerArchipelException
    {
        // Delegates to the full overload with false, -1 and null for the extra parameters.
        return issueSalesItem(workOrderLineID, processBusinessUnitID, IDCode, quantity, ragReasonID, modifications, reservations,
                emblems, putMissingFlag, missingFlagDate, missingFlagRemark,
                uiFlagMissingModifications, calledFromReceiveItemsFromPO, quantityDirect, uniquelyCoded,
                pickListId, pickListLineOriginId, false, -1, null);
    }
}
