/*
 * Generates invoices for route controls, one route stop at a time. doGenerate marks the route
 * control as in process (status 2), locks it, collects its route stops through collect and hands
 * each stop to processRouteStop. Each stop runs in a nested session and its own transaction, so a
 * failed stop is logged and the loop goes on. processRouteStop skips customers that are already
 * invoiced or whose stop is invalid, and passes the rest to a customer-level generator. The fields
 * routeList and invoiceDate carry per-run state between these steps, and endOperations can then
 * generate soil tickets for every input route control.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
import obvatia.bl.invgen.cust.SoilTicketGenetaror;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so the per-run fields below are not
 * shared between lookups.
 */
@Service
@Scope(value = "prototype")
public class InvoiceGeneratorDirectUS extends AbstractInvoiceGenerator<RouteControl> {

    /**
     * Driving date of the route control in doGenerate; processStop uses it as the invoice period
     * start and end.
     */
    private Date invoiceDate;
    /**
     * Stays true in the shown code, so validateParameters always runs the business-unit check.
     */
    private boolean invoices = true;
    /**
     * Copied from the DTO's route-list flag in initializeFixedData; when set, processed route
     * controls are marked as route list printed.
     */
    private boolean routeList;

    @Override
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ArrayList doGenerate(RouteControl routeControl) throws ServerArchipelException {
        // mark the route control as in process in its own transaction before processing
        self(this).doUpdateStatusOfPersistentObject(routeControl);
        // The try starts before locking, so a failed lock still reaches the finally block that
        // sets status 3.
        try{
            pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");

            invoiceDate = routeControl.getDrivingDate();

            List<RouteStop> routeStops = (List<RouteStop>) getInitialGlobalCollection(routeControl, GlobalCollection.ROUTESTOP, invoiceParametersForGlobalUseDTO);
            // With no stops the method returns early, but the finally block still stores status 3.
            if (!checkRouteStops(routeStops, routeControl)) {
                return null;
            }

            // Scales the progress bar per stop, e.g. 5 stops with 10 units each gives 50.
            setNoOfUnitsBar(routeStops.size() * getNoOfUnitsBar());

            for (RouteStop routeStop : routeStops) {
                try {
                    // Each stop gets a dummy session copied from the current one, and the finally
                    // block always ends it, even after an error.
                    AppServer.startNestedSession(AppServer.getInstance().createNewDummySessionFromSession(AppServer.getCurrentSession()));
                    self(this).processRouteStop(routeStop, routeControl);
                    incrementProgressBar();
                } catch (ServerArchipelException ex) {
                    writeErrorLOG(ex.getMessage());
                } finally {
                    AppServer.endNestedSession();
                }
            }
            if(routeList){
                routeControl.setRouteListPrinted(true);
            }
        } finally {
            writeProcessLOG("\tSet Route Control Invoice Generation Status completed");
            // Stored on every exit path, including failures, and validateParameters then rejects
            // the route control as already generated.
            routeControl.setInvoicesGenStatus(3);
            pdRouteControl.storeInfo(routeControl);
        }
        return null;
    }

    @Override
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void doGenerateAndExportSoilTickets(RouteControl routeControl) throws ServerArchipelException {
        SoilTicketGenetaror soilTicketGenerator = Main.getBean(SoilTicketGenetaror.class);
        soilTicketGenerator.doGenerate(this,
                routeControl,
                routeList,
                ((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO));
    }

    @Override
    protected void lockSequences() throws ServerArchipelException {
        // Locks the consignment number sequence of the session's business unit.
        PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_CONSIGNMENT");
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void processRouteStop(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException {

        // The customer is locked first, so the duplicate check and the generation that follows
        // work on a locked customer.
        pdCustomer.lockAndGetUpdateInfo(routeStop.getCustomer());
        if (checkIfExistAlreadyAnInvoiceForTheSameRoute(routeStop, routeControl)) {
            return;
        }
        // The Stop is identified by the route stop's system user ID and then loaded and linked to
        // this route control and customer.
        Stop stop = new Stop(routeStop.getSystemUserID());
        pdStop.loadInfo(stop);
        stop.setRouteControl(routeControl);
        stop.setCustomer(routeStop.getCustomer());
        // processStop reads the route from the route stop, so it must be set before processStop
        // runs.
        routeStop.setRoute(routeControl.getRoute());

        if (!validateStopStatus(stop, routeStop)) {
            return;
        }
        processStop(routeStop, stop);
    }

    private void processStop(RouteStop routeStop, Stop stop) throws ServerArchipelException {
        // A fresh customer generator is fetched for each stop and given this generator as its
        // parent.
        AbstractCustomerInvoiceGenerator<RouteStop> cig = Main.getBean(CustomerInvoiceGeneratorRouteControlUS.class);
        cig.setParentAbstractInvoiceGenerator(this);
        InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
        custParams.setCustomer(routeStop.getCustomer());
        custParams.setStop(stop);
        custParams.setRouteStop(routeStop);
        custParams.setRouteControl(stop.getRouteControl());
        custParams.setRoute(routeStop.getRoute());
        custParams.setStartDate(invoiceDate);
        custParams.setEndDate(invoiceDate);
        // the route control's invoices are those of the session's business unit
        custParams.setInvoiceBU(session.getCurrentBusinessUnit());
        // The shared global DTO is overwritten for each stop. A stop with status 3 is invoiced on
        // the original driving date of its move-out stop's route control, and any other stop on
        // invoiceDate.
        invoiceParametersForGlobalUseDTO.setInvoiceDate(
                stop.getStatus() != 3 ? invoiceDate : stop.getMoveOutStop().getRouteControl().getOriginalDrivingDate());
        cig.setGlobalParam(invoiceParametersForGlobalUseDTO);
        cig.doGenerate(routeStop, invoiceEntities, custParams);

        // Runs after the customer invoices are generated, inside the same per-stop transaction.
        pdRouteControl.assignManualInvoicesToRouteControl(stop.getRouteControl(), routeStop);
    }

    private boolean checkIfExistAlreadyAnInvoiceForTheSameRoute(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException {
        // An invoice counts as a duplicate when it matches the customer, the current business unit
        // and this route control.
        if (pdInvoiceHeader.existsGeneratedInvoice(routeStop.getCustomer().getID(), session.getCurrentBusinessUnit().getID(), routeControl.getID())) {
            writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
            writeWarningLOG("\t\tCustomer " + routeStop.getCustomer().getNumber() + ": Invoice is already generated");
            return true;
        }
        return false;
    }

    private boolean checkRouteStops(List<RouteStop> routeStops, RouteControl routeControl) throws ServerArchipelException {
        // A null list is treated the same as an empty one.
        if (routeStops == null || routeStops.isEmpty()) {
            writeProcessLOG("\tNo Customer visited on the date !");
            if(routeList){
                routeControl.setRouteListPrinted(true);
            }
            return false;
        }
        return true;
    }

    /**
     * With settlement active and not full use of delivery notes, packing status 2, 3 or 4 passes;
     * otherwise only 4 passes. For example, status 3 passes in the first case and fails in the
     * second.
     */
    protected boolean validateRouteControlPackingStatus(RouteControl routeControl) throws ServerArchipelException {
        if (this.getInvoiceSettingAndModulesReader().isSettlementActive() && !this.getInvoiceSettingAndModulesReader().isFullUseDeliveryNote()) {
            if (routeControl.getPackingstatus() != 2 && routeControl.getPackingstatus() != 3 && routeControl.getPackingstatus() != 4) {
                writeProcessLOG("\tPut up documents are neither printed nor in progress !");
                return false;
            }
        } else if (routeControl.getPackingstatus() != 4) {
            writeProcessLOG("\tPut up documents are not completed !");
            return false;
        }
        return true;
    }

    @Override
    protected boolean validateParameters(RouteControl routeControl) throws ServerArchipelException {
        // Rejects route controls already tied to another business unit's invoices.
        if (invoices && !pdRouteControl.canInvoiceForBU(routeControl.getID(), session.getCurrentBusinessUnit().getID())) {
            writeProcessLOG("Route Control has already Invoices of another Business Unit connected !");
            return false;
        }
        if (routeControl.getInvoicesGenStatus() == 3) {
            writeProcessLOG("\tInvoices are already generated !");
            return false;
        }
        // The packing-status check applies only when the PACKINGNOTEOBLIGATED setting is on.
        boolean packingNoteObligated = getBooleanSystemSetting("PACKINGNOTEOBLIGATED");
        if (packingNoteObligated && !validateRouteControlPackingStatus(routeControl)){
            return false;
        }
        return true;
    }

    @Override
    protected void initializeFixedData(List<RouteControl> routeControls, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        // Reads the global DTO field rather than the param argument.
        routeList = ((InvoiceParametersForDirectDTO) invoiceParametersForGlobalUseDTO).isRoutelist();

        // Checks the inputPersistentObjects field, not the routeControls argument.
        if (inputPersistentObjects == null || inputPersistentObjects.isEmpty()) {
            writeProcessLOG("No Route Control selected !");
            throw new ServerArchipelException("No Route Control selected !");
        }
    }

    @Override
    protected void initializeFixedDataPersistentObjectDependent(RouteControl routeControl) throws ServerArchipelException {
        // Fails before anything is loaded if no invoice line types are defined.
        if(invoiceEntities.getInvoiceLineTypes() == null) throw new ServerArchipelException("InvoiceLineTypes not defined!");
        pdRouteControl.loadInfo(routeControl);
        pdRoute.loadInfo(routeControl.getRoute());
        // Loading the route control and its route first is needed for the route number and driving
        // date in this log line.
        writeProcessLOG("Process Route Control for " + "Route " + routeControl.getRoute().getRouteNumber() + ", Date " + ABSUtil.getDefaultDateFormat().format(routeControl.getDrivingDate()));
    }

    @Override
    protected List<?> collect(RouteControl routeControl, GlobalCollection name, InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
        switch (name) {
            case ROUTESTOP:
                // Stops are picked by the original driving date, and sorttype 1 turns the last
                // flag on.
                return pdRouteStop.getRouteStopsAtCustomersToInvoice(routeControl, routeControl.getOriginalDrivingDate(), session.getCurrentBusinessUnit(), invoiceEntities.getDirectInvoiceFrequency(), ((InvoiceParametersForDirectDTO)param).getSorttype() == 1 ?  true : false);
            default:
                // ROUTESTOP is the only collection supported here.
                throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + this.getClass().getName() + ".collect method");
        }
    }

    @Override
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void doUpdateStatusOfPersistentObject(RouteControl routeControl) throws ServerArchipelException {
        // Status 2 is committed in its own transaction, so it stays stored even if the generation
        // that follows fails.
        routeControl.setInvoicesGenStatus(2);
        pdRouteControl.storeInfo(routeControl);
    }

    @Override
    protected void endOperations(List<RouteControl> inputParams) throws ServerArchipelException {
        // Soil tickets are made for every input route control, each in a separate transaction.
        if (((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isSoiltickets()) {
            for (RouteControl obj : inputParams) {
                self(this).doGenerateAndExportSoilTickets(obj);
            }
        }
    }
    @Override
    public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException{
        // Has no general data to prepare and always reports success.
        return true;
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void doGenerateDpCostSpecification(RouteControl routeControl) throws ServerArchipelException {
        // The log's process job ID is passed along with the route control ID.
        pdInvoiceHeader.generateDpCostSpecification(routeControl.getID(), invoiceLog.getAbsLogProcessJobID());
    }
}
