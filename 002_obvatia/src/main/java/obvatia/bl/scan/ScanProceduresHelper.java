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
import obvatia.bl.Main;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import java.util.Iterator;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.PlantProductSettings;
import obvatia.util.SelectionCriteria;
import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.Transaction;
import java.sql.Timestamp;
import obvatia.bl.HelperService;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.exceptions.ExhaustedResultSetException;
import java.util.Collections;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.DistributionPointLink;
import java.util.List;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.bl.garment.GarmentBatchSort;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Product;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import obvatia.bl.garment.Wearer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.product.PackContents;
import java.text.MessageFormat;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.billing.Stop;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSResourceBundle;
import java.text.SimpleDateFormat;

/**
 * Prototype scope gives each lookup its own instance, so per-scan fields are not shared.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

	/**
	 * Enables the delivery load checks, which also need a positive deliveryLoadID.
	 */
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


	/**
	 * Fills the planned out route, date and route stop on the item's route record from the
	 * customer's return setting. Returns the chosen route stop, or null when no customer can be
	 * found or, under setting 8, when no delivery days exist or no stop turns up.
	 */
	protected RouteStop fillPlannedOutRoute(UniqueItem ui, RouteStop inRS, Customer cust, java.sql.Date inDate, ProductListPerCustomer plpc, int noDays) throws ServerArchipelException {
		if (cust != null ) {
			// Loads the return settings read further down.
			pdCustomer.loadCustReturnGarmentAndLinen(cust);
		}

		DeliveryPoint dp = null;
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

		if ( ui instanceof UniqueItemPool) {
			if ( ((UniqueItemPool)ui).getDistributionPoint() != null )
				dp = ((UniqueItemPool)ui).getDistributionPoint().getDeliveryPoint();
		}
		else if ( ui instanceof UniqueItemNonPool) {
			dp = ((UniqueItemNonPool)ui).getWearerEmployment().getDeliveryPoint();
		}

		if ( cust == null ) {
			cust = ui.getCustomer();
		}

		// Without a customer on the item, a pool item's last distribution point leads to its
		// department's customer. Related info has to be loaded before the department can be read.
		if ( cust == null && ui instanceof UniqueItemPool && ui.getLastDistributionPoint() != null ) {
			DistributionPoint dip = ((UniqueItemPool)ui).getLastDistributionPoint();

			pdDistributionPoint.loadRelatedInfo(dip);
			pdDistributionPoint.loadDepartmentInfo(dip);

			Department dep = dip.getDepartment();
			pdDepartment.load(dep);
			cust = dep.getCustomer();
			pdCustomer.load(cust);
		}

		if ( cust == null ) {
			return null;
		}


		java.sql.Date date = null;
		// Captured once and used as the cut-off for the weekly scheme search.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

		if ( inDate != null ) {
			date = inDate;
		}
		else {
			date = today;
		}

		boolean garment = true;

		// Only type of merchandise 2 counts as garment; every other type follows the linen
		// settings.
		if ( ui.getProduct().getTypeOfMerchandise() != 2 )
			garment = false;

		int returnGarm = cust.getReturnGarments();
		int returnLinen = cust.getReturnLinen();
		if ( garment ) {
			// Every setting except 8 starts the search one day later. For example, a scan on the
			// 10th gives the 11th.
			if ( cust.getReturnGarments() != 8 ) {
				date = ABSUtil.getDatePlusDays(date, 1);
			}

			// A delivery-scheme setting without a scheme on plpc falls back to 1, which then
			// becomes 8. So case 7 is reached only with plpc and its scheme non-null.
			if ( returnGarm == 7 && (plpc == null || plpc.getDeeDeliveryScheme() == null) )
				returnGarm = 1;

			if ( returnGarm == 1 )
				returnGarm = 8;
		}
		else {
			if ( cust.getReturnLinen() != 8 ) {
				date = ABSUtil.getDatePlusDays(date, 1);
			}

			if ( returnLinen == 7 && (plpc == null || plpc.getDeeDeliveryScheme() == null) )
				returnLinen = 1;

			if ( returnLinen == 1 )
				returnLinen = 8;
		}

		RouteStop returnRS = null;

		Plant routePlant = ui.getBusinessUnit() == null ? null : ui.getBusinessUnit().getPlant();

		// An item from another business unit, scanned at a unit that services it, is routed
		// through the current unit's plant. The exception is when that plant has INTERNALCALC and
		// the product has OrPackContentsAllowed 0.
		if ( 	ui.getBusinessUnit() != null &&
				ui.getBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID() &&
				getSession().getCurrentBusinessUnit().isOrServicingBU() &&
				!(AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC") && ui.getProduct().getOrPackContentsAllowed() == 0)
		)
			routePlant = getSession().getCurrentBusinessUnit().getPlant();

		if ( routePlant == null ) {
			routePlant = getSession().getCurrentBusinessUnit().getPlant();
		}

		// Preset so that branches which never set a stop keep inRS as the planned out stop.
		ui.getUniqueItemRoute().setPlannedOutRS(inRS);

		int returnProduct = garment?returnGarm:returnLinen;
		switch ( returnProduct ) {

			//Day X+i
			case 2 :
				ui.getUniqueItemRoute().setPlannedOutRoute(ui.getUniqueItemRoute().getLastInRoute());
				date = ui.getUniqueItemRoute().getLastInDate();
				if ( date == null ) {
					fillInRoute(ui, cust);
					date = ui.getUniqueItemRoute().getLastInDate();
				}
				if ( date != null ) {
					// noDays 0 means a week. For example, a last in date of the 3rd with noDays 0
					// gives the 10th, and with noDays 3 gives the 6th.
					date = ABSUtil.getDatePlusDays(date, noDays==0?7:noDays);
					ui.getUniqueItemRoute().setPlannedOutDate(date);
					returnRS = inRS;
					// If the in route stop becomes inactive on or before the planned date and has
					// been moved, the moved stop's route is used. The date is pushed to the moved
					// stop's active date when that is later. For example, a planned date of the
					// 17th and an active date of the 20th give the 20th.
					if ( 	returnRS != null &&
							returnRS.getInactiveDate().compareTo(date) <= 0 &&
							returnRS.getMovedRouteStop() != null
						)
					{
						pdRouteStop.loadInfo(returnRS.getMovedRouteStop());
						ui.getUniqueItemRoute().setPlannedOutRoute(returnRS.getMovedRouteStop().getRoute());
						if ( returnRS.getMovedRouteStop().getActiveDate().compareTo(date) > 0 ) {
							ui.getUniqueItemRoute().setPlannedOutDate(returnRS.getMovedRouteStop().getActiveDate());
						}
						returnRS = returnRS.getMovedRouteStop();
					}
				}
				break;

			//Next week Same Day
			case 3 :
				ui.getUniqueItemRoute().setPlannedOutRoute(ui.getUniqueItemRoute().getLastInRoute());
				date = ui.getUniqueItemRoute().getLastInDate();
				if ( date != null ) {
					date = ABSUtil.getDatePlusWeeks(date, 1);
					ui.getUniqueItemRoute().setPlannedOutDate(date);

					returnRS = inRS;
					if ( 	returnRS != null &&
							returnRS.getInactiveDate().compareTo(date) <= 0 &&
							returnRS.getMovedRouteStop() != null
						)
					{
						pdRouteStop.loadInfo(returnRS.getMovedRouteStop());
						ui.getUniqueItemRoute().setPlannedOutRoute(returnRS.getMovedRouteStop().getRoute());
						if ( returnRS.getMovedRouteStop().getActiveDate().compareTo(date) > 0 ) {
							ui.getUniqueItemRoute().setPlannedOutDate(returnRS.getMovedRouteStop().getActiveDate());
						}
						returnRS = returnRS.getMovedRouteStop();
					}
				}
				break;

			//Next weekly delivery day
			case 4 :
				RouteStop outRS = null;
				if(inRS !=null){
					if ( dp != null ) {
						outRS = pdRouteStop.getRouteStopForCustRouteDelPoint(cust.getID(),inRS.getReturnRoute().getID(),dp.getID());
					}
					else {
						outRS = pdRouteStop.getRouteStopForCustomerForRoute(cust.getID(),inRS.getReturnRoute().getID(), date);
					}
				}
				if (inRS != null && outRS != null) {
					// Converts the route's driving day into a Calendar DAY_OF_WEEK value so it can
					// be set on cal below.
					int dayNo = ABSUtil.fromABSToJavaDayOfWeek((int)inRS.getReturnRoute().getDrivingDay().getID());

					ui.getUniqueItemRoute().setPlannedOutRoute(inRS.getReturnRoute());
					ui.getUniqueItemRoute().setPlannedOutRS(outRS);

					ArrayList deliverySchemes = pdDeliveryScheme.getDeliverySchemesPerRouteStop(outRS.getID());
					if ( deliverySchemes != null && deliverySchemes.size() > 0 ) {
						// The scan restarts from the current date rather than the computed one. It
						// steps one week at a time until a scheme week gives a driving day after
						// today.
						date = new java.sql.Date(System.currentTimeMillis());

						while ( true ) {
							for ( Iterator it = deliverySchemes.iterator() ; it.hasNext() ; ) {
								DeliveryScheme ds = (DeliveryScheme)it.next();
								int year = ABSUtil.getYearNumberOfWeek(date);
								int week = ABSUtil.getWeekNumber(date);

								if ( DeliverySchemeProcedures.isWeekDeliveryWeek(year, week, ds.getFrequency(), ds.getOffsetWeek()) ) {
									Calendar cal = Calendar.getInstance();
									cal.set(Calendar.YEAR, year);
									cal.set(Calendar.WEEK_OF_YEAR,week);
									cal.set(Calendar.DAY_OF_WEEK,dayNo);
									// The comparison is strictly greater, so this week's driving
									// day is skipped when it falls today or earlier.
									if ( ABSUtil.compareSQLDates(cal.getTime(), today) > 0 ) {
										ui.getUniqueItemRoute().setPlannedOutDate(new java.sql.Date(cal.getTime().getTime()));
										return outRS;
									}
								}
							}
							date = ABSUtil.getDatePlusWeeks(date, 1);
						}
					}
					else {
						ui.getUniqueItemRoute().setPlannedOutRoute(ui.getUniqueItemRoute().getLastInRoute());
						date = ABSUtil.getDatePlusWeeks(date, 1);
						ui.getUniqueItemRoute().setPlannedOutDate(date);
						returnRS = inRS;
						if ( 	returnRS.getInactiveDate().compareTo(date) <= 0 &&
								returnRS.getMovedRouteStop() != null
							)
						{
							pdRouteStop.loadInfo(returnRS.getMovedRouteStop());
							ui.getUniqueItemRoute().setPlannedOutRoute(returnRS.getMovedRouteStop().getRoute());
							ui.getUniqueItemRoute().setPlannedOutRS(returnRS);
							if ( returnRS.getMovedRouteStop().getActiveDate().compareTo(date) > 0 ) {
								ui.getUniqueItemRoute().setPlannedOutDate(returnRS.getMovedRouteStop().getActiveDate());
							}
							returnRS = returnRS.getMovedRouteStop();
						}
					}
				}
				else {
					ui.getUniqueItemRoute().setPlannedOutRoute(ui.getUniqueItemRoute().getLastInRoute());
					date = ui.getUniqueItemRoute().getLastInDate();
					if ( date != null ) {
						date = ABSUtil.getDatePlusDays(date, noDays==0?7:noDays);
						ui.getUniqueItemRoute().setPlannedOutDate(date);
						returnRS = inRS;
						if ( 	returnRS != null &&
								returnRS.getInactiveDate().compareTo(date) <= 0 &&
								returnRS.getMovedRouteStop() != null
							)
						{
							pdRouteStop.loadInfo(returnRS.getMovedRouteStop());
							ui.getUniqueItemRoute().setPlannedOutRoute(returnRS.getMovedRouteStop().getRoute());
							if ( returnRS.getMovedRouteStop().getActiveDate().compareTo(date) > 0 ) {
								ui.getUniqueItemRoute().setPlannedOutDate(returnRS.getMovedRouteStop().getActiveDate());
							}
							returnRS = returnRS.getMovedRouteStop();
						}
					}
				}
				break;
			//Next bi-weekly delivery day
			case 5 :
				ui.getUniqueItemRoute().setPlannedOutRoute(ui.getUniqueItemRoute().getLastInRoute());
				date = ui.getUniqueItemRoute().getLastInDate();
				if ( date != null ) {
					date = ABSUtil.getDatePlusWeeks(date, 2);
					ui.getUniqueItemRoute().setPlannedOutDate(date);
					returnRS = inRS;
					if ( 	returnRS != null &&
							returnRS.getInactiveDate().compareTo(date) <= 0 &&
							returnRS.getMovedRouteStop() != null
						)
					{
						pdRouteStop.loadInfo(returnRS.getMovedRouteStop());
						ui.getUniqueItemRoute().setPlannedOutRoute(returnRS.getMovedRouteStop().getRoute());
						if ( returnRS.getMovedRouteStop().getActiveDate().compareTo(date) > 0 ) {
							ui.getUniqueItemRoute().setPlannedOutDate(returnRS.getMovedRouteStop().getActiveDate());
						}
						returnRS = returnRS.getMovedRouteStop();
					}
				}
				break;

			//Next four-weekly delivery day
			case 6 :
				ui.getUniqueItemRoute().setPlannedOutRoute(ui.getUniqueItemRoute().getLastInRoute());
				date = ui.getUniqueItemRoute().getLastInDate();
				if ( date != null ) {
					date = ABSUtil.getDatePlusWeeks(date, 4);
					ui.getUniqueItemRoute().setPlannedOutDate(date);
					returnRS = inRS;
					if ( 	returnRS != null &&
							returnRS.getInactiveDate().compareTo(date) <= 0 &&
							returnRS.getMovedRouteStop() != null
						)
					{
						pdRouteStop.loadInfo(returnRS.getMovedRouteStop());
						ui.getUniqueItemRoute().setPlannedOutRoute(returnRS.getMovedRouteStop().getRoute());
						if ( returnRS.getMovedRouteStop().getActiveDate().compareTo(date) > 0 ) {
							ui.getUniqueItemRoute().setPlannedOutDate(returnRS.getMovedRouteStop().getActiveDate());
						}
						returnRS = returnRS.getMovedRouteStop();
					}
				}
				break;

			//Next delivery according to delivery scheme
			case 7 :
				date = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(
						plpc.getDeeDeliveryScheme(),
						(plantProcess==null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant()),
						cust.getID(),
						plpc,
						ui.getProduct().getTypeOfMerchandise()
				);
				ui.getUniqueItemRoute().setPlannedOutDate(date);

				//Assign route information
				if (date != null){
					// -1 stands for "no delivery point"; a set plantProcess overrides the route
					// plant.
					RouteStop rs = deliverySchemeProcedures.getRouteStopForCustomer(date, cust.getID(), dp==null?-1:dp.getID(), (plantProcess==null?routePlant:plantProcess.getPlant()), 0);
					ui.getUniqueItemRoute().setPlannedOutRoute(rs==null? null: rs.getRoute());
					ui.getUniqueItemRoute().setPlannedOutRS(rs==null? null: returnRS);
				}
				break;

			//Next delivery day
			case 8 :
				// Delivery days are loaded only when the customer has none yet, and are kept on
				// the customer for later calls.
				if ( garment && ( cust.getGarmentDeliveryDays() == null || cust.getGarmentDeliveryDays().size() == 0 ) ) {
					cust.setGarmentDeliveryDays(pdCustomer.loadDeliveryDays(cust.getID(),2));
				}

				if ( !garment && ( cust.getLinenDeliveryDays() == null || cust.getLinenDeliveryDays().size() == 0) ) {
					cust.setLinenDeliveryDays(pdCustomer.loadDeliveryDays(cust.getID(),1));
				}

				if ( garment && ( cust.getGarmentDeliveryDays() == null || cust.getGarmentDeliveryDays().size() == 0) )
					return null;

				if ( !garment && ( cust.getLinenDeliveryDays() == null || cust.getLinenDeliveryDays().size() == 0) )
					return null;

				int count = 0;
				java.sql.Date returnDate = null;
				// With no route stops for this customer, delivery point and plant, only a date is
				// computed and no route is assigned.
				boolean hasStops = pdRouteStop.getNoOfRouteStopsForCustomer(cust.getID(), dp==null?-1:dp.getID(), (plantProcess==null?routePlant.getID():plantProcess.getPlant().getID())) != 0;
				if ( !hasStops ) {
					returnDate = deliverySchemeProcedures.getNextDeliveryDate(date, cust.getID(), -1, ui.getProduct().getTypeOfMerchandise(), false);
				}
				// At most 365 attempts. Each attempt takes the next delivery date, and if no route
				// stop serves that day, the next search starts one day later.
				while ( count < 365 && hasStops ) {
					date = deliverySchemeProcedures.getNextDeliveryDate(date, cust.getID(), -1, ui.getProduct().getTypeOfMerchandise(), false);
					// The first delivery date found is kept so a planned date can still be stored
					// when no stop is found.
					if ( count == 0 ) {
						returnDate = date;
					}

					RouteStop rs = deliverySchemeProcedures.getRouteStopForCustomer(date, cust.getID(), dp==null?-1:dp.getID(), (plantProcess==null?routePlant:plantProcess.getPlant()), 0);
					if ( rs != null ) {
						ui.getUniqueItemRoute().setPlannedOutRoute(rs.getRoute());
						ui.getUniqueItemRoute().setPlannedOutDate(date);
						ui.getUniqueItemRoute().setPlannedOutRS(rs);
						return rs;
					}

					date = ABSUtil.getDatePlusDays(date, 1);
					count++;
				}

				// No stop was found, so the route and stop are cleared while the first delivery
				// date is kept.
				ui.getUniqueItemRoute().setPlannedOutRoute(null);
				ui.getUniqueItemRoute().setPlannedOutDate(returnDate);
				ui.getUniqueItemRoute().setPlannedOutRS(null);
				return null;

			//Any other setting: one week after the last in date
			default :
				ui.getUniqueItemRoute().setPlannedOutRoute(ui.getUniqueItemRoute().getLastInRoute());
				date = ui.getUniqueItemRoute().getLastInDate();
				if ( date != null ) {
					date = ABSUtil.getDatePlusWeeks(date, 1);
					ui.getUniqueItemRoute().setPlannedOutDate(date);
					returnRS = inRS;
					if ( 	returnRS != null &&
							returnRS.getInactiveDate().compareTo(date) <= 0 &&
							returnRS.getMovedRouteStop() != null
						)
					{
						pdRouteStop.loadInfo(returnRS.getMovedRouteStop());
						ui.getUniqueItemRoute().setPlannedOutRoute(returnRS.getMovedRouteStop().getRoute());
						if ( returnRS.getMovedRouteStop().getActiveDate().compareTo(date) > 0 ) {
							ui.getUniqueItemRoute().setPlannedOutDate(returnRS.getMovedRouteStop().getActiveDate());
						}
						returnRS = returnRS.getMovedRouteStop();
					}
				}
				break;
		}

		return returnRS;
	}


    public UniqueItem getUniqueItemForOutLineScan(long businessUnitID, String IDCode) throws ServerArchipelException,
            ScanException {
    	
        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
        Customer customer = null;
        pdStatus.loadInfo(uniqueItem.getStatus());
        // Only items whose status equals one of these two status codes can be out-scanned; any
        // other status throws before anything else is loaded.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }
        pdStay.loadInfo(uniqueItem.getStay());
        if (uniqueItem.getPrevStay() != null)
            pdStay.loadInfo(uniqueItem.getPrevStay()); // load the prev stay.
        boolean pool = false;
        if (uniqueItem instanceof UniqueItemPool) {
            pool = true;
            if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                //customer + department
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
                customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();

            } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                // The link only holds an ID, so the distribution point is loaded from it and its
                // number, description, department and customer are copied back into the link
                // chain.
                DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                pdDistributionPoint.loadRelatedInfo( dip);
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());


                DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
                dept.setDepartmentNumber(dip.getDepartment().getNumber());
                dept.setDescription(dip.getDepartment().getDescription());
                //CustomerLink + Customer
                customer = dip.getDepartment().getCustomer();
                CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
                cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
                cust.setName(dip.getDepartment().getCustomer().getName());
                dept.setCustomerLink(cust);

                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDepartmentLink(dept);

            } else if (((UniqueItemPool) uniqueItem).getRelatedCustomer() != null) {
                customer = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
                // The related customer is replaced by a freshly loaded minimal copy and written
                // back to the item.
                customer = pdCustomer.getCustomerMinimalInfo(customer.getID());
                ((UniqueItemPool) uniqueItem).setRelatedCustomer(customer);
            } else {
                // Without a customer the planned date calculation further down is skipped.
                customer = null;
            }
        } else if (uniqueItem instanceof UniqueItemNonPool) {
            //info wearer employment
            if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
            }
            customer = uniqueItem.getCustomer();
        }
        pdProduct.loadInfo(uniqueItem.getProduct());
        UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
        // A failure while loading the route is handled and swallowed, so the scan continues and
        // the route object is attached even if it stayed empty.
        try {
            pdUniqueItemRoute.loadInfo(uir, false);
            if (uir.getPlannedOutRoute() != null) {
                pdRoute.loadInfo(uir.getPlannedOutRoute());

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        uniqueItem.setUniqueItemRoute(uir);

        /////////////planned date calculation//////////////
        if (uniqueItem.getPlannedDeliveryDate() == null && customer != null) {
            //fetch delivery days
            customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
            // The second argument picks the kind of day list, 2 for garment and 1 for linen,
            // matching the setter that receives each result.
            customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
            //fetch fixed delPoint if exists
            DeliveryPoint delPoint = null;
            if (uniqueItem instanceof UniqueItemNonPool) {
                if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                    delPoint = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint();
                }
            } else if (uniqueItem instanceof UniqueItemPool
                    && ((UniqueItemPool) uniqueItem).getDistributionPoint() != null
                    && ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint() != null) {
                delPoint = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint();
            }
            //make delivery scheme calculation
            RouteStop rs = fillInRoute(uniqueItem, customer);
            //Process fill plannedOut route
            if (!pool) {
                // Only non-pool items get a planned out route and planned delivery date; pool
                // items stop after the in-route calculation.
                fillPlannedOutRoute(uniqueItem, rs, customer);
                uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
            }
        }

        // Flag options are reloaded for every dialog, and only the out-scan set is applied to this
        // item.
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
        return uniqueItem;
    }

    /**
     * Rewash scan
     *
     * @param businessUnitID -
     * @param IDCode         -
     * @return UniqueItem
     * @throws ServerArchipelException -
     * @throws ScanException           -
     */
    public UniqueItem getUniqueItemForRewashScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true, 
        		AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID(), true);
        int deliveryDetermination = getDeliveryDetermination();
        Date scanDate = new Date();

        Customer customer = null;
        pdStatus.loadInfo(uniqueItem.getStatus());
        // Only items whose status equals one of these two status codes may be rewashed; any other
        // status throws here, before washing process, route or flags are touched.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }
        pdStay.loadInfo(uniqueItem.getStay());
        if (uniqueItem.getPrevStay() != null)
            pdStay.loadInfo(uniqueItem.getPrevStay()); // load the prev stay.

        boolean pool = false;
        if (uniqueItem instanceof UniqueItemPool) {
            pool = true;
            if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                //customer + department
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
                customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();

            } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                pdDistributionPoint.loadRelatedInfo( dip);
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());


                DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
                dept.setDepartmentNumber(dip.getDepartment().getNumber());
                dept.setDescription(dip.getDepartment().getDescription());
                customer = dip.getDepartment().getCustomer();
                CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
                cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
                cust.setName(dip.getDepartment().getCustomer().getName());
                dept.setCustomerLink(cust);

                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDepartmentLink(dept);

            } else if (((UniqueItemPool) uniqueItem).getRelatedCustomer() != null) {
                customer = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
                customer = pdCustomer.getCustomerMinimalInfo(customer.getID());
                ((UniqueItemPool) uniqueItem).setRelatedCustomer(customer);
            } else {
                customer = null;
            }
        } else if (uniqueItem instanceof UniqueItemNonPool) {
            //info wearer employment
            if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
            }
            customer = uniqueItem.getCustomer();
        }

        /////////load wearer inventory//////////
        WearerInventory wi = null;
    	// Wearer inventory is read only for non-pool items with a wearer employment; a missing
    	// finishing method is passed as 0.
    	if (uniqueItem instanceof UniqueItemNonPool && ((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
    		wi = pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), 
    				uniqueItem.getFinishingMethod() == null ? 0L : uniqueItem.getFinishingMethod().getID());
    	}
    	// Called even when no wearer inventory was found, in which case wi is null.
    	checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, null);
        pdProduct.loadInfo(uniqueItem.getProduct());
        ProductListPerCustomer plpc = null;
        if (customer != null) {
            //check for or pack
            UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true);

            if (uniqueORPack != null) {
                pdUniqueORPack.load(uniqueORPack);
                plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(null, customer.getID(), uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(),
                        uniqueORPack.getFinishingMethod().getID());
            } else {
                // For pool item kind 3 the list is looked up without a date; every other kind uses
                // today's date and the item itself.
                if (uniqueItem.getPoolItem() == 3) {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(null, uniqueItem.getCustomer().getID(),
                            uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
                } else {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItemLoadInfo( new java.sql.Date(System.currentTimeMillis()), uniqueItem);
                }
            }
            //set the processing BusinessUnit determined by the product group
            if (uniqueItem.getPoolItem() == 3) {
                BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), uniqueItem.getCustomer().getID());
                pdBusinessUnit.load(bu);
                uniqueItem.setBusinessUnit(bu);
            }

            // Washing process priority is the customer product list, then the plant product
            // settings, then the product's own default.
            if (plpc != null && plpc.getWashProcess() != null) {
                uniqueItem.setWashingProcess(plpc.getWashProcess());
            } else {
            	//try to fetch alternative washing process from PlantProductSettings
            	SelectionCriteria scWP = new SelectionCriteria();
            	scWP.addCondition("type", 1, Integer.valueOf(1), 9);
            	ArrayList washingProcesses = pdWashingProcess.getCollection(scWP);
            	PlantProductSettings pps = pdPlantProductSettings.findPlantProductSettingsForProduct(uniqueItem.getProduct().getID(), uniqueItem.getBusinessUnit().getPlant().getID());
            	// Plant product settings win only with useMultiPlantSetting on, at least one
            	// washing process matching the type filter, and settings that carry a washing
            	// process.
            	if(useMultiPlantSetting && (washingProcesses != null && washingProcesses.size() > 0 && pps != null && pps.getWashProcess() != null) ){ 
            		uniqueItem.setWashingProcess(pps.getWashProcess());
            	}else{
            		uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());
            	}
            }
            if (plpc != null) {
                //flag as reusable garment (delayed even exchange)
                customer.setReturnGarments(plpc.getDelayedEvenExchange());
            }
        } else {
            uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());// without a customer we rely on the product's standard washing process
        }
        // Loads the details of whichever washing process was chosen above.
        pdWashingProcess.loadInfo(uniqueItem.getWashingProcess());

        UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
        try {
            pdUniqueItemRoute.loadInfo(uir, false);
            if (uir.getPlannedOutRoute() != null) {
                pdRoute.loadInfo(uir.getPlannedOutRoute());
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        uniqueItem.setUniqueItemRoute(uir);

        /////////////planned date calculation//////////////
        if (!pool && uniqueItem.getPlannedDeliveryDate() == null && customer != null) {
            //fetch delivery days
            customer.setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 2));
            customer.setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
            //fetch fixed delPoint if exists
            DeliveryPoint delPoint = null;
            if (uniqueItem instanceof UniqueItemNonPool) {
                if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                    delPoint = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint();
                }
            } else if (uniqueItem instanceof UniqueItemPool
                    && ((UniqueItemPool) uniqueItem).getDistributionPoint() != null
                    && ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint() != null) {
                delPoint = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint();
            }

            if (!pool) {
            	// A delivery determination of 0 plans through the route stop scheme; any other
            	// value plans by date through the last delivery or the inscan delivery scheme.
            	if (deliveryDetermination == 0) {
            		//make delivery scheme calculation
            		RouteStop rs = fillInRoute(uniqueItem, customer);
            		//Process fill plannedOut route
            		fillPlannedOutRoute(uniqueItem, rs, customer);
            	} else {
            		java.sql.Date lastOutDate = uir.getLastOutDate();
            		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
            		// The last delivery is reused only when no planned out date exists and the
            		// last out date is today or later; with a last out date of day 12 and today
            		// day 10 it is copied, with day 9 the scheme is recalculated from the scan
            		// date.
            		if (uir.getPlannedOutDate() == null && (lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0)) {
            			//the item has no planned date, so we simply use the last delivery information
            			uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
            			uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueItem.getUniqueItemRoute().getLastOutStop());
            			uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
            			if (uir.getPlannedOutRoute() != null) {
            				pdRoute.loadInfo(uir.getPlannedOutRoute());
            			}
            		} else {
            			//we don't know which date to take as a base for the del scheme calcualtion, so we use the current scan date
            			//although the item might be put on a wrong del scheme
            			determineDeliveryDateInscan(uniqueItem, scanDate, plpc, true);
            		}
            	}
            	// The planned delivery date mirrors the route's planned out date and stays null if
            	// no date was found.
            	uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
            }
        }

        getFlagsForMultipleDialogs();
        // Only the rewash dialog's flag set is applied here.
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("RewashScan"));
        return uniqueItem;
    }

    /**
     * Requires a non-null wearer employment; its delivery point is taken first, then the garment
     * dispenser's, then the locker's.
     */
    public void fillInRouteAndPlannedOutRoute(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {

        WearerEmployment wearerEmployment = uniqueItemNonPool.getWearerEmployment();

        // Find DeliveryPoint
        DeliveryPoint delPoint = null;
        if (wearerEmployment.getDeliveryPoint() != null) {
            delPoint = wearerEmployment.getDeliveryPoint();

        } else if (wearerEmployment.getGarmentDispenser() != null) {
            delPoint = wearerEmployment.getGarmentDispenser().getDeliveryPoint();
        } else if (wearerEmployment.getLocker() != null) {
            delPoint = wearerEmployment.getLocker().getDeliveryPoint();
        }

        ArrayList routeStops = null;

        // fetch delivery days
        if (uniqueItemNonPool.getCustomer() != null) {
            uniqueItemNonPool.getCustomer().setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItemNonPool.getCustomer().getID(), 2));
            uniqueItemNonPool.getCustomer().setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItemNonPool.getCustomer().getID(), 1));
        }
        // A fresh route object replaces any earlier one, so the calculation never builds on stale
        // planned data.
        uniqueItemNonPool.setUniqueItemRoute(new UniqueItemRoute(uniqueItemNonPool.getID()));
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        java.sql.Date startDate = m_inscanDate;

        // In batch mode the in-route calculation starts one day before the inscan date, so an
        // inscan on day 10 searches from day 9.
        if (modifyDateForBatchJob()) {
            startDate = ABSUtil.getDatePlusDays(startDate, -1);
        }

        //make delivery scheme calculation
        RouteStop rs = fillInRoute(uniqueItemNonPool, uniqueItemNonPool.getCustomer(), startDate);

        // Fill PlannedOutRoute, never starting before today in batch mode
        startDate = m_inscanDate;
        if (useBatchJob && ABSUtil.compareSQLDates(m_inscanDate, today) < 0)
            startDate = today;
        fillPlannedOutRoute(uniqueItemNonPool, rs, uniqueItemNonPool.getCustomer(), startDate, null);

        uniqueItemNonPool.setPlannedDeliveryDate(uniqueItemNonPool.getUniqueItemRoute().getPlannedOutDate());
    }

    /**
     * Requires both customer and department to be set; the first delivery date is counted from the
     * inscan date.
     */
    public void fillPlannedDeliveryDate(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        java.sql.Date firstDeliveryDate = deliverySchemesProcedures.getNextDeliveryDate(m_inscanDate, uniqueItemNonPool.getCustomer().getID(),
                uniqueItemNonPool.getDepartment().getID(), 0, true);
        uniqueItemNonPool.setPlannedDeliveryDate(firstDeliveryDate);
    }

    /**
     * @param ui            -
     * @param referenceDate -
     * @return ArrayList with elements:
     * @throws ServerArchipelException -
     *                                 <br/> ^[0]- int out type (delete if value=1) 0-NON DAMAGED garment. 1-DAMAGED
     *                                 <br/> ^[1]- residual value
     *                                 <br/> ^[2]- ProductListPerCustomer
     */
    public ArrayList determineResidualValue(UniqueItem ui, java.sql.Date referenceDate) throws ServerArchipelException {
        // Same as the overload below with no reason code.
        return determineResidualValue(ui, null, referenceDate);
    }

    /**
     * @param ui            -
     * @param referenceDate -
     * @return ArrayList with elements:
     * @throws ServerArchipelException -
     *                                 <br/> ^[0]- int out type (delete if value=1) 0-NON DAMAGED garment. 1-DAMAGED
     *                                 <br/> ^[1]- residual value
     *                                 <br/> ^[2]- ProductListPerCustomer
     */
    public ArrayList determineResidualValue(UniqueItem ui, ReasonCode reasonCode, java.sql.Date referenceDate) throws ServerArchipelException {
        // Without a customer the result is out type 0, residual value 0.0 and no product list.
        if (ui.getCustomer()==null){
            ArrayList arrayListToReturn = new ArrayList<>();
            arrayListToReturn.add(Integer.valueOf(0));
            arrayListToReturn.add(Double.valueOf(0.0));
            arrayListToReturn.add(null);
            return arrayListToReturn;
        }
        //fetch plpc parameter
        ProductListPerCustomer plpc = null;

        //get plpc
        // first try specific finishing method
        // #1
        try{
            // The product list lookup runs from most to least specific: with reference date and
            // finishing method, with reference date and -1L, then both again without a date.
            if (ui.getFinishingMethod() != null){
                plpc = pdProductListPerCustomer.getProductListPerCustomer( referenceDate, ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID());
            }
            // #2
            if (plpc == null){
                plpc = pdProductListPerCustomer.getProductListPerCustomer( referenceDate, ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), -1L);
            }

            // then without referenceDate !
            // #3
            if (plpc == null){
                if (ui.getFinishingMethod() != null){
                    plpc = pdProductListPerCustomer.getProductListPerCustomer( null, ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID());
                }
                // #4
                if (plpc == null){
                    plpc = pdProductListPerCustomer.getProductListPerCustomer( null, ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID(), -1L);
                }
            }
        }catch( Exception e){
            ExceptionHandlerServer.handle(e);
        }
        return determineResidualValue(ui, referenceDate, plpc, reasonCode);
    }

    public ArrayList determineResidualValue(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, java.sql.Date issueDate, java.sql.Date referenceDate) throws ServerArchipelException {
        // Passes -1L as the extra argument of the seven-argument overload.
        return determineResidualValue(customerID, productID, sizeDefinitionID, finishingMethodID, -1L, issueDate, referenceDate);
    }


	/**
	 * @return An ArrayList with : residualValue(Integer) , priceChange(Double), PLPC (ProductListPerCustomer) 
	 */
	public ArrayList determineResidualValue(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, long reasonCodeID, java.sql.Date issueDate, java.sql.Date referenceDate) throws ServerArchipelException {
		ProductListPerCustomer plpc = null;
		try {
			boolean isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()); 
			// A finishing-method specific entry is tried first. If there is none, the lookup is
			// repeated with -1.
			if (finishingMethodID != -1) 
				plpc = pdProductListPerCustomer.getProductListPerCustomer(referenceDate, customerID, productID, sizeDefinitionID, finishingMethodID);
			
			if (plpc == null) plpc = pdProductListPerCustomer.getProductListPerCustomer(referenceDate, customerID, productID, sizeDefinitionID, -1);

			if (plpc != null) {   
				ResidualValueScheme rvs = null;
				// Only for the BNL company, a scheme per reason code overrides the scheme of the
				// product list entry.
				if (isBNL && reasonCodeID != -1) rvs = pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpc.getID(), reasonCodeID);
				if(rvs == null) rvs = plpc.getResidualValueScheme();
				pdResidualValueScheme.load(rvs);
				ArrayList ret = rvs.determineResidualValue(issueDate, 0, referenceDate, 0);
				// A null result from the scheme is returned as null, without the plpc appended.
				if (ret != null) ret.add(plpc);
				return ret;
			} else {
				// return 0 as residual value
				ArrayList arrayListToReturn = new ArrayList();
				arrayListToReturn.add(0);
				arrayListToReturn.add((Double)0d);				
				arrayListToReturn.add(null);
				return arrayListToReturn;				
			}
		} catch (Exception e) {
			// If the handler returns, the caller receives null rather than a list.
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * @return An ArrayList with : residualValue(Integer) , priceChange(Double), PLPC (ProductListPerCustomer) 
	 */
	public ArrayList determineResidualValue(UniqueItem ui, java.sql.Date referenceDate, ProductListPerCustomer plpc) throws ServerArchipelException {
		return determineResidualValue(ui, referenceDate, plpc, null);
	}

	/**
	 * @return An ArrayList with : residualValue(Integer) , priceChange(Double), PLPC (ProductListPerCustomer) 
	 */
	public ArrayList determineResidualValue(UniqueItem ui, java.sql.Date referenceDate, ProductListPerCustomer plpc, ReasonCode reasonCode) throws ServerArchipelException {
		try {	
			boolean isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()); 			
			if (plpc != null) {   
				ResidualValueScheme rvs = null;
				
				if (isBNL && reasonCode != null) rvs = pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpc.getID(), reasonCode.getID());
				if(rvs == null) rvs = plpc.getResidualValueScheme();
				// Without any scheme, an empty unloaded scheme is used instead of loading one.
				if (rvs == null) rvs = new ResidualValueScheme();			
				else pdResidualValueScheme.load(rvs);
				
				ArrayList ret = rvs.determineResidualValue(referenceDate, ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue(),ui.getUniqueItemFixedInfo().getLastIssueDate(),ui.getWashesTotal());
				ret.add(plpc);
				return ret;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// This is reached when plpc is null or any step above threw. Unlike the id-based overload,
		// the given plpc is kept as the third element.
		ArrayList arrayListToReturn = new ArrayList();
		arrayListToReturn.add(0);
		arrayListToReturn.add((Double)0d);
		arrayListToReturn.add(plpc);
		return arrayListToReturn;
	}

	/**
	 * Loads and validates an item for a storage inscan. Each refusal is a ScanException, and on
	 * success currentSdl and allStandardDeliveries are set.
	 */
	protected UniqueItem getUniqueItemForStorageScan (long businessUnitID, String IDCode) throws ServerArchipelException, ScanException{
		int inscanAllowHourInterval = getInscanAllowHourInterval();
		boolean matInscanRequired = isMatInscanRequired();
		
		
			UniqueItem uniqueItem = null;
			try {
				uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode , true);
			} catch (ServerArchipelException e) {
				// Only the connected business unit failure records a scan before rethrowing. Every
				// other ServerArchipelException is rethrown untouched.
				if (e.getMessage().indexOf(res.getString("msgConnectedBU")) >= 0) {
					
					long id = pdUniqueItem.getUniqueItemID(IDCode, false);
					uniqueItem = new UniqueItemPool(id);
					pdUniqueItem.loadInfo(uniqueItem);
					UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
			        pdUniqueItemFixedInfo.loadInfo(uif);
					uniqueItem.setUniqueItemFixedInfo(uif);
					UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
					try {
						pdUniqueItemRoute.loadInfo(uir, false);
						uniqueItem.setUniqueItemRoute(uir);
						if (uir.getLastInRoute() != null) pdRoute.loadInfo(uir.getLastInRoute());
					} catch (Exception iie) {
						uniqueItem.setUniqueItemRoute(null);
					}
					uniqueItem.setLastScanDate(new Timestamp(System.currentTimeMillis()));
					pdUniqueItem.storeInfo(uniqueItem);
					Scan scan = new Scan();
					scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
					scan.setBusinessUnit(uniqueItem.getBusinessUnit());
					scan.setPrimaryID(uniqueItem.getPrimaryID());
					scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
					scan.setSecondaryID(uniqueItem.getSecondaryID());
					if (uniqueItem.getRelatedCustomer() != null) scan.setCustomerLink(new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
					scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
					scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
					scan.setStay(uniqueItem.getStay());
					scan.setPrevStay(uniqueItem.getPrevStay());
					scan.setScanStation(getSession().getWorkstationCode());
					scan.setStatus(uniqueItem.getStatus());
					scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
					scan.setTransactionType(new TransactionType(98L));
					if (uniqueItem.getUniqueItemRoute() != null) scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
					scan.setCustomerOwned(uniqueItem.isCustomerOwned());
					scan.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
					java.util.Date today = new java.util.Date(System.currentTimeMillis());
					scan.setYear(ABSUtil.getYearNumberOfWeek(today));
					scan.setWeek(ABSUtil.getWeekNumber(today));
					scan.setDayNo(ABSUtil.getABSDayOfWeek(today));

					// The commit makes the item update and the type 98 scan persist even though
					// the exception is rethrown below.
					pdScan.create(scan);
					Transaction.commit();
				}
					
				throw e;
			}
			// Items with pool item value 2, and non-pool items, are refused.
			if (uniqueItem.getPoolItem() == 2 || uniqueItem instanceof UniqueItemNonPool ) throw new ScanException(res.getString("msgPoolItem")); 
		
			pdProduct.loadInfo(uniqueItem.getProduct());
			if (!uniqueItem.getProduct().isStoreActiveStockLocation()) throw new ScanException(res.getString("msgProductActiveStockLocation"));
			
			pdStatus.loadInfo(uniqueItem.getStatus());
			// Only statuses "20" and "30" are accepted.
			if (!(uniqueItem.getStatus().equals(getStatus("20"))) && !(uniqueItem.getStatus().equals(getStatus("30")))) throw new ScanException(res.getString("msgItem_is_not_in"));
			pdStay.loadInfo(uniqueItem.getStay());
			// An item placed in an active stock location within the last inscanAllowHourInterval
			// hours is refused. The exception carries the loaded location.
			if (uniqueItem.getActiveStockLocation() != null && uniqueItem.getStayChangeDate() != null && ABSUtil.getNoHoursInBetween(uniqueItem.getStayChangeDate(), new java.util.Date()) < inscanAllowHourInterval) {
				ScanException se = new ScanException(res.getString("msgID_Code_was_scanned") + inscanAllowHourInterval + res.getString("msghours_before_"));
				pdActiveStockLocation.loadInfo(uniqueItem.getActiveStockLocation());
				se.setActiveStockLocation(uniqueItem.getActiveStockLocation());
				throw se;
			}
			
			if (matInscanRequired){
				pdStay.loadInfo(uniqueItem.getStay());
				// When mat inscan is required, stay numbers 20 to 29 are refused.
				if (uniqueItem.getStay().getStayNr() >= 20 && uniqueItem.getStay().getStayNr() <= 29) {
					throw new ScanException(res.getString("msgMatInscanRequired"));
				}
			}
			if (uniqueItem.getRelatedCustomer() != null) {
				allStandardDeliveries = pdStandardDeliveryLine.getAllActiveForStorageScan(uniqueItem.getRelatedCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID());
				// The first active standard delivery line becomes currentSdl.
				currentSdl = allStandardDeliveries == null ? null : ((StandardDeliveryLine) allStandardDeliveries.get(0));
				
				if (currentSdl == null) {
					throw new ScanException(res.getString("msgQuitMat"));
				}
			}
			UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
	        pdUniqueItemFixedInfo.loadInfo(uif);
			uniqueItem.setUniqueItemFixedInfo(uif);
			UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
			

			try {
				pdUniqueItemRoute.loadInfo(uir, false);
				uniqueItem.setUniqueItemRoute(uir);
				if (uir.getLastInRoute() != null) pdRoute.loadInfo(uir.getLastInRoute());
			} catch (Exception iie) {
				uniqueItem.setUniqueItemRoute(null);
			}
			pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
			
			getFlagsForMultipleDialogs();
			buildFlagsList(uniqueItem, flagOptionsPerDialog.get("CheckPointScan"));

			return uniqueItem;

		
	}

	public ActiveStockLocation determineActiveStockLocation (long uiID) throws ServerArchipelException, ScanException {

		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		// A missing item is reported as a reconnection only when the session was reconnected.
		if (currentUniqueItem == null && getSession().isReconnected()) throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
		
		long customerID = 0;
		if (currentUniqueItem.getRelatedCustomer() != null) customerID = currentUniqueItem.getRelatedCustomer().getID();
		int width = 0;
		int length = 0;
		// A width or length that is not numeric stays 0.
		try {
			width = Integer.parseInt(currentUniqueItem.getSizeDefinition().getWidth());	
		} catch (Exception e) {}
		try {
			length = Integer.parseInt(currentUniqueItem.getSizeDefinition().getLength());	
		} catch (Exception e) {}
		
		// These build parenthesised lists, or stay "" when nothing qualifies. schemesIn holds the
		// IDs of delivery lines that have a scheme, not scheme IDs. Lines 5 and 8 give "(5,8)".
		// daysIn keeps duplicates, so days 1,3 and 1 give "(1,3,1)".
		String schemesIn = "";
		String daysIn = "";
		if (allStandardDeliveries != null) {
			Iterator it = allStandardDeliveries.iterator();
			while (it.hasNext()) {
				StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
				if (sdl.getDeliveryScheme() != null) {
					if (schemesIn.equals("")) schemesIn = "(";
					// The first entry follows "(" directly and later ones are comma separated.
					if (!schemesIn.equals("(")) schemesIn += ",";
					schemesIn += sdl.getID();
				}
				Iterator it2 = sdl.getAllAmounts().iterator();
				while (it2.hasNext()) {
					AmountPerDay am = (AmountPerDay) it2.next();
					if (daysIn.equals("")) daysIn = "(";
					if (!daysIn.equals("(")) daysIn += ",";
					daysIn += am.getDayNumber();
				}
			}
			if (!schemesIn.equals("")) schemesIn += ")";
			if (!daysIn.equals("")) daysIn += ")";
		}
				

		return pdActiveStockLocation.getAvailableActiveStockLocation(getSession().getCurrentBusinessUnit().getID(), customerID,currentUniqueItem.getProduct().getID(), currentUniqueItem.getSizeDefinition().getID(), width, length, schemesIn, daysIn);		
		
	}

	/**
	 * Returns true when the location restricts neither schemes nor days. Otherwise at least one
	 * scheme and at least one day must overlap, as decided by equals on DeliveryScheme and Day.
	 */
	public boolean checkActiveStockLocationDeliverySchemeAndDay (long uiID, ActiveStockLocation asl) throws ServerArchipelException, ScanException {

		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		if (currentUniqueItem == null && getSession().isReconnected()) throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
		
		
		ArrayList deliverySchemes = null;
		ArrayList days = null;
		if (allStandardDeliveries != null) {
			Iterator it = allStandardDeliveries.iterator();
			while (it.hasNext()) {
				StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
				if (sdl.getDeliveryScheme() != null) {
					if (deliverySchemes == null) deliverySchemes = new ArrayList();
					deliverySchemes.add(sdl.getDeliveryScheme());
				}
				Iterator it2 = sdl.getAllAmounts().iterator();
				while (it2.hasNext()) {
					AmountPerDay am = (AmountPerDay) it2.next();
					if (days == null) days = new ArrayList();
					// Day numbers are added only once.
					if (!days.contains(new Day(am.getDayNumber()))) days.add(new Day(am.getDayNumber()));
				}
			}
		}

		// A location that restricts schemes cannot match an item whose delivery lines have none.
		// This check also keeps deliverySchemes from being null in the loop below.
		if (asl.getAllDelSchemes() != null && asl.getAllDelSchemes().size() > 0 && deliverySchemes == null) return false;
			

		if (asl.getAllDelSchemes() != null && asl.getAllDelSchemes().size() > 0) {
			Iterator it2 = asl.getAllDelSchemes().iterator();
			boolean find = false;
			while (it2.hasNext() && !find) {
				DeliveryScheme ds = (DeliveryScheme) it2.next();
				if (deliverySchemes.contains(ds)) find = true;
			}
			if (!find) return false;
		}

		// The same rule applies to days, which also keeps days from being null below.
		if (asl.getAllDays() != null && asl.getAllDays().size() > 0 && days == null) return false;
			

		if (asl.getAllDays() != null && asl.getAllDays().size() > 0) {
			Iterator it2 = asl.getAllDays().iterator();
			boolean find = false;
			while (it2.hasNext() && !find) {
				Day day = (Day) it2.next();
				if (days.contains(day)) find = true;
			}
			if (!find) return false;
		}

		return true;
	}

	protected UniqueItem getUniqueItemForActiveStockOutScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException{
		char countWashesAt = getCountWashesAt();
		int outscanAllowHourInterval = getOutscanAllowHourInterval();
		// While a delivery detail is active, only its own unique ID may be scanned.
		if (activeStockDeliveryDetail != null && !activeStockDeliveryDetail.getUniqueID().equals(IDCode)) 
			throw new ScanException(res.getString("msgWrongActiveOutscanIDCode"));
		else {
			UniqueItem uniq = getUniqueItemByIDCode(businessUnitID, IDCode , true);
			UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniq.getID());
			pdUniqueItemFixedInfo.loadInfo(uif);
			uniq.setUniqueItemFixedInfo(uif);
			if (uniq.getPoolItem() == 2) throw new ScanException(res.getString("msgPoolItem")); 
			pdStatus.loadInfo(uniq.getStatus());
			if (!(uniq.getStatus().equals(getStatus("20"))) && !(uniq.getStatus().equals(getStatus("30")))) {
				// Status "10" gets its own message. Other statuses besides "20" and "30" get the
				// generic one.
				if(uniq.getStatus().equals(getStatus("10"))){
					throw new ScanException(res.getString("msgItem_is_stock"));
				}
				else throw new ScanException(res.getString("msgItem_is_not_in"));
		}
			pdStay.loadInfo(uniq.getStay());
			// A second outscan at stay 20 within outscanAllowHourInterval hours of the last one is
			// refused.
			if (uniq.getLastOutScanDate() != null && uniq.getStay().getStayNr() == 20 && ABSUtil.getNoHoursInBetween(uniq.getLastOutScanDate(), new java.util.Date()) < outscanAllowHourInterval) {
				{
					ScanException exception = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
					throw exception;
				}
			}
			ArrayList allFlags = pdUniqueItemFlag.loadAll(uniq.getID(), true);
			uniq.setAllUniqueItemFlags(allFlags);
			pdProduct.loadInfo(uniq.getProduct());

			int maxWashes = getMaxWashes(uniq, null);
			// With maxWashes > 0, these three branches together refuse any item whose washesTotal
			// has reached maxWashes, whatever countWashesAt is. With max 50, a total of 50 or 51
			// is refused and 49 passes. A maxWashes of 0 or less means no limit.
			if ((countWashesAt == 'O' || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && uniq.getStay().getStayNr() == 20)) && maxWashes > 0 && maxWashes < uniq.getWashesTotal() + 1) { 
				throw new ScanException(res.getString("msgScan_not_accepted1"));
			}
			else if (countWashesAt != 'O' && maxWashes > 0 && maxWashes < uniq.getWashesTotal()) {
				throw new ScanException(res.getString("msgScan_not_accepted1"));
			}
			else if (maxWashes > 0 && maxWashes < uniq.getWashesTotal() + 1) {
				throw new ScanException(res.getString("msgScan_not_accepted1"));
			}
			else if (activeStockLocation != null && uniq.getActiveStockLocation() == null){
				throw new ScanException(res.getString("msgNoActiveStockLocation"));
			}
			else if (activeStockLocation != null && uniq.getActiveStockLocation().getID() != activeStockLocation.getID()) {
				pdActiveStockLocation.loadInfo(uniq.getActiveStockLocation());
				throw new ScanException(res.getString("msgWrongActiveStockLocation") + " " + uniq.getActiveStockLocation().getSection() + " " + uniq.getActiveStockLocation().getLocation());
			}
			else if (uniq.getProduct().getID() != activeStockDelivery.getProduct().getID()) throw new ScanException(res.getString("msgWrongProduct"));
			else if (uniq.getSizeDefinition().getID() != activeStockDelivery.getSizeDefinition().getID()) throw new ScanException(res.getString("msgWrongSize"));
			

			else {
				UniqueItemRoute uir = new UniqueItemRoute(uniq.getID());
				try {
					pdUniqueItemRoute.loadInfo(uir, false);
					uniq.setUniqueItemRoute(uir);
				} catch (Exception iie) {
					uniq.setUniqueItemRoute(null);
				}
				if (uniq.getUniqueItemRoute() == null) {
					// A missing route is replaced by an empty route with ID 0, so the returned
					// item always has a route.
					uir = new UniqueItemRoute(0L);
					uniq.setUniqueItemRoute(uir);
				}
				
				getFlagsForMultipleDialogs();
				buildFlagsList(uniq, flagOptionsPerDialog.get("OutScan"));
				
				return uniq;
			}
		}				
	}


/**
 * Clears the item's active stock location and stores it. Only an item given by ID (above zero)
 * also gets a delivery detail, with detail info 2; an item found by primaryID gets none.
 */
public void expectedItemNotFoundOnActiveStock(long uniqueItemID, String primaryID) throws ServerArchipelException {
	UniqueItem ui = null;
	if(uniqueItemID <= 0) {
		ui = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), primaryID, false);
	} else {
		ui = new UniqueItemPool(uniqueItemID);
		pdUniqueItem.loadInfo(ui);
		ActiveStockDeliveryDetail asdd 	= new ActiveStockDeliveryDetail();
		asdd.setActiveStockDelivery(activeStockDelivery);
		asdd.setUniqueID(ui.getPrimaryID());
		// The detail must read the location before it is cleared below, or it would record null.
		asdd.setActiveStockLocation(ui.getActiveStockLocation());
		asdd.setDetailInfo(2);
		pdActiveStockDeliveryDetail.create(asdd);
	}
	ui.setActiveStockLocation(null);
	pdUniqueItem.storeInfo(ui);
}

protected UniqueItem getUniqueItemForOutScanPerRoute(long businessUnitID, String IDCode) throws ServerArchipelException,ScanException{
	int outscanAllowHourInterval 		= getOutscanAllowHourInterval();
	char countWashesAt 					= getCountWashesAt();
	UniqueItem uniqueItem 				= getUniqueItemByIDCode(businessUnitID, IDCode, true);
	UniqueItemFixedInfo uif 			= new UniqueItemFixedInfo(uniqueItem.getID());
	pdUniqueItemFixedInfo.loadInfo(uif);
	uniqueItem.setUniqueItemFixedInfo(uif);
	if(uniqueItem.getPoolItem() == 2) {
		throw new ScanException(res.getString("msgPoolItem"));
	}

	pdStatus.loadInfo(uniqueItem.getStatus());
	if(!uniqueItem.getStatus().equals(getStatus("20"))		&&
	   !uniqueItem.getStatus().equals(getStatus("30")))		{
		if(uniqueItem.getStatus().equals(getStatus("10"))) {
			throw new ScanException(res.getString("msgItem_is_stock"));
		} else {
			throw new ScanException(res.getString("msgItem_is_not_in"));
		}
	}
	pdStay.loadInfo(uniqueItem.getStay());
	// A second outscan of a stay-20 item is refused until outscanAllowHourInterval hours have
	// passed since the last one.
	if(uniqueItem.getLastOutScanDate() != null 									&&
	   uniqueItem.getStay().getStayNr() == 20									&&
	   ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(), new Date()) < outscanAllowHourInterval) {
		ScanException exception = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
		throw exception;
	}
	ArrayList allFlags 				= pdUniqueItemFlag.loadAll(uniqueItem.getID(), true);
	uniqueItem.setAllUniqueItemFlags(allFlags);
	pdProduct.loadInfo(uniqueItem.getProduct());
	int maxWashes							= getMaxWashes(uniqueItem, null);
	// The scan is refused when maxWashes is above zero, washesTotal + 1 exceeds it, and washes
	// count at 'O', or at 'I' with a positive interval and stay 20. Example: maxWashes 50,
	// washesTotal 50: 50 < 51, refused.
	if(countWashesAt != 'O'												&&
		(countWashesAt != 'I'											||
		 outscanAllowHourInterval <= 0			 						||
		 uniqueItem.getStay().getStayNr() != 20)						||
	   (maxWashes <= 0													||
	    maxWashes >= uniqueItem.getWashesTotal() + 1)) {
		if(countWashesAt != 'O'												&&
		   maxWashes > 0													&&
		   maxWashes < uniqueItem.getWashesTotal())									{
			throw new ScanException(res.getString("msgScan_not_accepted1"));
		}
	    // In every other mode this refuses any item whose washesTotal has reached maxWashes.
	    // Example: maxWashes 50, washesTotal 50 is refused, 49 passes.
	    if(maxWashes > 0                                                 &&
	       maxWashes < uniqueItem.getWashesTotal() + 1)  {
	    	throw new ScanException(res.getString("msgScan_not_accepted1"));
	    }
		// Customer-specific items are refused. The customer is loaded only to put its number in
		// the message.
		if(uniqueItem.getRelatedCustomer() != null) {
			uniqueItem.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(uniqueItem.getRelatedCustomer().getID()));
			throw new ScanException(res.getString("msgCustomerSpecific") + " " + uniqueItem.getRelatedCustomer().getNumber() + "," + res.getString("msgCustomerSpecific2"));
		}

		if(normalOutscanPerRoute) {
			if(uniqueItem.getProduct().getID() != activeStockDelivery.getProduct().getID()) {
				throw new ScanException(res.getString("msgWrongProduct") + res.getString("msgWrongProduct2"));
			}	
			if(uniqueItem.getSizeDefinition().getID() != activeStockDelivery.getSizeDefinition().getID()) {
				throw new ScanException(res.getString("msgWrongSize") + res.getString("msgWrongSize2"));
			}
		} else {
			if(uniqueItem.getProduct().getPutUpType() != 4) {
				throw new ScanException(res.getString("msgWrongPutupType"));
			}
		}
		
		UniqueItemRoute uir			= new UniqueItemRoute(uniqueItem.getID());
		// A missing route is not an error. The item then gets a route with ID 0, so callers never
		// see a null route.
		try {
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueItem.setUniqueItemRoute(uir);
		} catch(Exception e) {
			uniqueItem.setUniqueItemRoute(null);
		}
		if(uniqueItem.getUniqueItemRoute() == null) {
			uir = new UniqueItemRoute(0);
			uniqueItem.setUniqueItemRoute(uir);
		}
		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
		return uniqueItem;
	}
    throw new ScanException(res.getString("msgScan_not_accepted1"));
}

/**
 * Result codes: 0 already at the location, 1 lookup failed, 2 rag, 3 connected business unit, 4
 * status not 10, 5 product, size or grade differ, 6 stock type mismatch, 7 location not available,
 * 8 location available.
 */
public CheckUniqueItemValue checkIDCodeForCorrectionUnique(String IDCode, long productID, long sizeID, long gradeID, int stockType, long stockRoomLocationID) throws Exception {
	UniqueItem uniqueItem = null;
	CheckUniqueItemValue checkUniqueItemValue = new CheckUniqueItemValue();
	try {
		uniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, true);
		checkUniqueItemValue.setID(uniqueItem.getID());
	} catch(ServerArchipelException e) {
		// Failures are told apart only by the resource text found in the exception message.
		// Changing those texts changes the codes returned.
		if(e.getMessage().indexOf(res.getString("msgConnectedBU")) >=0) {
			checkUniqueItemValue.setValue(3);
			return checkUniqueItemValue;
		}
		if(e.getMessage().indexOf(res.getString("msgItemIsRag")) >=0) {
			checkUniqueItemValue.setValue(2);
			return checkUniqueItemValue;
		}
		checkUniqueItemValue.setValue(1);
		return checkUniqueItemValue;
	}
	pdStatus.loadInfo(uniqueItem.getStatus());
	if(!uniqueItem.getStatus().equals(getStatus("10"))) {
		checkUniqueItemValue.setValue(4);
		return checkUniqueItemValue;
	}
	UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
	pdUniqueItemFixedInfo.loadInfo(uif);
	uniqueItem.setUniqueItemFixedInfo(uif);

	if(uniqueItem.getProduct().getID() != productID ||
	   uniqueItem.getSizeDefinition().getID() != sizeID ||
	   uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID() != gradeID) {
		checkUniqueItemValue.setValue(5);
		return checkUniqueItemValue;
	}
	// Stock type 1 needs an item with no related customer, and every other type needs one. Type 2
	// also excludes customer-owned items, and type 3 requires them.
	if((stockType == 1 && uniqueItem.getRelatedCustomer() != null) ||
	   (stockType != 1 && uniqueItem.getRelatedCustomer() == null) ||
	   (stockType == 2 && uniqueItem.isCustomerOwned()) ||
	   (stockType == 3 && !uniqueItem.isCustomerOwned())) {
		checkUniqueItemValue.setValue(6);
		return checkUniqueItemValue;
	}
	// This sets the shared currentStockRoomLocation field as well as the local check.
	currentStockRoomLocation = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
	pdStockRoomLocation.loadInfo(currentStockRoomLocation);
	pdStockRoom.loadInfo(currentStockRoomLocation.getStockRoom());
	if(currentStockRoomLocation != null &&
	   currentStockRoomLocation.getID() == stockRoomLocationID) {
		checkUniqueItemValue.setValue(0);
		return checkUniqueItemValue;
	}
	stockRoomLocation = new StockRoomLocation(stockRoomLocationID);
	pdStockRoomLocation.loadInfo(stockRoomLocation);
	StockRoom stockRoom = stockRoomLocation.getStockRoom();
	pdStockRoom.loadInfo(stockRoom);
	// first the standard locations, then the overflow locations
	SelectionCriteria sc = new SelectionCriteria();
	// Standard locations are fetched first, and overflow locations are appended after them. The
	// search stops at the first ID match.
	sc.addCondition("standardVSOverflow", 1, true, 9);
	sc.addCondition("stockRoomID", 1, stockRoom.getID(), 9);
	if(stockRoom.isVolumeCheck()) {
		sc.addCondition("volumeCheck", 1, null, 9);
	}
	sc.addCondition("productID", 1, productID, 9);
	sc.addCondition("sizeDefinitionID", 1, sizeID, 9);
    if(uniqueItem.getRelatedCustomer() != null) {
    	sc.addCondition("customerRelatedID", 1, uniqueItem.getRelatedCustomer().getID(), 9);
	}
    sc.addCondition("customerOwned", 1, uniqueItem.isCustomerOwned(), 9);
    sc.addCondition("isGradeNew", 1, uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment(), 9);
    ArrayList availableLocations = pdStockRoomLocation.getAvailableLocations(sc, false);
	sc = new SelectionCriteria();
	sc.addCondition("standardVSOverflow", 1, false, 9);
	sc.addCondition("stockRoomID", 1, stockRoom.getID(), 9);
	if(stockRoom.isVolumeCheck()) {
		sc.addCondition("volumeCheck", 1, null, 9);
	}
	sc.addCondition("productID", 1, productID, 9);
	sc.addCondition("sizeDefinitionID", 1, sizeID, 9);
    if(uniqueItem.getRelatedCustomer() != null) {
    	sc.addCondition("customerRelatedID", 1, uniqueItem.getRelatedCustomer().getID(), 9);
	}
    sc.addCondition("customerOwned", 1, uniqueItem.isCustomerOwned(), 9);
    sc.addCondition("isGradeNew", 1, uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment(), 9);
	// A null first result is replaced with an empty list so the overflow locations can still be
	// added.
	if(availableLocations == null) {
		availableLocations = new ArrayList();
	}
	availableLocations.addAll(pdStockRoomLocation.getAvailableLocations(sc, false));
	Iterator it = availableLocations.iterator();
	while(it.hasNext()) {
		StockRoomLocation srl = (StockRoomLocation)it.next();
		if(srl.getID() == stockRoomLocationID) {
			checkUniqueItemValue.setValue(8);
			return checkUniqueItemValue;
		}
	}
	checkUniqueItemValue.setValue(7);
	return checkUniqueItemValue;
}

/**
 * When one list is null or empty, the other list is returned unchanged and unsorted, and it may be
 * null. Only when both have items is a new list made and sorted with MyRagItemsComparator.
 */
public ArrayList mixArrays(ArrayList allUniqueItemsToRag, ArrayList allNonUniqueItemsToRag) {
	if(allUniqueItemsToRag == null ||
	   allUniqueItemsToRag.size() <= 0) {
		return allNonUniqueItemsToRag;
   } else if(allNonUniqueItemsToRag == null ||
			 allNonUniqueItemsToRag.size() <= 0) {
		return allUniqueItemsToRag;
   } else {
	   ArrayList mixedItems = new ArrayList();
	   mixedItems.addAll(allUniqueItemsToRag);
	   mixedItems.addAll(allNonUniqueItemsToRag);
   	   Collections.sort(mixedItems, new GenericScanProcedures.MyRagItemsComparator());
   	   return mixedItems;
   }
}

protected UniqueItem getUniqueItemForUniqueBundles(long businessUnitID, String IDCode) throws ServerArchipelException,ScanException {
	boolean isMultiScan 				= false;
	if(hasUniqueBundlesMultiRead													&&
	   getSession().getWorkstation() != null										&&
	   getSession().getWorkstation().isMultiReadScannerAttached())					{
		isMultiScan = true;
	}
	// A multi-read scanner may keep scanning into a bundle that is already full. Single scans stop
	// once quantity equals maxQuantity.
	if(!isMultiScan 																&&
	   currentUniqueBundle != null													&&
	   currentUniqueBundle.getQuantity() == currentUniqueBundle.getMaxQuantity())	{
		throw new ScanException(res.getString("msgBundleCompleted"));
	}
	UniqueItem uniqueItem 							= getUniqueItemByIDCode(businessUnitID, IDCode, true);
	UniqueItemFixedInfo uif 						= new UniqueItemFixedInfo(uniqueItem.getID());
	pdUniqueItemFixedInfo.loadInfo(uif);
	uniqueItem.setUniqueItemFixedInfo(uif);
	pdStatus.loadInfo(uniqueItem.getStatus());
	if(!uniqueItem.getStatus().equals(getStatus("20"))) {
		throw new ScanException(res.getString("msgItem_is_not_in"));
	}
	pdStay.loadInfo(uniqueItem.getStay());
	if(uniqueItem.getPoolItem() == 2) {
		throw new ScanException(res.getString("msgPoolItem"));
	}
	if(uniqueItem.getPoolItem() == 3) {
		throw new ScanException(res.getString("msgORPack"));
	}
	int outscanAllowHourInterval = getOutscanAllowHourInterval();
	if(uniqueItem.getUniqueBundle() != null) {
		// With no interval, an item already in a bundle is refused while that bundle has no
		// delivery note number above zero.
		if(outscanAllowHourInterval == 0) {
			pdUniqueBundle.loadInfo(uniqueItem.getUniqueBundle());
			if(uniqueItem.getUniqueBundle().getDeliveryNoteNumber() <= 0) {
				throw new ScanException(res.getString("msgItemAlreadyScannedBundle"));
			} 
		} else {
			long id = 0;
			try {
				id = HelperService.getIDByCode("UNIQUEBUNDLEITEMLINK",
											   "UNIQUEBUNDLEITEMLINK_ID",
											   "UNIQUEBUNDLE_ID",
											   uniqueItem.getUniqueBundle().getID(),
											   "UNIQUEITEM_LINK_ID",
											   uniqueItem.getID()); 
				UniqueBundleItemLink ubil = new UniqueBundleItemLink(id);
				pdUniqueBundleItemLink.loadInfo(ubil);
				// With an interval, an item is refused while its link to the bundle is younger
				// than the interval.
				if(ABSUtil.getNoHoursInBetween(ubil.getBundleScanDate(), new Date(System.currentTimeMillis())) < outscanAllowHourInterval) {
					throw new ScanException(res.getString("msgItemAlreadyScannedBundle"));
				}
			} catch(ExhaustedResultSetException e) {}
		}
	}
	pdProduct.loadInfo(uniqueItem.getProduct());
	if(uniqueItem.getProduct().isPack()) {
		throw new ScanException(res.getString("msgProductPack"));
	}
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getProduct().getID() != uniqueItem.getProduct().getID()) {
		throw new ScanException(res.getString("msgProductBundle"));
	}
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getSizeDefinition().getID() != uniqueItem.getSizeDefinition().getID()) {
		throw new ScanException(res.getString("msgSizeBundle"));
	}
	// Finishing methods are compared only when both the bundle and the item have one.
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getFinishingMethod() != null &&
	   uniqueItem.getFinishingMethod() != null &&
	   currentUniqueBundle.getFinishingMethod().getID() != uniqueItem.getFinishingMethod().getID()) {
		throw new ScanException(res.getString("msgFinishingMethodBundle"));
	}
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getCustomer() == null &&
	   uniqueItem.getRelatedCustomer() != null) {
		throw new ScanException(res.getString("msgBundleRelatedCustomer"));
	}		
	// A customer bundle may not mix general items with customer-related items, whichever kind the
	// new item is.
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getCustomer() != null) {
		if(uniqueItem.getRelatedCustomer() != null) {
			// check for mixing
			ArrayList uniques = currentUniqueBundle.getAllUniqueItems();
			Iterator it = uniques.iterator();
			boolean foundGeneral = false;
			while(it.hasNext() &&
				  !foundGeneral) {
				UniqueItem ui = (UniqueItem)it.next();
				if(ui.getRelatedCustomer() == null) {
					foundGeneral = true;
				}
			}
			if(foundGeneral) {
				throw new ScanException(res.getString("msgBundleMixGeneralCustomer"));
			}
		} else {
			// check for mixing
			ArrayList uniques = currentUniqueBundle.getAllUniqueItems();
			Iterator it = uniques.iterator();
			boolean foundCustomer = false;
			while(it.hasNext() &&
				  !foundCustomer) {
				UniqueItem ui = (UniqueItem)it.next();
				if(ui.getRelatedCustomer() != null) {
					foundCustomer = true;
				}
			}
			if(foundCustomer) {
				throw new ScanException(res.getString("msgBundleMixGeneralCustomer"));
			}		
		}
	}
	// The related customer must also be the same customer the bundle's customer resolves to
	// through getCustomerRelatedInfo.
	if(currentUniqueBundle != null &&
	   currentUniqueBundle.getCustomer() != null &&
	   uniqueItem.getRelatedCustomer() != null) {
		Customer customer = pdCustomer.getCustomerRelatedInfo(currentUniqueBundle.getCustomer().getID());
		if(customer.getID() != uniqueItem.getRelatedCustomer().getID()) {
			throw new ScanException(res.getString("msgBundleRelatedCustomer2"));
		}
	}
	char countWashesAt			= getCountWashesAt();
	int maxWashes				= getMaxWashes(uniqueItem, null);
	// Wash limits are checked only when the treatment check setting is 0.
	if(getUseTreatmentCheck() == 0) {
		if((countWashesAt == 'O' 												||
			(countWashesAt == 'I'												&&
			 outscanAllowHourInterval > 0 			 							&&
			 uniqueItem.getStay().getStayNr() == 20))							&& 
	       maxWashes > 0                                                  		&&
		   maxWashes < uniqueItem.getWashesTotal() + 1) 					{
		    	throw new ScanException(res.getString("msgScan_not_accepted1"));
		}
		if(countWashesAt != 'O' 												&&
		   maxWashes > 0                                                  		&&
		   maxWashes < uniqueItem.getWashesTotal())						{
		    	throw new ScanException(res.getString("msgScan_not_accepted1"));
		}
		// This refuses any item whose washesTotal has reached a positive maxWashes, whatever
		// countWashesAt is.
		if(maxWashes > 0                                                    	&&
		   maxWashes < uniqueItem.getWashesTotal() + 1) 					{
		    	throw new ScanException(res.getString("msgScan_not_accepted1"));
		}
	}
	
	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
	if(uniqueItem.getFinishingMethod() != null) {
		pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
	}
	pdProductGroup.loadInfo(uniqueItem.getProduct().getProductGroup());
	getFlagsForMultipleDialogs();
	buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
	return uniqueItem;
}


	protected void fromUniqueItemToDepositStockScanInfo(UniqueItem ui, UniqueItemScanInfo uisi) {
		
		uisi.setId(ui.getID());

		// -1 is the "none" default for these IDs. It is set before the branches so items without a
		// customer, department or finishing method keep it.
		uisi.setCustomerID(-1);
		uisi.setDepartmentID(-1);
		uisi.setRelatedCustomerID(-1);
		uisi.setFinishingMethodID(-1);
		
		if (ui.getRelatedCustomer()!=null)
			uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
		
		// Non-pool items take customer and department from the item itself, and must have a wearer
		// employment with a wearer, because lines 45-46 read them without a null check.
		if (ui instanceof UniqueItemNonPool) {
			
			if (ui.getCustomer()!=null) {
				uisi.setCustomerID(ui.getCustomer().getID());	
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());
			}
			
			if (ui.getDepartment()!=null) {
				uisi.setDepartmentID(ui.getDepartment().getID());
				uisi.setDepartmentNumber(ui.getDepartment().getNumber());
				uisi.setDepartmentDescription(ui.getDepartment().getDescription());
			}
			
			uisi.setPoolItem(false);
			uisi.setWearerConsNumber(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber());
			uisi.setWearerConsDescription(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getFullName());
			
			if (((UniqueItemNonPool) ui).getReplacementWorkOrderLine()!=null)
				uisi.setReplacementWorkOrderID(((UniqueItemNonPool) ui).getReplacementWorkOrderLine().getID());
			uisi.setDepositStockLocation(((UniqueItemNonPool) ui).getDepositStockLocation());
	
		} else if (ui instanceof UniqueItemPool) {
			
			// Stays null unless one of the distribution point branches below loads it; while null,
			// the customer fields keep their -1 and unset defaults.
			Customer cust = null;
			
			if (((UniqueItemPool) ui).getDistributionPoint()!=null) {
				
				uisi.setDepartmentID(((UniqueItemPool) ui).getDistributionPoint().getDepartment().getID());
				uisi.setDepartmentNumber(((UniqueItemPool) ui).getDistributionPoint().getDepartment().getNumber());
				uisi.setDepartmentDescription(((UniqueItemPool) ui).getDistributionPoint().getDepartment().getDescription());
				uisi.setWearerConsNumber(((UniqueItemPool) ui).getDistributionPoint().getDistributionPointNumber());
				uisi.setWearerConsDescription(((UniqueItemPool) ui).getDistributionPoint().getDescription());
				
				// If the department load throws, cust stays null. If only the customer load
				// throws, cust is already set and its fields are copied as they stand.
				try {
					pdDepartment.loadInfo(((UniqueItemPool) ui).getDistributionPoint().getDepartment());

					cust = ((UniqueItemPool) ui).getDistributionPoint().getDepartment().getCustomer();
					pdCustomer.loadInfo(cust);					
				}
				catch(Exception e) {
				}

			} else if (((UniqueItemPool) ui).getLastDistributionPoint()!=null) {
				
				// A new DistributionPoint built from the last distribution point's ID is filled by
				// the loads below, instead of using the object the item holds.
				DistributionPoint dip = new DistributionPoint(((UniqueItemPool) ui).getLastDistributionPoint().getID());
				
				if (dip!=null) {
					Department dep = null;
					
					try {
						pdDistributionPoint.loadInfo(dip);
						pdDistributionPoint.loadDepartmentInfo(dip);
						dep = dip.getDepartment();
						
						pdDepartment.load(dep);
						
						cust = dep.getCustomer();
						pdCustomer.loadInfo(cust);
					}
					catch(Exception e) {
					}
					
					uisi.setWearerConsNumber(dip.getDistributionPointNumber());
					uisi.setWearerConsDescription(dip.getDescription());
					
					uisi.setDepartmentID(dep.getID());
					uisi.setDepartmentNumber(dep.getNumber());
					uisi.setDepartmentDescription(dep.getDescription());
				}
			}
			uisi.setPoolItem(true);
			
			if (cust!=null) {
				uisi.setCustomerName(cust.getName());
				uisi.setCustomerNumber(cust.getNumber());
				uisi.setCustomerID(cust.getID());
			}
			
			try {
				// Pool items take the deposit stock location of the session's current business
				// unit, not one stored on the item. Any failure leaves it null.
				uisi.setDepositStockLocation(pdBusinessUnit.getDepositStockLocationForBU(getSession().getCurrentBusinessUnit().getID()));
			}
			catch(Exception ex) {
				uisi.setDepositStockLocation(null);
			}
		}
		
		// Product, size definition, status, stay and fixed info must be present here. Only
		// finishing method and related customer are null-checked.
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		// A missing translation for the session language gives an empty string, never null.
		uisi.setProductDescription(dObj==null?"":dObj.getDescription());
		uisi.setSizeID(ui.getSizeDefinition().getID());
		
		if (ui.getFinishingMethod()!=null)			
			uisi.setFinishingMethodID(ui.getFinishingMethod().getID());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj==null?"":dObj.getDescription());
		
		uisi.setStayNr(ui.getStay().getStayNr());
		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj==null?"":dObj.getDescription());

		uisi.setStayChangeDate(ui.getStayChangeDate());


		uisi.setFlags(ui.getAllUniqueItemFlags());
		
		uisi.setWashes(ui.getWashesTotal());
		uisi.setRepairs(ui.getRepairsTotal());
		uisi.setEndDateFullRent(ui.getUniqueItemFixedInfo().getEndDateFullRent());
	}

	public UniqueItemNonPool getUniqueItemToSale(String IDCode, long customerID, long billToCustomerID, long masterAccountID)
			throws ServerArchipelException, ScanException {

		UniqueItemNonPool uniqueItem; 
		UniqueItem ui = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, true);	
		
		pdStatus.loadInfo(ui.getStatus());
		
		// Only items whose status equals code "10" can be sold; anything else is rejected with
		// msgSaleNotOnStock.
		if (!ui.getStatus().equals(getStatus("10")))
			throw new ScanException(res.getString("msgSaleNotOnStock"));
		
		uniqueItem = new UniqueItemNonPool(ui);

		if (uniqueItem.isCustomerOwned())
			throw new ScanException(res.getString("msgSaleCustomerOwned"));
		
		if (uniqueItem.getLeaseWeeks()==null)
			throw new ScanException(res.getString("msgSaleLease"));
		
		// An item with no related customer passes. Otherwise its related customer must match the
		// customer, bill-to customer or master account ID.
		if (uniqueItem.getRelatedCustomer()!=null && uniqueItem.getRelatedCustomer().getID()!=customerID &&
				uniqueItem.getRelatedCustomer().getID()!=billToCustomerID && uniqueItem.getRelatedCustomer().getID()!=masterAccountID)
				throw new ScanException(res.getString("msgSaleRelated"));
		
		// Replaces any fixed info on the item with a fresh one loaded by ID, so the quality grade
		// and stock room checks below see loaded data.
		uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
		pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
		
		if (uniqueItem.getUniqueItemFixedInfo().getQualityGrade()!=null)
			pdQualityGrade.loadInfo(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
		
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()!=null)
			pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
	
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
		
		uniqueItem.setAllUniqueItemModifications(pdUniqueItem.loadAllModifications(uniqueItem.getID()));
		
		// Only items that passed every check above reach addUI.
		addUI(uniqueItem);
		
		return uniqueItem;
	}

	/**
	 * Accepts only an item with status code "50" and the given product and size. The work order
	 * check runs only when fixed info names an issuing work order.
	 */
	public UniqueItem getUniqueItemForReturnCreditItems(String IDCode, long productID, long sizeID, long workorderID) throws ServerArchipelException, ScanException {
		
		UniqueItem uniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode, true);
		
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.load(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		
		pdStatus.loadInfo(uniqueItem.getStatus());
		
		if (!uniqueItem.getStatus().equals(getStatus("50")))
			throw new ScanException(res.getString("msgItem_is_not_sold"));
		
		if (uniqueItem.getProduct().getID()!=productID)
			throw new ScanException(res.getString("msgDifferentProduct"));
			
		if (uniqueItem.getSizeDefinition().getID()!=sizeID)
			throw new ScanException(res.getString("msgDifferentSize"));
		
		if (uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder()!=null && uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID()!=workorderID)
			throw new ScanException(res.getString("msgDifferentSalesNote"));
		
		return uniqueItem;		 
	}

	protected UniqueItem getUniqueItemForMoveGarment(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		
		UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		
		// always load fixed info
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		
		// Both the pool flag and the runtime type must say non-pool, because the cast at line 226
		// needs UniqueItemNonPool.
		if (uniqueItem.getPoolItem()==1 || !(uniqueItem instanceof UniqueItemNonPool))
			throw new ScanException(res.getString("msgScan_not_accepted0") + "\n" + res.getString("msgItemShoulBeNonPool"));
		
		if (!uniqueItem.isCustomerOwned())
			throw new ScanException(res.getString("msgScan_not_accepted0") + "\n" + res.getString("msgItemNotCustomerOwned"));
		
		// load the related info manually
		pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdStatus.loadInfo(uniqueItem.getStatus());
		pdStay.loadInfo(uniqueItem.getStay());
		
		return uniqueItem;
	}

	protected void fromUniqueItemToPickingScanInfo(String IDCode, UniqueItem ui, UniqueItemScanInfo uisi) {

		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj==null?"":dObj.getDescription());
		
		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
		
		dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
		uisi.setSizeDescription(dObj==null?"":dObj.getDescription());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj==null?"":dObj.getDescription());
		
		// Without a quality grade, sortingInfo1 is null rather than the empty string used for
		// missing descriptions.
		if (ui.getUniqueItemFixedInfo().getQualityGrade()!=null) {
			dObj = ui.getUniqueItemFixedInfo().getQualityGrade().getDescription(getSession().getCurrentLanguage());
			uisi.setSortingInfo1(dObj==null?"":dObj.getDescription());
		} else
			uisi.setSortingInfo1(null);
		
		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj==null?"":dObj.getDescription());
		
		uisi.setStayChangeDate(ui.getStayChangeDate());
		
		uisi.setFlags(ui.getAllUniqueItemFlags());
	}

	protected void fromUnqiueItemToAssignChipScanInfo(String IDCode, UniqueItem ui, UniqueItemScanInfo uisi) {
		
		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		
		uisi.setCustomerID(-1);
		uisi.setDepartmentID(-1);
		uisi.setRelatedCustomerID(-1);
		uisi.setFinishingMethodID(-1);
		
		if (ui.getRelatedCustomer()!=null)
			uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
		
		if (ui instanceof UniqueItemNonPool) {
			
			if (ui.getCustomer()!=null) {
				uisi.setCustomerID(ui.getCustomer().getID());
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());
			}
			
			if (ui.getDepartment()!=null) {
				uisi.setDepartmentID(ui.getDepartment().getID());
				uisi.setDepartmentNumber(ui.getDepartment().getNumber());
				uisi.setDepartmentDescription(ui.getDepartment().getDescription());
			}
			
			uisi.setPoolItem(false);
			uisi.setWearerConsNumber(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber());
			uisi.setWearerConsDescription(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getFullName());
		} else {
			// Every item that is not UniqueItemNonPool is cast to UniqueItemPool, so no other
			// subtype may reach this method.
			if (((UniqueItemPool) ui).getDistributionPoint()!=null) {
				
				if (ui.getCustomer()!=null) {
					uisi.setCustomerID(ui.getCustomer().getID());
					uisi.setCustomerNumber(ui.getCustomer().getNumber());
					uisi.setCustomerName(ui.getCustomer().getName());
				}
				
				if (ui.getDepartment()!=null) {
					uisi.setDepartmentID(ui.getDepartment().getID());
					uisi.setDepartmentNumber(ui.getDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getDepartment().getDescription());
				}
				
				uisi.setWearerConsNumber(((UniqueItemPool) ui).getDistributionPoint().getDistributionPointNumber());
				uisi.setWearerConsDescription(((UniqueItemPool) ui).getDistributionPoint().getDescription());
			} else {
				
				// With no current distribution point, the last customer, department and
				// distribution point are shown instead.
				if (ui.getLastCustomer()!=null) {
					uisi.setCustomerID(ui.getLastCustomer().getID());
					uisi.setCustomerNumber(ui.getLastCustomer().getNumber());
					uisi.setCustomerName(ui.getLastCustomer().getName());
				}
				
				if (ui.getLastDepartment()!=null) {
					uisi.setDepartmentID(ui.getLastDepartment().getID());
					uisi.setDepartmentNumber(ui.getLastDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getLastDepartment().getDescription());
				}
				
				if (((UniqueItemPool) ui).getLastDistributionPoint()!=null) {
					uisi.setWearerConsNumber(((UniqueItemPool) ui).getLastDistributionPoint().getDistributionPointNumber());
					uisi.setWearerConsDescription(((UniqueItemPool) ui).getLastDistributionPoint().getDescription());	
				} else
					uisi.setWearerConsNumber(-1);
				
			}
			
			uisi.setPoolItem(true);
		}
		
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj==null?"":dObj.getDescription());
		
		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
		dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
		uisi.setSizeDescription(dObj==null?"":dObj.getDescription());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj==null?"":dObj.getDescription());

		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj==null?"":dObj.getDescription());
		uisi.setStayNr(ui.getStay().getStayNr());
		uisi.setStayChangeDate(ui.getStayChangeDate());
		
		// set the issuing sales note on the sorting1 property
		if (ui.getUniqueItemFixedInfo()!=null && ui.getUniqueItemFixedInfo().getIssuedByWorkOrder()!=null) {
			// The issuing work order ID travels in the replacement work order field, and -1 means
			// none.
			uisi.setReplacementWorkOrderID(ui.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID());
			uisi.setSortingInfo1("" + ui.getUniqueItemFixedInfo().getIssuedByWorkOrder().getWorkOrderNumber());
		} else {
			uisi.setReplacementWorkOrderID(-1);
			uisi.setSortingInfo1(null);
		}
	}

	protected void fromUniqueItemToAssembleORPackScanInfo(String IDCode, UniqueItem ui, UniqueItemScanInfo uisi, int scanType) throws ServerArchipelException {

		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj==null?"":dObj.getDescription());
		uisi.setStatusID(ui.getStatus().getID());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj==null?"":dObj.getDescription());

		ArrayList additionalInfo = pdUniqueItem.getUniqueItemInfoORSForScan(IDCode, scanType);

		// A non-empty result must hold at least five entries: the stock expiration date, three
		// treatment type strings, and the treatment type ID as a Long.
		if (additionalInfo!=null && !additionalInfo.isEmpty()) {
			uisi.setStockExpirationDate((java.sql.Date) additionalInfo.get(0));
			// Treatment type fields are copied only when the ID at index 4 is present.
			if (additionalInfo.get(4)!=null) {
				uisi.setTreatmentTypeCode(((String) additionalInfo.get(1)));
				uisi.setTreatmentTypeColor(((String) additionalInfo.get(2)));
				uisi.setTreatmentTypeDescription(((String) additionalInfo.get(3)));
				uisi.setTreatmentTypeID(((Long) additionalInfo.get(4)));
			}
		}
		
		uisi.setPoolItemValue(ui.getPoolItem());
		uisi.setProductVolumeUnits(ui.getProduct().getVolumeUnits());
		uisi.setStayID(ui.getStay().getID());

		if (ui.getPrevStay()!=null)
			uisi.setPrevStayID(ui.getPrevStay().getID());
		
		// Size definition and previous stay are optional here, unlike the stay at line 393.
		if (ui.getSizeDefinition()!=null)
			uisi.setSizeID(ui.getSizeDefinition().getID());
		
		if (ui.getFinishingMethod()!=null)
			uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
		
		uisi.setExpirationDate(ui.getExpirationDate());

	}


	protected void fromUnqiueItemToTreatmentScanInfo(String IDCode,
			UniqueItem ui, UniqueItemScanInfo uisi) {
		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		// Every ID starts as -1, meaning none, and is overwritten only when the item has a value.
		// Finishing method always stays -1 for a treatment scan.
		uisi.setCustomerID(-1);
		uisi.setDepartmentID(-1);
		uisi.setRelatedCustomerID(-1);
		uisi.setFinishingMethodID(-1);
		if (ui.getRelatedCustomer() != null) {
			uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
		}
		// Any item that is not a UniqueItemNonPool is cast to UniqueItemPool in the else branch.
		// Another subclass would throw ClassCastException.
		if (ui instanceof UniqueItemNonPool) {
			if (ui.getCustomer() != null) {
				uisi.setCustomerID(ui.getCustomer().getID());
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());
			}
			if (ui.getDepartment() != null) {
				uisi.setDepartmentID(ui.getDepartment().getID());
				uisi.setDepartmentNumber(ui.getDepartment().getNumber());
				uisi.setDepartmentDescription(ui.getDepartment()
						.getDescription());
			}

			uisi.setPoolItem(false);
			// Non-pool items must have a wearer employment with a wearer here. A null at either
			// step throws NullPointerException.
			uisi.setWearerConsNumber(((UniqueItemNonPool) ui)
					.getWearerEmployment().getWearer().getWearerNumber());
			uisi.setWearerConsDescription(((UniqueItemNonPool) ui)
					.getWearerEmployment().getWearer().getFullName());
		} else {
			// A pool item on a distribution point reports its current customer and department.
			// Without one it falls back to the last customer and department it was at.
			if (((UniqueItemPool) ui).getDistributionPoint() != null) {
				if (ui.getCustomer() != null) {
					uisi.setCustomerID(ui.getCustomer().getID());
					uisi.setCustomerNumber(ui.getCustomer().getNumber());
					uisi.setCustomerName(ui.getCustomer().getName());
				}
				if (ui.getDepartment() != null) {
					uisi.setDepartmentID(ui.getDepartment().getID());
					uisi.setDepartmentNumber(ui.getDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getDepartment()
							.getDescription());
				}
			} else {
				if (ui.getLastCustomer() != null) {
					uisi.setCustomerID(ui.getLastCustomer().getID());
					uisi.setCustomerNumber(ui.getLastCustomer().getNumber());
					uisi.setCustomerName(ui.getLastCustomer().getName());
				}

				if (ui.getLastDepartment() != null) {
					uisi.setDepartmentID(ui.getLastDepartment().getID());
					uisi.setDepartmentNumber(ui.getLastDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getLastDepartment()
							.getDescription());
				}
			}
			uisi.setPoolItem(true);
		}

		if ((ui.getUniqueItemRoute() != null)
				&& (ui.getUniqueItemRoute().getPlannedOutRoute() != null)) {
			uisi.setPlannedOutRouteID(ui.getUniqueItemRoute()
					.getPlannedOutRoute().getID());
			uisi.setPlannedOutStopID((ui.getUniqueItemRoute()
					.getPlannedOutStop() == null) ? -1 : ui
					.getUniqueItemRoute().getPlannedOutStop().getID());
			// For treatment the out route date is the planned out date. The rewash scan uses the
			// last actual out date instead.
			uisi.setOutRouteDate(ui.getUniqueItemRoute().getPlannedOutDate());
			uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute()
					.getPlannedOutRoute().getRouteNumber());
			String str = ui.getUniqueItemRoute().getPlannedOutRoute()
					.getDescription();
			// A null route description is stored as "" so the display field is never null.
			if (str == null) {
				str = "";
			}

			uisi.setPlannedOutRouteDescription(str);
			// The weekday name stays empty unless the planned out date is at most 6 days away. For
			// example, 3 days ahead gives a name and 10 days ahead leaves "".
			uisi.setPlannedOutDayOfWeek("");
			if (ui.getUniqueItemRoute().getPlannedOutDate() != null) {
				if (ABSUtil.getNoDaysInBetween(new Date(), ui
						.getUniqueItemRoute().getPlannedOutDate()) <= 6) {
					int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute()
							.getPlannedOutDate());
					// dayDesc is indexed by Java day-of-week numbering, so the ABS day number is
					// converted first.
					dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
					uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
				}
			}
		}

		// Product, size definition, status and stay are dereferenced unconditionally and must be
		// non-null.
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(
				getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());

		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());

		dObj = ui.getSizeDefinition().getDescription(
				getSession().getCurrentLanguage());

		uisi.setSizeDescription(dObj == null ? "" : dObj.getDescription());

		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj == null ? "" : dObj.getDescription());

		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
		uisi.setStayNr(ui.getStay().getStayNr());
		uisi.setStayChangeDate(ui.getStayChangeDate());

		if (ui.getWashingProcess() != null) {
			uisi.setSortingInfo1(ui.getWashingProcess().getCode());
			dObj = ui.getWashingProcess().getDescription(
					getSession().getCurrentLanguage());
			uisi.setSortingInfo2(dObj == null ? "" : dObj.getDescription());
		}

		uisi.setFlags(ui.getAllUniqueItemFlags());
	}

	/**
	 * Copy across properties of the unique item object to the scan information
	 * object, for a rewash scan.
	 * 
	 * @param ui
	 *            The unique item object from server
	 * @param uisi
	 *            The scan information object to copy values to
	 * @throws ServerArchipelException
	 */
	protected void fromUniqueItemToRewashScanInfo(UniqueItem ui, UniqueItemScanInfo uisi)
			throws ServerArchipelException {
		uisi.setId(ui.getID());

		// This block sets customer and department. The block below sets the final pool flag and
		// wearer or consumer values, so those assignments here get overwritten.
		if (ui instanceof UniqueItemPool) {
			uisi.setPoolItem(true);
			
			if (((UniqueItemPool) ui).getDistributionPoint() != null) {
				DistributionPoint dip = ((UniqueItemPool) ui).getDistributionPoint();
				// A distribution point must have a department with a customer, otherwise this
				// throws NullPointerException.
				uisi.setCustomerID(dip.getDepartment().getCustomer().getID());
				uisi.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
				uisi.setCustomerName(dip.getDepartment().getCustomer().getName());
				uisi.setDepartmentID(dip.getDepartment().getID());
				uisi.setDepartmentNumber(dip.getDepartment().getNumber());
				uisi.setDepartmentDescription(dip.getDepartment().getDescription());
				uisi.setWearerConsNumber(dip.getDistributionPointNumber());
				uisi.setWearerConsDescription(dip.getDescription());
			} else if (((UniqueItemPool) ui).getLastDistributionPointLink() != null) {
				DistributionPointLink dip = ((UniqueItemPool) ui).getLastDistributionPointLink();
				uisi.setCustomerID(dip.getDepartmentLink().getCustomerLink().getID());
				uisi.setCustomerNumber(dip.getDepartmentLink().getCustomerLink().getCustomerNumber());
				uisi.setCustomerName(dip.getDepartmentLink().getCustomerLink().getName());

				uisi.setDepartmentID(dip.getDepartmentLink().getID());
				uisi.setDepartmentNumber(dip.getDepartmentLink().getDepartmentNumber());
				uisi.setDepartmentDescription(dip.getDepartmentLink().getDescription());
				
				uisi.setWearerConsNumber(dip.getDistributionPointNumber());
				uisi.setWearerConsDescription(dip.getDescription());
			} else {
				// With no distribution point at all, the related customer stands in as the
				// customer.
				if (ui.getRelatedCustomer() != null) {
					uisi.setCustomerID(ui.getRelatedCustomer().getID());
					uisi.setCustomerNumber(ui.getRelatedCustomer().getNumber());
					uisi.setCustomerName(ui.getRelatedCustomer().getName());
				} else {
					uisi.setCustomerID(-1);
				}
				uisi.setDepartmentID(-1);
				uisi.setWearerConsNumber(-1);
			}
		} else if (ui instanceof UniqueItemNonPool) {
			if (ui.getCustomer() != null) {
				uisi.setCustomerID(ui.getCustomer().getID());
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());

				if (ui.getDepartment() != null) {
					uisi.setDepartmentID(ui.getDepartment().getID());
					uisi.setDepartmentNumber(ui.getDepartment().getNumber());
					uisi.setDepartmentDescription(ui.getDepartment().getDescription());
				} else {
					uisi.setDepartmentID(-1);
				}
			} else {
				uisi.setCustomerID(-1);
				uisi.setDepartmentID(-1);
			}
		}

		if (ui instanceof UniqueItemNonPool) {
			uisi.setPoolItem(false);
			
			if ((((UniqueItemNonPool) ui).getWearerEmployment() != null)
					&& (((UniqueItemNonPool) ui).getWearerEmployment()
							.getWearer() != null)) {
				uisi.setWearerConsNumber(((UniqueItemNonPool) ui)
						.getWearerEmployment().getWearer().getWearerNumber());
				uisi.setWearerConsDescription(((UniqueItemNonPool) ui)
						.getWearerEmployment().getWearer().getFullName());
			}

			// Non-pool items must have a finishing method here.
			uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
		} else {
			uisi.setPoolItem(true);
			
			if (((UniqueItemPool) ui).getDistributionPoint() != null) {
				uisi.setWearerConsNumber(((UniqueItemPool) ui)
						.getDistributionPoint().getDistributionPointNumber());
				uisi.setWearerConsDescription(((UniqueItemPool) ui)
						.getDistributionPoint().getDescription());
			} else if (((UniqueItemPool) ui).getLastDistributionPointLink() != null) {
				uisi.setWearerConsNumber(((UniqueItemPool) ui)
						.getLastDistributionPointLink()
						.getDistributionPointNumber());
				uisi.setWearerConsDescription(((UniqueItemPool) ui)
						.getLastDistributionPointLink().getDescription());
			} else {
				uisi.setWearerConsNumber(-1);
			}

			if (((UniqueItemPool) ui).getRelatedCustomer() != null) {
				uisi.setRelatedCustomerID(((UniqueItemPool) ui)
						.getRelatedCustomer().getID());
			}
		}

		// Requires a business unit with a plant. The null check on the business unit further down
		// does not protect this line.
		uisi.setPlantID(ui.getBusinessUnit().getPlant().getID());
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());

		DescriptionObject dObj = ui.getProduct().getDescription(
				getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());

		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setImageID((ui.getProduct().getImage() == null) ? -1 : ui
				.getProduct().getImage().getID());
		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription(dObj == null ? "" : dObj.getDescription());
		uisi.setStayNr(ui.getStay().getStayNr());
		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
		uisi.setStayChangeDate(ui.getStayChangeDate());
		uisi.setFlags(ui.getAllUniqueItemFlags());
		// Defaults to false and becomes true only when both a last out route and a planned out
		// route exist with equal IDs.
		uisi.setEqualOutRoute(false);
		
		if (ui.getUniqueItemRoute() != null) {
			if (ui.getUniqueItemRoute().getLastInRoute() != null) {
				uisi.setInRouteID(ui.getUniqueItemRoute().getLastInRoute().getID());
				uisi.setInRouteNumber(ui.getUniqueItemRoute().getLastInRoute().getRouteNumber());
				uisi.setInRouteDescription(ui.getUniqueItemRoute().getLastInRoute().getDescription());
			}
			
			if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
				uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
				uisi.setPlannedOutStopID((ui.getUniqueItemRoute().getPlannedOutStop() == null) ? -1
								: ui.getUniqueItemRoute().getPlannedOutStop().getID());
				uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
				uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
				if ((ui.getUniqueItemRoute().getPlannedOutDate() != null)
						&& (ABSUtil.getNoDaysInBetween(new Date(), ui.getUniqueItemRoute().getPlannedOutDate()) <= 6)
						&& (ui.getUniqueItemRoute().getPlannedOutDate() != null)) {
					int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
					dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
					uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
				}
			}
			
			if (ui.getUniqueItemRoute().getLastOutRoute() != null) {
				uisi.setOutRouteID(ui.getUniqueItemRoute().getLastOutRoute().getID());
				uisi.setOutStopID((ui.getUniqueItemRoute().getLastOutStop() == null) ? -1 : ui.getUniqueItemRoute().getLastOutStop().getID());
				uisi.setOutRouteNumber(ui.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
				uisi.setOutRouteDescription(ui.getUniqueItemRoute().getLastOutRoute().getDescription());
				uisi.setOutRouteDate(ui.getUniqueItemRoute().getLastOutDate());
				if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
					uisi.setEqualOutRoute(ui.getUniqueItemRoute().getPlannedOutRoute().getID() == ui.getUniqueItemRoute().getLastOutRoute().getID());
				}
			}
		}

		if (ui.getBusinessUnit() != null) {
			uisi.setBusinessUnitID(ui.getBusinessUnit().getID());
		}
		
		uisi.setWashes(ui.getWashesTotal());
		uisi.setReWashes(ui.getRewashTotal());
		
		// This is a separate lookup by item ID on every call, which is one reason this method can
		// throw ServerArchipelException.
		List<Timestamp> lastThreeRewashesTimestamp = pdScan.getLastThreeRewashesForUniqueItem(ui.getID());
		uisi.setLastThreeRewashesTimestamp(lastThreeRewashesTimestamp);
		uisi.setLastOutscanDate(ui.getLastOutScanDate());
	}

	/**
	 * Copy across properties of the unique item object to the scan information
	 * object, for a bundle scan.
	 * 
	 * @param ui
	 *            The unique item object from server
	 * @param uisi
	 *            The scan information object to copy values into
	 * @throws ServerArchipelException
	 */
	protected void fromUniqueItemToUniqueBundleScanInfo(UniqueItem ui, UniqueItemScanInfo uisi) throws ServerArchipelException {
		uisi.setId(ui.getID());
		if (ui.getRelatedCustomer() != null) {
			// This replaces the related customer on the passed item itself with a minimal copy
			// loaded by ID, so the caller's item is changed. Only the related customer ID is set,
			// while number and name go into the customer fields.
			ui.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(ui.getRelatedCustomer().getID()));
			
			uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
			uisi.setCustomerNumber(ui.getRelatedCustomer().getNumber());
			uisi.setCustomerName(ui.getRelatedCustomer().getName());
		} else {
			uisi.setRelatedCustomerID(-1);
		}

		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(
				getSession().getCurrentLanguage());
		uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());

		uisi.setSizeID(ui.getSizeDefinition().getID());

		// The size code is right-padded to 6 with spaces, then one space and the description are
		// appended. For example, code "M" becomes "M" plus five spaces, a space, then the
		// description.
		uisi.setSortingInfo1(ABSUtil.rightPad(ui.getSizeDefinition().getCode(),
				6, ' ')
				+ " "
				+ (ui.getSizeDefinition().getDescription(
						getSession().getCurrentLanguage()) == null ? ""
						: ui.getSizeDefinition().getDescription(
								getSession().getCurrentLanguage())
								.getDescription()));

		// Finishing method is optional here. Without it the ID is -1 and sorting info 2 is left
		// unset.
		if (ui.getFinishingMethod() != null) {
			uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
			uisi.setSortingInfo2(ABSUtil.rightPad(ui.getFinishingMethod()
					.getCode(), 6, ' ')
					+ " "
					+ (ui.getFinishingMethod().getDescription(
							getSession().getCurrentLanguage()) == null ? ""
							: ui.getFinishingMethod().getDescription(
									getSession().getCurrentLanguage())
									.getDescription()));
		} else {
			uisi.setFinishingMethodID(-1);
		}

		uisi.setFlags(ui.getAllUniqueItemFlags());
		uisi.setPoolItemValue(ui.getPoolItem());
		uisi.setStayID(ui.getStay().getID());
		// Set to -1 when the item is not in a bundle.
		uisi.setCurrentUniqueBundleID((ui.getUniqueBundle() == null) ? -1 : ui
				.getUniqueBundle().getID());

		// allowBundleSort is left untouched when the product has no product group.
		if (ui.getProduct() != null) {
			if (ui.getProduct().getProductGroup() != null) {
				uisi.setAllowBundleSort(ui.getProduct().getProductGroup()
						.isAllowBundleSort());
			}
		}
		
		// The pool flag comes from the runtime type, while the pool item value above copies the
		// item's own field.
		uisi.setPoolItem(ui instanceof UniqueItemPool);
		if (ui.getBusinessUnit() != null) {
			if (ui.getBusinessUnit().getPlant() != null)
				uisi.setPlantID(ui.getBusinessUnit().getPlant().getID());
		}
	}


    /**
     * Copies a unique item into the scan info sent to checkpoint scanning, using -1 for every link
     * ID that is absent.
     */
    protected void fromUniqueItemToCheckPointScanInfo(UniqueItem ui, UniqueItemScanInfo uisi) throws ServerArchipelException {
        DeliveryPoint dp = null;
        uisi.setId(ui.getID());

        // The label layout comes from the customer even for pool items, and is -1 when the
        // customer or its layout is missing.
        if ((ui.getCustomer() != null) && (ui.getCustomer().getCodeLabelLayout() != null)) {
            uisi.setLabelLayoutID(ui.getCustomer().getCodeLabelLayout().getID());
        } else {
            uisi.setLabelLayoutID(-1L);
        }

        // These IDs start at -1 so a missing customer, department, related customer or finishing
        // method reads as -1 and not as an earlier value.
        uisi.setCustomerID(-1L);
        uisi.setDepartmentID(-1L);
        uisi.setRelatedCustomerID(-1L);
        uisi.setFinishingMethodID(-1L);

        if (ui.getRelatedCustomer() != null) {
            uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
        }

        // Any item that is not UniqueItemNonPool is cast to UniqueItemPool in the else branch, so
        // another subtype would raise a ClassCastException there.
        if (ui instanceof UniqueItemNonPool) {
            if (ui.getCustomer() != null) {
                uisi.setCustomerID(ui.getCustomer().getID());
                uisi.setCustomerNumber(ui.getCustomer().getNumber());
                uisi.setCustomerName(ui.getCustomer().getName());
                uisi.setVariableServices(ui.getCustomer().getVariableServices());
            }
            if (ui.getDepartment() != null) {
                uisi.setDepartmentID(ui.getDepartment().getID());
                uisi.setDepartmentNumber(ui.getDepartment().getNumber());
                uisi.setDepartmentDescription(ui.getDepartment().getDescription());
            }
            uisi.setPoolItem(false);
            if ((((UniqueItemNonPool)ui).getWearerEmployment() != null) &&
                (((UniqueItemNonPool)ui).getWearerEmployment().getWearer() != null)) {
                uisi.setWearerConsNumber(((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint().getDistributionPointNumber());
                uisi.setWearerConsDescription(((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint().getDescription());
                uisi.setWearerNumber(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber());
                uisi.setWearerFullName(((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getFullName());
            }
            if (((UniqueItemNonPool)ui).getReplacementWorkOrderLine() != null) {
                uisi.setReplacementWorkOrderID(((UniqueItemNonPool)ui).getReplacementWorkOrderLine().getID());
            }
            if ((((UniqueItemNonPool)ui).getWearerEmployment() != null) && (((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint() != null)) {
                uisi.setWearerConsID(((UniqueItemNonPool)ui).getWearerEmployment().getDistributionPoint().getID());
            }
           if(((UniqueItemNonPool)ui).getWearerEmployment() != null && ((UniqueItemNonPool)ui).getWearerEmployment().getDeliveryPoint() != null) {
               uisi.setWearerEmploymentDelPointID(((UniqueItemNonPool)ui).getWearerEmployment().getDeliveryPoint().getID());
           }
            if (((UniqueItemNonPool)ui).getWearerEmployment() != null) {
                dp = pdDeliveryPoint.getDeliveryPointForWearerEmployment(((UniqueItemNonPool)ui).getWearerEmployment().getID());
            }
        } else {
            // customer of the (last) distribution point, loaded below
            Customer cust = null;

            if (((UniqueItemPool)ui).getDistributionPoint() != null) {
                uisi.setDepartmentID(((UniqueItemPool)ui).getDistributionPoint().getDepartment().getID());
                uisi.setDepartmentNumber(((UniqueItemPool)ui).getDistributionPoint().getDepartment().getNumber());
                uisi.setDepartmentDescription(((UniqueItemPool)ui).getDistributionPoint().getDepartment().getDescription());
                uisi.setWearerConsNumber(((UniqueItemPool)ui).getDistributionPoint().getDistributionPointNumber());
                uisi.setWearerConsDescription(((UniqueItemPool)ui).getDistributionPoint().getDescription());

                // Load failures are ignored, so cust can stay null and the customer fields then
                // keep their -1 or unset values.
                try {
                    pdDepartment.loadInfo(((UniqueItemPool)ui).getDistributionPoint().getDepartment());
                    cust = ((UniqueItemPool)ui).getDistributionPoint().getDepartment().getCustomer();
                    pdCustomer.loadInfo(cust);
                } catch (Exception e) {
                }

            } else if (((UniqueItemPool)ui).getLastDistributionPoint() != null) {
                // Only the ID of the last distribution point is reused; the point, its department
                // and its customer are loaded fresh below.
                DistributionPoint dip = new DistributionPoint(((UniqueItemPool)ui).getLastDistributionPoint().getID());

                if (dip != null) {

                    Department dep = null;

                    try {
                        pdDistributionPoint.loadInfo(dip);
                        pdDistributionPoint.loadDepartmentInfo(dip);
                        dep = dip.getDepartment();
                        pdDepartment.load(dep);
                        cust = dep.getCustomer();
                        pdCustomer.loadInfo(cust);
                    } catch (Exception e) {
                    }

                    uisi.setWearerConsNumber(dip.getDistributionPointNumber());
                    uisi.setWearerConsDescription(dip.getDescription());
                    uisi.setDepartmentID(dep.getID());
                    uisi.setDepartmentNumber(dep.getNumber());
                    uisi.setDepartmentDescription(dep.getDescription());
                }
            }
            // The delivery point is looked up only from the current distribution point, so an item
            // known only by its last distribution point gets no delivery point code.
            if (((UniqueItemPool)ui).getDistributionPoint() != null) {
                dp = pdDeliveryPoint.getDeliveryPointForDistribPoint(((UniqueItemPool)ui).getDistributionPoint().getID());
            }
            uisi.setPoolItem(true);

            if (cust != null) {
                uisi.setCustomerName(cust.getName());
                uisi.setCustomerNumber(cust.getNumber());
                uisi.setCustomerID(cust.getID());
                uisi.setVariableServices(cust.getVariableServices());
            }
        }
        if (dp != null) {
            uisi.setDeliveryPointCode(dp.getCode());
            uisi.setDeliveryPointDescription(dp.getDescription());
        }
        if (ui.getBusinessUnit() != null && ui.getBusinessUnit().getPlant() != null) {
            uisi.setPlantID(ui.getBusinessUnit().getPlant().getID());
        }
        DescriptionObject dObj = null;
        if (ui.getProduct() != null) {
            uisi.setProductID(ui.getProduct().getID());
            uisi.setProductCode(ui.getProduct().getCode());
            // Descriptions follow the session language, and a missing translation becomes an empty
            // string.
            dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
            uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());
            uisi.setImageID(ui.getProduct().getImage() == null ? -1L : ui.getProduct().getImage().getID());
        }
        if (ui.getSizeDefinition() != null) {
            uisi.setSizeID(ui.getSizeDefinition().getID());
            uisi.setSizeDefinitionCode(ui.getSizeDefinition().getCode());
            uisi.setSizeDefinitionDescr(ui.getSizeDefinition().getDescription());
        }
        if (ui.getFinishingMethod() != null) {
            uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
            uisi.setFinishingMethodCode(ui.getFinishingMethod().getCode());
            dObj = ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage());
            uisi.setFinishingMethodDescr(dObj == null ? "" : dObj.getDescription());
        }
        if (ui.getStay() != null) {
            uisi.setStayNr(ui.getStay().getStayNr());
            dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
            uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
        }
      
        uisi.setStayChangeDate(ui.getStayChangeDate());
        // handle flags
        uisi.setFlags(ui.getAllUniqueItemFlags());
        uisi.setEqualOutRoute(false);
        if ((ui.getUniqueItemRoute() != null) && (ui.getUniqueItemRoute().getPlannedOutRoute() != null)) {
            uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
            // A planned route without a stop gets stop ID -1.
            uisi.setPlannedOutStopID(ui.getUniqueItemRoute().getPlannedOutStop() == null ? -1L : ui.getUniqueItemRoute().getPlannedOutStop().getID());
            uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
            String str = ui.getUniqueItemRoute().getPlannedOutRoute().getDescription();

            if(str == null) {
                str = "";
            }
            uisi.setPlannedOutRouteDescription(str);
            uisi.setPlannedOutDayOfWeek("");
            // The weekday name is shown only when ABSUtil.getNoDaysInBetween returns at most 6, so
            // the name points to a single date. Otherwise it stays empty.
            if ((ui.getUniqueItemRoute().getPlannedOutDate() != null) && (ABSUtil.getNoDaysInBetween(new Date(), ui.getUniqueItemRoute().getPlannedOutDate()) <= 6)) {
                int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
                // dayDesc is indexed by Java weekday numbers, so the ABS number must be converted
                // first.
                dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
                uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
            }
        }
        uisi.setWashes(ui.getWashesTotal());
        uisi.setRepairs(ui.getRepairsTotal());

        if (ui instanceof UniqueItemNonPool) {
            if (ui.getFinishingMethod() != null) {
                uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
            }
            if (ui.getCustomer() != null) {
                uisi.setGarmentInsurance(ui.getCustomer().getGarmentInsurance());
            }
        } else {
            // Insurance for pool items comes from the last customer, fetched separately. On
            // failure it is logged and insurance is left unset.
            if (ui.getLastCustomer() != null) {
                try {
                    Customer cust = pdCustomer.getCustomerMinimalInfo(ui.getLastCustomer().getID());
                    uisi.setGarmentInsurance(cust.getGarmentInsurance());
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, " ");
                }
            }
        }
        if(ui.getUniqueItemFixedInfo() != null) {
            uisi.setEndDateFullRent(ui.getUniqueItemFixedInfo().getEndDateFullRent());
        }
        uisi.setCustomerOwned(ui.isCustomerOwned());
        if(ui.getUniqueItemFixedInfo() != null) {
            // Age is (days in circulation before the previous issue + days since the last issue) /
            // 7 with integer division. For example, 10 + 25 = 35 gives 5 weeks, and 10 + 30 = 40
            // also gives 5. Math.abs is applied after the division.
            uisi.setAgeInWeeks(Math.abs((ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSUtil.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), new java.sql.Date(System.currentTimeMillis()))) / 7));
        }
        if(ui.getBusinessUnit() != null) {
            uisi.setBusinessUnitID(ui.getBusinessUnit().getID());
        }

        // automatic flags: 3 = repair, 19 = rewash
        try {
            // This reads the business unit ID set just above, so it must stay after that step.
            // Flag 3 is repair and flag 19 is rewash.
            uisi.setHasRepairAutoFlagForCheckpointScan(pdAutomaticFlag.hasAutoFlagForCheckpointScan(3, uisi.getBusinessUnitID()));
            uisi.setHasRewashAutoFlagForCheckpointScan(pdAutomaticFlag.hasAutoFlagForCheckpointScan(19, uisi.getBusinessUnitID()));
        } catch (Exception ex) {
            // If the lookup fails, both auto flags fall back to false and the scan goes on.
            uisi.setHasRepairAutoFlagForCheckpointScan(false);
            uisi.setHasRewashAutoFlagForCheckpointScan(false);
        }
        uisi.setAllowToReplaceInActivePLPC(ui.isAllowToReplaceInActivePLPC());
    }


    /**
     * Fills a {@link UniqueItemScanInfo} object with data from an {@link UniqueItem} instance. Attributes that are only
     * needed for an outscan are filled only when {@code outscan} is true.
     *
     * @param ui    The {@link UniqueItem} from which information is read out.
     * @param uisi  The {@link UniqueItemScanInfo} to which information is copied.
     * @param outscan	The purpose of this method (outscan or not)
     * @throws ServerArchipelException
     */
    public void fromUniqueItemToScanInfo(UniqueItem ui, UniqueItemScanInfo uisi, boolean outscan) throws ServerArchipelException {

        // The scan info is filled in place. Fields skipped by a branch below (related customer,
        // size, finishing method, routes) keep whatever value uisi already held, so a reused uisi
        // can carry values from an earlier item.
        uisi.setId(ui.getID());
        uisi.setPrimaryID(ui.getPrimaryID());
        uisi.setCustomerOwned(ui.isCustomerOwned());
        uisi.setExpirationDate(ui.getExpirationDate());

        if (ui.getCustomer() != null && ui.getCustomer().getCodeLabelLayout() != null) {
            uisi.setLabelLayoutID(ui.getCustomer().getCodeLabelLayout().getID());
        } else {
            // -1 means no label layout. The same marker is used below for a missing customer,
            // department, distribution point number, image or stop.
            uisi.setLabelLayoutID(-1);
        }
        // The department is read only when a customer exists. A department without a customer
        // still gives department ID -1.
        if (ui.getCustomer() != null) {
            uisi.setCustomerID(ui.getCustomer().getID());
            uisi.setCustomerNumber(ui.getCustomer().getNumber());
            uisi.setCustomerName(ui.getCustomer().getName());
            if (ui.getCustomer().getDefaultBU() != null) {
                uisi.setCustomerDefaultBUID(ui.getCustomer().getDefaultBU().getID());
            }
            uisi.setVariableServices(ui.getCustomer().getVariableServices());
            if (ui.getDepartment() != null) {
                uisi.setDepartmentID(ui.getDepartment().getID());
                uisi.setDepartmentNumber(ui.getDepartment().getNumber());
                uisi.setDepartmentDescription(ui.getDepartment().getDescription());
                // The distribution point ID is set only when a department is present.
                uisi.setDistributionPointID(ui.getDistributionPointID()); //also set the id of the DistributionPoint
            } else {
                uisi.setDepartmentID(-1);
            }
        } else {
            uisi.setCustomerID(-1);
            uisi.setDepartmentID(-1);
        }
        //set related customer
        if (ui.getRelatedCustomer() != null) {
            uisi.setRelatedCustomerID(ui.getRelatedCustomer().getID());
            uisi.setRelatedCustomerNumber(ui.getRelatedCustomer().getNumber());
            uisi.setRelatedCustomerName(ui.getRelatedCustomer().getName());
        }

        // Set attributes that depend on the subclass of UniqueItem
        if (ui instanceof UniqueItemNonPool) {
            uisi.setPoolItem(false);

            // A non-pool item must have a wearer employment with a wearer and a distribution
            // point. Only the delivery point below may be null.
            uisi.setWearerConsNumber(((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getWearerNumber());
            uisi.setWearerConsDescription(((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getFullName());
            uisi.setWearerConsID(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getID());
            if (((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint() != null) {
                uisi.setWearerEmploymentDelPointID(((UniqueItemNonPool) ui).getWearerEmployment().getDeliveryPoint().getID());
            }
            if (ui.getFinishingMethod() != null) {
                uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
            }
            uisi.setExtraFreeItem(((UniqueItemNonPool) ui).isFreeExtraGarment());

        } else {
            uisi.setPoolItem(true);
            if (((UniqueItemPool) ui).getDistributionPoint() != null) {
                uisi.setWearerConsNumber(((UniqueItemPool) ui).getDistributionPoint().getDistributionPointNumber());
                uisi.setWearerConsDescription(((UniqueItemPool) ui).getDistributionPoint().getDescription());
                uisi.setWearerConsID(((UniqueItemPool) ui).getDistributionPoint().getID());
            } else if (((UniqueItemPool) ui).getLastDistributionPointLink() != null) {
                uisi.setWearerConsNumber(((UniqueItemPool) ui).getLastDistributionPointLink().getDistributionPointNumber());
                uisi.setWearerConsDescription(((UniqueItemPool) ui).getLastDistributionPointLink().getDescription());
            } else {
                // A pool item with neither a current nor a last distribution point gets number -1,
                // and its description and ID are not set.
                uisi.setWearerConsNumber(-1);
            }
        }

        uisi.setPoolItemValue(ui.getPoolItem());
        uisi.setPlantID(ui.getBusinessUnit().getPlant().getID());
        uisi.setProductID(ui.getProduct().getID());
        uisi.setProductCode(ui.getProduct().getCode());
        DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
        // An empty string stands in when the product has no description in the session language.
        uisi.setProductDescription(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        // The product must have a parent product, because it is dereferenced without a check.
        uisi.setParentProductCode(ui.getProduct().getParentProduct().getCode());
        DescriptionObject dObjParentDesc = ui.getProduct().getParentProduct().getDescription(getSession().getCurrentLanguage());
        uisi.setParentProductDescription(dObjParentDesc == null ? "" : ((DescriptionObject) dObjParentDesc).getDescription());
        if (ui.getSizeDefinition() != null) {
            uisi.setSizeID(ui.getSizeDefinition().getID());
            uisi.setSizeDefinitionCode(ui.getSizeDefinition().getCode());
            dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
            uisi.setSizeDefinitionDescr(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        }
        uisi.setImageID(ui.getProduct().getImage() == null ? -1 : ui.getProduct().getImage().getID());

        if (ui.getFinishingMethod() != null) {
            uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
            uisi.setFinishingMethodCode(ui.getFinishingMethod().getCode());
            dObj = ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage());
            uisi.setFinishingMethodDescr(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        }
        dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
        uisi.setStatusDescription(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        uisi.setStayNr(ui.getStay().getStayNr());

        dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
        uisi.setStayDescription(dObj == null ? "" : ((DescriptionObject) dObj).getDescription());
        uisi.setStayChangeDate(ui.getStayChangeDate());
        uisi.setFlags(ui.getAllUniqueItemFlags());

        // This starts as false, so it stays false unless both a planned and a last out route
        // exist.
        uisi.setEqualOutRoute(false);
        if (ui.getUniqueItemRoute() != null) {
            if (ui.getUniqueItemRoute().getLastInRoute() != null) {
                uisi.setInRouteID(ui.getUniqueItemRoute().getLastInRoute().getID());
                uisi.setInRouteNumber(ui.getUniqueItemRoute().getLastInRoute().getRouteNumber());
                uisi.setInRouteDescription(ui.getUniqueItemRoute().getLastInRoute().getDescription());
                if (ui.getUniqueItemRoute().getLastInRoute().getDrivingDay() != null) {
                    uisi.setInRouteDrivingDay((int) ui.getUniqueItemRoute().getLastInRoute().getDrivingDay().getID());
                }
            }
            if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
                uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
                uisi.setPlannedOutStopID(ui.getUniqueItemRoute().getPlannedOutStop() == null ? -1 : ui.getUniqueItemRoute().getPlannedOutStop().getID());
                uisi.setPlannedOutStopNr(ui.getUniqueItemRoute().getPlannedOutStop() == null ? -1 : ui.getUniqueItemRoute().getPlannedOutStop().getStopNumber());
                uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
                uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
                if (ui.getUniqueItemRoute().getPlannedOutDate() != null) {
                    // The weekday name is set only when getNoDaysInBetween reports at most 6 days,
                    // so the name cannot stand for two dates. For example, a planned date 3 days
                    // out gets a weekday name, while one 10 days out gets only the date from the
                    // next step.
                    if (ABSUtil.getNoDaysInBetween(new Date(), ui.getUniqueItemRoute().getPlannedOutDate()) <= 6) {
                        // getABSDayOfWeek returns ABS day numbering, which must be converted to
                        // Java numbering before it is used as the index into dayDesc.
                        int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
                        dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
                        uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
                    }
                }
                // The planned date is stored whether or not it fell inside the weekday window.
                uisi.setPlannedOutDate(ui.getUniqueItemRoute().getPlannedOutDate());
            }
            if (ui.getUniqueItemRoute().getLastOutRoute() != null) {
                uisi.setOutRouteID(ui.getUniqueItemRoute().getLastOutRoute().getID());
                uisi.setOutStopID(ui.getUniqueItemRoute().getLastOutStop() == null ? -1 : ui.getUniqueItemRoute().getLastOutStop().getID());
                uisi.setOutRouteNumber(ui.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
                uisi.setOutRouteDescription(ui.getUniqueItemRoute().getLastOutRoute().getDescription());
                uisi.setOutRouteDate(ui.getUniqueItemRoute().getLastOutDate());
                int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getLastOutDate());
                dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
                uisi.setOutRouteDayOfWeek(dayDesc[dayNo]);

                if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
                	// The routes are treated as equal only when the planned out route and the last
                	// out route have the same ID.
                	uisi.setEqualOutRoute((ui.getUniqueItemRoute().getPlannedOutRoute().getID() == ui.getUniqueItemRoute().getLastOutRoute().getID()));
                }

                if (ui.getUniqueItemRoute().getLastOutRoute().getAllRouteStops() != null && ui.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().size() > 0) {
                    // The stop number is taken from the first entry of the last out route's stop
                    // list, so the order of that list decides the result.
                    uisi.setOutRouteStopNr(((RouteStop) ui.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().get(0)).getStopNumber());
                }
            }
        }

        /*
         * This additional code is only executed when calculating an outscan of the UniqueItem for which a UniqueItemScanInfo enhancedInfo object is
         * created.
         */
        if (outscan) {

            if (ui.getCustomer() != null) {
                uisi.setOutScanConfirmWearerChng(ui.getCustomer().isOutscanconfirmwearerchng());
            }

            if (useBatchJob) {
                uisi.setBatchJobContentID(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDepartment().getBatchJobContentID());
                uisi.setClosedBatchJobContent(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDepartment().isClosedBatchJobContent());
                uisi.setReleasedBatchJobContent(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDepartment().isReleasedBatchJobContent());
                uisi.setDepartmentOnAnotherWS(((UniqueItemNonPool) ui).getWearerEmployment().getDistributionPoint().getDepartment().getDepartmentOnAnotherWS());

                // Check if this garment is a replacement
                if (((UniqueItemNonPool) ui).getReplacementWorkOrderLine() != null) {
                    uisi.setReplacementWorkOrderID(((UniqueItemNonPool) ui).getReplacementWorkOrderLine().getID());
                }
            }
            // There are two separate loss charges. One comes from the wearer inventory and the
            // other from the item's fixed info, and each goes to its own fields.
            if (ui instanceof UniqueItemNonPool && ((UniqueItemNonPool) ui).getWearerInventory() != null) {
                uisi.setLossChargeDate(((UniqueItemNonPool) ui).getWearerInventory().getLossChargeDate());
                InvoiceLineProduct ilp = ((UniqueItemNonPool) ui).getWearerInventory().getLossChargeInvoiceLine();
                if(ilp!=null){
                    uisi.setLossChargeInvoicelineID(ilp.getID());
                }
            }
            if (ui instanceof UniqueItemNonPool) {
                uisi.setLossChargeDateUniqueItem(((UniqueItemNonPool) ui).getUniqueItemFixedInfo().getLossChargeDate());
                InvoiceLineProduct ilp = ((UniqueItemNonPool) ui).getUniqueItemFixedInfo().getLossChargeInvoiceLine();
                if(ilp!=null){
                    uisi.setLossChargeUniqueInvoicelineID(ilp.getID());
                }
            }

            calculateSortingSystemString(ui, uisi);
        }

        uisi.setAllowToReplaceInActivePLPC(ui.isAllowToReplaceInActivePLPC());
        uisi.setExpirationDays(ui.getExpirationDays());
        uisi.setWashes(ui.getWashesTotal());
        uisi.setRepairPointers(ui.getAllRepairPointers());
        if (ui.getBusinessUnit() != null) {
            uisi.setBusinessUnitID(ui.getBusinessUnit().getID());

        }
        uisi.setDeliveryFromStock(ui.isDeliveryFromStock());

        if (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getReasonCode() != null) {
            uisi.setReasonCode(ui.getUniqueItemFixedInfo().getReasonCode().getCode());
            DescriptionObject reasonCodeDescription = ui.getUniqueItemFixedInfo().getReasonCode().getDescription(getSession().getCurrentLanguage());
            // If the reason code has no description in the session language, its own default
            // description is used instead.
            String reasonCodeDescriptionString = "";
            if (reasonCodeDescription != null) {
                reasonCodeDescriptionString = reasonCodeDescription.getDescription();
            } else {
                reasonCodeDescriptionString = ui.getUniqueItemFixedInfo().getReasonCode().getDescription();
            }
            uisi.setReasonCodeDescription(reasonCodeDescriptionString);
        }
        if (ui.getCustomer() != null) {
            uisi.setShowReasonCodeOutscan(ui.getCustomer().isShowReasonCodeOutscan());
        }
    }


	/**
	 * Copies a unique item into the scan info shown for a repair scan. Missing IDs become -1L,
	 * missing numbers 0L and missing descriptions null.
	 */
	protected void fromUniqueItemToRepairScanInfo(final UniqueItem ui, final UniqueItemScanInfo uisi) {

        uisi.setId(ui.getID());

        if ((ui.getCustomer() != null) &&
            (ui.getCustomer().getCodeLabelLayout() != null)) {
            uisi.setLabelLayoutID(ui.getCustomer().getCodeLabelLayout().getID());
        } else {
            uisi.setLabelLayoutID(-1L);
        }

        // Non-pool items take customer and department from the current wearer employment, falling
        // back to the last wearer link. If neither exists, the customer, department and wearer
        // fields are left as they were.
        if (ui instanceof UniqueItemNonPool) {
            uisi.setPoolItem(false);
            final UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) ui;
            uisi.setLastWearerConsDescription(false);
            if (uniqueItemNonPool.getWearerEmployment() != null) {
                uisi.setWearerConsNumber(uniqueItemNonPool.getWearerEmployment().getWearer().getWearerNumber());
                uisi.setWearerConsDescription(uniqueItemNonPool.getWearerEmployment().getWearer().getFullName());

                // This branch relies on the item having a customer and a department whenever a
                // wearer employment is set.
                uisi.setCustomerID(uniqueItemNonPool.getCustomer().getID());
                uisi.setVariableServices(uniqueItemNonPool.getCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemNonPool.getCustomer().getNumber());
                uisi.setCustomerName(uniqueItemNonPool.getCustomer().getName());
                uisi.setDepartmentID(uniqueItemNonPool.getDepartment().getID());
                uisi.setDepartmentNumber(uniqueItemNonPool.getDepartment().getNumber());
                uisi.setDepartmentDescription(uniqueItemNonPool.getDepartment().getDescription());
            } else if (uniqueItemNonPool.getLastWearerEmploymentLink() != null) {
                // The flag is true only when the data comes from the last wearer rather than the
                // current one.
                uisi.setLastWearerConsDescription(true);
                uisi.setWearerConsNumber(uniqueItemNonPool.getLastWearerEmploymentLink().getWearerNumber());
                uisi.setWearerConsDescription(uniqueItemNonPool.getLastWearerEmploymentLink().getWearerName());

                uisi.setCustomerID(uniqueItemNonPool.getLastCustomer().getID());
                uisi.setVariableServices(uniqueItemNonPool.getLastCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemNonPool.getLastCustomer().getNumber());
                uisi.setCustomerName(uniqueItemNonPool.getLastCustomer().getName());
                uisi.setDepartmentID(uniqueItemNonPool.getLastDepartment().getID());
                uisi.setDepartmentNumber(uniqueItemNonPool.getLastDepartment().getNumber());
                uisi.setDepartmentDescription(uniqueItemNonPool.getLastDepartment().getDescription());
            }

            if (uniqueItemNonPool.getReplacementWorkOrderLine() != null) {
                uisi.setReplacementWorkOrderID(uniqueItemNonPool.getReplacementWorkOrderLine().getID());
            }
        } else {
            uisi.setPoolItem(true);
            uisi.setLastWearerConsDescription(false);
            final UniqueItemPool uniqueItemPool = (UniqueItemPool) ui;
            if (uniqueItemPool.getDistributionPoint() != null) {
                uisi.setWearerConsNumber(uniqueItemPool.getDistributionPoint().getDistributionPointNumber());
                uisi.setWearerConsDescription(uniqueItemPool.getDistributionPoint().getDescription());

                uisi.setCustomerID(uniqueItemPool.getCustomer().getID());
                uisi.setVariableServices(uniqueItemPool.getCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemPool.getCustomer().getNumber());
                uisi.setCustomerName(uniqueItemPool.getCustomer().getName());
                uisi.setDepartmentID(uniqueItemPool.getDepartment().getID());
                uisi.setDepartmentNumber(uniqueItemPool.getDepartment().getNumber());
                uisi.setDepartmentDescription(uniqueItemPool.getDepartment().getDescription());
            } else if (uniqueItemPool.getLastDistributionPointLink() != null) {
                uisi.setWearerConsNumber(uniqueItemPool.getLastDistributionPointLink().getDistributionPointNumber());
                uisi.setWearerConsDescription(uniqueItemPool.getLastDistributionPointLink().getDescription());

                uisi.setCustomerID(uniqueItemPool.getLastCustomer().getID());
                uisi.setVariableServices(uniqueItemPool.getLastCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemPool.getLastCustomer().getNumber());
                uisi.setCustomerName(uniqueItemPool.getLastCustomer().getName());
                uisi.setDepartmentID(uniqueItemPool.getLastDepartment().getID());
                uisi.setDepartmentNumber(uniqueItemPool.getLastDepartment().getNumber());
                uisi.setDepartmentDescription(uniqueItemPool.getLastDepartment().getDescription());
            } else if (uniqueItemPool.getRelatedCustomer() != null) {
                // Only customer data is known here, so the wearer and department fields get
                // sentinels.
                uisi.setWearerConsNumber(0L);
                uisi.setWearerConsDescription(null);
                uisi.setCustomerID(uniqueItemPool.getRelatedCustomer().getID());
                uisi.setVariableServices(uniqueItemPool.getRelatedCustomer().getVariableServices());
                uisi.setCustomerNumber(uniqueItemPool.getRelatedCustomer().getNumber());
                uisi.setCustomerName(uniqueItemPool.getRelatedCustomer().getName());
                uisi.setDepartmentID(-1L);
                uisi.setDepartmentNumber(0L);
                uisi.setDepartmentDescription(null);
            } else {
                uisi.setCustomerID(-1L);
                uisi.setCustomerNumber(0L);
                uisi.setCustomerName(null);
                uisi.setDepartmentID(-1L);
                uisi.setDepartmentNumber(0L);
                uisi.setDepartmentDescription(null);
                uisi.setWearerConsNumber(0L);
                uisi.setWearerConsDescription(null);
            }

            // This is filled independently of which branch supplied the customer fields above.
            if (uniqueItemPool.getRelatedCustomer() != null) {
                uisi.setRelatedCustomerID(uniqueItemPool.getRelatedCustomer().getID());
            } else {
                uisi.setRelatedCustomerID(-1L);
            }
        }

        uisi.setProductID(ui.getProduct().getID());
        uisi.setProductCode(ui.getProduct().getCode());
        DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
        // A description missing in the session language becomes an empty string, not null.
        uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());
        uisi.setImageID(ui.getProduct().getImage() == null ? -1L : ui.getProduct().getImage().getID());
        // Any nonzero value counts as allowed.
        uisi.setProductORPackContentsAllowed(ui.getProduct().getOrPackContentsAllowed() != 0);
        dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
        uisi.setStatusDescription(dObj == null ? "" : dObj.getDescription());
        dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
        uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
        uisi.setStayChangeDate(ui.getStayChangeDate());
        uisi.setFlags(ui.getAllUniqueItemFlags());
        // Reset first, because it is only set again when both a last and a planned out route
        // exist.
        uisi.setEqualOutRoute(false);
        uisi.setRepairPointers(ui.getAllRepairPointers());
        uisi.setSizeID(ui.getSizeDefinition().getID());
        uisi.setCustomerOwned(ui.isCustomerOwned());
        if (ui.getFinishingMethod() != null) {
        	uisi.setFinishingMethodID(ui.getFinishingMethod().getID());
        	// The description is left unset when none exists in the session language.
        	if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
        		uisi.setFinishingMethodDescr(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
        	}
        }
        
        // Age counts the days in circulation before the previous issue plus the days since the
        // last issue. The total is divided by 7 with integer truncation and the absolute value is
        // taken after the division. For example, 10 + 25 = 35 days gives 5 weeks, 40 days also
        // gives 5, and -10 days gives 1.
        uisi.setAgeInWeeks(Math.abs((ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue() +
        		ABSUtil.getDaysBetween(ui.getUniqueItemFixedInfo().getLastIssueDate(), new java.sql.Date(System.currentTimeMillis()))) / 7));
        uisi.setWashes(ui.getWashesTotal());
        
        if (ui.getUniqueItemRoute() != null) {
	        if (ui.getUniqueItemRoute().getLastInRoute() != null) {
	        	uisi.setInRouteID(ui.getUniqueItemRoute().getLastInRoute().getID());
	        	uisi.setInRouteNumber(ui.getUniqueItemRoute().getLastInRoute().getRouteNumber());
	        	uisi.setInRouteDescription(ui.getUniqueItemRoute().getLastInRoute().getDescription());
	        }
	        if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
	        	uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
	        	// -1L means the planned route has no stop.
	        	uisi.setPlannedOutStopID(ui.getUniqueItemRoute().getPlannedOutStop() == null ? -1L : ui.getUniqueItemRoute().getPlannedOutStop().getID());
	        	uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
	        	uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
	        	// The day name is filled only when ABSUtil.getNoDaysInBetween from now to the
	        	// planned date is at most 6. Otherwise the field stays unset.
	        	if ((ui.getUniqueItemRoute().getPlannedOutDate() != null) &&
	        			(ABSUtil.getNoDaysInBetween(new Date(), ui.getUniqueItemRoute().getPlannedOutDate()) <= 6)) {
	        		if (ui.getUniqueItemRoute().getPlannedOutDate() != null) {
	        			// ABS day numbering is converted to Java numbering before it is used as
	        			// the index into dayDesc.
	        			int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
	        			dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
	        			uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
	        		}
	        	}
	        }
	        if (ui.getUniqueItemRoute().getLastOutRoute() != null) {
	        	uisi.setOutRouteID(ui.getUniqueItemRoute().getLastOutRoute().getID());
	        	// -1L means the last out route has no stop.
	        	uisi.setOutStopID(ui.getUniqueItemRoute().getLastOutStop() == null ? -1L : ui.getUniqueItemRoute().getLastOutStop().getID());
	        	uisi.setOutRouteNumber(ui.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
	        	uisi.setOutRouteDescription(ui.getUniqueItemRoute().getLastOutRoute().getDescription());
	        	if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
	        		uisi.setEqualOutRoute(ui.getUniqueItemRoute().getPlannedOutRoute().getID() == ui.getUniqueItemRoute().getLastOutRoute().getID());
	        	}
	        }
        }
        
        uisi.setAllowToReplaceInActivePLPC(ui.isAllowToReplaceInActivePLPC());
        if (ui.getBusinessUnit() != null) {
        	uisi.setBusinessUnitID(ui.getBusinessUnit().getID());
        }
    }

	/**
	 * Accepts an item for a picking scan only when it has status code "10", is requested on the
	 * pick list, and lies in a stock room location listed for that pick list line. Otherwise it
	 * throws a ScanException with a localized message.
	 */
	public UniqueItem getUniqueItemForPickingScan(final long businessUnitID,
			final String IDCode, 
			final long pickListID) throws ServerArchipelException, ScanException {
    	final UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
    	
    	pdStatus.loadInfo(uniqueItem.getStatus());
    	if (!uniqueItem.getStatus().getCode().equals("10")) {
    		throw new ScanException(res.getString("msgPickListScanNotOnStock"));
    	}
    	// Only the count of modifications is used. A single placeholder with sequence number 1
    	// stands for "has modifications", so hasModifications below is true exactly when the count
    	// is above 0.
    	int noOfModifications = pdUniqueItem.getNumberOfModifications(uniqueItem.getID(), true);
    	if (noOfModifications > 0) {
    		final ArrayList uiModifications = new ArrayList();
    		UniqueItemModification uim = null;
    		uim = new UniqueItemModification();
    		uim.setSequenceNumber((short) 1);
    		uiModifications.add(uim);
    		uniqueItem.setAllUniqueItemModifications(uiModifications);
    	} else {
    		uniqueItem.setAllUniqueItemModifications(null);
    	}
    	
    	boolean hasModifications = (uniqueItem.getAllUniqueItemModifications() != null) 
    								&& (uniqueItem.getAllUniqueItemModifications().size() > 0);
    	// The stock type passed to the pick list line lookup is 3 when the item has modifications
    	// and 2 when it does not.
    	int stockType = (hasModifications ? 3 : 2);
    	final PickListLine pll = pdPickListLine.getRequestedPickListLineForUniqueItem(pickListID, 
    			uniqueItem.getID(), 
    			stockType, 
    			false);
    	boolean isRequested = (pll != null);
    	if (!isRequested) {
    		throw new ScanException(res.getString("msgPickListScanProductNotRequested"));
    	}
    	
    	// Fixed info is loaded before the location check because the stock room location is read
    	// from it.
    	final UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
    	pdUniqueItemFixedInfo.loadInfo(uif);
    	uniqueItem.setUniqueItemFixedInfo(uif);

    	// -1 is used for the lookup when the item has no stock room location.
    	long stockRoomLocationID = -1;
    	if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
    		stockRoomLocationID = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID();
    	}
    	boolean hasPickListLocation = false;
    	if (pll != null) {
	    	PickListLineLocation pllo = pdPickListLineLocation.getUnique(pll.getID(), 
	    			stockRoomLocationID, 
	    			false);
	    	hasPickListLocation = (pllo != null);
    	}
    	if (!hasPickListLocation) {
    		throw new ScanException(res.getString("msgPickListScanNotSameStockLocation") + 
    				" " + res.getString("msgScanNotAcccepted"));
    	}
    	
    	// The related data is loaded only after all checks have passed, so rejected scans skip
    	// these loads.
    	pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
    	pdQualityGrade.loadInfo(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
    	if ((uniqueItem instanceof UniqueItemNonPool) && ((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
	    	pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
    	}
    	pdProduct.loadInfo(uniqueItem.getProduct());
    	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
    	pdStay.loadInfo(uniqueItem.getStay());
    	getFlagsForMultipleDialogs();
    	buildFlagsList(uniqueItem, flagOptionsPerDialog.get("PickingScan"));
    	
    	return uniqueItem;
    }

	/**
	 * Accepts an item for a treatment scan only when it has status code "20" or "30" and
	 * getPoolItem() is not 0.
	 */
	protected UniqueItem getUniqueItemForTreatmentScan(final long businessUnitID,
			final String IDCode) throws ServerArchipelException, ScanException {
    	final UniqueItem uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, true);
    	
    	pdStatus.loadInfo(uniqueItem.getStatus());
    	if (!uniqueItem.getStatus().getCode().equals("20") && !uniqueItem.getStatus().getCode().equals("30")) {
    		// The message shows the status description in the session language, falling back to
    		// the raw code when there is none.
    		String statusDesc = uniqueItem.getStatus().getCode();
    		if ((uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()) != null) &&
    			(uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription() != null)) {
    			statusDesc = uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription();
    		}
    		throw new ScanException(res.getString("msgStatusIs") + " " + statusDesc);
    	}
    	if (uniqueItem.getPoolItem() == 0) {
    		throw new ScanException(res.getString("msgItemStillStock"));
    	}
    	
    	final UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
    	pdUniqueItemFixedInfo.loadInfo(uif);
    	uniqueItem.setUniqueItemFixedInfo(uif);
    	
    	if (uniqueItem instanceof UniqueItemNonPool) {
	    	pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
    	} else {
			if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
			pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
    		} else if (uniqueItem.getLastDistributionPoint() != null) {
			pdDistributionPoint.loadRelatedInfo(uniqueItem.getLastDistributionPoint());
    		}
    	}
    	pdProduct.loadInfo(uniqueItem.getProduct());
    	pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
    	pdStay.loadInfo(uniqueItem.getStay());
    	// The customer product list entry is looked up only for items with a customer. It is keyed
    	// by today, customer, product, size and finishing method, with -1L when there is no
    	// finishing method. It may stay null.
    	ProductListPerCustomer plpc = null;
    	if (uniqueItem.getCustomer() != null) {
    		plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), 
    				uniqueItem.getCustomer().getID(),
        			uniqueItem.getProduct().getID(),
        			uniqueItem.getSizeDefinition().getID(),
        			(uniqueItem.getFinishingMethod() == null ? 
    					-1L : uniqueItem.getFinishingMethod().getID())); 
    	}
    	// The washing process is taken from the customer product list when it defines one, and
    	// from the product otherwise.
    	if ((plpc != null) && (plpc.getWashProcess() != null)) {
    		uniqueItem.setWashingProcess(plpc.getWashProcess());
    	} else {
    		uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());
    	}
    	// Pool items always use the product's washing process. This must stay after the choice
    	// above, which it overrides.
    	if (uniqueItem instanceof UniqueItemPool) {
    		uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());
    	}
    	pdWashingProcess.loadInfo(uniqueItem.getWashingProcess());
    	if (uniqueItem.getCustomer() != null) {
    		// Delivery days are fetched with type 2 for garments and type 1 for linen.
    		uniqueItem.getCustomer().setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 2));
    		uniqueItem.getCustomer().setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
    	}
    	
    	// This runs after the washing process and delivery days are set. plpc may be null here.
    	determineAndFillRoute(uniqueItem, true, new Date(), plpc);

    	getFlagsForMultipleDialogs();
    	buildFlagsList(uniqueItem, flagOptionsPerDialog.get("TreatmentScan"));
    	
    	return uniqueItem;
    }


	/**
	 * Resets a unique item's status, stay, scan dates, pool and substitute data for dismounting
	 * from the given work order.
	 */
	protected void fillUniqueItemForDismounting(UniqueItem uniqueitem, WorkOrder workOrder, boolean isCustomerRelated)
		throws ServerArchipelException 
	{
		Timestamp			timestamp;

		timestamp = new Timestamp(System.currentTimeMillis());

		// Read before setPoolItem(0) below, so the distribution point check further down still
		// sees the item's original pool flag.
		boolean pool = (uniqueitem.getPoolItem() == 1);
		// The previous status must be copied before the status is overwritten on the next line.
		uniqueitem.setPrevStatus(uniqueitem.getStatus());
		uniqueitem.setStatus(getStatus("10"));
		uniqueitem.setStatusChangeDate(timestamp);
		// Likewise, the previous stay is copied before setStay replaces it.
		uniqueitem.setPrevStay(uniqueitem.getStay());
		uniqueitem.setStayChangeDate(timestamp);
		uniqueitem.setStay(new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
		uniqueitem.setPlannedDeliveryDate(null);
		uniqueitem.setLastInScanDate(null);
		uniqueitem.setLastOutScanDate(null);
		uniqueitem.setLastScanDate(timestamp);
		uniqueitem.setPoolItem(0);		
		boolean allowCommonCustomer = false;
		// Only case 4 of the switch below depends on this; when it is false, case 4 leaves the
		// related customer unchanged.
		allowCommonCustomer = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "BDE")
							|| AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "BUSINESSINTELLIGENCE")
							|| AppServer.getInstance().getDatabaseCode().equals("AMM");
		
		// Without the flag or an existing related customer, the related customer is kept as it is.
		if (isCustomerRelated && uniqueitem.getRelatedCustomer() != null)
		{
			// Values outside 0 to 5 leave the related customer unchanged.
			switch (uniqueitem.getRelatedCustomer().getCustomerRelated())
			{
				case 0:
					uniqueitem.setRelatedCustomer(null);
					break;
				case 1:
					uniqueitem.setRelatedCustomer(workOrder.getCustomer());
					break;
				case 2:
					uniqueitem.setRelatedCustomer(uniqueitem.getCustomer().getDebtor());
					break;
				case 3:
					uniqueitem.setRelatedCustomer(uniqueitem.getCustomer().getMasterAccount());
					break;
				case 4:
					if (allowCommonCustomer)
					{
						uniqueitem.setRelatedCustomer(uniqueitem.getCustomer().getCommonCustomer());
					}
					break;
				case 5:
					uniqueitem.setRelatedCustomer(uniqueitem.getCustomer().getOtherCustomer());
					break;
			}
		}
		uniqueitem.setDeliveryFromStock(false);
		if (pool && workOrder.getDistributionPoint() != null && uniqueitem instanceof UniqueItemPool)
		{
			((UniqueItemPool)uniqueitem).setLastDistributionPointLink(new DistributionPointLink(workOrder.getDistributionPoint().getID()));
			((UniqueItemPool)uniqueitem).setDistributionPoint(null);
		}
		
		uniqueitem.setLastWearerEmploymentLink(null);
		// A lease of 0 weeks is normalised to null; non-zero values are kept.
		if (uniqueitem.getLeaseWeeks() != null && uniqueitem.getLeaseWeeks().intValue() == 0)
		{
			uniqueitem.setLeaseWeeks(null);
		}
		uniqueitem.setSubstituteProduct(null);
		uniqueitem.setSubstituteSizeDefinition(null);
		uniqueitem.setSubstituteWorkOrderLine(null);
		
		// Business Unit
		if(uniqueitem.getProduct().isRecordPassiveStock() && AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID() 
			&& uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null 
			&& uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom() != null){
			uniqueitem.setBusinessUnit(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getManagedByBU());
		}else{
			uniqueitem.setBusinessUnit(getSession().getCurrentBusinessUnit());
		}
	}

	/**
	 * Builds the dismount scan from the item. The customer and distribution point links are set
	 * only when the work order provides them; otherwise they keep what makeScan gave.
	 */
	protected Scan fillScanForDismounting(UniqueItem uniqueitem, WorkOrder workOrder, long transactionTypeID)
		throws ServerArchipelException
	{
		Scan				scan;

		scan = uniqueitem.makeScan(getSession().toUserSession(), transactionTypeID);
		scan.setIssueDate(null);
		scan.setDaysLate(0);
		if (workOrder.getDistributionPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint().getCustomer() != null)
		{
			scan.setCustomerLink(new CustomerLink(workOrder.getDistributionPoint().getDeliveryPoint().getCustomer().getID()));
		}
		scan.setWearerEmploymentLink(null);
		if (workOrder.getDistributionPoint() != null)
		{
			scan.setDistributionPointLink(new DistributionPointLink(workOrder.getDistributionPoint().getID()));
		}
		scan.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
		scan.setQualityGrade(uniqueitem.getUniqueItemFixedInfo().getQualityGrade());
		scan.setRoute(null);
		
		return scan;
	}

	protected OutOfCirculationHistory fillOutOfCirculationHistoryForDismounting(UniqueItem uniqueitem, WorkOrder workOrder, BusinessUnit oldBusinessUnit, int normLifeTime)
        throws ServerArchipelException
    {
		OutOfCirculationHistory	history		= null;
		Timestamp				timestamp	= new Timestamp(System.currentTimeMillis());
		java.sql.Date			currentDate	= new java.sql.Date(System.currentTimeMillis());

		// Returns null when the item has no customer, so callers must handle a null history.
		if(uniqueitem.getCustomer() != null)
		{
			history = new OutOfCirculationHistory();
			history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
			history.setForBusinessUnit(oldBusinessUnit);
			history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(uniqueitem.getCustomer().getID(), uniqueitem.getProduct().getID()));
			history.setUniqueItem(uniqueitem);
			history.setOutOfCircDate(timestamp);
			history.setInCircDate(uniqueitem.getUniqueItemFixedInfo().getFirstIssueDate());
			history.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());					
			history.setQuantity(1);								// Only 1 quantity is possible for unique items

			Calendar calendar = Calendar.getInstance();
			history.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(calendar.getTime()));
			history.setOutOfCircWeek(ABSUtil.getWeekNumber(calendar.getTime()));
			history.setOutOfCircDay(ABSUtil.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
			// Days are divided by 7.0 before rounding to whole weeks, e.g. 24 days gives 3.43
			// before rounding.
			history.setWeeksInUsePrevIssue((int)ABSUtil.round(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() / 7.0, 0));
			history.setWeeksInUseThisIssue((int)ABSUtil.round(ABSUtil.getDaysBetween(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate) / 7.0, 0));
			history.setNormLifeTime(normLifeTime);
			history.setEndDateFullRent(uniqueitem.getUniqueItemFixedInfo().getEndDateFullRent());

			history.setTheoreticalPercentage(0.0);
			history.setEnteredPercentage(0.0);
			history.setToBeChargePercentage(0.0);
			history.setRagReason(null);

			if (workOrder.getDistributionPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint().getCustomer() != null)
			{
				history.setCustomer(new Customer(workOrder.getDistributionPoint().getDeliveryPoint().getCustomer().getID()));
			}
			
			// Status 0 requires both the reason code and the customer to charge residual value;
			// every other combination gives status 1.
			if(uniqueitem.getUniqueItemFixedInfo().getReasonCode().isChargeResidualValue() && uniqueitem.getCustomer() != null && uniqueitem.getCustomer().isChargeResidualValue())
			{
				history.setStatus(0);
			}
			else
			{
				history.setStatus(1);
			}
						
			history.setWearerEmployment(null);
			history.setDistributionPoint(workOrder.getDistributionPoint());
			history.setInvoiceNumber(0L);           
			history.setProduct(uniqueitem.getProduct());	
			history.setSizeDefinition(uniqueitem.getSizeDefinition());
			history.setWorkstationCode(getSession().getWorkstationCode());
			history.setCustomerOwned(uniqueitem.isCustomerOwned());
			// Reads the related customer as it stands when this is called.
			history.setCustomerRelated(uniqueitem.getRelatedCustomer() != null);
			history.setQualityGrade(uniqueitem.getUniqueItemFixedInfo().getQualityGrade());
			history.setCurrency(null);
			if(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null){
				history.setStockRoom(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
				history.setRowCode(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode());
				history.setLocationCode(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode());
			}
			history.setChargeType(1);
			history.setPrimaryID(uniqueitem.getPrimaryID());
			
			// The customer is only set when the distribution point has a delivery point customer
			if (history.getCustomer() != null){
				history.getCustomer().setScansOnDeliveryNote(pdCustomer.getScansOnDeliveryNoteForCustomer(history.getCustomer().getID()));
				if (history.getCustomer().isReturnedToStockItems()){
					// The packing note ID depends only on the customer's returned-to-stock
					// setting.
					history.setPackingNoteID(-999L);
				}else{
					history.setPackingNoteID(-1L);
				}
			}
		}
		return history;
	}

	/**
	 * Variant for non-unique garments. It always returns a history, carries the given quantity,
	 * and has no unique item, primary ID, first issue date or weeks in use.
	 */
	protected OutOfCirculationHistory fillOutOfCirculationHistoryForDismountingNU (WorkOrder workOrder, WorkOrderLine workOrderLine, int normLifeTime, ReasonCode reasonCode, long qualityGradeID, StockRoomLocation stockRoomLocation, int quantity) 
	  throws ServerArchipelException
	
	{
		OutOfCirculationHistory	history		= null;
		Timestamp				timestamp	= new Timestamp(System.currentTimeMillis());
		
		history = new OutOfCirculationHistory();
		history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
		history.setForBusinessUnit(workOrder.getCustomer() != null ? workOrder.getCustomer().getDefaultBU() : null);
		history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(workOrder.getCustomer().getID(), workOrderLine.getProduct().getID()));
		history.setUniqueItem(null);
		history.setOutOfCircDate(timestamp);
		history.setInCircDate(null);
		history.setReasonCode(reasonCode);					
		history.setQuantity(quantity);

		Calendar calendar = Calendar.getInstance();
		history.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(calendar.getTime()));
		history.setOutOfCircWeek(ABSUtil.getWeekNumber(calendar.getTime()));
		history.setOutOfCircDay(ABSUtil.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
		history.setWeeksInUsePrevIssue(0);
		history.setWeeksInUseThisIssue(0);
		history.setNormLifeTime(normLifeTime);
		history.setEndDateFullRent(null);

		history.setTheoreticalPercentage(0.0);
		history.setEnteredPercentage(0.0);
		history.setToBeChargePercentage(0.0);
		history.setRagReason(null);

		if (workOrder.getDistributionPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint().getCustomer() != null)
		{
			history.setCustomer(new Customer(workOrder.getDistributionPoint().getDeliveryPoint().getCustomer().getID()));
		}
		
		// Same status rule as for unique items, but taken from the work order's customer.
		if(reasonCode.isChargeResidualValue() && workOrder.getCustomer() != null && workOrder.getCustomer().isChargeResidualValue())
		{
			history.setStatus(0);
		}
		else
		{
			history.setStatus(1);
		}
					
		history.setWearerEmployment(null);
		history.setDistributionPoint(workOrder.getDistributionPoint());
		history.setInvoiceNumber(0L);           
		history.setProduct(workOrderLine.getProduct());	
		history.setSizeDefinition(workOrderLine.getSizeDefinition());
		history.setWorkstationCode(getSession().getWorkstationCode());
		history.setCustomerOwned(workOrder.isCustomerOwned());
		history.setCustomerRelated(workOrder.isBillToCustomerRelated());
		history.setQualityGrade(new QualityGrade(qualityGradeID));
		history.setCurrency(null);
		if(stockRoomLocation != null){
			history.setStockRoom(stockRoomLocation.getStockRoom());
			history.setRowCode(stockRoomLocation.getRowCode());
			history.setLocationCode(stockRoomLocation.getLocationCode());
		}
		history.setChargeType(1);
		history.setPrimaryID(null);
		
		// The customer is only set when the distribution point has a delivery point customer
		if (history.getCustomer() != null){
			
			history.getCustomer().setScansOnDeliveryNote(pdCustomer.getScansOnDeliveryNoteForCustomer(workOrder.getCustomer().getID()));
			if (history.getCustomer().isReturnedToStockItems()){
				history.setPackingNoteID(-999L);
			}else{
				history.setPackingNoteID(-1L);
			}
		}
		
		return history;
	}

    /**
     * Delegates with default values: -1 for the IDs, an empty ID code, false and null.
     */
    public UniqueItem getUniqueItemForInScan(UniqueItem ui, ScheduledProcessLogFile log) throws ServerArchipelException, ScanException {
        return getUniqueItemForInScan(-1L, "", ui, log, false, null, -1L, -1L);
    }

    protected UniqueItem getUniqueItemForInScan(long businessUnitID, String IDCode, 
            UniqueItem ui, ScheduledProcessLogFile log) throws ServerArchipelException, ScanException {
        return getUniqueItemForInScan(businessUnitID, IDCode, null, null, false, null, -1L, -1L);
    }

	/**
	 * Returns early when considerProcessRun is set and a plant process exists, and when there is
	 * no wearer inventory; nothing is stored in either case.
	 */
	private void checkoutAutomaticFlagReturnToStockDecreaseMaxInv(UniqueItem uniqueItem, WearerInventory uiWearerInventory, boolean considerProcessRun, ScheduledProcessLogFile log) throws ServerArchipelException, ScanException
	{
		if (considerProcessRun && plantProcess != null)
		{
			return;
		}

		if (uiWearerInventory == null)
		{
			// No needed to check
			return;
		}
		
		// Retrieve generic flag to assign
		Flag flagDecreaseMax = getAutomaticFlag(7);
		// Items that are not UniqueItemNonPool always count as not free extra.
		Boolean uinpFreeExtraItem = uniqueItem instanceof UniqueItemNonPool
										? ((UniqueItemNonPool)uniqueItem).isFreeExtraGarment()
										: Boolean.FALSE;
		
		if ( (uiWearerInventory.getQtyToBeReturnedDecreaseMax() 	> 0 && !uinpFreeExtraItem) ||			// decrease only quantity to be returned of obligatory cloths
				(uiWearerInventory.getQtyToBeReturnedDecreaseFree()	> 0 &&  uinpFreeExtraItem)	)			// in case of free cloths decrease quantity referred only to free item and not to non-obligatory cloths 
		{
			// If the current garment has quantity to be returned (for the relative wearer) different from 0 then add the flag

			boolean	flagReplacementExists = pdUniqueItemFlag.existsAutomaticFlagForUnique(4, uniqueItem.getID());

			if (!flagReplacementExists)
			{
				// A missing automatic flag 7 only raises ScanException when a flag would actually
				// be added.
				if (flagDecreaseMax == null)
				{
					throw new ScanException(this.res.getString("msgAutomaticFlagDecreaseMaxInv"));
				}

				UniqueItemFlag uiflag = new UniqueItemFlag(flagDecreaseMax.getID());
				uiflag.setFlagType((short) 1);
				uiflag.setStartDate(new java.sql.Date(System.currentTimeMillis()));
				uiflag.setDbFlag('I');
				ArrayList flags = new ArrayList();
				flags.add(uiflag);

				// The flag insert and the wearer inventory update are committed together; a
				// UniqueConstrainedException rolls both back and only writes a warning, so no
				// exception reaches the caller.
				try
				{
					pdUniqueItemFlag.storeAll(uniqueItem.getID(), flags);
					pdWearerInventory.updateWearerInventoryForOutscan(uiWearerInventory.getID(), false, uinpFreeExtraItem);
					Transaction.commit();
				}
				catch (UniqueConstrainedException toIgnore)
				{
					writeWarningMessage(uniqueItem.getPrimaryID(), 0, log);
					Transaction.rollback();
				}
			}
		}
	}


	/**
	 * Loads and validates a unique item for in-scan and returns it prepared with price list entry,
	 * washing process, route or delivery date, flag list and, in scan mode 2, its garment batch
	 * box. Every rejection is thrown as a ScanException. When plantProcess is set, the passed item
	 * is used as is and no lookup happens.
	 */
	public UniqueItem getUniqueItemForInScan(long businessUnitID, String IDCode, UniqueItem ui, ScheduledProcessLogFile log, boolean importPoolInscan, Date scanDate, long dpForPool, long cleanroomBatchId) throws ServerArchipelException, ScanException {
		final int inscanAllowHourInterval = getInscanAllowHourInterval();
		final boolean reissueragged = isReissueRaggedItem();
		UniqueItem uniqueItem = null;
		UniqueORPack uniqueORPack = null;
		
		DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss.SSS");
		
		int deliveryDetermination = getDeliveryDetermination();
	
		if (plantProcess==null) {
		try {
			if (AppServer.getInstance().isScansExtraloggingEnabled()) {
				ExceptionHandlerServer.addToLog("=====================================================================");
				ExceptionHandlerServer.addToLog(" BEFORE getUniqueItemByIDCodeCheckForORBU:  TIME: "+LocalDateTime.now().format(dateFormat));
			}
			uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, true, false, false);
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER getUniqueItemByIDCodeCheckForORBU: " + uniqueItem.getPrimaryID()+" TIME: "+LocalDateTime.now().format(dateFormat));
			}
			catch (ServerArchipelException e) {
				// On a connected-plant error, a pool item is still given a status-98 scan,
				// committed, and then the original exception is rethrown. The caller sees a
				// failure although the scan was stored.
				if (!importPoolInscan) {
					// logic for set connected plant (for pool items)
					if (e.getMessage().indexOf(this.res.getString("msgConnectedBU"))>=0) {
						long id = pdUniqueItem.getUniqueItemID(IDCode, false);
						uniqueItem = new UniqueItemPool(id);
						pdUniqueItem.loadInfo(uniqueItem);
						UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
						pdUniqueItemFixedInfo.loadInfo(uif);
						uniqueItem.setUniqueItemFixedInfo(uif);
						UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
						// A failing route load is swallowed. The scan is then created without a
						// route.
						try {
							pdUniqueItemRoute.loadInfo(uir, false);
							uniqueItem.setUniqueItemRoute(uir);
							if (uir.getLastInRoute()!=null)
								pdRoute.loadInfo(uir.getLastInRoute());
						}
						catch (Exception exc) {
							uniqueItem.setUniqueItemRoute(null);
						}
						uniqueItem.setLastScanDate(new Timestamp(System.currentTimeMillis()));
						pdUniqueItem.storeInfo(uniqueItem);
						// The web service transaction exists before the scan does, so its scan ID
						// is filled in afterwards by updateScanID.
						long webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);
						// hardcoded scan status
						Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 98);
						scan.setIssueDate(new java.sql.Date(System.currentTimeMillis()));
						scan.setDaysLate(0);
						if (uniqueItem.getUniqueItemRoute()!=null) {
							scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
						}
						pdScan.create(scan);
						pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());					
						Transaction.commit();
					}
					// currentRaggedItem is set whenever the rag record exists. "reissue" is
					// appended only when the rag reason allows reissue, which marks the rethrown
					// message for the caller.
					if (reissueragged && (e.getMessage().indexOf(this.res.getString("msgItemIsRag"))>=0)) {
						RaggedItem rag = (RaggedItem) pdRaggedItem.getRaggedItem(IDCode, businessUnitID);
						if (rag!=null) {
							currentRaggedItem = rag;
							if (rag.getRagReason().isAllowReIssue()) {
							e.setOriginalMessage(e.getOriginalMessage().concat("reissue"));
							}
						}
					}
				}				
				throw e;
			}
		}
		else {
			uniqueItem = ui;
		}
		
		if (scanMode==5) {
			// A cleanroomBatchId of zero or less skips the duplicate check for the current batch.
			if (cleanroomBatchId > 0) {
				if (this.pdCleanroomBatchContent.existsInscanRecordForCurrentBatch(cleanroomBatchId, uniqueItem.getID())) {
					throw new ScanException(this.res.getString("msgInCurrentBatch"));	
				}				
			}

		}
			

		if (uniqueItem instanceof UniqueItemNonPool) {
			String freeExtra = null;
			try {
				freeExtra = (String) HelperService.getObjectByCode("UNIQUEITEMNONPOOL", "FREEEXTRAGARMENT", 1, new String[] {"UNIQUEITEM_ID"}, new Object[]{uniqueItem.getID()});				 
			}
			catch (ExhaustedResultSetException e) {
				// A missing row counts as "N". Only an exact "Y" marks a free extra garment.
				freeExtra = "N";
			}
			((UniqueItemNonPool)uniqueItem).setFreeExtraGarment("Y".equals(freeExtra));
		}
		if (importPoolInscan && uniqueItem.getPoolItem()!=1) {
			throw new ScanException(this.res.getString("msgScan_not_accepted2"));
		}

		if (uniqueItem instanceof UniqueItemPool && scanMode==5 && dpForPool <= 0) {
			throw new ScanException(this.res.getString("msgNoConsPointDefined"));
		}

		this.pdStatus.loadInfo(uniqueItem.getStatus());
		// Status must be 20, 30 or 70, except for poolItem 3. Those are checked separately below
		// against 40 and 50.
		if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30")) && !uniqueItem.getStatus().equals(getStatus("70")) && uniqueItem.getPoolItem()!=3) { 
			throw new ScanException(this.res.getString("msgItem_is_not_in"));
		}

		this.pdStay.loadInfo(uniqueItem.getStay());
		//logic for re-issuing ragged items
		long ragStatusID = AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale());
		// Uses the reissue field, not the local reissueragged. A reissued rag skips both the
		// too-recent check and the "already scanned in" check.
		boolean reissueRag = (uniqueItem.getPrevStatus()!=null && uniqueItem.getPrevStatus().getID() == ragStatusID && reissue); 
		if (!reissueRag)  {
			// check if the item was scanned in too recently
			if (uniqueItem.getStay().getStayNr() == 30 && uniqueItem.getLastInScanDate()!=null) {
				// A null scanDate means now. scanDate only matters here, because it is overwritten
				// before route determination.
				if (scanDate == null)
					scanDate = new Date();				
				// For example, with an interval of 4 and getNoHoursInBetween returning 2, the scan
				// is rejected.
				if (ABSUtil.getNoHoursInBetween(uniqueItem.getLastInScanDate(), scanDate) < inscanAllowHourInterval) {
					throw new ScanException(this.res.getString("msgID_Code_was_scanned")+inscanAllowHourInterval+this.res.getString("msghours_before_"));
				}
			}
		}

		// validate scan for pool items
		if (uniqueItem.getPoolItem()==3) {
			if (uniqueItem.getStatus().getCode().equals("50") && ((UniqueItemPool)uniqueItem).getDistributionPoint()==null) {
				throw new ScanException(this.res.getString("msgPackIsUsedButNotDelivered"));
			}
			if (uniqueItem.getStatus().getCode().equals("30")) {
				ScanException se = new ScanException(this.res.getString("msgPack")+" "+uniqueItem.getPrimaryID()+" "+this.res.getString("msgHasStatus")+ " "+
						(uniqueItem.getStatus().getDescription(this.getSession().getCurrentLanguage())!=null?uniqueItem.getStatus().getDescription(this.getSession().getCurrentLanguage()).getDescription():""));
				// -999 is set only on this status-30 rejection, which sets it apart from the
				// generic status rejection below.
				se.setBoxNumber(-999);
				throw se;
			}
			if (!uniqueItem.getStatus().getCode().equals("40") && !uniqueItem.getStatus().getCode().equals("50")) {
				ScanException se = new ScanException(this.res.getString("msgPack")+" "+uniqueItem.getPrimaryID()+" "+this.res.getString("msgHasStatus")+" "+
						(uniqueItem.getStatus().getDescription(this.getSession().getCurrentLanguage())!=null?uniqueItem.getStatus().getDescription(this.getSession().getCurrentLanguage()).getDescription():""));
				throw se;
			}
			if (uniqueItem.getStay().getStayNr() == 50) {
				throw new ScanException(this.res.getString("msgPackAlreadyScannedIn"));
			}
		}
		if (uniqueItem instanceof UniqueItemPool) {
			if (uniqueItem.getPrevStay()!=null)
				this.pdStay.loadInfo(uniqueItem.getPrevStay());

			if (!reissueRag) {
				// Reads the distribution point before scan mode 5 replaces it below.
				if (((UniqueItemPool)uniqueItem).getDistributionPoint()==null && uniqueItem.getStay().getStayNr() == 30 &&
					(uniqueItem.getPrevStay()==null || uniqueItem.getPrevStay().getStayNr() != 35) && scanMode!=5) {
					throw new ScanException(this.res.getString("msgAlreadyScanIn"));
				}
			}
			
			// In scan mode 5, the chosen point replaces the item's distribution point. The old one
			// is kept as the last link, or null if there was none.
			if (scanMode == 5 && dpForPool > 0) {
				DistributionPoint selectedDP = new DistributionPoint(dpForPool);
				DistributionPointLink lastDPLink = (((UniqueItemPool)uniqueItem).getDistributionPoint()==null)?null:new DistributionPointLink(((UniqueItemPool)uniqueItem).getDistributionPoint().getID());
				((UniqueItemPool)uniqueItem).setLastDistributionPointLink(lastDPLink);
				((UniqueItemPool)uniqueItem).setDistributionPoint(selectedDP);				
			}
			
			if (((UniqueItemPool)uniqueItem).getDistributionPoint()!=null) {
				this.pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
			}
		}
		else if (uniqueItem instanceof UniqueItemNonPool) {
			this.pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
		}
		

		
		if (useBatchJob && useWsp) {
			if (uniqueItem instanceof UniqueItemNonPool) {
			// A free batch job not tied to a workstation (-1) replaces any job already on the
			// session. The workstation's own job is tried only when the session has none.
			BatchJob bj = this.pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), -1);
			if (bj!=null) {
				getSession().setCurrentBatchJob(bj);				
			}
			if (bj==null && getSession().getCurrentBatchJob()==null) {				
				bj = this.pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), getSession().getWorkstation().getID());
				getSession().setCurrentBatchJob(bj);
			}
			if (getSession().getCurrentBatchJob()==null) {
				throw new ScanException(this.res.getString("msgNoBatchFound"));
			}
		}}
		
		// The department's plant department wins over the customer's. Either must match the batch
		// job's plant department, and if neither is set the item is rejected.
		if (useBatchJob && uniqueItem instanceof UniqueItemNonPool && getSession().getCurrentBatchJob()!=null) {
			PlantDepartment pd = getSession().getCurrentBatchJob().getPlantDepartment();
			Department dep = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();
			if (dep.getPlantDepartment()!=null && dep.getPlantDepartment().getID()!=pd.getID()) {
				this.pdPlantDepartment.loadInfo(dep.getPlantDepartment());
				throw new ScanException(this.res.getString("msgItemPlantDepartmentProcess")+" "+dep.getPlantDepartment().getCode()+" "+dep.getPlantDepartment().getDescription());
			}
			else if (dep.getPlantDepartment()==null && dep.getCustomer().getPlantDepartment()!=null &&
					 dep.getCustomer().getPlantDepartment().getID()!=pd.getID()) {
				this.pdPlantDepartment.loadInfo(dep.getCustomer().getPlantDepartment());
				throw new ScanException(this.res.getString("msgItemPlantDepartmentProcess")+" "+dep.getCustomer().getPlantDepartment().getCode()+" "+dep.getCustomer().getPlantDepartment().getDescription());
			}
			else if (dep.getPlantDepartment()==null && dep.getCustomer().getPlantDepartment()==null) {
				throw new ScanException(this.res.getString("msgPlantDepartmentNotSet"));
			}			
		}			
		
		WearerInventory wi = null;
		if (uniqueItem instanceof UniqueItemNonPool) {
			// A missing finishing method is passed as 0.
			wi = this.pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod()==null?0:uniqueItem.getFinishingMethod().getID());
		}
		checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, log);
		if (AppServer.getInstance().isScansExtraloggingEnabled())
		ExceptionHandlerServer.addToLog(" BEFORE GET CUSTOMER DELIVERY DAYS:  TIME: "+LocalDateTime.now().format(dateFormat));		
		if (uniqueItem.getCustomer()!=null) {			
			// The garment batch sorting loaded here is what the sorting checks further down read.
			uniqueItem.getCustomer().setDefaultBU(new BusinessUnit(HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "DEFAULTBUSINESSUNIT_ID", uniqueItem.getCustomer().getID())));
			uniqueItem.getCustomer().setGarmentDeliveryDays(this.pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 2));
			uniqueItem.getCustomer().setLinenDeliveryDays(this.pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
			uniqueItem.getCustomer().setGarmentBatchSorting((int)HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "GARMENTBATCHSORTING", uniqueItem.getCustomer().getID()));
			
		}
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" AFTER GET CUSTOMER DELIVERY DAYS:  TIME: "+LocalDateTime.now().format(dateFormat));
		this.pdProduct.loadInfo(uniqueItem.getProduct());
		this.pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());

		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" BEFORE DETERMINE PLPC:  TIME: "+LocalDateTime.now().format(dateFormat));
		Product p = new Product();
		// The parent product is replaced by its minimal info. Its full info is reloaded below only
		// when the image is needed.
		p = pdProduct.getProductMinimalInfo(uniqueItem.getProduct().getParentProduct().getID());
		uniqueItem.getProduct().setParentProduct(p);
		ProductListPerCustomer plpc=null;

		// Without a customer and without dpForPool, plpc stays null and the washing process falls
		// back to plant or product settings.
		if (uniqueItem.getCustomer()!=null || dpForPool > 0) {
			// PoolScan in Cleanroombatch for pool washed by cleanroom
			if (uniqueItem instanceof UniqueItemPool && scanMode==5) {
				plpc = getPLPCForPoolInscanInCleanroombatch(uniqueItem, m_inscanDate!=null?m_inscanDate:new java.sql.Date(System.currentTimeMillis()), uniqueItem.getCustomer());
			}
			else {
				// Contents of an OR pack are priced by the pack's product, size and finishing
				// method, not the item's.
				uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID());
				if(uniqueORPack!=null)
				{
					pdUniqueORPack.load(uniqueORPack);
					plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(), uniqueORPack.getFinishingMethod().getID());
				}
				else if (uniqueItem.getPoolItem()==3)
				{
					plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
				}
				else 
				{
				plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(m_inscanDate!=null?m_inscanDate:new java.sql.Date(System.currentTimeMillis()), uniqueItem, -1, false, true);
				}
			}
			uniqueItem.setPlpc(plpc);
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER DETERMINE PLPC:  TIME: "+LocalDateTime.now().format(dateFormat));				
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" BEFORE getProcessingBUByProductGroup+LOAD:  TIME: "+LocalDateTime.now().format(dateFormat));		
			if (uniqueItem.getPoolItem()==3) {
				// The business unit is replaced here before the plant product settings lookup
				// reads its plant.
				BusinessUnit bu = this.pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(),uniqueItem.getCustomer().getID());
				this.pdBusinessUnit.load(bu);
				uniqueItem.setBusinessUnit(bu);
			}
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER getProcessingBUByProductGroup+LOAD:  TIME: "+LocalDateTime.now().format(dateFormat));
		}

		// Precedence is the plpc wash process, then plant product settings (only with
		// useMultiPlantSetting), then the product default.
		if (plpc!=null && plpc.getWashProcess()!=null) {
			uniqueItem.setWashingProcess(plpc.getWashProcess());
		}
		else{
			// multi-plant washing settings
			PlantProductSettings pps = this.pdPlantProductSettings.findPlantProductSettingsForProduct(uniqueItem.getProduct().getID(), uniqueItem.getBusinessUnit().getPlant().getID());
			if (useMultiPlantSetting && pps!=null && pps.getWashProcess()!=null) {
				uniqueItem.setWashingProcess(pps.getWashProcess());
			}
			else {
				uniqueItem.setWashingProcess(uniqueItem.getProduct().getWashingProcess());
			}
		}		
		// A nonzero delayed even exchange overrides the customer's return garments.
		if (plpc!=null && plpc.getDelayedEvenExchange()!=0) {
			uniqueItem.getCustomer().setReturnGarments(plpc.getDelayedEvenExchange());
		}

		this.pdWashingProcess.loadInfo(uniqueItem.getWashingProcess());
		// A model product without its own image shows the parent's image.
		if (plantProcess==null && uniqueItem.getProduct().getImage()==null && uniqueItem.getProduct().isModel()) {

			this.pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
			uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());

		}
		//determine today's date
		scanDate = m_inscanDate!=null?m_inscanDate:new java.sql.Date(System.currentTimeMillis());
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" BEFORE determineAndFillRoute/determineDeliveryDateInscan:  TIME: "+LocalDateTime.now().format(dateFormat));
		
		// OR pack contents with status 20 or 30 get no route or delivery date. A
		// deliveryDetermination other than 0 or 1 also determines neither.
		if ((uniqueORPack==null || (!uniqueItem.getStatus().getCode().equals("20") && !uniqueItem.getStatus().getCode().equals("30")))){
			if(deliveryDetermination == 0){
				determineAndFillRoute(uniqueItem, importPoolInscan, scanDate, plpc);
			}
			else if(deliveryDetermination == 1){
				determineDeliveryDateInscan(uniqueItem, scanDate, plpc, true);
			}
		}
		
		if (AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" AFTER determineAndFillRoute/determineDeliveryDateInscan:  TIME: "+LocalDateTime.now().format(dateFormat));		
		//get ready the flag list (options)
		if (plantProcess==null && !importPoolInscan) {

			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" BEFORE buildFlagsList:  TIME: "+LocalDateTime.now().format(dateFormat));
			// Must run before flagOptionsPerDialog is read.
			getFlagsForMultipleDialogs();
			buildFlagsList(uniqueItem, this.flagOptionsPerDialog.get("InScan"));
			if (AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER buildFlagsList:  TIME: "+LocalDateTime.now().format(dateFormat));
		}
		//Sorting
		if (scanMode!=2 && uniqueItem.getCustomer()!=null && uniqueItem.getCustomer().getGarmentBatchSorting()!=0 && uniqueItem instanceof UniqueItemNonPool) {
			throw new ScanException(this.res.getString("msgCustomerSetForGarmentBatchSorting"));
		}
		
		if (scanMode==2) {
			if (uniqueItem instanceof UniqueItemNonPool && ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint()!=null) {
				this.pdDeliveryPoint.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint());
			}
			// A positive result is the box the item already sits in within this batch, and it is
			// passed on in the exception.
			int box = this.pdGarmentBatchScan.isUniqueItemScannedIn(currentGarmentBatch.getID(), uniqueItem.getID(), 0);
			if (box>0) {
				ScanException se = new ScanException(this.res.getString("msgGarmentAlreadyScanIn"));
				se.setBoxNumber(box);
				throw se;				
			}
			int batchNum = this.pdGarmentBatchScan.isUniqueItemScannedInAnotherBatch(currentGarmentBatch.getID(), uniqueItem.getID());
			if (batchNum>0) {
				throw new ScanException(this.res.getString("msgGarmentScannedInOtherBatch1")+" "+batchNum+" "+this.res.getString("msgGarmentScannedInOtherBatch3"));
			} 
			if (uniqueItem.getCustomer()!=null && uniqueItem.getCustomer().getGarmentBatchSorting()==0) {
				throw new ScanException(this.res.getString("msgCustomerNotSetForGarmentBatchSorting"));
			} 
			// Rejecting poolItem 1 here comes before the cast to UniqueItemNonPool below.
			if (uniqueItem.getPoolItem()==1) {
				throw new ScanException(this.res.getString("msgUniqueItemPool"));
			} 
			String sortingString = getSortStringForUI((UniqueItemNonPool) uniqueItem);
			if (sortingString==null) {
				throw new ScanException("SortingString for item can not be determined!");
			}
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("garmentbatch", Integer.valueOf(1), Long.valueOf(currentGarmentBatch.getID()), Integer.valueOf (9));
			sc.addCondition("customer", Integer.valueOf(1), Long.valueOf(uniqueItem.getCustomer().getID()), Integer.valueOf (9));
			sc.addCondition("sortString", Integer.valueOf(1), sortingString, Integer.valueOf (9));
			ArrayList<GarmentBatchSort> boxes = this.pdGarmentBatchSort.getCollection(sc); 
			// With no box yet for this batch, customer and sort string, a new one is prepared but
			// only set as current, not stored. If the setting cannot be read, the maximum becomes
			// 0 and every new box is refused. With a maximum of 10, the eleventh distinct box is
			// refused.
			if (boxes.size()==0) {
				int noOfBoxes = this.pdGarmentBatch.getNumberOfBoxesInBatch(currentGarmentBatch.getID());
				int maxGarmentBatchSort = 0;
				try {
					maxGarmentBatchSort = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "MAXGARMENTBATCHSORT");
				}
				catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "Error SystemSetting MAXGARMENTBATCHSORT");
					maxGarmentBatchSort = 0;
				}
				if (noOfBoxes>=maxGarmentBatchSort) {
					throw new ScanException(this.res.getString("msgMaxNumberOfBoxesReached"));
				}
				GarmentBatchSort gbs = new GarmentBatchSort(-1);
				gbs.setGarmentBatch(currentGarmentBatch);
				gbs.setCustomerLink(new CustomerLink(((UniqueItemNonPool)uniqueItem).getCustomer().getID()));
				gbs.setSortString(sortingString);
				gbs.setGarmentBatchSorting(((UniqueItemNonPool)uniqueItem).getCustomer().getGarmentBatchSorting());
				currentGarmentBatch.setCurrentGarmentBatchSort(gbs);
			}
			else {
				// When several boxes match, the first one returned is used.
				currentGarmentBatch.setCurrentGarmentBatchSort(boxes.get(0));
			}
		} 		
		return uniqueItem;
	}


	/*
	 * Looks up the product list entry for the item's finishing method first,
	 * then falls back to the entry without a finishing method (-1).
	 */
	public ProductListPerCustomer getPLPCForPoolInscanInCleanroombatch(UniqueItem uniqueItem, java.sql.Date today, Customer customer) throws ServerArchipelException {
		// The item needs a product, size definition and finishing method, or this throws before
		// the fallback runs.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(today,
				customer.getID(), uniqueItem.getProduct().getID(),
				uniqueItem.getSizeDefinition().getID(),
				uniqueItem.getFinishingMethod().getID());
		// The fallback can also find nothing, so this may return null and callers must check.
		if (plpc==null)
			plpc = pdProductListPerCustomer.getProductListPerCustomer(today,
					customer.getID(), uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(), -1L);
		return plpc;
	}

	protected UniqueItem getUniqueItemForOutScan(long businessUnitID, String IDCode) 
			   						 throws ServerArchipelException, ScanException{
		return getUniqueItemForOutScan(businessUnitID, IDCode, null, null);
	}

	public UniqueItem getUniqueItemForOutScan(UniqueItem ui, ScheduledProcessLogFile log) 
			   						 throws ServerArchipelException, ScanException{
		// ui must be non-null with a business unit; its primary ID serves as the scan code.
		return getUniqueItemForOutScan(ui.getBusinessUnit().getID(), ui.getPrimaryID(), ui, log);
	}

	public UniqueItem getUniqueItemForOutScan(long businessUnitID, String IDCode, long deliveryLoadID) 
			   						 throws ServerArchipelException, ScanException{
		return getUniqueItemForOutScan(businessUnitID, IDCode, null, 
				null, true, deliveryLoadID);
	}

	protected UniqueItem getUniqueItemForOutScan(long businessUnitID, String IDCode, UniqueItem ui, 
			ScheduledProcessLogFile log) 
			   						 throws ServerArchipelException, ScanException{
		// Passes -1 where the delivery-load overload passes a real load ID.
		return getUniqueItemForOutScan(businessUnitID, IDCode, ui, log, true, -1L);
	}


	/**
	 * gets unique item for out scan operation
	 * @param businessUnitID
	 * @param IDCode
	 * @param uniqueItem
	 * @param log
	 * @param bLoadInfo
	 * @param deliveryLoadID
	 * @return set unique item for out scan operation
	 * @throws ServerArchipelException
	 * @throws ScanException
	 */
	protected UniqueItem getUniqueItemForOutScan(long businessUnitID, String IDCode, UniqueItem uniqueItem, ScheduledProcessLogFile log, boolean bLoadInfo, long deliveryLoadID)
		throws ServerArchipelException, ScanException {
		
		int outscanAllowHourInterval = getOutscanAllowHourInterval();
    	char countWashesAt = getCountWashesAt();
    	// Route-based scanning is only considered without a plant process. Otherwise
    	// calculateOutgoingRoute is skipped.
    	boolean scanByRoute = plantProcess==null?isScanByRoute():false;

    	// Without a plant process the item passed in is replaced by a lookup on IDCode. With one,
    	// IDCode is ignored, and the caller's item must be loaded and castable to
    	// UniqueItemNonPool.
    	if (plantProcess == null)
    	{
	        uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true, AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID(), true);
			UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
			pdUniqueItemFixedInfo.loadInfo(uif);
			uniqueItem.setUniqueItemFixedInfo(uif);
    	}

    	//check status,else exception
        pdStatus.loadInfo(uniqueItem.getStatus());
        // Only statuses "20" and "30" may be scanned out. "10" gets the stock message and every
        // other status the general one.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && 
            !uniqueItem.getStatus().equals(getStatus("30"))){
            if(uniqueItem.getStatus().equals(getStatus("10"))){
                throw new ScanException(res.getString("msgItem_is_stock"));
            } 
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }

        pdStay.loadInfo(uniqueItem.getStay());
        // The repeat-outscan check applies only to items already scanned out once whose stay
        // number is 20.
        if((uniqueItem.getLastOutScanDate()!=null) && (uniqueItem.getStay().getStayNr()==20)){
        	
        	pdUniqueItem.loadInfo(uniqueItem);
        	pdBusinessUnit.loadInfo(uniqueItem.getBusinessUnit());
        	
        	//----------------------------LOAD THE ROUTE DATA FOR THE ITEM
            UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
            // Any failure while loading route data leaves the item without route info. The message
            // then has no route line instead of the scan failing.
            try {
            	pdUniqueItemRoute.loadInfo(uir, false);
                if (uir.getLastOutRoute() != null)
                    pdRoute.loadInfo(uir.getLastOutRoute());
                uniqueItem.setUniqueItemRoute(uir);
            } catch(Exception e2) {uniqueItem.setUniqueItemRoute(null);}            
        	
        	//----------------------------SHOW THE LAST OUTGOING ROUTE IN THE ERROR-MESSAGE
            UniqueItemScanInfo routeScanInfo = new UniqueItemScanInfo();
            if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getLastOutRoute()!=null) {
            	routeScanInfo.setOutRouteID(uniqueItem.getUniqueItemRoute().getLastOutRoute().getID());
            	routeScanInfo.setOutStopID( (uniqueItem.getUniqueItemRoute().getLastOutStop() == null) ? -1 : uniqueItem.getUniqueItemRoute().getLastOutStop().getID());
            	routeScanInfo.setOutRouteNumber(uniqueItem.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
            	routeScanInfo.setOutRouteDescription(uniqueItem.getUniqueItemRoute().getLastOutRoute().getDescription());
            	routeScanInfo.setOutRouteDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
            }
            // An out route ID of -1 means no last outgoing route, and routeInfo stays empty.
            Route outgoneRoute = (routeScanInfo.getOutRouteID() == -1)?null:new Route(routeScanInfo.getOutRouteID());
            if (outgoneRoute != null)
            {
            	outgoneRoute.setRouteNumber(routeScanInfo.getOutRouteNumber());
            	outgoneRoute.setDescription(routeScanInfo.getOutRouteDescription());
            }

            String routeInfo = "";
            if (outgoneRoute != null)
            	routeInfo = outgoneRoute.getRouteNumber() + " " + outgoneRoute.getDescription();
           
            String boxMessage = null;
            int boxNo = 0;
            int box=0;
            if (scanMode == 2)
            {
            	// A positive result is the box in the current garment batch that already holds
            	// this item. It is added to both the message and the exception.
            	box = pdGarmentBatchScan.isUniqueItemScannedIn(currentGarmentBatch.getID(), uniqueItem.getID(), 1);
            	if (box > 0) {
            		boxMessage = res.getString("msgScan_not_accepted5")+" "+box+".";
            		boxNo = box;
            	}
            }
            
            // Example message: "<box text> <scanned text> 24 <hours text>\n12 North", where 12 is
            // the route number and North its description. With no box message it starts with a
            // space.
            ScanException exception = new ScanException((boxMessage==null?"":boxMessage)+" "+res.getString("msgID_Code_was_scanned")+" "+outscanAllowHourInterval+" "+ res.getString("msghours_before_")+"\n"+routeInfo);
            exception.setBoxNumber(boxNo);
			if(plantProcess == null && uniqueItem.getPoolItem()==2) {
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
				
				WearerInventory wi = null;
				if (uniqueItem instanceof UniqueItemNonPool)
				{
					wi= pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(),
							uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
					if (wi!=null)
						((UniqueItemNonPool)uniqueItem).setWearerInventory(wi);
				}
				
				pdProduct.loadInfo(uniqueItem.getProduct());
				pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
				
				//----------------------------SHOW THE SORTING INFO TO USER
               	UniqueItemScanInfo uisi = new UniqueItemScanInfo();
               	fromUniqueItemToScanInfo(uniqueItem, uisi, true);
               	
               	setSortingInfo(uniqueItem, uisi, businessUnitID);

				if(uniqueItem.getSizeDefinition() != null && uniqueItem.getSizeDefinition().getCode() == null){
					pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
				}
       	
				if(uniqueItem.getSizeDefinition() != null){
           			uisi.setSizeCodeCrSticker(uniqueItem.getSizeDefinition().getCode());
           			if(uniqueItem.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null){
           				uisi.setSizeDescription(uniqueItem.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
           			}
       	   		}	
				exception.setUiScanInfo(uisi);
               		
				exception.setHoursIntervalException(true);
          			
          			
				// The sorting string is computed only when digisort is on and this workstation has
				// a sorting system attached.
				if((isUseDigisort())&&(pdWorkstation.isSortingSystemAtached(getSession().getWorkstation().getID()))){
					if(uniqueItem.getCustomer().getOutScanSort()>1){
          					
						if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker()!=null)
							pdLocker.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker());
						
						
						if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser()!=null)
							pdGarmentDispenser.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser());
						
						
						if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint()!=null)
							pdDeliveryPoint.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint());
          					
      				}
					getFlagsForMultipleDialogs();
					if(useBatchJob && 
						getSession().getCurrentBatchJob() != null)
							buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScanSortBatch"));
					else
	      				buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
					calculateSortingSystemString(uniqueItem, uisi);
					exception.setSortingString(uisi.getSortingSystemString());
				}
			}	
		
			// The exception above is built on every repeat outscan but thrown only inside the
			// interval. With an interval of 24, a last outscan 10 hours ago is rejected and one 30
			// hours ago continues. The data loaded above stays on uniqueItem either way.
			if(ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(), new Date()) < outscanAllowHourInterval)
				throw exception;
		}
            
        	
    	if (plantProcess == null)
    	{
	        //check for pool
	        if(uniqueItem.getPoolItem()!=2){
	            String message = res.getString("msgScan_not_accepted0")+"\n";
	            if(uniqueItem.getPoolItem()==1)
				{
					// In scan mode 5 a pool item with a related customer raises
					// UniquePoolItemException, so callers can tell it apart from a general pool
					// item.
					if (scanMode == 5)
					{
						if (uniqueItem.getRelatedCustomer()==null)
				            throw new ScanException(res.getString("msgItem_general_pool_items"));
						throw new UniquePoolItemException(res.getString("msgItem_is_pool"));
					}
					
	                message+=res.getString("msgScan_not_accepted");
	            }else if(uniqueItem.getPoolItem()==0){
	                message+=res.getString("msgItem_is_stock");
	            }else if(uniqueItem.getPoolItem() ==3){
	            	message+=res.getString("msgORPack");
	            }
	            throw new ScanException(message);
	        }
    	}
    	else
    	{
    		pdUniqueItemNonPool.loadInfo((UniqueItemNonPool)uniqueItem);
    	}
    	
    	//----------------------------LOAD THE WEARER INFOR FOR THE ITEM
        pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());

        if (useBatchJob && (getSession().getCurrentBatchJob() != null || isOutscanPlantDeptCheck))
        {
        	Department dep = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();
        	// The department's own plant department takes precedence over the customer's. If
        	// neither is set the item is rejected, so no batch-job outscan goes ahead without a
        	// plant department.
        	if (dep.getPlantDepartment()!=null && dep.getPlantDepartment().getID() != getSession().getCurrentPlantDepartmentID())
        	{
        		pdPlantDepartment.loadInfo(dep.getPlantDepartment());
        		throw new ScanException(res.getString("msgItemPlantDepartmentProcess") + " " + dep.getPlantDepartment().getCode() + " " + dep.getPlantDepartment().getDescription());
        	}
        	
        	if (dep.getPlantDepartment()==null && dep.getCustomer().getPlantDepartment() != null && dep.getCustomer().getPlantDepartment().getID() != getSession().getCurrentPlantDepartmentID())
        	{
        		pdPlantDepartment.loadInfo(dep.getCustomer().getPlantDepartment());
        		throw new ScanException(res.getString("msgItemPlantDepartmentProcess") + " " + dep.getCustomer().getPlantDepartment().getCode() + " " + dep.getCustomer().getPlantDepartment().getDescription());
        	}
        	
        	if (dep.getPlantDepartment()==null && dep.getCustomer().getPlantDepartment() == null)
        	{
        		throw new ScanException(res.getString("msgPlantDepartmentNotSet"));
        	}
        	
        	if (getSession().getCurrentBatchJob() != null)
        	{
            	try
            	{
	            	// Finds the batch job content for this department. Status 4 marks it closed
	            	// and status 3 released.
	            	long id = HelperService.getIDByCode("BATCHJOBCONTENT", "BATCHJOBCONTENT_ID", "BATCHJOB_ID" , getSession().getCurrentBatchJob().getID(), "DEPARTMENT_LINK_ID", dep.getID());
	        		dep.setBatchJobContentID(id);
	        		BatchJobContent bjc = new BatchJobContent(id);
	        		pdBatchJobContent.loadInfo(bjc);
	        		if (bjc.getStatus() == 4)
	        			dep.setClosedBatchJobContent(true);
	        		if (bjc.getStatus() == 3)
	        			dep.setReleasedBatchJobContent(true);
            	}
            	catch(ExhaustedResultSetException e)
            	{
            		// No content row for this department: record the workstation already using it,
            		// if any, and use content ID 0.
            		String ws = pdBatchJobContent.useAtAnotherWorkstation(dep.getID());
            		if (ws != null)
            			dep.setDepartmentOnAnotherWS(ws);
            		dep.setBatchJobContentID(0);
            	}
        	}
        }
        
        if(plantProcess == null) {
	        //---------------------------LOAD THE SORTING INFO FOR THE CUSTOMER
	        if(uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getOutScanSort()>1){
				
				if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker()!=null)
					pdLocker.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker());
				
				
				if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser()!=null)
					pdGarmentDispenser.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getGarmentDispenser());
				
				
				if(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint()!=null)
					pdDeliveryPoint.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint());
				
				if(uniqueItem.getCustomer().getServiceTeam() != null)
					pdServiceTeam.loadInfo(uniqueItem.getCustomer().getServiceTeam());
				
				if(uniqueItem.getFinishingMethod() != null)
					pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
			}
        }
        
      //----------------------------START TO LOAD THE WEARER INVENTORY INFO--------------------------
    	WearerInventory wi = null;
    	if (uniqueItem instanceof UniqueItemNonPool)
    	{
    		// A substitute product is matched with its substitute size but the item's own
    		// finishing method.
    		if(uniqueItem.getSubstituteProduct() == null){
    			wi= pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(),
    					uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
    		}
    		else{
    			wi= pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(),
    					uniqueItem.getSubstituteProduct().getID(), uniqueItem.getSubstituteSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
    		}
    		if (wi!=null)
    			((UniqueItemNonPool)uniqueItem).setWearerInventory(wi);
    	}
    	
    	//----------------------------READ THE AUFOMATIC FLAGS FOR OUT SCAN
        getAutomaticFlag(4);
        getAutomaticFlag(12);
        getAutomaticFlag(7);
        //----------------------------CHECK THE AUTOMATIC FLAG RETURN TO STOCK
        checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, log);
        
        pdUniqueItemFlag.loadAll(uniqueItem.getID(), true);
        
        //----------------------------LOAD THE INFO FOR THE UNIQUE ITEM
        
        pdProduct.loadInfo(uniqueItem.getProduct());
        // Replaces the parent product with its minimal info, so the product must have a parent.
        Product p = pdProduct.getProductMinimalInfo(uniqueItem.getProduct().getParentProduct().getID());
        uniqueItem.getProduct().setParentProduct(p);
        pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
                 
        //---------------------------CHECK IF THE MAX WASHES HAS BEEN REACHED
        int maxWashes = getMaxWashes(uniqueItem,null);
        // Only when the treatment check is 0. A maxWashes of 0 means no limit. With maxWashes 50,
        // a washesTotal of 50 is rejected and 49 is accepted, whatever countWashesAt holds.
        if (getUseTreatmentCheck() == 0)
        {
    	    if((countWashesAt=='O' || (countWashesAt=='I' && outscanAllowHourInterval>0 && uniqueItem.getStay().getStayNr()==20))
    	            && maxWashes>0 && maxWashes< uniqueItem.getWashesTotal()+1)
    	            	throw new ScanException(res.getString("msgScan_not_accepted1"));
	            else if(countWashesAt!='O' && maxWashes>0 && maxWashes<uniqueItem.getWashesTotal())
		            	throw new ScanException(res.getString("msgScan_not_accepted1"));
		            else if (maxWashes>0 && maxWashes<uniqueItem.getWashesTotal()+1)
		                	throw new ScanException(res.getString("msgScan_not_accepted1"));
        }
        

		if(scanByRoute){
			calculateOutgoingRoute(uniqueItem);
		}
		
		// Applies only to non-pool items on a positive delivery load. It relies on the wearer
		// inventory found above being set. The checks run in this order: dummy, wearer linked to
		// the lot, already scanned on the lot, quantity already delivered.
		if(hasGuaranteedMinimumDelivery && uniqueItem instanceof UniqueItemNonPool && deliveryLoadID > 0){
			if(pdUniqueItem.existsDummyForPoolWearer(uniqueItem.getID()))
				throw new ScanException(res.getString("msgNotPersonalizedGarment"));
			if(pdDeliveryLoadDetail.acceptUniqueItemForOutscan(deliveryLoadID, (((UniqueItemNonPool)uniqueItem).getWearerInventory().getID()))==false)
				throw new ScanException(res.getString("msgWearerNotLinkedToCurrentLot"));	
			if(pdDeliveryLoadDetailScan.isItemAlreadyScannedOnDeliveryLot(uniqueItem.getID(), deliveryLoadID)){
				ScanException scanException = new ScanException(res.getString("msgItemAlreadyScannedForCurrentDeliveryLoad"));
				// Carries the customer so the caller can show the sort position for a duplicate
				// scan.
				scanException.setShouldShowSortPosition(true);
				UniqueItemScanInfo uisi = new UniqueItemScanInfo();
				uisi.setId(uniqueItem.getID());
				uisi.setCustomerID(uniqueItem.getCustomer().getID());
				uisi.setCustomerName(uniqueItem.getCustomer().getName());
				uisi.setCustomerNumber(uniqueItem.getCustomer().getNumber());
				scanException.setUiScanInfo(uisi);
				throw scanException;
			}
			if(pdDeliveryLoad.isAllQuantityDelivered(deliveryLoadID, uniqueItem.getID()))
				throw new ScanException(res.getString("msgProductNotRequired"));
		}
		
		if (plantProcess==null)
    	{
			if(useBatchJob && 
				getSession().getCurrentBatchJob() != null)
					buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScanSortBatch"));
			else
	        	buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
    	}
	    pdUniqueItem.loadDetailsForBNL(uniqueItem, bLoadInfo);
				
		if((usePrintCrSticker==true) && (uniqueItem.getFinishingMethod()!=null)){
			uniqueItem.setExpirationDays(pdProductFinishingMethod.getExpirationDays(uniqueItem.getProduct().getID(), uniqueItem.getFinishingMethod().getID()));
		}
	
	 	// Rejects an item already counted as a delivery scan for the batch job's plant department.
	 	if((hasModuleNODELIVERYREASONS) && (getSession().getCurrentBatchJob() != null) && (getSession().getCurrentBatchJob().getPlantDepartment() != null)){
			//check to see if item has been already scanned for delivery on the current Plant Department
	 		long countScannedToday = pdDeliveryScan.getDeliveryScanCountForNoDeliveryReason(uniqueItem.getID(), getSession().getCurrentBatchJob().getPlantDepartment().getID());
			if(countScannedToday > 0){
				throw new ScanException(res.getString("msgScanNotAcceptedNoDelivery"));
			}
		}

	 	//----------------------------LOAD THE CUSTOMER said if SORTING needed on OUTSCAN
	 	uniqueItem.getCustomer().setGarmentBatchSorting((int)HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "GARMENTBATCHSORTING", uniqueItem.getCustomer().getID()));
		// Together with the mode 2 check further down, a customer with non-zero garment batch
		// sorting can only be outscanned in mode 2, and in mode 2 only such customers are
		// accepted.
		if(scanMode != 2 && uniqueItem.getCustomer().getGarmentBatchSorting()!=0)
		{
			throw new ScanException(res.getString("msgCustomerSetForGarmentBatchSorting"));
		}

	 	//SORTING PROCESS
	 	if(scanMode == 2)
		{
	 		//CHECK IF ITEM ALREADY SCANNED IN CURRENT BATCH IN OTHER BOX
	 		int box = pdGarmentBatchScan.isUniqueItemScannedIn(currentGarmentBatch.getID(), uniqueItem.getID(), 1);
	 		if (box > 0)
	 		{
	 			ScanException se = new ScanException(res.getString("msgGarmentAlreadyScanIn1") + " " + box + res.getString("msgGarmentAlreadyScanIn2"));
	 			se.setBoxNumber(box);
	 			throw se;
	 		}
	 		
	 		//check if customer is set for garment batch sorting
	 		if (uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getGarmentBatchSorting() == 0)
				throw new ScanException(res.getString("msgCustomerNotSetForGarmentBatchSorting"));
	 		
	 		//check also if unique item is not pool
	 		if (uniqueItem.getPoolItem() == 1)
	 			throw new ScanException(res.getString("msgUniqueItemPool"));
	 		
	 		//check if uniqueItem already scanned in another batch
	 		int anotherBatchNo = pdGarmentBatchScan.isUniqueItemScannedInAnotherBatch(currentGarmentBatch.getID(), uniqueItem.getID());
	 		if (anotherBatchNo > 0)
	 			throw new ScanException(res.getString("msgGarmentScannedInOtherBatch1") + " " + anotherBatchNo + " " + res.getString("msgGarmentScannedInOtherBatch2"));
	 		
	 		//check if garment batch sort already exists
	 		ArrayList boxes = new ArrayList();
	 		String sortingString = getSortStringForUI((UniqueItemNonPool)uniqueItem);
	 		if (sortingString == null)
	 			throw new ScanException ("SortingString for item can not be determined!");
	 		
	 		// A next box number of 1 means the batch has no boxes yet. Its boxes are sorted and
	 		// committed first, so the number is read again before a new sort is created.
	 		long boxMax = pdGarmentBatch.getNextBoxNumberForBatch(currentGarmentBatch.getID());
	 		if (boxMax==1){
	 			pdGarmentBatch.sortBoxesForBatch(currentGarmentBatch.getID());
	 			Transaction.commit();
	 		}

		 	SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("garmentbatch", 1, currentGarmentBatch.getID(), 9);
			sc.addCondition("customer", 1, uniqueItem.getCustomer().getID(), 9);
			sc.addCondition("sortString", 1, sortingString, 9);
	 		
			boxes = pdGarmentBatchSort.getCollection(sc);
	 		// A batch, customer and sort string combination reuses its existing box. Otherwise a
	 		// sort with ID -1 gets the next box number and is only set on the batch, not stored
	 		// here.
	 		if (boxes.size() == 0)
	 		{
	 			GarmentBatchSort gbs = new GarmentBatchSort(-1);
	 			gbs.setGarmentBatch(currentGarmentBatch);
	 			gbs.setCustomerLink(new CustomerLink( ((UniqueItemNonPool)uniqueItem).getCustomer().getID()) );
	 			gbs.setSortString(sortingString);
	 			gbs.setGarmentBatchSorting(((UniqueItemNonPool)uniqueItem).getCustomer().getGarmentBatchSorting());
	 			boxMax = pdGarmentBatch.getNextBoxNumberForBatch(currentGarmentBatch.getID());
	 			gbs.setBoxNumber(boxMax);
	 			currentGarmentBatch.setCurrentGarmentBatchSort(gbs);
	 		}
	 		else
	 		{
	 			currentGarmentBatch.setCurrentGarmentBatchSort((GarmentBatchSort)boxes.get(0));	
	 		}
	 	}
	    //END SORTING
		
		return uniqueItem;
	}


	protected UniqueItem getUniqueItemForCheckPointScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		UniqueItem uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, true);
		int deliveryDetermination = getDeliveryDetermination();
		pdStatus.loadInfo(uniqueItem.getStatus());
		// Only status codes 20, 30 and 70 pass here. PoolItem 3 items skip this check and must
		// instead have code 40 or 50, which is enforced below.
		if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30")) && !uniqueItem.getStatus().equals(getStatus("70")) && uniqueItem.getPoolItem() != 3) {
			throw new ScanException(res.getString("msgUniqueItemIs") + " " + uniqueItem.getStatus().getFactoryDescription());
		}
		if (uniqueItem instanceof UniqueItemPool) {
			if (((UniqueItemPool) uniqueItem).getDistributionPoint() == null) {
				if (uniqueItem.getStay().getStayNr() == 30) {
					throw new ScanException(res.getString("msgAlreadyScanIn"));
				}
			}
			if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
				pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
			} else if (((UniqueItemPool) uniqueItem).getLastDistributionPoint() != null) {
				DistributionPoint dip = ((UniqueItemPool) uniqueItem).getLastDistributionPoint();
				pdDistributionPoint.loadRelatedInfo(dip);
				pdDistributionPoint.loadDepartmentInfo(dip);
				Department dep = dip.getDepartment();
				pdDepartment.load(dep);
				// The item now carries the last distribution point as its current one, but only in
				// memory. Every later null check in this method sees that value.
				dip.setDepartment(dep); // dep - is currently loaded
				((UniqueItemPool) uniqueItem).setDistributionPoint(dip);
			}
		} else if (uniqueItem instanceof UniqueItemNonPool) {
			pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
		}
		if (uniqueItem.getPoolItem() == 3) {
			// The fallback above has already copied the last distribution point into the current
			// one, so a status 50 pack is rejected here only when it has neither. The cast assumes
			// every poolItem 3 item is a UniqueItemPool.
			if (uniqueItem.getStatus().getCode().equals("50") && ((UniqueItemPool) uniqueItem).getDistributionPoint() == null) {
				throw new ScanException(res.getString("msgPackIsUsedButNotDelivered"));
			}
			if (!uniqueItem.getStatus().getCode().equals("40") && !uniqueItem.getStatus().getCode().equals("50")) {
				throw new ScanException(res.getString("msgStatusOfPackIs") + (uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()) != null ? uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription() : ""));
			} else if (uniqueItem.getStay().getStayNr() == 50) {
				throw new ScanException(res.getString("msgPackAlreadyScannedIn"));
			}
		}
		WearerInventory wi = null;
		if (uniqueItem instanceof UniqueItemNonPool) {
			wi = pdWearerInventory.loadInfoOutscanWearerInventory((((UniqueItemNonPool) uniqueItem).getWearerEmployment()).getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod() == null ? 0 : uniqueItem.getFinishingMethod().getID());
		}
		checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, null);
		pdStay.loadInfo(uniqueItem.getStay());
		uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
		pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());

		pdProduct.loadInfo(uniqueItem.getProduct());
		// A model without its own image shows its parent's image. The parent is loaded first so
		// that image is filled.
		if (uniqueItem.getProduct().getImage() == null && uniqueItem.getProduct().isModel()) {
			pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
			uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());
		}

		uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
		// Route load errors are ignored. The item keeps an empty UniqueItemRoute, so the planned
		// route stays null and is determined further down.
		try {
			pdUniqueItemRoute.loadInfo(uniqueItem.getUniqueItemRoute(), false);
			if (uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null) {
				pdRoute.loadInfo(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
			}
		} catch (Exception e) {
		}

		ArrayList routeStops = null;
		if (uniqueItem.getCustomer() != null) {
			// Type 2 fills the garment delivery days and type 1 fills the linen delivery days.
			uniqueItem.getCustomer().setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 2));
			uniqueItem.getCustomer().setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
			if (uniqueItem.getPoolItem() == 3) {
				// PoolItem 3 items take their processing business unit from the product group for
				// this customer, replacing the one loaded with the item.
				BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), uniqueItem.getCustomer().getID());
				pdBusinessUnit.load(bu);
				uniqueItem.setBusinessUnit(bu);
			}
		}

		if (uniqueItem.getUniqueItemRoute() == null) {
			uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
		}

		if (deliveryDetermination == 0) {
			fillInRoute(uniqueItem);
		}
		ProductListPerCustomer plpc = null;
		if (uniqueItem.getCustomer() != null) {
			plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
		}
		Date scanDate = new Date();
		// A nonzero delayed even exchange overrides the customer's return garments on the
		// in-memory customer only.
		if (plpc != null && plpc.getDelayedEvenExchange() != 0) {
			uniqueItem.getCustomer().setReturnGarments(plpc.getDelayedEvenExchange());
		}
		// With mode 0, fillInRoute ran earlier. determineAndFillRoute runs only if that left no
		// planned out route.
		if (uniqueItem.getUniqueItemRoute() == null || uniqueItem.getUniqueItemRoute().getPlannedOutRoute() == null) {
			if (deliveryDetermination == 0) {
				determineAndFillRoute(uniqueItem, false, scanDate, plpc);
			} else if (deliveryDetermination == 1) {
				java.sql.Date lastOutDate = uniqueItem.getUniqueItemRoute().getLastOutDate();
				java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

				// Mode 1 reuses the last outgoing date, stop and route as the plan when no planned
				// date exists and the last out date compares zero or more against today. Otherwise
				// the date is determined afresh.
				if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null && lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0) {
					uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
					uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueItem.getUniqueItemRoute().getLastOutStop());
					uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
					if (uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null) {
						pdRoute.loadInfo(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
					}

				} else {
					determineDeliveryDateInscan(uniqueItem, scanDate, plpc, true);
				}
			}
		}

		// Only non-pool items get a planned delivery date, taken from the route, and only if none
		// is set yet.
		if (!(uniqueItem instanceof UniqueItemPool)) {
			if (uniqueItem.getPlannedDeliveryDate() == null && uniqueItem.getUniqueItemRoute() != null) {
				uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
			}
		}

		// This fills flagOptionsPerDialog, which must happen before the dialog's options are
		// looked up by name.
		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("CheckPointScan"));

		// Try to load details for BNL
		pdUniqueItem.loadDetailsForBNL(uniqueItem);

		// Load the product sizes code, description
		pdSizeDefinition.loadSizeDefinitionCodeAndDescription(uniqueItem.getSizeDefinition());

		if (uniqueItem.getFinishingMethod() != null) {
			// Load finishing method code, description
			pdFinishingMethod.loadFinishingMethodCodeAndDesc(uniqueItem.getFinishingMethod());
		}
		return uniqueItem;
	}

	protected UniqueItem getUniqueItemForDepositStockScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		// Find the uniqueitem with IDCode
		UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		pdStatus.loadInfo(uniqueItem.getStatus());
		if (uniqueItem instanceof UniqueItemNonPool) {
			// Pool items are not checked for status 20 here.
			if (!uniqueItem.getStatus().equals(getStatus("20"))) {
				throw new ScanException(res.getString("msgUniqueItemIs") + " " + uniqueItem.getStatus().getFactoryDescription());
			}
		}

		// The setting is read per plant of the current business unit. With 0, only personal items
		// are allowed. With 1, pool items are also allowed if an OR pack exists and the business
		// unit has a deposit stock location. With any other value, neither block runs and the
		// wearer employment is not loaded here.
		int ssAllowDepositStockPool = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "ALLOWDEPOSITSTOCKPOOL");

		if (ssAllowDepositStockPool == 0) {
			if (!(uniqueItem instanceof UniqueItemNonPool)) {
				throw new ScanException(res.getString("msgUniqueItemNotPers"));
			} else {
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
			}
		}

		if (ssAllowDepositStockPool == 1) {
			if (uniqueItem instanceof UniqueItemNonPool) {
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
			} else if (!pdProductORPack.existsORPackForUniqueItem(uniqueItem.getID())) {
				throw new ScanException(res.getString("msgORUniqueItemNotPers"));
			} else {
				String depositStockLocation = pdBusinessUnit.getDepositStockLocationForBU(getSession().getCurrentBusinessUnit().getID());
				if (depositStockLocation == null) {
					throw new ScanException(res.getString("msgBUDepositLocationNotDef"));
				}
			}
		}
		// Customer may have deposit stock
		if (uniqueItem instanceof UniqueItemNonPool) {
			if (!((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomer().isDepositStockAllowed()) {
				throw new ScanException(res.getString("msgCustNotAllowDepSt"));
			}
		}

		if (uniqueItem instanceof UniqueItemNonPool) {
			ProductListPerCustomer plpc = null;
			// Any lookup failure is reported with the same message as a missing product list
			// entry.
			try {
				plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
			} catch (Exception ex) {
				throw new ScanException(res.getString("msgPLPCNotF"));
			}

			if (plpc == null) {
				throw new ScanException(res.getString("msgPLPCNotF"));
			}
			if (!plpc.isDepositStockAllowed()) {
				throw new ScanException(res.getString("msgProdNotAllowDepSt"));
			}
			((UniqueItemNonPool) uniqueItem).setDepositStockLocation(plpc.getDepositStockLocation());

		}

		if (uniqueItem.getPoolItem() == 1) {
			if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
				pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
				pdDistributionPoint.loadDepartmentInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
			} else {
				DistributionPoint dip = null;
				if (((UniqueItemPool) uniqueItem).getLastDistributionPoint() != null) {
					// A fresh DistributionPoint is loaded by ID. Only its department is attached
					// back to the item's last distribution point, and the item's current
					// distribution point stays null.
					dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPoint().getID());
				}
				if (dip != null) {
					pdDistributionPoint.loadInfo(dip);
					pdDistributionPoint.loadDepartmentInfo(dip);
					Department dep = dip.getDepartment();
					pdDepartment.load(dep);
					((UniqueItemPool) uniqueItem).getLastDistributionPoint().setDepartment(dep);
				}
			}
		}

		pdStay.loadInfo(uniqueItem.getStay());
		uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
		pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());

		pdProduct.loadInfo(uniqueItem.getProduct());

		uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
		try {
			pdUniqueItemRoute.loadInfo(uniqueItem.getUniqueItemRoute(), false);

		} catch (Exception e) {

		}

		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("DepositStockScan"));

		return uniqueItem;

	}

	protected UniqueItem getUniqueItemForLateScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		// Find the uniqueitem with IDCode
		boolean scanByRoute = isScanByRoute();
		UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);

		pdStatus.loadInfo(uniqueItem.getStatus());
		if (!uniqueItem.getStatus().equals(getStatus("20"))) {
			throw new ScanException(res.getString("msgItem_is_not_in"));
		}
		pdStay.loadInfo(uniqueItem.getStay());
		// Any item that is not poolItem 1 is cast to UniqueItemNonPool next.
		if (uniqueItem.getPoolItem() == 1) {
			throw new ScanException(res.getString("msgScan_not_accepted"));
		}
		pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());

		pdProduct.loadInfo(uniqueItem.getProduct());
		// This requires a parent product. The parent is replaced by its minimal info.
		Product p = pdProduct.getProductMinimalInfo(uniqueItem.getProduct().getParentProduct().getID());
		uniqueItem.getProduct().setParentProduct(p);

		pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());

		if (scanByRoute) {
			UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
			try {
				pdUniqueItemRoute.loadInfo(uir, false);
				if (uir.getLastOutRoute() != null) {
					pdRoute.loadInfo(uir.getLastOutRoute());
				}
				uniqueItem.setUniqueItemRoute(uir);
				calculateOutgoingRoute(uniqueItem);
			} catch (Exception e) {
				uniqueItem.setUniqueItemRoute(null);
			}

			// Copy the last outgoing route into the scan info
			UniqueItemScanInfo uisi1 = new UniqueItemScanInfo();
			if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
				uisi1.setOutRouteID(uniqueItem.getUniqueItemRoute().getLastOutRoute().getID());
				uisi1.setOutStopID(uniqueItem.getUniqueItemRoute().getLastOutStop() == null ? -1 : uniqueItem.getUniqueItemRoute().getLastOutStop().getID());
				uisi1.setOutRouteNumber(uniqueItem.getUniqueItemRoute().getLastOutRoute().getRouteNumber());
				uisi1.setOutRouteDescription(uniqueItem.getUniqueItemRoute().getLastOutRoute().getDescription());
				uisi1.setOutRouteDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
			}

			// An outRouteID of -1 means no last route was copied. Otherwise the last out route is
			// replaced by a bare Route holding only ID, number, description and stops.
			Route outgoneRoute = uisi1.getOutRouteID() == -1 ? null : new Route(uisi1.getOutRouteID());
			if (outgoneRoute != null) {
				outgoneRoute.setRouteNumber(uisi1.getOutRouteNumber());
				outgoneRoute.setDescription(uisi1.getOutRouteDescription());
				outgoneRoute.setAllRouteStops(uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops());
			}
			if (uniqueItem.getUniqueItemRoute() != null) {
				uniqueItem.getUniqueItemRoute().setLastOutRoute(outgoneRoute);
			}
		}

		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));

		return uniqueItem;
	}


    public UniqueItem getUniqueItemForRepairScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
        Customer customer = null;

        int deliveryDetermination = getDeliveryDetermination();
        Date scanDate = new Date();
        Flag flagRepair = getAutomaticFlag(3);
        boolean overAllUnique = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
        String currentPlant = getSession().getCurrentBusinessUnit().getPlant().getCode();
        // -1 means the current plant has no internal processing business unit.
        long internalBusinessUnitID = AppServer.getInstance().checkForInternalProcessingBU(currentPlant) ? getSession().getCurrentBusinessUnit().getID() : -1;
        boolean hasCentralStock = false;

        // A failed module lookup is logged and counts as no CENTRALSTOCK, so the scan goes on. The
        // INTERNALCALC lookup below has no such guard, and its exception reaches the caller.
        try {
            hasCentralStock = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception ex) {
            hasCentralStock = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        boolean hasInternalCalc = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        // The last argument is false only when the overall-unique setting and the INTERNALCALC
        // module are both on.
        UniqueItem uniqueItem = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, overAllUnique, false, false, -1, false, null, internalBusinessUnitID, hasCentralStock, !(overAllUnique && hasInternalCalc));

        UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uif);
        uniqueItem.setUniqueItemFixedInfo(uif);

        pdStay.loadInfo(uniqueItem.getStay());
        pdStatus.loadInfo(uniqueItem.getStatus());

        // Only status codes 20 and 30 are accepted. Any other status stops the scan before
        // item-specific data is loaded.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in1"));
        }

        // For a pool item, the customer comes from the current distribution point, then from the
        // last distribution point link, then from the related customer. If all are null, customer
        // stays null, and the repair check, price list and route steps are skipped.
        if (uniqueItem instanceof UniqueItemPool) {
            if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
                customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();
            } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                // The link is filled from the distribution point loaded by its ID, so it returns
                // with number, description and a department and customer link. The Customer built
                // from it holds only ID, number and name.
                DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                pdDistributionPoint.loadRelatedInfo(dip);
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
                DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
                dept.setDepartmentNumber(dip.getDepartment().getNumber());
                dept.setDescription(dip.getDepartment().getDescription());
                CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
                cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
                cust.setName(dip.getDepartment().getCustomer().getName());
                dept.setCustomerLink(cust);
                ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDepartmentLink(dept);

                customer = new Customer(cust.getID());
                customer.setNumber(cust.getCustomerNumber());
                customer.setName(cust.getName());
            } else if (((UniqueItemPool) uniqueItem).getRelatedCustomer() != null) {
                Customer cust = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
                pdCustomer.loadInfo(cust);
                customer = cust;
            }

        } else if (uniqueItem instanceof UniqueItemNonPool) {
            // For a non-pool item, the wearer's customer is used first and the item's own customer
            // second.
            boolean pool = false;
            if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
                if (((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer() != null) {
                    Wearer wearer = new Wearer(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getID());
                    pool = wearer.isDummyForPool();
                    customer = wearer.getCustomer();
                }
                if (customer == null) {
                    customer = ((UniqueItemNonPool) uniqueItem).getCustomer();
                }
            }
            if (((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink() != null) {
                // A wearer that is a pool dummy has its last wearer employment link dropped, so no
                // link data is returned.
                if (pool) {
                    ((UniqueItemNonPool) uniqueItem).setLastWearerEmploymentLink(null);
                } else {
                    pdWearerEmploymentLink.loadInfo(((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink());
                    DistributionPoint dip = new DistributionPoint(((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink().getDistributionPoint().getID());
                    pdDistributionPoint.loadRelatedInfo(dip);
                    ((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink().getDistributionPoint().setDistributionPointNumber(dip.getDistributionPointNumber());
                    ((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink().getDistributionPoint().setDescription(dip.getDescription());
                    DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
                    dept.setDepartmentNumber(dip.getDepartment().getNumber());
                    dept.setDescription(dip.getDepartment().getDescription());
                    CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
                    cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
                    cust.setName(dip.getDepartment().getCustomer().getName());
                    dept.setCustomerLink(cust);
                    ((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink().getDistributionPoint().setDepartmentLink(dept);

                    // The customer found through the last link is used only when the wearer
                    // employment gave none.
                    if (customer == null) {
                        customer = new Customer(cust.getID());
                        customer.setNumber(cust.getCustomerNumber());
                        customer.setName(cust.getName());
                    }
                }
            }

            // A repair is allowed only when the customer's CHARGEREPAIRCOG setting (customer-owned
            // items) or CHARGEREPAIRS setting (other items) resolves to an ID above 0. Pool items
            // never reach this check.
            if (customer != null) {
                boolean chargeRepair = false;
                if (uniqueItem.isCustomerOwned()) {
                    chargeRepair = HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "CHARGEREPAIRCOG", customer.getID()) > 0;
                } else {
                    chargeRepair = HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "CHARGEREPAIRS", customer.getID()) > 0;
                }
                if (!chargeRepair) {
                    throw new ScanException(res.getString("msgRepairNotAllowed"));
                }
            }
        }

        WearerInventory wi = null;
        if (uniqueItem instanceof UniqueItemNonPool) {
            // This expects every non-pool item to have a wearer employment. A missing finishing
            // method is passed as 0.
            wi = pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod() == null ? 0 : uniqueItem.getFinishingMethod().getID());
        }
        checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, true, null);

        pdProduct.loadInfo(uniqueItem.getProduct());
        if (uniqueItem.getFinishingMethod() != null)
        {
            pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
        }

        // A model without its own image takes the parent product's image. The parent is loaded
        // first so that image is present.
        if (uniqueItem.getProduct().getImage() == null && uniqueItem.getProduct().isModel()) {
            pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
            uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());
        }

        ProductListPerCustomer plpc = null;
        if (customer != null) {

            // Price list source, in order: the ORPACK this item contains, the item itself when it
            // is an ORPACK, or the item's price list valid today.
            UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true);
            if (uniqueORPack != null) {//If true, it is item (ie. sock) actually containing a ORPACK.
                pdUniqueORPack.load(uniqueORPack);
                plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(null, customer.getID(), uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(), uniqueORPack.getFinishingMethod().getID());
            } else if (uniqueItem.getPoolItem() == 3) {//if pool item is 3 stands for an ORPACK
                plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(null, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
            } else {
                plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItemLoadInfo(new java.sql.Date(System.currentTimeMillis()), uniqueItem);
            }

            if (uniqueItem.getPoolItem() == 3) { // for an ORPACK the processing business unit comes from the product, not from the unique item
                BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), uniqueItem.getCustomer().getID());
                pdBusinessUnit.load(bu);
                uniqueItem.setBusinessUnit(bu);
            }

            // Without a price list, the customer's return-garments value is left as loaded.
            if (plpc != null) {
                customer.setReturnGarments(plpc.getDelayedEvenExchange());
            }

        }


        if (customer != null) {
            DeliveryPoint delPoint = null;
            if (uniqueItem instanceof UniqueItemNonPool) {
                delPoint = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint();
            } else if (uniqueItem instanceof UniqueItemPool) {
                if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                    delPoint = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint();
                }
            }

            uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));

            uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));

            try {

                // If the route load fails, the new empty route stays on the item, so the planned
                // out route is determined below.
                pdUniqueItemRoute.loadInfo(uniqueItem.getUniqueItemRoute(), false);
                if (uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null) {
                    pdRoute.loadInfo(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
                }
            } catch (Exception e) {
            }
            if (uniqueItem.getUniqueItemRoute() == null || uniqueItem.getUniqueItemRoute().getPlannedOutRoute() == null) {

                // With delivery determination 0, the route comes from the customer's route stop.
                // Otherwise the last out date is reused or a date is derived from the scan.
                if (deliveryDetermination == 0) {
                    RouteStop rs = fillInRoute(uniqueItem, customer);
                    fillPlannedOutRoute(uniqueItem, rs, customer);
                } else {
                    java.sql.Date lastOutDate = uniqueItem.getUniqueItemRoute().getLastOutDate();
                    java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
                    // The last out date, stop and route become the planned ones only when no
                    // planned date exists and the last out date compares at or after today. An
                    // earlier last out date falls through to determineDeliveryDateInscan.
                    if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null &&
                            lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0) {
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
                        uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueItem.getUniqueItemRoute().getLastOutStop());
                        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
                        if (uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null) {
                            pdRoute.loadInfo(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
                        }

                    } else {
                        determineDeliveryDateInscan(uniqueItem, scanDate, plpc, true);
                    }
                }
            }
        }

        // The flag options must be loaded before the "RepairScan" entry is read.
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("RepairScan"));

        // Repair pointers are loaded only when the product has an image and a repair flag is
        // configured.
        if (uniqueItem.getProduct().getImage() != null && flagRepair != null) {
            pdImage.load(uniqueItem.getProduct().getImage());

            uniqueItem.setAllRepairPointers(pdUniqueItem.getRepairPointers(uniqueItem.getID(), flagRepair.getID()));

        }


        // Only the first occurrence of the repair flag is removed from the item's flag list.
        if (flagRepair != null) {
            //remove repair flag from list
            ArrayList flags = uniqueItem.getAllUniqueItemFlags();
            Flag flag = null;
            if (flags != null && flags.size() > 0) {
                for (Iterator it = flags.iterator(); it.hasNext(); ) {
                    flag = (Flag) it.next();
                    if (flag.equals(flagRepair)) {
                        it.remove();
                        break;
                    }
                }
            }
        }

        pdUniqueItem.loadDetailsForBNL(uniqueItem);


        return uniqueItem;
    }

    /**
     * A null scan date and customer ID -1 are passed on.
     */
    protected UniqueItem getUniqueItemForPoolOutScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
        return getUniqueItemForPoolOutScan(businessUnitID, IDCode, null);
    }

    protected UniqueItem getUniqueItemForPoolOutScan(long businessUnitID, String IDCode, Date scanDate) throws ServerArchipelException, ScanException {
        return getUniqueItemForPoolOutScan(businessUnitID, IDCode, scanDate, -1);
    }

    public UniqueItem getUniqueItemForPoolOutScan(long businessUnitID, String IDCode, Date scanDate, long customerID) throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getUniqueItemObjectForPoolOutScan(businessUnitID, IDCode, customerID);


        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        char countWashesAt = getCountWashesAt();


        // Only pool item code 1 is accepted for a pool out-scan.
        if (uniqueItem.getPoolItem() != 1) {
            throw new ScanException(res.getString("msgScan_not_accepted2"));
        }
        loadInfoAndMakeChecksForPoolOutScan(scanDate, uniqueItem, outscanAllowHourInterval, countWashesAt);
        // An item whose bundle has no out-scan date has to be scanned through that bundle.
        if (uniqueItem.getUniqueBundle() != null) {
            /*check if belongs to bundle*/
            UniqueBundle ub = uniqueItem.getUniqueBundle();
            pdUniqueBundle.loadInfo(ub);
            if (ub.getOutscanDate() == null) {
                throw new ScanException(res.getString("msgScanViaBundle") + " " + ub.getPrimaryID() + "," +
                        res.getString("msgScanViaBundle2"));
            }
        }
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));


        return uniqueItem;
    }

    /**
     * Unlike the repair lookup, the overall-unique argument is always false and the last argument
     * always true here.
     */
    public UniqueItem getUniqueItemObjectForPoolOutScan(long businessUnitID, String IDCode, long customerID) throws ServerArchipelException {
        String currentPlant = getSession().getCurrentBusinessUnit().getPlant().getCode();
        long internalBusinessUnitID = AppServer.getInstance().checkForInternalProcessingBU(currentPlant) ? getSession().getCurrentBusinessUnit().getID() : -1;
        boolean hasCentralStock = false;

        try {
            hasCentralStock = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "CENTRALSTOCK");
        } catch (Exception ex) {
            hasCentralStock = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        UniqueItem uniqueItem = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, true, false, false, false, customerID, false, null, internalBusinessUnitID, hasCentralStock, true);

        return uniqueItem;
    }

    /**
     * The item must be a UniqueItemPool, because it is cast below without a check.
     */
    public void loadInfoAndMakeChecksForPoolOutScan(Date scanDate, UniqueItem uniqueItem, int outscanAllowHourInterval, char countWashesAt) throws ServerArchipelException, ScanException {
        UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uif);
        uniqueItem.setUniqueItemFixedInfo(uif);

        pdStatus.loadInfo(uniqueItem.getStatus());

        // These are the same accepted statuses as for repair, but with a different message key.
        if (!uniqueItem.getStatus().equals(getStatus("20")) && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }
        pdStay.loadInfo(uniqueItem.getStay());

        if (uniqueItem.getLastOutScanDate() != null && uniqueItem.getStay().getStayNr() == 20) {
            // A null scanDate, as passed by the shorter overloads, means the current time.
            if (scanDate == null) {
                scanDate = new Date();
            }
            // A stay-20 item cannot be out-scanned again within outscanAllowHourInterval hours of
            // its last out-scan. With an interval of 12 and 5 hours in between, 5 < 12 and the
            // scan is refused.
            if (ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(), scanDate) < outscanAllowHourInterval) {
                throw new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
            }
        }

        if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {

            pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());

            DistributionPoint dp = ((UniqueItemPool) uniqueItem).getDistributionPoint();
            ((UniqueItemPool) uniqueItem).setDistributionPoint(dp);
        } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
            DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
            pdDistributionPoint.loadRelatedInfo(dip);
            ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
            ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
        }

        pdProduct.loadInfo(uniqueItem.getProduct());


        int maxWashes = getMaxWashes(uniqueItem, null);

        // In this branch the coming wash is counted in advance. With maxWashes 50 and 50 washes so
        // far, 50 < 51 and the scan is refused. A maxWashes of 0 or less sets no limit.
        if ((getUseTreatmentCheck() == 0 && countWashesAt == 'O') ||
                (countWashesAt == 'I' && outscanAllowHourInterval >0  &&
                        uniqueItem.getStay().getStayNr() == 20)) {
            if (maxWashes > 0 && maxWashes < (uniqueItem.getWashesTotal() + 1)) {
                throw new ScanException(res.getString("msgScan_not_accepted3"));
            }
        } else if (countWashesAt != 'O') {
            if (maxWashes > 0 && maxWashes < uniqueItem.getWashesTotal()) {
                throw new ScanException(res.getString("msgScan_not_accepted3"));
            }

        }
        // This check applies whatever countWashesAt is. With maxWashes 50, an item that already
        // has 50 washes is refused.
        if (maxWashes > 0 && maxWashes < (uniqueItem.getWashesTotal() + 1)) {
            throw new ScanException(res.getString("msgScan_not_accepted3"));
        }
    }


    /**
     * load scanned item for outscan (delivery) or or-pack
     *
     * @param businessUnitID
     * @param IDCode
     * @return
     * @throws ServerArchipelException
     */
    public UniqueItem getUniqueItemForORPackScan(long businessUnitID,
            String IDCode) throws ServerArchipelException, ScanException {
        Status status;

        UniqueItem uniqueItem = getUniqueItemByIDCodeCheckForORPack(businessUnitID, IDCode,
                true, true, true);

        // pack can't be scanned if it is a component of another pack
        UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID());

        if (uniqueORPack != null) {
            throw new ScanException(res.getString("msgIsContentOfPack")
                    + uniqueORPack.getPrimaryID());
        }

        // load ORPackProduct ---------------------------------------------------
        ProductORPack productOrPack = pdProductORPack.getProductOrPack(uniqueItem.getID());

        // check correct status -------------------------------------------------
        status = new Status();
        status.setStatusType("OR");
        status.setCode("30");


        // load the properties and language depending definitions
        pdStatus.loadByUniqueIndex(status);
        pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
        if (uniqueItem.getFinishingMethod() != null) {
            pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
        }
        pdStatus.loadInfo(uniqueItem.getStatus());

        // Only sterile values 1 and 0 are checked. Any other value skips the status checks
        // entirely and goes straight to the cool-down check.
        if (productOrPack.getSterile() == 1) {

            if ((uniqueItem.getStatus().getCode().equals("40"))) {

                PackingNote pn = pdUniqueItem.getPackingNoteForUniqueItem(uniqueItem.getID());

                // A note number of 0 counts as not yet on a packing note, so a pack with status 40
                // is still accepted.
                if (pn != null && pn.getNoteNumber() != 0) {
                    throw new ScanException(res.getString("msgPackAlreadyScannedOut")
                            + " " + Long.valueOf(pn.getNoteNumber()).toString()
                            + ". \n" + res.getString("msgPackScanNotAllowed"));
                }
            } else if (!uniqueItem.getStatus().getCode().equals("30")) {
                // any status other than 40 or 30 => not allowed
                throw new ScanException(res.getString("msgStatusOfPack")
                        + uniqueItem.getStatus().getFactoryDescription() + ". \n"
                        + res.getString("msgPackScanNotAllowed"));
            }
        } else if (productOrPack.getSterile() == 0) {
            if (!uniqueItem.getStatus().getCode().equals("20")) {

                throw new ScanException(res.getString("msgStatusOfPack")
                        + uniqueItem.getStatus().getFactoryDescription() + ". \n"
                        + res.getString("msgPackScanNotAllowed"));
            }
        }

        // cool down period
        if (!pdProductORPack.isORPackCooledDown(uniqueItem.getID())) {
            throw new ScanException(res.getString("msgPackNotCooledDown"));
        }

        // set UniqueItemFixedInfo
        UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uif);
        uniqueItem.setUniqueItemFixedInfo(uif);

        // flags of all dialogs are loaded, only the OutScan list is used
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
        return uniqueItem;
    }

    /**
     * load scanned pack and check its pool, business unit and status
     *
     * @param businessUnitID
     * @param IDCode
     * @return
     * @throws ServerArchipelException
     */
    public UniqueItem getUniqueItemForTSORPackScan(long businessUnitID,
            String IDCode) throws ServerArchipelException, ScanException {

        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true,
                false, true, true);

        // check correct pool and businessUnit
        if (uniqueItem.getPoolItem() != 3) // pack
        {
            throw new ServerArchipelException(res.getString("msgItemNotPack"));
        }


        // The pack must belong to the business unit it was scanned in. The message shows the
        // pack's own unit code.
        if (uniqueItem.getBusinessUnit().getID() != businessUnitID) {
            throw new ServerArchipelException(res.getString("msgDifferentBU")
                    + " " + uniqueItem.getBusinessUnit().getCode());
        }

        // load language dependent info into status
        Status status = new Status(uniqueItem.getStatus().getID());
        pdStatus.loadInfo(status);
        // The description falls back to an empty string when the status has none in the session
        // language.
        String status_descr = status.getDescription(getSession().getCurrentLanguage()) != null
                ? status.getDescription(getSession().getCurrentLanguage()).getDescription() : "";

        // status check


        if (uniqueItem.getStatus().getID()
                != AppServer.getInstance()
                .getStatusID("OR", "20", getSession().getLocale())) {
            throw new ServerArchipelException(res.getString("msgPackStatus")
                    + " " + status_descr);
        }

        return uniqueItem;
    }

    /**
     * load scanned pack that is not a component of another pack
     *
     * @param businessUnitID
     * @param IDCode
     * @return
     * @throws ServerArchipelException
     */
    public UniqueItem getUniqueItemForCRBLORPackScan(long businessUnitID,
            String IDCode) throws ServerArchipelException, ScanException {

        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true,
                false, true, true);

        // pack can't be scanned if it is a component of another pack
        UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID());

        if (uniqueORPack != null) {
            throw new ScanException(res.getString("msgIsContentOfPack")
                    + uniqueORPack.getPrimaryID());
        }


        // status check.
        Status status = new Status();
        status.setStatusType("OR");
        status.setCode("30");

        // load the properties and language depending definitions
        pdStatus.loadByUniqueIndex(status);

        // set UniqueItemFixedInfo
        UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uif);
        uniqueItem.setUniqueItemFixedInfo(uif);

        // flags of all dialogs are loaded, only the OutScan list is used
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
        return uniqueItem;
    }

    /**
     * load information for bundle scanned for pool outscan
     *
     * @param businessUnitID
     * @param IDCode
     * @param customerID
     * @return
     * @throws ServerArchipelException
     */
    public UniqueBundle getUniqueBundleForPoolOutScan(long businessUnitID,
            String IDCode, long customerID) throws ServerArchipelException, ScanException {

        // This assigns the inherited field rather than a local, so the bundle stays on this helper
        // after the call returns.
        uniqueBundle = pdUniqueBundle
                .getUniqueBundleIDCode(businessUnitID, IDCode);

        if (uniqueBundle.getOutscanDate() != null) {
            throw new ScanException(res.getString("msgBundleScannedAlready"));
        }

        if (uniqueBundle.getCustomer() != null) {
            Customer relatedCustForPN = pdCustomer.getCustomerRelatedInfo(customerID);
            Customer relatedCustForBundle = pdCustomer.getCustomerRelatedInfo(uniqueBundle.getCustomer().getID());
            // modification is true only when none of the four relations holds. For example, with a
            // note customer of 7, a bundle customer of 5 and both related to customer 9, the last
            // clause matches and the scan is allowed.
            boolean modification = (customerID != uniqueBundle.getCustomer().getID() //the customer does not match the delivery note
                    && !(relatedCustForBundle != null && relatedCustForBundle.getID() == customerID) //the customer does not match a customer from the same group
                    && !(relatedCustForPN != null && relatedCustForPN.getID() == uniqueBundle.getCustomer().getID()) //the customer of bundle does not have a customer from the same group
                    && !(relatedCustForPN != null && relatedCustForBundle != null && relatedCustForPN.getID() == relatedCustForBundle.getID())) //the customers of bundle and delivery note are not related to the same customer
                    ;
            if (modification) {
                throw new ScanException(res
                        .getString("msgBundleCustomer")
                        + " "
                        + uniqueBundle.getCustomer().getNumber() + " !");
            }
        }

        long finishingMethodID = -1;
        if (uniqueBundle.getFinishingMethod() != null) {
            finishingMethodID = uniqueBundle.getFinishingMethod().getID();
        }

        // The contract is looked up for the delivery customer, not the bundle customer, and is
        // valid on the current date. A missing finishing method is passed as -1.
        ProductListPerCustomer plpc = pdProductListPerCustomer
                .getProductListPerCustomer(new java.sql.Date(
                        System.currentTimeMillis()), customerID, uniqueBundle
                        .getProduct().getID(), uniqueBundle.getSizeDefinition()
                .getID(), finishingMethodID);


        if (plpc == null) {
            // For company code LAV the exception carries an empty message.
            throw new ScanException(companyCode.equals("LAV") ? "" : res
                    .getString("msgBundleContractProductSize"));
        }

        return uniqueBundle;
    }

    /**
     * load scanned item from unique stock
     *
     * @param IDCode
     * @param checkRag
     * @param isSales
     * @return
     * @throws ServerArchipelException
     */
    public UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode,
            long customerID, long billToCustomerID,
            long masterAccountID, long commonCustomerID,
            long otherCustomerID, boolean checkRag, boolean isSales) throws ServerArchipelException, ScanException {

        // workOrderOrigin -1 means no origin, so picked items are not accepted by default.
        return getUniqueItemFromUniqueStock(IDCode, customerID, billToCustomerID,
                masterAccountID, commonCustomerID, otherCustomerID, checkRag, isSales, -1);
    }

    public UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode,
            long customerID, long billToCustomerID,
            long masterAccountID, long commonCustomerID,
            long otherCustomerID, boolean checkRag, boolean isSales,
            int workOrderOrigin) throws ServerArchipelException, ScanException {

        // By default this is not an issue for back order, so a picking location is required.
        return getUniqueItemFromUniqueStock(IDCode, customerID, billToCustomerID,
                masterAccountID, commonCustomerID, otherCustomerID, checkRag, isSales,
                workOrderOrigin, false);
    }

    public UniqueItemNonPool getUniqueItemFromUniqueStock(String IDCode,
            long customerID, long billToCustomerID,
            long masterAccountID, long commonCustomerID,
            long otherCustomerID, boolean checkRag, boolean isSales,
            int workOrderOrigin, boolean issueForBackOrder) throws ServerArchipelException, ScanException {

        UniqueItem ui = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(),
                IDCode, checkRag,
                AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID());

        pdStatus.loadInfo(ui.getStatus());

        // for work order origins 8 and 9 only statuses 25 and 10 are accepted
        boolean acceptPicked = (workOrderOrigin == 8
                || workOrderOrigin == 9);
        boolean isRegisterPickingFromStock = false;

        // status check
        if (!isSales && acceptPicked && !ui.getStatus().equals(getStatus("25"))
                && !ui.getStatus().equals(getStatus("10"))) {
            throw new ScanException(res.getString("msgGarm_not_accepted0") + " "
                    + ui.getStatus().getFactoryDescription());
        }
        int confirmPickNoScan = 0;
        try {
            // If the setting cannot be read, the error is only logged and the value falls back to
            // 0, so the scan continues.
            confirmPickNoScan = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CONFIRMPICKNOSCAN");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error SystemSetting changescandate");
            confirmPickNoScan = 0;
        }

        UniqueItemNonPool uniqueItem = new UniqueItemNonPool(ui);
        uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem
                .getID()));
        pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
        if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
            pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo()
                    .getStockRoomLocation());
            pdStockRoom.loadInfo(uniqueItem.getUniqueItemFixedInfo()
                    .getStockRoomLocation().getStockRoom());
            isRegisterPickingFromStock = (uniqueItem.getUniqueItemFixedInfo()
                    .getStockRoomLocation().getStockRoom()
                    .isRegisterPickingFromStock());
        }

        // An item gets past this point only if its stock room registers picking and
        // CONFIRMPICKNOSCAN is not 1, or if its status is 10. With no stock room location, only
        // status 10 passes. Every other case is rejected with the same message as the status
        // check.
        if ((isRegisterPickingFromStock && confirmPickNoScan != 1) || ui.getStatus().equals(getStatus("10"))) {
            // an item owned by or related to a customer can only be picked
            // for the searched customer, its bill to, master account,
            // common or other customer


            if (uniqueItem.isCustomerOwned() && uniqueItem.getWearerEmployment() != null) {
                pdWearerEmployment.loadRelatedInfo(uniqueItem.getWearerEmployment());
                if (!(uniqueItem.getCustomer().getID() == customerID || uniqueItem.getCustomer().getID() == billToCustomerID || uniqueItem.getCustomer().getID() == masterAccountID || uniqueItem.getCustomer().getID() == commonCustomerID || uniqueItem.getCustomer().getID() == otherCustomerID)) {
                    throw new ScanException(res.getString("msgOwnedByAnotherCustomer"));
                }
            }
            if (uniqueItem.getRelatedCustomer() != null) {
                pdCustomer.loadInfo(uniqueItem.getRelatedCustomer());
                if (!(uniqueItem.getRelatedCustomer().getID() == customerID || uniqueItem.getRelatedCustomer().getID() == billToCustomerID || uniqueItem.getRelatedCustomer().getID() == masterAccountID || uniqueItem.getRelatedCustomer().getID() == commonCustomerID || uniqueItem.getRelatedCustomer().getID() == otherCustomerID)) {
                    throw new ScanException(res.getString("msgRelatedToAnotherCustomer"));
                }
            }

            if (uniqueItem.getUniqueItemFixedInfo().getQualityGrade() != null) {
                pdQualityGrade.loadInfo(
                        uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
            }

            if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
                // Normal picking requires a picking location. An issue for back order instead
                // requires a check-in location. Both checks are skipped when the item has no stock
                // room location.
                if (!issueForBackOrder) {
                    isPickingLocation(acceptPicked, uniqueItem);
                } else {
                    isCheckInLocation(acceptPicked, uniqueItem);
                }
            }

            pdProduct.loadInfo(uniqueItem.getProduct());
            pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());

            uniqueItem.setAllUniqueItemModifications(pdUniqueItem
                    .loadAllModifications(uniqueItem.getID()));

            addUI(uniqueItem);

            // a secondary ID code range must be configured when the setting requires it
            int settingSecondaryIDCode = 0;
            try {
                // As above, a failed read is only logged and the value falls back to 0, which
                // never triggers the range check.
                settingSecondaryIDCode = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "SECONDARYIDCODE");
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "Error retrieving SystemSetting SECONDARYIDCODE");
                settingSecondaryIDCode = 0;
            }

            SelectionCriteria sc = new SelectionCriteria();
            long buID = uniqueItem.getBusinessUnit().getID();
            sc.addCondition("packageType", 1, Integer.valueOf(1),
                    9);
            sc.addCondition("businessUnit", 1, Long.valueOf(buID),
                    9);
            sc.addCondition("primaryID", 1, Boolean.valueOf(false), 9);
            ArrayList secIDConfiguration = pdUniqueIdConfiguration.getCollection(sc);
            // This throws only when no secondary ID configuration exists and either the setting is
            // 2, or the setting is 1 and the wearer has a garment dispenser. A setting of 0,
            // including the fallback after a failed read, never throws.
            if ((secIDConfiguration == null || secIDConfiguration.size() == 0)
                    && ((settingSecondaryIDCode == 1 && uniqueItem != null && uniqueItem.getWearerEmployment() != null && uniqueItem.getWearerEmployment().getGarmentDispenser() != null)
                    || (settingSecondaryIDCode == 2))) {
                throw new ScanException(res.getString("msgError_NO_IDCODE_RANGE_SECONDARY"));
            }

        } else {
            throw new ScanException(res.getString("msgGarm_not_accepted0") + " "
                    + ui.getStatus().getFactoryDescription());
        }

        return uniqueItem;
    }

    private void isPickingLocation(boolean acceptPicked, UniqueItemNonPool uniqueItem)
            throws ServerArchipelException, ScanException {
        pdLocationType.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()
                .getLocationType());
        // When acceptPicked is true, any location type is accepted.
        if (!acceptPicked
                && !uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationType()
                .isPickingLocation()) {
            throw new ScanException(res.getString("msgNonPickingLocation"));
        }
    }

    private void isCheckInLocation(boolean acceptPicked, UniqueItemNonPool uniqueItem)
            throws ServerArchipelException, ScanException {
        pdLocationType.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()
                .getLocationType());
        // Unless picked items are accepted, the location must be a non-picking location whose type
        // code is CHECKIN.
        if (!acceptPicked && (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()
                .getLocationType().isPickingLocation()
                || !"CHECKIN".equals(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation()
                .getLocationType().getCode()))) {
            throw new ScanException(res.getString("msgNonCheckInLocation"));
        }
    }

    /**
     * load scanned item with its repair pointers
     *
     * @param businessUnitID
     * @param IDCode
     * @return
     * @throws ServerArchipelException
     */
    protected UniqueItem getUniqueItemForRepairPointer(long businessUnitID, String IDCode)
            throws ServerArchipelException, ScanException {

        // get repair flag ------------------------------------------------------
        Flag flagRepair = getAutomaticFlag(3);
        // Without the automatic repair flag no repair pointers can be selected, so the scan stops
        // before the item is loaded.
        if (flagRepair == null) {
            throw new ScanException(res.getString("msgAuto_flag_for_repair"));
        }

        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
        pdStatus.loadInfo(uniqueItem.getStatus());
        // Only statuses 20 and 30 are accepted.
        if (!uniqueItem.getStatus().equals(getStatus("20"))
                && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }

        pdProduct.loadInfo(uniqueItem.getProduct());
        // A model without its own image takes its parent's image, which is copied onto the product
        // object held in memory.
        if (uniqueItem.getProduct().getImage() == null && uniqueItem.getProduct().isModel()) {
            pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
            uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());
        }

        if (uniqueItem.getProduct().getImage() == null) {
            throw new ScanException(res.getString("msgNo_image_available_"));
        }

        // load image of the product
        try {
            pdImage.load(uniqueItem.getProduct().getImage());
        } catch (Exception e) {
            throw new ScanException(res.getString("msgNo_image_available_"));
        }

        // Only repair pointers carrying the automatic repair flag are attached.
        uniqueItem.setAllRepairPointers(pdUniqueItem.getRepairPointers(uniqueItem
                .getID(), flagRepair.getID()));
        return uniqueItem;
    }

    protected UniqueItem getUniqueItemForPutFlag(long businessUnitID, String IDCode)
            throws ServerArchipelException, ScanException {

        UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
        pdStatus.loadInfo(uniqueItem.getStatus());
        // The same status rule as for repair pointers applies: only 20 or 30.
        if (!uniqueItem.getStatus().equals(getStatus("20"))
                && !uniqueItem.getStatus().equals(getStatus("30"))) {
            throw new ScanException(res.getString("msgItem_is_not_in"));
        }

        return uniqueItem;
    }

    /**
     * Finds a unique item related information on scan.
     *
     * @param IDCode Scanned barcode
     * @param scanType indicates type of scan
     * @return UniqueItemScanInfo information found on scanned id code
     * @throws ServerArchipelException
     */
    public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode,
            int scanType) throws ServerArchipelException, ScanException {
        // -1L means no pick list.
        return getUniqueItemInfoForScan(IDCode, scanType, -1L);
    }

    /**
     * Finds a unique item relevant information based on scan type.
     *
     * @param IDCode Scanned barcode
     * @param scanType indicates type of scan
     * @param pickListID id of the pick list currently processed or modified
     * @return UniqueItemScanInfo information found on scanned id code
     * @throws ServerArchipelException
     */
    public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType, long pickListID) throws ServerArchipelException, ScanException {
        return getUniqueItemInfoForScan(IDCode, scanType, pickListID, -1L);
    }

    public UniqueItemScanInfo getUniqueItemInfoForScan(
            String IDCode,
            int scanType,
            long pickListID,
            long customerID) throws ServerArchipelException, ScanException {
        return getUniqueItemInfoForScan(IDCode, scanType, pickListID, customerID, null);
    }

    public UniqueItemScanInfo getUniqueItemInfoForScan(
            String IDCode,
            int scanType,
            long pickListID,
            long customerID,
            ArrayList routeControls) throws ServerArchipelException, ScanException {
        // The remaining arguments default to false and three values of -1L.
        return getUniqueItemInfoForScan(IDCode, scanType, pickListID, customerID,
                routeControls, false, -1L, -1L, -1L);
    }


	/** Loads the unique item for the given scan type and builds its scan information. */
	public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType, long pickListID, 
														long customerID, ArrayList routeControls, 
														boolean isSubstituteMode, long distributionPointID,
														long cleanRoomBatchId, long deliveryLoadID) throws ServerArchipelException, ScanException {
		try {
			UniqueItem ui = null;
			// The choice of loader depends on the scan type. Pool-out types 11, 45 and 46 and
			// cleanroom type 52 register the loaded item through addUI. Types 39 and 50 pass route
			// controls and substitute mode but no distribution point, batch or load (-1). All
			// other types pass those three IDs with no route controls.
			if (scanType == 11 || scanType == 45 || scanType == 46) {
				ui = getUniqueItemForPoolOutScan(getSession().getCurrentBusinessUnit().getID(), IDCode, null, customerID);
				addUI(ui);
			} else 
			if (scanType == 39 || scanType == 50) {
				ui = getUniqueItemForScan(IDCode, getSession().getCurrentBusinessUnit().getID(), scanType, pickListID, routeControls, 
							isSubstituteMode, -1, -1, -1);
			} else 
			if (scanType == 52) {
				ui = getUniqueItemForCleanroomBatchPoolOutScan(getSession().getCurrentBusinessUnit().getID(), IDCode, null);
				addUI(ui);
			} else {
				ui = getUniqueItemForScan(IDCode, getSession().getCurrentBusinessUnit().getID(), scanType, pickListID, 
											null, false, distributionPointID, cleanRoomBatchId, deliveryLoadID);
			}
			UniqueItemScanInfo uisi = new UniqueItemScanInfo();
			if (scanType == 3) {
				fromUniqueItemToRepairScanInfo(ui, uisi);
			} else if (scanType == 4) {
				fromUniqueItemToRewashScanInfo(ui, uisi);
			} else if (scanType == 6) {
				fromUniqueItemToCheckPointScanInfo(ui, uisi);
			} else if (scanType == 17) {
				fromUniqueItemToUniqueBundleScanInfo(ui, uisi);
			} else if (scanType == 18) {
				fromUniqueItemToDepositStockScanInfo(ui, uisi);
			} else if (scanType == 24) {
				// Returns at once, so business unit resolution, residual values, primary ID,
				// sorting info and stay details below are never applied to this type.
				fromUniqueItemToPickingScanInfo(IDCode, ui, uisi);
				return uisi;
			} else if (scanType == 25) {
				fromUnqiueItemToTreatmentScanInfo(IDCode, ui, uisi);
			} else if (scanType == 26) {
				fromUnqiueItemToAssignChipScanInfo(IDCode, ui, uisi);
			} else if (scanType == 28 || scanType == 29 || scanType == 32 || scanType == 30) {
				// Like the types 24, 33, 40, 41, 42 and 44 below, these return as soon as their
				// own mapping is done and skip all shared enrichment after the branch.
				fromUniqueItemToAssembleORPackScanInfo(IDCode, ui, uisi, scanType);
				return uisi;			
			} else if (scanType == 33) {
				fromUniqueItemToItemForIssueBagContentsInfo(IDCode, ui, uisi, scanType);
				return uisi;					
			} else if (scanType == 40) {
				fromUniqueItemToScanInfoForFullLoad(ui, uisi);
				return uisi;		
			} else if (scanType == 41) {
				fromUniqueItemToCGPScanInfo(IDCode, ui, uisi);
				return uisi;					
			} else if (scanType == 42) {
				fromUniqueItemToCGPScanInfo(IDCode, ui, uisi);
				return uisi;					
			} else if (scanType == 44) {
				fromUniqueItemToCGPMancoScanInfo(IDCode, ui, uisi);
				return uisi;					
			} else if (scanType == 49) {
				uisi.setOutRouteDate(pdUniqueORPack.getORAssemblyDate(ui.getID()));
				uisi.setId(ui.getID());
			} else if (scanType == 55) {
				fromUniqueItemToTemporaryAssignPoolGarments(ui, uisi);
			} else {
				
				// ui has a reason code
				if (ui.getUniqueItemFixedInfo() != null && 
					ui.getUniqueItemFixedInfo().getReasonCode() != null) {
					// Loads the reason code's details in place on the item before it is copied
					// into the scan info.
					pdReasonCode.loadInfo(ui.getUniqueItemFixedInfo().getReasonCode());
				}
				
				// The outscan flag is set for scan types 2 and 22
				fromUniqueItemToScanInfo(ui, uisi, (scanType == 2 || scanType == 22));
				if (scanType == 43) {
					// Type 43 uses the generic mapping but never returns flags.
					uisi.setFlags(null);
				}
			}
			
			// Listed types always resolve internal and invoice business units. Type 11 does so
			// only when the pool item value is not 3 and OR pack contents are not allowed.
			if (IScanTypes.CHECK_INTERNAL_BUSINESSUNIT.contains(scanType) ||
				(scanType == 11 && uisi.getPoolItemValue() != 3 && !uisi.isProductORPackContentsAllowed())) {
				BusinessUnit intBU = null;
				BusinessUnit invBU = null;
				ArrayList buList = null;
				
				// Pool item without a related customer
				if (uisi.getPoolItemValue() == 1 && ui.getRelatedCustomer() == null) {
					// For a general pool item the list is ordered processing, internal, invoice,
					// and the processing business unit replaces the one from the item. Otherwise
					// the list holds only internal and invoice.
					buList = pdCustomerActivities.getAllBUForGeneralPoolItem(customerID, uisi.getProductID(), uisi.getBusinessUnitID());
						if (buList != null) {
							BusinessUnit procBu = (BusinessUnit)buList.get(0);
							uisi.setBusinessUnitID(procBu.getID());
							uisi.setProcessingBUCode(procBu.getCode());
							uisi.setProcessingBUDescription(procBu.getDescription());
							intBU = (BusinessUnit)buList.get(1);
							invBU = (BusinessUnit)buList.get(2);
						}
				} else {
					buList = pdCustomerActivities.getInternalAndInvBUForProduct(
							 uisi.getCustomerID(), uisi.getProductID(), uisi.getBusinessUnitID());
					if (buList != null) {
						intBU = (BusinessUnit)buList.get(0);
						invBU = (BusinessUnit)buList.get(1);
					}
				}

				if (intBU != null) {
					uisi.setInternalBUID(intBU.getID());
					uisi.setInternalBUCode(intBU.getCode());
					uisi.setInternalBUDescription(intBU.getDescription());
				} else {
					// Only types outside CHECK_INTERNAL_BUSINESSUNIT, reached here through the
					// type 11 condition, fall back to the session's business unit. Listed types
					// leave the internal fields unset when none is found.
					if (!IScanTypes.CHECK_INTERNAL_BUSINESSUNIT.contains(scanType)) {
						uisi.setInternalBUID(getSession().getCurrentBusinessUnit().getID());
						uisi.setInternalBUCode(getSession().getCurrentBusinessUnit().getCode());
						uisi.setInternalBUDescription(getSession().getCurrentBusinessUnit().getDescription());
					}
				}
				
				if (invBU != null) {
					uisi.setInvoiceBUID(invBU.getID());
					uisi.setInvoiceBUCode(invBU.getCode());
					uisi.setInvoiceBUDescription(invBU.getDescription());
				} else {
						if (!IScanTypes.CHECK_INTERNAL_BUSINESSUNIT.contains(scanType)) {
						uisi.setInvoiceBUID(getSession().getCurrentBusinessUnit().getID());
						uisi.setInvoiceBUCode(getSession().getCurrentBusinessUnit().getCode());
						uisi.setInvoiceBUDescription(getSession().getCurrentBusinessUnit().getDescription());
					}
				}
			}
			
			// Fills the processing code only when nothing set it yet and a business unit ID is
			// present. Types 1, 4 and the outscan types overwrite it further down from the item's
			// own business unit.
			if (uisi.getProcessingBUCode() == null && uisi.getBusinessUnitID() > 0) {
				BusinessUnit bb = pdBusinessUnit.getBusinessUnitCodeAndDesc(uisi.getBusinessUnitID());
				uisi.setProcessingBUCode(bb.getCode());
				uisi.setProcessingBUDescription(bb.getDescription());
			}

			uisi.setResidualValue(ui.getResidualValue());
			uisi.setResidualValueAmount(ui.getResidualValueAmount());
            uisi.setPrimaryID(IDCode);	
            
            // If the INSCANDISPLAYAREA setting cannot be read, the error is logged and 0 is used,
            // which shows the washing process.
            if (scanType == 1 || scanType == 4) {				
            	int settingInscanDisplayArea = 0;
            	try {
            		settingInscanDisplayArea = AppServer.getInstance().
            							getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "INSCANDISPLAYAREA");
            	} catch (Exception ex) {
            		ExceptionHandlerServer.handleWithLogOnly(ex, "Error SystemSetting changescandate");
            		settingInscanDisplayArea = 0;
            	}
            	if (settingInscanDisplayArea == 0) {		
	            	uisi.setSortingInfo(0);
	        		uisi.setSortInfoColor(ui.getWashingProcess().getColor());
	        		uisi.setSortingInfo1(ui.getWashingProcess().getCode());
	        		if (ui.getWashingProcess().getDescription(getSession().getCurrentLanguage()) != null) {
	        			uisi.setSortingInfo2(ui.getWashingProcess().getDescription(getSession().getCurrentLanguage()).getDescription());
	        		}
	        		uisi.setStoreActiveStockLocation(ui.getProduct().isStoreActiveStockLocation());
            	} else {
            		// In scan mode 2 only the washing colour is shown. Otherwise non-pool items
            		// show locker bank and locker, and everything else gets empty strings.
            		if (scanMode == 2) {
            			uisi.setSortInfoColor(ui.getWashingProcess().getColor());
            		} else {
		            	if (ui instanceof UniqueItemNonPool && ((UniqueItemNonPool)ui).getWearerEmployment().getLocker() != null) {
		            		uisi.setSortingInfo1(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getBank());
		            		uisi.setSortingInfo2(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getLocker());	
		            		uisi.setLockerID(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getID());
		            	} else {
		            		uisi.setSortingInfo1("");
		            		uisi.setSortingInfo2("");
		            	}
            		}
            	}
        		// The finishing method may arrive without its code, so its details are loaded on
        		// demand before being copied.
        		if (ui.getFinishingMethod() != null) {
        			if (ui.getFinishingMethod().getCode() == null) {
        				pdFinishingMethod.loadInfo(ui.getFinishingMethod());
        			}
        			uisi.setFinishingMethodCode(ui.getFinishingMethod().getCode());
        			if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
        				uisi.setFinishingMethodDescr(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
        			} else {
        				uisi.setFinishingMethodDescr("");
        			}
        		}
        		uisi.setProcessingBUCode(ui.getBusinessUnit().getCode());
        		uisi.setProcessingBUDescription(ui.getBusinessUnit().getDescription());

        		// show image viewer
        		if (isUseImageViewer()) {
        			uisi.setNumberOfImages(pdUniqueItemImage.getNumberOfImages(ui.getID()));
        		}
            	uisi.setStatusID(ui.getStatus().getID());
            	uisi.setStatusDescription(ui.getStatus().getDescription());
            	
           } else if (scanType == 2 || scanType == 22 || scanType == 39 || scanType == 50  
        	 || scanType == 52 || scanType == 5) {
        		uisi.setLastOutscanDate(ui.getLastOutScanDate());
        		if (ui.getFinishingMethod() != null && ui.getFinishingMethod().getCode() == null) {
        			pdFinishingMethod.loadInfo(ui.getFinishingMethod());
                }
        		uisi.setFinishingMethodCode(ui.getFinishingMethod().getCode());
            	if (ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()) != null) {
            		uisi.setFinishingMethodDescr(ui.getFinishingMethod().getDescription(getSession().getCurrentLanguage()).getDescription());
            	} else {
                	uisi.setFinishingMethodDescr("");
            	}
            	// Type 52 sorts and finds its transport article through the pool routines, which
            	// also take the customer and distribution point.
            	if (scanType == 52) {
            		setOutscanPoolSortingInfo(ui, uisi, getSession().getCurrentBusinessUnit().getID(), customerID, distributionPointID);
            	} else {
                	setSortingInfo(ui, uisi, getSession().getCurrentBusinessUnit().getID());
            	}
            	TransportArticle ta = null;
            	if (scanType == 52) {
            		ta = pdStandardDelivery.getTransportArticleForOutscanPool(ui.getID());
            	} else {
            		ta = pdStandardDelivery.getTransportArticleForOutscanScreen(ui.getID());
            	}
            	if (ta != null) {
            		uisi.setMatLabel(ta.getCode());
            		uisi.setTransportArticleDesc(ta.getDescription(getSession().getCurrentLanguage()).getDescription());
            	}
            	uisi.setExpirationDays(ui.getExpirationDays());
            	if (ui.getSizeDefinition() != null && ui.getSizeDefinition().getCode() == null) {
            		pdSizeDefinition.loadInfo(ui.getSizeDefinition());
            	}
            	if (ui.getSizeDefinition() != null) {
            		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
            		if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
            			uisi.setSizeDescription(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
            		}
            	}
            	if (ui instanceof UniqueItemNonPool && ((UniqueItemNonPool)ui).getWearerEmployment() != null &&
            		((UniqueItemNonPool)ui).getWearerEmployment().getLocker() != null ) {
            		uisi.setBankCrSticker(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getBank());
            		uisi.setLockerCrSticker(((UniqueItemNonPool)ui).getWearerEmployment().getLocker().getLocker());
            	}
            	uisi.setProcessingBUCode(ui.getBusinessUnit().getCode());
            	uisi.setProcessingBUDescription(ui.getBusinessUnit().getDescription());
        	} 

        	// For type 14 several fields carry other data. Department description holds the size
        	// code, colour holds the size width, sorting system string holds the size length, out
        	// route ID holds the size definition ID and out route number holds the driving day ID.
        	if (scanType == 14) {
        	   	if (ui.getRelatedCustomer() != null) {
        			ui.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(ui.getRelatedCustomer().getID()));
        	   		uisi.setCustomerNumber(ui.getRelatedCustomer().getNumber());
        	   		uisi.setCustomerName(ui.getRelatedCustomer().getName());
        	   	}
        	   	uisi.setSortingInfo1("");
        	   	uisi.setSortingInfo2("");
        	   	// Sorting info comes from the current delivery scheme and stays empty when there
        	   	// is none.
        	   	if (currentSdl != null && currentSdl.getDeliveryScheme() != null) {
        	   		uisi.setSortingInfo1(currentSdl.getDeliveryScheme().getCode());
        	   		if (currentSdl.getDeliveryScheme().getDescription(getSession().getCurrentLanguage()) != null){
	        	   		uisi.setSortingInfo2(currentSdl.getDeliveryScheme().getDescription(getSession().getCurrentLanguage()).getDescription());
        	   		}
        	   	}
        	   	uisi.setDepartmentDescription(ui.getSizeDefinition().getCode());
        	   	if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
        	   		uisi.setWearerConsDescription(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
        	   	} else {
        	   		uisi.setWearerConsDescription("");
        	   	}
        	   	uisi.setSortInfoColor(ui.getSizeDefinition().getWidth());
        	   	uisi.setSortingsystemString(ui.getSizeDefinition().getLength());
        	   	if (ui.getUniqueItemRoute() != null && ui.getUniqueItemRoute().getLastInRoute() != null) {
        	   		uisi.setOutRouteNumber((int)ui.getUniqueItemRoute().getLastInRoute().getDrivingDay().getID());
        	   	} else {
        	   		uisi.setOutRouteNumber(0);
        	   	}
        	   	uisi.setOutRouteID(ui.getSizeDefinition().getID());
            }
        	

           	if (scanType == 15 && companyName.equals(CustomerCode.HUE.getCode())) {
           		uisi.setMatLabel(getMatLabel(ui));
	       	}
           	if (scanType == 27) {
           		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
           		uisi.setOutRouteDate(pdUniqueORPack.getORAssemblyDate(ui.getID()));
           	}
           	
           	// Product weight for batch inscan
           	if (scanType == 1 && (useBatchInscan || hasGarmentBatchSort) && getInscanMaxBatchWeight() > 0) {
           		double weight = pdProductSize.getWeightOfProductSize(ui.getProduct().getID(), ui.getSizeDefinition().getID());
           		if (weight == 0) {
           			weight = ui.getProduct().getTheoreticalWeight();
           		}
           		uisi.setProductWeight(weight);
           	}
           	
           	// For sterilization, get soil weight
	       	if (scanType == 52 && ui.getPoolItem() == 1 || 
           		(scanType == 1 || scanType == 2) && scanMode == 5) {
           		// The weight falls back from soil weight to product-size weight to theoretical
           		// weight, each tried only when the previous one is 0. For example, soil 0 and size
           		// 0.35 gives 0.35. This can overwrite the batch inscan weight set above.
           		double weight = pdProductListPerCustomer.
           				getSoilWeight(ui.getCustomer().getID(), ui.getProduct().getID(), 
           						ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID());
           		
           		// If no soil weight, get the product size weight and then the theoretical weight
           		if (weight == 0) {
               		weight = pdProductSize.getWeightOfProductSize(ui.getProduct().getID(), ui.getSizeDefinition().getID());
               	}
           		if (weight == 0) {
           			weight = ui.getProduct().getTheoreticalWeight();
           		}

           		uisi.setProductWeight(weight);
           		if (scanType == 1) {
           			// Sterilisation is flagged only on inscan, and only when it is required and a
           			// subcontractor treatment exists.
           			uisi.setSterilisationNeeded(ui.getPlpc().isSterilisationRequired() && 
           										ui.getPlpc().getTreatmentPerSubcontractor() != null);	
           		}
           	}
           	
           	// The size code is filled here only when an earlier branch left it as exactly "". A
           	// null sticker code does not trigger this.
           	if (ui.getSizeDefinition() != null && ui.getSizeDefinition().getCode() == null && "".equals(uisi.getSizeCodeCrSticker())) {
           		pdSizeDefinition.loadInfo(ui.getSizeDefinition());
           	}
           	if (ui.getSizeDefinition() != null && "".equals(uisi.getSizeCodeCrSticker())) {
           		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
           		if (ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()) != null) {
           			uisi.setSizeDescription(ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage()).getDescription());
           		}
           	}
           	if (scanType == 39 || scanType == 50) {
           		if (ui.getUniqueItemRoute().getPlannedOutRoute() != null) {
	           		uisi.setPlannedOutRouteColor(ui.getUniqueItemRoute().getPlannedOutRoute().getColor());
	           		if (ui.getUniqueItemRoute().getPlannedOutRoute().getDepot() != null) {
	           			uisi.setDepotCode(ui.getUniqueItemRoute().getPlannedOutRoute().getDepot().getCode());
	           			uisi.setDepotDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDepot().getDescription());
	           		}
           		}
           		DescriptionObject desc = ui.getProduct().getColor().getDescription(getSession().getCurrentLanguage());
           		if (desc != null) {
	           		uisi.setProductColor(desc.getDescription());
           		}
           		// Types 39 and 50 expect a UniqueItemPool. Any other subtype throws
           		// ClassCastException, which ends in the generic handler below.
           		uisi.setActiveStockDeliveryID(((UniqueItemPool)ui).getActiveStockDeliveryID());
        	   	if (ui.getUniqueItemRoute().getPlannedOutRouteControl() != null) {
        	   		uisi.setPlannedOutRouteControlID( ui.getUniqueItemRoute().getPlannedOutRouteControl().getID());    
        	    }

        	   	if (ui.getUniqueItemRoute().getPlannedOutDate() != null) {
        	   		// ABS day numbering is converted to the Java day-of-week before it is used as
        	   		// an index into dayDesc.
        	   		int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
        	   		dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);
        	   		uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);
        	   	}
        	   	
        	   	uisi.setRemarkForPackingInstructions(ui.getRemarkForRepairPointer());
        	   	// Clears the batch number on the item only after everything needed from it has
        	   	// been copied.
        	   	ui.setBatchNumber(null);
        	}
        	
        	// The stay is reloaded from its ID into a new object, and its description is empty
        	// when none exists for the current language.
        	Stay stay = new Stay(ui.getStay().getID());
        	uisi.setStayID(stay.getID());
        	pdStay.load(stay);
        	uisi.setStayNr(stay.getStayNr());
        	DescriptionObject dObj = stay.getDescription(getSession().getCurrentLanguage());
        	uisi.setStayDescription(dObj == null ? "" : dObj.getDescription());
           	
            return uisi;
		} catch (ScanException se) {
			throw se;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}


	/**
	 * Copies display data from the item into the scan info. Non-pool items take the customer,
	 * wearer and delivery point through the wearer employment. Pool items take them through the
	 * distribution point.
	 */
	private void fromUniqueItemToTemporaryAssignPoolGarments(UniqueItem ui, UniqueItemScanInfo uisi) throws ServerArchipelException {
		uisi.setId(ui.getID());
		DeliveryPoint dp = null;
		if (ui instanceof UniqueItemNonPool) {
			if (ui.getCustomer() != null) {
				uisi.setCustomerID(ui.getCustomer().getID());
				uisi.setCustomerNumber(ui.getCustomer().getNumber());
				uisi.setCustomerName(ui.getCustomer().getName());
			}
			if (((UniqueItemNonPool) ui).getWearerEmployment() != null &&
				((UniqueItemNonPool) ui).getWearerEmployment().getWearer() != null) {
				uisi.setWearerNumber(((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getWearerNumber());
				uisi.setWearerFullName(((UniqueItemNonPool) ui).getWearerEmployment().getWearer().getFullName());
			}
			dp = pdDeliveryPoint.getDeliveryPointForWearerEmployment(((UniqueItemNonPool) ui).getWearerEmployment().getID());
		}
		else {
			Customer cust = null;
			try {
				if (((UniqueItemPool) ui).getDistributionPoint() != null) {
					((UniqueItemPool) ui).setDistributionPoint(pdDistributionPoint.getDistributionPointInfo(((UniqueItemPool) ui).getDistributionPoint().getID()));
					cust = ((UniqueItemPool) ui).getDistributionPoint().getDepartment().getCustomer();
				}
				else if (((UniqueItemPool) ui).getLastDistributionPoint() != null) {
					((UniqueItemPool) ui).setDistributionPoint(pdDistributionPoint.getDistributionPointInfo(((UniqueItemPool) ui).getLastDistributionPoint().getID()));
					cust = ((UniqueItemPool) ui).getDistributionPoint().getDepartment().getCustomer();
				}
			}
			catch (Exception ex) {
				// A failed distribution-point load goes to the handler. Processing then continues
				// with whatever customer was resolved.
				ExceptionHandlerServer.handle(ex);
			}
			// Uses the distribution point as reloaded above. It stays unset when the item has
			// neither a current nor a last one.
			if (((UniqueItemPool) ui).getDistributionPoint() != null) {
				dp = pdDeliveryPoint.getDeliveryPointForDistribPoint(((UniqueItemPool) ui).getDistributionPoint().getID());
			}
			uisi.setPoolItem(true);
			if (cust != null) {
				uisi.setCustomerName(cust.getName());
				uisi.setCustomerNumber(cust.getNumber());
				uisi.setCustomerID(cust.getID());
			}
		}
		DescriptionObject dObj = null;
		if (dp != null) {
			uisi.setDeliveryPointCode(dp.getCode());
			uisi.setDeliveryPointDescription(dp.getDescription());
		}
		if (ui.getProduct() != null) {
			uisi.setProductID(ui.getProduct().getID());
			uisi.setProductCode(ui.getProduct().getCode());
			dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
			// Empty description when none exists for the session language.
			uisi.setProductDescription(dObj == null ? "" : dObj.getDescription());
			// -1 marks a product without an image.
			uisi.setImageID(ui.getProduct().getImage() == null ? -1 : ui.getProduct().getImage().getID());
		}
		if (ui.getSizeDefinition() != null) {
			uisi.setSizeID(ui.getSizeDefinition().getID());
			uisi.setSizeDefinitionCode(ui.getSizeDefinition().getCode());
			dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
			uisi.setSizeDefinitionDescr(dObj == null ? "" : dObj.getDescription());
		}
		uisi.setFlags(ui.getAllUniqueItemFlags());
	}

	/**
	 * Defaults: no pick list (-1).
	 */
	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scantype) throws ServerArchipelException,ScanException {
		return getUniqueItemForScan(IDCode, businessUnitID, scantype, -1);
	}

	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scantype, long pickListID) throws ServerArchipelException,ScanException {
		return getUniqueItemForScan(IDCode, businessUnitID, scantype, pickListID, null);
	}

	/**
	 * Defaults: no substitute mode, and -1 for pool delivery point, clean room batch and delivery
	 * load.
	 */
	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scantype, long pickListID, ArrayList routeControls) throws ServerArchipelException,ScanException {
		return getUniqueItemForScan(IDCode, businessUnitID, scantype, pickListID, routeControls, false, -1, -1, -1);
	}

	/**
	 * Dispatches on scan type to its own lookup and checks. Then the item is refused if it sits in
	 * a pack whose status is not valid. Only then is it registered as a current item.
	 */
	public UniqueItem getUniqueItemForScan(String IDCode, long businessUnitID, int scantype, long pickListID, ArrayList routeControls, boolean isSubstituteMode, long dpForPool, long cleanRoomBatchId, long deliveryLoadID) throws ServerArchipelException,ScanException {
		UniqueItem ui = null;
		try {
			// Each scan type has its own lookup and validation procedure
			switch (scantype) {
				case 1:
					ui = getUniqueItemForInScan(businessUnitID, IDCode
							, null, null, false, null, dpForPool, cleanRoomBatchId);
			        break;
			    case 2:
					ui = getUniqueItemForOutScan(businessUnitID, IDCode, deliveryLoadID);
			        break;
			    case 3:
			        ui = getUniqueItemForRepairScan(businessUnitID, IDCode);
			        break;
			    case 4:
					ui = getUniqueItemForRewashScan(businessUnitID, IDCode);
			        break;
			    case 5:
					ui = getUniqueItemForLateScan(businessUnitID, IDCode);
			        break;
			    case 6:
					ui = getUniqueItemForCheckPointScan(businessUnitID, IDCode);
			        break;
			    case 10:
					ui = getUniqueItemForRepairPointer(businessUnitID, IDCode);
			        break;
			    case 12:
					ui = getUniqueItemForPutFlag(businessUnitID, IDCode);
			        break;
			    case 14:
					ui = getUniqueItemForStorageScan(businessUnitID, IDCode);
			        break;
			    case 15:
					ui = getUniqueItemForActiveStockOutScan(businessUnitID, IDCode);
			        break;
			    case 16:
					ui = getUniqueItemForOutScanPerRoute(businessUnitID, IDCode);
			        break;
			    case 17:
					ui = getUniqueItemForUniqueBundles(businessUnitID, IDCode);
			        break;
			    case 18:
					ui = getUniqueItemForDepositStockScan(businessUnitID, IDCode);
			        break;
			    case 22:
					ui = getUniqueItemForOutScan(businessUnitID, IDCode, null, null, false, -1);
			        break;
			    case 23:
					ui = getUniqueItemForMoveGarment(businessUnitID, IDCode);
			        break;
			    case 24:
					ui = getUniqueItemForPickingScan(businessUnitID, IDCode, pickListID);
			        break;
			    case 25:
					ui = getUniqueItemForTreatmentScan(businessUnitID, IDCode);
			        break;
			    case 26:
					ui = getUniqueItemAssignChipScan(businessUnitID, IDCode);
			        break;
			    case 27:
			    	ui = getUniqueItemForORPackScan(businessUnitID, IDCode);
			    	break;
			    case 28:
			    case 29:
				case 31:
				case 32:
					// Four scan types share the assemble-pack lookup.
					ui = getUniqueItemForAssembleORPackScan(businessUnitID, IDCode);
			    	break;
			    case 30:
			    	ui = getUniqueItemForQuickAssembleORPackScanFirst(businessUnitID, IDCode);
			    	break;
			    case 33:
			    	ui = getUniqueItemForIssueBagContents(businessUnitID, IDCode);
			    	break;
			    case 39:
			    	ui = getUniqueItemForOutScanBulkPutUpByRoute(businessUnitID, IDCode, routeControls, isSubstituteMode);
			    	break;
			    case 40:
			    	ui = getUniqueItemForFullLoad(IDCode);
			    	break;
			    case 41:
			    	ui = getUniqueItemForCGPSoilReceivingScan(businessUnitID, IDCode);
			    	break;
			    case 42:
			    	ui = getUniqueItemForCGPCleanSortScan(businessUnitID, IDCode);
			    	break;
			    case 43:
			    	ui = getUniqueItemForOutScan(businessUnitID, IDCode);
			    	break;
			    case 44:
			    	ui = getUniqueItemForPoolOutScan(businessUnitID, IDCode);
			    	break;
			    case 45:
			    	ui = getUniqueItemForOutScan(businessUnitID, IDCode);
			    	break;
			    case 46:
			    	ui = getUniqueItemForPoolOutScan(businessUnitID, IDCode);
			    	break;
			    case 48:
			    	ui = getUniqueItemForCRBLORPackScan(businessUnitID, IDCode);
			    	break;
			    case 49:
			    	ui = getUniqueItemForTSORPackScan(businessUnitID, IDCode);
			    	break;
			    case 50:
					ui = getUniqueItemForOutScanBulkPutUpByRoute(businessUnitID, IDCode, routeControls, isSubstituteMode, true);
					break;
			    case 54:
			    	ui = getUniqueItemForOutscanDeliveryLot(businessUnitID, IDCode);
					break;
			    case 55:
			    	ui = getUniqueItemForTemporaryAssignPoolGarments(businessUnitID, IDCode, deliveryLoadID);
					break;
			    default: 
			    	throw new IllegalArgumentException("Scan Type " + scantype + " not known !!!");
			}
			
	        if (!isValidStatusPackContainingScannedItem(ui, IDCode)) {
	        	throw scanExceptionScannedContainingUIPackStatus;
	        }
			
			addUI(ui);
	        return ui;
		}
		catch (ScanException e) {
			ScanException se = e;
			if (se != scanExceptionScannedContainingUIPackStatus && !isValidStatusPackContainingScannedItem(ui, IDCode)) {
	        	se = scanExceptionScannedContainingUIPackStatus; 
			}
			if (getCurrentUniqueItem(IDCode) != null) {
				removeUI(getCurrentUniqueItem(IDCode).getID());
			}
			throw se; 
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing. That
		// includes an unknown scan type from the default branch.
		return null;
	}

	/**
	 * Accepts a pool item, or a personal item with a pool-wearer dummy. The status must match code
	 * "20", and the item must still be needed on the delivery load.
	 */
	private UniqueItem getUniqueItemForTemporaryAssignPoolGarments(long businessUnitID, String iDCode, long deliveryLoadID) throws ServerArchipelException, ScanException {
		UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(businessUnitID, iDCode);
		
		pdSizeDefinition.loadInfo(ui.getSizeDefinition());
		
		if (ui.getPoolItem() != 1 && ! pdUniqueItem.existsDummyForPoolWearer(ui.getID())) {
			throw new ScanException(res.getString("msgNotPoolItem"));
		}
		
		pdStatus.loadInfo(ui.getStatus());
		// The item's status code is formatted into the message pattern as argument {0}.
		if (!ui.getStatus().equals(getStatus("20"))) {
			String test = res.getString("msgItemNotInCirc");
			MessageFormat messageFormat = new MessageFormat("");
			messageFormat.applyPattern(test);
			throw new ScanException(messageFormat.format(new String[] { String.valueOf(ui.getStatus().getCode()) }));
		}
		
		// The already-assigned and recent-outscan checks apply only when the plant has
		// GUARANTEEDMINIMUMDELIVERY or this workstation has outscan pool items set to 0.
		if (AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "GUARANTEEDMINIMUMDELIVERY") ||
			getSession().getWorkstation().getOutscanPoolItems() == 0) {
			if (pdWearerTempAssignment.alreadyAssigned(ui.getID())) {
				ScanException scanException = null;
				// A duplicate on the same delivery load carries customer, product and size with
				// the exception, so the sort position can be shown. Any other earlier assignment
				// gets a plain message.
				if (deliveryLoadID > 0 && pdDeliveryLoadDetailScan.isItemAlreadyScannedOnDeliveryLot(ui.getID(), deliveryLoadID)) {
					scanException = new ScanException(res.getString("msgItemAlreadyScannedForCurrentDeliveryLoad"));
					scanException.setShouldShowSortPosition(true);
					
					UniqueItemScanInfo uisi = new UniqueItemScanInfo(); 
					Customer customer = pdUniqueItem.getCustomerForTemporaryAssignPoolGarment(ui.getID());
					if (customer != null) {
						uisi.setCustomerID(customer.getID());
						uisi.setCustomerName(customer.getName());
						uisi.setCustomerNumber(customer.getNumber());
					}
					uisi.setProductID(ui.getProduct().getID());
					uisi.setSizeID(ui.getSizeDefinition().getID());
					scanException.setUiScanInfo(uisi);
				}
				else {
					scanException = new ScanException(res.getString("msgAlreadyAssigned"));
				}
				throw scanException;
			}
	
			int outscanAllowHourInterval = getOutscanAllowHourInterval();
			// Rejects an item outscanned more recently than the configured interval. Example: with
			// a 12 hour interval, an item last outscanned 5 hours ago is refused and one from 13
			// hours ago passes.
			if (ui.getLastOutScanDate() != null && ABSUtil.getNoHoursInBetween(ui.getLastOutScanDate(), new Date()) < outscanAllowHourInterval) {
				ScanException scanException = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
				if (deliveryLoadID > 0 && pdDeliveryLoadDetailScan.isItemAlreadyScannedOnDeliveryLot(ui.getID(), deliveryLoadID)) {
					scanException.setShouldShowSortPosition(true);
				}
				throw scanException;
			}
		}
				
		// These checks run after the status and assignment checks, in this order. The first
		// failure decides the message.
		checkIfIsInBundle(ui);	
		
		checkMaximumNrOfWashes(ui);
		
		checkIfIsRelatedToDifferentCustomer(deliveryLoadID, ui);
		
		if (pdDeliveryLoad.isAllQuantityDelivered(deliveryLoadID, ui.getID())) {
			throw new ScanException(res.getString("msgProductNotRequired"));
		}
		
		return ui;
	}

	/**
	 * Only for non-pool items. With UNIQUEBUNDLES active, an item in a bundle with ID above 0 is
	 * refused until that bundle has an outscan date.
	 */
	private void checkIfIsInBundle(UniqueItem ui) throws ServerArchipelException, ScanException {
		if (ui instanceof UniqueItemNonPool) {
			pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) ui).getWearerEmployment());
			
			if (AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "UNIQUEBUNDLES") &&
					ui.getUniqueBundle() != null && ui.getUniqueBundle().getID() > 0) {
				pdUniqueBundle.loadInfo(ui.getUniqueBundle());
				if (ui.getUniqueBundle().getOutscanDate() == null) {
					String test = res.getString("msgItemBundle");
					MessageFormat messageFormat = new MessageFormat("");
					messageFormat.applyPattern(test);
					throw new ScanException(messageFormat.format(new String[] { String.valueOf(ui.getUniqueBundle().getID()) }));
				}
			}
		}
	}

	/**
	 * Applies only when USETREATMENTCHECK is 0 and washes are counted at "O".
	 */
	private void checkMaximumNrOfWashes(UniqueItem ui) throws ServerArchipelException, ScanException {
		if (AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "USETREATMENTCHECK") == 0) {
			if ("O".equals(AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "COUNTWASHESAT"))) {
				int maxWashes = getMaxWashes(ui, null);
				// A limit of 0 or less means no limit. The scan would add one wash: with max 50,
				// an item at 50 washes is refused and one at 49 is accepted.
				if (maxWashes > 0 && maxWashes < ui.getWashesTotal() + 1) {
					throw new ScanException(res.getString("msgScan_not_accepted1"));
				}
			}
		}
	}

	/**
	 * Skipped without a delivery load or a related customer. Otherwise the related customer must
	 * be the load's customer, or the one account chosen by customerRelated: 2 debtor, 3 master, 4
	 * common, 5 other.
	 */
	private void checkIfIsRelatedToDifferentCustomer(long deliveryLoadID, UniqueItem ui) throws ServerArchipelException, ScanException {
		if (deliveryLoadID > 0 && ui.getRelatedCustomer() != null) {
			DeliveryLoad dl = pdDeliveryLoad.getDeliveryLoadCustomerDetails(deliveryLoadID);
			
			boolean relatedToCustomer = ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getID();
			boolean relatedToDebtor = dl.getDeliveryPoint().getCustomer().getCustomerRelated() == 2 && ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getDebtor().getID();
			boolean relatedToMaster = dl.getDeliveryPoint().getCustomer().getCustomerRelated() == 3 && ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getMasterAccount().getID();
			boolean relatedToCommonCust = dl.getDeliveryPoint().getCustomer().getCustomerRelated() == 4 && ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getCommonCustomer().getID();
			boolean relatedToOtherCust = dl.getDeliveryPoint().getCustomer().getCustomerRelated() == 5	&& ui.getRelatedCustomer().getID() == dl.getDeliveryPoint().getCustomer().getOtherCustomer().getID();
			
			if (!relatedToCustomer && !relatedToDebtor && !relatedToMaster && !relatedToCommonCust && !relatedToOtherCust) {
				throw new ScanException(res.getString("msgScan_not_accepted_VD"));
			}
		}
	}

	/**
	 * Only personal garments (pool flag 2 without a pool-wearer dummy) are accepted. They need an
	 * open lot for lotDeliveryDate, the wearer's delivery point and the wearer inventory.
	 */
	private UniqueItem getUniqueItemForOutscanDeliveryLot(long businessUnitID, String iDCode) throws ServerArchipelException, ScanException {
		UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(businessUnitID, iDCode);
		if (ui.getPoolItem() == 2 && ! pdUniqueItem.existsDummyForPoolWearer(ui.getID())) {
			UniqueItemNonPool uinp = (UniqueItemNonPool)ui;
			pdUniqueItemNonPool.loadInfo(uinp);
	        pdWearerEmployment.loadInfo(uinp.getWearerEmployment());
	        
	        if(!pdDeliveryLoad.existsOpenLot(ABSUtil.fromDateToLong(lotDeliveryDate), pdDeliveryPoint.getDeliveryPointForWearerEmployment(uinp.getWearerEmployment().getID()).getID(), ((UniqueItemNonPool)ui).getWearerInventory().getID())){
	        	throw new ScanException(res.getString("msgNoOpenLot"));
	        }
		}
		else {
			throw new ScanException(res.getString("msgNotPersonalizedGarment"));
		}
		
		return ui;
	}

	/**
	 * Uses the scanned item's ID. If the lookup produced no item, it uses the item registered for
	 * the code, else -1. Any error here is only logged and counts as invalid, so the scan is then
	 * refused with the pack-status exception.
	 */
	private boolean isValidStatusPackContainingScannedItem(UniqueItem scannedUI, String IDCode) {
		try {
			return pdUniqueORPack.validateUIStatusIfUIIsPackContent(scannedUI == null ? (getCurrentUniqueItem(IDCode) != null ? getCurrentUniqueItem(IDCode).getID() : -1) : scannedUI.getID());
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
		}
		return false;
	}

	protected UniqueItem getUniqueItemForQuickAssembleORPackScanFirst(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
	    // Get the uniqueitem
	    UniqueItem uniqueItem = getUniqueItemForAssembleORPackScan(businessUnitID, IDCode);

	    // Perform the quick scan check. If it succeeds, continue.
	    SelectionCriteria sc = new SelectionCriteria();
	    sc.addCondition("productID", 1, uniqueItem.getProduct().getID(), 9);
	    sc.addCondition("uniqueItemID", 1, uniqueItem.getID(), 9);
	    ArrayList contents = pdPackContents.getCollectionForAssembleOrPack(sc);
	    if (contents != null && contents.size() > 0) {
	        Iterator it = contents.iterator();
	        while (it.hasNext()) {
	            PackContents pc = (PackContents)it.next();
	            // A quick assemble is refused when any content is uniquely coded or needs a lot
	            // number.
	            if ((pc.isUniquelyCoded() || pc.getProduct().isLotNumberRequired())) {
	                throw new ServerArchipelException(
	                        res.getString("msgUniqueContentsOrLotNumber"),
	                        res.getString("msgUniqueContentsOrLotNumber")
	                );
	            }
	        }
	    }

	    // Everything's fine. We return the assembled/disassembled uniqueitem.
	    return uniqueItem;
	}

	protected UniqueItem getUniqueItemForAssembleORPackScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
	    UniqueItem uniqueItem = null;
	    uniqueItem = getUniqueItemByIDCodeCheckForORPack(businessUnitID, IDCode, false, false, false);

	    // Loads the product so callers can read its details. Quick assemble uses its ID.
	    pdProduct.loadInfo(uniqueItem.getProduct());
	    return uniqueItem;
	}


	/**
	 * @param IDCode
	 * @return the UniqueItem of type pool/non pool corresponding to the IDCode
	 * @throws ServerArchipelException
	 * @throws ScanException, in the following cases:<br>
	 * - if corresponding unique item does not have status code 20 or 30<br>
	 * - if the item already has a different primary ID for the configured mode<br>
	 */
	protected UniqueItem getUniqueItemAssignChipScan (long businessUnitID, String IDCode) throws ServerArchipelException, ScanException  
	{
		UniqueItem uniqueItem = null; 
		uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		pdStatus.loadInfo (uniqueItem.getStatus());
		// Only status codes 20 and 30 may be assigned a chip; anything else is rejected.
		if (!uniqueItem.getStatus().getCode().equals("20") && !uniqueItem.getStatus().getCode().equals("30"))
		{
			String statusDesc = uniqueItem.getStatus().getCode();

			// Falls back to the raw status code when there is no description in the session
			// language.
			if(uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()) != null 
					&& uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription() != null){
				statusDesc =uniqueItem.getStatus().getDescription(getSession().getCurrentLanguage()).getDescription(); 
			}
			throw new ScanException (res.getString("msgStatusIs") +" "+ statusDesc);
		}
		
		// Stays 0 if the mode lookup throws and the handler returns, which disables the primary-ID
		// check below.
		int mode = 0;
		try {
			mode = pdUniqueIdConfiguration.getModeForAssignChipScan(getSession().getCurrentBusinessUnit().getID(), 1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		
		// && binds tighter than ||. In mode 1 the item must already have a secondary ID equal to
		// its primary ID. In mode 2 only a secondary ID that is present and different is rejected.
		// Any other mode, including 0, skips the check.
		if(mode == 1 && (uniqueItem.getSecondaryID()==null || !uniqueItem.getPrimaryID().equals(uniqueItem.getSecondaryID())) ||
				mode == 2 && uniqueItem.getSecondaryID() != null && !uniqueItem.getPrimaryID().equals(uniqueItem.getSecondaryID())) 
			throw new ScanException (res.getString("msgAlreadyHaveDifferentPrimaryID"));
		
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		
		if (uif.getIssuedByWorkOrder() != null)
			pdWorkOrder.loadInfo (uif.getIssuedByWorkOrder());
		uniqueItem.setUniqueItemFixedInfo(uif);
		
		// Any item that is not non-pool is cast to UniqueItemPool. Its own distribution point
		// takes precedence over the last one.
		if (uniqueItem instanceof UniqueItemNonPool)
			pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
		else if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null)
			pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
		else if (uniqueItem.getLastDistributionPoint() != null) {
			pdDistributionPoint.loadRelatedInfo(uniqueItem.getLastDistributionPoint());
		}
		
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
		pdStay.loadInfo(uniqueItem.getStay());

		addUI(uniqueItem);
		return uniqueItem;
	}

	/**
	 * Retrieves the outstanding DeliveryScan objects for the given route control
	 * and sets the right route control for them.
	 * @param rc: RouteControl object
	 * @throws ServerArchipelException
	 */
	public void relinkOutStandingDelScans(RouteControl rc) throws ServerArchipelException {
		try {
			ArrayList scans = pdDeliveryScan.getOutstandingRecordsForRouteControl(rc.getID());
			if (scans == null || scans.size() == 0) return;
			Iterator it = scans.iterator();
			DeliveryScan ds = null;
			long prevCustID = -1;
			java.sql.Date date = new java.sql.Date (System.currentTimeMillis());
			Route lastInRoute = null;
			java.sql.Date lastInDate = null;
			RouteStop routeStop = null;
			ArrayList routeStops = null;
			ArrayList allRouteStops = null;
			long prevDipID = -1;
			UniqueItem uniqueItem = null;
			ArrayList garmDelDays = null;
			ArrayList linenDelDays = null;
			ArrayList outRouteControls = null;
			ProductListPerCustomer plpc = null;
			while(it.hasNext()) {
				ds = (DeliveryScan)it.next();
				// Customer data is reloaded only when the customer changes, so runs of scans for
				// one customer share one load. lastInRoute, lastInDate and routeStop are refreshed
				// only when the first scan of a new customer has no route stop. Otherwise the
				// earlier values carry over.
				if ((prevCustID == -1) || (prevCustID != ds.getCustomerLink().getID())) {
					garmDelDays = pdCustomer.getAllDeliveryDays (ds.getCustomerLink().getID(), 2);
					linenDelDays = pdCustomer.getAllDeliveryDays (ds.getCustomerLink().getID(), 1);
					routeStops = pdRouteStop.getRouteStopForCustomerForGarments (ds.getCustomerLink().getID(), -2);
					if(ds.getRouteStop() == null){
						ArrayList al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(ds.getCustomerLink().getID(), date, ds.getProductLink().getProduct().getTypeOfMerchandise(), ds.getDeliveryPointLink().getID());
						lastInRoute = (Route)al.get(0);
						lastInDate = (java.sql.Date) al.get(1);
						routeStop =(RouteStop)al.get(2);
					}
					prevCustID = ds.getCustomerLink().getID();
				}
				if ((prevDipID == -1) || (prevDipID != ds.getDeliveryPointLink().getID())) {
					allRouteStops = pdRouteStop.getRouteStopForCustomerForGarments (ds.getCustomerLink().getID(), ds.getDeliveryPointLink().getID());
					allRouteStops.addAll(routeStops);
					prevDipID = ds.getDeliveryPointLink().getID();
				}
				
				// Every scan is loaded as non-pool. The pool-item check below skips all items
				// whose value is not 2, so only those reach the UniqueItemNonPool casts, and
				// skipped scans are not updated.
				uniqueItem = new UniqueItemNonPool(ds.getUniqueItemLink().getID());
				pdUniqueItem.loadInfo(uniqueItem);
				if(uniqueItem.getBusinessUnit() != null){
					long plantID = 	pdBusinessUnit.getPlantIdForBusinessUnitId(uniqueItem.getBusinessUnit().getID());
					uniqueItem.getBusinessUnit().setPlant(new Plant(plantID));
				}
				if (uniqueItem.getPoolItem() != 2)
					continue;
			
				UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
				pdUniqueItemFixedInfo.loadInfo(uif);
				uniqueItem.setUniqueItemFixedInfo(uif);
				
				UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());	
				try {
					pdUniqueItemRoute.loadInfo(uir, false);
					// Scans without a route stop take the customer's last-in route and date. Scans
					// with one take the route of their own route control and the driving date of
					// rc.
					if(ds.getRouteStop() == null){
						uir.setLastInRoute(lastInRoute);
						uir.setLastInDate(lastInDate);
					}else {
						uir.setLastInRoute(ds.getRouteControl().getRoute());
						uir.setLastInDate(rc.getDrivingDate());
					}
					uniqueItem.setUniqueItemRoute(uir);
					if (uir.getLastInRoute() != null )
						pdRoute.loadInfo(uir.getLastInRoute());
				} catch(Exception e2) {
					// A failed route load clears the route info, and the scan is then skipped
					// below with its route control unchanged.
					uniqueItem.setUniqueItemRoute(null);
				}
				
				pdUniqueItemNonPool.loadInfo((UniqueItemNonPool) uniqueItem);
				// load the related info of the wearer employment
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());

				//Set the right delivery point					
				((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint().setID(ds.getDeliveryPointLink().getID());
				
				if (uniqueItem.getCustomer() != null) {
					uniqueItem.getCustomer().setGarmentDeliveryDays(garmDelDays);
					uniqueItem.getCustomer().setLinenDeliveryDays(linenDelDays);
				}
	
				if (uniqueItem.getCustomer() != null) {
					plpc = 
						pdProductListPerCustomer.getProductListPerCustomerLoadInfo(rc.getDrivingDate(), uniqueItem.getCustomer().getID(),
								uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
				}
				if (plpc != null)
					if(plpc.getDelayedEvenExchange() != 0)
						uniqueItem.getCustomer().setReturnGarments (plpc.getDelayedEvenExchange());
	
				if(ds.getRouteStop() != null) {
					pdRouteStop.loadInfo(ds.getRouteStop());
				}
				// set planned out info
				fillPlannedOutRoute (uniqueItem, ds.getRouteStop() == null ? routeStop : ds.getRouteStop(), uniqueItem.getCustomer(), rc.getDrivingDate(), plpc);
				boolean found = false;
				RouteControl rco = null;
				if(uniqueItem.getUniqueItemRoute() == null)
					continue;
				if(outRouteControls == null)
					outRouteControls = new ArrayList();
				Iterator itr = outRouteControls.iterator();
				while(itr.hasNext() && found == false) {
					rco = (RouteControl) itr.next();
					if (ABSUtil.compareSQLDates(rco.getDrivingDate(),  uniqueItem.getUniqueItemRoute().getPlannedOutDate()) == 0
							&& uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID() == rco.getRoute().getID())
						found = true;
				}
				if(found == true) 
					ds.setRouteControl(rco);
				// With no planned-out route or date the scan is unlinked from any route control.
				// Otherwise the route control for that route and date is created and then read
				// back.
				if(found == false){
					if(uniqueItem.getUniqueItemRoute() == null || uniqueItem.getUniqueItemRoute().getPlannedOutRoute() == null 
							|| uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null) {
						ds.setRouteControl(null);
					}
					else{
						Plant routePlant = null;
						// For items that reach this point the pool item is always 2, so only the
						// flag decides. The plant set from the business unit earlier is preferred,
						// and the database lookup is the fallback. routePlant stays null when the
						// flag is off.
						if(this.checkForInternalProcessingBU && uniqueItem.getPoolItem()!= 3) {
							if(uniqueItem.getBusinessUnit().getPlant() != null &&  uniqueItem.getBusinessUnit().getPlant().getID() > 0)
								routePlant = uniqueItem.getBusinessUnit().getPlant();
							else 
							{
								long idPlant = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
								routePlant =  new Plant(idPlant); 
							}
						}
		
						createRouteControl(uniqueItem.getUniqueItemRoute().getPlannedOutRoute(), 
								uniqueItem.getUniqueItemRoute().getPlannedOutDate(),routePlant);
							ds.setRouteControl(pdRouteControl.getRouteControlForRouteAndDate(
									uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID(), 
									uniqueItem.getUniqueItemRoute().getPlannedOutDate()));
					}
				}
				// Only the route-control link of the scan is written.
				pdDeliveryScan.updateRouteControlOnly (ds);
			}
			
		}catch (Exception e) {
			// Any failure ends the loop and is only logged; the caller receives no exception.
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
	}

	public UniqueItemScanInfo getUniqueItemInfoForScanQuickAssembleORS (String IDCode, UniqueItemScanInfo uisiFirst, int scanType, boolean sameIDCode) 
		throws ServerArchipelException, ScanException
	{
		try {
			// With sameIDCode no item is looked up; the details are copied from uisiFirst instead.
			UniqueItem ui = sameIDCode ? null : 
				getUniqueItemForScan(IDCode, getSession().getCurrentBusinessUnit().getID(), scanType);
			UniqueItemScanInfo uisi = new UniqueItemScanInfo();
			// Only scan type 31 is handled; every other type yields null.
			switch (scanType) {
				case 31 : 
					fromUniqueItemToQuickAssembleORPackScanInfo(IDCode, ui, uisiFirst, uisi, scanType, sameIDCode);
					break;
				default :
					uisi = null;
			}
			return uisi;
		} catch (ScanException se) {
			throw se;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle (ex);
			return null;
		}
	}

	protected void fromUniqueItemToQuickAssembleORPackScanInfo 
		(String IDCode, UniqueItem ui, UniqueItemScanInfo uisiFirst, UniqueItemScanInfo uisiLast, int scanType, boolean sameIDCode) 
		throws ServerArchipelException
	{
		if (!sameIDCode) {
			uisiLast.setId(ui.getID());
			uisiLast.setPrimaryID(IDCode);
			uisiLast.setProductID(ui.getProduct().getID());
			uisiLast.setProductCode(ui.getProduct().getCode());
			DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
			uisiLast.setProductDescription(dObj == null ? "" : dObj.getDescription());
			dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
			uisiLast.setStatusDescription(dObj == null ? "" : dObj.getDescription());
			uisiLast.setPoolItemValue(ui.getPoolItem());
			uisiLast.setProductVolumeUnits(ui.getProduct().getVolumeUnits());
		} else {
			uisiLast.setId(uisiFirst.getId());
			uisiLast.setPrimaryID(IDCode);
			uisiLast.setProductID(uisiFirst.getProductID());
			uisiLast.setProductCode(uisiFirst.getProductCode());
			uisiLast.setProductDescription(uisiFirst.getProductDescription());
			uisiLast.setStatusDescription(uisiFirst.getStatusDescription());
			uisiLast.setPoolItemValue(uisiFirst.getPoolItemValue());
			uisiLast.setProductVolumeUnits(uisiFirst.getProductVolumeUnits());
		}
		// The list is positional: expiration date, treatment type code, color, description, then
		// the treatment type ID as a Long. When it is null or empty, these fields stay unset.
		ArrayList additionalInfo = pdUniqueItem.getUniqueItemInfoORSForQuickAssembleScan(IDCode, uisiFirst);
		if (additionalInfo != null && !additionalInfo.isEmpty()) {
			uisiLast.setStockExpirationDate((java.sql.Date)additionalInfo.get(0));
			uisiLast.setTreatmentTypeCode((String)additionalInfo.get(1));
			uisiLast.setTreatmentTypeColor((String)additionalInfo.get(2));
			uisiLast.setTreatmentTypeDescription((String)additionalInfo.get(3));
			uisiLast.setTreatmentTypeID((Long)additionalInfo.get(4));
		}
	}

	protected UniqueItem getUniqueItemForIssueBagContents (long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
		// Placeholder item with ID -1. It carries the wearer's search name in the batch number and
		// the wearer ID in the residual value.
		UniqueItem uniqueItem = new UniqueItemNonPool (-1);
		Wearer w = pdWearer.validateItemForIssueBagContentsScan (res, IDCode);
		if (w != null) {
			uniqueItem.setBatchNumber(w.getSearchName());
			uniqueItem.setResidualValue(w.getID());
		}
		return uniqueItem;
	}

	/**
	 * Maps the placeholder fields back: batch number to setBankCrSticker and the wearer ID to the
	 * residual value.
	 */
	protected void fromUniqueItemToItemForIssueBagContentsInfo (String IDCode, UniqueItem ui, UniqueItemScanInfo uisi, int scanType) throws ServerArchipelException {
		uisi.setId(ui.getID());
		uisi.setPrimaryID(IDCode);
		uisi.setBankCrSticker(ui.getBatchNumber());
		uisi.setResidualValue(ui.getResidualValue());
	}

	public UniqueItem getUniqueItemForStockInventory (long businessUnitID, String IDCode, long stockRoomLocationID) 
		throws ServerArchipelException, ScanException 
	{
		UniqueItem uniqueItem = getUniqueItemByIDCode (businessUnitID, IDCode, true);
		long srlInspectID = -1;	
		
		pdStatus.loadInfo (uniqueItem.getStatus());
		pdStay.loadInfo (uniqueItem.getStay());
		// Rejected only if neither the status nor the stay has code 10; either one is enough.
		if (!uniqueItem.getStatus().getCode().equals("10") && !uniqueItem.getStay().getCode().equals(String.valueOf(10))) 
		{
			throw new ScanException (res.getString("msgUniqueItemNotStock")+". \n"
					+res.getString("msgStatus_")+": "+uniqueItem.getStatus().getFactoryDescription()+", "
					+res.getString("msgStay")+": "+uniqueItem.getStay().getFactoryDescription());
		}
		
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());		
		// The item's stock room must have an INSPECT/INSPECT location, otherwise the scan fails.
		srlInspectID = pdStockRoomLocation.getStockRoomLocationID(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(),"INSPECT", "INSPECT");		
		
		if (srlInspectID <= 0) {throw new ScanException(res.getString("msgLocationInspect"));}
		
		if(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {		
			boolean sameLocation = stockRoomLocationID == uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(); 
			if (!sameLocation) {
				java.sql.Date today = new java.sql.Date (System.currentTimeMillis());
				// An item scanned outside its own location is accepted only if that location was
				// inventory-checked within the last 90 days. For example, a check 90 days ago
				// rejects the scan, while a check 89 days ago passes. No check date at all also
				// rejects it.
				if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck() == null     			
						|| ABSUtil.compareSQLDates (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck(), ABSUtil.getDatePlusDays(today, -90))<=0) {
					ScanException scanEx = new ScanException (res.getString("msgItemsBelongsToSrl")+": "+uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode() +"/" + uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode());					
					throw scanEx;
				}
				uniqueItem.setStockTransferUniqueItem(new StockTransferUniqueItem());
				// The transfer object's primaryId carries the inventory-date message, not an item
				// ID.
				uniqueItem.getStockTransferUniqueItem ().setPrimaryId(res.getString("msgInventoryDate")+" "+uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck());
			} 		
		}
		pdQualityGrade.loadInfo (uniqueItem.getUniqueItemFixedInfo().getQualityGrade());					
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
		
		return uniqueItem;
	}

	/**
	 * Returns -1 when the processing business unit has no plant.
	 */
	private long getInternalBusinessUnitPlant(long productId, long customerId) throws ServerArchipelException{
		BusinessUnit internalBu = pdProduct.getProcessingBUByProductGroup(productId, customerId);
		pdBusinessUnit.load(internalBu);
		return (internalBu.getPlant() != null ? internalBu.getPlant().getID() : -1);	
	}


	/**
	 * Determine the next available inscan date for unique item.
	 *
	 * @param uniqueItem					Unique Item for which the delivery date is determined.
	 * @param scanDate					Scan date to be used start the search (normally the current date).
	 * @throws ScanException					If no product list per customer is found for the unique item.
	 * @throws ServerArchipelException	If there is a data access exception.
	 */
	public void determineDeliveryDateInscan(
		UniqueItem			uniqueItem,
		Date				scanDate,
		ProductListPerCustomer	plpc,
		boolean				fillOnlyPlannedOutDate) throws ServerArchipelException, ScanException {

		java.sql.Date currentDate = new java.sql.Date(scanDate.getTime());

		pdBusinessUnit.loadInfoAndPlant(uniqueItem.getBusinessUnit());
		long customerId = - 1;
		// In scan mode 5 a pool item does not take its own or last customer. The customer then
		// comes from the department of its distribution point.
		if (uniqueItem.getCustomer() != null && (this.scanMode != 5 || uniqueItem instanceof UniqueItemNonPool)) {
			customerId = uniqueItem.getCustomer().getID();
		} else if(
			uniqueItem instanceof UniqueItemPool && (this.scanMode != 5 || uniqueItem instanceof UniqueItemNonPool)) {
			customerId = ((UniqueItemPool)uniqueItem).getLastCustomer() != null ? ((UniqueItemPool)uniqueItem).getLastCustomer().getID() : -1;
		}
		long delpointId = - 1;
		long depId = - 1;
		if (uniqueItem instanceof UniqueItemNonPool) {
			delpointId = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDeliveryPoint().getID();
		} else if(uniqueItem instanceof UniqueItemPool) {
			if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) {
				DistributionPoint dip = new DistributionPoint(((UniqueItemPool)uniqueItem).getDistributionPoint().getID());
				if (dip != null) {
					pdDistributionPoint.loadInfo(dip);
					delpointId = dip.getDeliveryPoint().getID();
					depId = dip.getDepartment().getID();
					pdDepartment.loadInfo(dip.getDepartment());
					if (customerId < 0)
						customerId = dip.getDepartment().getCustomer().getID();
				}
			} else if(((UniqueItemPool)uniqueItem).getLastDistributionPoint() != null) {
				DistributionPoint dip = new DistributionPoint(((UniqueItemPool)uniqueItem).getLastDistributionPoint().getID());
				if (dip != null) {
					pdDistributionPoint.loadInfo(dip);
					delpointId = dip.getDeliveryPoint().getID();
					pdDistributionPoint.loadDepartmentInfo(dip);
					depId = dip.getDepartment().getID();
					pdDepartment.loadInfo(dip.getDepartment());
					if (customerId < 0)
						customerId = dip.getDepartment().getCustomer().getID();
				}
			}
		}

		// Without a customer no route can be determined, so the item's route is left untouched and
		// nothing is thrown.
		if (customerId < 0)
			return;

		// The item's own department takes precedence over the department of its distribution
		// point.
		long departmentId = (uniqueItem.getDepartment() != null ? uniqueItem.getDepartment().getID() : depId);

		// If the item is contents of an OR pack, the business unit is switched to the one
		// processing the item's product group for this customer.
		UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true, false);
		if (uniqueORPack != null) {
			pdUniqueORPack.load(uniqueORPack);
			BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), customerId);
			pdBusinessUnit.loadInfoAndPlant(bu);
		}

		// A list passed by the caller is used as given. Otherwise an OR pack is looked up by the
		// pack's product, size and finishing method, and pool item type 3 by the item's own
		// customer rather than customerId.
		if (plpc == null) {
			if (uniqueORPack != null)
				plpc = pdProductListPerCustomer.getProductListPerCustomer(
					null,
					customerId,
					uniqueORPack.getProduct().getID(),
					uniqueORPack.getSizeDefinition().getID(),
					uniqueORPack.getFinishingMethod().getID(),
					-1,
					false,
					true);
			else{
				if(uniqueItem.getPoolItem() == 3){
					plpc = pdProductListPerCustomer.getProductListPerCustomer(
						null,
						uniqueItem.getCustomer().getID(),
						uniqueItem.getProduct().getID(),
						uniqueItem.getSizeDefinition().getID(),
						uniqueItem.getFinishingMethod().getID(),
						-1,
						false,
						true);
				}else
					plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItemLoadInfo(currentDate, uniqueItem);
			}
		}

		if (plpc == null)
			throw new ScanException(res.getString("msgScanNoPLPC"));

		// The type of merchandise comes from the list's product and falls back to the item's
		// product when the list has none.
		int typeOfMerch = pdProduct.getTypeOfMerchandise(plpc.getProduct() != null ? plpc.getProduct().getID() :uniqueItem.getProduct().getID());

		long plpcId = plpc.getID();

		long distributionpointId = uniqueItem.getDistributionPointID();

		String addToLog = "N";

		long internalPlantId = this.getInternalBusinessUnitPlant(uniqueItem.getProduct().getID(),customerId);

		UniqueItemRoute uniqueitemroute = new UniqueItemRoute();

		// Only these two branches compute a route. A pool item whose list has no delayed even
		// exchange keeps the freshly constructed UniqueItemRoute, so its planned out date is
		// logged as missing and its values are copied below.
		if (uniqueItem instanceof UniqueItemNonPool) {
			uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
				internalPlantId,
				customerId,
				delpointId,
				departmentId,
				typeOfMerch,
				currentDate,
				plpcId,
				distributionpointId,
				addToLog);
		} else if (uniqueItem instanceof UniqueItemPool && plpc.getDelayedEvenExchange() > 0) {
			// Outside scan mode 5, a pool item without its own distribution point uses the last
			// distribution point link for the route search.
			if ((this.scanMode != 5) && (distributionpointId <= 0) && ((UniqueItemPool)uniqueItem).getLastDistributionPointLink() != null) {
				distributionpointId = ((UniqueItemPool)uniqueItem).getLastDistributionPointLink().getID();
			}

			uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
				internalPlantId,
				customerId,
				delpointId,
				departmentId,
				typeOfMerch,
				currentDate,
				plpcId,
				distributionpointId,
				addToLog,
				fillOnlyPlannedOutDate);

			// If the first pass yields a planned out date before the scan date, the search is
			// repeated from that planned out date, and the second result replaces the first.
			if (ABSUtil.compareSQLDates(uniqueitemroute.getPlannedOutDate(), currentDate) < 0) {
				// The planned out date lies before the current date: determine again, starting from that date.
				uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
					internalPlantId,
					customerId,
					delpointId,
					departmentId,
					typeOfMerch,
					uniqueitemroute.getPlannedOutDate(),
					plpcId,
					distributionpointId,
					addToLog,
					fillOnlyPlannedOutDate);
			}
		}

		if (uniqueitemroute.getPlannedOutDate() == null){
			// Index 2 of the stack trace is the frame that called this method: index 0 is
			// getStackTrace and index 1 is this method.
			applicationAccessService.logNoPackdeterminedelivery(getSession(), "NOPACKDETERMDELIVERY", Thread.currentThread().getStackTrace()[2], uniqueItem);
		}

		// The stored route is loaded first so that fields not copied below keep their stored
		// values. If no row exists, the object is kept as it is.
		if (uniqueItem.getUniqueItemRoute() == null)
			uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
		else {
			try {
				pdUniqueItemRoute.loadInfo(uniqueItem.getUniqueItemRoute(), false);
			} catch (NoDataFoundException ex) {
				// No UniqueItemRoute entries exist for this unique item ID.
			}
		}

		uniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
		uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
		uniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
		uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
		uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
		uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
		uniqueItem.getUniqueItemRoute().setPlannedOutRS(uniqueitemroute.getPlannedOutRS());
		// The planned out route is only loaded when it has a positive ID.
		if (uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID() > 0) {
			pdRoute.load(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
		}
		uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
	}

	/**
	 * Get the Unique Item to be used for out scan by route for put up by route for which the ID code is given as argument.
	 *
	 * @param businessUnitID			ID of the Business Unit to which the unique item should belong.
	 * @param IDCode				ID Code used to search for the unique item.
	 * @param routeControls			ArrayList filled with all route control IDs automatically determined for current driving date (this array may
	 *							already contain all controls, or just controls for today's customers).
	 * @return						UniqueItem object.
	 * @throws ServerArchipelException	If there is a data access exception.
	 * @throws ScanException				If the retrieved unique item cannot be used for the out scan.
	 */
	protected UniqueItem getUniqueItemForOutScanBulkPutUpByRoute(
		long					businessUnitID,
		String					IDCode,
		ArrayList				routeControls) throws ServerArchipelException, ScanException {

		// Same lookup with substitute mode off.
		return getUniqueItemForOutScanBulkPutUpByRoute(businessUnitID, IDCode, routeControls, false);
	}

	/**
	 * Get the Unique Item to be used for out scan by route for put up by route for which the ID code is given as argument.
	 *
	 * @param businessUnitID			ID of the Business Unit to which the unique item should belong.
	 * @param IDCode				ID Code used to search for the unique item.
	 * @param routeControls			ArrayList filled with all route control IDs automatically determined for current driving date (this array may
	 *							already contain all controls, or just controls for today's customers).
	 * @return						UniqueItem object.
	 * @throws ServerArchipelException	If there is a data access exception.
	 * @throws ScanException				If the retrieved unique item cannot be used for the out scan.
	 */
	protected UniqueItem getUniqueItemForOutScanBulkPutUpByRoute(
		long					businessUnitID,
		String					IDCode,
		ArrayList				routeControls,
		boolean					isSubstituteMode) throws ServerArchipelException, ScanException {

		// Same lookup outside a multi-read.
		return getUniqueItemForOutScanBulkPutUpByRoute(businessUnitID, IDCode, routeControls, isSubstituteMode, false);
	}

	/**
	 * Get the Unique Item to be used for out scan by route for put up by route for which the ID code is given as argument.
	 *
	 * @param businessUnitID			ID of the Business Unit to which the unique item should belong.
	 * @param IDCode				ID Code used to search for the unique item.
	 * @param routeControls			ArrayList filled with all route control IDs automatically determined for current driving date (this array may
	 *							already contain all controls, or just controls for today's customers).
	 * @param isMultiRead				<b><code>true</code></b> if the unique item is searched while reading multiple ID codes.
	 * 							<b><code>false</code></b> otherwise.
	 * @return						UniqueItem object.
	 * @throws ServerArchipelException	If there is a data access exception.
	 * @throws ScanException				If the retrieved unique item cannot be used for the out scan.
	 */
	protected UniqueItem getUniqueItemForOutScanBulkPutUpByRoute(
		long					businessUnitID,
		String					IDCode,
		ArrayList				routeControls,
		boolean					isSubstituteMode,
		boolean					isMultiRead) throws ServerArchipelException, ScanException {

		// The date is taken from the system clock, not from the caller.
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());	// Get the current date.
		Customer customer = null;
		ProductListPerCustomer plpc = null;
		int outscanAllowHourInterval = getOutscanAllowHourInterval();

		UniqueItem uniqueItem = getUniqueItemByIDCode(businessUnitID, IDCode, true);
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		if(uniqueItem.getRelatedCustomer() != null)
			customer = uniqueItem.getRelatedCustomer();
		// Pool item type 2 is always rejected. In a multi-read the message adds the product, size
		// and finishing codes so the item can be identified within the batch.
		if (uniqueItem.getPoolItem() == 2) {
			if (!isMultiRead)
				throw new ScanException(res.getString("msgPoolItem"));

			pdUniqueItem.loadSizeDescription(uniqueItem);
			throw new ScanException(res.getString("msgPoolItem") + " " +
					res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
					res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
					res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());

		}

		pdStatus.loadInfo(uniqueItem.getStatus());
		pdStay.loadInfo(uniqueItem.getStay());

		// The interval, put-up type and uniquely-coded checks apply only to items that were
		// outscanned before and are in stay 20. For example, with an interval of 12 hours, an item
		// last outscanned 5 hours ago is rejected.
		if (uniqueItem.getLastOutScanDate() != null && uniqueItem.getStay().getStayNr() == 20) {
			// Reject the item if its last outscan was performed less than the allowed number of hours ago.
			if(ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(),new Date()) < outscanAllowHourInterval){
				ScanException exception = null;

				if(!isMultiRead)
					exception = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_"));
				else{
					pdUniqueItem.loadSizeDescription(uniqueItem);

					exception = new ScanException(res.getString("msgID_Code_was_scanned") + " " + outscanAllowHourInterval + " " + res.getString("msghours_before_") + " " +
							res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
							res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
							res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());
				}
				throw exception;

			}

			pdProduct.loadInfo(uniqueItem.getProduct());
			Product p = pdProduct.getProductFabricInfo(uniqueItem.getProduct().getID(), getSession().getCurrentLanguage().getID());
			uniqueItem.getProduct().setColor(p.getColor());

			// Settings are read for the plant of the session's business unit, not the item's.
			// Missing, inactive or non-4 put-up settings reject the item.
			PlantProductSettings plantSettings = pdPlantProductSettings.findPlantProductSettingsForProduct(
					uniqueItem.getProduct().getID(),
					getSession().getCurrentBusinessUnit().getPlant().getID());
			if(plantSettings == null || plantSettings.getPutUpType() != 4 || !plantSettings.isActive()){
				if(!isMultiRead)
					throw new ScanException(res.getString("msgWrongPutupType"));
				else{
					pdUniqueItem.loadSizeDescription(uniqueItem);

					throw new ScanException(res.getString("msgWrongPutupType") + " " +
							res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
							res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
							res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());
				}
			}

			if (customer != null) {
				plpc = pdProductListPerCustomer.getProductListPerCustomer(
						currentDate,
						customer.getID(),
						uniqueItem.getProduct().getID(),
						uniqueItem.getSizeDefinition().getID(),
						uniqueItem.getFinishingMethod().getID(),
						-1,
						false,
						true,
						false);
				// A missing list passes. Only a list found without unique coding rejects the item.
				if (plpc != null && ! plpc.isCodeUniquely()) {
					if(!isMultiRead)
						throw new ScanException(res.getString("errorUniqueCoded"));
					else{
						pdUniqueItem.loadSizeDescription(uniqueItem);

						throw new ScanException(res.getString("errorUniqueCoded") + " " +
								res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
								res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
								res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());
					}
				}
			}
		}

		// Any failure to load the route, not only missing data, leaves the item with a route of ID
		// 0.
		UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
		try {
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueItem.setUniqueItemRoute(uir);
		}catch (Exception e) {
			uniqueItem.setUniqueItemRoute(new UniqueItemRoute(0));
		}
		if(uniqueItem.getUniqueItemRoute() == null)
			uniqueItem.setUniqueItemRoute(new UniqueItemRoute(0));

		// Get the active stock delivery for the product, size and customer within the route controls.
		ActiveStockDelivery activeStock = pdActiveStockDelivery.getDeliveryByProductSizeRoute(
			uniqueItem.getProduct().getID(),
			uniqueItem.getSizeDefinition().getID(),
			customer != null ? customer.getID() : - 1,
			routeControls);
		//get setting value
		int systemSettingBULKPUTUPEXTRASCANS = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "BULKPUTUPEXTRASCANS");
		// Fall back to the active stock of the single route control.
		if (activeStock == null && (isSubstituteMode || (isMultiRead && systemSettingBULKPUTUPEXTRASCANS == 0)) && routeControls != null && routeControls.size() == 1 && uniqueItem.getRelatedCustomer() == null) {
			activeStock = pdActiveStockDelivery.getActiveStockForSubstitute((Long)routeControls.get(0));
		}
		if (activeStock != null) {

			RouteControl rc = activeStock.getRouteControl();
			pdRouteControl.loadInfo(rc);
			pdRoute.loadInfo(rc.getRoute());

			// Raise an exception if the invoices are being generated for the route control.
			if (rc.getInvoicesGenStatus() == 2)
				throw new ScanException(res.getString("errorInvoiceGeneration") + rc.getRoute().getRouteNumber() + " " + rc.getRoute().getDescription() + " - " + rc.getDrivingDate().toString() + ". " + res.getString("errorTryAgainLater"));

			uniqueItem.getUniqueItemRoute().setPlannedOutRouteControl(rc);
			uniqueItem.getUniqueItemRoute().setPlannedOutDate(rc.getDrivingDate());
			uniqueItem.getUniqueItemRoute().setPlannedOutRoute(rc.getRoute());

			((UniqueItemPool)uniqueItem).setActiveStockDeliveryID(activeStock.getID());

			if(rc.getRoute().getDepot() != null){
				// The depot code is fetched separately by depot ID and stored on the route's
				// depot.
				String depotCode = (String) this.helperService.getObjectByCode("depot", "code", 1, new String[]{"depot_id"}, new Object[]{rc.getRoute().getDepot().getID()});
				rc.getRoute().getDepot().setCode(depotCode);
			}

			if(customer != null){
				long delPoint = - 1;
				if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) {
					DistributionPoint dip = new DistributionPoint(((UniqueItemPool)uniqueItem).getDistributionPoint().getID());
					if (dip != null) {
						pdDistributionPoint.loadInfo(dip);
						delPoint = dip.getDeliveryPoint().getID();
					}
				}
				long routePlantID = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
				// The list is read by position: route at 0, date at 1, route stop at 2.
				ArrayList al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(customer.getID(), rc.getDrivingDate(), uniqueItem.getProduct().getTypeOfMerchandise(), delPoint, false, routePlantID);
				Route lastInRoute = (Route)al.get(0);
				java.sql.Date lastInDate = (java.sql.Date)al.get(1);
				RouteStop routeStop = (RouteStop)al.get(2);
				Stop stop = pdStop.getStopForCustomerForRoute(customer.getID(), rc.getRoute().getID(), rc.getDrivingDate(), delPoint);
				uniqueItem.getUniqueItemRoute().setLastInRoute(lastInRoute);
				uniqueItem.getUniqueItemRoute().setLastInDate(lastInDate);
				uniqueItem.getUniqueItemRoute().setPlannedOutRS(routeStop);
				uniqueItem.getUniqueItemRoute().setPlannedOutStop(stop);
			}
		} else {
			if (isMultiRead && customer != null) {
				// This requires at least one route control. The first one stands for the driving
				// date and route.
				RouteControl rc = new RouteControl(((Long)routeControls.get(0)).longValue());
				pdRouteControl.loadInfo(rc);

				long delPoint = - 1;
				if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) {
					DistributionPoint dip = new DistributionPoint(((UniqueItemPool)uniqueItem).getDistributionPoint().getID());
					if (dip != null) {
						pdDistributionPoint.loadInfo(dip);
						delPoint = dip.getDeliveryPoint().getID();
					}
				}
				Stop stop = pdStop.getStopForCustomerForRoute(customer.getID(), rc.getRoute().getID(), rc.getDrivingDate(), -1);
				// In a multi-read, an item for a customer with no stop on that route is rejected.
				if (stop == null) {
					pdUniqueItem.loadSizeDescription(uniqueItem);
					throw new ScanException(res.getString("errorRouteNotDefinedForCustomer") + " " +
						res.getString(" proxyPL_Message91") + " " + uniqueItem.getProduct().getCode() + " " +
						res.getString(" proxyPL_Message95") + " " + uniqueItem.getSizeDefinition().getCode() + " " +
						res.getString("Finishing_Method") + " " + uniqueItem.getFinishingMethod().getCode());
				}
			}
			// Without an active stock delivery all planned out data is cleared, and the active
			// stock delivery ID is set to -1.
			uniqueItem.getUniqueItemRoute().setPlannedOutRouteControl(null);
			uniqueItem.getUniqueItemRoute().setPlannedOutDate(null);
			uniqueItem.getUniqueItemRoute().setPlannedOutRoute(null);
			((UniqueItemPool)uniqueItem).setActiveStockDeliveryID(-1);

			uniqueItem.getUniqueItemRoute().setPlannedOutRS(null);
			uniqueItem.getUniqueItemRoute().setPlannedOutStop(null);

			if(customer != null){
				long distribPointID = (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) ? ((UniqueItemPool)uniqueItem).getDistributionPoint().getID(): -1;
				// The packing instructions are stored as the item's repair remark. When the item
				// has no distribution point, -1 is passed.
				String instructions = pdStandardDeliveryLine.getPackingInstructionsForProduct(distribPointID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), customer.getID());
				uniqueItem.setRemarkForRepairPointer(instructions);
			}
		}

		return uniqueItem;
	}


	/**
	 * Parses a fixed-width code of at least 35 characters, or substring throws. Plant is 0-3,
	 * product 3-15, size 15-22, quantity 22-25, route 25-29 and date 29-35 (ddMMyy). Each field
	 * has its '*' padding stripped before use.
	 */
	protected UniqueItem getUniqueItemForFullLoad(String IDCode)throws ServerArchipelException,ScanException{

		// SimpleDateFormat is lenient by default, so a day or month out of range rolls over
		// instead of failing. The two-digit year is resolved against a window around the current
		// date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy");
		
		// The item is never persisted here (ID -1). The route holder is created up front so the
		// setters further down do not hit null.
		UniqueItem uniqueItem = new UniqueItemPool(-1L);
		uniqueItem.setUniqueItemRoute(new UniqueItemRoute(-1L));
		long productID = -1;
		long sizeID = -1;
		long routeID = -1;

		int quantity = -1;
		int routeNumber = -1;
		java.sql.Date drivingDate = null;

		RouteControl rc = null;

		// PLANT ------------------------
		String plantCode = IDCode.substring(0, 3).replaceAll("\\*", "");
		
		// The scan is rejected before any lookup when the plant differs from the current business
		// unit's plant. Case is ignored, so "abc" matches "ABC".
		if(!plantCode.equalsIgnoreCase(getSession().getCurrentBusinessUnit().getPlant().getCode()) )
			throw new ScanException(res.getString("errorDifferentPlant") + " " + plantCode + ".");
			
		
		// PRODUCT ------------------------
		String productCode = IDCode.substring(3, 15).replaceAll("\\*", "");
		
		
		
		
		// SIZE ------------------------
		String  sizeCode   = IDCode.substring(15, 22).replaceAll("\\*", "");
		

		
		// QUANTITY ------------------------
		String  quantityString  = IDCode.substring(22, 25).replaceAll("\\*", "");
		
		
		
		// ROUTE ------------------------
		String routeNumberString = IDCode.substring(25, 29).replaceAll("\\*", "");
		
		// DATE ------------------------
		String  dateString  = IDCode.substring(29, 35).replaceAll("\\*", "");
		

		//-------------------------------------------- PRODUCT  --------------------------------------------
		try {
			productID = HelperService.getIDByCode("product", "code", "product_id", productCode);
		} catch (Exception e) {
			throw new ScanException(res.getString("errorNoProduct1") + " " + productCode + " " +
			res.getString("errorNoProduct2") + ".");
		}

		//-------------------------------------------- SIZE DEFINITION  --------------------------------------------
		try {
			sizeID = HelperService.getIDByCode("sizedefinition", "code", "sizedefinition_id", sizeCode);
		} catch (Exception e) {
			throw new ScanException(res.getString("errorNoSize1") + " " + sizeCode + " " +
			res.getString("errorNoSize2") + ".");
		}
		// ------------------------ QUANTITY_TOTAL  ------------------------
		 try {
			 // A field made only of '*' becomes "" and fails here. Leading zeros are fine: "005"
			 // gives 5.
			 quantity = Integer.parseInt(quantityString);
		} catch (Exception e) {
			throw new ScanException(res.getString("errQuantity"));
		}
		
		// ------------------------ ROUTE  ------------------------
		 try {
			 // A four-digit field such as "0012" gives route number 12.
			 routeNumber = Integer.parseInt(routeNumberString);
		} catch (Exception e) {
			throw new ScanException(res.getString("errorNoRoute"));
		}
		
		// ------------------------ DATE  ------------------------
		 try {
			Date date = dateFormat.parse(dateString);
			drivingDate = new java.sql.Date(date.getTime());
		} catch (Exception e) {
			throw new ScanException(res.getString("errorDateFormat"));
		}
		
	
		// Get Route ID
		try {
			// A route number alone does not identify a route; it is resolved per driving date and
			// plant.
			routeID = pdRoute.getRouteIDByDateAndPlant(routeNumber, drivingDate,getSession().getCurrentBusinessUnit().getPlant().getID());	
		} catch (Exception e) {
			throw new ScanException(res.getString("errorNoRoute"));
		}
		
		// Get route control for route and date
		try {
			rc = pdRouteControl.getRouteControlForRouteAndDate(routeID, drivingDate);
		} catch (Exception e) {
			throw new ScanException(res.getString("errorRouteControl1")+ " " + routeNumber + " "+ res.getString("errorRouteControl2") + " " + ABSUtil.getABSDateFormatted(getSession().getLocale(), drivingDate));
		}
		
		// A null result gets the same message as a failed lookup. rc is dereferenced when the
		// values are set, so null must stop here.
		if(rc == null)
			throw new ScanException(res.getString("errorRouteControl1")+ " " + routeNumber + " "+ res.getString("errorRouteControl2") + " " + ABSUtil.getABSDateFormatted(getSession().getLocale(), drivingDate));
		
		
		// Get Description of route
		String routeDescription = null;		
		// A missing route description is not fatal. The error is handled and the description stays
		// null.
		try {
		
			routeDescription = (String)HelperService.getObjectByCode("route","description",1,new String[]{"route_id"},new Object[]{Long.valueOf(routeID)});
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		
		
				
		// -------------------------------------- SET THE VALUES ---------------------------------------- //
		uniqueItem.getUniqueItemRoute().setPlannedOutRouteControl(rc);
		uniqueItem.getUniqueItemRoute().setPlannedOutDate(drivingDate);
		uniqueItem.getUniqueItemRoute().setPlannedOutRoute(rc.getRoute());
		
		uniqueItem.setProduct(new Product(productID));
		uniqueItem.setSizeDefinition(new SizeDefinition(sizeID));
		
		uniqueItem.setWashesTotal(quantity);
		
		String prodDescription = pdProduct.getDescription(uniqueItem.getProduct().getID(), getSession().getCurrentLanguage().getID());	
		// The product description is kept in the ABC code field.
		// fromUniqueItemToScanInfoForFullLoad reads it back from there as the description.
		uniqueItem.getProduct().setABCCode(prodDescription);
		uniqueItem.getProduct().setCode(productCode);
		
		
		String sizeDescription = pdSizeDefinition.getDescription(uniqueItem.getSizeDefinition().getID(), getSession().getCurrentLanguage().getID());		
		uniqueItem.getSizeDefinition().setDescription(sizeDescription);
		uniqueItem.getSizeDefinition().setCode(sizeCode);
		
		uniqueItem.getUniqueItemRoute().getPlannedOutRoute().setDescription(routeDescription);
		uniqueItem.getUniqueItemRoute().getPlannedOutRoute().setRouteNumber(routeNumber);
		
		
		return uniqueItem;
		
	}

	/**
	 * Expects an item built by getUniqueItemForFullLoad. When a route holder exists, its route
	 * control and route must both be set.
	 */
	protected void fromUniqueItemToScanInfoForFullLoad(UniqueItem ui, UniqueItemScanInfo uisi)throws ServerArchipelException{
		uisi.setId(ui.getID());
		uisi.setProductID(ui.getProduct().getID());
		uisi.setProductCode(ui.getProduct().getCode());
		uisi.setProductDescription(ui.getProduct().getABCCode());
		uisi.setSizeID(ui.getSizeDefinition().getID());
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
		uisi.setSizeDescription(ui.getSizeDefinition().getDescription());
		uisi.setWashes(ui.getWashesTotal());

		if(ui.getUniqueItemRoute() != null){
			uisi.setPlannedOutDate(ui.getUniqueItemRoute().getPlannedOutDate());
			uisi.setPlannedOutRouteControlID(ui.getUniqueItemRoute().getPlannedOutRouteControl().getID());
			uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
			uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
			uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
			
			// Get PlannedOutDayOfWeek
			int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
			// dayDesc is indexed by the Java day-of-week number, so the ABS numbering is converted
			// first.
			dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);		
			uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);	
		}
	}

	public UniqueItem getUniqueItemForCGPSoilReceivingScan(long businessUnitID, String IDCode)throws ServerArchipelException,ScanException{
		UniqueItem uniqueItem = null;

		// Passed through to the lookup; a connected business unit surfaces as an exception handled
		// below.
		boolean ignoreConnectedBU = true;
				
		int inscanAllowHourInterval=getInscanAllowHourInterval();
		int deliveryDetermination = getDeliveryDetermination();
		// Get uniqueItem by code
		try { 
			uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID,IDCode,ignoreConnectedBU,true);
		} catch (ServerArchipelException e) {
			// Cases are told apart by the localized message text, so they depend on the message
			// containing these resource strings.
			if(e.getMessage().indexOf(res.getString("msgConnectedBU")) >= 0){
				// Product is allocated to a connected BusinessUnit, so create an inscan
				long id = pdUniqueItem.getUniqueItemID(IDCode, false);
				uniqueItem = new UniqueItemPool(id);
				pdUniqueItem.loadInfo(uniqueItem);
				
				// Fill UniqueItemFixedInfo
				UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
				pdUniqueItemFixedInfo.loadInfo(uif);
				uniqueItem.setUniqueItemFixedInfo(uif);
				
				// Fill UniqueItemRoute
				UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
				
				// A route that cannot be loaded is not fatal. The item then carries no route and
				// the scan is stored without one.
				try{
					pdUniqueItemRoute.loadInfo(uir, false);
					uniqueItem.setUniqueItemRoute(uir);
					
					// Get last inRoute
					if(uir.getLastInRoute()!=null)
						pdRoute.loadInfo(uir.getLastInRoute());
				}catch (Exception ex) {
					uniqueItem.setUniqueItemRoute(null);
				}
				
				// Update
				uniqueItem.setLastScanDate(new Timestamp(System.currentTimeMillis()));
				// Storage order is the item, then the web service transaction, then the scan. The
				// scan ID exists only after pdScan.create, so the transaction is updated with it
				// afterwards.
				pdUniqueItem.storeInfo(uniqueItem);
				
				// Create a wst
				long webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1L);
				
				// Create and store scan
				Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 98L);
				scan.setIssueDate(new java.sql.Date(System.currentTimeMillis()));
				scan.setDaysLate(0);
				if(uniqueItem.getUniqueItemRoute()!=null)
					scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
				pdScan.create(scan);
				
				// Update WebServiceTransaction
				pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());
				// The commit covers the item update, the web service transaction and the scan.
				// Afterwards the original exception is still rethrown at the end of this catch, so
				// the caller gets the error while the scan stays stored.
				Transaction.commit();
			} else if(e.getMessage().indexOf(res.getString("msgItemIsRag")) >= 0) {
				// NEW item is RAG
				ABSResourceBundle resCGP = ABSResourceBundle.getBundle("TSCGP_Res");
				// The RAG case is reported with the text from the TSCGP_Res bundle rather than
				// rethrown as is.
				throw new ScanException(resCGP.getString("msgItemIsRag"));
			}
			throw e;
		}
		
		
		// Check if the right Status 
		pdStatus.loadInfo(uniqueItem.getStatus());
		// The item is accepted when its status equals "20" or "30", or when getPoolItem() returns
		// 3. Only when none of these hold is it rejected.
		if(!uniqueItem.getStatus().equals(getStatus("20")) && 
				!uniqueItem.getStatus().equals(getStatus("30")) &&
				uniqueItem.getPoolItem() != 3)
			throw new ScanException(res.getString("msgItem_is_not_in"));
		
		// The stay must be loaded before getStayNr is read below.
		pdStay.loadInfo(uniqueItem.getStay());
		
		// Check wether to make an inscan, because it might be recently scanned
		if (uniqueItem.getStay().getStayNr() == 30 &&
			uniqueItem.getLastInScanDate() != null &&
			ABSUtil.getNoHoursInBetween(uniqueItem.getLastInScanDate(),new Date()) < inscanAllowHourInterval) {
			
			throw new ScanException(res.getString("msgID_Code_was_scanned")+ " " + inscanAllowHourInterval + " " + res.getString("msghours_before_"));
		} else {
			if(uniqueItem instanceof UniqueItemPool) {
				if(((UniqueItemPool)uniqueItem).getDistributionPoint()!=null)
					pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
			} else if(uniqueItem instanceof UniqueItemNonPool)
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
		}
		
		
		
		WearerInventory wi = null;
		// wi stays null for pool items and is passed on as null.
		if (uniqueItem instanceof UniqueItemNonPool){
			wi = pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(), 
					  uniqueItem.getProduct().getID(), 
					  uniqueItem.getSizeDefinition().getID(), 
					  (uniqueItem.getFinishingMethod() == null)? 0L: uniqueItem.getFinishingMethod().getID());
		}
		
		checkoutAutomaticFlagReturnToStockDecreaseMaxInv(uniqueItem, wi, false, null);
		
		
		if(uniqueItem.getCustomer()!=null){
			// Fill the customer's default business unit
			uniqueItem.getCustomer().setDefaultBU(new BusinessUnit(HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "DEFAULTBUSINESSUNIT_ID", Long.valueOf(uniqueItem.getCustomer().getID()))));
		}
		
		pdProduct.loadInfo(uniqueItem.getProduct());		
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());
	
		// ------------------------- PRODUCTLISTPERCUSTOMER  ------------------------- 
		ProductListPerCustomer plpc = null;

		// plpc stays null when there is no customer or no matching product list line.
		if(uniqueItem.getCustomer() != null){
			// Tries to get the product list the customer, could be that there is no line in the pool (rag libery)
			plpc = pdProductListPerCustomer.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()), 
					uniqueItem.getCustomer().getID(),
					uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(),
					(uniqueItem.getFinishingMethod() != null) ? uniqueItem.getFinishingMethod().getID() : 0L);
		}
		
		Date scanDate = null;

		// The scan date is only set for mode 1, using m_inscanDate when present and today
		// otherwise. Mode 0 passes null, and any other value skips route and delivery handling
		// entirely.
		if(deliveryDetermination == 1)
			scanDate = (m_inscanDate != null) ? m_inscanDate: new java.sql.Date(System.currentTimeMillis());
			
		// ---------------------------------------- DETERMINE AND FILL THE ROUTE ----------------------------------------
		if(deliveryDetermination == 0)
			determineAndFillRoute(uniqueItem
					, false
					, scanDate 	// Registration date
					, plpc);		// ProductListPerCustomer
		else if(deliveryDetermination == 1){
			// In mode 1 only non-pool items get a delivery date.
			if(uniqueItem instanceof UniqueItemNonPool){
				determineDeliveryDateInscan(uniqueItem, scanDate, plpc, true);
			}
		}
		
		if(uniqueItem.getCustomer() != null){
			uniqueItem.getCustomer().setVisitAddress(pdCustomer.getVisitAddress(uniqueItem.getCustomer().getID()));
		}

		// The flags must be loaded before buildFlagsList reads the "InScan" options.
		getFlagsForMultipleDialogs();
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("InScan"));
		
		return uniqueItem;
	}

	public UniqueItem getUniqueItemForCGPCleanSortScan(long businessUnitID, String IDCode)throws ServerArchipelException,ScanException{
		
		UniqueItem uniqueItem;
		// Get uniqueItem by code
		try { 
			// Whether the ID code is looked up across all garments follows the application's
			// database setting.
			uniqueItem = getUniqueItemByIDCode(businessUnitID,IDCode,true,
					AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID());
			
		} catch (ServerArchipelException e) {
			if(e.getMessage().indexOf(res.getString("msgItemIsRag")) >= 0) {
				// NEW item is RAG
				ABSResourceBundle resCGP = ABSResourceBundle.getBundle("TSCGP_Res");
				throw new ScanException(resCGP.getString("msgItemIsRag"));
			}
			throw e;
		}
	
		pdUniqueItem.loadInfo(uniqueItem);

		// Fill UniqueItemFixedInfo
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		uniqueItem.setUniqueItemFixedInfo(uif);
		
		// Fill UniqueItemRoute
		UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
		// A route that cannot be loaded is not fatal; the item continues without one.
		try{
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueItem.setUniqueItemRoute(uir);
		}catch (Exception ex) {
			uniqueItem.setUniqueItemRoute(null);
		}

		
		// Load status and stay
		pdStatus.loadInfo(uniqueItem.getStatus());
		pdStay.loadInfo(uniqueItem.getStay());
		
		

		if(uniqueItem instanceof UniqueItemNonPool)
			pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
		
		if(uniqueItem.getCustomer()!=null)
			uniqueItem.getCustomer().setVisitAddress(pdCustomer.getVisitAddress(uniqueItem.getCustomer().getID()));
		
		pdProduct.loadInfo(uniqueItem.getProduct());
		pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
		pdSizeDefinition.loadInfo(uniqueItem.getSizeDefinition());

		getFlagsForMultipleDialogs();
		// This scan builds its flag list from the "OutScan" options.
		buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));
		
		return uniqueItem;
	}

	/**
	 * fromUniqueItemToCGPScanInfo
	 * Fill the UniqueItemScanInfo with information 
	 * 
	 * @param IDCode: scanned ID code
	 * @param ui: UniqueItem 
	 * @param uisi: UniqueItemScanInfo
	 */
	protected void fromUniqueItemToCGPScanInfo(String IDCode,UniqueItem ui, UniqueItemScanInfo uisi){
		
		uisi.setId(ui.getID());					
		uisi.setPrimaryID(IDCode);
		
		uisi.setProductCode(ui.getProduct().getCode());
		DescriptionObject dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
		// A missing description in the session language becomes "" rather than null.
		uisi.setProductDescription((dObj==null)?"":dObj.getDescription());
		uisi.setProductVolumeUnits(ui.getProduct().getVolumeUnits());
		
		uisi.setSizeID(ui.getSizeDefinition().getID());
		
		uisi.setSizeCodeCrSticker(ui.getSizeDefinition().getCode());
		dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
		uisi.setSizeDescription((dObj==null)?"":dObj.getDescription());
		
		uisi.setStatusID(ui.getStatus().getID());
		dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
		uisi.setStatusDescription((dObj==null)?"":dObj.getDescription());
		
		uisi.setStayID(ui.getStay().getID());
		dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
		uisi.setStayDescription((dObj==null)?"":dObj.getDescription());
		uisi.setStayChangeDate(ui.getStayChangeDate());
		
		if(ui.getCustomer()!=null){
			uisi.setCustomerID(ui.getCustomer().getID());
			uisi.setCustomerNumber(ui.getCustomer().getNumber());
			uisi.setCustomerName(ui.getCustomer().getName());
			uisi.setSortingInfo(ui.getCustomer().getCgpSeal());
			if(ui.getCustomer().getDefaultBU() != null)
				uisi.setCustomerDefaultBUID(ui.getCustomer().getDefaultBU().getID());
			
			// The visit address city is passed on as the sort info color.
			if(ui.getCustomer().getVisitAddress() != null && ui.getCustomer().getVisitAddress().getCity() != null)
				uisi.setSortInfoColor(ui.getCustomer().getVisitAddress().getCity());
			
			if(ui.getDepartment() != null){
				uisi.setDepartmentID(ui.getDepartment().getID());
				uisi.setDepartmentNumber(ui.getDepartment().getNumber());
				uisi.setDepartmentDescription(ui.getDepartment().getDescription());	
				uisi.setDistributionPointID(ui.getDistributionPointID());
			}
			else{
				// -1 marks a customer without a department.
				uisi.setDepartmentID(-1L);
			}
		}
		else {
			// With no customer, both customer and department are marked -1.
			uisi.setCustomerID(-1L);
			uisi.setDepartmentID(-1L);
		}
		
		// PlannedOut
		if(ui.getUniqueItemRoute() != null && ui.getUniqueItemRoute().getPlannedOutRoute() != null){
			uisi.setPlannedOutRouteID(ui.getUniqueItemRoute().getPlannedOutRoute().getID());
			// -1 marks a planned route without a stop.
			uisi.setPlannedOutStopID((ui.getUniqueItemRoute().getPlannedOutStop() == null) ? -1L : ui.getUniqueItemRoute().getPlannedOutStop().getID());
			uisi.setPlannedOutStopNr((ui.getUniqueItemRoute().getPlannedOutStop() == null) ? -1 : ui.getUniqueItemRoute().getPlannedOutStop().getStopNumber());
			uisi.setPlannedOutRouteNumber(ui.getUniqueItemRoute().getPlannedOutRoute().getRouteNumber());
			uisi.setPlannedOutRouteDescription(ui.getUniqueItemRoute().getPlannedOutRoute().getDescription());
			// Get PlannedOutDayOfWeek
			if(ui.getUniqueItemRoute().getPlannedOutDate() != null &&
					ABSUtil.getNoDaysInBetween(new Date(),ui.getUniqueItemRoute().getPlannedOutDate()) <= 6) {
				int dayNo = ABSUtil.getABSDayOfWeek(ui.getUniqueItemRoute().getPlannedOutDate());
				dayNo = ABSUtil.fromABSToJavaDayOfWeek(dayNo);		
				uisi.setPlannedOutDayOfWeek(dayDesc[dayNo]);	
			}
			uisi.setPlannedOutDate(ui.getUniqueItemRoute().getPlannedOutDate());
		}
		
		// Flags
		uisi.setFlags(ui.getAllUniqueItemFlags());	
	}


    public UniqueItem getUniqueItemForCGPMancoScan(long businessUnitID, String IDCode) throws ServerArchipelException, ScanException {
        int outscanAllowHourInterval = getOutscanAllowHourInterval();

        UniqueItem uniqueItem = getUniqueItemByIDCodeCheckForORBU(businessUnitID, IDCode, false, false);
        
        // An item is refused only when all three hold: it was scanned out before, its stay number
        // is 20, and that out-scan is fewer than the configured hours ago. An item never scanned
        // out always passes.
        if (uniqueItem.getLastOutScanDate() != null && uniqueItem.getStay().getStayNr() == 20 && 
            ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(), new Date()) < outscanAllowHourInterval) {
            ABSResourceBundle resCGP = ABSResourceBundle.getBundle("TSCGP_Res");
            throw new ScanException( resCGP.getString("msgItemAlreadyScannedOut") );
        }
        
        UniqueItemFixedInfo uif = new UniqueItemFixedInfo( uniqueItem.getID() );
        pdUniqueItemFixedInfo.loadInfo( uif );
        uniqueItem.setUniqueItemFixedInfo( uif );
        
        pdStatus.loadInfo( uniqueItem.getStatus() );
        pdStay.loadInfo( uniqueItem.getStay() );
        
        if (uniqueItem instanceof UniqueItemPool) {
            // A pool item may have no distribution point, so this is guarded. The non-pool branch
            // loads the wearer employment without a null check.
            if ( ((UniqueItemPool)uniqueItem).getDistributionPoint() != null )
                pdDistributionPoint.loadRelatedInfo( ((UniqueItemPool) uniqueItem).getDistributionPoint() );
        } else if (uniqueItem instanceof UniqueItemNonPool) {
            pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
        }
        
        pdProduct.loadInfo(uniqueItem.getProduct());

        return uniqueItem;
    }

    /**
     * This copies a loaded item into scan info for the CGP Manco screen. It expects the product,
     * size definition, status and stay to be present.
     */
    protected void fromUniqueItemToCGPMancoScanInfo(String IDCode, UniqueItem ui, UniqueItemScanInfo uisi) {
        uisi.setId( ui.getID() );
        
        uisi.setPrimaryID( IDCode );
        uisi.setProductCode( ui.getProduct().getCode() );
        DescriptionObject dObj;
        dObj = ui.getProduct().getDescription(getSession().getCurrentLanguage());
        // When there is no description in the session language, an empty string is used instead of
        // null.
        uisi.setProductDescription( (dObj==null)? "": dObj.getDescription() );
        uisi.setProductVolumeUnits( ui.getProduct().getVolumeUnits() );
        uisi.setSizeID(ui.getSizeDefinition().getID());
        dObj = ui.getSizeDefinition().getDescription(getSession().getCurrentLanguage());
        uisi.setSizeDescription( (dObj==null)? "": dObj.getDescription() );
        dObj = ui.getStatus().getDescription(getSession().getCurrentLanguage());
        uisi.setStatusDescription( (dObj==null)? "": dObj.getDescription() );
        dObj = ui.getStay().getDescription(getSession().getCurrentLanguage());
        uisi.setStayDescription( (dObj==null)? "": dObj.getDescription() );
        uisi.setStayChangeDate( ui.getStayChangeDate() );
        if (ui.getCustomer()!= null) {
            uisi.setCustomerID( ui.getCustomer().getID() );
            uisi.setCustomerNumber( ui.getCustomer().getNumber() ); 
            uisi.setCustomerName( ui.getCustomer().getName() );
            uisi.setSortingInfo( ui.getCustomer().getCgpSeal() );
            if ( ui.getCustomer().getDefaultBU() != null )
                uisi.setCustomerDefaultBUID( ui.getCustomer().getDefaultBU().getID() );
            if (ui.getCustomer().getVisitAddress()!= null && ui.getCustomer().getVisitAddress().getCity()!= null)
                uisi.setSortInfoColor( ui.getCustomer().getVisitAddress().getCity() );
            if (ui.getDepartment() != null) {
                uisi.setDepartmentID(ui.getDepartment().getID());
                uisi.setDepartmentNumber(ui.getDepartment().getNumber());
                uisi.setDepartmentDescription(ui.getDepartment().getDescription());
                uisi.setDistributionPointID( ui.getDistributionPointID() );
            } else
                uisi.setDepartmentID(-1);
        } else {
            // A value of -1 marks a missing customer, and the department is then always -1 too.
            uisi.setCustomerID( -1 );
            uisi.setDepartmentID(-1);
        }
    }

    public UniqueItem getUniqueItemForCleanroomBatchPoolOutScan(long businessUnitID, String IDCode, Date scanDate) throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getUniqueItemObjectForPoolOutScan(businessUnitID, IDCode, -1);
        
        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        char countWashesAt = getCountWashesAt();
        
        // Only items with pool flag 1 that have a related customer get past here. Pool items with
        // no related customer are rejected as general pool items.
        if ( !(uniqueItem.getPoolItem() == 1) ) 
            throw new UniquePoolItemException( res.getString("msgItem_is_not_pool") ); 
        else if ( uniqueItem.getPoolItem() == 1 && uniqueItem.getRelatedCustomer() == null ) 
            throw new ScanException( res.getString("msgItem_general_pool_items") );

        loadInfoAndMakeChecksForPoolOutScan(scanDate, uniqueItem, outscanAllowHourInterval, countWashesAt);

        // The dialog flag options must be loaded before buildFlagsList reads the "OutScan" entry
        // from flagOptionsPerDialog.
        getFlagsForMultipleDialogs();
        buildFlagsList(uniqueItem, flagOptionsPerDialog.get("OutScan"));

        // This replaces the parent product with its minimal info. It assumes every pool product
        // has a parent, and a null parent fails here.
        Product p = pdProduct.getProductMinimalInfo(uniqueItem.getProduct().getParentProduct().getID());
        uniqueItem.getProduct().setParentProduct(p);

        return uniqueItem;
    }

    public UniqueItem getUniqueItemForFlagScan(String IDCode, long cleanroomBatchID) throws ServerArchipelException, ScanException {
        UniqueItem ui = getUniqueItemByIDCodeCheckForORBU(getSession().getCurrentBusinessUnit().getID(), IDCode, false, false);
        loadInfoAndMakeChecksForFlagScan(ui, cleanroomBatchID);
        return ui;
    }

    private void loadInfoAndMakeChecksForFlagScan(UniqueItem ui, long cleanroomBatchID) throws ServerArchipelException {
        pdSizeDefinition.loadInfo(ui.getSizeDefinition());
        if ( ui.getFinishingMethod() != null )
            pdFinishingMethod.loadInfo(ui.getFinishingMethod());
        pdStay.loadInfo(ui.getStay());
        pdStatus.loadInfo(ui.getStatus());

        // replace the parent product with its minimal info
        Product p = pdProduct.getProductMinimalInfo(ui.getProduct().getParentProduct().getID());
        ui.getProduct().setParentProduct(p);
        
        // This loads the item's flags via loadAll with true and stores them as its active flags,
        // for the flag scan checks.
        ui.setAllUniqueItemActiveFlags(pdUniqueItemFlag.loadAll( ui.getID(), true ));
        
        if (ui instanceof UniqueItemPool) {
           loadInfoForFlagScanPool( (UniqueItemPool)ui);
           
        } else if (ui instanceof UniqueItemNonPool) {
           loadInfoForFlagScanNonPool( (UniqueItemNonPool) ui);
        }
    }

    private void loadInfoForFlagScanPool(UniqueItemPool uip) throws ServerArchipelException {
        if ( uip.getDistributionPoint() != null ) {
           pdDistributionPoint.loadRelatedInfo( uip.getDistributionPoint() );
           if ( uip.getDistributionPoint().getDeliveryPoint() != null )
                pdDeliveryPoint.loadInfo(uip.getDistributionPoint().getDeliveryPoint());
        }
    }

    private void loadInfoForFlagScanNonPool(UniqueItemNonPool uinp) throws ServerArchipelException {
        if ( uinp.getWearerEmployment() != null ) {
           pdWearerEmployment.loadRelatedInfo( uinp.getWearerEmployment() );

           if (uinp.getWearerEmployment().getDistributionPoint() != null && uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint() != null){
               // This runs only when the employment's distribution point already has a delivery
               // point. That delivery point is then replaced by the one looked up by wearer and
               // employment sequence number, and reloaded.
               long dpID = pdWearer.getDeliveryPointOfEmployment(uinp.getWearerEmployment().getWearer().getID(),
                    uinp.getWearerEmployment().getSequenceNumber());
               uinp.getWearerEmployment().getDistributionPoint().setDeliveryPoint(new DeliveryPoint(dpID));
               pdDeliveryPoint.loadInfo( uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint() );
           }
        }
    }

}
