package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueHistory;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService
{
    private IPDUniqueItem pdUniqueItem;
    private IPDCustomer pdCustomer;
    private IPDScan pdScan;
    private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    private IPDLabelPrinter pdLabelPrinter;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDResidualValueHistory pdResidualValueHistory;
    private IPDOutOfCirculationHistory pdOutOfCirculationHistory;
    private IPDResidualValueScheme pdResidualValueScheme;
    
    
    /**
     * Returns a two-element list: index 0 is the end date of full rent, index 1 is the residual
     * value scheme used, or null when none applies. Callers read the list by position, so the
     * order must stay as it is.
     */
    public ArrayList getEndDateFullRent(long customerID, Date baseDate, UniqueItem uniqueItem) throws ServerArchipelException
    {
        ProductListPerCustomer plpc = null;
        Date date = null;
        ResidualValueScheme rvs = null;
        
        // Looks up the product list entry with the item's finishing method first, then falls back
        // to the entry without one (-1) when there is no method or no match.
        if (uniqueItem.getFinishingMethod() != null)
        {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), customerID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
                                                                      uniqueItem.getFinishingMethod().getID());
        }
        if (plpc == null)
        {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), customerID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),
                                                                      -1L);
        }
        if (plpc != null && plpc.getResidualValueScheme() != null)
        {
            // load the full residual value scheme
            pdResidualValueScheme.load(plpc.getResidualValueScheme());
            rvs = plpc.getResidualValueScheme();
            // End date is baseDate plus the scheme's calculation weeks in days, minus days already
            // in circulation before this issue and, for end-rent-date method 1, minus the days
            // between baseDate and the last issue date. Example: 8 calculation weeks, 10 previous
            // days, method 0 gives baseDate + 46 days.
            date = ABSUtil.getDatePlusDays(baseDate, 7 * rvs.getCalculationWeeks() - uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() - (plpc.getEndRentDateMethod() == 1 ? ABSUtil.getDaysBetween(baseDate, uniqueItem.getUniqueItemFixedInfo().getLastIssueDate()) : 0));
        }
        else
        {
            // Without a product list entry or a residual value scheme, full rent never ends, so
            // the maximum application date is returned.
            date = ABSUtil.getABSMaxDate();
        }

        ArrayList result = new ArrayList();
        result.add(date);
        result.add(rvs);
        return result;
    }

    /**
     * Records the change to a unique item as scans and returns the stock quantity ID from the
     * stock update, or -1 when stock is not touched.
     */
    public long updateStockWhenChangingUniqueItem(UniqueItem uniqueItem, UniqueItem oldUniqueItem) throws ServerArchipelException
    {
        boolean productChanged = !uniqueItem.getProduct().equals(oldUniqueItem.getProduct());
        boolean sizeChanged = !uniqueItem.getSizeDefinition().equals(oldUniqueItem.getSizeDefinition());
        boolean laundryOwnedChanged = uniqueItem.isCustomerOwned() != oldUniqueItem.isCustomerOwned();
        boolean rowLocationChanged = false;
        
        // A row location counts as changed when exactly one side has a stock room location, or
        // both have one and the row or location code differs.
        if((uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() == null) && (oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() == null))
        {
            rowLocationChanged = false;
        }
        else if((uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) && (oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null))
        {
            if((!uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode().equals(oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode()))||
                    (!uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode().equals(oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode())))
                    rowLocationChanged = true;
            else
                rowLocationChanged = false;
        }
        else
        {
            rowLocationChanged = true;
        }       
        
        long stockQuantityID = -1;
        long transactionTypeID = -1;
        
        // Only one transaction type is chosen, by priority: product change, then size, then
        // customer-owned flag, then row location, then 80 when nothing differs. A product change
        // that also moves the item is therefore recorded as 81, not 93.
        if (productChanged)
        {
          transactionTypeID = 81L;
        }
        else if (sizeChanged)
        {
          transactionTypeID = 82L;
        }
        else if (laundryOwnedChanged)
        {
            if (uniqueItem.isCustomerOwned())
            {
                transactionTypeID = 85L;
            }
            else
            {
                transactionTypeID = 86L;
            }
        }
        else if(rowLocationChanged)
        {
            transactionTypeID = 93L;
        }
        else
        {
            transactionTypeID = 80L;            
        }

        // record the change as a scan
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
        // The scan carries the old customer-owned flag and no issue date or distribution point,
        // because it records the item's state before the change.
        scan.setCustomerOwned(oldUniqueItem.isCustomerOwned());
        scan.setIssueDate(null);
        scan.setDistributionPointLink(null);
        pdScan.create(scan);

        //create a Scan for inventory transactions also
        if ((uniqueItem.getUniqueItemFixedInfo() != null) && (uniqueItem.getUniqueItemFixedInfo().getReasonCode() != null) && (uniqueItem.getUniqueItemFixedInfo().getReasonCode().isStockInventoryTransaction()))
        {
            Scan scanInvTrans = uniqueItem.makeScan(getSession().toUserSession(), 65L);
            scanInvTrans.setCustomerOwned(oldUniqueItem.isCustomerOwned());
            scanInvTrans.setIssueDate(null);
            scanInvTrans.setDistributionPointLink(null);
            pdScan.create(scanInvTrans);
            
            // A move scan (93) is added only when the main scan was not already of type 93, so the
            // same move is not recorded twice.
            if (rowLocationChanged && (93L!=transactionTypeID))
            {
                Scan scanMove = uniqueItem.makeScan(getSession().toUserSession(), 93L);
                scanMove.setCustomerOwned(oldUniqueItem.isCustomerOwned());
                scanMove.setIssueDate(null);
                scanMove.setDistributionPointLink(null);
                pdScan.create(scanMove);
            }
        }
        

        // Stock is updated only when the MAG module is present and the item's status code is "10".
        if (AppServer.getInstance().hasModule("MAG") && uniqueItem.getStatus().getCode().equals("10"))
        {
            // update the stock based on this change
            stockQuantityID = stockRoomService.updateStockInfoForUniqueItem(oldUniqueItem, uniqueItem, transactionTypeID, uniqueItem.getUniqueItemFixedInfo().getReasonCode(), false);
        }
        return stockQuantityID;
    }
    
    
    /**
     * Creates an out-of-circulation history for a customer-owned item and then a residual value
     * history with transaction type 5. Without a scheme, the norm lifetime and percentage stay 0.
     */
    public void makeOutOfCircHistoryForCustOwned(UniqueItem uniqueItem, Date today, ResidualValueScheme rvs) throws ServerArchipelException
    {
        int normLifeTime = 0;
        double calculatedPercentage = 0.0;

        // we must make a new unique item residual value history    
        boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");

        if (rvs != null)
        {
            ArrayList normValueAndResValue = rvs.determineResidualValue(today, uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue(), uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), uniqueItem.getWashesTotal());
            // determineResidualValue returns the norm lifetime at index 0 and the percentage at
            // index 1.
            normLifeTime = (Integer)normValueAndResValue.get(0);
            calculatedPercentage = (Double)normValueAndResValue.get(1);
        }

        IPricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
        ArrayList prices = pdPrices.getAllActivePriceLists(uniqueItem.getCustomer(), 3, today, true);
        // The dummy product list entry only carries customer, product and size, so findPrice can
        // match a price of type 3 against those.
        ProductListPerCustomer dummyPlpc = new ProductListPerCustomer(); // make dummy
        dummyPlpc.setCustomerID(uniqueItem.getCustomer().getID());
        dummyPlpc.setProduct(uniqueItem.getProduct());
        dummyPlpc.setSizeDefinition(uniqueItem.getSizeDefinition());
        GenericPrice price = pdPrices.findPrice(3, prices, dummyPlpc, today);
        
        uniqueItem.getCustomer().setCurrency(pdCustomer.getCustomerCurrency(uniqueItem.getCustomer().getID()));
        OutOfCirculationHistory history = getScanProcedures().makeOutOfCirculationHistory(getSession(), uniqueItem, null, calculatedPercentage, calculatedPercentage, normLifeTime, price, uniqueItem.getSizeDefinition(), false, uniqueItem.getPoolItem() == 1, 0.0, null, null);
        // The history is stored with status 0.
        history.setStatus(0);

        // For calculation basis 3 the amount and theoretical percentage are replaced by the
        // actual-weeks-in-use calculation, which returns the amount at index 0 and the percentage
        // at index 1. A missing price counts as 0.
        if (hasResidualValueHistory && (rvs != null) && (rvs.getCalculationBasis() == 3))
        {
            ArrayList normValueAndResValue = getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem, (price != null ? price.getPrice() : 0), null, true);
            history.setTheoreticalPercentage((Double)normValueAndResValue.get(1));
            history.setAmount((Double)normValueAndResValue.get(0));
        }
        pdOutOfCirculationHistory.create(history);

        createResidualValueHistory(uniqueItem, today, rvs, calculatedPercentage, history, 5);
    }

    /**
     * Does nothing unless the RESIDUALVALUEHISTORY module is present and the item has no lease
     * weeks. Transaction types 5 and 6 also write residual values back onto the unique item.
     */
    public void createResidualValueHistory(UniqueItem uniqueItem, Date today, ResidualValueScheme rvs, double calculatedPercentage, OutOfCirculationHistory history, int transactionType)
            throws ServerArchipelException
    {
        // we must make a new unique item residual value history
        boolean hasResidualValueHistory = AppServer.getInstance().hasModule("RESIDUALVALUEHISTORY");
        if (hasResidualValueHistory && (uniqueItem.getLeaseWeeks() == null))
        {
            ResidualValueHistory rvh = new ResidualValueHistory();

            rvh.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
            rvh.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
            rvh.setDepartmentLink(new DepartmentLink(uniqueItem.getDepartment().getID()));
            rvh.setDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPointID()));
            // Only non-pool items carry a wearer employment link.
            if (uniqueItem instanceof UniqueItemNonPool)
            {
                WearerEmployment we = ((UniqueItemNonPool)uniqueItem).getWearerEmployment();
                if (we != null)
                {
                    rvh.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
                }
            }
            rvh.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
            rvh.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
            rvh.setFinishingMethod(uniqueItem.getFinishingMethod());
            rvh.setCalculationDate(new Timestamp(today.getTime()));
            rvh.setYear(ABSUtil.getYearNumberOfWeek(today));
            rvh.setWeek(ABSUtil.getWeekNumber(today));

            ArrayList residValue = null;

            if (rvs != null)
            {
                rvh.setResidualValueScheme(rvs);
                rvh.setResidualValueSchemeCode(rvs.getCode());
                rvh.setBaseCalculationWeeks(rvs.getCalculationWeeks());
                rvh.setReplacementPriceType((byte)rvs.getReplacementPriceType());

                // determine the age used to pick the scheme definition
                int age = 0;
                // The age in weeks counts days before this issue plus days from the last issue
                // until now, rounded up to whole weeks. Example: 10 + 5 days gives 3 weeks.
                // Calculation basis 1 picks the scheme definition by weeks; any other basis picks
                // it by total washes.
                int ageInWeeks = (int)Math.ceil((uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil.getDaysBetween(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate(), new Date(System.currentTimeMillis()))) / 7.0);
                if (rvs.getCalculationBasis() == 1)
                {
                    age = ageInWeeks;
                }
                else
                {
                    age = uniqueItem.getWashesTotal();
                }
                ResValSchemeDefinition def = rvs.getProperDefinition(age);
                if (def != null)
                {
                    rvh.setResValSchemeDefinition(def);
                    rvh.setDefinitionType((byte)def.getDefinitionType());
                    rvh.setStartRange(def.getRangeStart());
                    rvh.setEndRange(def.getRangeEnd());
                    rvh.setStartPercentage(def.getStartPercentage());
                    rvh.setEndPercentage(def.getEndPercentage());
                    rvh.setFixedPercentage(def.getFixedPercentage());
                }
            }

            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(today, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), ((uniqueItem.getFinishingMethod() == null) ? -1 : uniqueItem.getFinishingMethod().getID()));
            double replacementPrice = contractService.calculateActualReplacementPrice(plpc, uniqueItem.getUniqueItemFixedInfo());			       
            rvh.setReplacementPrice(replacementPrice);
            rvh.setTransactionType(transactionType);

            // The amount is the percentage of the replacement price. Example: 40% of 25.00 gives
            // 10.00. Basis 3 overwrites it below.
            rvh.setResidualValueAmount(calculatedPercentage * replacementPrice / 100);
            rvh.setOnPassiveStock((byte)1);
            rvh.setResidualValuePercentage(calculatedPercentage);
            rvh.setCurrency(uniqueItem.getUniqueItemFixedInfo().getCurrency());
            rvh.setCalculationWeeks(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
            rvh.setWeeksInCirc(history.getWeeksInUsePrevIssue() + history.getWeeksInUseThisIssue());
            // Days on stock are converted to weeks and rounded up.
            rvh.setWeeksOnStock((int)ABSUtil.roundUp(uniqueItem.getUniqueItemFixedInfo().getDaysInStockPrevious() / 7.0));

            rvh.setWashes(uniqueItem.getWashesTotal());
            if (rvs != null && rvs.getCalculationBasis() == 3)
            {
                residValue = getScanProcedures().calculateResidualValueActualWeeksInUse(rvs, uniqueItem, replacementPrice, null, true);
            	rvh.setResidualValueAmount(((Double)residValue.get(0)).doubleValue());
            	rvh.setResidualValuePercentage(((Double)residValue.get(1)).doubleValue());
            	rvh.setCalculationBasis(3);
            }

            pdResidualValueHistory.create(rvh);


            // Type 6 stores the theoretical percentage truncated to a whole number and
            // recalculates the amount. Type 5 copies the values from the history as they are. The
            // item is reloaded before each store.
            if (transactionType == 6)
            {
                pdUniqueItem.load(uniqueItem);
                uniqueItem.setResidualValue((long)history.getTheoreticalPercentage());
                uniqueItem.setReplacementPrice(replacementPrice);
                uniqueItem.setResidualValueAmount(calculatedPercentage * replacementPrice / 100);
                pdUniqueItem.store(uniqueItem);
            }
            else if (transactionType == 5)
            {
                pdUniqueItem.load(uniqueItem);
                uniqueItem.setResidualValue(history.getTheoreticalPercentage());
                uniqueItem.setReplacementPrice(history.getResidualValue());
                uniqueItem.setResidualValueAmount(history.getAmount());
                pdUniqueItem.store(uniqueItem);
            }
        }
    }

    // processScanWithinTrans with input parameters for cleanroom
    public ArrayList processScanWithinTrans(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber, long inscanlDate, long qualityTestType_ID, long pickListID,
                                            long outscanDate, long outgoingRouteID, long outgoingRouteDate, long outgoingStopId, CleanroomBatch cleanroomBatch, String container, double productWeight, long sterilizationDate, long dpForPool, long deliveryLoadID)
        throws ServerArchipelException, ScanException
    {
        // The two -1 arguments are passed as fixed values. Long dates are converted to dates
        // before the call.
        ArrayList printQueuesToReturn = getScanProcedures().processScan(uiID, scanFlags, scantype, accept, cleanroomBatchNumber, ABSUtil.fromLongToDate(inscanlDate), qualityTestType_ID, pickListID, 
            -1, -1, ABSUtil.fromLongToDate(outscanDate), outgoingRouteID, ABSUtil.fromLongToDate(outgoingRouteDate), outgoingStopId, cleanroomBatch, container, productWeight, sterilizationDate, dpForPool, deliveryLoadID);
        return printQueuesToReturn;
    }
    
    /**
     * The sequence name is built from the current business unit code and the package type. The
     * value is left-padded with '0' to the configured length.
     */
    public String generateIdCode(int packageType) throws ServerArchipelException
    {
        String seqName = "SEQ_UNIQUEITEM_" + getSession().getCurrentBusinessUnit().getCode()+ "_" + String.valueOf(packageType);
        UniqueIdConfiguration configuration = pdUniqueIdConfiguration.getGenerateConfiguration(packageType);
        
        try
        {
            return ABSUtil.LeftPad(pdUniqueItem.getStringSequenceNextVal(seqName), configuration.getLength(), '0');
        }
        catch (SequenceNotFound snf)
        {
            ExceptionHandlerServer.handle(snf,getResourceBundle().getString("msgConfigurationNotExist"));
        }
        catch (NullPointerException e)
        {
            ExceptionHandlerServer.handle(e,getResourceBundle().getString("msgConfigurationNotExist"));
        }
        catch (SeqNextValFailure snvf)
        {
            ExceptionHandlerServer.handle(snvf,getResourceBundle().getString("msgMaxCodeReached"));
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        // Reached only if the exception handler returns without throwing.
        return "";
    }
    
    public LabelPrinter getConfiguredLabelPrinter(long labelLayoutID, long workStationID) throws ServerArchipelException
    {
        return pdLabelPrinter.getConfiguredLabelPrinter(labelLayoutID, workStationID);
    }
    
    public void ragUniqueItemOnTrans(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage, double calculatedPercentage, int normLifeTime, RagReason ragReason, ReasonCode reasonCode, QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans, ProductListPerCustomer plpc, int action) throws ServerArchipelException
    {
        // Uses -1 for both the work order replacement ID and the transaction type.
        ragUniqueItemOnTrans(uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime, ragReason, reasonCode, prevQuality, scanFlags, createWearerGarmBudgetTrans, plpc, action, -1, -1);
    }
    
    public void ragUniqueItemOnTrans(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage, double calculatedPercentage, int normLifeTime, RagReason ragReason, ReasonCode reasonCode, QualityGrade prevQuality, ArrayList scanFlags, boolean createWearerGarmBudgetTrans, ProductListPerCustomer plpc, int action, long workOrderReplacementID, int transactionType) throws ServerArchipelException
    {
        // All emblems are detached before the item is ragged.
        if ((uniqueitem.getAllEmblems() != null) && (uniqueitem.getAllEmblems().size() > 0))
        {
            Iterator it = uniqueitem.getAllEmblems().iterator();
            while(it.hasNext())
            {
                UniqueItemEmblem uie = (UniqueItemEmblem)it.next();
                detachUniqueEmblem(uniqueitem, uie, ragReason);
            }
        }
        getScanProcedures().ragUniqueItem(true, false, uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime, ragReason, prevQuality, scanFlags, reasonCode, -1, createWearerGarmBudgetTrans, plpc, action, workOrderReplacementID, transactionType);
    }    
  
}
