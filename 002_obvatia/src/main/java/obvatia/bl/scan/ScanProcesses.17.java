package obvatia.bl.scan;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so session and scan state are not
 * shared between callers.
 */
@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

    /**
     * Processes CGP CleanSortScan scan
     *
     * @param uiID
     * @param scantype                   - one of the scantypes.
     * @param scanFlags                  - flags that are not under control of option definitions (so-called ScanFlags,
     *                                   i.e. regular and cost flags)
     * @param currentBatchID
     * @param cgpBatchContentsUniqueItem
     * @return a SortBox in which uniqueitem has been placed.
     */
    public CGPSortBox processCGPCleanSortScan(
            long uiID,
            int scantype,
            ArrayList scanFlags,
            long currentBatchID,
            CGPBatchContents cgpBatchContentsUniqueItem
    ) throws ServerArchipelException, ScanException {
        int boxNumber = -1;
        try {
            UniqueItem uniqueItem = getCurrentUniqueItem(uiID);
            if ( uniqueItem == null && getSession().isReconnected() ) {
                throw new ScanException( res.getString( "msgReconnectedTo" ) + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString( "msgScanAgain" ) );
            }
            ArrayList allFlags = pdUniqueItemFlag.loadAll( uiID, true );
            uniqueItem.setAllUniqueItemFlags( allFlags );
            long stayIDSorted = AppServer.getInstance().getStayID( 1, 34, getSession().getLocale() );

            // A rescan of an item already in the sorted stay returns its existing box and writes
            // nothing. If no box is linked, the scan is processed again as new.
            if ( uniqueItem.getStay().getID() == stayIDSorted ) {
                // if the uniqueitem is already in sorted(CGP) stay, return the box where it is, and do not update anything
                CGPSortBox sb = pdCGPSortBox.getSortBoxForUniqueItem( uniqueItem.getID() );
                if ( sb != null ) {
                    return sb;
                }
            }
            HashMap uniqueItemUpdatableFields = new HashMap();
            // The route-plan record is only considered when no plant process is set.
            boolean scanByRoute = plantProcess == null ? isScanByRoute() : false;
            Timestamp timestamp = new Timestamp( System.currentTimeMillis() );
            //Collect updatable fields
            uniqueItem.setPrevStay( uniqueItem.getStay()); // sets current stay to previous stay
            uniqueItemUpdatableFields.put( "PrevStay_ID", uniqueItem.getPrevStay().getID() );
            uniqueItem.setStay(new Stay(stayIDSorted));
            uniqueItemUpdatableFields.put("Stay_ID", stayIDSorted);
            uniqueItem.setStayChangeDate(timestamp);
            uniqueItemUpdatableFields.put("StayChangeDate", uniqueItem.getStayChangeDate());
            uniqueItem.setLastScanDate(timestamp);
            uniqueItemUpdatableFields.put("LastScanDate", uniqueItem.getLastScanDate());
            uniqueItem.setBatchNumber( String.valueOf(currentBatchID) );
            uniqueItemUpdatableFields.put("BatchNumber", uniqueItem.getBatchNumber());
            uniqueItem.setPlannedDeliveryDate( cgpBatchContentsUniqueItem.getDeliveryDate() );
            uniqueItemUpdatableFields.put("PlannedDeliveryDate", uniqueItem.getPlannedDeliveryDate());

            // Only the columns in the map are written. Other in-memory changes to the item are not
            // saved here.
            helperService.updateColumns( "UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), uniqueItemUpdatableFields );
            // This runs before the "OutScan" options are read on the next line.
            getFlagsForMultipleDialogs();
            updateFlagsList( uniqueItem, scanFlags, flagOptionsPerDialog.get( "OutScan" ), true );
            pdUniqueItemFlag.storeAll( uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags() );

            if ( scanByRoute ) {
                if ( uniqueItem.getUniqueItemRoute() == null ) {
                    // The route record shares the unique item's ID. It is created when absent and
                    // stored otherwise.
                    UniqueItemRoute uir = new UniqueItemRoute( uniqueItem.getID() );
                    uniqueItem.setUniqueItemRoute( uir );
                    uniqueItem.getUniqueItemRoute().setID( uniqueItem.getID() );
                    uniqueItem.getUniqueItemRoute().setPlannedOutRoute( cgpBatchContentsUniqueItem.getRoute() );
                    uniqueItem.getUniqueItemRoute().setPlannedOutDate( cgpBatchContentsUniqueItem.getDeliveryDate() );
                    pdUniqueItemRoute.create( uniqueItem.getUniqueItemRoute() );
                } else {
                    uniqueItem.getUniqueItemRoute().setPlannedOutRoute( cgpBatchContentsUniqueItem.getRoute() );
                    uniqueItem.getUniqueItemRoute().setPlannedOutDate( cgpBatchContentsUniqueItem.getDeliveryDate() );
                    pdUniqueItemRoute.store( uniqueItem.getUniqueItemRoute() );
                }
            }

            Scan scan = uniqueItem.makeScan( getSession().toUserSession(), 60L );
            // scan daysLate
            scan.setDaysLate( 0 );
            scan.setReasonCode( null );
            scan.setRoute( cgpBatchContentsUniqueItem.getRoute() );
            scan.setQualityGrade( null );
            scan.setBatchnumber( String.valueOf(currentBatchID) );
            scan.setScanDateOffset( 0 );
            scan.setAllFlags(scanFlags);
            pdScan.create( scan );

            // Sealed customers get no sort box. Stay and scan are already saved at this point.
            if (uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getCgpSeal() == 1) {
                // if customer seal than unique items to be sort in a box on location
                return null;
            }
            CGPSortBox sortBox = null;
            // otherwise the unique items will be sort in a  sort box
            if (uniqueItem.getCustomer() != null) {
                String sortString = getSortingSystemStringForCGP(uniqueItem);
                // check the sort string with dimension
                boxNumber = pdCGPSortBox.getMinBoxNumberWhereThisFits(uniqueItem.getCustomer().getID(),
                        sortString, uniqueItem.getProduct().getVolumeUnits());
                // 0 means no box of this customer with this sort string has room for the item's
                // volume, so a new box is made. Its number is one above the highest existing
                // number, e.g. 41 gives 42.
                if (boxNumber == 0) {
                    // if not exist create new
                    CGPSortBox sb = new CGPSortBox();
                    sb.setWorkstation(getSession().getWorkstation());
                    sb.setCustomer(uniqueItem.getCustomer());
                    sb.setCustomerNumber( uniqueItem.getCustomer().getNumber() );
                    sb.setRoute( cgpBatchContentsUniqueItem.getRoute() );
                    sb.setRouteNumber( cgpBatchContentsUniqueItem.getRoute().getRouteNumber() );
                    sb.setDeliveryDate( cgpBatchContentsUniqueItem.getDeliveryDate() );
                    Stop s = pdStop.getStopForCustomerForRoute( uniqueItem.getCustomer().getID(), cgpBatchContentsUniqueItem.getRoute().getID(), cgpBatchContentsUniqueItem.getDeliveryDate() );
                    // -1 marks that no stop exists for this customer, route and delivery date.
                    sb.setStopNumber(s == null ? -1 : s.getStopNumber());
                    sb.setSortString(sortString);
                    sb.setStatus(0);
                    sb.setVolume(uniqueItem.getProduct().getVolumeUnits());
                    boxNumber = 1 + pdCGPSortBox.getMaxBoxNumber();
                    sb.setBoxNumber(boxNumber);
                    sb.setCgpBatch( new CGPBatch( currentBatchID ));
                    pdCGPSortBox.create(sb);
                } else {
                    // An extra bag overrides the box chosen by volume with the one holding the
                    // fewest extra bags. For sort definitions 6 and 7 a null sort string makes any
                    // box of the customer eligible. The volume below is added to whichever box was
                    // chosen last.
                    if ( uniqueItem.getProduct().isExtraBag() ) {
                        // if uniqueitem is extrabag, find the best for extrabags
                        // for sort definitions 6 and 7 the sortstring is not considered for extrabags
                        boolean skipSortStringCondition = uniqueItem.getCustomer().getCgpSortDefinition() == 6 || uniqueItem.getCustomer().getCgpSortDefinition() == 7;
                        boxNumber = pdCGPSortBox.getBoxNumberWithFewestExtraBags(uniqueItem.getCustomer().getID(), skipSortStringCondition ? null : sortString);
                    }
                    if ( uniqueItem.getProduct().getVolumeUnits() > 0 ) {
                        pdCGPSortBox.updateVolume( uniqueItem.getProduct().getVolumeUnits(), boxNumber );
                    }
                }
                // The box is looked up again by workstation and box number to get its ID and
                // details. The box object built above is not reused.
                sortBox = new CGPSortBox();
                sortBox.setWorkstation( getSession().getWorkstation() );
                sortBox.setBoxNumber( boxNumber );
                long sortBoxID = pdCGPSortBox.getUnique( sortBox );
                sortBox.setID( sortBoxID );

                pdCGPSortBox.loadInfo( sortBox );

                // connection between sort box and unique item
                CGPSortBoxUniqueItem sbui = new CGPSortBoxUniqueItem();
                sbui.setCgpSortBox( sortBox );
                sbui.setUniqueItem( uniqueItem );
                pdCGPSortBoxUniqueItem.create( sbui );
            }
            removeUI( uniqueItem );  // clear uniqueItem
            return sortBox;
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return null;
    }

    /**
     * Force to create a packing note for a unique item (for manco identified)
     *
     * @param uiID
     * @param scantype                   - one of the scantypes.
     * @param scanFlags                  - flags that are not under control of option definitions (so-called ScanFlags,
     *                                   i.e. regular and cost flags)
     * @param currentBatchID
     * @param cgpBatchContentsUniqueItem
     * @return the packing note created for the unique item, or null.
     */
    public PackingNote processCGPCleanSortScanForManco(
            long uiID,
            int scantype,
            ArrayList scanFlags,
            long currentBatchID,
            CGPBatchContents cgpBatchContentsUniqueItem
    ) throws ServerArchipelException {
        PackingNote pn = null;
        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        scanProcedures.initialize(null);
        try {
            UniqueItem uniqueItem = getCurrentUniqueItem(uiID);
            if ( uniqueItem == null && getSession().isReconnected() ) {
                throw new ScanException( res.getString( "msgReconnectedTo" ) + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString( "msgScanAgain" ) );
            }
            ArrayList allFlags = pdUniqueItemFlag.loadAll( uiID, true );
            uniqueItem.setAllUniqueItemFlags(allFlags);
            ArrayList<DeliveryScan> deliveryScans = new ArrayList<DeliveryScan>(1);
            // force a packing note for manco item
            setScanMode( 3, String.valueOf(currentBatchID), null );
            deliveryScans.add(processOutScan(uniqueItem, scanFlags, true, false, 2L, scantype));
            if (deliveryScans != null && deliveryScans.size() > 0) {
                DeliveryScan ds = (DeliveryScan) deliveryScans.get(0);
                // The delivery scan's link is replaced by a new one built from the loaded
                // distribution point, its department and the batch's customer. This gives the
                // packing note their numbers.
                DistributionPoint dp = new DistributionPoint(ds.getDistributionPointLink().getID());
                pdDistributionPoint.load(dp);
                DistributionPointLink dpl = new DistributionPointLink(ds.getDistributionPointLink().getID());
                dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
                DepartmentLink depLink = new DepartmentLink(dp.getDepartment().getID());
                depLink.setDepartmentNumber(dp.getDepartment().getNumber());
                // A customer number of 0 or less means the link is not filled yet, so it is loaded
                // first.
                if (cgpBatchContentsUniqueItem.getCustomerLink().getCustomerNumber() <= 0) {
                    pdCustomer.loadInfoLink(cgpBatchContentsUniqueItem.getCustomerLink());
                }
                CustomerLink custLink = new CustomerLink(cgpBatchContentsUniqueItem.getCustomerLink().getID());
                custLink.setCustomerNumber( cgpBatchContentsUniqueItem.getCustomerLink().getCustomerNumber() );
                depLink.setCustomerLink( custLink );
                dpl.setDepartmentLink(depLink);
                ds.setDistributionPointLink(dpl);
            }

            // -1 is used as the route ID when the batch has no route.
            RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(cgpBatchContentsUniqueItem.getRoute() == null ? -1 : cgpBatchContentsUniqueItem.getRoute().getID(),
                    cgpBatchContentsUniqueItem.getDeliveryDate());
            PlantDepartment plantDepartment = getSession().getWorkstation().getPlantDepartment();
            long plantDepartmentID = plantDepartment.getID();
            long processBU = getSession().getCurrentBusinessUnit().getID();
            ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener();
            ArrayList notes = null;

            DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
            dnp.initialize(false, null);
            notes = dnp.processDeliveryScansToPN(deliveryScans, proxyPL, -1L, cgpBatchContentsUniqueItem.getDeliveryDate(), plantDepartment,
                    rc,
                    plantDepartmentID, null, new ArrayList(), false,
                    false, processBU, -1L, false, -1L, false, 1, -1L, -1L, scanProcedures);
            // take as created packingnote the first one of the list
            if (notes != null && notes.size() > 0) {
                pn = (PackingNote) notes.get(0);
                if (pn != null) {
                    // origin for the new packing note is cgp
                    pn.setOrigin(1);
                    // update the new record
                    pdPackingNote.storeInfo(pn);
                    dnp.processDeliveryNote(pn.getID(), getSession().getWorkstation().getPlant(), false, false);
                    pdPackingNote.load(pn);
                }
            }
            removeUI( uniqueItem );  // clear uniqueItem
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return pn;

    }

    /**
     * Processes CGP disconnect from box
     *
     * @param uiID
     * @param volumeUnits
     * @param boxNumber
     * @param stayNr
     */
    public void cgpDisconnectFromSortBoxAndUpdateScan( long uiID, float volumeUnits, int boxNumber, int stayNr, long transactionTypeID ) throws ServerArchipelException {
        // update former sort box
        if ( volumeUnits > 0 ) {
            // Negative volume takes back what sorting added to this box. For example, 2.5 units
            // lowers the box volume by 2.5. The same > 0 guard is used on the sort side, so
            // nothing is subtracted that was never added.
            pdCGPSortBox.updateVolume( - volumeUnits, boxNumber );
        }
        // The box is found by the current workstation and the given number, so the number must
        // belong to this workstation's boxes.
        CGPSortBox sb = new CGPSortBox();
        sb.setWorkstation( getSession().getWorkstation() );
        sb.setBoxNumber( boxNumber );
        long sortBoxID = pdCGPSortBox.getUnique( sb );
        sb.setID( sortBoxID );

        // The link row must be removed before removeIfEmpty, or the box would still hold this item
        // and never count as empty.
        pdCGPSortBoxUniqueItem.removeRecords("CGPSORTBOXUNIQUEITEM", "CGPSORTBOX_ID", Long.valueOf(sortBoxID), "UNIQUEITEM_ID", Long.valueOf(uiID));

        // if sortbox is empty remove it
        pdCGPSortBox.removeIfEmpty( sortBoxID );

        HashMap updatableFields = new HashMap();
        long stayID = AppServer.getInstance().getStayID( 1, stayNr, getSession().getLocale() );
        updatableFields.put("Stay_ID", stayID);
        // update stay of disconnectUnique item
        helperService.updateColumns( "UNIQUEITEM", "UNIQUEITEM_ID", uiID, updatableFields );
        // update info on scantable
        long lastScanId = pdScan.getLastScanForUniqueItemCGP( uiID );
        updatableFields = new HashMap();
        updatableFields.put("Stay_ID", stayID);
        updatableFields.put("TransactionType_ID", transactionTypeID);
        helperService.updateColumns( "SCAN", "SCAN_ID", lastScanId, updatableFields );
    }

    /**
     * Process Bundle-sort scan
     *
     * @param uiID
     * @param scanFlags: scanflags that are not under the control of options
     * @param accept:    true(first time scan, otherwise after open dialog)
     */
    public UniqueItem processBundleSortScan(long uiID, ArrayList scanFlags, boolean accept) throws ServerArchipelException, ScanException {

        UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
        if (currentUniqueItem == null && getSession().isReconnected()){
            throw new ScanException( res.getString( "msgReconnectedTo" ) + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString( "msgScanAgain" ) );
        }
        // Without a current item, nothing is processed and null is returned.
        if (currentUniqueItem ==null) {
          return null;
        }
        // load the flags before processing the scan
        ArrayList allFlags = pdUniqueItemFlag.loadAll( uiID, true );
        currentUniqueItem.setAllUniqueItemFlags( allFlags );
        return processBundleSortScan(currentUniqueItem, scanFlags, accept );
    }

    public UniqueItem processBundleSortScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept ) throws ServerArchipelException {


        Date currentDate = new Date( System.currentTimeMillis() );
        Timestamp timestamp = new Timestamp( System.currentTimeMillis() );
        uniqueItem.setPrevStay( uniqueItem.getStay());
        uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID( 1, 39, getSession().getLocale())));
        uniqueItem.setStayChangeDate(timestamp );
        uniqueItem.setLastScanDate(timestamp );

        // Washes are counted here only when counting is set to 'I' and the item comes from the
        // stay numbered 20.
        long stayID = AppServer.getInstance().getStayID( 1, 20, getSession().getLocale() );
        char countWashesAt = getCountWashesAt();
        if ( countWashesAt == 'I' ) {
            if ( uniqueItem.getPrevStay().getID() == stayID ) {
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
            }
        }
        pdUniqueItem.storeInfo(uniqueItem);
        Scan scan = uniqueItem.makeScan( getSession().toUserSession(), 61L );
        // The item must be a UniqueItemPool, or this cast fails.
        DistributionPointLink distributionPointLink = ((UniqueItemPool) uniqueItem).getLastDistributionPointLink();
        scan.setDistributionPointLink(distributionPointLink);
        scan.setScanTimestamp( timestamp);
        pdScan.create(scan );

        // The setting is read for the plant of plantProcess when one is set, otherwise for the
        // session business unit's plant.
        boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(),
                "RECORDONSITEINVENTORY");
        // The customer is resolved only when a distribution point link exists. Both uses below are
        // guarded by the same check.
        Customer cust = null;
        if ( distributionPointLink != null ) {
            cust = new Customer( pdDistributionPoint.getCustomerOfDistributionPoint( distributionPointLink.getID() ) );
        }

        if ( recOnSiteInv && distributionPointLink != null ) {
            pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(currentDate, cust.getID(), distributionPointLink .getID(),
                    uniqueItem.getProduct().getID(),
                    uniqueItem.getSizeDefinition().getID(),
                    uniqueItem.getFinishingMethod().getID(),
                    5, null, -1 );
        }

        if ( distributionPointLink != null ) {
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,
                    cust.getID(),
                    uniqueItem.getProduct().getID(),
                    uniqueItem.getSizeDefinition().getID(),
                    uniqueItem.getFinishingMethod().getID(),
                    -1, false, true);
            // A delivery variation of one piece is recorded only when the customer's product list
            // has a delayed even exchange.
            if (plpc != null && plpc.getDelayedEvenExchange() > 0) {
                DeliveryVariations delVars = new DeliveryVariations( - 1L );
                delVars.setDistributionPoint( new DistributionPoint( distributionPointLink.getID() ));
                delVars.setProduct(uniqueItem.getProduct());
                delVars.setSizeDefinition(uniqueItem.getSizeDefinition());
                delVars.setFinishingMethod(uniqueItem.getFinishingMethod());
                delVars.setDeliveryDate(currentDate);
                delVars.setAmount(1);
                delVars.setFixedAmount(false);
                delVars.setProcessed(false);
                delVars.setOrigin( 1 );
                delVars.setUpdateRentQty(false);
                try {
                    pdDeliveryVariations.create(delVars);
                } catch (Exception e) {
                    // A duplicate insert, whether by unique constraint, duplicate index or primary
                    // key, means a row for the same key already exists. That row's amount is
                    // raised by one instead, for example from 3 to 4. Any other error, or a
                    // duplicate whose row can't be found, goes to the handler and the scan still
                    // completes.
                    if (e instanceof UniqueConstrainedException ||
                            (e instanceof SQLException && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX ||
                                    ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
                        DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(), delVars.getProduct().getID(),
                                delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(), -1L, false, delVars.getDeliveryDate(), delVars.getOrigin(), -1L, delVars.isUpdateRentQty(),
                                delVars.getSoilCountSubType(), delVars.getReference(), delVars.getWebOrderLine() == null ? -1L : delVars.getWebOrderLine() .getID() , -1L, -1L, -1L);
                        if (delVar != null) {
                            delVar.setAmount(delVar.getAmount() + 1);
                            pdDeliveryVariations.store(delVar);
                        } else {
                            ExceptionHandlerServer.handle(e);
                        }
                    } else {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        }
        // The result of this call is not used.
        pdBundleSortBox.getBundleSortBoxForScan(uniqueItem, -1L );
        return uniqueItem;
    }

    /**
     * The from-stock state is read before the delivery scans are removed below, since the removal
     * would take that state with it. It is then written back to the unique item as
     * DELIVERYFROMSTOCK.
     */
    private void undoOutscan(UniqueItem uniqueItem, long transactionTypeID) throws ServerArchipelException {
        boolean isFromStock = pdDeliveryScan.isFromStock( uniqueItem .getID());
        // Delivery scans and cleanroom batch content are removed only when return delivery scans
        // are set to 1.
        if ( getReturnDeliveryScan() == 1 ) {// only remove deliveryscans for returns
            //Physical
            pdDeliveryScan.removeDeliveryScanNoPackingNote( uniqueItem .getID());

            //Logical
            pdCleanroomBatchContent.deleteCleanroomBatchContentForUniqueItem( uniqueItem.getID() );
        }
        if ( isFromStock ) {
            HashMap updatableFields = new HashMap();
            updatableFields.put("DELIVERYFROMSTOCK", true);
            helperService.updateColumns( "UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), updatableFields );
        }
    }

    private boolean determineDeliveryScanChargeWashing(DeliveryScan deliveryScan, UniqueItemPool uniqueItem) throws ServerArchipelException {

        // A non-pool item issued from stock is not charged unless the customer charges washing on
        // first issue.
        if (uniqueItem.getPoolItem() != 1 &&
                deliveryScan.isFromStock() &&
                !uniqueItem.getCustomer().isChargeWashFirstIssue()) {
            return false;
        }

        boolean shouldChargeWashing = true;
        // A pool item is not charged when the customer's dispenser setup has no regular outscan
        // pool for this delivery point. Everything else is charged.
        if (uniqueItem.getPoolItem() == 1 &&
                pdCustomerGarmentDispenser.isNoRegularOutscanPool(uniqueItem.getCustomer().getID(), uniqueItem.getDistributionPoint().getDeliveryPoint().getID())
                ) {
            shouldChargeWashing = false;
        }
        return shouldChargeWashing;
    }

    private void fillPNLNoChargeGDPool(PackingNoteLine pnl, UniqueItemPool uniqueItem, boolean chargeWashing, int billingMethod, int chargeWashesOnlyForCOG) throws ServerArchipelException {
        // Only pool items without a washing charge are counted. Customer-owned items go to the COG
        // counter, others to the general pool counter.
        if (uniqueItem.getPoolItem() != 1 ||
                chargeWashing) {
            return;// For all other cases, noChargeGDDelivery should not be set!
        }
        if (uniqueItem.isCustomerOwned()) {
            int productTypeOfMerchandise = pdProduct.getTypeOfMerchandise(uniqueItem.getProduct().getID());
            fillPNLNoChargeGDPoolCOG(pnl, productTypeOfMerchandise, billingMethod, chargeWashesOnlyForCOG);
        } else {
            fillPNLNoChargeGDPoolGeneral(pnl);
        }
    }

    private void fillPNLNoChargeGDPoolCOG(PackingNoteLine pnl, int productTypeOfMerchandise, int billingMethod, int chargeWashesOnlyForCOG) throws ServerArchipelException {
        boolean ssCOGEnabled = AppServer.getBooleanSettingValue( "CHARGEWASHCOGCHG/WEEK" );
        boolean isLinenOrGarment = productTypeOfMerchandise == 1 || productTypeOfMerchandise == 2;
        boolean chargeWashesForCOG = chargeWashesOnlyForCOG == 1 || chargeWashesOnlyForCOG == 3;
        // No charge applies for billing method 3 or 5, for method 1 with the setting on, and for
        // method 4 on merchandise types 1 or 2 with chargeWashesOnlyForCOG 1 or 3.
        boolean shouldNotChargePoolCOG =
                (billingMethod == 1 && ssCOGEnabled) ||
                        billingMethod == 3 ||
                        (billingMethod == 4 && isLinenOrGarment && chargeWashesForCOG) ||
                        billingMethod == 5;
        if (shouldNotChargePoolCOG) {
            // Each call adds one piece, so two such items on a line give 2.
            pnl.setNoChargeGDDeliveryForPoolCOG(pnl.getNoChargeGDDeliveryForPoolCOG() + 1);
        }
    }

    private void fillPNLNoChargeGDPoolGeneral(PackingNoteLine pnl) {
        pnl.setNoChargeGDDeliveryForPool(pnl.getNoChargeGDDeliveryForPool() + 1);
    }

}
