package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDWorkstationPLCConfig;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.delivery.IPDExchangeCart;
import obvatia.dal.delivery.IPDExchangeCartCycle;
import obvatia.dal.delivery.IPDExchangeCartReplacement;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDSortBatchContents;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.dto.DTODouble;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOCustomerPerExchangeCarts;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService extends GenericService {

    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDWeighingTicket pdWeighingTicket;
    private IPDWeighingTicketLine pdWeighingTicketLine;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDStop pdStop;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDRouteControl pdRouteControl;
    private IPDSortBatch pdSortBatch;
    private IPDSortBatchContents pdSortBatchContents;		
    private IPDWorkstationPLCConfig pdWorkstationPLCConfig;
    private IPDExchangeCartCycle pdExchangeCartCycle;
    private IPDDeliveryPoint pdDeliveryPoint;
    private IPDExchangeCart pdExchangeCart;
    private IPDExchangeCartReplacement pdExchangeCartReplacement;

    /**
     * Copies the stored no-charge GD pool quantities onto each given line. A null or empty list is
     * a no-op.
     */
    public void loadNoChargeGDDeliveryForPool(List<PackingNoteLine> pnLines) throws ServerArchipelException {
        if (pnLines == null || pnLines.isEmpty())
            return;

        for (PackingNoteLine pnl : pnLines) {
            PackingNoteLine storedPNL = pdPackingNoteLine.getNoChargeGDDeliveryForPool(pnl.getID());
            pnl.setNoChargeGDDeliveryForPool(storedPNL.getNoChargeGDDeliveryForPool());
            pnl.setNoChargeGDDeliveryForPoolCOG(storedPNL.getNoChargeGDDeliveryForPoolCOG());
        }
    }

    /**
     * Looks up the PLC configuration by falling through three priority levels. The first non-null
     * result wins, and null is returned when no level matches.
     */
    public WorkstationPLCConfig getPLCConfigForWorkorder(long workstationID, long workorderID) throws ServerArchipelException {
        WorkstationPLCConfig workstationPLCConfig = null;

        workstationPLCConfig = pdWorkstationPLCConfig.getPLCConfigForWorkorderPrio1(workstationID, workorderID);

        if (workstationPLCConfig == null) {
            workstationPLCConfig = pdWorkstationPLCConfig.getPLCConfigForWorkorderPrio2(workstationID, workorderID);
        }
        if (workstationPLCConfig == null) {
            workstationPLCConfig = pdWorkstationPLCConfig.getPLCConfigForWorkorderPrio3(workstationID, workorderID);
        }

        return workstationPLCConfig;
    }

    public boolean checkRentAmount(ProductListPerDistributionPoint plpd, Date deliveryDate) throws ServerArchipelException {
        // A missing distribution point is passed as -1. Product, size and finishing method must be
        // present, or this throws a NullPointerException.
        return this.checkRentAmount(deliveryDate, plpd.getProduct().getTypeOfMerchandise(), plpd.getID(),
                plpd.getDistributionPoint() == null ? -1 : plpd.getDistributionPoint().getID(), plpd.getProduct().getID(),
                plpd.getSizeDefinition().getID(), plpd.getFinishingMethod().getID());
    }

    public boolean checkRentAmount(Date deliveryDate, int typeOfMerchandise, long plpdID, long distributionPointID, long productID,
                                   long sizeID, long finishingMethodID) throws ServerArchipelException {
        // The rent amount is fetched before the type test, even when the type later makes it
        // irrelevant.
        int rentAmountPLPD = getRentAmountPLPD(deliveryDate, plpdID, distributionPointID, productID, sizeID, finishingMethodID);
        // Merchandise type 1 is always checked. Type 2 is checked only when rental quantity
        // adjustment lines exist. The result is true only when the rent amount is zero or
        // negative. Any other type returns false.
        return (typeOfMerchandise == 1 ||
                typeOfMerchandise == 2 && getRQALineCountPLPD(plpdID, distributionPointID, productID, sizeID, finishingMethodID) > 0
                ) && rentAmountPLPD <= 0;
    }

    public int getRentAmountPLPD(Date deliveryDate, long plpdID, long distributionPointID, long productID, long sizeID,
                                 long finishingMethodID) throws ServerArchipelException {
        // A positive plpdID selects the per-PLPD lookup. Otherwise the amount is found by
        // distribution point, product, size and finishing method, so plpdID may be 0 or -1 for ad
        // hoc lines.
        int rentAmountPLPD = plpdID > 0 ? pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdID, deliveryDate) :
                pdRentalQuantityAdjustment.getRentAmountForProduct(distributionPointID, productID, sizeID, finishingMethodID, deliveryDate);
        return rentAmountPLPD;
    }

    public int getRQALineCountPLPD(long plpdID, long distributionPointID, long productID, long sizeID, long finishingMethodID)
            throws ServerArchipelException {
        // Same selection rule as getRentAmountPLPD: a positive plpdID wins over the product key.
        int rqaLineCountPLPD = plpdID > 0 ? pdRentalQuantityAdjustment.getLineCountPerPLPDP(plpdID) :
                pdRentalQuantityAdjustment.getLineCountPerPLPDP(distributionPointID, productID, sizeID, finishingMethodID);
        return rqaLineCountPLPD;
    }

    public List<DTOCustomerPerExchangeCarts> getCustomersForDateExchangeCartDetails(SelectionCriteria sc, long exchangeCartAction, String dialogName)
            throws ServerArchipelException {
        Date selectedDate = null;
        SelectionCriteria.ConditionObject co = sc.getConditionForField("selectedDate");
        if (co != null) {
            selectedDate = (java.sql.Date) co.value;
        }
        List<DTOCustomerPerExchangeCarts> customersList = pdExchangeCart.getCustomersForDate(sc, exchangeCartAction, dialogName);
        // The set removes duplicate customer DTOs as decided by their equals/hashCode. The result
        // order is therefore not the query order.
        Set<DTOCustomerPerExchangeCarts> customerSet = new HashSet<DTOCustomerPerExchangeCarts>();
        for (DTOCustomerPerExchangeCarts customerDto : customersList) {
            // Only the customer's first delivery scheme is consulted, so every customer returned
            // must have at least one scheme.
            DeliveryScheme ds = (DeliveryScheme) customerDto.getCustomer().getAllDeliverySchemes().get(0);
            // selectedDate stays null when the criteria have no "selectedDate" condition, and the
            // year and month are then derived from null.
            if (DeliverySchemeProcedures.isWeekDeliveryWeek(ABSUtil.getYearNumber(selectedDate), ABSUtil.getMonthNumber(selectedDate),
                    ds.getFrequency(), ds.getOffsetWeek())) {
                customerSet.add(customerDto);
            }
        }

        return new ArrayList<DTOCustomerPerExchangeCarts>(customerSet);
    }

    public DeliveryPoint getDeliveryPointGeneralWithAddress(long deliveryPointID) throws ServerArchipelException {
        DeliveryPoint deliveryPoint = new DeliveryPoint(deliveryPointID);
        pdDeliveryPoint.load(deliveryPoint);
        Address address = pdDeliveryPoint.getDeliveryPointAddressCoordinates(deliveryPointID);
        deliveryPoint.setGpsLatitude(address.getLatitude());
        deliveryPoint.setGpsLongitude(address.getLongitude());
        return deliveryPoint;
    }

    /**
     * Returns the calculated weight of the container with a traffic-light colour. The colour
     * compares it against the clean return weight from the weighing ticket lines using the
     * WEIGHTDEVIATIONPERC setting.
     */
    public DTODouble getCalculatedWeight(long containerID) throws ServerArchipelException {
        double calculatedWeight = pdExchangeCartCycle.getCalculatedWeight(containerID);
        String color = "";
        double cleanReturnWeight = pdWeighingTicketLine.getCleanReturnWeight(containerID).getNumber2();
        double weightDeviationPercSS = AppServer.getFloatSettingValue("WEIGHTDEVIATIONPERC").floatValue();
        // Both guards matter: a zero setting turns the colour check off, and a zero clean return
        // weight would divide by zero. In either case the colour stays an empty string.
        if (weightDeviationPercSS != 0 && cleanReturnWeight != 0) {
            // Percentage difference of the measured clean return weight from the calculated
            // weight, relative to the measured one. Example: clean return 200, calculated 180
            // gives (200 - 180) / 200 * 100 = 10, so with a setting of 5 the colour is RED and
            // with 15 it is GREEN.
            double deviation = (cleanReturnWeight - calculatedWeight) / cleanReturnWeight * 100;
            if (Math.abs(deviation) > weightDeviationPercSS) {
                color = "RED";
            } else {
                color = "GREEN";
            }
        }

        // The first two fields are -1 and only the weight and colour carry data.
        return new DTODouble(-1, -1, calculatedWeight, color);
    }

    public void exportSortBatches_StandardInterface(ArrayList batches, SortBatch sortbatch, boolean alternatesorting) throws ServerArchipelException {
        // Contents are moved out of the exported batches and the target batch is stored before the
        // source batch records are removed. Removing them first would lose the contents.
        pdSortBatchContents.updateSortbatchContentsFromExport(batches, sortbatch.getID(), alternatesorting);
        pdSortBatch.store(sortbatch);
        // A null or empty list only updates contents and stores the target batch.
        if (batches != null && batches.size() > 0) {
            Iterator it = batches.iterator();
            while (it.hasNext()) {
                SortBatch sb = (SortBatch) it.next();
                pdSortBatch.removeRecords("SORTBATCH", "SORTBATCH_ID", sb.getID());
            }
        }
    }

    /**
     * The delivery point is copied only when present. Otherwise the route stop's default is kept.
     */
    public ArrayList<RouteStop> fromStopListToRouteStopList(ArrayList<Stop> stopList) {
        ArrayList<RouteStop> routeStopList = new ArrayList();
        for (Stop stop : stopList) {
            RouteStop routeStop = new RouteStop();
            routeStop.setStopNumber(stop.getStopNumber());
            routeStop.setCustomer(stop.getCustomer());
            if (stop.getDeliveryPoint() != null) {
                routeStop.setDeliveryPoint(stop.getDeliveryPoint());
            }
            routeStopList.add(routeStop);
        }
        return routeStopList;
    }

    /**
     * The message goes to the progress listener and the log file. Each is skipped when null, and
     * write failures are only logged.
     */
    public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {
        if (proxyPL != null) {
            proxyPL.setMessage(message);
        }
        if (fw != null) {
            try {
                addToLog(fw, message, 1);
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
            }
        }
    }

    /**
     * Errors from the log file itself are logged and swallowed, so logging never interrupts the
     * caller.
     */
    private void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws IOException {
        if (logger.isInfoEnabled()) {
            logger.info(message);
        }
        try {
            fw.addMessageLinePlusNewLine(message, priority);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    /**
     * An exchange cart takes precedence over a replacement. Returns null when the container is
     * neither.
     */
    public PersistentObject getExchangeCartOrReplacement(long containerID) throws ServerArchipelException {
        if (pdExchangeCart.alreadyExistsExchangeCartForContainer(containerID)) {
            ExchangeCart exchangeCart = new ExchangeCart(containerID);
            pdExchangeCart.load(exchangeCart);
            return exchangeCart;
        } else {
            long exchangeCartReplacementID = pdExchangeCartReplacement.getExchangeCartReplacementID(containerID, -1);
            if (exchangeCartReplacementID > 0) {
                ExchangeCartReplacement exchangeCartReplacement = new ExchangeCartReplacement(exchangeCartReplacementID);
                pdExchangeCartReplacement.load(exchangeCartReplacement);
                return exchangeCartReplacement;
            }
        }
        return null;
    }

    public Container getContainer(long containerID) throws ServerArchipelException {
        Container container = (Container) genericLoad(containerID, Container.class);
        // The exchange cart flags are set only when the EXCHANGECARTS module is active. Otherwise
        // both flags keep their loaded values.
        if (AppServer.getInstance().hasModule("EXCHANGECARTS")) {
            if (pdExchangeCart.alreadyExistsExchangeCartForContainer(containerID)) {
                container.setExchangeCart(true);
            } else {
                long exchangeCartReplacementID = pdExchangeCartReplacement.getExchangeCartReplacement(containerID, -1);
                if (exchangeCartReplacementID > 0) {
                    container.setExchangeCartReplacement(true);
                }
            }
        }
        return container;
    }

    public WeighingTicket getWeighingTicketExtraInfo(long wtID) throws ServerArchipelException {
        WeighingTicket wt = new WeighingTicket(wtID);
        pdWeighingTicket.loadInfo(wt);
        pdWeighingTicket.loadDetailsForMaintain(wt);
        wt.setDeliveryNoteNumber(pdWeighingTicket.getDeliveryNoteNumber(wt.getID()));
        return wt;
    }

    /**
     * packingNoteLine carries the line ID and its packing note ID in the number field. The
     * delivered amount is reduced by 1 on the customer packing note. That is the current note if
     * it originates from a customer packing note, otherwise the linked parent note, if any.
     */
    public void undoOutscan(DTONumber packingNoteLine, Long uniqueItemID, long currentPackingNoteID,
                            boolean pnHasCustomerPNOrigin) throws ServerArchipelException {
        PackingNoteLine pnlLinkedToDeliveryScan = new PackingNoteLine(packingNoteLine.getID());
        pnlLinkedToDeliveryScan.setPackingNote(new PackingNote(packingNoteLine.getNumber()));

        // The line must be loaded first, because product, size and finishing method are needed to
        // find the matching customer packing note line.
        pdPackingNoteLine.loadInfo(pnlLinkedToDeliveryScan);

        if (pnHasCustomerPNOrigin) {
            updateDeliveredAmountForCustomerPackingNote(currentPackingNoteID, pnlLinkedToDeliveryScan, -1);
        } else {
            long parentPackingNoteID = pdPackingNote.getPNLinkedToCustomerPackingNote(packingNoteLine.getNumber());
            if (parentPackingNoteID > 0) {
                updateDeliveredAmountForCustomerPackingNote(parentPackingNoteID, pnlLinkedToDeliveryScan, -1);
            }
        }

        updateNoChargeQuantitiesOnPackingNoteLine(pnlLinkedToDeliveryScan.getPackingNote().getID(), uniqueItemID, pnlLinkedToDeliveryScan);

        undoOutscan(pnlLinkedToDeliveryScan, uniqueItemID);
        updateUniqueItemWashes(uniqueItemID);
    }

    /**
     * Adds addedQty (negative to subtract) to DELIVEREDAMOUNT of the line matching product, size
     * and finishing method on the given packing note.
     */
    private void updateDeliveredAmountForCustomerPackingNote(long currentPackingNoteID, PackingNoteLine pnlLinkedToDeliveryScan,
                                                             int addedQty) throws ServerArchipelException {
        long parentPackingNoteLineID = pdPackingNoteLine.getPackingNoteLine(currentPackingNoteID, pnlLinkedToDeliveryScan.getProduct().getID(),
                pnlLinkedToDeliveryScan.getSizeDefinition().getID(), pnlLinkedToDeliveryScan.getFinishingMethod().getID());
        pdPackingNoteLine.updateByAddingToColumn("PACKINGNOTELINE", "PACKINGNOTELINE_ID", parentPackingNoteLineID, "DELIVEREDAMOUNT", addedQty);
    }

    public void createWeighingTicketLine(WeighingTicketLine wtl) throws ServerArchipelException {
        // A line with a department but no distribution point gets the department's first active
        // distribution point. With none, creation stops with an error naming the department
        // number.
        if (wtl.getDistributionPoint() == null && wtl.getDepartment() != null) {
            try {
                long firstActiveDistrPointID = pdDistributionPoint.getFirstDistributionPointOfDepartment(wtl.getDepartment().getID(), true);
                wtl.setDistributionPoint(new DistributionPoint(firstActiveDistrPointID));
            } catch (ExhaustedResultSetException erse) {
                throw new ServerArchipelException(getResourceBundle().getString("There_are_no") + " " +
                        wtl.getDepartment().getNumber() + " !", "");
            }
        }
        pdWeighingTicketLine.create(wtl);
    }

    public void checkForNegativeCircInventory(Date rqaDateCheck, boolean isAllowDNLinesWithoutRQA, PackingNoteLine pnl, 
            ProductListPerCustomer plpc, long plpdpID) throws ServerArchipelException {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", this.getSession().getLocale());
        // The check applies only when DN lines without RQA are not allowed and the net delivered
        // quantity (delivered minus COG) is positive. The merchandise type must be 1, or 2 with
        // RQA lines present. The customer product list must also have delayed even exchange and
        // require the check.
        if (!isAllowDNLinesWithoutRQA && pnl.getDeliveredAmount() - pnl.getDeliveredCogQty() > 0
            && (pnl.getProduct().getTypeOfMerchandise() == 1
                || (pnl.getProduct().getTypeOfMerchandise() == 2 
                    && 0 < pdRentalQuantityAdjustment.getLineCountPerPLPDP(plpdpID)) //check for line count RQA > 0
                    )
            && (plpc != null) && plpc.getDelayedEvenExchange() > 0 && plpc.shouldBeCheckedForAllowDelVarWithoutRQA()) {
            // Only a line whose RQA DTO exists and holds zero is re-checked against the rent
            // amount after processing. The check fails when that amount is also zero.
            if (pnl.getDtoRQA() != null && pnl.getDtoRQA().getNumber() == 0) {
                int sumRQAAfterProcessing = deliveryService.getRentAmountPerPLPDip(pnl.getPackingNote().getDistributionPoint().getID(),
                        pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), rqaDateCheck);
                if (sumRQAAfterProcessing == 0) {
                    String msg = " " + res.getString("msgErrDVWithoutRQA") + " " + res.getString("msgProductCode") + " "  
                            + pnl.getProduct().getCode() + ", " + res.getString("msgSizeCode") + " " + pnl.getSizeDefinition().getCode() + ", "
                            + res.getString("msgFinMethod") + " " + pnl.getFinishingMethod().getCode();
                    throw new ServerArchipelException(msg);
                }
            }
        }
    }

    public ArrayList<Stop> getMovedInStopsForCustomerAndDate(long customerID, Date deliveryDate) throws ServerArchipelException {
        return pdStop.getAllMoveInStops(customerID, deliveryDate);
    }

    public Date getRouteControlDateFromMovedStop(Stop st) throws ServerArchipelException {
    	return pdRouteControl.getRouteControlDateFromMovedStop(st.getID());
    }
    
    public RouteControl calculateRouteOnPackingNote(PackingNote pn) throws ServerArchipelException {
        RouteStop routeStop = null;
        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        RouteControl rc = null;
        try {
                // Any failure while finding the route stop or control is passed to the exception
                // handler rather than thrown, so the caller receives null. The packing note's
                // route may already have been set by then.
                routeStop = deliverySchemesProcedures.getRouteStopForCustomer(
                                                                                                                                pn.getDeliveryDate(),
                                                                                                                                pn.getCustomer().getID(),
                                                                                                                                pn.getDeliveryPoint().getID(),
                                                                                                                                pn.getProcessBU().getPlant(),
                                                                                                                                0);
                // The route is set on the packing note before the route control lookup, which
                // reads it back. The stop is filled only when a route control exists for that
                // route and date.
                if (routeStop != null) {
                        pn.setRoute(routeStop.getRoute());
                        rc = pdRouteControl.getRouteControlForRouteAndDate(pn.getRoute().getID(), pn.getDeliveryDate());
                        if (rc != null) {
                            determineAndFillStop(null, pn, rc, false); 
                        }       
                }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, "", "", false, true);
        }
        return rc;
                                        
    }                           

    /**
     * Action 1 returns packing note references and 2 returns CN references. Any other value
     * returns an empty list.
     */
    public List<String> getPnReferencesForCN(long customerID, long deliveryDate, int printCNAction) throws ServerArchipelException {
        Date dnDeliveryDate = ABSUtil.fromLongToDate(deliveryDate);
        if (printCNAction == 1) {
            return pdPackingNote.getPNReferenceListForCustomerAndDate(customerID, dnDeliveryDate);
        } else if (printCNAction == 2) {
            return pdPackingNote.getCNReferenceListForCustomerAndDate(customerID, dnDeliveryDate);
        }
        return new ArrayList<String>();
    }
    
}
