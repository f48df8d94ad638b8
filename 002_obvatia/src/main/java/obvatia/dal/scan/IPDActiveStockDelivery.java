/*
 * Declares the data access for ActiveStockDelivery beyond the generic delegate methods. It covers
 * quantity updates and removal of zero quantities per route control, outscan bulk queries by
 * route, full load status control lists over a date range, material label info, and
 * single-delivery lookups by product, size, customer or route. Several methods return raw
 * ArrayList, so the element type is not fixed here.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockDelivery;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of ActiveStockDelivery objects, implemented by PDActiveStockDelivery.
 */
public interface IPDActiveStockDelivery extends IPersistenceDelegate<ActiveStockDelivery> {

	public void updateQuantityRequested(long routeControlID) throws ServerArchipelException;

	/**
	 * The two zero-quantity removals take the same route control ID and differ only in name.
	 */
	public void removeAllZeroQuantities(long routeControlID) throws ServerArchipelException;

	public void removeAllZeroQuantitiesPerRoute(long routeControlID) throws ServerArchipelException;

	public ArrayList getAllForOutscanBulkByRoute(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes a list of route IDs, like loadRoutesForOutscanBulkByRoute below.
	 */
	public void addMissingActiveStockDeliveryForOutscanBulk(ArrayList<Long> routeIDs) throws ServerArchipelException;

	public ArrayList<BulkPutUpRouteView> loadRoutesForOutscanBulkByRoute(ArrayList<Long> routeIDs)
			throws ServerArchipelException;

	public ArrayList loadProductsForOutscanBulkByRoute(long routeControlID) throws ServerArchipelException;

	public BulkPutUpRouteView loadRouteForOutscanBulkByRoute(long routeControlID) throws ServerArchipelException;

	/**
	 * Takes two dates and a route status; the other full load status control methods take a
	 * SelectionCriteria in place of the status.
	 */
	public ArrayList loadAllRoutesForFullLoadStatusControl(Date date, Date date2, int statusOfRoute)
			throws ServerArchipelException;

	public ArrayList loadAllProductGroupsForFullLoadStatusControl(Date date, Date date2, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList loadAllProductsForFullLoadStatusControl(Date date, Date date2, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList loadAllRouteProductsForFullLoadStatusControl(long routeControlID, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList getInfoForMatLabel(long customerID, long productID, long sizeDefinitionID, long packingNoteID)
			throws ServerArchipelException;

	/**
	 * These declarations have no modifier but are public, as all interface methods are.
	 * routeControlIDs is a raw list.
	 */
	ActiveStockDelivery getDeliveryByProductSizeRoute(long productID, long sizeID, long customerID, ArrayList routeControlIDs) throws ServerArchipelException;
	/**
	 * The parameter is a boxed Long, so callers can pass null.
	 */
	ActiveStockDelivery getActiveStockForSubstitute(Long routeControlID) throws ServerArchipelException;
	boolean isRouteCompleted(long routeControlID) throws ServerArchipelException;
	ActiveStockDelivery getDeliveryByProductForPackers(long productID, long sizeID, long routeControlID) throws ServerArchipelException;
}
