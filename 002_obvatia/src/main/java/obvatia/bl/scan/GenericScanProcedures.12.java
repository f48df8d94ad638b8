package obvatia.bl.scan;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockValueFifo;
import obvatia.bl.ors.PLPCTreatmentCheckScheme;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.ors.TreatmentCheckSchemeDetail;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.ors.IPDPLPCTreatmentCheckScheme;
import obvatia.dal.ors.IPDTreatmentCheckScheme;
import obvatia.dal.ors.IPDTreatmentCheckSchemeDetail;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Decouples some of the most basic scan procedures, used by several procedures.
 *
 */
public class GenericScanProcedures implements MethodObject, IGenericScanProcedures {

    protected ABSResourceBundle res;
    protected StockRoomService stockRoomService;
    protected IPDUniqueItem pdUniqueItem;
    protected IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    protected IPDUniqueItemFlag pdUniqueItemFlag;
    protected IPDScan pdScan;
    protected IPDProduct pdProduct;
    protected IPDProductListPerCustomer pdProductListPerCustomer;
    protected IPDRoute pdRoute;
    protected IPDDistributionPoint pdDistributionPoint;
    protected IPDFlag pdFlag;
    protected IPDCustomer pdCustomer;
    protected IPDIssueHistory pdIssueHistory;
    protected IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    protected IPDSupplier pdSupplier;
    protected IPDStop pdStop;
    protected IPDTreatmentCheckScheme pdTreatmentCheckScheme;
    protected IPDTreatmentCheckSchemeDetail pdTreatmentCheckSchemeDetail;
    protected IPDPlantProductSettings pdPlantProductSettings;
    protected IPDPLPCTreatmentCheckScheme pdPLPCTreatmentCheckScheme;
    protected IPDBagTag pdBagTag;
    protected IPDDay pdDay;
    protected Container currentContainer;
    protected boolean bDelayInCirc; //When true the items will not be put in circulation

    /**
    *  Creates a FIFO transaction when the item
    *  has the generic grade 'New' and if the StockValuationMethod = FIFO (1).
    *
    */
    public void createFifoTransaction(int items,
                                      long stockDefinitionPerItemID,
                                      StockReservationPerGrade srg) throws ServerArchipelException {

        // A FIFO row is written only for the generic 'New' grade, with the FIFO module active and
        // valuation method 1. Any other case leaves the stock value untouched.
        if (srg.getQualityGrade().isNewGarment() &&
            stockRoomService.hasModuleFifoValuation() &&
            srg.getQualityGrade().getStockValuationMethod() == 1) {

            StockDefinitionPerItem sdi = new StockDefinitionPerItem(stockDefinitionPerItemID);
            pdStockDefinitionPerItem.loadInfo(sdi);
                                
            // The supplier is loaded only when its currency is missing, because the piece value
            // below is converted from that currency into plant currency.
            if (sdi.getDefaultSupplier().getCurrency() == null) {
                pdSupplier.loadInfo(sdi.getDefaultSupplier());
            }

            StockValueFifo svf = new StockValueFifo();
            svf.setStockReservationPerGrade(srg);
            svf.setTransactionDate(new java.sql.Date(System.currentTimeMillis()));
            svf.setTransactionType(1);
            svf.setOrigin(3);
            
            svf.setPieceValue(stockRoomService.convertToPlantCurrency(stockRoomService.getPieceValue(sdi), sdi.getDefaultSupplier().getCurrency()));            
            svf.setQuantity(items);
            svf.setQtyActualStock(items);

            stockRoomService.createOrStoreStockValueFifo(svf);
        }
    }


    public void putAssignedInCirculation(UniqueItem uniqueItem,
                                         Date date,
                                         Timestamp timestamp,
                                         long transactionTypeID,
                                         Date inscanDate) throws ServerArchipelException {
        // Uses the instance-wide delay setting together with decrementScanTimestamp true, which
        // the overload shown does not read.
        putAssignedInCirculation(uniqueItem, date, timestamp, transactionTypeID, true, inscanDate, bDelayInCirc);
    }


    /**
     * Creates the scan that puts an assigned item in circulation (or delays it)
     * and updates the fixed info of the item.
     */
    public void putAssignedInCirculation(UniqueItem uniqueItem,
                                         Date date,
                                         Timestamp timestamp,
                                         long transactionTypeID,
                                         boolean decrementScanTimestamp,
                                         Date inscanDate,
                                         boolean bDelayInCirc) throws ServerArchipelException {

        Scan scan = uniqueItem.makeScan(null, transactionTypeID);
        // The timestamp is copied, so later changes to the caller's Timestamp do not change the
        // scan.
        scan.setScanTimestamp(new Timestamp(timestamp.getTime()));

        //Set the YearNumber, WeekNumber and DayNo
        Date tmpDate = new Date(timestamp.getTime());
        scan.setYear(ABSUtil.getYearNumberOfWeek(tmpDate));
        scan.setWeek(ABSUtil.getWeekNumber(tmpDate));
        scan.setDayNo(ABSUtil.getABSDayOfWeek(tmpDate));


        scan.setBusinessUnit(uniqueItem.getBusinessUnit());
        // Status 30 marks a delayed item and 20 an item put in circulation. A delayed item does
        // not raise NumberOfIssues and does not set the issue history's in-circulation date.
        if (bDelayInCirc) {
            scan.setStatus(getStatus("30"));
        } else {
            scan.setStatus(getStatus("20"));
        }
        scan.setIssueDate(date);
        scan.setDaysLate(0);
        scan.setReasonCode(uniqueItem.getUniqueItemFixedInfo().getReasonCode());
        scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
        pdScan.create(scan);

        //Also update the UniqueItemFixedInfo.
        //FirstIssueDate, LastIssueDate, NumberOfIssues, EndDateFullRent, DaysInStockPrevious
        //EndDateFullRent is only stored when the rent does not start from type 4 or 5
        if (uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
            uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(inscanDate);
        }

        uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(inscanDate);

        // delayed items are not counted as an issue
        if (!bDelayInCirc)
        	uniqueItem.getUniqueItemFixedInfo().setNumberOfIssues(uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() + 1);
        
        // When rent starts from type 4 or 5, the existing EndDateFullRent is kept unchanged.
        if (uniqueItem.getStartRentFrom() != 4 &&
            uniqueItem.getStartRentFrom() != 5) {

            uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(pdProductListPerCustomer.getEndDateFullRent(uniqueItem.getCustomer().getID(),
                                                                                                               uniqueItem.getProduct().getID(),
                                                                                                               uniqueItem.getSizeDefinition().getID(),
                                                                                                               uniqueItem.getFinishingMethod().getID(),
                                                                                                               uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()));
        }
        //Update days in stock previous
        if (uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate() != null) {
            //Daysdifference between the issue date and last onstock date
            uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(uniqueItem.getUniqueItemFixedInfo().getDaysInStockPrevious() + ABSUtil.getDaysBetween(date, uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate()));
        }

        // The fixed info is stored before the webservice transaction, and that transaction refers
        // to the scan created above.
        pdUniqueItemFixedInfo.storeInfo(uniqueItem.getUniqueItemFixedInfo());

        pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", scan.getID());

        if (!bDelayInCirc) {
            //Update the in circulation date of the issue history
            pdIssueHistory.updateInCirculationDate(uniqueItem.getID(), date);
        }
    }

    public int treatmentCheckNeeded(UniqueItemScanInfo uisi) throws ServerArchipelException {
        return treatmentCheckNeeded(-1, uisi);
    }


    /* Check if the given item, need treatment and what kind */    
    public int treatmentCheckNeeded(int dialogType, UniqueItemScanInfo uisi) throws ServerArchipelException {
    
        TreatmentCheckScheme tcs = null;
        PlantProductSettings pps = null;
        ProductListPerCustomer plpc = null;
        boolean isValidForNumberOfWashes = false;
        
        // The scheme comes from the first source that has one: the customer's PLPC, then the plant
        // product settings, then the product default. Pool items use the related customer's PLPC
        // valid today, and only when such a customer is set.
        if (!uisi.isPoolItem()){
            //retrieve the PLPC for a non-pool item
            plpc = (ProductListPerCustomer)pdProductListPerCustomer.getPLPCForNonPoolItem(uisi.getId(),
                                                                                          uisi.getProductID(),
								                                                          uisi.getSizeID(),
								                                                          uisi.getFinishingMethodID());
        } 
        else 
            if (uisi.getRelatedCustomerID() > 0){
                //PLPC of the related customer, valid today
                plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()),
										  uisi.getRelatedCustomerID(),
										  uisi.getProductID(),
										  uisi.getSizeID(),
										  uisi.getFinishingMethodID(), 
										  -1,false, true, false, false);
            }    

        if ((plpc != null) ) {
          tcs = plpc.getTreatmentCheckScheme();
        }

        if (tcs == null) {
            //Try to find a treatment check scheme from the plant product settings
            pps = pdPlantProductSettings.getUnique(uisi.getPlantID(),uisi.getProductID());
            if (pps != null) {
                tcs = pps.getTreatmentCheckScheme();
            }
        }

        if (tcs == null) {
            //Get the treatment check scheme from the product (default) for that product
            tcs = pdProduct.getTreatmentCheckScheme(uisi.getProductID());
        }

        // if we found a treatment check scheme for this item
        if (tcs != null && tcs.getID() != 0) {
            try {
                pdTreatmentCheckScheme.load(tcs);
            }
            catch (Exception ex) {
                // A scheme that is referenced but cannot be loaded means no check. Other load
                // errors go to the handler and processing goes on with tcs as it is.
                if (ex instanceof NoDataFoundException) {
                    return 0; // no treatment check needed for this
                }
                else {
                    ExceptionHandlerServer.handle(ex);
                }
            }
            char countWashesAt = getCountWashesAt();
            int actualNumberOfWashes = pdUniqueItem.getActualNumberOfWashes(uisi.getId());

            //By default the current wash is counted as well
            int numberOfWashes = actualNumberOfWashes + 1;

            //Inscan from treatment and count at inscan the numberofwashes
            if ( (dialogType == 11 &&
                  countWashesAt == 'I')) {
                numberOfWashes = actualNumberOfWashes;
            }

            //OUTSCAN and count at outscan the numberofwashes
            if ((dialogType == 1 &&
                 countWashesAt == 'O')) {
                numberOfWashes = actualNumberOfWashes;
            }

            //Get the detail information for the collected Treatment Check Scheme
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("tcsd.treatmentcheckscheme_id", 1,
                            Long.valueOf(tcs.getID()), 9);

            ArrayList tcsdList;
            tcsdList = pdTreatmentCheckSchemeDetail.getCollection(sc);

            // A scheme without details never requires a check.
            if (tcsdList.isEmpty()) {
                return 0; // no treatment check needed for this
            }
            
            boolean addFlag = true;
            
            // dialogType -1 means a plain check with no dialog, and then flags are always added.
            // Otherwise flags are added only at the scan that matches where washes are counted
            // (countWashesAt 'O' or 'I').
            if (dialogType != -1){
                addFlag = false;

                long treatmentStayID = AppServer.getInstance().getStayID(1,
                                                                         38,
                                                                         getSession().getLocale());
                
                //check options
                //o - outscan contains flags for treatment
                //                 ( condition 7 inscan from treatment)
                if (countWashesAt == 'O' && 
                    ((dialogType == 2 && uisi.getStayID() != treatmentStayID) ||
                    (dialogType == 22) || 
                      dialogType == 11 && uisi.getStayID() != treatmentStayID ) ){

                   addFlag = true;
                }

                //i - inscan contains the flags for treatment
                //                 ( condition 1 regular outsans)
                if (countWashesAt == 'I' &&  (dialogType == 1) ) {
                    addFlag = true;
                }

                //i - inscan contains the flags for treatment
                //   ((condition 7 inscan from treatment during outscan process)
                if (countWashesAt == 'I' &&  (dialogType == 2)) {

                    //the item should have previous stayID (should have an outscan) the INSCAN procedure
                    //occurs only after and OUTSCAN
                    long outscanStayID = AppServer.getInstance().getStayID(1,
                                                                           20,
                                                                           getSession().getLocale());

                    // With counting at inscan, a dialog 2 scan flags the item only when its
                    // previous stay was the outscan stay, so the item must have been outscanned
                    // first.
                    if (uisi.getPrevStayID() == outscanStayID) {
                       addFlag = true;
                    }
                }
            } // if notification

            boolean haveOneWithProhibitDelivery = false;
            Date sysDate = new Date(System.currentTimeMillis());
            UniqueItemFlag uif = null;
            // A detail applies only when the item's wash count falls in its range. The first match
            // sets the result to at least 1, even if the flag is skipped by percentage, by addFlag
            // or because the flag already started.
            for (Iterator it = tcsdList.iterator(); it.hasNext();) {
                TreatmentCheckSchemeDetail current = (TreatmentCheckSchemeDetail) it.next();

                // compare the actual number of washes with the number of washes in the detail
                if (current.isValidForNumberOfWashes(numberOfWashes) ) {

                    isValidForNumberOfWashes = true;
                    boolean processDetail = true;
                    // Percentage sampling: each matching scan adds pct/100 to the stored factor
                    // per PLPC and detail. The flag is raised only when the factor reaches 1, and
                    // then 1 is subtracted. Example with 25%: 0.25, 0.5, 0.75, then 1.0 flags and
                    // resets to 0, so one item in four is flagged.
                    if (current.getCheckPercentage() < 100) {
                        // the current tcs detail is only valid for a percentage
                        // of the uniqueitem's for this PLPC
                        // spread the percentages
                        PLPCTreatmentCheckScheme plpctcs = new PLPCTreatmentCheckScheme(current.getID());
                        plpctcs.setProductListPerCustomer(plpc);

                        // getUnique is expected to fill plpctcs with the stored factor; an ID of 0
                        // or less means no row exists yet for this PLPC and detail.
                        long ID = pdPLPCTreatmentCheckScheme.getUnique(plpctcs);
                        if (ID > 0) {
                            // raise the factor for later reference
                            plpctcs.setFactor(plpctcs.getFactor() + (double)current.getCheckPercentage() / (double)100);
                            if (plpctcs.getFactor() < 1) {
                                // this item is out of the subset
                                processDetail = false;
                            }
                            else {
                                plpctcs.setFactor(plpctcs.getFactor() - 1);
                            }

                            pdPLPCTreatmentCheckScheme.store(plpctcs);
                        }
                        else {
                            // first time
                            PLPCTreatmentCheckScheme p = new PLPCTreatmentCheckScheme(current.getID());
                            // With a pool item that has no related customer, plpc is null here,
                            // and so is the PLPC this row would point to.
                            p.setProductListPerCustomer(new ProductListPerCustomer(plpc.getID()));
                            p.setFactor((double)current.getCheckPercentage() / (double)100);
                            if (p.getFactor() < 1) {
                                // this one is skipped
                                processDetail = false;
                            }
                            else {
                                p.setFactor(p.getFactor() - 1);
                            }

                            pdPLPCTreatmentCheckScheme.create(p);
                        }
                    }

                    if (processDetail && addFlag) {
                        
                        // skip when this flag already started for the item
                        uif = pdUniqueItemFlag.getUniqueItemFlag(uisi.getId(), current.getFlag().getID());
                        // A flag that already started today or earlier is not created again. A
                        // flag with a future start date gets a new record alongside it.
                        if (uif != null && ABSUtil.compareSQLDates(uif.getStartDate(), sysDate) <= 0) {
                            continue;
                        }

                        // set the uniqueitemflag info
                        uif = new UniqueItemFlag(current.getFlag().getID());
                        uif.setUniqueItemID(uisi.getId());
                        uif.setStartDate(new java.sql.Date(System.currentTimeMillis()));
                        uif.setFreeText(null);
                        uif.setTreatmentType(current.getTreatmentType());
                        pdUniqueItemFlag.create(uif);
                        
                        // do we for sure have to stop this item from being delivered
                        if (!haveOneWithProhibitDelivery) {
                            Flag flag = new Flag(current.getFlag().getID());
                            pdFlag.load(flag);
                            if (flag.isProhibitDelivery()) {
                                // yes, as soon as we found one, we can stop this
                                haveOneWithProhibitDelivery = true;
                            }
                        }
                    }
                }
            }

            // Results: 0 means no check, 1 means a check with delivery permitted, 2 means a check
            // with delivery prohibited. Flags are never created when dialogType is set and addFlag
            // is false, yet 1 or 2 can still come back.
            if (!isValidForNumberOfWashes){
              //condition 0 - no treatment check is needed
              return 0;
            }
            else {
               if (haveOneWithProhibitDelivery) {
                   //treatment check, delivery prohibited
                   return 2;
               }
               else {
                   //treatment check, delivery permitted
                   return 1;
               }
            }     
        }
        else {
            return 0;
        }
    }
    

    /*  Creates a new Issuehistory object */
    public long createIssueHistory(IssueHistory issueHistory) throws ServerArchipelException {
        return pdIssueHistory.create(issueHistory);
    }

    public Container getCurrentContainer() {
        return currentContainer;
    }

    /*
     * Gets the systemsettings 'INSCANBUNDLE' value for the plant of the current business unit,
     * 1 when it cannot be read
     *
     */
    public int getInscanBundle() throws ServerArchipelException {
        try {
            return AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(),
                                                              "INSCANBUNDLE");
        }
        catch (Exception ex) {
            // The error is reported through the handler, and the method then falls back to a
            // bundle of 1.
            ExceptionHandlerServer.handle(ex,
                                          res.getString("Scanning"),
                                          res.getString("Error_getting1") +
                                          " " +
                                          "INSCANBUNDLE" +
                                          " " +
                                          res.getString("systemsetting_"),
                                          false, true);
        }
        return 1;
    }
    
    
    /**
     * Collects the BagTag information, for scanning procedure
     * @param  IDCode the bag tag code
     * @param  pickUpDate the pick up date
     * @param  pickUpRoute the pick up route
     * @return BagTagScanInfo, or null when the bag tag is in stay 50 or 70
     * @throws ServerArchipelException
     * @throws ScanException when the bag tag does not exist
     */	
    public BagTagScanInfo getBagTagInfoForScan(String IDCode, Date pickUpDate, Route pickUpRoute) throws ServerArchipelException, ScanException {
        
        try {
            BagTagScanInfo uisi = pdBagTag.getBagTagScanInfo(IDCode);
            if(uisi == null){
                throw new ScanException(res.getString("msgBagTagNotExist"));
            }
            
            // Bag tags in stay 50 or 70 give null instead of scan info, so the caller can tell
            // them apart from a missing tag, which throws.
            if (uisi.getStayNr() == 50  || uisi.getStayNr() == 70){
                return null;
            } 
   
            DistributionPoint dip = new DistributionPoint(uisi.getDipID());
            pdDistributionPoint.load(dip);
            
            // priority
            uisi.setPriority(pdCustomer.getCustomerSortingPriority(uisi.getCustomerID()));
	        
            ArrayList stops = pdRoute.getRoutesInfoForBagTag(uisi.getCustomerID(), pickUpDate, pickUpRoute, dip.getDeliveryPoint().getID());
            // The route lookup is expected to return the pick-up stop at index 0 and the return
            // stop at index 1. Either one may be null.
            if(stops != null && stops.size() > 0){                 

                Stop picukUpStop = (Stop)stops.get(0);
                Stop returnStop = (Stop)stops.get(1);

                uisi.setPickUpDate(pickUpDate);
                
                if (picukUpStop != null){
                    uisi.setPickUpStopID(picukUpStop.getID());
                    uisi.setPikUpRouteID(picukUpStop.getRouteControl().getRoute().getID());    
                }
                
                if (returnStop != null){
                    uisi.setBagTagStopID(returnStop.getID());	
                    uisi.setBagTagRouteControlID(returnStop.getRouteControl().getID());
                    uisi.setRouteId(returnStop.getRouteControl().getRoute().getID());
                    // The route is loaded before its number, description, colours and packing
                    // deadline are read.
                    pdRoute.load(returnStop.getRouteControl().getRoute());  
                    uisi.setRouteNumber(returnStop.getRouteControl().getRoute().getRouteNumber());
                    uisi.setRouteDesc(returnStop.getRouteControl().getRoute().getDescription());

                    uisi.setRouteColor(returnStop.getRouteControl().getRoute().getColor());
                    uisi.setRouteTextColor(returnStop.getRouteControl().getRoute().getTextColor());
                    uisi.setRoutePackingDeadLine(returnStop.getRouteControl().getRoute().getPackingDeadLine());

                    // The day description shown is the weekday of the return route control's
                    // driving date, in the session language.
                    Day dayRouteControl = new Day(ABSUtil.getABSDayOfWeek(returnStop.getRouteControl().getDrivingDate()));
                    pdDay.loadInfo(dayRouteControl);
                    uisi.setDay(dayRouteControl.getDescription(getSession().getCurrentLanguage()).getDescription());
                    uisi.setBagTagPlannedDeliveryDate(returnStop.getRouteControl().getDrivingDate());
                }
            }
            return uisi;
        }catch (ScanException se){
            throw se;
        }catch (Exception ex) {
            ExceptionHandlerServer.handle(ex); 
        }
        return null;
    }


    /**
     * Makes sure the bag tag has a route control and a return stop, then processes the receive scan of the bag tag
     * @param bagTagScanInfo the bag tag scan information
     * @throws ServerArchipelException if a failure occurs
     */
    public void processReceiveScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException {
        
        DistributionPoint dip = null;
        
        // A route without a route control gets one for the planned delivery date. The stop is then
        // looked up on that route for the customer's delivery point.
        if(bagTagScanInfo.getBagTagRouteControlID()<= 0 && bagTagScanInfo.getRouteId() > 0){
                                   
            Route bagTagRoute= new Route(bagTagScanInfo.getRouteId());
            // routecontrol must exists
            RouteControl rc = createRouteControl(bagTagRoute,bagTagScanInfo.getBagTagPlannedDeliveryDate());

            if (rc != null) {
                 bagTagScanInfo.setBagTagRouteControlID(rc.getID());
            	 
            	 dip = new DistributionPoint(bagTagScanInfo.getDipID());
            	 pdDistributionPoint.load(dip);
                
            	 Stop stop = pdStop.getStopForCustomerForRoute(bagTagScanInfo.getCustomerID(), bagTagScanInfo.getRouteId(),
				 bagTagScanInfo.getBagTagPlannedDeliveryDate(), dip.getDeliveryPoint().getID());
              
                 if (stop != null){
                     bagTagScanInfo.setBagTagStopID(stop.getID());
                 }
            }
        }

        // When a route control exists but no stop was found, a return stop is created with status
        // 0 and stop number 0. It gets a delivery point only if the distribution point was loaded
        // in the branch above.
        if(bagTagScanInfo.getBagTagRouteControlID()> 0 && bagTagScanInfo.getBagTagStopID()<= 0){

            //create Stop
            Stop returnStop = new Stop();
            returnStop.setRouteControl(new RouteControl(bagTagScanInfo.getBagTagRouteControlID()));
            returnStop.setCustomer(new Customer(bagTagScanInfo.getCustomerID()));
            returnStop.setStatus(0);
            returnStop.setStopNumber(0);
            
            if (dip != null){     
                returnStop.setDeliveryPoint(dip.getDeliveryPoint());
            }

            bagTagScanInfo.setBagTagStopID(pdStop.create(returnStop));
        }
        
        // The bag tag's receive scan always runs, even when no route control or stop could be set.
        pdBagTag.processReceiveScanBagTag(bagTagScanInfo);
    }

}
