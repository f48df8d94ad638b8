package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.StockValueFifo;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDResidualValueHistory;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class GenericScanProcedures implements MethodObject, IGenericScanProcedures {
    protected StockRoomService stockRoomService = null;

    protected IPDQualityGrade pdQualityGrade;
    protected IPDCustomer pdCustomer;
    protected IPDResidualValueScheme pdResidualValueScheme;
    protected IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    protected IPDStockReservationPerGrade pdStockReservationPerGrade;
    protected IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    protected IPDSupplier pdSupplier;
    protected IPDWorkOrderLine pdWorkOrderLine;
    protected IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    protected IPDStockQuantity pdStockQuantity;
    protected IPDStockTransaction pdStockTransaction;
    protected IPDReceiveInStockHistory pdReceiveInStockHistory;

    protected IPDResidualValueHistory pdResidualValueHistory;

    public ArrayList calculateResidualValue(ProductListPerCustomer plpc, UniqueItem uniqueitem, double replacementPrice)
             throws ServerArchipelException {


        if (plpc.getResidualValueScheme() != null && uniqueitem.getUniqueItemFixedInfo() != null) {
            pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
            ArrayList result = new ArrayList();
            double residualValueAmount = 0.0;
            double residualValuePercentage = 0.0;

            int age = 0;
            // The age is the days in circulation from earlier issues plus the days since the last
            // issue, rounded up to whole weeks. For example, 20 + 9 days gives ceil(29 / 7.0) = 5
            // weeks. It is computed for every scheme but only used by basis 1.
            int ageInWeeks = (int) Math.ceil((uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil.getDaysBetween(uniqueitem.
                    getUniqueItemFixedInfo().getLastIssueDate(),
                    new Date(System.currentTimeMillis()))) / 7.0);
            if (plpc.getResidualValueScheme().getCalculationBasis() == 1) { // based on age in weeks
                age = ageInWeeks;
            } else if (plpc.getResidualValueScheme().getCalculationBasis() == 2) { // based on number of washes
                age = uniqueitem.getWashesTotal();
            } else if (plpc.getResidualValueScheme().getCalculationBasis() == 3) { // based on actual weeks in use
                // Basis 3 is handed to the actual-weeks method. It loads the stored history
                // itself, because null is passed for the history.
                return calculateResidualValueActualWeeksInUse(plpc.getResidualValueScheme(), uniqueitem, replacementPrice,
                        null, true);
            }
            // An age of zero keeps the full value. When no scheme definition covers the age, the
            // percentage stays 0, so the amount becomes 0.
            if (age == 0) {
                residualValuePercentage = 100;
            } else {
                ResValSchemeDefinition def = plpc.getResidualValueScheme().getProperDefinition(age);
                if (def != null) {
                    residualValuePercentage = def.getCalculatedValue(age);
                }
            }
            // The amount is a percentage of the replacement price. For example, a price of 80.0 at
            // 37.5 % gives 30.0. It is rounded to the currency's decimals only when the item has a
            // currency.
            residualValueAmount = replacementPrice * residualValuePercentage / 100;
            if (uniqueitem.getUniqueItemFixedInfo().getCurrency() != null) {
                residualValueAmount = ABSUtil.round(residualValueAmount,
                        uniqueitem.getUniqueItemFixedInfo().getCurrency().getDecimals());
            }
            // Callers read the result by position: index 0 is the amount and index 1 is the
            // percentage.
            result.add(residualValueAmount);
            result.add(residualValuePercentage);
            return result;
        }
        // Null means there is no scheme on the customer product or no fixed info on the item. It
        // is not the same as a value of zero.
        return null;
    }

    /**
     * Calculates the residual values for actual usage based (number of weeks used)
     * @return amount and percentage, or null without a scheme
     * @throws ServerArchipelException
     */
    public ArrayList calculateResidualValueActualWeeksInUse(
            ResidualValueScheme rvs,
            UniqueItem ui,
            double replacementPrice,
            ResidualValueHistory rvh,
            boolean loadResidualValueHistory)
             throws
            ServerArchipelException {
        return calculateResidualValueActualWeeksInUse(rvs, ui, replacementPrice, rvh, loadResidualValueHistory, false);
    }

    public ArrayList calculateResidualValueActualWeeksInUse(
            ResidualValueScheme rvs,
            UniqueItem ui,
            double replacementPrice,
            ResidualValueHistory rvh,
            boolean loadResidualValueHistory,
            boolean isInStock)

             throws
            ServerArchipelException {

        Date currentDate = new Date(System.currentTimeMillis());

        if (rvs == null) {
            return null;
        }

        pdResidualValueScheme.loadInfo(rvs);
        ArrayList result = new ArrayList();
        double residualValueAmount = 0;
        double residualValuePercentage = 0;
        // Straight-line depreciation spreads the replacement price over the scheme's calculation
        // weeks. For example, 104.0 over 52 weeks is 2.0 per week. When the scheme has zero weeks
        // the rate is 0 rather than a division by zero, so the amount never falls.
        double weeklyDepreciationAmount = rvs.getCalculationWeeks() != 0 ? replacementPrice /
                rvs.getCalculationWeeks() : 0.0;

        // For any basis other than 3, nothing is calculated and the result is 0 amount and 0
        // percentage.
        if (rvs.getCalculationBasis() == 3) { // based on actual weeks in use
            SelectionCriteria sc = new SelectionCriteria();
            // The history is selected by the item's ID. When several rows match, the first one
            // returned is used.
            sc.addCondition("UNIQUEITEM_LINK_ID", 1, Long.valueOf(ui.getID()), 9);
            // When loading is requested, a found history replaces the history passed in. If none
            // is found, the passed-in history is still used.
            if (loadResidualValueHistory) {
                ArrayList<ResidualValueHistory> list = pdResidualValueHistory.getCollection(sc);
                if (list != null && list.size() > 0) {
                    rvh = list.get(0);
                }
            }
            if (rvh != null) { // a previous calculation exists

                // if the last calculation is within the week
                if (ABSUtil.compareSQLDates(ABSUtil.fromTimestampToDate(rvh.getCalculationDate()),
                        ABSUtil.getDatePlusDays(currentDate, -7)) > 0) {
                    residualValueAmount = rvh.getResidualValueAmount();
                    residualValuePercentage = rvh.getResidualValuePercentage();

                    // status 20 or in stock: depreciate since the last calculation
                } else if (ui.getStatus().getCode().equals("20") ||
                        isInStock) {
                    // Only the weeks since the stored calculation are depreciated, because the
                    // stored amount already includes the earlier weeks. For example, 15 days since
                    // the last calculation gives ceil(15 / 7.0) = 3 weeks, and with a price of 52
                    // over 52 calculation weeks that is 3 off the stored amount.
                    int calcWeeks = (int) Math.ceil(ABSUtil.getNoDaysInBetween(
                            currentDate,
                            ABSUtil.fromTimestampToDate(rvh.getCalculationDate())) / 7.0);
                    residualValueAmount = rvh.getResidualValueAmount() - weeklyDepreciationAmount * calcWeeks;
                    // The amount is clamped at zero so a long gap never produces a negative
                    // residual value.
                    if (residualValueAmount < 0) {
                        residualValueAmount = 0;
                    }
                    // When the replacement price is zero, the percentage stays 0 instead of
                    // dividing by zero.
                    if (replacementPrice != 0.0) {
                        residualValuePercentage = (residualValueAmount / replacementPrice) * 100;
                    }

                    // otherwise take the last calculation
                } else {
                    residualValueAmount = rvh.getResidualValueAmount();
                    residualValuePercentage = rvh.getResidualValuePercentage();
                }
            } else { // haven't been calculated yet
                if (ui.getStatus().getCode().equals("20") ||
                        isInStock) { // calculate

                    // Weeks in circulation are counted from the last issue date to today and
                    // rounded up, so a single day already costs one full week of depreciation. For
                    // example, 10 days gives ceil(10 / 7.0) = 2 weeks.
                    int m_weeksInCirc = (int) Math.ceil(
                            ABSUtil.getNoDaysInBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(),
                            currentDate) / 7.0);
                    double m_depreciation = weeklyDepreciationAmount * m_weeksInCirc;
                    residualValueAmount = ui.getResidualValueAmount() - m_depreciation;
                    if (residualValueAmount < 0) {
                        residualValueAmount = 0;
                    }
                    if (replacementPrice != 0.0) {
                        residualValuePercentage = (residualValueAmount / replacementPrice) * 100;
                    }
                    // otherwise take the item's residual value
                } else {
                    // Items that do not match either condition keep their current residual value
                    // without depreciation. The percentage is derived from that value.
                    residualValueAmount = ui.getResidualValueAmount();
                    if (replacementPrice != 0.0) {
                        residualValuePercentage = (residualValueAmount / replacementPrice) * 100;
                    }
                }
            }
        }
        result.add(residualValueAmount);
        result.add(residualValuePercentage);
        return result;
    }

    public long updateStockQuantityForReturnToStock(UniqueItem uniqueitem,
                                                   long transactionTypeID) throws ServerArchipelException {
        return updateStockQuantityForReturnToStock(uniqueitem, transactionTypeID, -1);
    }

    public long updateStockQuantityForReturnToStock(UniqueItem uniqueitem,
                                                   long transactionTypeID,
                                                   long wolID) throws ServerArchipelException {
        long stockTransactionID = -1;
        long time = System.currentTimeMillis();
        // Items stocked with a non-standard size pass false as the last quantity flag below.
        boolean withModifications = (uniqueitem.isStockWithStandardSize() == false);

        // stock per item
        long stockDefinitionPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(
                                                            uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation()
                                                            .getStockRoom().getID(),
                                                            uniqueitem.getProduct().getID(),
                                                            uniqueitem.getSizeDefinition().getID(),
                                                            uniqueitem.getRelatedCustomer() == null ? -1 : uniqueitem.getRelatedCustomer().getID(),
                                                            uniqueitem.isCustomerOwned(), true);

        // stock per grade
        long stockReservationPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(
                                                                    stockDefinitionPerItemID,
                                                                    uniqueitem.getUniqueItemFixedInfo().getQualityGrade().
                                                                    getID(),
                                                                    true);
        // stock per location
        stockRoomService.createOrStoreStockQuantity(stockReservationPerGradeID,
                uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID(),
                1,
                 ! withModifications);

        // transaction
        stockTransactionID = stockRoomService.createOrStoreStockTransaction(stockReservationPerGradeID,
                uniqueitem.getUniqueItemFixedInfo().
                getReasonCode().getID(),
                1L,
                 true,
                transactionTypeID,
                 false,
                new Date(time),
                new Timestamp(time),
                -1,
                uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID(),
                0, 0, null, 0,
                0.0,
                uniqueitem.getID(), // uniqueItemID
                -1,
                "");


        // The work order link is written only for a real work order line. The two-argument
        // overload passes -1 to skip it.
        if (wolID > 0) {
            stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID,
                    wolID,
                     1L);
        }

        // Transaction types 15 and 53 read the parent work order of wolID. The types listed update
        // the transaction with the grade ID, and any other type leaves the transaction as created.
        if (transactionTypeID == 15L) {
            int origin = pdWorkOrderLine.getParentOrigin(wolID);
            if (origin == 11) {
                pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                         transactionTypeID,
                                                         stockReservationPerGradeID,
                                                         pdWorkOrderLine.getParentWONumber(wolID),
                                                         11);
            } else {
                pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                         transactionTypeID,
                                                         stockReservationPerGradeID);
            }
        } else if (transactionTypeID == 53L) {
            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                     transactionTypeID,
                                                     stockReservationPerGradeID,
                                                     pdWorkOrderLine.getParentWONumber(wolID),
                                                     7);
        } else if (transactionTypeID == 13L) {
            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                     transactionTypeID,
                                                     stockReservationPerGradeID);
        } else if (transactionTypeID == 16L) {
            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                     transactionTypeID,
                                                     stockReservationPerGradeID);
        }

        // create fifo transaction line
        if (!uniqueitem.isCustomerOwned() &&
                uniqueitem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment() &&
                stockRoomService.hasModuleFifoValuation() &&
                uniqueitem.getUniqueItemFixedInfo().getQualityGrade()
                .getStockValuationMethod() == 1) {
            StockDefinitionPerItem sdi = new StockDefinitionPerItem(stockDefinitionPerItemID);
            pdStockDefinitionPerItem.loadInfo(sdi);

            // The default supplier is loaded only when its currency is missing, because the
            // purchase price is converted from that currency.
            if (sdi.getDefaultSupplier().getCurrency() == null) { // load the supplier when its currency is missing
                pdSupplier.loadInfo(sdi.getDefaultSupplier());
            }


            StockValueFifo svf = new StockValueFifo();
            svf.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
            svf.setTransactionDate(new Date(System.currentTimeMillis()));
            svf.setTransactionType(1);
            svf.setOrigin(3);

            // The piece value is the item's purchase price converted to the plant currency, for
            // one piece.
            svf.setPieceValue(
                    stockRoomService.convertToPlantCurrency(uniqueitem.getUniqueItemFixedInfo().getPurchasePrice(),
                    sdi.getDefaultSupplier().getCurrency()));

            svf.setQuantity(1);
            svf.setQtyActualStock(1);
            stockRoomService.createOrStoreStockValueFifo(svf);
        }

        return stockTransactionID;
    }

    public void updateStockQuantityForReturnToStockNonUnique(boolean customerRelated, long customer_id,
                                                             long stockRoom_id, long product_id, long size_id, long quality_id,
                                                             long transactionType, int items, ReasonCode reasonCode,
                                                             ArrayList locations, long returnedCustomerId, String remark,
                                                             long plpd_id) throws ServerArchipelException {
        updateStockQuantityForReturnToStockNonUnique(customerRelated, customer_id, stockRoom_id, product_id, size_id,
                                                     quality_id,
                                                     -1, transactionType, items, reasonCode, null, locations,
                                                     returnedCustomerId, remark, plpd_id);
    }

    public void updateStockQuantityForReturnToStockNonUnique(boolean customerRelated, long customer_id,
                                                              long stockRoom_id, long product_id, long size_id, long quality_id,
                                                              long transactionType, int items, ReasonCode reasonCode,
                                                              ArrayList locations, long returnedCustomerId, String remark) throws
            ServerArchipelException {
        updateStockQuantityForReturnToStockNonUnique(customerRelated, customer_id, stockRoom_id, product_id, size_id,
                                                     quality_id,
                                                     -1, transactionType, items, reasonCode, null, locations,
                                                     returnedCustomerId,
                                                     remark);
    }

    public void updateStockQuantityForReturnToStockNonUnique(boolean customerRelated, long customer_id,
                                                              long stockRoom_id, long product_id, long size_id, long quality_id,
                                                              long workOrderLine_id,
                                                              long transactionType, int items, ReasonCode reasonCode,
                                                              Boolean stockTransactionDelayed,
                                                              ArrayList locations, long returnedCustomerId, String remark) throws
            ServerArchipelException {
        updateStockQuantityForReturnToStockNonUnique(customerRelated, customer_id, stockRoom_id, product_id, size_id,
                                                     quality_id,
                                                     workOrderLine_id, transactionType, items, reasonCode,
                                                     stockTransactionDelayed, locations,
                                                     returnedCustomerId,
                                                     remark, -1);
    }

    public void updateStockQuantityForReturnToStockNonUnique(boolean customerRelated, long customer_id,
                                                              long stockRoom_id, long product_id, long size_id, long quality_id,
                                                              long workOrderLine_id,
                                                              long transactionType, int items, ReasonCode reasonCode,
                                                              Boolean stockTransactionDelayed,
                                                              ArrayList locations, long returnedCustomerId, String remark,
                                                              long plpd_id) throws ServerArchipelException {
                                                                    long time = System.currentTimeMillis();

        // For a customer-related return, the ID is replaced with the one returned by the
        // related-info lookup before the stock definition is resolved.
        if (customerRelated) {
            Customer cust = pdCustomer.getCustomerRelatedInfo(customer_id);
            customer_id = cust.getID();
        }

        // stock per item
        long stockDefinitionPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(
                                                            stockRoom_id, product_id, size_id,
                                                            customerRelated ? customer_id : -1, false, true);
        // stock per grade
        long stockReservationPerGradeID =
                stockRoomService.createOrGetStockReservationPerGrade(stockDefinitionPerItemID,
                                                                    quality_id,
                                                                    true);
        StockReservationPerGrade srg = new StockReservationPerGrade(stockReservationPerGradeID);
        pdStockReservationPerGrade.loadInfo(srg);
        // The non-unique quantity is kept either on the grade record here or per location further
        // down, never both, depending on the same setting.
        if (isStoreNonUniquePerLocation() == false) {
            srg.setQtyNonUnique(srg.getQtyNonUnique() + items);
        }
        pdStockReservationPerGrade.storeInfo(srg);

        long toStockRoomLocation = -1; // to StockRoomLocation ID
        StockRoomLocation stockRoomLoc = null; // to Stockroom location object
        // Only the first location is kept for the history record. A target location ID is set only
        // when exactly one location is given, otherwise -1.
        if (locations != null && locations.isEmpty() == false) {
            stockRoomLoc = (StockRoomLocation) locations.get(0);
        }
        if (locations != null && locations.size() == 1) {
            toStockRoomLocation = stockRoomLoc.getID();
        }

        // transaction
        long stockTransactionID = -1;
        stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(),
                                                                            reasonCode.getID(),
                                                                            items,
                                                                            false,
                                                                            transactionType,
                                                                            false,
                                                                            new Date(time),
                                                                            new Timestamp(time),
                                                                            -1,
                                                                            toStockRoomLocation, // to Location
                                                                            returnedCustomerId,
                                                                            remark);

        // Types 15 and 18 look up the parent origin of the work order line, and only origin 11
        // records the parent work order number. Type 53 always records it.
        if (transactionType == 15L ||
                transactionType == 18L) {
            int origin = pdWorkOrderLine.getParentOrigin(workOrderLine_id);
            if (origin == 11) {
                pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                         transactionType,
                                                         stockReservationPerGradeID,
                                                         pdWorkOrderLine.getParentWONumber(workOrderLine_id),
                                                         11);
            } else {
                pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                         transactionType,
                                                         stockReservationPerGradeID);
            }
        } else if (transactionType == 53L) {
            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                                     transactionType,
                                                     stockReservationPerGradeID,
                                                     pdWorkOrderLine.getParentWONumber(workOrderLine_id),
                                                     7);
        }

        // mark the transaction as delayed when requested
        if (stockTransactionDelayed != null) {
            StockTransaction stockTransaction = new StockTransaction(stockTransactionID);
            pdStockTransaction.loadInfo(stockTransaction);
            stockTransaction.setDelayed(stockTransactionDelayed.booleanValue());
            pdStockTransaction.storeInfo(stockTransaction);
        }


        // A work order link is written only for an ID of zero or more, unlike the unique-item
        // path, which requires a value above zero.
        if (workOrderLine_id > -1) {
            stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID,
                    workOrderLine_id,
                    items);
        }

        // stock per location - non unique
        if (locations != null) {
            Iterator it = locations.iterator();
            while (it.hasNext()) {
                long stockQuantityID = -1;
                StockRoomLocation srl = (StockRoomLocation) it.next();
                // Each location gets a quantity record, created or touched with 0. The non-unique
                // count is added afterwards, so a quantity is never added twice.
                stockQuantityID =
                        stockRoomService.createOrStoreStockQuantity(srg.getID(),
                        srl.getID(), 0, true);

                // Every listed location receives the full item count. It is not split between the
                // locations.
                if (isStoreNonUniquePerLocation()) {
                    StockQuantity stockQuantity = new StockQuantity(stockQuantityID);
                    stockQuantity.setStockReservationPerGrade(srg);
                    stockQuantity.setStockRoomLocation(srl);
                    pdStockQuantity.loadInfo(stockQuantity);
                    stockQuantity.setQtyNonUnique(stockQuantity.getQtyNonUnique() + items);
                    pdStockQuantity.store(stockQuantity);
                }
            }
        }

        // load the quality grade details
        pdQualityGrade.loadInfo(srg.getQualityGrade());

        // creates/updates FIFO transaction when no customer returned the items
        if (returnedCustomerId <= 0) {
            createFifoTransaction(items, stockDefinitionPerItemID, srg);
        }

        // receive in stock history for items returned by a customer
        if (returnedCustomerId > 0) {
            createReceiveInStockHistory(stockRoom_id,product_id,size_id, items, reasonCode, srg, stockRoomLoc,
                    transactionType);
        }


        // ++++++++++++++++++++++++++++++++++
        // run job on plid to Adjust Qty
        // ++++++++++++++++++++++++++++++++++
        if (reasonCode.getInventoryTrigger() == 1 && plpd_id > 0) {
            int m_CorrectionQty = items;
            // ========================================
            // Correct Adjustment
            // ========================================
            // correct qty for current balance
            int m_CurrentBalance = pdRentalQuantityAdjustment.getBalancePerPLPDip(plpd_id, true);
            // The correction is capped by the current balance and then by the total balance, and
            // it is skipped when the result is zero or less. For example, 5 items with balances 3
            // and 4 give a correction of 3.
            if (m_CorrectionQty > m_CurrentBalance) {
                m_CorrectionQty = m_CurrentBalance;
            }
            // correct qty for total balance
            int m_TotalBalance = pdRentalQuantityAdjustment.getBalancePerPLPDip(plpd_id);
            if (m_CorrectionQty > m_TotalBalance) {
                m_CorrectionQty = m_TotalBalance;
            }
            if (m_CorrectionQty > 0) {
                pdRentalQuantityAdjustment.createRQARecordPerDistributionPoints(plpd_id,
                        m_CorrectionQty,
                        reasonCode,
                        quality_id);
            }

            // ========================================
            // Correct OnSite
            // ========================================
            m_CorrectionQty = items;
            // correct qty for current balance
            Integer m_CurBalance =
                    pdOnSiteInventoryAdjustment.getTotalOSIQuantity(plpd_id,
                     new Date(System.currentTimeMillis()));
            m_CurrentBalance = m_CurBalance == null ? 0 : m_CurBalance.intValue();
            if (m_CorrectionQty > m_CurrentBalance) {
                m_CorrectionQty = m_CurrentBalance;
            }
            // correct qty for total balance
            Integer m_TotBalance = pdOnSiteInventoryAdjustment.getTotalOSIQuantity(plpd_id);
            m_TotalBalance = m_TotBalance == null ? 0 : m_TotBalance.intValue();
            if (m_CorrectionQty > m_TotalBalance) {
                m_CorrectionQty = m_TotalBalance;
            }
            if (m_CorrectionQty > 0) {
                pdOnSiteInventoryAdjustment.createOnSiteInvAdj(plpd_id, m_CorrectionQty, reasonCode);
            }
        }
    }

    /**
     * This writes one history row for the non-unique receipt. The row, area and location codes are
     * copied only when a location is known.
     */
    public void createReceiveInStockHistory(long stockRoom_id, long product_id, long size_id, int items, ReasonCode reasonCode, StockReservationPerGrade srg,
                                            StockRoomLocation stockRoomLoc, long transactionType) throws
            ServerArchipelException {
        ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(getSession().getCurrentBusinessUnit(),
                                                                                new StockRoom(stockRoom_id),
                                                                                reasonCode,
                                                                                null,
                                                                                new Product(product_id),
                                                                                new
                SizeDefinition(size_id),
                srg.getQualityGrade(),
                false, 0, 0, items,
                -1);
        receiveInStockHistory.setWorkstationCode(getSession().getWorkstationCode());
        receiveInStockHistory.setLotNumber(null);
        receiveInStockHistory.setSupplierDelNoteNumber(null);
        // The transaction type and grade link the history to the stock movement recorded before
        // it.
        receiveInStockHistory.setTransactionType(new TransactionType(transactionType));
        receiveInStockHistory.setStockReservationPerGrade(srg);
        receiveInStockHistory.setStockRoomLocation(stockRoomLoc);
        if (stockRoomLoc != null) {
            receiveInStockHistory.setRowCode(stockRoomLoc.getRowCode());
            receiveInStockHistory.setLocationCode(stockRoomLoc.getLocationCode());
            receiveInStockHistory.setAreaCode(stockRoomLoc.getAreaCode());
        }
        pdReceiveInStockHistory.create(receiveInStockHistory);
    }

}
