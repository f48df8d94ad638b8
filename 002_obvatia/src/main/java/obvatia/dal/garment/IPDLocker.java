/*
 * Extends the persistence delegate for Locker with queries and updates keyed by customer, delivery
 * point, bank, locker, wearer and employment IDs. Most lookups return raw ArrayLists, a
 * PersistentObject or a long ID. The external-locker and DTO methods return typed lists. The
 * release, reset and sort-group methods change stored state and return nothing. Every method
 * reports failure through ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ga.GALockerDTO;
import obvatia.dto.ra.LockerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Locker objects, implemented by PDLocker.
 */
public interface IPDLocker extends IPersistenceDelegate<Locker> {

	/**
	 * The raw ArrayList declares no element type, so callers must cast each entry they read.
	 */
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getWearersFromIds(String sqlStatementFrom, SelectionCriteria sc) throws ServerArchipelException;

	public WearerEmployment getConnectedWearerEmp(long lockerID) throws ServerArchipelException;

	/**
	 * Returns PersistentObject rather than Locker, so a caller needing Locker members has to cast.
	 * The locker is found by its bank and locker strings within a customer and delivery point.
	 */
	public PersistentObject getLocker(String bank, String locker, long customerID, long deliveryPointID)
			throws ServerArchipelException;

	public long getBankDeliveryPoint(String bank, long customerID) throws ServerArchipelException;

	public boolean hasLockersInUseForMainCustomerDeliveryPoint(long subCustomerId, long subCustomerDeliveryPointId, long mainCustomerDeliveryPointId)
			throws ServerArchipelException;

	/**
	 * The four getAllBanksForCustomer overloads widen step by step. This one takes only the
	 * customer. The next adds alsoOccupied and a delivery point, then comes a wearer ID, and
	 * finally a subCustomer flag.
	 */
	public ArrayList getAllBanksForCustomer(long customerID) throws ServerArchipelException;

	public ArrayList getAllBanksForCustomer(long customerID, boolean alsoOccupied, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList getAllBanksForCustomer(long customerID, long wearerID, boolean alsoOccupied, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList getAllBanksForCustomer(long customerID, long wearerID, boolean alsoOccupied, long deliveryPointID, boolean subCustomer)
			throws ServerArchipelException;

	public ArrayList getAllLockersForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * The three overloads follow the same pattern as the bank lookups. The second inserts wearerID
	 * after the bank, and the third adds a trailing subCustomer flag.
	 */
	public ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, boolean alsoOccupied, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, long wearerID, boolean alsoOccupied, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList getAllLockersForBankAndCustomer(long customerID, String bank, long wearerID, boolean alsoOccupied, long deliveryPointID, boolean subCustomer)
			throws ServerArchipelException;

	public ArrayList getAllLockers(long customerID, long wearerID) throws ServerArchipelException;

	public int getNoOfConnectedEmployments(long lockerID) throws ServerArchipelException;

	public ArrayList getAllLockersForDeliveryPointAndCustomer(long customerID, long deliveryPointID)
			throws ServerArchipelException;

	/**
	 * Same keys as the overload above, plus an int locker status that narrows the result.
	 */
	public ArrayList getAllLockersForDeliveryPointAndCustomer(long customerID, long deliveryPointID, int loackerStatus)
			throws ServerArchipelException;

	public ArrayList getAllEmploymentID(long lockerID) throws ServerArchipelException;

	public void releaseLockerForWS(long id) throws ServerArchipelException;

	public void releaseLockerOnWearerEmployment(long wearerID, long deliveryPoint) throws ServerArchipelException;

	public long getLockerToReleaseForWearer(long id) throws ServerArchipelException;

	public void updateLockerSortGroup(long customerID, String bank, long sortGroupID) throws ServerArchipelException;

	/**
	 * Unlike most lookups here, these overloads return a typed ArrayList<Locker>. The second
	 * inserts subCustomerID before the status and puts wearerID last, so its long arguments must
	 * follow that order.
	 */
	public ArrayList<Locker> getAllExternalLockersForDeliveryPointAndCustomer(long customerID, long deliveryPointID, int lockerStatus)
			throws ServerArchipelException;

	public ArrayList<Locker> getAllExternalLockersForDeliveryPointAndCustomer(long customerID, long deliveryPointID, long subCustomerID, int lockerStatus, long wearerID)
			throws ServerArchipelException;

	public void resetExternalLocker(long wearerEmploymentID) throws ServerArchipelException;

	/**
	 * The result holds Long IDs, not Locker objects.
	 */
	public ArrayList<Long> getAllLockersForExternalLocker(long externalLockerId) throws ServerArchipelException;

	/**
	 * Uses the same four keys as getLocker but in a different order, with customerID first. It
	 * returns a long ID instead of an object, so arguments cannot simply be copied from a
	 * getLocker call.
	 */
	public long getLockerForCustomerDelPointBanckLocker(long customerID, String bank, String locker, long deliveryPointID)
			throws ServerArchipelException;

	/**
	 * Takes a list of customer IDs and answers for all of them in one call, whereas
	 * getLockerDataForGA takes a single customer ID.
	 */
	public List<LockerDTO> getAllLockersForRA(List<Long> customerIDList) throws ServerArchipelException;

	public List<GALockerDTO> getLockerDataForGA(long customerId) throws ServerArchipelException;
}
