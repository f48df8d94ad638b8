package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.OptimaHistory;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteControlsArray;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SortingColor;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDOptimaHistory;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDSortBatchDefinition;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService extends GenericService {
    private IPDProduct pdProduct;
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPDRouteStop pdRouteStop;
    private IPDNonBusinessDay pdNonBusinessDay;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDSortBatchDefinition pdSortBatchDefinition;
    private IPDSortBatch pdSortBatch;
    private IPDOptimaHistory pdOptimaHistory;

    private IPDPackingNoteLine pdPackingNoteLine;
    
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    
    private IPDAutoSoilQuantity pdAutoSoilQuantity;
    
    

    /**
     * Roept scanService#createBatchJobContentAndCpl aan
     */
    public SortingColor createBatchJobContentAndCpl(CleanCountDelivery ccd, boolean manualDeliveryDate)
            throws ServerArchipelException {

        // Without a current batch job nothing is created and the caller gets null rather than a
        // colour.
        if (getSession().getCurrentBatchJob() == null)
            return null;

        pdDistributionPoint.loadInfo(ccd.getDistributionPoint());
        Department dep;
        dep = ccd.getDistributionPoint().getDepartment();
        pdDepartment.loadInfo(ccd.getDistributionPoint().getDepartment());

        // Stays 0 when no BATCHJOBCONTENT row matches the current batch job and department; the
        // exhausted result is swallowed so 0 is stored on the department.
        long ID = 0;
        try {
            ID = HelperService.getIDByCode("BATCHJOBCONTENT", "BATCHJOBCONTENT_ID", "BATCHJOB_ID", Long.valueOf(getSession()
                .getCurrentBatchJob().getID()), "DEPARTMENT_LINK_ID", Long.valueOf(dep.getID()));
        }
        catch (ExhaustedResultSetException e) {
        }
        dep.setBatchJobContentID(ID);

        if (manualDeliveryDate)
            return scanService.createBatchJobContentAndCpl(dep, ccd.getDeliveryDate());

        // Searches from today for the next delivery date with a route stop; when none is found the
        // date carried by ccd is used as fallback.
        Date date = contractService.getNextDeliveryDateWithRouteStop(
            new Date(System.currentTimeMillis()),
            dep.getCustomer().getID(),
            dep.getID(),
            0,
            true,
            ccd
                .getDistributionPoint().getDeliveryPoint().getID());
        return scanService.createBatchJobContentAndCpl(dep, date == null ? ccd.getDeliveryDate() : date);
    }

    /**
     * Verhoogt of verlaagt de optima-historiek van vandaag voor de huidige werkpost met het optimacijfer van product
     * 
     * @param product
     * @param quantity
     * @param increase
     * @throws ServerArchipelException
     */
    public void createOptimaHistory(final Product product, final double quantity, final boolean increase)
            throws ServerArchipelException {

        double optimaFigure = 0;
        // A zero factor leaves the figure at 0 instead of dividing by zero. Example: quantity 10
        // with factor 3 gives 3.333.
        if (product.getOptimaFactor() != 0) {

            // afronden op 3 cijfers na de komma
            optimaFigure = ABSUtil.round(quantity / product.getOptimaFactor(), 3);
        }
        OptimaHistory oh = new OptimaHistory();
        oh.setPlantDepartment(getSession().getCurrentBatchJob().getPlantDepartment());
        oh.setWorkstation(getSession().getWorkstation());
        oh.setDeliveryDate(new Date(System.currentTimeMillis()));

        try {
            pdOptimaHistory.loadInfo(oh, false);
            if (increase) {
                oh.setQuantity(oh.getQuantity() + optimaFigure);
            } else {
                oh.setQuantity(oh.getQuantity() - optimaFigure);
            }
            pdOptimaHistory.store(oh);
        }
        catch (NoDataFoundException e) {
            if (increase) {
                oh.setQuantity(optimaFigure);
                pdOptimaHistory.create(oh);
            }
        }
    }

    /**
     * Controleert of het aantal ter plaatse samen met qty het aantal in omloop van de plpc niet overschrijdt<br>
     * Als er geen plpc wordt gevonden, wordt er geen uitzondering gegooid
     * 
     * @param customerID
     * @param productID
     * @param sizeID
     * @param finishingMethodID
     * @param qty
     * @param date
     * @throws ServerArchipelException
     */
    public void checkOnSiteInvLimitCircInventory(
            final long customerID,
            final long productID,
            final long sizeID,
            final long finishingMethodID,
            int qty,
            Date date)
            throws ServerArchipelException {
        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System
            .currentTimeMillis()), customerID, productID, sizeID, finishingMethodID);

        // Only lines with billing method 3 and inventory billing type 0 are limited by the
        // quantity in circulation; all others pass without a check.
        if ((plpc == null)||(plpc.getBillingMethod()!=3))
            return;
        if (plpc.getInventoryBillingType()!=0)
            return;
        long qtyOnSite = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpc.getID(), date);
        // Example: 40 in circulation with 35 on site allows qty up to 5; asking 6 throws with
        // message "5", the amount still allowed.
        if ((qtyOnSite + qty) <= plpc.getInventoryInCirc())
            return;
        // de melding bevat het aantal dat nog toegelaten is
        throw new ServerArchipelException(String.valueOf(plpc.getInventoryInCirc()-qtyOnSite), "");
    }

    /**
     * Controleert of het aantal ter plaatse samen met qty de vaste huurhoeveelheid van de plpc niet overschrijdt<br>
     * Als er geen plpc wordt gevonden, wordt er geen uitzondering gegooid
     * 
     * @param customerID
     * @param productID
     * @param sizeID
     * @param finishingMethodID
     * @param qty
     * @param date
     * @throws ServerArchipelException
     */
    public void checkOnSiteInvLimit(
            final long customerID,
            final long productID,
            final long sizeID,
            final long finishingMethodID,
            int qty,
            Date date)
            throws ServerArchipelException {

        // Only products of merchandise type 1 are checked against the fixed rent quantity.
        if (!(pdProduct.getTypeOfMerchandise(productID) == 1))
            return;

        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System
            .currentTimeMillis()), customerID, productID, sizeID, finishingMethodID);

        if ((plpc == null) || (plpc.getBillingMethod() != 1))
            return;

        // Lines whose quantities change per week are never limited here.
        if (plpc.isChangesPerWeek()) {
            return;
        }
        long qtyOnSite = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpc.getID(), date);
        long fixedRentQty =
            pdProductListPerCustomer.getFixedRentQuantity(date, plpc.getCustomer().getID(), plpc
                .getProduct()
                .getID(), plpc
                .getSizeDefinition()
                .getID(), plpc.getFinishingMethod().getID(), true);
        // The message carries the remaining allowance; example fixed rent 20 and 18 on site gives
        // "2". It can be negative if the site already exceeds the limit.
        if ((qtyOnSite + qty) <= fixedRentQty)
            return;
        throw new ServerArchipelException(String.valueOf(fixedRentQty - qtyOnSite), "");
    }

    /**
     * Controleert als er soil/count fixed products zijn voor een bepaalde packingnote
     * 
     * @param packingNoteID
     * @param customerID
     * @param deliveryDate
     * @return boolean
     * @throws ServerArchipelException
     */
    public boolean hasPackingnoteSoilCountProducts(long packingNoteID, long customerID, Date deliveryDate)
            throws ServerArchipelException {

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packingnote_id", 1, Long.valueOf(packingNoteID), 9);
        ArrayList lines = pdPackingNoteLine.getCollection(sc);

        if (lines != null) {
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                PackingNoteLine pnl = (PackingNoteLine) it.next();
                // Lines with nothing delivered are skipped, so an undelivered soil-count product
                // does not make the result true.
                if (pnl.getDeliveredAmount() == 0)
                    continue;
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(deliveryDate, customerID, pnl
                    .getProduct()
                    .getID(), pnl
                    .getSizeDefinition()
                    .getID(), pnl.getFinishingMethod().getID());
                if (plpc != null) {
                    // Any positive soil count method on a delivered line ends the search with
                    // true.
                    if (plpc.getSoilCountMethod() > 0)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Verwijdert een dag van een leveringsschema, rekening houdend met de bijhorende standaardleveringslijnen
     * 
     * @param customerID
     * @param deliverySchemeID
     * @param dayID
     * @param deliveryPointID
     * @param deleteStops
     * @throws ServerArchipelException
     */
    public void deleteDeliveryScheme(long customerID, long deliverySchemeID, long dayID, long deliveryPointID, boolean deleteStops)
            throws ServerArchipelException {

        CustomerDeliverySchemePerWeek csdw = pdCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek(customerID,
                deliverySchemeID);
        // More than one day in the weekly scheme decides below whether an active line is split to
        // keep the other days or simply closed.
        boolean hasMoreDays = (csdw.getAllDays() != null) && (csdw.getAllDays().size() > 1);

        Date currentDate = new Date(System.currentTimeMillis());
        Date yesterday = obvatia.util.ABSUtil.getDatePlusDays(currentDate, -1);

        // Uitsplitsen van lijnen:
        ArrayList standardDeliveries = pdStandardDeliveryLine.getStandardDeliveriesForDeliverySchemeAndDay(customerID,
                deliverySchemeID, dayID, deliveryPointID);
        if ((standardDeliveries != null) && (standardDeliveries.size() != 0)) {

            Iterator it = standardDeliveries.iterator();
            StandardDeliveryLine sdl;
            while (it.hasNext()) {
                sdl = (StandardDeliveryLine) it.next();

                // A result of zero or less means today is on or before the line's activation date,
                // so the line has never been delivered and can be edited in place instead of being
                // split in time.
                if (obvatia.util.ABSUtil.compareSQLDates(currentDate, sdl.getDateActive()) <= 0) {
                    // de lijn is nog niet actief, direct weggooien
                    if (sdl.getAllAmounts() != null) {
                        sdl.getAllAmounts().remove(
                            new obvatia.bl.customer.Day(dayID));
                    }
                    if ((sdl.getAllAmounts() == null) || (sdl.getAllAmounts().size() == 0)) {
                        // geen dagen meer, verwijder de lijn
                        pdStandardDeliveryLine.remove(sdl.getID());
                    } else {
                        pdStandardDeliveryLine.store(sdl);
                    }
                } else if (hasMoreDays && (obvatia.util.ABSUtil.compareSQLDates(currentDate, sdl.getDateInactive()) < 0)) {
                    // Lijn is reeds actief, en er zijn nog andere dagen. Daarom splitsen we deze lijn
                    // in de tijd: de lopende lijn wordt afgesloten en een nieuwe lijn zonder deze dag
                    // wordt aangemaakt.

                    // eerst de huidige lijn afsluiten
                    Date savDateInactive = sdl.getDateInactive();
                    // The running line is closed on yesterday and the new line starts today, so
                    // the two periods meet without overlap or gap.
                    sdl.setDateInactive(yesterday);
                    // The closed version must be stored before the same object is reused with new
                    // dates and amounts; reversing these steps would persist the trimmed amounts
                    // on the old period.
                    pdStandardDeliveryLine.store(sdl);
                    // nu de nieuwe aanmaken
                    sdl.setDateActive(currentDate);
                    sdl.setDateInactive(savDateInactive);
                    if (sdl.getAllAmounts() != null) {
                        sdl.getAllAmounts().remove(
                            new obvatia.bl.customer.Day(dayID));
                    }
                    // The same object is passed to create after being stored, so the new record is
                    // built from the modified copy of the old line, with today as activation date
                    // and the original inactive date restored.
                    pdStandardDeliveryLine.create(sdl);
                } else if (!hasMoreDays && (obvatia.util.ABSUtil.compareSQLDates(currentDate, sdl.getDateInactive()) < 0)) {
                    // Hier is voorzien voor de laatste dag die verwijderd wordt. Dan moet de lijn
                    // gewoon afgesloten worden. Tenzij deze al beëindigd was uiteraard.
                    sdl.setDateInactive(yesterday);
                    pdStandardDeliveryLine.store(sdl);
                }
            } // while standarddeliveries
        }

        pdCustomerDeliveryScheme.removeCustomerDeliveryScheme(customerID, dayID, deliverySchemeID);

        // Runs after the scheme row is removed, with -1 as the second argument; it is called
        // whether or not any standard delivery lines were found.
        pdCustomerDeliveryScheme.deleteCustomerDeliveryDays(customerID, -1);

        int autoSoilsystemSetting = 0;
        try {
            // Any failure reading the setting is logged and treated as off, so a missing or
            // invalid AUTOSOIL value never stops the deletion itself.
            autoSoilsystemSetting = AppServer.getIntSettingValue("AUTOSOIL");
        }
        catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            // dan staat het zeker niet aan
            autoSoilsystemSetting = 0;
        }
        if (autoSoilsystemSetting == 1) {
            pdAutoSoilQuantity.removeASQOnDeleteCustomerDeliveryDay(customerID, dayID);
        }
        
        // Route stops are removed last and only on request, after lines, scheme and auto-soil
        // quantities are handled.
        if (deleteStops) {
            pdCustomerDeliveryScheme.deleteRouteStops(customerID, dayID, deliverySchemeID);
        }
    }

    /**
     * Verwerkt de leveringen en ophalingen van allDeliveriesAndPickUps voor routeControl
     * via {@link StraightEvenReturnProcessing}.
     * 
     * @param routeControl
     * @param allDeliveriesAndPickUps collectie van DeliveryOrPickUp
     * @throws ServerArchipelException
     */
    public void processDeliveriesAndPickUps(RouteControl routeControl, ArrayList allDeliveriesAndPickUps)
            throws ServerArchipelException {
        
        StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class); 
        
        straightEvenReturnProcessing.processDeliveriesAndPickUps(routeControl, allDeliveriesAndPickUps, false);
    }

    /**
     * Verwerkt per routeControl van routeControls de bijhorende lijnen uit allDeliveriesAndPickUps
     * 
     * @param routeControls
     * @param allDeliveriesAndPickUps collectie van DeliveryOrPickUp
     * @throws ServerArchipelException
     */
    public void processDeliveriesAndPickUps(RouteControlsArray routeControls, ArrayList allDeliveriesAndPickUps)
            throws ServerArchipelException {

        if ((routeControls == null) || (routeControls.getRouteControls() == null))
            return;

        boolean hasModuleROUTEASSISTANTPDS = false;
        try {
            hasModuleROUTEASSISTANTPDS = AppServer.getInstance().hasModule("ROUTEASSISTANTPDS");
        }
        catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }
        try {
            Iterator it = routeControls.getRouteControls().iterator();
            RouteControl routeControl;
            ArrayList lines;
            // Only the first route control is fetched with firstCycle true, so lines not tied to a
            // specific route control can be picked up once rather than once per control.
            boolean firstCycle = true;
            while (it.hasNext()) {
                routeControl = (RouteControl) it.next();
                lines = StraightEvenReturnProcessing.getLinesForRouteControl(allDeliveriesAndPickUps,
                        routeControl.getID(), firstCycle, hasModuleROUTEASSISTANTPDS);
                processDeliveriesAndPickUps(routeControl, lines);
                firstCycle = false;
            }
        }
        catch (RecordChangedException ex) {
            throw new RecordChangedException(ex.getPOUpdateInfo(),
                    getResourceBundle().getString("Packingnote_is_locked"));
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Maakt één ArrayList van DeliveryOrPickUp van alle leveringen en ophalingen van een aantal wieltjes.<br>
     * <br>
     * controleert niet op checkOnPLPCEndDate
     * 
     * @param routeControls
     * @param onlySoilCounted
     * @return
     * @throws ServerArchipelException
     */

    public ArrayList getAllDeliveriesAndPickUps(final RouteControlsArray routeControls, boolean onlySoilCounted, long stop_id,
            long distributionPoint_id) throws ServerArchipelException {

        if ((routeControls == null) || (routeControls.getRouteControls() == null))
            return null;
        try {
            ArrayList allDeliveriesAndPickUp = new ArrayList();
            Iterator it = routeControls.getRouteControls().iterator();
            RouteControl routeControl;
            ArrayList lines;
            while (it.hasNext()) {
                routeControl = (RouteControl) it.next();
                lines = getAllDeliveriesAndPickUps(routeControl, stop_id, distributionPoint_id);
                if (lines != null) {
                    Iterator itLines = lines.iterator();
                    while (itLines.hasNext()) {
                        DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) itLines.next();
                        // With onlySoilCounted, lines without a soil count line are removed from
                        // the fetched list before it is merged; kept lines are tagged with the
                        // route control they came from.
                        if (onlySoilCounted && (deliveryOrPickUp.getSoilCountLine() == null))
                            // bij een lijn waarbij we niets tellen
                            itLines.remove();
                        else
                            deliveryOrPickUp.setRouteControl(routeControl);
                    }
                    allDeliveriesAndPickUp.addAll(lines);
                }
            }
            return allDeliveriesAndPickUp;
        }
        catch (Exception e) {
            // Any failure is passed to the handler and yields null, so callers must distinguish
            // null from an empty list, which means no matching lines.
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    /**
     * Maakt één ArrayList van DeliveryOrPickUp van alle leveringen en ophalingen van een aantal wieltjes.<br>
     * <br>
     * controleert checkOnPLPCEndDate
     * 
     * @param routeControls
     * @param onlySoilCounted
     * @return
     * @throws ServerArchipelException
     */

    public ArrayList getAllDeliveriesAndPickUps(RouteControlsArray routeControls, boolean onlySoilCounted, long stop_id,
            long distributionPoint_id, boolean checkOnPLPCEndDate) throws ServerArchipelException {

        if ((routeControls == null) || (routeControls.getRouteControls() == null))
            return null;
        try {
            ArrayList allDeliveriesAndPickUp = new ArrayList();
            Iterator it = routeControls.getRouteControls().iterator();
            RouteControl routeControl;
            ArrayList lines;
            while (it.hasNext()) {
                routeControl = (RouteControl) it.next();
                lines = getAllDeliveriesAndPickUps(routeControl, stop_id, distributionPoint_id, checkOnPLPCEndDate);
                if (lines != null) {
                    Iterator itLines = lines.iterator();
                    while (itLines.hasNext()) {
                        DeliveryOrPickUp deliveryOrPickUp = (DeliveryOrPickUp) itLines.next();
                        if (onlySoilCounted && (deliveryOrPickUp.getSoilCountLine() == null))
                            // bij een lijn waarbij we niets tellen
                            itLines.remove();
                        else
                            deliveryOrPickUp.setRouteControl(routeControl);
                    }
                    allDeliveriesAndPickUp.addAll(lines);
                }
            }
            return allDeliveriesAndPickUp;
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    /**
     * geeft alle DeliveryOrPickup voor een bepaald routeControlNummer<br>
     * maakt goed gebruik van {@link StraightEvenReturnProcessing}
     * 
     * @param routeControl
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl)
            throws ServerArchipelException {
        StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);
        // -1 for stop and distribution point is passed to select no specific stop or point.
        return straightEvenReturnProcessing.getAllDeliveriesAndPickUps(
            routeControl,
            -1L,
            -1L);
    }

    /**
     * Lijst van alle leveringen en ophalingen van routeControl <br>
     * maakt goed gebruik van {@link StraightEvenReturnProcessing}
     * 
     * @return ArrayList van DeliveryOrPickUp
     * @throws ServerArchipelException
     */
    public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id,
            boolean checkOnPLPCEndDate)
            throws ServerArchipelException {

        StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);

        return straightEvenReturnProcessing.getAllDeliveriesAndPickUps(
            routeControl,
            stop_id,
            distributionPoint_id,
            false,
            false,
            checkOnPLPCEndDate,
            null,
            false);
    }

    /**
     * Lijst van alle leveringen en ophalingen van routeControl, zonder controle op checkOnPLPCEndDate <br>
     * maakt goed gebruik van {@link StraightEvenReturnProcessing}
     * 
     * @return ArrayList van DeliveryOrPickUp
     * @throws ServerArchipelException
     */
    public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl, long stop_id, long distributionPoint_id)
            throws ServerArchipelException {

        StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);

        // Unlike the overload taking checkOnPLPCEndDate, this one passes true in the fourth
        // argument and false for the end date check.
        return straightEvenReturnProcessing.getAllDeliveriesAndPickUps(
            routeControl,
            stop_id,
            distributionPoint_id,
            true,
            false,
            false,
            null,
            false);
    }

    /**
     * Zoekt vanaf vandaag de eerste dag waarop een route voor garments bij de klant stopt en de klant niet gesloten is.
     * 
     * @param customerID
     * @param deliveryPointID
     * @return ArrayList met de RouteStop en de datum, of null als er geen stops zijn
     * @throws ServerArchipelException
     */
    public ArrayList getFirstRouteForGarmentsFromToday(long customerID, long deliveryPointID)
            throws ServerArchipelException {

        ArrayList infoRoute = null;
        ArrayList routeStops = pdRouteStop.getRouteStopForCustomerForGarments(customerID, deliveryPointID);
        if ((routeStops == null) || (routeStops.size() == 0))
            return null;
        // dag per dag verder zoeken tot er een geldige stop gevonden wordt
        Date date = new Date(System.currentTimeMillis());
        // Loops one day at a time with no upper bound; it ends only when some stop's route drives
        // on that weekday and the customer's close status that day is not 1, 2 or 4. If no stop's
        // driving day ever matches a weekday from getABSDayOfWeek, or the customer stays closed on
        // every matching day, this never returns.
        while (true) {
            // we bepalen de dag van de week van de datum
            int dayOfWeek = ABSUtil.getABSDayOfWeek(date);
            // we zoeken een stop waarvan de route op deze dag rijdt
            RouteStop rs = null;
            Iterator it = routeStops.iterator();
            while (it.hasNext()) {
                RouteStop rs1 = (RouteStop) it.next();
                // Only the first stop in list order whose route drives on this weekday is
                // considered; if that customer is closed that day, other stops on the same weekday
                // are not tried and the search moves to the next date.
                if (rs1.getRoute().getDrivingDay().getID() == dayOfWeek) {
                    rs = rs1;
                    break;
                }
            }
            if (rs != null) {
                // stop gevonden, nagaan of de klant die dag gesloten is
                int closeStatus = pdNonBusinessDay.getCloseStatusForCustomer(customerID, date);
                if ((closeStatus != 1)
                        && (closeStatus != 2)
                        && (closeStatus != 4)) {
                    // geldige stop
                    infoRoute = new ArrayList();
                    infoRoute.add(rs);
                    infoRoute.add(date);
                    return infoRoute;
                }
            }
            // Advancing by one calendar day means each weekday comes round again every seven
            // iterations, so a closed day is retried a week later.
            date = ABSUtil.getDatePlusDays(date, 1);
        } // while
    }

    /**
     * Controleert als een stop een sorteerlijn heeft en controleert als de lijnen gesorteerd zijn
     * 
     * @param routeStop
     * @param msg
     * @throws ServerArchipelException
     */
    public void checkCanChangeRouteStopSortBatch(RouteStop routeStop, String msg)
            throws ServerArchipelException {

        // Without either sorting module no sort batch check is made and any change is allowed.
        if (!AppServer.getInstance().hasModule("SORTINGSYSTEM") && !AppServer.getInstance().hasModule("SORTINGSUPPORT"))
            return;

        SortBatchDefinition sbd = routeStop.getSpecificSortBatchDefinition();
        // A stop-specific sort batch definition takes precedence over the route's; with neither
        // there is nothing to check.
        if (sbd == null) {
            sbd = routeStop.getRoute().getSortBatchDefinition();
        }
        if (sbd == null)
            return;
        if (!pdSortBatch.isSortBatchSorted(routeStop.getID(), sbd.getID())) {
            // Definition details are loaded only when an error is raised, to put the batch number
            // in the message, followed by the caller's msg.
            pdSortBatchDefinition.loadInfo(sbd);
            throw new ServerArchipelException(getResourceBundle().getString("msgSortBatch")
                    + " "
                    + sbd.getBatchNumber()
                    + " "
                    + getResourceBundle().getString("msgMustBeSorted")
                    + " "
                    + msg);
        }
    }

} // class DeliveryService
