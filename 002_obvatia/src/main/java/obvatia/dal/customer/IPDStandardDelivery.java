/*
 * Declares data access for StandardDelivery records through IPersistenceDelegate. It covers detail
 * loading, collection queries per customer, queries per distribution point with a sequence and
 * date, transport article lookups, amount sums and a few bulk updates. Most query groups are
 * overloads that add trailing filters or switches such as excludeTM3, plpcToBeSkipped, a
 * ReasonCode and addRQA. Return types mix typed List<StandardDelivery>, raw ArrayList,
 * PersistentObject, primitive ids and int amounts. Every method here declares
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of StandardDelivery objects, implemented by PDStandardDelivery.
 */
public interface IPDStandardDelivery extends IPersistenceDelegate<StandardDelivery> {

	/**
	 * Both overloads return void and take a PersistentObject; the second adds a customerID.
	 */
	public void loadDetailsForConsumptionPoint(PersistentObject aPO) throws ServerArchipelException;

	public void loadDetailsForConsumptionPoint(PersistentObject obj, long customerID) throws ServerArchipelException;

	/**
	 * Receives a StandardDeliveryLine and returns one, so callers read the result from the return
	 * value.
	 */
	public StandardDeliveryLine loadInfoBDE(StandardDeliveryLine sdl) throws ServerArchipelException;

	/**
	 * Four overloads extend the same query step by step. The first adds onlyActive, the next
	 * activeDeps and webUserID, then an int fromWeb, and last a SelectionCriteria. Each returns a
	 * typed List<StandardDelivery>.
	 */
	public List<StandardDelivery> getCollection(long customerID, boolean onlyActive) throws ServerArchipelException;

	public List<StandardDelivery> getCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID)
			throws ServerArchipelException;

	public List<StandardDelivery> getCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID, int fromWeb)
			throws ServerArchipelException;

	public List<StandardDelivery> getCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID, int fromWeb, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * This overload spells the type as java.sql.Date, the same class imported as Date for the
	 * others, so all four accept the same values. The sequence here is an int.
	 */
	public ArrayList getAllDeliveryStandardsFor(long distributionpoint_id, int sequence, java.sql.Date date, long businessunit_id)
			throws ServerArchipelException;

	public ArrayList getAllDeliveryStandardsFor(long distributionpoint_id, int sequence, Date date, long businessunit_id, boolean excludeTM3)
			throws ServerArchipelException;

	public ArrayList getAllDeliveryStandardsFor(long distributionpoint_id, int sequence, Date date, long businessunit_id, boolean excludeTM3, int plpcToBeSkipped, ReasonCode reasonCode)
			throws ServerArchipelException;

	public ArrayList getAllDeliveryStandardsFor(long distributionpoint_id, int sequence, Date date, long businessunit_id, boolean excludeTM3, int plpcToBeSkipped, ReasonCode reasonCode, boolean addRQA)
			throws ServerArchipelException;

	public ArrayList getAllSequences(long distributionpoint_id) throws ServerArchipelException;

	/**
	 * Takes min and max pairs for packing department codes as Strings and for department and dip
	 * numbers as longs. The truckLoadSort switch and a deliveryPointID come last.
	 */
	public ArrayList<StandardDelivery> getStandardDeliveries(long customerID, Date deliveryDate, boolean cleanReturn, String minPackingDepartmentCode, String maxPackingDepartmentCode, long minDepartmentNo, long maxDepartmentNo, long minDipNo, long maxDipNo, boolean truckLoadSort, long deliveryPointID)
			throws ServerArchipelException;

	public long getDeliveryStandardForCustomer(long customerID) throws ServerArchipelException;

	public ArrayList getDeliveryStandardsForPackingNote(long distributionpoint_id, int sequence, Date date)
			throws ServerArchipelException;

	/**
	 * Takes the sequence as a byte, unlike the int sequence above. An int such as 200 needs a cast
	 * and wraps to -56, since a byte holds only -128 to 127.
	 */
	public StandardDelivery getDeliveryStandard(long distributionpoint_id, byte sequence) throws ServerArchipelException;

	public StandardDelivery getDeliveryStandard(long distributionpoint_id, byte sequence, boolean loadPlantDept)
			throws ServerArchipelException;

	/**
	 * Also takes a byte sequenceNumber, so the same narrowing applies.
	 */
	public long getFirstProductOfDeliveryStandard(long distributionPointID, byte sequenceNumber)
			throws ServerArchipelException;

	public long getDeliveryStandardForDistributionPoint(long distributionpointID) throws ServerArchipelException;

	/**
	 * Returns a PersistentObject rather than a StandardDelivery, so callers cast to reach
	 * StandardDelivery members.
	 */
	public PersistentObject getStandardDeliveryMinInfoForWeb(long id) throws ServerArchipelException;

	/**
	 * Returns a String for the distribution point, product, size and finishing method key. The two
	 * other transport article lookups return TransportArticle objects keyed by a uniqueItemID.
	 */
	public String getTransportArticleForLuumakiExport(long distributionPointID, long productID, long sizeID, long finMethID)
			throws ServerArchipelException;

	public TransportArticle getTransportArticleForOutscanScreen(long uniqueItemID) throws ServerArchipelException;

	public int getNoOfTransportArticlesForPrintingStickers(long distributionPointID) throws ServerArchipelException;

	/**
	 * Sums into an int over customer, department, route, product and one date; both the parameter
	 * and the return are spelled java.sql.Date.
	 */
	public int getStandardDelProductAmountSum(long customer_id, long department_id, long route_id, long product_id, java.sql.Date date)
			throws ServerArchipelException;

	public ArrayList getAllStandardDeliveryScansForOutscanSort(Date date, long customerID, long departmentID, long plantDepartmentID, long businessUnitID)
			throws ServerArchipelException;

	public int getAmountStandardDelivery(long distributionPointID, Date date, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	public void updateStandardDeliveryPlantDepartmentForCustomer(long custID, long plantDepartmentID)
			throws ServerArchipelException;

	public ArrayList getInfoForLog(long stdDeliveryID) throws ServerArchipelException;

	public PersistentObject getDeliveryStandardforPLPD(long plpd_id) throws ServerArchipelException;

	public void updateSDForPlannedData(long customerID) throws ServerArchipelException;

	/**
	 * Takes the same trailing parameters as the longest getAllDeliveryStandardsFor overload, minus
	 * the sequence, and returns a typed ArrayList<StandardDelivery>.
	 */
	public ArrayList<StandardDelivery> retrieveAllDeliveryStandards(long distributionpoint_id, Date date, long businessunit_id, boolean excludeTM3, int plpcToBeSkipped, ReasonCode reasonCode, boolean addRQA)
			throws ServerArchipelException;

	public int noOfCPSameCombinedTransportationNr(long custID, int combinedTransportationNr, long standarddeliveryID)
			throws ServerArchipelException;

	public int getLinenReduction(long distributionPointID, int sequenceNumber) throws ServerArchipelException;

	/**
	 * Takes dayID as an int, together with a whole InternetOrderLine object.
	 */
	public int getStandardDeliveryAmountForIOL(long distributionPointID, int dayID, InternetOrderLine internetOrderLine)
			throws ServerArchipelException;

	public TransportArticle getTransportArticleForOutscanPool(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Takes the same six parameters as the longest getCollection overload, but returns a raw
	 * ArrayList instead of List<StandardDelivery>.
	 */
	public ArrayList dynamicGetCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID, int fromWeb, SelectionCriteria sc)
			throws ServerArchipelException;
}
