/*
 * Declares data access for TemporaryDeliveryStop records on top of the generic IPDPOChild
 * operations. The added methods cover date-range and single-date lookups keyed by customer and
 * product ids plus further id parameters, work on lists of overlapping stops, create automatic
 * stops for a customer, offer separate WS-named get, store and remove entry points, and import
 * incidental inventory from file contents. Every added method throws ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of TemporaryDeliveryStop objects, implemented by PDTemporaryDeliveryStop.
 */
public interface IPDTemporaryDeliveryStop extends IPDPOChild<TemporaryDeliveryStop> {

	/**
	 * Returns the dates as String elements, not Date objects, for the given start and end bounds.
	 */
	public ArrayList<String> allDatesForTemporaryDeliveryStopForRent(long customerID, long productID, long sizeDefID, long finMethID, long dipID, Date startDate, Date endDate)
			throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so its elements are not type-checked and callers must cast them.
	 * The two methods below also take a raw list, named as ids.
	 */
	public ArrayList getOverlappingTemporaryDelStops(long customerID, long productID, long sizeID, long fmID, java.sql.Date tempDelStopStartDate, java.sql.Date tempDelStopEndDate)
			throws ServerArchipelException;

	/**
	 * Works on a whole list of ids in one call; the element type is not checked at compile time.
	 */
	public void removeOverlappingTempStops(ArrayList overlappingTempDelStop_ids) throws ServerArchipelException;

	/**
	 * Takes the same raw id list as removeOverlappingTempStops, plus the start and end dates.
	 */
	public void updateOverlappingTempDelStops(ArrayList overlappingTempDelStop_ids, Date tempDelStopStartDate, Date tempDelStopEndDate)
			throws ServerArchipelException;

	/**
	 * The overload below differs only by an added departmentID argument.
	 */
	public void createAutomaticTemporaryStopForCustomer(long customerID, Date nonBusinessDay, boolean delete)
			throws ServerArchipelException;

	public void createAutomaticTemporaryStopForCustomer(long customerID, long departmentID, Date nonBusinessDay, boolean delete)
			throws ServerArchipelException;

	/**
	 * Answers a yes-or-no question for one date, while allDatesForTemporaryDeliveryStopForRent
	 * lists dates over a range for the same five ids.
	 */
	public boolean hasTempDelStopForRent(long customerID, long productID, long sizeDefID, long finMethID, long dipID, Date date)
			throws ServerArchipelException;

	/**
	 * Takes a TemporaryDeliveryStop as its argument and returns one, rather than taking an id.
	 */
	public TemporaryDeliveryStop getTemporaryDeliveryStopForWS(TemporaryDeliveryStop tds) throws ServerArchipelException;

	public void removeWS(TemporaryDeliveryStop tds) throws ServerArchipelException;

	public void storeWS(TemporaryDeliveryStop tds) throws ServerArchipelException;

	/**
	 * Unlike hasTempDelStopForRent, takes no customer id.
	 */
	public boolean hasTemporaryDeliveryStop(long productID, long sizeDefID, long finMethID, long dipID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Takes the whole file as one String. Its factor and testRun arguments are ints, not booleans.
	 */
	public void processReceiveIncidentalInventory(String fileContents, long customerID, Date inventoryDate, int factor, int testRun, long abslogprocessjobid, long businessunitID)
			throws ServerArchipelException;
}
