package obvatia.forms.delivery;

import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Component;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Optional;

import javax.swing.JOptionPane;

/**
 * This interface ensures the uniqueness 
 * of the sort sequence
 *
 */
public interface UniqueSortSequence {
	
	/**
	 * Verifies whether inserted in a route stop sort sequence is unique
	 * @param route We are on
	 * @param routeStop we  are editing
	 * @param res The messages for the dialogs
	 * @param sortSequence
	 * @param ssDeliverySortSeqReusage from system settings
	 * @param comp The Component with which the dialogs are associated with
	 * @return <i>true</i> if valid.
	 * <i>false</i> if there are violations.
	 */
	default boolean verifyUniqueRouteStopsSortSequence(Route route, RouteStop routeStop, ABSResourceBundle res,
			short sortSequence, int ssDeliverySortSeqReusage, Component comp) {
		// A route with no stop list has nothing to clash with, so the sort sequence is accepted.
		try {
			if (route.getAllRouteStops() == null)
				return true;
			long routeStopID = routeStop.getID();

			long customerID = routeStop.getCustomer().getID();
			int stopNumber = routeStop.getStopNumber();
			// The first pass uses zero reuse days, so only stops whose inactive date is today or
			// later count as clashes.
			Optional<RouteStop> uniqueSequence = filterRouteStopsToFindDuplicateSortSequence(routeStopID, customerID,
					stopNumber, 0, route, sortSequence);
			if (uniqueSequence.isPresent()) {
				JOptionPane.showMessageDialog(comp,
						res.getString("SortSequenceNumberAlreadyUsed") + "\n"
								+ res.getString("SortSequenceNumberAlreadyUsed2") + " "
								+ uniqueSequence.get().getStopNumber(),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);

				return false;
			}
			// The second pass widens the window by the reuse days, so a stop that went inactive
			// within that many days still blocks the number.
			uniqueSequence = filterRouteStopsToFindDuplicateSortSequence(routeStopID, customerID, stopNumber,
					ssDeliverySortSeqReusage, route, sortSequence);
			if (uniqueSequence.isPresent()) {
				JOptionPane.showMessageDialog(comp,
						MessageFormat.format(res.getString("SortSequenceNumberAlreadyUsedForInactiveStops"),
								uniqueSequence.get().getStopNumber()),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;

			}

		} catch (Exception ex) {
			// on any error the check is treated as passed
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			// Any failure, such as a stop without a customer, is logged and the sequence is
			// accepted.
			return true;
		}
		return true;
	}

	/**
	 * Looks up the route stop with the same ID
	 * in the route stops array and replaces
	 * it with the given route stop.
	 * @param route In which the new route stop should be replaced
	 * @param routeStop that should be replaced.
	 */
	default void changeTheModifiedObjectInTheArray(Route route, RouteStop routeStop) {
		// The matching entry in the list is replaced through the list iterator.
		ListIterator<RouteStop> it = route.getAllRouteStops().listIterator();
		while(it.hasNext()) {
			RouteStop rs = it.next();
			if ( rs.getID()==routeStop.getID())
			{
				it.set(routeStop);
				break;
			}
		}
	}

	/**
	 * Filters the route stops and tries to find if any of them has the same sort sequence.
	 * @param routeStopID the ID of the route stop under check
	 * @param customerID The customer to which the route stop is referenced to
	 * @param stopNumber The stop number under edit / check
	 * @param ssDeliverySortSeqReusage The number of days for which a certain sort sequence
	 * can be reused.
	 * @param route Under we have to modify
	 * @param sortSequence The sort sequence number that has to be checked
	 * @return The RouteStop with the same sequence number. If any.
	 */
	default Optional<RouteStop> filterRouteStopsToFindDuplicateSortSequence(long routeStopID, long customerID,
			int stopNumber, int ssDeliverySortSeqReusage, Route route, short sortSequence) {
		// The stop itself is skipped by ID. A stop counts when its inactive date is on or after
		// today minus the reuse days. With 30 reuse days, a stop that went inactive 10 days ago
		// still matches.
		Optional<RouteStop> uniqueSequence = route.getAllRouteStops().stream()
				.filter(t -> ((RouteStop) t).getID() != routeStopID)
				.filter(t -> ABSUtil.compareSQLDates(((RouteStop) t).getInactiveDate(), ABSUtil.getDatePlusDays(
						new Date(System.currentTimeMillis()), -ssDeliverySortSeqReusage)) >= 0)
				.filter(t -> ((RouteStop) t).getSortSequence() == sortSequence).findAny();
		return uniqueSequence;
	}

}
