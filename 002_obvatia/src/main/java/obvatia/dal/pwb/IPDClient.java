/*
 * Declares the Client queries and updates on top of the operations inherited from
 * IPersistenceDelegate<Client>. They cover lists for combos, switchboard, residents and private
 * persons, lookups by ID, number, name and short code, HL7 updates, invoicing, presort and
 * sort-device queries. Many lists are raw ArrayList whose element type the signature does not fix.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.DTOSelectClient;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOSortBatchQuantities;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Client objects, implemented by PDClient.
 */
public interface IPDClient extends IPersistenceDelegate<Client> {

	public ArrayList getCollectionForSwitchBoard(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Two overloads; the second adds onlyResidentsWithNoStops, and both return a long client
	 * number for a customer and delivery date.
	 */
	public long getActiveClientNumberIfOnlyOne(long customerID, Date delDate) throws ServerArchipelException;

	public long getActiveClientNumberIfOnlyOne(long customerID, Date delDate, boolean onlyResidentsWithNoStops)
			throws ServerArchipelException;

	/**
	 * Overloaded by a version without deliveryDate further down, as getCollectionResidents is.
	 */
	public ArrayList getCollectionPrivatePersons(SelectionCriteria sc, boolean onlyActive, Date deliveryDate)
			throws ServerArchipelException;

	public ArrayList getCollectionResidents(SelectionCriteria sc, boolean onlyActive, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * countOnly sits alongside the filters list; the return type is the same raw ArrayList either
	 * way.
	 */
	public ArrayList getAllResidentsForWeb(SelectionCriteria sc, ArrayList filters, boolean countOnly)
			throws ServerArchipelException;

	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	public Client getClientByID(long id) throws ServerArchipelException;

	/**
	 * Both this and getMaxClient return the wider PersistentObject type, not Client.
	 */
	public PersistentObject getMinClient(long customer_id) throws ServerArchipelException;

	public PersistentObject getMaxClient(long customer_id) throws ServerArchipelException;

	public long getClientSameShortCountCode(long customerID, long clientID, String shortCountCode)
			throws ServerArchipelException;

	public long getMaxClientNumber(long customerID) throws ServerArchipelException;

	/**
	 * Takes a PersistentObject, where the three loadClientExtraInfo methods below take a Client.
	 */
	public void loadInfoLink(PersistentObject po) throws ServerArchipelException;

	public void loadClientExtraInfoForMaintainScreen(Client client) throws ServerArchipelException;

	public void loadClientExtraInfoForPrintQueue(Client client) throws ServerArchipelException;

	public void loadClientExtraInfoForInvoicing(Client client) throws ServerArchipelException;

	public int getPresortSize(int presortNumber, long customerID, long excludeClientID) throws ServerArchipelException;

	public int getDefaultPresortNumber(long customerID, int limit) throws ServerArchipelException;

	public DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException;

	public ArrayList getClientsToInvoice(long customerID, long minClientNo, long maxClientNo, boolean cappedClientInvoice)
			throws ServerArchipelException;

	public Client getClientByNumber(long customerID, long clientNumber) throws ServerArchipelException;

	/**
	 * Each of the four updateForHL7 methods takes a client ID and the values to write, and returns
	 * nothing.
	 */
	public void updateForHL7DepartmentRoom(long clientID, long departmentRoomID) throws ServerArchipelException;

	public void updateForHL7DistributionPoint(long clientID, long distribPointID, long deliveryPointID)
			throws ServerArchipelException;

	public void updateForHL7ClientEndDate(long clientID, Date endDate, Date deceasedDate) throws ServerArchipelException;

	public void updateForHL7EndDateAndRemark(long clientID, Date endDate, String remark) throws ServerArchipelException;

	public String getClientSortingInfo(int sortingType, long clientID, boolean isPrivatePerson)
			throws ServerArchipelException;

	public ArrayList getClientsByID(ArrayList clientsID) throws ServerArchipelException;

	public DeliveryPoint getClientDeliveryPoint(long clientID) throws ServerArchipelException;

	public CostCenter getDefaultCostCenter(long customerID, long clientID) throws ServerArchipelException;

	public DTOSelectClient getClientForExactMatchingShortCode(long customerID, String code) throws ServerArchipelException;

	public ArrayList getAllClientsForShortCode(long customerID, String code, boolean showParticipantsOnly)
			throws ServerArchipelException;

	/**
	 * Two overloads: the departments come either as a list of IDs or as one String.
	 */
	public ArrayList<Client> getAllClientsForWebReporting(long customerId, List<Long> departmentIds)
			throws ServerArchipelException;

	public ArrayList<Client> getAllClientsForWebReporting(long customerId, String departments)
			throws ServerArchipelException;

	/**
	 * The second overload adds a client ID to the batch and customer IDs.
	 */
	public ArrayList getClientsInBatchForSortDeviceScan(long batchID, long customerID) throws ServerArchipelException;

	public ArrayList getClientsInBatchForSortDeviceScan(long batchID, long customerID, long clientID)
			throws ServerArchipelException;

	public DTOSortBatchQuantities getQuantitiesForSortDeviceScan(long ltxSortingStationID, long customerID, long workStationID)
			throws ServerArchipelException;

	public ArrayList getCollectionResidents(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;

	public ArrayList getCollectionPrivatePersons(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException;

	/**
	 * The answer is an int, not a boolean.
	 */
	public int isClientResidentOrPrivatePerson(long clientID) throws ServerArchipelException;

	public ClientResident getClientByName(long customerId, String name) throws ServerArchipelException;

	public long getClientDepartmentID(long clientID) throws ServerArchipelException;

	public boolean clientsHaveSameDepartment(ArrayList<Long> cdnIDs) throws ServerArchipelException;

	/**
	 * Takes the residential settings and a client, and returns a Client.
	 */
	public Client getPoolClient(CustomerResidentialSettings crs, Client client) throws ServerArchipelException;

	public ArrayList<Client> getAllClientsForCustomer(long cust_id) throws ServerArchipelException;

	public boolean existsClientNoForCustomer(long customerId, long clientNo) throws ServerArchipelException;
}
