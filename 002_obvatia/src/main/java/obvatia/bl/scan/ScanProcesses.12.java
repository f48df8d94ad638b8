package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListGenerator;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.garment.PickListStockTransaction;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service @Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper
{

    /**
     *  Operations done for a Picking Scan:
     * <OL>
     * <LI> generate a StockTransaction (pooling or truck load pick list)
     * <LI> Delete from StockQuantity
     * <LI> Change UNIQUEITEM.Status and Stay to Picked
     * <LI> Add record in UNIQUEITEMFLAG
     * <LI> Add record in SCAN
     * <LI> Update the status of the PickList and its WorkOrders
     * </OL>
     *
     * @param uniqueItem the unique item being picked
     * @param scanFlags the flags selected for the scan
     * @param pickListID the pick list the item is picked for
     */
    private void processPickingScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, long pickListID) throws ServerArchipelException
    {

        PickList pickList = new PickList(pickListID);
        pdPickList.loadInfo(pickList);
        boolean hasModuleHTSSTOCKTRANSACTIONS = false;
        try {
            // Module lookup errors are only logged. The flag then stays false, and transactions
            // get a null marker instead of "C" or "U".
            hasModuleHTSSTOCKTRANSACTIONS = AppServer.getInstance().hasModule(plantProcess==null? this.getSession().getCurrentBusinessUnit().getPlant().getCode() :plantProcess.getPlant().getCode(), "HTSSTOCKTRANSACTIONS");
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }


        // A null modification list counts as no modifications.
        boolean hasModifications = uniqueItem.getAllUniqueItemModifications() != null
                && uniqueItem.getAllUniqueItemModifications().size() > 0;

        //stock type of the pick list line: with or without modifications
        int stockType = hasModifications? 3 : 2;

        // One timestamp is shared by status, stay and scan dates. The stock transactions each take
        // a fresh one.
        Timestamp currentTimestamp= new Timestamp(System.currentTimeMillis());
        Date currentDate=new Date( currentTimestamp.getTime());

        //Über StockDefinitionPerItem lesen
        //ohne zugehörigen Customer kommt -1 rein
        StockDefinitionPerItem sdi = (StockDefinitionPerItem) pdStockDefinitionPerItem.getStockDefinitionPerItem(pickList.getProcessingStockroom().getID(),
                                             uniqueItem.getProduct().getID(),
                                             uniqueItem.getSizeDefinition().getID(),
                                             uniqueItem.isCustomerOwned(),
                                             (uniqueItem.getRelatedCustomer()==null)? -1 : uniqueItem.getRelatedCustomer().getID());

        // This is checked before any store. The stockroom is loaded only to put its code into the
        // message.
        if (sdi == null) {
            pdStockRoom.loadInfo(pickList.getProcessingStockroom());
            throw new ServerArchipelException(res.getString("msg_Product_not_found") + " "
                                              + pickList.getProcessingStockroom().getCode() + ". " +
                                              res.getString("msg_please_add"));
        }
        //read the stockReservation...
        StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(sdi.getID(),
                                                                                  uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID());

        PickListLine pickListLine = pdPickListLine.getUnique(pickList.getID(), srg.getID(), stockType, true);

        PickListLineLocation pickListLineLocation = pdPickListLineLocation.getUnique(pickListLine.getID(), uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(), true);

        // This runs before anything is stored, so a missing location leaves no partial counts.
        if (pickListLineLocation == null) {
            throw new ServerArchipelException ("Cannot find related PickListLocation record!");
        }
        pickListLineLocation.setQtyPicked(pickListLineLocation.getQtyPicked()+1);
        pdPickListLineLocation.store(pickListLineLocation);

        pickListLine.setQtyPicked(pickListLine.getQtyPicked() + 1);
        // The test uses >= so an over-pick still confirms the line.
        if (pickListLine.getQtyPicked() >= pickListLine.getQtyToPick()) {
            pickListLine.setConfirmedCompletely(true);
        }
        pdPickListLine.store(pickListLine);

        //delete the one item from stockQuantity
        try {
            //read
            StockQuantity sq = new StockQuantity();
            sq.setStockReservationPerGrade(srg);
            sq.setStockRoomLocation(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
            pdStockQuantity.loadInfo(sq);
            if (hasModifications)
                sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() - 1);
            else
                sq.setQtyUnique(sq.getQtyUnique() - 1);
            pdStockQuantity.store(sq);
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex,"Cannot update StockQuantity!");
        }

        //set ReasonCode
        String reasonCode = null;
        // If the setting cannot be read, the error is reported and the reason code stays null. If
        // the id lookup fails, reasonCodeID stays -1, and that value then reaches the
        // StockTransaction and the Scan.
        try {
            reasonCode = AppServer.getInstance()
                                   .getStringSettingValue((plantProcess==null)?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "REASONCODEFORPICKING");
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"), res.getString("Error_getting1") + " " +
                            "REASONCODEFORPICKING" + " " + res.getString("systemsetting_"), false, true);
            reasonCode = null;
        }

        long reasonCodeID = -1;
        try {
            reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        // Origins 1 and 2 are handled separately. Any other origin, or origin 2 without a route
        // control, writes no StockTransaction and no PickListStockTransaction, yet the item is
        // still picked.
        if (pickList.getOrigin() == 1) {
            //store StockTransaction
            long stockTransactionID = stockRoomService.createOrStoreStockTransaction(pickListLine.getStockReservationPerGrade().getID(),
                                                 reasonCodeID,
                                                 1, //qty

                                                 true,  //decrease
                                                 410L,
                                                 false, // plus material usage
                                                 currentDate,
                                                 new Timestamp(System.currentTimeMillis()),
                                                 pickListLineLocation.getStockRoomLocation().getID(),
                                                 -1, //vendorLink
                                                 4,
                                                 pickList.getPicklistNumber(),
                                                 hasModuleHTSSTOCKTRANSACTIONS? "C" : null,
                                                 0, 0.0, //usage Qty and price
                                                 uniqueItem.getID(),
                                                 -1, "" //no supplier link
                                                 );
            //update transaction link type and link ids
            pdStockTransaction.updateStockTransaction(stockTransactionID, 410L, pickListLine.getStockReservationPerGrade().getID(), pickList.getPicklistNumber(), 4);
            //store PickListStockTransaction
            PickListStockTransaction pickListStockTransaction = new PickListStockTransaction();
            pickListStockTransaction.setPickListLine(pickListLine);
            pickListStockTransaction.setStockTransaction(new StockTransaction(stockTransactionID));
            pickListStockTransaction.setQuantity(1);
            pdPickListStockTransaction.create(pickListStockTransaction);
          }

          if (pickList.getOrigin() == 2
                  && pickList.getRouteControl() != null) {
                // A result of -1 or below skips adding the item to the truck location, but the
                // truck transaction is still attempted.
                long stockRoomLocationID = pdTruck.getStockRoomLocationFromTruck(pickList.getRouteControl().getID());

                //update stockQuantity
                if (stockRoomLocationID > -1) {
                  try {
                      new StockQuantity();
                      stockRoomService.createOrStoreStockQuantity(srg.getID(), stockRoomLocationID, 1, !hasModifications);
                  }
                  catch (Exception ex) {
                      ExceptionHandlerServer.handle(ex,"Cannot update StockQuantity!");
                  }
                }

                long transactionTypeID = -1;
                // Every grade yields one of the two types, so in practice only a missing reason
                // code can skip the transaction below.
                if (srg.getQualityGrade().isNewGarment())
                    transactionTypeID = 405L;

                else
                    transactionTypeID = 406L;

                long reasonCodeIDTruck = -1;
                String code = null;
                try {
                    // This uses the session plant even when plantProcess is set, unlike the
                    // picking reason code above. A failure here aborts the scan, although pick
                    // quantities and stock quantity were already stored by then.
                    code = AppServer.getInstance().
                                     getStringSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(), "REASONCODEFORTRUCKLOAD");
                }
                catch (Exception ex) {
                    String errMsg = "Error when determine reasoncode based on REASONCODEFORTRUCKLOAD system setting for plant " + this.getSession().getCurrentBusinessUnit().getPlant().getCode() + ", please check!";
                    throw new ServerArchipelException(errMsg);
                }

                // A null setting leaves the id at -1. Then no truck StockTransaction is written
                // and the gap is only logged.
                try {
                    if (code != null)
                        reasonCodeIDTruck = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", code);
                }
                catch (Exception ex) {
                    ExceptionHandlerServer.handle(ex);
                }

                //store StockTransaction
                if (transactionTypeID > -1 && reasonCodeIDTruck > -1) {
                    long stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(),
                            reasonCodeIDTruck,
                            1, //qty
                            true, //decrease
                            transactionTypeID,
                            false, // plus material usage
                            currentDate,
                            new Timestamp(System.currentTimeMillis()),
                            pickListLineLocation.getStockRoomLocation().getID(),
                            -1, //vendorLink
                            5,
                            pickList.getPicklistNumber(),
                            hasModuleHTSSTOCKTRANSACTIONS? "U" : null,
                            0,
                            0.0, //usage Qty and price
                            uniqueItem.getID(),
                            -1, "" //no supplier link
                            );

                    //update transaction link type and link ids
                    pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, srg.getID(), pickList.getPicklistNumber(), 5);

                    //store PickListStockTransaction
                    PickListStockTransaction pickListStockTransaction = new PickListStockTransaction();
                    pickListStockTransaction.setPickListLine(pickListLine);
                    pickListStockTransaction.setStockTransaction(new StockTransaction(stockTransactionID));
                    pickListStockTransaction.setQuantity(1);
                    pdPickListStockTransaction.create(pickListStockTransaction);
                }
                else {
                    logger.error(
                            "Error on creating StockTransaction: " +
                            (transactionTypeID == -1 ? " Transaction type not found " : "") +
                            (reasonCodeIDTruck == -1 ?
                             " reasonCode based on REASONCODEFORTRUCKLOAD system setting not found" :
                             ""));

                }

            }

        //update stockReservation
        if (hasModifications)
            srg.setQtyUniqueWithModifReserved(srg.getQtyUniqueWithModifReserved() - 1);
        else
            srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - 1);
        pdStockReservationPerGrade.store(srg);

        //update UniqueItem

        long statusIDPicked = AppServer.getInstance().getStatusID("UI", "25",getSession().getLocale());
        long stayIDPicked = AppServer.getInstance().getStayID(1,11,getSession().getLocale());
        // The previous status and stay must be copied before they are overwritten.
        uniqueItem.setPrevStatus(uniqueItem.getStatus());
        uniqueItem.setStatus(new Status(statusIDPicked));
        uniqueItem.setStatusChangeDate(currentTimestamp);
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStay(new Stay(stayIDPicked));
        uniqueItem.setStayChangeDate(currentTimestamp);
        // Picking takes the item out of the pool and resets its rent start.
        uniqueItem.setPoolItem(0); // not from pool any more
        uniqueItem.setStartRentFrom(0);
        uniqueItem.setLastScanDate(currentTimestamp);
        uniqueItem.setItemInfoUpdateDate(currentDate);

        pdUniqueItem.store(uniqueItem);

        //store Scan
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 410L);
        scan.setSecondaryID(null);
        // The customer link is set only when the item has a related customer. Otherwise it is
        // null.
        scan.setCustomerLink((uniqueItem.getRelatedCustomer() == null) ? null :
                             new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
        scan.setWearerEmploymentLink(null);
        scan.setDistributionPointLink(null);
        scan.setWearerEmploymentLink(null);
        scan.setIssueDate(null);
        scan.setDaysLate(0);
        scan.setReasonCode(new ReasonCode(reasonCodeID));
        scan.setRoute(null);
        pdScan.create(scan);

        //store UNIQUEITEMFLAG
        getFlagsForMultipleDialogs();
        updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("PickingScan"));
        pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

        // update Status of WorkOrder and of PickList
        int noOfWorkOrdersUpdated = 0;

        // The count is read after this line's picked quantity and confirmed flag were stored
        // above. The extra test still treats the pick list as done when exactly one line is
        // reported open and that line is the one just completed.
        int no_ofPLLnotConfirmed= pdPickList.isPickListCompletelyConfirmed(pickList.getID());
        // the current line counts as confirmed once all of its quantity is picked
        boolean pickListIsConfirmed = no_ofPLLnotConfirmed == 0 || (no_ofPLLnotConfirmed == 1 && pickListLine.getQtyPicked() >= pickListLine.getQtyToPick());

        // A partial pick list gets the in-progress status. Work orders, pick user and completion
        // date are touched only once every line is confirmed.
        if (!pickListIsConfirmed) {
            // update status of PickList to „In-Bearbeitung“
            long statusIDPickListInProgress = AppServer.getInstance().getStatusID("PL", "20", getSession().getLocale());

            pickList.setStatus(new Status(statusIDPickListInProgress));
            pdPickList.store(pickList);
        }
        else {
            // confirm the associated work orders
            noOfWorkOrdersUpdated = pdWorkOrder.confirmWorkOrderForPickListLine(pickListID,pickList.getOrigin());

            //update status of PickList to „Erledigt“
            long statusIDPickListConfirmed = AppServer.getInstance().getStatusID("PL", "30", getSession().getLocale());

            pickList.setStatus(new Status(statusIDPickListConfirmed));
            pickList.setPickUser(getSession().getSysUserProfile());
            pickList.setCompletionDate(currentDate);
            pdPickList.store(pickList);

        }

        //update work order line reservations (for mountingOrder)
        PickListGenerator pickListGenerator = Main.getBean(PickListGenerator.class);
        // This runs whether or not the pick list is now confirmed, and it is passed the line just
        // picked.
        pickListGenerator.updateWorkOrderLineReservationsForMountingOrder(pickList.getID(), 1,
                                                                   true, pickListLine.getID());

    }

}
