/*
 * Declares data access keyed by mobile device and is typed to the general PersistentObject rather
 * than one class. Its lookups go from a device to customers, then days, routes, departments and
 * distribution points, each taking the keys chosen before it. Every method throws
 * ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.customer.DistributionPoint;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of StockCountDevice objects, implemented by PDStockCountDevice.
 */
public interface IPDStockCountDevice extends IPersistenceDelegate<PersistentObject> {

	public ArrayList getCustomers(long mobileDeviceID) throws ServerArchipelException;

	public ArrayList getDays(long mobileDeviceID, long customerID, long customerLanguageID, long languageID)
			throws ServerArchipelException;

	public ArrayList getRoutes(long mobileDeviceID, long customerID, long dayID) throws ServerArchipelException;

	public ArrayList getDepartments(long routeID) throws ServerArchipelException;

	public ArrayList getDistributionPoints(long custID, long cpID, long dayID, long customerLanguageID, long languageID)
			throws ServerArchipelException;

	/**
	 * This is the only method here with a typed result, a List of DistributionPoint; the others
	 * return a raw ArrayList.
	 */
	public List<DistributionPoint> getDepartmentAndDistributionPointForLA(long routeID) throws ServerArchipelException;

	public ArrayList getDistributionPointsForLAPDA(long custID, long cpID, long dayID, long customerLanguageID, long languageID)
			throws ServerArchipelException;
}
