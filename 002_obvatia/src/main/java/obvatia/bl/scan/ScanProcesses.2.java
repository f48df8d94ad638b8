package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentBatchScan;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.IntegrityConstraintException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The method writes per-scan state into inherited fields such as m_increaseWashes,
 * m_lastoutscandate and batchnumber. Prototype scope gives each injection its own instance, so
 * that state is not shared between users of the bean.
 */
@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

	/**
	 * Record the outscan and return the delivery scan.
	 * 
	 * @param uniqueItem            unique item to be scanned out
	 * @param scanFlags             array with flags from outscan dialog
	 * @param accept                switch for accept/reject outscan
	 * @param incTimestamp          switch if the time of scan has to be changed
	 * @param delBU                 Business Unit to be inserted into the DeliveryScan records
	 * @param importedTimestamp     timestamp imported from remote station
	 * @param newWearerEmploymentID new WearerEmployment if outscan is needed into different place
	 * @param updateFlags           if reuse of flags from current outscan only is required
	 * @param transactionTypeID     type of transaction
	 * 
	 * @return the delivery scan, or null if the outscan is rejected
	 * @throws ServerArchipelException 
	 */
    public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp,
                                       BusinessUnit delBU, Timestamp importedTimestamp, long newWearerEmploymentID,
                                       boolean updateFlags, long transactionTypeID, String cleanroomBatchNumber,
                                       boolean fromIndaut, Date outscanDate, long reasonCodeID, int scanType,
                                       long outgoingRouteID, Date outgoingRouteDate, long outgoingStopId,
                                       boolean fromMakeUniqueCOG, String container, double productWeight,
                                       long deliveryLoadID) throws ServerArchipelException {    	
    	
    	//logging scan time for each moment
    	DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MMM-YYYY HH:mm:ss.SSS");

        // This map holds only the UNIQUEITEM columns changed by this scan. It is written in a
        // single updateColumns call. Null values are kept as entries, so they clear the column.
        HashMap uniqueItemUpdatableFields = new HashMap<>();
        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

        // id of the web service transaction, linked to the scan later on
        long webServiceTransactionID = -1;

        // planned delivery date for the unique item, taken from its route if it has one
        Date lastOutScanDate;

        // This is set only when a route row exists. It later decides whether the garment batch
        // delivery date must be recalculated.
        Stop plannedOutStop = null;

        // The planned out date of the item's route takes precedence over the item's planned
        // delivery date. The garment batch scan uses this date unless it is recalculated.
        if (pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getID())) {
            UniqueItemRoute uniqueItemRoute = new UniqueItemRoute(uniqueItem.getID());
            pdUniqueItemRoute.loadInfo(uniqueItemRoute);
            lastOutScanDate = uniqueItemRoute.getPlannedOutDate();
            plannedOutStop = uniqueItemRoute.getPlannedOutStop();
        } else {
            lastOutScanDate = uniqueItem.getPlannedDeliveryDate();
        }

        // create inscan for outscan sort batch
        createInscanForOutscanSortBatch(uniqueItem);

        // if we use batch job, we need the lastoutscandate from previous batch_job only
        if (useBatchJob) {
            // Captured before the accepted branch overwrites LastOutScanDate, so these fields keep
            // the item's values from before this scan.
            m_lastoutscandate = uniqueItem.getLastOutScanDate();
            m_planneddeliverydate = uniqueItem.getPlannedDeliveryDate();

            // batchnumber is refreshed only when a batch job is current. Otherwise it keeps its
            // value from this instance's earlier state.
            if (getSession().getCurrentBatchJob() != null) {
                batchnumber = String.valueOf(getSession().getCurrentBatchJob().getBatchnumber());
            }
        }

        // flag to determine if the washcount needs to be increased (initialy disabled)
        m_increaseWashes = false;

        // find the wearer employment from the dialog
        WearerEmployment delScanWE = new WearerEmployment(newWearerEmploymentID);

        // get flag for max washes
        Flag flagMaxWashes = getAutomaticFlag(1);

        // see when we need to count the washes
        char countWashesAt = getCountWashesAt();

        // interval used when the countwashes is set to I
        int outscanAllowHourInterval = getOutscanAllowHourInterval();

        // Route-based scanning is considered only when there is no plant process.
        boolean scanByRoute = (plantProcess == null) ? isScanByRoute() : false;

        // if the outscan is accepted
        if (accept) {
            // get system timestamp in case import timestamp is not given
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            // determine timestamp
            Date importedDate = currentDate;
            if (importedTimestamp != null)
                importedDate = new java.sql.Date(importedTimestamp.getTime());

            // Read once, before DeliveryFromStock is forced to false further down. All later stock
            // decisions (previous stay, reason code, charge washing) use this original value.
            boolean fromStock = uniqueItem.isDeliveryFromStock();
            boolean status_change = false, updateuniqueitemnonpool = false;
            // An imported timestamp from a remote station takes precedence over server time.
            // LastOutScanDate, LastScanDate, Timestamp and StayChangeDate therefore all carry the
            // same instant.
            if (importedTimestamp != null) {
                uniqueItem.setLastOutScanDate(importedTimestamp);
                uniqueItem.setLastScanDate(importedTimestamp);
                uniqueItem.setTimestamp(importedTimestamp);
            } else {
                uniqueItem.setLastOutScanDate(timestamp);
                uniqueItem.setLastScanDate(timestamp);
                uniqueItem.setTimestamp(timestamp);
            }
            uniqueItemUpdatableFields.put("LastOutScanDate", uniqueItem.getLastOutScanDate());
            uniqueItemUpdatableFields.put("LastScanDate", uniqueItem.getLastScanDate());
            uniqueItemUpdatableFields.put("Timestamp", uniqueItem.getTimestamp());
            uniqueItemUpdatableFields.put("SystemUser_ID", (getSession()).getSysUserProfile().getID());

            // cleanup active stock location
            uniqueItem.setActiveStockLocation(null);
            uniqueItemUpdatableFields.put("ActiveStockLocation_ID", null);

            // set the previous stay to current before changing the stay
            uniqueItem.setPrevStay(uniqueItem.getStay());
            uniqueItemUpdatableFields.put("PrevStay_ID", uniqueItem.getPrevStay().getID());

            uniqueItem.setStayChangeDate((importedTimestamp != null) ? importedTimestamp : timestamp);
            uniqueItemUpdatableFields.put("StayChangeDate", uniqueItem.getStayChangeDate());

            // get internal id for stay
            long stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
            uniqueItem.setStay(new Stay(stayID));
            uniqueItemUpdatableFields.put("Stay_ID", stayID);

            // set the batch number according to the scan mode
            if (scanMode == 2 && scanType != -1) {
                // If outscan for garment in Garment STB window
                uniqueItem.setBatchNumber(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
            } else if (scanMode == 3) {
                uniqueItem.setBatchNumber(batchnumber);
            } else if (usePrintCrSticker) {
                uniqueItem.setBatchNumber(cleanroomBatchNumber);
                // Zero expiration days means no expiration date. For example, 30 days gives
                // currentDate plus 30.
                if (uniqueItem.getExpirationDays() == 0)
                    uniqueItem.setExpirationDate(null);
                else
                    uniqueItem.setExpirationDate(ABSUtil.getDatePlusDays(currentDate, uniqueItem.getExpirationDays()));
                uniqueItemUpdatableFields.put("BatchNumber", uniqueItem.getBatchNumber());
                uniqueItemUpdatableFields.put("ExpirationDate", uniqueItem.getExpirationDate());
            }
            // A wash is counted in two cases. With countWashesAt 'O', the item must not be from
            // stock, or it must already have been issued more than once. With countWashesAt 'I',
            // the hour interval must be positive and the previous stay must already equal the out
            // stay. For any other countWashesAt value no wash is counted.
            if ((countWashesAt == 'O' && ((!fromStock) ||
                 (uniqueItem.getUniqueItemFixedInfo() != null &&
                  uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))) ||
                 (countWashesAt == 'I' &&
                  outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) { // count the wash at this
                // scan
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
                uniqueItemUpdatableFields.put("WashesTotal", (long) uniqueItem.getWashesTotal());
                m_increaseWashes = true;

                // see if we have flag for max washes reached
                int maxWashes = getMaxWashes(uniqueItem, null);
                // The max-washes flag is added only when the total exactly reaches the limit. A
                // maxWashes of 0 means no limit. With a limit of 50, the flag is added on the 50th
                // counted wash only, not on later ones.
                if (maxWashes != 0 && maxWashes == uniqueItem.getWashesTotal() && flagMaxWashes != null) {
                    // add the flag to the unique item
                    UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
                    uif.setFlagType((short) 1);
                    uif.setStartDate(currentDate);
                    uif.setDbFlag('I');
                    if (uniqueItem.getAllUniqueItemFlags() == null) uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());

                    // The flag is added only when no equal flag is already in the list, so a
                    // repeated outscan does not add a duplicate.
                    if (!uniqueItem.getAllUniqueItemFlags().contains(uif)) {
                        uniqueItem.getAllUniqueItemFlags().add(uif);
                    }
                }
            }
            // if unique item is non-pooled
            UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem.makeCopy();
            // The wearer employment is copied as well, so loading and filling it below does not
            // change the objects held by uniqueItem.
            uinp.setWearerEmployment((WearerEmployment)uinp.getWearerEmployment().makeCopy());

            // This repeats the exact wash condition used above, so WashesThisIssue moves in step
            // with WashesTotal for non-pool items.
            if (uniqueItem instanceof UniqueItemNonPool) {
                // set WashesThisIssue
                if ((countWashesAt == 'O' && ((!fromStock) ||
                     (uniqueItem.getUniqueItemFixedInfo() != null &&
                      uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))) ||
                     (countWashesAt == 'I' &&
                      outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) {
                    uinp.setWashesThisIssue(uinp.getWashesThisIssue() + 1);
                    updateuniqueitemnonpool = true;
                }
                // reset deposit stock location
                uinp.setDepositStockLocation("");
                updateuniqueitemnonpool = true;
            }
            // With a plant process, unless the scan comes from Indaut, the planned delivery date
            // is cleared here. Route control and packing note are also left null further down.
            if (plantProcess != null && !fromIndaut) {
                uniqueItem.setPlannedDeliveryDate(null);
                uniqueItemUpdatableFields.put("PlannedDeliveryDate", null);
            }

            // declare and instantiate delivery scan
            DeliveryScan deliveryScan = new DeliveryScan();

            // assign business unit
            deliveryScan.setBusinessUnit((delBU != null) ? delBU : uniqueItem.getBusinessUnit());

            // set scan timestamp
            deliveryScan.setScanTimeStamp((importedTimestamp == null) ? timestamp : importedTimestamp);

            // assign unique item link
            deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));

            // assign customer link

            // if we don't have plant process just take the customer from the unique item
            if (plantProcess == null) {
                // Without a plant process the customer comes from the item. With one, the customer
                // of a non-pool item comes from its wearer.
                deliveryScan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));

                // assign wearer employment link
                deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));

                if (uinp.getWearerEmployment().getDistributionPoint() == null) {
                    uinp.getWearerEmployment().setDistributionPoint(
                            new DistributionPoint(HelperService.getIDByCode("WEAREREMPLOYMENT", "WEAREREMPLOYMENT_ID", "DISTRIBUTIONPOINT_ID", uinp.getWearerEmployment().getID())));
                } else {
                    deliveryScan.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));
                }

                pdDistributionPoint.loadRelatedInfoLink(deliveryScan.getDistributionPointLink());
            } else {
                if (uniqueItem instanceof UniqueItemNonPool) {
                    deliveryScan.setCustomerLink(new CustomerLink(uinp.getWearerEmployment().getWearer().getCustomer().getID()));
                } else {
                    deliveryScan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
                }


                // if we are in multiple customer scan and the wearer is already selected
                if (newWearerEmploymentID != -1) {

                    // load the wearer employment
                    try {
                    	// A load failure is only logged. The scan continues with whatever data
                    	// delScanWE already holds.
                    	pdWearerEmployment.loadJustInfo(delScanWE);
                    } catch (Exception nfe) {
                        ExceptionHandlerServer.handle(nfe);
                    }

                    // load the included objects
                    pdDistributionPoint.loadInfo(delScanWE.getDistributionPoint());
                    if (delScanWE.getWearer() != null)
                    	pdWearer.loadInfo(delScanWE.getWearer());
                    if (delScanWE.getGarmentDispenser() != null)
                        pdGarmentDispenser.loadInfo(delScanWE.getGarmentDispenser());
                    if (delScanWE.getLocker() != null)
                        pdLocker.loadInfo(delScanWE.getLocker());

                    // set wearer employment link
                    deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));

                    // set distribution point
                    deliveryScan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));
                    long distribPointNumber = delScanWE.getDistributionPoint().getDistributionPointNumber();
                    deliveryScan.getDistributionPointLink().setDistributionPointNumber(distribPointNumber);

                    // set delivery point
                    if (delScanWE.getDeliveryPoint() != null) {
                        // The delivery point is chosen in this order: the employment's own
                        // delivery point, then the garment dispenser's, then the locker's.
                        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getDeliveryPoint().getID()));
                    } else if (delScanWE.getGarmentDispenser() != null) {
                          deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getGarmentDispenser().getDeliveryPoint().getID()));
                    } else if (delScanWE.getLocker() != null) {
                        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getLocker().getDeliveryPoint().getID()));
                    }

                } else {

                    // no other wearer employment was given, use the one of the unique item

                    // load the wearer employment
                    try {
                    	pdWearerEmployment.loadJustInfo(uinp.getWearerEmployment());
                    } catch (Exception nfe) {
                        ExceptionHandlerServer.handle(nfe);
                    }

                    // load the included objects
                    pdDistributionPoint.loadInfo(uinp.getWearerEmployment().getDistributionPoint());
                    if (uinp.getWearerEmployment().getWearer() != null)
                    	pdWearer.loadInfo(uinp.getWearerEmployment().getWearer());
                    if (uinp.getWearerEmployment().getGarmentDispenser() != null)
                        pdGarmentDispenser.loadInfo(uinp.getWearerEmployment().getGarmentDispenser());
                    if (uinp.getWearerEmployment().getLocker() != null)
                        pdLocker.loadInfo(uinp.getWearerEmployment().getLocker());

                    // set wearer employment link
                    deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));

                    // set distribution point
                    deliveryScan.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));
                    deliveryScan.getDistributionPointLink().setDistributionPointNumber(uinp.getWearerEmployment().getDistributionPoint().getDistributionPointNumber());

                }
            }

            // assign delivery point
            if (newWearerEmploymentID == -1 || deliveryScan.getDeliveryPointLink() == null) {
            	
                if (uinp.getWearerEmployment().getDeliveryPoint() != null) {
                    deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDeliveryPoint().getID()));
                } else if (uinp.getWearerEmployment().getGarmentDispenser() != null && uinp.getWearerEmployment().getGarmentDispenser().getDeliveryPoint() != null) {
                    deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getID()));
                } else if (uinp.getWearerEmployment().getLocker() != null && uinp.getWearerEmployment().getLocker().getDeliveryPoint() != null) {
                    deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getLocker().getDeliveryPoint().getID()));
                }
            }

            // This is the last fallback: the distribution point's own delivery point. A delivery
            // point link is required from here on, because its ID is used for the code lookup and
            // the stop search.
            if (deliveryScan.getDeliveryPointLink() == null) {
            // if we've searched everywhere and there isn't any delivery point, take it from distribution point
                deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID()));
            }

            // We have the deliveryPointID at this time but we need to get the code (contract code)
            String deliveryPointCode = retrieveDeliveryPointCode(deliveryScan.getDeliveryPointLink().getID());
            deliveryScan.getDeliveryPointLink().setCode(deliveryPointCode);

            // assign products link
            deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));

            // assign size definition link
            deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));

            // set finishing method
            deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());

            CleanroomBatch cleanroomBatch = null;
            Date deliveryDateForBatch = null;
            long deliveryRouteID = -1;
            Map<Date,Long> routeAndDate = null;
            //If scanmode is 5 (Clean room scanning)
            if(scanMode == 5 && scanType == 2) {
                // batchnumber must parse as a long here. The session business unit is used unless
                // it is absent or has ID -1; in that case the item's business unit is used.
                cleanroomBatch = pdCleanroomBatch.getCleanroomBatchIDAndStatusByNumber(Long.parseLong(batchnumber), (getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getID() != -1L) ? getSession().getCurrentBusinessUnit().getID() : uniqueItem.getBusinessUnit().getID());
                routeAndDate = scanService.getRouteAndDateForUniqueItemOutscan(cleanroomBatch.getID(), uniqueItem);
                if (routeAndDate != null) {
                    deliveryDateForBatch = getDeliveryDateForCleanroomBatch(uniqueItem, routeAndDate);
                    deliveryRouteID = getDeliveryRouteForCleanroomBatch(uniqueItem, routeAndDate);

                    // Update stop for unique item too
                    setStopForUniqueItemRoute(uniqueItem);
                }
            }

            // set last out route
            if (routeAndDate == null && outgoingRouteID != -1 && outgoingRouteDate != null && uniqueItem.getUniqueItemRoute() != null) {
                uniqueItem.getUniqueItemRoute().setLastOutDate(outgoingRouteDate);
                uniqueItem.getUniqueItemRoute().setLastOutRoute(new Route(outgoingRouteID));
                // set last out stop for unique item
                if (outgoingStopId > 0) {
                    uniqueItem.getUniqueItemRoute().setLastOutStop(new Stop(outgoingStopId));
                } else {
                    uniqueItem.getUniqueItemRoute().setLastOutStop(null);
                }
                // check if there is already a unique_item_route for this item
                if (uniqueItem.getUniqueItemRoute().getID() <= 0) {
                    // set the id to be the id of the unique item
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                }

                if (pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getID())) {
                	pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
                } else {
                	pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                }
            }



            // determine the internal processing BU for the product. A null is not acceptable,
            // null might be when the item is created using a batchfile import for example.
            deliveryScan.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(deliveryScan.getCustomerLink().getID(), deliveryScan.getProductLink().getID(),
                                                                                                           deliveryScan.getBusinessUnit().getID()));
            // if no internal processing BU was found, fall back to the business unit of the session
            if (deliveryScan.getInternalProcessingBU() == null && getSession().getCurrentBusinessUnit() != null) {
                deliveryScan.setInternalProcessingBU(getSession().getCurrentBusinessUnit());
            }


            // assign route control link and packing note
            // specifically for Optima if plant process, route control will be
            // null
            if (plantProcess != null && !fromIndaut) {
                deliveryScan.setRouteControl(null);
                deliveryScan.setPackingNote(null);
            } else {
                if ((scanByRoute || fromIndaut) && uniqueItem.getUniqueItemRoute() != null
                        && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
                    Plant routePlant = null;
                    if (checkForInternalProcessingBU && uniqueItem.getPoolItem() != 3) {
                        if (uniqueItem.getBusinessUnit().getPlant() != null && uniqueItem.getBusinessUnit().getPlant().getID() > 0) {
                            routePlant = uniqueItem.getBusinessUnit().getPlant();
                        } else {
                            long idPlant = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
                            routePlant = new Plant(idPlant);
                        }
                    }


                    // If route control creation fails, the error is logged and the scan continues
                    // without route control. The stop lookup below is then skipped.
                    try {
                        // create a route control based on the route id from the route in the unique item
                        if(AppServer.getInstance().isScansExtraloggingEnabled())
                        		ExceptionHandlerServer.addToLog("BEFORE setting/creating routecontrol: " + " TIME: " + LocalDateTime.now().format(dateFormat));
                        deliveryScan.setRouteControl(createRouteControl(uniqueItem.getUniqueItemRoute().getLastOutRoute(), uniqueItem.getUniqueItemRoute().getLastOutDate(), routePlant));
                        if(AppServer.getInstance().isScansExtraloggingEnabled())	
                        		ExceptionHandlerServer.addToLog("AFTER setting/creating routecontrol: " + " TIME: " + LocalDateTime.now().format(dateFormat));
                        
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handle(ex);
                        deliveryScan.setRouteControl(null);
                        System.out.println("Problems creating routecontrol using route id = " + uniqueItem.getUniqueItemRoute().getID());
                    }

                  
                    // The last out stop is filled in only when none was set from outgoingStopId.
                    // The route's first route stop is the reference. The first stop with the same
                    // stop number is chosen, or else the first stop returned.
                    if (deliveryScan.getRouteControl() != null
                            && uniqueItem.getUniqueItemRoute() != null
                            && uniqueItem.getUniqueItemRoute().getLastOutStop() == null
                            && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {

                        RouteStop rs = null;
                        if (uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops() != null
                                && uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().size() > 0) {
                            rs = (RouteStop) uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().get(0);
                        }

                        Stop fStop = null;
                        if (rs != null) {
                            ArrayList<Stop> allStops = pdStop.getStopsPerRouteStop(rs.getID(), deliveryScan.getRouteControl().getID(), deliveryScan.getCustomerLink().getID(), deliveryScan.getDeliveryPointLink().getID());
                            if (allStops != null && allStops.size() > 0) {
                                for (Stop s : allStops) {
                                    if (s.getStopNumber() == rs.getStopNumber()) {
                                        fStop = s;
                                        break;
                                    }
                                }
                                if (fStop == null) { // if we cannot find the same stop number, take the first stop
                                    fStop = allStops.get(0);
                                }
                            }
                        }

                        if (fStop != null) {
                            uniqueItem.getUniqueItemRoute().setLastOutStop(fStop);
                        }

                    }
                }
            }

            // here we will handle the fromStock field and set it properly to the
            // Deliveryscan
            if (fromStock) {
                // fromstock is true, so set previous stay to null
                deliveryScan.setFromStock(true);
                deliveryScan.setPreviousStay(null);


            } else {
                // fromStock = false, set previous stay properly
                deliveryScan.setPreviousStay(uniqueItem.getPrevStay());

            }

            // if the UniqueItem is fromStock, and an uniqueItemFixedInfo exists for that item, set reaseson code
            deliveryScan.setReasonCode((fromStock && uniqueItem.getUniqueItemFixedInfo() != null) ? uniqueItem.getUniqueItemFixedInfo().getReasonCode() : null);

            // We should have plant department set for OutscanSorting batch
            if (useBatchJob && scanType == 22 && getSession().getCurrentBatchJob() != null ) {
                deliveryScan.setPlantDepartment(getSession().getCurrentBatchJob().getPlantDepartment());
            }  else {
                // set Plant Department
                deliveryScan.setPlantDepartment( new PlantDepartment( getPlantDepartmentID()));
            }
            // charge wash
            if (fromMakeUniqueCOG) {
                deliveryScan.setChargeWashing(uniqueItem.getCustomer().isChargeWashFirstIssue());
            } else {
                boolean noRegularOutscan = false;
                if ((uniqueItem instanceof UniqueItemNonPool) && pdCustomerGarmentDispenser.isNoRegularOutscan(uinp.getWearerEmployment().getID())) {
                    noRegularOutscan = true;
                }
                // Washing is charged for pool item type 1, for any item not from stock, or when
                // the customer charges the first issue. It is never charged when the wearer
                // employment has no regular outscan.
                deliveryScan.setChargeWashing((uniqueItem.getPoolItem() == 1 || !deliveryScan.isFromStock() || uniqueItem.getCustomer().isChargeWashFirstIssue())
                    && !noRegularOutscan);
            }


            // assign locker
            deliveryScan.setLocker(uinp.getWearerEmployment().getLocker());

            if (reasonCodeID != -1) deliveryScan.setReasonCode(new ReasonCode(reasonCodeID));

            if (transactionTypeID <= 0) transactionTypeID = 2L; // outscan

            Scan scan = null;
            if (plantProcess == null) {
                //make scan
                scan = uniqueItem.makeScan((getSession()).toUserSession(), transactionTypeID);

                // The scan is pushed 2000 ms past its base time. For example, a base of
                // 10:00:00.000 becomes 10:00:02.000.
                if (incTimestamp) {
                    long value = (importedTimestamp != null) ? importedTimestamp.getTime() : System.currentTimeMillis();
                    scan.setScanTimestamp(new Timestamp(value + 2000L));
                } else if (importedTimestamp != null) {
                    scan.setScanTimestamp(importedTimestamp);
                }

                // When a batch job is running, an imported timestamp replaces the time set above,
                // including the 2-second offset.
                if(getSession().getCurrentBatchJob() != null) {
                    if(importedTimestamp != null) {
                        scan.setScanTimestamp(importedTimestamp);
                    }

                }

                // days late etc apply only to outscans
                if (scanByRoute && uniqueItem.getUniqueItemRoute() != null
                        && uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null
                        && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemRoute().getPlannedOutDate(), uniqueItem.getUniqueItemRoute().getLastOutDate()) < 0) {
                    scan.setDaysLate(ABSUtil.getDaysBetween(uniqueItem.getUniqueItemRoute().getPlannedOutDate(), uniqueItem.getUniqueItemRoute().getLastOutDate()));
                }


                // Without route scanning, the planned delivery date is compared with today's
                // server date.
                if (!scanByRoute && uniqueItem.getPlannedDeliveryDate() != null
                        && ABSUtil.compareSQLDates(uniqueItem.getPlannedDeliveryDate(), currentDate) < 0) {
                    scan.setDaysLate(ABSUtil.getDaysBetween(uniqueItem.getPlannedDeliveryDate(), currentDate));
                }

                // quality grade
                scan.setQualityGrade(null);

                // PlannedDeliveryDate is cleared only after it has been used to compute days late,
                // so this must stay below that calculation.
                uniqueItem.setPlannedDeliveryDate(null);
                uniqueItemUpdatableFields.put("PlannedDeliveryDate", null);

                // set the route on the new outscan
                if (scanByRoute && uniqueItem.getUniqueItemRoute() != null) {
                    scan.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
                }
            } else {

                //make scan
                scan = uniqueItem.makeScan(null, transactionTypeID);

                // assign the given business unit to the scan
                scan.setBusinessUnit(delBU);
                if (fromIndaut) {
                    scan.setScanStation(getSession().getWorkstationCode());
                }

                // set timestamp
                scan.setScanTimestamp(new Timestamp(importedTimestamp.getTime()));

                // use the customer of the wearer for this scan
                scan.setCustomerLink(new CustomerLink(uinp.getWearerEmployment().getWearer().getCustomer().getID()));

                // use the wearer employment provided if it exists
                if (newWearerEmploymentID != -1) {

                    scan.setWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));
                    if (delScanWE.getDistributionPoint() != null) {
                        scan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));
                    }
                } else {
                    // take it from the uinp/uniqueItem
                    scan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));
                }

                // no days late
                scan.setDaysLate(0);

                // in case we miss that in the uniqueItem code, we will set the week, dayno and year here from the
                // importScan times
                scan.setYear(ABSUtil.getYearNumberOfWeek(importedDate));
                scan.setWeek(ABSUtil.getWeekNumber(importedDate));
                scan.setDayNo(ABSUtil.getABSDayOfWeek(importedDate));

            }
            // set stay to "out"
            scan.setStay(new Stay(AppServer.getInstance().getStayID(1, 20, getSession().getLocale())));
            //set issue date
            scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
            
            // The scan keeps its reason code only for a stock delivery where the item's stay is 7
            // or its previous stay is 1. In every other case the reason code is cleared. Stay was
            // already switched to the out stay above, so this check sees the new stay, not the one
            // before the scan.
            if (!fromStock || (uniqueItem.getStay().getID() != 7L && uniqueItem.getPrevStay().getID() != 1L)) {
                scan.setReasonCode(null);
                uniqueItem.setDeliveryFromStock(false);
                   
            }
            // After an accepted outscan the item is never marked as a delivery from stock.
            uniqueItem.setDeliveryFromStock(false);
            uniqueItemUpdatableFields.put("DeliveryFromStock", uniqueItem.isDeliveryFromStock());

            // For scanType 22, a getReturnDeliveryScan value of 0 clears the item's batch number.
            // Any other value stores the batch number.
            if (scanType == 22) {
                scan.setBatchnumber(batchnumber);
                if (getReturnDeliveryScan() == 0) {
                    uniqueItem.setBatchNumber(null);
                    uniqueItemUpdatableFields.put("BATCHNUMBER", null);
                } else {
                    uniqueItem.setBatchNumber(batchnumber);
                    uniqueItemUpdatableFields.put("BATCHNUMBER", batchnumber);
                }
            }
            // These assignments run after the scanType 22 block, so for these modes they replace
            // the scan's batch number.
            if (scanMode == 2 && scanType != -1) {
                scan.setBatchnumber(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
                deliveryScan.setBatchNumber(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));

                // set the garment batch -> we need this for xml generation
                deliveryScan.setGarmentBatch(currentGarmentBatch);
            } else if (scanMode == 3) {
                scan.setBatchnumber(batchnumber);

                deliveryScan.setBatchNumber(batchnumber);
            } else if (usePrintCrSticker) {
                scan.setBatchnumber(cleanroomBatchNumber);
            }
            //For clean room scanning
            if(scanMode == 5 && scanType==2) {
                scan.setBatchnumber(batchnumber);

                deliveryScan.setBatchNumber(batchnumber);
            }

            // update the changed unique item columns
            try {
				// A failed column update is only logged. The web service transaction, the scans
				// and the other writes below still go ahead.
				helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), uniqueItemUpdatableFields);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

            // always need to write the unique item records
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);

            // if the unique item is nonpool then update that too, if applies
            if (updateuniqueitemnonpool) {
            	pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
            }

            if (status_change) {
            	pdUniqueItemFixedInfo.updateLastIssueDate(uniqueItem.getID(), uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
            }

            // If a route row exists but the item has no route in memory, it is loaded now. A load
            // failure leaves the item without a route.
            if (pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getID())) {
                if (uniqueItem.getUniqueItemRoute() == null) {
                    // this shouldn't happen
                    UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
                    try {
                        pdUniqueItemRoute.loadInfo(uir, false);
                        uniqueItem.setUniqueItemRoute(uir);
                    } catch (Exception e2) {
                        // the unique item doesn't have a route anyway
                        uniqueItem.setUniqueItemRoute(null);
                    }
                }
            }

            // clear the planned out route of the unique item route and store it
            if ((scanByRoute && uniqueItem.getUniqueItemRoute() != null) || (fromIndaut && uniqueItem.getUniqueItemRoute() != null)) {
                if (uniqueItem.getUniqueItemRoute().getID() > 0
                        && pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getUniqueItemRoute().getID())) {
                    uniqueItem.getUniqueItemRoute().setPlannedOutRoute(null);
                    uniqueItem.getUniqueItemRoute().setPlannedOutDate(null);
                    uniqueItem.getUniqueItemRoute().setPlannedOutStop(null);

                    pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
                } else {
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                }
            }

            if(fromIndaut &&  uniqueItem.getUniqueItemRoute() != null)
            {
                scan.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
            }

            // do not use flags when scan comes from list indaut
            if (updateFlags) {
                if (plantProcess == null) {
                    getFlagsForMultipleDialogs();
                    if (useBatchJob && getSession().getCurrentBatchJob() != null) {
                        updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScanSortBatch"));
                    } else {
                        updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"), true);
                    }
                }

                pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            }

            // assign plant department link
            if (fromIndaut && getSession().getWorkstation() != null && getSession().getWorkstation().getPlantDepartment() != null) {
                deliveryScan.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
            }

            deliveryScan.setScanStation(getSession().getWorkstationCode());

            //write the deliveryScan
            try {

                // With the NODELIVERYREASONS module, a running batch job and a plant department,
                // existing rows from a rejected outscan sort batch are updated. A new delivery
                // scan is created only when no row was updated.
                if (hasModuleNODELIVERYREASONS && getSession().getCurrentBatchJob() != null && getSession().getCurrentBatchJob().getPlantDepartment() != null) {

                    int rows = pdDeliveryScan.updateDeliveryScansForRejectedOutscanSortBatch(uniqueItem, deliveryScan);

                    if (rows == 0) {
                        pdDeliveryScan.create(deliveryScan);
                    }

                } else {
                    pdDeliveryScan.create(deliveryScan);
                }
            } catch (IntegrityConstraintException ice) {

                ExceptionHandlerServer.handleWithLogOnly(ice, "Internal Processing Bu is set to getSession().bu:, due to the SQLIntegrityConstra+intViolationException InternalProcessingBU_id = " + ((deliveryScan.getInternalProcessingBU() != null) ? deliveryScan.getInternalProcessingBU().getID() : "")
                        + " getSession().bu_id = " + ((getSession().getCurrentBusinessUnit() != null) ? getSession().getCurrentBusinessUnit().getID() : " ") + " getSession().getWorkstation().getBusinessUnit() = "
                        + ((getSession().getWorkstation() != null) ? ((getSession().getWorkstation().getBusinessUnit() != null) ? getSession().getWorkstation().getBusinessUnit().getID() : "") : null));

                BusinessUnit bu = null;
                if ((getSession().getCurrentBusinessUnit() != null) && (getSession().getCurrentBusinessUnit().getID() != -1)) {
                    bu = getSession().getCurrentBusinessUnit();
                } else if (getSession().getWorkstation() != null
                    && (getSession().getWorkstation().getBusinessUnit() != null) && (getSession().getWorkstation().getBusinessUnit().getID() != -1)) {
                    bu = getSession().getWorkstation().getBusinessUnit();
                }
                deliveryScan.setInternalProcessingBU(bu);
                pdDeliveryScan.create(deliveryScan);
            } // end catch


            // set the flags on the scan before inserting it in the SCAN table
            if (plantProcess == null && updateFlags) {
                scan.setAllFlags(scanFlags);
            }
            
            pdScan.create(scan);

            // link the web service transaction to the scan
            pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());

            // Each unique item has one content row per cleanroom batch. If the row exists, only
            // its outscan record is updated; otherwise a new row is created with no inscan record.
            if(scanMode == 5 && scanType==2) {
                List<CleanroomBatchContent> crbc = getCleanroomBatchContentRecords(uniqueItem, cleanroomBatch.getID());
                CleanroomBatchContent cleanroomBatchContent = null;
                if (crbc.isEmpty()) {
                    cleanroomBatchContent = new CleanroomBatchContent();
                    cleanroomBatchContent.setCleanroomBatch(cleanroomBatch);
                    cleanroomBatchContent.setUniqueItem(uniqueItem);
                    cleanroomBatchContent.setScanningWorkstation(getSession().getWorkstation());
                    cleanroomBatchContent.setInscanRecord(null);
                    cleanroomBatchContent.setOutscanRecord(scan);
                    CleanroomBatchCustomer crbcust = new CleanroomBatchCustomer();
                    // A customer record is linked only when a delivery date is known. The
                    // cleanroom route and date take precedence over the outgoing route and date
                    // passed in.
                    if (deliveryDateForBatch != null || outgoingRouteDate != null) {
                        Date deliveryDate = (deliveryDateForBatch != null) ? deliveryDateForBatch : outgoingRouteDate;
                        long delRouteId = (deliveryRouteID == -1) ? outgoingRouteID : deliveryRouteID;
                        crbcust = pdCleanroomBatchCust.getCleanroomBatchCustomer(uniqueItem.getDistributionPointID(), cleanroomBatch.getID(), delRouteId, deliveryDate);
                        if(crbcust == null) {
                            crbcust = createCleanroomBatchCustomerRecord(uniqueItem, cleanroomBatch.getID(), deliveryDate, delRouteId, null);
                        }
                    }
                    cleanroomBatchContent.setProductWeight(productWeight);
                    cleanroomBatchContent.setCleanroomBatchCustomer(crbcust);
                    cleanroomBatchContent.setCustomerContainer(container);
                    pdCleanroomBatchContent.create(cleanroomBatchContent);
                }
                else {
                    cleanroomBatchContent = crbc.get(0);
                    updateCleanroomBatchContentOutscanColumn(scan, cleanroomBatchContent);
                }

                if(cleanroomBatch.getBatchStatus() != 8) {
                    cleanroomBatch.setBatchStatus(8);
                    pdCleanroomBatch.changeCleanroomBatchStatus(cleanroomBatch);
                }
            }

            if (useBatchJob) {
                if (getSession().getCurrentBatchJob() != null) {

                    // This path casts to UniqueItemNonPool, so a running batch job requires a
                    // non-pool item.
                    Department dep = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();

                    Date deliveryDate = null;
                    try {
                        // The next delivery date is searched from tomorrow. If the search fails,
                        // the date stays null and the error is only logged.
                        deliveryDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(currentDate, 1), dep.getCustomer().getID(), dep.getID(), 0, true,
                            ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID());
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }

                    try {
                        // A given outscanDate takes precedence over the computed delivery date and
                        // is passed with the true switch.
                        if (outscanDate != null) {
                            createBatchJobContentAndCpl(dep, outscanDate, uniqueItem, true, scanType, deliveryScan);
                        } else {
                            createBatchJobContentAndCpl(dep, deliveryDate, uniqueItem, false, scanType, deliveryScan);
                        }
                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }

                // create optima history for weight and washes
                createOptimaHistory(uniqueItem.getProduct(), 1.0, true);

            }

            if (useDVTSortingSystem && !"NAF".equals(AppServer.getInstance().getDatabaseCode())) {
                pdSortBatch.updateSortBatchForOutscan(uniqueItem.getID(), true);
            }
            
            if (hasSortingSupport) {
                pdSortBatch.updateSortBatchForOutscan(uniqueItem.getID(), false);
            }

            // save link with garment batch & determine optimal delivery date
            if (scanMode == 2 && scanType != -1) {
                // create the garment batch sort if it is new
                if (currentGarmentBatch.getCurrentGarmentBatchSort().getID() == -1) {
                    pdGarmentBatchSort.create(currentGarmentBatch.getCurrentGarmentBatchSort());
                }

                // unless the planned out stop is a stop of the customer for today, work out the delivery date
                if (plannedOutStop == null || !pdStop.existsStopForCustomer(uniqueItem.getCustomer() != null?uniqueItem.getCustomer().getID():-1, plannedOutStop.getID(), currentDate,currentDate)) {
                    Department dep = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();
                    // in local methode work out deliveryscan for individual unique item
                    try {
                        int deliveryDetermination = getDeliveryDetermination();

                        // A deliveryDetermination of 0 uses the contract's next delivery from
                        // tomorrow. Any other value uses the product-list route calculation, which
                        // needs a product list entry for the customer. A missing entry or any
                        // other error is only logged, and lastOutScanDate keeps its earlier value.
                        if (deliveryDetermination == 0) {
                            lastOutScanDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(currentDate, 1), dep.getCustomer().getID(), dep.getID(), 0, true,
                                ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID());
                        } else {
                            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(),
                                uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());

                            if (plpc == null) throw new ScanException(res.getString("msgScanNoPLPC"));

                            long param_plpc_id = plpc.getID();
                            String param_log = "N";

                            UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(((UniqueItemNonPool) uniqueItem).getBusinessUnit().getPlant().getID(),
                                ((UniqueItemNonPool) uniqueItem).getCustomer().getID(), ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint().getID(),
                                ((UniqueItemNonPool) uniqueItem).getDepartment().getID(), ((UniqueItemNonPool) uniqueItem).getProduct().getTypeOfMerchandise(), currentDate, param_plpc_id,
                                ((UniqueItemNonPool) uniqueItem).getDistributionPointID(), param_log, false);

                            lastOutScanDate = uniqueitemroute.getPlannedOutDate();

                        }
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }
                }
                // An ID of -1 marks a new record. A failure to create it is only logged.
                GarmentBatchScan gbsc = new GarmentBatchScan(-1);

                gbsc.setGarmentBatch(currentGarmentBatch);
                gbsc.setGarmentBatchSort(currentGarmentBatch.getCurrentGarmentBatchSort());
                gbsc.setUniqueItem(uniqueItem);
                gbsc.setDeliveryDate(lastOutScanDate);
                gbsc.setScanType(1); // outscan
                gbsc.setRouteControl(deliveryScan.getRouteControl());
                try {
                    pdGarmentBatchScan.create(gbsc);
                } catch (Exception ex) {
                    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
                }


                // reload the current garment batch and take the earliest delivery date of its garments
                pdGarmentBatch.load(currentGarmentBatch);
                // While the batch status is below 3, the batch keeps the earliest delivery date of
                // its garments and then moves to status 3. For example, a stored 12th and a
                // scanned 10th give the 10th.
                if (currentGarmentBatch.getBatchStatus() < 3)
 {
                    if ((currentGarmentBatch.getDeliveryDate() == null)
                    || ABSUtil.compareSQLDates(currentGarmentBatch.getDeliveryDate(), gbsc.getDeliveryDate()) > 0) {
                    currentGarmentBatch.setDeliveryDate(gbsc.getDeliveryDate());
                    }

                    currentGarmentBatch.setBatchStatus(3);
                    pdGarmentBatch.store(currentGarmentBatch);
                }
            }

            //If  stop is defined for temporary rent in2out contract then update planned end date to be yesterday
            contractService.setTemporaryRentStopEndDate(uniqueItem, currentDate);

            if (this.hasGuaranteedMinimumDelivery && deliveryLoadID > 0) {
            	
                DeliveryLoadDetailScan dlds = new DeliveryLoadDetailScan();

                dlds.setDeliveryLoadDetail(pdDeliveryLoadDetail.getDeliveryLoadDetailByDeliveryLoadAndUniqueItem(deliveryLoadID, uniqueItem.getID()));

                dlds.setUniqueItem(uniqueItem);
                dlds.setScanType(0);
                dlds.setScanTimestamp(
                    (importedTimestamp != null) ? ABSUtil.fromTimestampToLong(importedTimestamp) : ABSUtil.fromTimestampToLong(timestamp));
                pdDeliveryLoadDetailScan.create(dlds);

                pdDeliveryLoad.updateDeliveryLoadStatus(deliveryLoadID);
                DeliveryLoad dl = new DeliveryLoad(deliveryLoadID);
                pdDeliveryLoad.loadInfo(dl);
                // batch number is the load code without spaces, at most 15 characters
                String loadCode = dl.getCode().replaceAll(" ", "");
                deliveryScan.setBatchNumber(loadCode.substring(0, Math.min(15, loadCode.length())));
            }
            return deliveryScan;
        }
        // if outscan rejected
        else {
            // make the object of type Scan
            Scan scan = uniqueItem.makeScan((getSession()).toUserSession(), 0);

            // quality grade and reason code are null since we don't have a good scan
            scan.setQualityGrade(null);
            scan.setReasonCode(null);

            if (updateFlags) {
                // make the list of flags
                if (useBatchJob && getSession().getCurrentBatchJob() != null) {
                    updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScanSortBatch"));
                } else {
                    updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
                }
                scan.setAllFlags(scanFlags);
            }

            // if the flag to increase timestamp is true
            if (incTimestamp) {
                long value = (importedTimestamp != null) ? importedTimestamp.getTime() : System.currentTimeMillis();
                scan.setScanTimestamp(new Timestamp(value));
            }

            pdScan.create(scan);

            return null;
        } // end rejected
    }

}
