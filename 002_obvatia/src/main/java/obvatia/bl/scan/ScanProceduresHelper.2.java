package obvatia.bl.scan;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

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
}
