package obvatia.bl.scan;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so per-scan fields are not shared.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

    protected boolean hasGuaranteedMinimumDelivery;

    @Override
    public void initializeDelegates() throws ServerArchipelException {
        super.initializeDelegates();
        try {
            // If the module lookup fails, the error is only logged and the feature counts as
            // absent.
            hasGuaranteedMinimumDelivery =
                AppServer.getInstance().hasModule(getSession()
                                                      .getCurrentBusinessUnit().getPlant().getCode(),
                                                  "GUARANTEEDMINIMUMDELIVERY");
        } catch (Exception ex) {
            ExceptionHandlerServer
                .handleWithLogOnly(ex, "Error getting module GUARANTEEDMINIMUMDELIVERY");
            hasGuaranteedMinimumDelivery = false;
        }

    }

    /**
     * Will add an entry for every flag that should be displayed
     * in the flaglist.
     */

    public void buildFlagListForReturnToStock(UniqueItem uniqueItem) throws ServerArchipelException {
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("ReturnToStock"));
    }

    public void buildFlagListForInscan(UniqueItem uniqueItem) throws ServerArchipelException {
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("InScan"));
    }

    protected void determineAndFillRoute(UniqueItem uniqueItem, boolean importPoolInscan,
                                         Date scanDate,
                                         ProductListPerCustomer plpc)
        throws ServerArchipelException, ScanException {
        DeliveryPoint delPoint = null;
        if (uniqueItem instanceof UniqueItemNonPool) {
            WearerEmployment wEmp =
                new WearerEmployment(((UniqueItemNonPool) uniqueItem).getWearerEmployment()
                                                                            .
                                                                            getID());
            pdWearerEmployment.load(wEmp);
            if (wEmp.getDeliveryPoint() != null)
                delPoint = wEmp.getDeliveryPoint();
            else if (wEmp.getGarmentDispenser() != null)
                delPoint = wEmp.getGarmentDispenser().getDeliveryPoint();
            else if (wEmp.getLocker() != null)
                delPoint = wEmp.getLocker().getDeliveryPoint();
        } else if (uniqueItem instanceof UniqueItemPool) {
            if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null)
                delPoint = ((UniqueItemPool) uniqueItem).getDistributionPoint().
                    getDeliveryPoint();
        }
        // A fresh route object must be set before fillInRoute, because fillInRoute writes the
        // last-in route and date into it.
        uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
        // the start date is used both for filling in the in route and for planning the out route

        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        // The in-route date is the inscan date, or the current time when none is set. It becomes
        // yesterday when batch-job date shifting applies or when the product list's delayed even
        // exchange value is 8.
        java.sql.Date startDate =
            m_inscanDate == null ? new java.sql.Date(Calendar.getInstance().getTime().getTime()) : m_inscanDate;
        if (modifyDateForBatchJob() ||
            (plpc != null && plpc
                .getDelayedEvenExchange() == 8))
            startDate = ABSUtil.getDatePlusDays(today, -1);
        // For an import pool inscan the given scan date is used for both routes, so scanDate must
        // be non-null then.
        RouteStop rs =
            fillInRoute(uniqueItem, importPoolInscan ? new java.sql.Date(scanDate.getTime()) : startDate);
        if (rs != null) {
            pdRouteStop.loadInfo(rs);
        }
        // The out route is planned from the inscan date, not from the in-route date chosen above.
        // Under a batch job a past inscan date is raised to today, so the out route is never
        // planned in the past.
        startDate = m_inscanDate;
        if (useBatchJob) {
            if (ABSUtil.compareSQLDates(m_inscanDate, today) < 0) {
                startDate = today;
            }
        }
        outgoingRouteStop =
                fillPlannedOutRoute(uniqueItem, rs, uniqueItem.getCustomer(), importPoolInscan ? new java.sql.Date(scanDate.getTime()) : startDate, plpc);

        // Pool items get a new route that keeps only the planned out date, so the last-in route
        // and date set by fillInRoute are dropped.
        if (uniqueItem instanceof UniqueItemPool) {
            //replace the uniqueItemRoute that is filled in by fillPlannedOutRoute by making a new one.
            UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
            uir.setPlannedOutDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
            uniqueItem.setUniqueItemRoute(uir);
        }
        // With a sorting system, scanning by route and an inscan-based forecast customer, the
        // outgoing stop needs a sort batch definition. The stop's own definition or its route's
        // definition will do; with neither, the scan fails.
        if (useSortingSystem &&
            isScanByRoute() &&
            uniqueItem.getCustomer() != null && pdCustomer
            .isCustomerInscanBasedForecast(uniqueItem.getCustomer().getID()) &&
            outgoingRouteStop != null) {
            pdRouteStop.loadInfo(outgoingRouteStop);
            pdRoute.loadInfo(outgoingRouteStop.getRoute());
            if ((outgoingRouteStop
                     .getSpecificSortBatchDefinition() == null) &&
                (outgoingRouteStop.getRoute()
                     .getSortBatchDefinition() == null))
                throw new ScanException(res.getString("msgRouteStopSortBatchDefinition"));
        }
    }

    /**
     * Tests whether today's date should be changed to yesterday's, based on the value of the system setting CHANGESCANDATE
     * and the presence of useBatchJob
     */
    protected boolean modifyDateForBatchJob() {
        int changeScanDate = 0;
        try {
            changeScanDate =
                    AppServer.getInstance().getIntSettingValue(getSession()
                            .getCurrentBusinessUnit().getPlant(),
                            "CHANGESCANDATE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex,
                    "Error SystemSetting changescandate");
            changeScanDate = 0;
        }
        // True only under a batch job with CHANGESCANDATE at 0. A failed read also counts as 0, so
        // a batch job then still shifts to yesterday.
        if (useBatchJob && changeScanDate == 0) {
            return true;
        } else {
            return false;
        }
    }

    protected RouteStop fillInRoute(UniqueItem uniqueItem) throws ServerArchipelException {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        // Batch jobs default to yesterday unless CHANGESCANDATE is set.
        if (modifyDateForBatchJob()) {
            today = ABSUtil.getDatePlusDays(today, -1);

        }
        return fillInRoute(uniqueItem, null, today);

    }

    protected RouteStop fillInRoute(UniqueItem uniqueItem, java.sql.Date date) throws ServerArchipelException {
        return fillInRoute(uniqueItem, null, date);
    }

    protected RouteStop fillInRoute(UniqueItem uniqueItem, Customer customer) throws ServerArchipelException {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        if (modifyDateForBatchJob()) {
            today = ABSUtil.getDatePlusDays(today, -1);
        }
        return fillInRoute(uniqueItem, customer, today);

    }

    /**
     * @return routestop of last in route
     */
    protected RouteStop fillInRoute(UniqueItem uniqueItem, Customer customer, java.sql.Date date) throws ServerArchipelException {

        // Without a customer on the argument or the item, null is returned and the item's route is
        // left unchanged.
        if (customer == null)
            customer = uniqueItem.getCustomer();
        if (customer == null)
            return null;
        DeliveryPoint delPoint = null;
        // For non-pool items only the employment's own delivery point is used here, with no
        // dispenser or locker fallback.
        if (uniqueItem instanceof UniqueItemNonPool)
            delPoint = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint();
        else if (uniqueItem instanceof UniqueItemPool) {
            if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                DistributionPoint dip =
                    new DistributionPoint(((UniqueItemPool) uniqueItem).getDistributionPoint().getID());
                if (dip != null) {
                    pdDistributionPoint.loadInfo(dip);
                    delPoint = dip.getDeliveryPoint();
                }
            }
        }

        // When the item's business unit is not the current one and the current unit services OR,
        // the current plant's routes are used. The exception is an active INTERNALCALC module with
        // a product that does not allow OR pack contents. That case, like an item of the current
        // unit, uses the plant of the item's own business unit.
        long routePlantID = 0;
        if (uniqueItem.getBusinessUnit() != null &&
            uniqueItem.getBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID() &&
            getSession().getCurrentBusinessUnit().isOrServicingBU()) {
            //if the internalcalc module is active, and the BU is OR-enabled, only OR products should inscan on that routestop
            if (AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(),
                "INTERNALCALC") &&
                uniqueItem.getProduct().getOrPackContentsAllowed() == 0) {
                routePlantID = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
            } else {
                Plant routePlant = getSession().getCurrentBusinessUnit().getPlant();
                routePlantID = routePlant.getID();
            }
        } else {
            routePlantID = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
        }

        ArrayList al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(
            customer.getID(), date,
            uniqueItem.getProduct().getTypeOfMerchandise(),
                delPoint != null ? delPoint.getID() : -1L,
            false,
            routePlantID);
        // The lookup returns the route, the date and the stop at positions 0, 1 and 2 in that
        // order.
        Route lastInRoute = (Route) al.get(0);
        java.sql.Date lastInDate = (java.sql.Date) al.get(1);
        RouteStop routeStop = (RouteStop) al.get(2);

        uniqueItem.getUniqueItemRoute().setLastInRoute(lastInRoute);
        uniqueItem.getUniqueItemRoute().setLastInDate(lastInDate);
        return routeStop;
    }

    protected RouteStop fillPlannedOutRoute(UniqueItem uniqueItem,
                                            RouteStop inRouteStop) throws ServerArchipelException {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        // These overloads use today without the batch-job shift, and pass no customer or product
        // list.
        return fillPlannedOutRoute(uniqueItem, inRouteStop, null, today, null);
    }

    protected RouteStop fillPlannedOutRoute(UniqueItem uniqueItem, RouteStop inRouteStop,
                                            java.sql.Date date) throws ServerArchipelException {
        return fillPlannedOutRoute(uniqueItem, inRouteStop, null,
            date, null);
    }

    protected RouteStop fillPlannedOutRoute(UniqueItem uniqueItem,
                                            RouteStop inRouteStop,
                                            Customer customer) throws ServerArchipelException {
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        return fillPlannedOutRoute(uniqueItem, inRouteStop, customer, today, null);
    }

    /**
     * @return routestop of next out route
     */
    protected RouteStop fillPlannedOutRoute(UniqueItem uniqueItem,
                                            RouteStop inRouteStop, Customer customer,
                                            java.sql.Date date,
                                            ProductListPerCustomer plpc) throws ServerArchipelException {
        return fillPlannedOutRoute(uniqueItem, inRouteStop, customer, date,
            plpc, 0);
    }

}
