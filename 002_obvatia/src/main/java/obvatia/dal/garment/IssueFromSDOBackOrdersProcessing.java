package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.ProductSizeQuality;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLinePreparation;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class IssueFromSDOBackOrdersProcessing implements MethodObject {
    /**
     * The session is read once, when the bean is created. With prototype scope, each instance
     * keeps the session that was current when it was obtained. Later calls on the same instance
     * still use that session's business unit and plant.
     */
    private Session session = AppServer.getCurrentSession();

    private ScanService scanService;
    private StockRoomService stockRoomService;
    private IPDSupplier pdSupplier;
    private IPDStockRoom pdStockRoom;
    private IPDBackOrderWOL pdBackOrderWOL;
    private IPDBackOrderExecutionWOL pdBackOrderExecutionWOL;
    private IPDStockRoomLocation pdStockRoomLocation;
    private IPDReceiveInStockHistory pdReceiveInStockHistory;
    private IPDWorkOrderLinePreparation pdWorkOrderLinePreparation;
    private IPDPurchaseOrderLineDetail pdPurchaseOrderLineDetail;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDCurrency pdCurrency;
    private IPDCurrencyExchangeRate pdCurrencyExchangeRate;
    private IPDAggSupplierProductSize pdAggSupplierProductSize;

    /**
     * This method decreases the SDO BackOrders for the provided WorkOrderLine and StockReservationPerGrade
     *
     * @param workOrderLine
     * @param issuedQty
     * @param srgID
     * @throws ServerArchipelException
     */
    private void decreaseSDOBackOrders(WorkOrderLine workOrderLine, int issuedQty, long srgID)
            throws ServerArchipelException {
        // -1 stands for "no processing stockroom" and is passed on to the lookups instead of null.
        long stockroomID = (workOrderLine.getWorkOrder().getProcessingStockRoom() != null) ?
                workOrderLine.getWorkOrder().getProcessingStockRoom().getID() : -1;
        Supplier internalSupplier = pdSupplier.getInternalSupplierForStockroom(stockroomID);

        List<BackOrderExecutionWOL> internalBOExecutions = pdBackOrderExecutionWOL.getBOExecutionsForIssueSDO(
                workOrderLine.getID(), (internalSupplier != null) ? internalSupplier.getID() : -1);
        // With no internal BOEs, nothing is updated, including the back order quantity.
        if (internalBOExecutions == null || internalBOExecutions.isEmpty()) {
            return;
        }

        int remainingQty = issuedQty;
        for (BackOrderExecutionWOL boe : internalBOExecutions) {
            // BOEs are filled in the order the lookup returns them. The loop stops at the first
            // BOE that absorbs the remaining issued quantity.
            int boeOpenQty = boe.getQuantityOrdered() - boe.getQuantityFilled();
            if (decreaseSDOBackOrderExecution(workOrderLine.getID(), stockroomID, remainingQty, srgID, boe)) {
                break;
            }
            remainingQty -= boeOpenQty;
        }

        //Update the Back Order
        pdBackOrderWOL.updateBOWOLQuantityFilled(internalBOExecutions.get(0).getBackOrderWOL().getID(), issuedQty);
    }

    /**
     * This method tries to find one or more Work Order Line Preparations to increase the quantity filled for them, based on the
     * sent boe's quantity filled
     *
     * @param workOrderLineID
     * @param stockroomID
     * @param issuedQty
     * @param srgID
     * @param boe
     * @return
     * @throws ServerArchipelException
     */
    private boolean decreaseSDOBackOrderExecution(long workOrderLineID, long stockroomID, int issuedQty, long srgID,
                                                  BackOrderExecutionWOL boe) throws ServerArchipelException {
        //calculate the quantity to be filled related with the currently iterated BOE
        int boeQtyNeededToBeFilled = boe.getQuantityOrdered() - boe.getQuantityFilled();
        int initialBOEQtyFilled = boe.getQuantityFilled();

        //Calculate the new quantity to be filled for the iterated BOE
        if (boeQtyNeededToBeFilled < issuedQty) {
            // Only the open part of this BOE is filled, and the rest carries over. For example,
            // with 10 ordered, 6 filled and 7 issued, 4 is needed here: filled becomes 10 and 3
            // remains.
            boe.setQuantityFilled(boe.getQuantityFilled() + boeQtyNeededToBeFilled);
            issuedQty -= boeQtyNeededToBeFilled;
        } else {
            // The issue fits inside the open part of this BOE, so all of it is consumed. For
            // example, with 10 ordered, 2 filled and 5 issued, filled becomes 7 and 0 remains.
            boe.setQuantityFilled(boe.getQuantityFilled() + issuedQty);
            issuedQty = 0;
        }

        //Update the BOE
        pdBackOrderExecutionWOL.updateBOEWOLQuantityFilled(boe.getID(), boe.getQuantityFilled());

        //Get the specific WorkOrderLinePreparations
        List<WorkOrderLinePreparation> wolPreparations = getWorkOrderLinePreparations(workOrderLineID,
                stockroomID, srgID, boe);

        //Process one by one every WOLPreparation based on the previously calculated boe's quantity to be distributed
        int preparedQty = boe.getQuantityFilled() - initialBOEQtyFilled;
        processWorkOrderLinePreparations(wolPreparations, preparedQty);

        // A true result tells the caller to stop at this BOE, because the issued quantity is used
        // up.
        return issuedQty == 0;
    }

    /**
     * Method that returns the list of WorkOrderLinePreparation for the sent parameters
     *
     * @param workOrderLineID
     * @param stockroomID
     * @param srgID
     * @param boe
     * @return
     * @throws ServerArchipelException
     */
    private List<WorkOrderLinePreparation> getWorkOrderLinePreparations(long workOrderLineID, long stockroomID,
                                                                        long srgID, BackOrderExecutionWOL boe)
            throws ServerArchipelException {
        //Get the check in stockroomLocation
        long checkInStockRoomLocationID = pdStockRoomLocation.getCheckInStockRoomLocation(stockroomID);

        //Get for the boe, the linked PurchaseOrderLineDetail
        PurchaseOrderLineDetail purchaseOrderLineDetail =
                pdPurchaseOrderLineDetail.getPOLDLinkedToBackOrderExecutionWOL(boe.getID());

        //Find the ReceiveInStockHistory data
        ReceiveInStockHistory rish = pdReceiveInStockHistory.getReceiveInStockHistoryForIssueSDO(
                ((purchaseOrderLineDetail != null) ? purchaseOrderLineDetail.getPurchaseOrderLine().getID() : -1),
                srgID, checkInStockRoomLocationID);

        //Find the WorkOrderLinePreparations
        return pdWorkOrderLinePreparation.getWorkOrderLinePreparationsForIssueSDO(workOrderLineID,
                (rish != null) ? rish.getID() : -1);
    }

    /**
     * This method iterates through the sent Work Order Line Preparations list, and updates them in the database
     * based on the quantity filled and quantity to be distributed (usually by a BOE given quantity to be filled)
     *
     * @param wolPreparations
     * @param boeQtyToDistribute
     * @throws ServerArchipelException
     */
    private void processWorkOrderLinePreparations(List<WorkOrderLinePreparation> wolPreparations, int boeQtyToDistribute)
            throws ServerArchipelException {
        // With no preparations, the distributed quantity is dropped without any update.
        if (wolPreparations == null || wolPreparations.isEmpty()) {
            return;
        }

        for (WorkOrderLinePreparation wolPreparation : wolPreparations) {
            // The amount still open on this preparation is prepared minus filled. For example, 8
            // prepared and 5 filled leaves 3 open.
            int wolQtyNeededToBeFilled = wolPreparation.getQtyPrepared() - wolPreparation.getQtyFilled();

            // Only the open amount of this preparation is filled, and the rest moves on to the
            // next one. With 3 open and 4 to distribute, filled goes from 5 to 8 and 1 carries
            // over.
            if (wolQtyNeededToBeFilled < boeQtyToDistribute) {
                wolPreparation.setQtyFilled(wolPreparation.getQtyFilled() + wolQtyNeededToBeFilled);
                boeQtyToDistribute -= wolQtyNeededToBeFilled;
            } else {
                wolPreparation.setQtyFilled(wolPreparation.getQtyFilled() + boeQtyToDistribute);
                boeQtyToDistribute = 0;
            }

            // Each preparation is stored as soon as it is changed, so earlier ones stay updated
            // even if a later one fails.
            pdWorkOrderLinePreparation.updateQtyFilled(wolPreparation.getWorkOrderLine().getID(),
                    wolPreparation.getID(), wolPreparation.getQtyFilled());

            // Distribution stops once the quantity is used up, so later preparations stay
            // untouched.
            if (boeQtyToDistribute == 0) break;
        }
    }

    /**
     * This method updates the stock quantity for back orders
     *
     * @param workOrderLine
     * @param quantity
     * @param uniqueItemID
     * @param fromModifiedStock
     * @param issueNonUnique
     * @throws ServerArchipelException
     */
    public void updateStockForBackOrders(WorkOrderLine workOrderLine, int quantity, long uniqueItemID,
                                         boolean fromModifiedStock, boolean issueNonUnique)
            throws ServerArchipelException {
        //Get the stockReservationPerGrade
        long stockroomID = (workOrderLine.getWorkOrder().getProcessingStockRoom() != null) ?
                workOrderLine.getWorkOrder().getProcessingStockRoom().getID() : -1;
        long checkInStockRoomLocationID = pdStockRoomLocation.getCheckInStockRoomLocation(stockroomID);

        StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
                stockroomID, workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(), false, -1,
                workOrderLine.getRequestedGrade().getID());
        // Without a stock reservation per grade, nothing is posted: no transaction, no stock
        // change, no FIFO reduction and no back order decrease.
        if (srg == null) return;

        // Non-unique issues post the whole quantity in one transaction. Unique issues post a
        // single item identified by uniqueItemID.
        if (issueNonUnique) {
            //Update stock transactions for Issue Product
            scanService.updateStockTransactionsWO(false, workOrderLine.getID(), -1, srg.getID(),
                    workOrderLine.getReasonCode().getID(), quantity, 0, false, checkInStockRoomLocationID,
                    -1, null);
            //Update Product Quantity
            updateNonUniqueStockForBackOrders(srg.getID(), checkInStockRoomLocationID, quantity);
        } else {
            //Update stock transactions for Issue Product
            scanService.updateStockTransactionsWO(false, workOrderLine.getID(), -1, srg.getID(),
                    workOrderLine.getReasonCode().getID(), 1, 0, true, checkInStockRoomLocationID,
                    -1, -1, uniqueItemID, null);
            //Update Product Quantity
            updateUniqueStockForBackOrders(srg.getID(), checkInStockRoomLocationID, fromModifiedStock);
        }

        //Update SrgFifoStockReduce
        decreaseStockValueFifoForBackOrders(workOrderLine, srg, quantity);

        //Decrease SDO BackOrders
        decreaseSDOBackOrders(workOrderLine, quantity, srg.getID());
    }

    /**
     * This method updates a unique stock quantity
     *
     * @param srgID
     * @param checkInStockRoomLocationID
     * @param fromModifiedStock
     * @throws ServerArchipelException
     */
    private void updateUniqueStockForBackOrders(long srgID, long checkInStockRoomLocationID, boolean fromModifiedStock)
            throws ServerArchipelException {
        // A unique item always reduces the stock by exactly one. The last flag is true unless the
        // item comes from modified stock.
        stockRoomService.createOrStoreStockQuantity(srgID, checkInStockRoomLocationID, -1, !fromModifiedStock);
    }

    /**
     * This method updates a non unique stock quantity
     *
     * @param srgID
     * @param checkInStockRoomLocationID
     * @param quantity
     * @throws ServerArchipelException
     */
    private void updateNonUniqueStockForBackOrders(long srgID, long checkInStockRoomLocationID, int quantity)
            throws ServerArchipelException {
        // The quantity is negated because issuing removes stock from the check-in location.
        stockRoomService.createOrStoreStockQuantityNonUnique(srgID, checkInStockRoomLocationID, -quantity, true);
    }

    /**
     * This method decreases the stock value fifo for issued back orders
     *
     * @param workOrderLine
     * @param srg
     * @param quantity
     * @throws ServerArchipelException
     */
    private void decreaseStockValueFifoForBackOrders(WorkOrderLine workOrderLine, StockReservationPerGrade srg,
                                                     int quantity)
            throws ServerArchipelException {
        // FIFO valuation applies only when the FIFOVALUATION module is installed.
        if (!AppServer.getInstance().hasModule("FIFOVALUATION") || srg == null) return;
        //Only grades valued by the FIFO method
        if (workOrderLine.getRequestedGrade().getStockValuationMethod() != 1)
            return;

        // The work order number is converted to a Long here and passed as the reference of the
        // FIFO reduction.
        stockRoomService.decreaseStockValueFifo(srg, quantity, 1,
                Long.valueOf(workOrderLine.getWorkOrder().getWorkOrderNumber()), null, null);
    }

    /**
     * This method calculates the stock transaction price and stock value
     *
     * @param wol
     * @param srgID
     * @param quantity
     * @return
     * @throws ServerArchipelException
     */
    public StockValueDTO calculateStockTransactionPrice(WorkOrderLine wol, long srgID, int quantity)
            throws ServerArchipelException {
        StockValueDTO stv;
        //Calculate stock valuation method
        QualityGrade qg = pdStockReservationPerGrade.getSRGQuality(srgID);
        // The quality grade and valuation method are copied from the grade of the reservation, not
        // from the requested grade of the line.
        ProductSizeQuality psq = new ProductSizeQuality();
        psq.setQualityGradeId(qg.getID());
        psq.setStockReservationPerGrade_ID(srgID);
        psq.setValuationMethod(qg.getStockValuationMethod());
        psq.setQuantity(quantity);

        //Standard valuation method
        if (qg.getStockValuationMethod() == 0) {
            stv = calculateStockTransactionPriceStandardMethod(wol, quantity);
        } else {
            ArrayList<ProductSizeQuality> psqList = new ArrayList<>();
            psqList.add(psq);
            stv = pdStockRoom.getProductValue(psqList, -1);
        }

        return stv;
    }

    /**
     * This method calculates the stock transaction price and stock value for the standard method
     *
     * @param wol
     * @param quantity
     * @return
     * @throws ServerArchipelException
     */
    private StockValueDTO calculateStockTransactionPriceStandardMethod(WorkOrderLine wol, int quantity)
            throws ServerArchipelException {
        StockValueDTO stv = new StockValueDTO();

        //Get the aggSupplierProductSizeID from supplier, if it exists
        long stockroomID = (wol.getWorkOrder().getProcessingStockRoom() != null) ?
                wol.getWorkOrder().getProcessingStockRoom().getID() : -1;
        Supplier internalSupplier = pdSupplier.getInternalSupplierForStockroom(stockroomID);
        if (internalSupplier == null) return stv;
        AggSupplierProductSize supplierProductSize = getAggSupplierProductSize(internalSupplier.getID(),
                wol.getProduct().getID(), wol.getSizeDefinition().getID());

        if (supplierProductSize != null) {
            //Calculate price
            double price = calculateAggSupplierPrice(wol, supplierProductSize, quantity);
            //Calculate exchange rate
            double exchangeRate = calculateExchangeRate(internalSupplier);

            //Set price
            if (price > 0) stv.setCalculationPrice(exchangeRate * price);
        }

        // If no supplier product size is found, an empty StockValueDTO is returned.
        return stv;
    }

    /**
     * This method returns the AggSupplierProductSize associated with the sent supplier,product, sizeDefinition
     *
     * @param internalSupplierID
     * @param productID
     * @param sizeDefinitionID
     * @return
     * @throws ServerArchipelException
     */
    private AggSupplierProductSize getAggSupplierProductSize(long internalSupplierID, long productID,
                                                             long sizeDefinitionID)
            throws ServerArchipelException {
        long aggSuppplierProductSizeID = pdAggSupplierProductSize.getAggSupplierProductSizesForSupplier(
                internalSupplierID, productID, sizeDefinitionID);
        // An id of 0 or less means the supplier has no product size for this product and size, so
        // null is returned.
        if (aggSuppplierProductSizeID > 0) {
            AggSupplierProductSize supplierProductSize = new AggSupplierProductSize(aggSuppplierProductSizeID);
            pdAggSupplierProductSize.load(supplierProductSize);
            return supplierProductSize;
        }
        return null;
    }

    /**
     * This method returns the price applicable for the given AggSupplierProductSize
     *
     * @param wol
     * @param supplierProductSize
     * @param quantity
     * @return
     * @throws ServerArchipelException
     */
    private double calculateAggSupplierPrice(WorkOrderLine wol, AggSupplierProductSize supplierProductSize, int quantity)
            throws ServerArchipelException {
        //Get the delivery day
        AggSupplierOrderingTerms supplierOrderingTerms = Main.getBean(PurchaseOrderProcessing.class)
                .getAggSupplierOrderingTerm(supplierProductSize);
        // Without ordering terms or a delivery day, price terms are looked up for a delivery of 1
        // day.
        int deliveryDays = (supplierOrderingTerms != null && supplierOrderingTerms.getDeliveryDay() != null) ?
                supplierOrderingTerms.getDeliveryDay().getDays() : 1;

        //Get the applicable aggSupplierPriceTerm
        AggSupplierPriceTerms supplierPriceTerms = Main.getBean(PurchaseOrderProcessing.class)
                .getAggSupplierPriceTerm(
                        deliveryDays,
                        quantity,
                        wol.getPrewash(),
                        wol.isCodeUniquely(),
                        supplierProductSize);

        return (supplierPriceTerms != null) ? supplierPriceTerms.getPurchasePrice() : -1;
    }

    /**
     * Method that returns the exchange rate for the sent internal supplier.
     *
     * @param internalSupplier
     * @return
     * @throws ServerArchipelException
     */
    private double calculateExchangeRate(Supplier internalSupplier) throws ServerArchipelException {
        // When there is no supplier or no supplier currency, the rate is 0, and the resulting
        // calculation price is 0.
        if (internalSupplier == null || internalSupplier.getCurrency() == null) return 0;

        //Get plant currency
        Currency plantCurrency = pdCurrency.getPlantCurrency(session.getCurrentBusinessUnit().getPlant().getID());

        //Return 1 if the currencies are the same
        if (plantCurrency != null && plantCurrency.getID() == internalSupplier.getCurrency().getID()) return 1;

        //Calculate exchangeRate
        return calculateExchangeRateExtendedDetermination(internalSupplier);
    }

    /**
     * This method returns the calculated exchange rate based on the exchange rate determination setting
     *
     * @param internalSupplier
     * @return
     * @throws ServerArchipelException
     */
    private double calculateExchangeRateExtendedDetermination(Supplier internalSupplier)
            throws ServerArchipelException {
        int ssExchangeRateDetermination = AppServer.getInstance().getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "EXCHANGERATEDETERMINATION");

        // The EXCHANGERATEDETERMINATION plant setting selects the source of the rate. Values other
        // than 0 and 1 give a rate of 0.
        switch (ssExchangeRateDetermination) {
            case 0: //Currency level
                return internalSupplier.getCurrency().getExchangeRate();
            case 1: //Exact or replacement rate for current day
                // The rate is looked up for today's date. The first value of the result is used,
                // and an empty result gives 0.
                Currency plantCurrency = pdCurrency.getPlantCurrency(session.getCurrentBusinessUnit().getPlant().getID());
                ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(
                        internalSupplier.getCurrency().getID(), (plantCurrency != null) ? plantCurrency.getID() : -1,
                        new Date(System.currentTimeMillis()));
                return (exchangeRateValues != null && !exchangeRateValues.isEmpty()) ?
                        (double) exchangeRateValues.get(0) : 0.0;
            default:
                return 0;
        }
    }

    /**
     * Empty constructor.
     */
    public IssueFromSDOBackOrdersProcessing() {
    }
}
