package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCommunicationMethod;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService extends GenericService {

    private IPDStatus pdStatus;

    private IPDConsignmentNote pdConsignmentNote;

    private IPDPackingNote pdPackingNote;

    private IPDStandardDeliveryLine pdStandardDeliveryLine;

    private IPDBusinessUnit pdBusinessUnit;

    private IPDPlant pdPlant;

    private IPDRoute pdRoute;

    private IPDStop pdStop;

    private IPDRouteControl pdRouteControl;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    private IPDTransportArticle pdTransportArticle;

    private IPDCommunicationMethod pdCommunicationMethod;

    private IPDUniqueItemRoute pdUniqueItemRoute;

/* -----------------------------------------------------
      ------- LOOSE METHODS--------------------------------
     ----------------------------------------------------- */
    public boolean getSSWeighingPassSoilContainer(){
        // Defaults to true, and stays true when reading the setting fails; the failure is only
        // logged.
        boolean ssWeighingPassSoilContainer= true;
        try {
            ssWeighingPassSoilContainer = AppServer.getBooleanSettingValue("WEIGHINGPASSSOILCONTAINER");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        return ssWeighingPassSoilContainer;
    }

    public PackingNote createPackingNoteFromWeighingTicket(WeighingTicket wt, DistributionPoint dip) throws ServerArchipelException {
        // init
        PackingNote packNote = new PackingNote();
        packNote.setNoteNumber(0);
        packNote.setEmployee(wt.getEmployee());
        packNote.setProductionDate(wt.getWeighingDate());
        // New packing notes from a weighing ticket start in status PN/20, the same status that
        // blocks consignment note generation.
        packNote.setStatus(new Status(this.getPackingNoteInProgressStatus()));
        packNote.setRemark(dip.getRemarkOnDeliveryNote());
        // delivery mode
        packNote.setDistributionPoint(dip);
        packNote.setDeliveryPoint(dip.getDeliveryPoint());
        packNote.setPlantDepartment(getSession().getDefaultPlantDepartmentForSession());
        packNote.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
        packNote.setProcessBU(wt.getProcessBU());
        packNote.setCleanReturn(false);
        packNote.setSequenceNumber((byte) 1);
        // other
        packNote.setDeadline(null);
        packNote.setOccupancy(dip.getDepartment().getOccupancy());
        packNote.setInvoiceBU(wt.getInvoiceBU());
        // The delivery date is not set yet at this point, so this copies whatever the new note
        // holds; the delivery date itself is set further down.
        packNote.setEndDateForUse(packNote.getDeliveryDate()); // default
        // origin: weighing
        packNote.setOrigin(8);
        // default values
        packNote.setCorrectedNoteNumber(0);
        packNote.setReferenceNumber(null);
        packNote.setReturnDateLoan(null);
        packNote.setConsignmentNoteID(-1);
        packNote.setStraightEvenReturn(false);
        packNote.setNoOfGarmentsInLocker(0);
        packNote.setNoOfLockers(0);
        packNote.setBulkPackingNoteID(-1);
        packNote.setFreeOfChargeReason(null);
        packNote.setWeighingTicket(wt);
        packNote.setInternalProcessingBU(wt.getInternalProcessingBu());

        // delivery date and following route
        Date currentDate = new Date(System.currentTimeMillis());

        // The return route is looked up from the weighing ticket's last in date; a planned out
        // date before today triggers a second lookup starting from today, so a delivery date is
        // never in the past when the route gives one.
        UniqueItemRoute uir = pdUniqueItemRoute.getReturnRouteInfoForPickUpDateAndDistributionPoint(wt.getProcessBU().getPlant().getID(), wt.getLastInDate(), dip.getID());
        Date deliveryDate = uir.getPlannedOutDate();
        // if the planned date lies in the past, look the route up again starting from the current date
        if ((deliveryDate != null) && (ABSUtil.compareSQLDates(deliveryDate, currentDate) < 0)) {
            uir = pdUniqueItemRoute.getReturnRouteInfoForPickUpDateAndDistributionPoint(wt.getProcessBU().getPlant().getID(), currentDate, dip.getID());
            deliveryDate = uir.getPlannedOutDate();
        }
        // if delivery date not found --> use weighing delivery date
        if (deliveryDate == null) {
            deliveryDate = wt.getDeliveryDate();
        }

        RouteControl routeControl = uir.getPlannedOutRouteControl();
        Stop stop = uir.getPlannedOutStop();
        Route route = uir.getPlannedOutRoute();
        RouteStop routeStop = uir.getPlannedOutRS();

        // route, route control, stop
        if (routeControl == null) {
            if (routeStop == null || route == null) {
                // find stop
                routeStop = this.getRouteStopForCustomerForDate(wt.getCustomer().getID(), deliveryDate, dip.getDeliveryPoint().getID(),
                        wt.getProcessBU().getID());
                // as the previous call returns null if no route stop is found using the delivery point,
                // we try again and search for the route stop ignoring the delivery point selection
                if (routeStop == null)
                    routeStop = this.getRouteStopForCustomerForDate(wt.getCustomer().getID(), deliveryDate, -1, wt.getProcessBU().getID());
                // find route
                route = (routeStop == null) ? null : routeStop.getRoute();
            }

            if (route != null)
                routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
            if (routeControl == null) {
                // Setting value 1 disables creating a route control; any other value allows one
                // when a route was found.
                int val = AppServer.getIntSettingValue("ROUTECONTROLCREATION");
                boolean createRouteControl = val != 1;
                if (route != null && createRouteControl)
                    routeControl = PackingNoteGenerator.createNewRouteControl(getSession(), pdRouteControl, route, deliveryDate);
            }

            // link the packing note to a stop
            if (routeControl != null)
                stop = billingService.getStopForRouteControlAndCustomer(wt.getCustomer(), routeControl, routeStop);
            else {
                // without a route control, link the packing note to the customer's stop for the date
                stop = pdStop.getStopForCustomerForDate(wt.getCustomer().getID(), deliveryDate);
                // Without a route control, the customer's stop for the date supplies route control
                // and route; routeStop is cleared so the stop number comes from that stop.
                if (stop != null) {
                    pdRouteControl.loadInfo(stop.getRouteControl());
                    pdRoute.loadInfo(stop.getRouteControl().getRoute());
                    // use the route control and route of the stop
                    routeControl = stop.getRouteControl();
                    route = routeControl.getRoute();
                    routeStop = null;
                }
            }
        }
        // delivery date
        packNote.setDeliveryDate(deliveryDate);
        packNote.setOriginalDate(packNote.getDeliveryDate());
        // logistics
        packNote.setRouteControl(routeControl);
        packNote.setRoute(route);
        packNote.setStop(stop);
        // stop number
        if (stop != null)
            packNote.setStopNumber(stop.getStopNumber());
        else
            packNote.setStopNumber((routeStop == null) ? 0 : routeStop.getStopNumber());

        return packNote;
    }

    public long getPackingNoteInProgressStatus() throws ServerArchipelException {
        return AppServer.getInstance().getStatusID("PN", "20",
                getSession().getLocale());
    }

    /**
     * The status is first loaded by its type and code, then loaded again by pdStatus.load within
     * the current transaction.
     */
    public Status getStatusWithinTrans(String type, String code) throws ServerArchipelException {
        Status status = getStatus(type, code);
        pdStatus.load(status);
        return status;
    }

    public Status getStatus(String type, String code) throws ServerArchipelException {
        Status status = new Status();
        status.setStatusType(type);
        status.setCode(code);
        pdStatus.loadByUniqueIndex(status);

        return status;
    }

    public boolean existsTemporaryDeliveryStop(Date date, long customerID, long onlyDistributionPointId, long productID,
                                               long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
        boolean temporaryDeliveryStopExists;
        temporaryDeliveryStopExists = false;

        ProductListPerCustomer plpc;
        // The product list is looked up as of today, while the delivery lines are filtered by the
        // given date.
        plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(new Date(System.currentTimeMillis()), customerID, productID, sizeDefinitionID, finishingMethodID);

        if (plpc != null) {
            long plpcID;
            plpcID = plpc.getID();

            ArrayList<StandardDeliveryLine> SDLs;
            SDLs = pdStandardDeliveryLine.getAllSDLsFromPLPCMinimal(plpcID, date);

            for (StandardDeliveryLine line : SDLs) {
                // -1 for onlyDistributionPointId means all distribution points; the first line
                // with a week, year-week or date stop for the date ends the search.
                if (onlyDistributionPointId == -1 || line.getStandardDelivery().getDistributionPoint().getID() == onlyDistributionPointId) {
                    if (line.getWeekStop(date) != null || line.getYearWeekStop(date) != null || line.getDateStop(date) != null) {
                        temporaryDeliveryStopExists = true;
                        break;
                    }

                }
            }
        }

        return temporaryDeliveryStopExists;
    }

    public List<ConsignmentNote> generateConsignmentNoteForCustomer(ProxyCallbackProgressListener proxyPL, Date deliveryDate, Customer customer, Route route,
                                                                    RouteStop routeStop, long minDepartmentNr, long maxDepartmentNr, String minDelPoint, String maxDelPoint,
                                                                    String externalOrderNumber, boolean onDeliveryDateOnly, String pnReference) throws ServerArchipelException {
        printRouteAndCustomerForConsignmentNote(proxyPL, customer, routeStop);

        List<ConsignmentNote> consNotes = new ArrayList<ConsignmentNote>();
        int consignmentNoteLevel = customer.getConsignmentNoteLevel();
        List<PackingNote> pnsForConsignment = pdPackingNote.getNotesForConsignment(customer.getID(), deliveryDate, minDepartmentNr, maxDepartmentNr, minDelPoint, maxDelPoint,
                consignmentNoteLevel, onDeliveryDateOnly, (routeStop!=null && routeStop.getDeliveryPoint()!=null) ? routeStop.getDeliveryPoint().getID() : -1L, (route!=null) ? route.getID() : -1L, pnReference);

        if (pnsForConsignment != null && !pnsForConsignment.isEmpty()) {
            long statusInProgress = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
            long statusPackingNote = AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale());
            List<PackingNote> notProcessedPNs = pnsForConsignment.stream().
                    filter(pn -> pn.getStatus().getID() == statusInProgress || pn.getStatus().getID() == statusPackingNote).
                    collect(Collectors.toList());
            notProcessedPNs.forEach(pn -> printNotProcessedPN(proxyPL, customer, pn));

            // A single packing note still in status PN/10 or PN/20 blocks the whole customer: no
            // consignment note is created for any group, and an empty list is returned.
            if (!notProcessedPNs.isEmpty()) return consNotes;

            Route detRoute = route;
            RouteStop detRouteStop = routeStop;
            // Packing notes are split into one consignment note per key from
            // groupByConsignmentNoteLevel; with an unknown level every note gets the key "" and so
            // lands in one consignment note.
            Map<String, List<PackingNote>> pnPerConsNoteLevel =
                    pnsForConsignment.stream().
                            collect(Collectors.groupingBy(pn -> groupByConsignmentNoteLevel(consignmentNoteLevel,pn)));

            for (Map.Entry<String,List<PackingNote>> entry : pnPerConsNoteLevel.entrySet()) {
                List<PackingNote> pnList = entry.getValue();
                printConsignmentNoteInfo(proxyPL, consignmentNoteLevel, pnList);

                // Without a given route, each group takes the route and stop number of its
                // latest-delivered note that has a route; get() throws if no note in the group has
                // a route.
                if (route == null) {
                    PackingNote pnWithMaxDeliveryDate = pnList.stream().filter(pn -> pn.getRoute() != null).max(Comparator.comparing(PackingNote::getDeliveryDate)).get();
                    detRoute = pnWithMaxDeliveryDate.getRoute();
                    detRouteStop = new RouteStop();
                    detRouteStop.setStopNumber(pnWithMaxDeliveryDate.getStopNumber());
                }

                // Department and delivery point are set only at levels 2 and 3, taken from the
                // group's first note; all notes in such a group share that value by construction.
                ConsignmentNote consNote = createConsNoteWhenGenerate(proxyPL, deliveryDate, customer, detRoute, detRouteStop, (consignmentNoteLevel == 2) ? pnList.get(0).getDepartment() : null,
                        (consignmentNoteLevel == 3) ? pnList.get(0).getDeliveryPoint() : null, externalOrderNumber, pnList);
                consNotes.add(consNote);
            }

            return consNotes;
        } else if (proxyPL != null)
            proxyPL.setMessage("\t" + getResourceBundle().getString("No_delivery_note"));

        return consNotes;
    }

    private void printRouteAndCustomerForConsignmentNote(
            ProxyCallbackProgressListener proxyPL, Customer customer,
            RouteStop routeStop) {
        String rsStr = "";
        if (routeStop != null){
            rsStr = getResourceBundle().getString("Stop") + " " + routeStop.getStopNumber() + ", ";
        }

        if (proxyPL != null)
            proxyPL.setMessage(rsStr + getResourceBundle().getString("Customer") + " " + customer.getNumber() + " " + customer.getName());
    }

    /**
     * Department, consignment point and note number come from the last note of the group; the
     * delivery point line for level 3 comes from the first.
     */
    private void printConsignmentNoteInfo(ProxyCallbackProgressListener proxyPL, int consignmentNoteLevel, List<PackingNote> pnList) {
        if (proxyPL != null) {
            proxyPL.setMessage(
                    "\t\t" + getResourceBundle().getString("Department")
                    + " " + pnList.get(pnList.size() - 1).getDistributionPoint().getDepartment().getNumber() + ", "
                    + getResourceBundle().getString("Cons_Point")
                    + " " + pnList.get(pnList.size() - 1).getDistributionPoint().getDistributionPointNumber() + ", "
                    + getResourceBundle().getString("Note") + " "
                    + pnList.get(pnList.size() - 1).getNoteNumber()
            );

            if (consignmentNoteLevel == 3) {
                // delivery point level
                proxyPL.setMessage(
                        "\t" + getResourceBundle().getString("DeliveryPoint") + " "
                        + pnList.get(0).getDeliveryPoint().getCode() + " "
                        + pnList.get(0).getDeliveryPoint().getDescription()
                );
            }
        }
    }

    private void printNotProcessedPN(ProxyCallbackProgressListener proxyPL, Customer customer, PackingNote pn) {
        if (proxyPL != null) {
            proxyPL.setMessage(
                    "\t" + getResourceBundle().getString("noConsignmentNote")
                    + " " + customer.getNumber() + " "
                    + getResourceBundle().getString("notProcessedPN") + " "
                    + pn.getNoteNumber());
        }
    }

    /**
     * Level 2 groups by department, 3 by delivery point, 4 by reference number and 1 by customer.
     * At level 4 a null reference number is a null key, which groupingBy rejects with a
     * NullPointerException.
     */
    private String groupByConsignmentNoteLevel(int consignmentNoteLevel, PackingNote pn) {
        if (consignmentNoteLevel==2) {
            // department level
            return String.valueOf(pn.getDepartment().getID());
        } else if (consignmentNoteLevel == 3) {
            // delivery point level
            return String.valueOf(pn.getDeliveryPoint().getID());
        } else if (consignmentNoteLevel==4) {
            // reference level
            return pn.getReferenceNumber();
        } else if (consignmentNoteLevel==1) {
            // customer level
            return String.valueOf(pn.getCustomer().getID());
        }

        return "";
    }

    private ConsignmentNote createConsNoteWhenGenerate(ProxyCallbackProgressListener proxyPL, Date deliveryDate, Customer customer, Route detRoute, RouteStop detRouteStop, Department dep,
                                                       DeliveryPoint dp, String externalOrder, List<PackingNote> notes) throws ServerArchipelException {
        // prepare consignment note data
        ConsignmentNote consNote = new ConsignmentNote();
        consNote.setDeliveryDate(deliveryDate);
        consNote.setBusinessUnit(getSession().getCurrentBusinessUnit());
        consNote.setCustomer(customer);
        // A communication method without a code is taken as not yet loaded and is loaded before
        // use.
        if (customer.getCommunicationMethod().getCode() == null){
            pdCommunicationMethod.loadInfo(customer.getCommunicationMethod());
        }

        consNote.setDepartment(dep);
        consNote.setDeliveryPoint(dp);
        consNote.setRoute(detRoute);
        consNote.setStopNumber((detRouteStop == null) ? 0 : detRouteStop.getStopNumber());
        // At reference level the note's own reference replaces the caller's external order number,
        // so all notes in the group share it as their grouping key.
        if (customer.getConsignmentNoteLevel()==4){
            // put global reference here
            consNote.setExternalOrder(notes.get(0).getReferenceNumber());
        }else{
            consNote.setExternalOrder(externalOrder);
        }

        // EDI status 1 is set only at reference level with a non-empty reference; everything else
        // gets 0.
        if (customer.getConsignmentNoteLevel()==4 && notes.get(0).getReferenceNumber()!=null && !notes.get(0).getReferenceNumber().isEmpty()){
            // reference level with a reference number: EDI status not processed
            consNote.setEdiStatus(1);
        }else{
            // other consignment notes are not sent electronically
            consNote.setEdiStatus(0);
        }

        // create consignment note record
        long id = pdConsignmentNote.create(consNote);
        consNote.setID(id);

        // collect packing notes for this consignment note
        pdPackingNote.setNotesForConsignment(notes, consNote.getID());

        if (proxyPL != null)
            proxyPL.setMessage("\t" + getResourceBundle().getString("ConsignmentNote") + " " + consNote.getNoteNumber());

        return consNote;
    }

    /**
     * The dummy session belongs to the plant of the given business unit but keeps the current
     * session's workstation.
     */
    public Session createDummySessionForDeliveryNoteProcessing(long processBusinessUnitId) throws ServerArchipelException {
        Session dummySession;
        BusinessUnit processingBusinessUnit = new BusinessUnit(processBusinessUnitId);
        this.pdBusinessUnit.load(processingBusinessUnit);
        this.pdPlant.load(processingBusinessUnit.getPlant());
        dummySession = AppServer.getInstance().createDummySession(processingBusinessUnit.getPlant());
        dummySession.setBusinessUnit(processingBusinessUnit);
        dummySession.setWorkstation(this.getSession().getWorkstation());
        return dummySession;
    }

    public ArrayList generateDeliveryNotesFromDeliveryScans(CallbackObject progress, long employeeID, ArrayList routeControls,
                                                            ArrayList customers, ArrayList departments,
                                                            ArrayList distributionPoints,
                                                            Date deliveryDate, long plantDepartmentID,
                                                            ArrayList deliveryScans, BatchJobContent bjc,
                                                            boolean fromBatchDeliveryNote, boolean showAllInOutscanSort,
                                                            long processBU, String dialogCode,
                                                            long internalBusinessUnitId, long internalPlantDepartmentId,
                                                            HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed,
                                                            int deliveryDateSelectionMode,
                                                            boolean finalizePackingNotes,
                                                            int plantDepartmentSelection,
                                                            Date deliveryScansReferenceDate,
                                                            HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerId,
                                                            int noOfColli, long cleanroomBatchID) throws ServerArchipelException{
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        ArrayList errors = null;
        if (progress != null) {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(progress, "GeneratePackingNote", "GenerateDeliveryNotes", this.getSession());
        }
        boolean nestedSessionStarted;
        Session dummySession = null;
        nestedSessionStarted = false;
        try {
            if (progress != null) {
                proxyPL.startProcess();
            }
            dummySession = this.getSession();
            // A nested session is started with a per-process-business-unit dummy session only for
            // the "ComplenenessCheckScansAndCounts" dialog with a positive processBU; every other
            // call nests the caller's own session.
            if ("ComplenenessCheckScansAndCounts".equals(dialogCode) && processBU > 0) {
                dummySession = createDummySessionForDeliveryNoteProcessing(processBU);
            }
            AppServer.startNestedSession(dummySession);
            // Set only after startNestedSession returns, so the finally block ends a nested
            // session only if one was actually started.
            nestedSessionStarted = true;

            DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
            dnp.initialize(fromBatchDeliveryNote, dialogCode);

            // The garment path takes neither the batch job content nor the delivery scans; both
            // are used only by the general delivery note path.
            if("GarmentDeliveryNote".equals(dialogCode)) {
                errors = dnp.generateGarmentDNFromDeliveryScans(proxyPL, employeeID, routeControls, customers, departments,
                        distributionPoints, deliveryDate, plantDepartmentID,
                        processBU, internalBusinessUnitId,internalPlantDepartmentId,
                        deliveryDateSelectionMode,finalizePackingNotes,
                        plantDepartmentSelection, deliveryScansReferenceDate, deliveryPointsPerCustomerId,noOfColli);
            }else{
                errors = dnp.generateDeliveryNotesFromDeliveryScans(proxyPL, employeeID, routeControls, customers, departments,
                        distributionPoints, deliveryDate, plantDepartmentID, bjc,
                        showAllInOutscanSort, processBU, internalBusinessUnitId,
                        internalPlantDepartmentId, customerDeliverypointsToBeProcessed,
                        deliveryDateSelectionMode,finalizePackingNotes,
                        plantDepartmentSelection, deliveryScansReferenceDate, deliveryPointsPerCustomerId, -1L,
                        null, noOfColli, deliveryScans);
            }

            // Dispatch cards are written per route control only off Linux, only when delivery
            // scans were passed and never for "OutscanDeliveryLot"; routeControls must then be
            // non-null and hold RouteControl objects.
            if (!ABSUtil.isLinuxOS() && deliveryScans != null && deliveryScans.size() > 0 && !"OutscanDeliveryLot".equals(dialogCode)) {
                for (Iterator it = routeControls.iterator(); it.hasNext();) {
                    long routeControlID = ((RouteControl) it.next()).getID();
                    // A fresh bean is fetched and initialized for each route control, so no
                    // printer state carries over between route controls.
                    PrintDispatchCardsToTextFile printDispatchCardsToTextFile = Main.getBean(PrintDispatchCardsToTextFile.class);
                    printDispatchCardsToTextFile.initialize(deliveryDate);
                    printDispatchCardsToTextFile.printDispatchCards(proxyPL,deliveryScans, routeControlID);
                }
            }
        } catch (Exception e) {
            // Exceptions are not rethrown; they are logged, appended to the returned error list
            // and handed to the exception handler, so callers must inspect the list rather than
            // rely on an exception.
            if (proxyPL != null) {
                proxyPL.setMessage("Error: " + e.getMessage());
            }
            if (errors == null) errors = new ArrayList();
            errors.add("Error: " + e.getMessage());
            ExceptionHandlerServer.handle(e);
            return errors;
        } finally {
            try {
                if (progress != null) {
                    proxyPL.endProcess(this.getSession());
                }
            } finally {
                // Runs in an inner finally so the nested session is closed even when endProcess
                // throws.
                if (dummySession != null && nestedSessionStarted) {
                    AppServer.endNestedSession();
                }
            }
        }
        return errors;
    }
}
