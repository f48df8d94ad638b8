package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ShipmentProcedures;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Modification;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWearerTempAssignment;
import obvatia.dal.ors.IPDCleanroomBatchContent;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDDeliveryLoad;
import obvatia.dal.scan.IPDDeliveryLoadDetail;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.dto.scan.DTODeliveryLotMonitor;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Scan-related facade: each public method either delegates to a data-access component or to a
 * process bean fetched through Main.getBean. Transaction behaviour is set per method with
 * AbsTransactional, so check the annotation before moving logic between methods.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr
{
    private transient IPDUniqueItem pdUniqueItem;
    
    private transient IPDRaggedItem pdRaggedItem;
    
    private transient IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    
    private transient IPDDeliveryScan pdDeliveryScan;
    
    private transient IPDAutomaticFlag pdAutomaticFlag;
    
    private transient IPDProductListPerCustomer pdProductListPerCustomer;
    
    private transient IPDQualityGrade pdQualityGrade;
    
    private transient IPDRouteControl pdRouteControl;
    
    private transient IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
    
    private transient IPDCleanroomBatchContent pdCleanroombatchContent;
    
    private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    
    private transient IPDDeliveryLoad pdDeliveryLoad;
    
    private transient IPDWearerTempAssignment pdWearerTempAssignment;
    
    private transient IPDDeliveryLoadDetail pdDeliveryLoadDetail;
    
    /* 
     *  Use this variant of receiveItemIntoStock(...) when more Id codes need to be moved at the same time
     */
    public ArrayList<MultiReadDirectIssuePoolBatchContents> receiveItemIntoStockMultiRead(
            boolean forUnique, boolean isGenerate, List<String> primaryIDList,
            long uniqueItemID, long stockRoomID, long productID,
            long sizeDefinitionID, long qualityGradeID, int ageInWeeks,
            int noOfWashes, long reasonCodeID, boolean customerOwned,
            long customerRelatedID, ArrayList stockRoomLocations, ArrayList quantities,
            boolean isTemporaryID,
            Modification modification1, Modification modification2,
            Modification modification3, LabelLayout labelLayout,
            long stockTransferHeaderID, boolean isUpdatingTransferStock, String lotNumber,
            long stockTransferLineID,
            boolean undoPickAndReturnToStock,
            boolean isOverAllUniqueID, boolean validate) throws ServerArchipelException
    {
        // when only validating, the movements are made and then rolled back at the end
        
        QualityGrade quality = new QualityGrade(qualityGradeID);
        // The quality grade must be fully loaded before it is passed on, because the transaction
        // type is derived from it.
        pdQualityGrade.loadInfo(quality);
        // The transaction type is resolved once for the whole list, so every ID code in one call
        // is received with the same type.
        long transType = stockRoomService.findTransactionType(undoPickAndReturnToStock, quality);
        ArrayList<MultiReadDirectIssuePoolBatchContents> result = new ArrayList<>();
        for (String primaryID : primaryIDList)
        {
            // The result entry is added before the try block, so every input ID code gets exactly
            // one entry, including codes that later fail. Duplicate codes in the input produce
            // duplicate entries. An empty list returns an empty result.
            MultiReadDirectIssuePoolBatchContents cont = new MultiReadDirectIssuePoolBatchContents();
            cont.setIDCode(primaryID);
            // Starts as valid. The checks below only switch it to false, so an entry stays valid
            // unless a check fails.
            cont.setValidatedOK(true);
            result.add(cont);

            try
            {
                // A positive line ID selects the transfer-stock acceptance checks. A zero or
                // negative ID only checks global uniqueness, and only when isOverAllUniqueID is
                // set.
                if (stockTransferLineID > 0) // checks from accepting Transfer Stock UI
                {
                    if (isOverAllUniqueID)
                    {
                        scanService.validateIDCodeForTransferStock(stockTransferHeaderID, primaryID, cont);
                    } else
                    {
                        StockTransferHeader sth = getStockTransferHeader(stockTransferHeaderID);
                        // If the transfer targets the current business unit, the shared transfer
                        // validation applies. Otherwise the item is checked against the source
                        // business unit.
                        if (sth.getTargetBusinessUnit().getID() == getSession().getCurrentBusinessUnit().getID())
                        {
                            scanService.validateIDCodeForTransferStock(stockTransferHeaderID, primaryID, cont);
                        } else
                        {
                            BusinessUnit sourceBU = sth.getSourceBusinessUnit();

                            if (uniqueItemExists(primaryID, sourceBU.getID(), false))
                            {
                                UniqueItem ui = getUniqueItemByIDCode(sourceBU.getID(), primaryID);
                                Status status = genericLoad(ui.getStatus().getID(), Status.class);
                                // These three checks are independent. When several fail, the later
                                // message overwrites the earlier one, so only the last failing
                                // reason is reported.
                                if (!"35".equals(status.getCode())) // only items already sent should be accepted
                                {
                                    cont.setValidatedOK(false);
                                    cont.setErrorMessage("msgUniqueItemNotAccepted");
                                }
                                if (isCreatedStockTransferUniqueItem(stockTransferHeaderID, primaryID, true))
                                {
                                    cont.setValidatedOK(false);
                                    cont.setErrorMessage("msgUniqueItemNotAccepted");
                                }
                                // This rejects the item if the same ID code already exists in the
                                // receiving business unit.
                                if (uniqueItemExists(primaryID, getSession().getCurrentBusinessUnit().getID(), false))
                                {
                                    cont.setValidatedOK(false);
                                    cont.setErrorMessage("msgUniqueItemsNotAcceptedBU1");
                                }
                            } else
                            {
                                // This branch is reached when the ID code is not found in the
                                // source business unit.
                                cont.setValidatedOK(false);
                                cont.setErrorMessage("msgIDCodeAlreadyExists");
                            }
                        }
                    }
                } else
                {
                    if (isOverAllUniqueID)
                        if (existsUniqueItem(-1l, primaryID, false))
                        {
                            cont.setValidatedOK(false);
                            cont.setErrorMessage("msgIDCodeAlreadyExists");
                        }
                }

                // Only entries that passed every check are received. Failed entries keep their
                // error message and cause no movement.
                if (cont.isValidatedOK()) // will make movements
                {
                    // The second-to-last positional argument is !validate, so a validation-only
                    // call passes false here. Many arguments are fixed constants, so keep their
                    // order in step with the callee's signature.
                    stockRoomService.receiveItemIntoStock(forUnique, isGenerate, primaryID,
                            uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID,
                            ageInWeeks, noOfWashes, reasonCodeID, customerOwned,
                            customerRelatedID, stockRoomLocations, quantities, isTemporaryID,
                            modification1, modification2, modification3, labelLayout,
                            stockTransferHeaderID, isUpdatingTransferStock, null, true, 0l, 0l, 0d, transType, 0l,
                            false, lotNumber, stockTransferLineID, null, null, !validate, null);
                    // This reasserts success after the receive call returned without throwing.
                    cont.setValidatedOK(true);
                }
            } catch (Exception e)
            {
                // Any exception affects only the current ID code. It is marked failed with a
                // generic message and only logged, and the loop goes on with the next code.
                cont.setValidatedOK(false);
                cont.setErrorMessage("msgCannot_receive_item_s_");
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
        if (validate)
        {
            // In validation mode, the rollback undoes the movements for every ID code in this
            // call, including those made by earlier successful entries. The caller only gets the
            // per-code results.
            Transaction.rollback(); // cancel all changes
        }
        return result;
    }    
    
     /**
     * Handles Quick Scan logic in Deposit process
     *
     * @throws ScanException
     */
    @AbsTransactional(throwToCaller = ScanException.class)
    public UniqueORPack getUniqueORPackForDepositQuickScan(String idCode) throws ServerArchipelException, ScanException
    {
      ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
      return shipmentProcedures.getUniqueORPackForDepositQuickScan(idCode); 
    }
    
    public boolean existsOutscanRecordForCurrentBatch(long cleanroomBatchID,long uniqueItemID)throws ServerArchipelException
    {
        return pdCleanroombatchContent.existsOutscanRecordForCurrentBatch(cleanroomBatchID,uniqueItemID);
    }
    
    public int getIDCodeConfigurationTypeForProduct(String IDCode, long businessUnitID) throws ServerArchipelException
    {
        UniqueIdConfiguration uniqueIdConfiguration = pdUniqueIdConfiguration.
                getMatchedConfigurationForIDCode(businessUnitID, 1, IDCode);
        
        // Returns -1 when no configuration matches the ID code for the business unit.
        return uniqueIdConfiguration != null?uniqueIdConfiguration.getType():-1;
    }
    
    public boolean existsDeliveryScanForChildCustomerPackingNotes(long customerPackingNoteID, int scanLevel) throws ServerArchipelException
    {
        return pdDeliveryScan.existsDeliveryScanForChildCustomerPackingNotes(customerPackingNoteID, scanLevel);
    }
    
    public boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long packingNoteID, String IDCode) throws ServerArchipelException
    {
        return pdDeliveryScan.existsDeliveryScanForPackingNoteAndUniqueItem(packingNoteID, IDCode);
    }
    
    public ArrayList<UniqueItemPool> getUniqueItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException
    {
        return pdUniqueItem.getUniqueItemsPerFabricCharge(fabricChargeID);
    }
    
    public ArrayList<RaggedItem> getRaggedItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException
    {
        return pdRaggedItem.getRaggedItemsPerFabricCharge(fabricChargeID);
    }
    
    public long[] checkFabricChargesForIssue(long productID, long stockroomID) throws ServerArchipelException
    {
        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        return scanProcedures.checkFabricChargesForIssue(productID, stockroomID);
    }
    
    /**
     * This method commits on completion, so the flag changes persist even if the caller's work
     * later fails.
     */
    @AbsTransactional(doCommit = true)
    public void putOrRemoveFlagForUniqueItemsPerFabricCharge(ArrayList<UniqueItemPool> uniqueItems, long flagID, String freeText, boolean putFlag)
        throws ServerArchipelException
    {
        scanService.putOrRemoveFlagForUniqueItemsPerFabricCharge(uniqueItems, flagID, freeText, putFlag);
    } 
    
     public boolean hasAutoFlagForRepairWEB(long unqiueID) throws ServerArchipelException
     {
         return pdAutomaticFlag.hasAutoFlagForRepairWEB(unqiueID);
     }
     
     public boolean existsAutoFlagForRepairWEB() throws ServerArchipelException
     {
         return pdAutomaticFlag.existsAutoFlagForRepairWEB();
     }
     
     /**
      * This method commits on completion.
      */
     @AbsTransactional(doCommit = true)
     public void storeAutoFlagForRepairWEB(long uniqueID, String remark) throws ServerArchipelException
     {
         pdAutomaticFlag.storeAutoFlagForRepairWEB(uniqueID, remark);
     }
     
    public ArrayList<DTODeliveryScan> getAllNotProcessedDeliveryScans(int tableType, SelectionCriteria sc) throws ServerArchipelException
    {
        return pdDeliveryScan.getAllNotProcessedDeliveryScans(tableType, sc);
    }
    
    public ArrayList<DTODeliveryScan> getAllNotProcessedProducts(int tabNumber, SelectionCriteria sc) throws ServerArchipelException
    {
        return pdDeliveryScan.getAllNotProcessedProducts(tabNumber, sc);
    }
    
    @AbsTransactional(doCommit = true)
    public void processAssignFlag(Flag flag, String freeText,
        List<UniqueItem> uniqueItemsToBeFlagged, CleanroomBatch cleanroomBatch) throws ServerArchipelException
    {
        scanService.processAssignFlag(flag, freeText,
                    uniqueItemsToBeFlagged, cleanroomBatch);
    }   
    
    /**
     * This method commits on completion, so the deletion is not tied to any caller transaction.
     */
    @AbsTransactional(doCommit = true)
    public void deleteDuplicateNotProcessedDeliveryScans(long businessUnitId) throws ServerArchipelException
    {
        pdDeliveryScan.deleteDuplicateNotProcessedDeliveryScans(businessUnitId);
    }
    
    /**
     * This method commits its own changes. clearUniqueItemModifications relies on that to persist
     * each item separately.
     */
    @AbsTransactional(doCommit = true)
    public void updateUniqueItemModifications(UniqueItem ui) throws ServerArchipelException
    {
        pdUniqueItem.storeAllModifications(ui);
    }
    
    /**
     * SUPPORTS joins a caller transaction if there is one, but does not start one itself. The
     * per-item commits come from the called method.
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void clearUniqueItemModifications(List<UniqueItem> uiList) throws ServerArchipelException
    {
        for (UniqueItem ui : uiList)
        {
            // Clears all modifications of the item in memory before the store call writes that
            // state.
            ui.setAllUniqueItemModifications(null);
            // This is called through self(this) rather than directly, so the call passes through
            // the proxy and the committing annotation on updateUniqueItemModifications applies. A
            // direct call would bypass it. If an item fails, the items already processed stay
            // committed.
            self(this).updateUniqueItemModifications(ui);
            // all changes must be committed immediately
        }
    }
    
    public ProductListPerCustomer getProductListPerCustomer(long dateL, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,int billingMethod,
        boolean bLoadInfo, boolean useSizeStar, boolean exactMatchOnStartDate,boolean checkFutureActive, boolean loadDeliveryDays) throws ServerArchipelException
    {
        
        // The date arrives as a long and is converted to a Date before the lookup. All flags are
        // passed through unchanged.
        return pdProductListPerCustomer.getProductListPerCustomer(
            ABSUtil.fromLongToDate(dateL), customerID, productID, sizeDefinitionID, 
            finishingMethodID,billingMethod, bLoadInfo, useSizeStar, exactMatchOnStartDate, checkFutureActive, loadDeliveryDays);
        
    }
    
    
    /**
     * A ScanException from the return-to-stock process is passed to the caller unchanged.
     */
    @AbsTransactional(throwToCaller = ScanException.class)
    public DTOUniqueItemReturnToStock getUniqueItemForReturnToStockInBatch(long stockroomID,String idCodeStr,
            boolean returnToStock) throws ServerArchipelException, ScanException {
       return Main.getBean(ReturnToStockOrRagProcess.class).
               getUniqueItemForReturnToStockInBatch(stockroomID,idCodeStr, returnToStock);
    }
    
    @AbsTransactional(throwToCaller = ScanException.class)
    public void validateUIForReturnToStockOrRag(UniqueItem uniqueitem,int action, boolean returnToStock) throws ServerArchipelException, ScanException {
      Main.getBean(ReturnToStockOrRagProcess.class).
              validateUIForReturnToStockOrRag(uniqueitem,action, returnToStock);
    }
    
    public int getNoScannedBundles(long multiScanBatchID) throws ServerArchipelException
    {
        return pdMultiReadScanBatchContents.getNoScannedBundles(multiScanBatchID);
    }
    
    public DTORouteDeliveryDateInfo getDeliveryScanForUniqueItem(String IDCode) throws ServerArchipelException
    {
        return pdDeliveryScan.getDeliveryScanForUniqueItem(IDCode);
    }

    public ProductListPerDistributionPoint getPLPD(long distributionPointID, long productID, long sizeDefinitionID, long fmID) throws ServerArchipelException
    {
        return pdProductListPerDistributionPoint.getPLPD(distributionPointID, productID, sizeDefinitionID, fmID);
    }

    /**
     * This method commits on completion, so a label that has been issued stays recorded even if
     * the caller's later steps fail.
     */
    @AbsTransactional(doCommit = true)
    public String getNewStackLabel() throws ServerArchipelException
    {
        return Main.getBean(StackCheckProcesses.class).getNewStackLabel();
    }

    public RouteReturnsPO getAndValidateUniqueItemForRouteReturnsScan(String idCode, long routeControlId) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).getAndValidateUniqueItemForScan(idCode, routeControlId);
    }

    public RouteReturnsPO getAndValidateSmartBarcodeForRouteReturnsScan(String idCode, long routeControlId) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).getAndValidateSmartBarcodeForScan(idCode, routeControlId);
    }

    /**
     * This and the following route-return methods commit on completion, so each scan step persists
     * on its own.
     */
    @AbsTransactional(doCommit = true)
    public RouteReturnsPO processUniqueItemForRouteReturnsScan(RouteReturnsPO routeReturnsPO, long routeControlId, boolean updateRouteControl) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).processUniqueItemForScan(routeReturnsPO, routeControlId, updateRouteControl);
    }

    @AbsTransactional(doCommit = true)
    public RouteReturnsPO validateAndBuildUIFromSmartBarcode(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).validateAndBuildUI(routeReturnsPO, routeControlId);
    }

    @AbsTransactional(doCommit = true)
    public RouteReturnsPO selectWearerInventoryProductAndBuildUIFromSmartBarcode(String idCode, RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException
    {
        // The idCode parameter is not passed on. Only the PO and the route control ID reach the
        // process.
        return Main.getBean(RouteReturnsProcedures.class).selectWearerInventoryProduct(routeReturnsPO, routeControlId);
    }

    @AbsTransactional(doCommit = true)
    public RouteReturnsPO selectWearerInventorySizeAndBuildUIFromSmartBarcode(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException
    {
        return Main.getBean(RouteReturnsProcedures.class).selectWearerInventorySizeAndProcessSmartBarcode(routeReturnsPO, routeControlId);
    }

    /**
     * SUPPORTS: the tag registration and the contents read run in the caller's transaction when
     * there is one.
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public MultiReadStackCheckStackGroupedContents doValidateScanStackCheck(MultiReadDTO multiReadDTO, boolean refreshUponRemovedItems) throws ServerArchipelException
    {
        // The scanned tags must be registered before the batch contents are read, or the grouped
        // contents would not include this scan. The error code is kept and attached to the
        // returned contents.
        int packingNoteErrorCode = registerScannedTagsForMultiRead(5, 3, multiReadDTO);
        MultiReadStackCheckStackGroupedContents multiReadStackCheckStackGroupedContents =
                                                   self(this).getBatchContentsForStackCheck(multiReadDTO.getBatch().getID(), multiReadDTO.getBatch().getSubatch(), !refreshUponRemovedItems);
        multiReadStackCheckStackGroupedContents.setPackingNoteErrorCode(packingNoteErrorCode);
        return multiReadStackCheckStackGroupedContents;
    }

    public ArrayList<DeliveryLoad> getDeliveryLoadCodesInProgress(long deliveryDate) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryLoadCodesInProgress(deliveryDate);
    }
    
    public ArrayList<String> getDeliveryLoadSequenceNumberInProgress(long deliveryDate, String deliveryLotCode) throws ServerArchipelException
      {
          return pdDeliveryLoad.getDeliveryLoadSequenceNumberInProgress(deliveryDate, deliveryLotCode);
      }

    public boolean existsOpenLot(long deliverydate, long deliverypointID, long wearerInventoryID) throws ServerArchipelException
    {
        return pdDeliveryLoad.existsOpenLot(deliverydate, deliverypointID, wearerInventoryID);
    }

    public WearerTempAssignment getWearerTempAssignment(long uniqueItemID) throws ServerArchipelException
    {
        return pdWearerTempAssignment.getWearerTempAssignment(uniqueItemID);
    }

    public WearerTempAssignment getWearerTempAssignmentDetailsForLastUser(long uniqueItemID) throws ServerArchipelException
    {
        return pdWearerTempAssignment.getWearerTempAssignmentDetailsForLastUser(uniqueItemID);
    }

    /**
     * This method commits the return status immediately.
     */
    @AbsTransactional(doCommit = true)
    public void updateRouteControlReturnStatus(long routeControlID, int returnStatus) throws ServerArchipelException
    {
        pdRouteControl.updateRouteControlReturnStatus(routeControlID, returnStatus);
    }
    
    public ArrayList<UniqueItem> getPoolGarmentsPerWearer(SelectionCriteria sc) throws ServerArchipelException
    {
        return pdUniqueItem.dynamicGetCollectionUniquePool(sc);
    }

    public List<DeliveryLoadDetail> getDeliveryLots(String idCode, long deliveryDate, String lotNr, String sequenceNr) throws ServerArchipelException
    {
        return pdDeliveryLoadDetail.getDeliveryLots(idCode, deliveryDate, lotNr, sequenceNr);
    }
    
    /**
     * This method commits immediately, so a closed lot stays closed regardless of what the caller
     * does afterwards.
     */
    @AbsTransactional(doCommit = true)
    public void closeLot(long deliveryLoadID) throws ServerArchipelException
    {
        pdDeliveryLoad.closeLot(deliveryLoadID);
    }
    
    public ArrayList<DeliveryScan> getDeliveryScansForUniqueItemDeliveryLoad(long deliveryLoadID) throws ServerArchipelException
    {
        return pdDeliveryScan.getDeliveryScansForUniqueItemDeliveryLoad(deliveryLoadID);
    }

    public DeliveryLoadDetail getDeliveryLoadDetailForConfirmSortPosition(long deliveryLoadID, long uniqueItemID) throws ServerArchipelException
    {
        return pdDeliveryLoadDetail.getDeliveryLoadDetailForConfirmSortPosition(deliveryLoadID, uniqueItemID);
    }

    /**
     * This method has no committing annotation, so its effect depends on the class-level
     * transaction settings.
     */
    public void callInitializeDeliveryLoad(long deliveryLoadID) throws ServerArchipelException
    {
        pdDeliveryLoad.callInitializeDeliveryLoad(deliveryLoadID);
    }

    public List<DeliveryLoad> getDeliveryLotList(DTODeliveryLotMonitor dtoDeliveryLotMonitor) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryLotList(dtoDeliveryLotMonitor);
    }

    public ArrayList<Customer> getDeliveryLoadCustomers(long deliverydate) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryLoadCustomers(deliverydate);
    }

    public ArrayList<DeliveryPoint> getDeliveryPointsForCustomer(long deliverydate, long customerID) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryPointsForCustomer(deliverydate, customerID);
    }

    public ArrayList<DeliveryLoad> getDeliveryLoadCodes(long deliverydate, long customerID, long deliveryPointID) throws ServerArchipelException
    {
        return pdDeliveryLoad.getDeliveryLoadCodes(deliverydate, customerID, deliveryPointID);
    }

    public List<DeliveryLoadDetail> getDeliveryLoadDetails(long deliveryLoadID) throws ServerArchipelException
    {
        return pdDeliveryLoadDetail.getDeliveryLoadDetails(deliveryLoadID);
    }
}
