/*
 * Declares the Wearer-specific data access that the business layer calls on top of the operations
 * inherited from IPersistenceDelegate<Wearer>. Callers pass plain ids, numbers, java.sql.Date
 * values and SelectionCriteria. They get back single values, Wearer objects, typed DTO lists, or
 * raw ArrayLists whose element type they must already know and cast. Most methods throw
 * ServerArchipelException, but setWearerInactive throws SQLException, exportForLineCards throws
 * Exception, and getWearersForExportToIndaut also throws IOException. The interface declares no
 * state and imposes no order of calls.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.DTOWearerForUI;
import obvatia.bl.garment.Wearer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.InactiveWearerDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import obvatia.dto.ra.GarmentIdDTO;

/**
 * Data access of Wearer objects, implemented by PDWearer.
 */
public interface IPDWearer extends IPersistenceDelegate<Wearer> {

	/**
	 * Both the filters argument and the result are raw ArrayLists, so the compiler checks neither
	 * element type. Even with onlyCount set, the caller still receives an ArrayList and must cast
	 * whatever it holds.
	 */
	public ArrayList getCollectionForWEB(boolean allCustomers, long webUserID, SelectionCriteria sc, ArrayList filters, long languageID, boolean onlyCount)
			throws ServerArchipelException;

	/**
	 * Narrower than getCollectionForWEB: it takes one customerID plus the web user and no criteria
	 * or filters, and it still returns a raw ArrayList.
	 */
	public ArrayList getCollectionForWEBCombo(long customerID, long webUserID) throws ServerArchipelException;

	public ArrayList getInfoCollection(SelectionCriteria sc) throws ServerArchipelException;

	public void loadAllWearerInfo(Wearer po) throws ServerArchipelException;

	public void checkGarmentBudgetTransaction(PersistentObject obj, long webUserID) throws ServerArchipelException;

	/**
	 * The max, min and first-free lookups are each scoped by a single customerID and return a long
	 * wearer number.
	 */
	public long getMaxWearerNumber(long customerID) throws ServerArchipelException;

	public long getMinWearerNumber(long customerID) throws ServerArchipelException;

	/**
	 * One overload takes only the customer; the other also takes the wearer number as a String.
	 * Passing a String therefore picks a different method than the long-typed number used
	 * elsewhere in this interface.
	 */
	public long getFirstFreeWearerNumber(long customerID) throws ServerArchipelException;

	public long getFirstFreeWearerNumber(long customerID, String wearerNrStr) throws ServerArchipelException;

	/**
	 * Unlike its neighbours, this throws the JDBC SQLException rather than
	 * ServerArchipelException, so callers must handle SQLException. It takes the Customer object,
	 * not an id.
	 */
	public void setWearerInactive(Customer customer, Date inactiveDate) throws SQLException;

	public long getWearerEmploymentForConversionUniqueItem(long customer_id, long dpoint_id, long wearer_id, String locker, String bank)
			throws ServerArchipelException;

	public long getWearerEmploymentForConversionScan(long wearer_id, long product_id, long size_id)
			throws ServerArchipelException;

	/**
	 * Declared to throw Exception, so any checked exception can reach the caller, which must catch
	 * or declare Exception itself.
	 */
	public void exportForLineCards(PlantProcess plantprocess) throws Exception;

	public boolean isAnyWearerEmployemtUsingLocker(long wearer_id) throws ServerArchipelException;

	/**
	 * The sequence number comes back as a short, matching the short sequenceNumber taken by
	 * existsCustomerOwnedGarmentsPerWearer and IPDWearerEmployment.renumberEmployments.
	 */
	public short getMaxWearerEmploymentSeq(long wearerID) throws ServerArchipelException;

	public ArrayList getWearersOfStandardInventory(long wearerFunctionID, long productID) throws ServerArchipelException;

	public boolean hasWearerInvetoriesInCirc(long wearerID, long employmentID) throws ServerArchipelException;

	public boolean areMultipleWearersOnSameBankLocker(long customerID) throws ServerArchipelException;

	/**
	 * This takes the sequence as an int, whereas other employment methods use short. A short
	 * argument widens to int implicitly, but an int value passed to the short-typed methods needs
	 * an explicit cast.
	 */
	public long getDeliveryPointOfEmployment(long wearer_id, int seqNr) throws ServerArchipelException;

	public ArrayList getWearersForLindstromPoC(long custID, long wearerID) throws ServerArchipelException;

	public ArrayList getCollectionForPDA(Date dateRoute, long custID) throws ServerArchipelException;

	public long getSumDispensCredit(long wearerID) throws ServerArchipelException;

	public ArrayList getGarmentDispensersConnectedToWearer(long wearerID) throws ServerArchipelException;

	public long getMaxWearerActive(long customerID) throws ServerArchipelException;

	public long getCountActiveWearersPerCustomer(long customerID, Date dt, long costCenterID)
			throws ServerArchipelException;

	public ArrayList getWearerOverview(long customerNumber, int custType) throws ServerArchipelException;

	public boolean existsWearerOverview(long customerNumber, int custType) throws ServerArchipelException;

	public Wearer getWearerInfoForActive(long wearerID) throws ServerArchipelException;

	/**
	 * The caller supplies the OutputStreamWriter. This method can throw IOException as well as
	 * ServerArchipelException, so callers handle both. It also returns a long.
	 */
	public long getWearersForExportToIndaut(long plantId, OutputStreamWriter osw)
			throws ServerArchipelException, IOException;

	/**
	 * One signature serves both cases named by the forDelete flag. The wearers come back in a raw
	 * ArrayList.
	 */
	public ArrayList getAllWearersByDateAndPlantForInactivateOrDelete(Date refDate, long plantID, boolean forDelete)
			throws ServerArchipelException;

	public void deleteWearersWithoutEmployments(long wearerID) throws ServerArchipelException;

	public void updateWearerEmploymentNames(long custID, long wearerNumber) throws ServerArchipelException;

	/**
	 * Besides the customer and number, it takes an int defWearer and a raw ArrayList of wearers,
	 * and it returns a long.
	 */
	public long getFirstFreeWearerPerCustomerNumber(long custID, long wearerNumber, int defWearer, ArrayList wearersList)
			throws ServerArchipelException;

	/**
	 * Reports its outcome as a boolean. The customer, wearer number, product code, transaction
	 * number and date are all given as separate values, not as objects.
	 */
	public boolean createOrStoreWearerForLtcTransaction(long customerID, long wearerNumber, String productCode, String transactionNumber, Date deliveryDate)
			throws ServerArchipelException;

	public ArrayList getCollectionExportLCTTransaction(long packingNoteID) throws ServerArchipelException;

	public void updateDeleteWearerAndInventoriesLCTTransaction(ArrayList uniqueLinkIDs) throws ServerArchipelException;

	/**
	 * Takes an ABSResourceBundle alongside the IDCode string and returns a whole Wearer.
	 */
	public Wearer validateItemForIssueBagContentsScan(ABSResourceBundle res, String IDCode) throws ServerArchipelException;

	/**
	 * Despite its name, this returns a long, not a Wearer. getWearerByNumberGD below is the
	 * variant that returns a Wearer object.
	 */
	public long getWearerByNumber(long customerID, long wearerNumber) throws ServerArchipelException;

	/**
	 * The personal number is typed Object, so the compiler accepts any reference. The int
	 * useWearerIDField is a separate switch passed with it.
	 */
	public Wearer getWearerByNumberGD(long customerNumber, Object personalNumber, int useWearerIDField)
			throws ServerArchipelException;

	public Wearer getWearerByEmail(String email) throws ServerArchipelException;

	/**
	 * Returns a List of Wearers scoped by customerId, whereas getWearerByEmail returns at most one
	 * Wearer with no customer scope.
	 */
	public List<Wearer> getWebWearersByEmail(String email, long customerId) throws ServerArchipelException;

	public Wearer getWearerByLoginInfo(String email, String password) throws ServerArchipelException;

	public boolean checkForDefaultPassword(String password) throws ServerArchipelException;

	public long getWebUserByWearer(long wearerID) throws ServerArchipelException;

	public void changeWearerPassword(long wearerId, String newPassword) throws ServerArchipelException;

	public void changeWearerEmail(long wearerId, String newEmail) throws ServerArchipelException;

	/**
	 * Takes a list of customer ids, a minimum route date, a route control id and a count of days,
	 * and returns typed WearerDTO objects rather than a raw list.
	 */
	public List<WearerDTO> getAllWearersAndWearerInventoriesForRA(List<Long> customerIDList, Date minRouteDate, long routeControl_id, int showWoForLastXDays)
			throws ServerArchipelException;

	public Wearer getWearerInfoFromWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;

	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException;

	public Wearer getWearerByWearerEmploymentID(long wearerEmploymentID) throws ServerArchipelException;

	public List<String> getWearerFunctionForGarmentDispenserExport(long customerID, long wearerNumber)
			throws ServerArchipelException;

	public List<InactiveWearerDTO> getInactiveWearersForRA(List<Long> customerIDList, Date minRouteDate)
			throws ServerArchipelException;

	public List<Long> getCustListWithMaxActivePermWearersForRA(List<Long> customerIDList, Date minRouteDate, int maxWearersPDA)
			throws ServerArchipelException;

	public List<DTOWearerForUI> getWearerForUniqueItem(boolean useSecondaryId, String idCode, long customerId)
			throws ServerArchipelException;

	public ArrayList<Wearer> getWearersForTemporaryAssignment(long customerID, long deliveryLoadID, long uniqueItemID)
			throws ServerArchipelException;

	/**
	 * Has no access modifier, yet like every interface method it is implicitly public and
	 * abstract. Its sequence number is a short.
	 */
	boolean existsCustomerOwnedGarmentsPerWearer(long wearerID, short sequenceNumber) throws ServerArchipelException;

	/** whether an inventory line of a wearer of the customer (by number) has garments still to be returned */
	boolean hasGarmentsToBeReturned(long customerNumber) throws ServerArchipelException;

	/** The garments (unique items) in the wearers' inventories of the customers, for the route assistant's handheld. */
	public List<GarmentIdDTO> getGarmentIDsForRA(List<Long> customerIDList) throws ServerArchipelException;
}
