package obvatia.dal.pwb;

import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Data access of ClientProdFinishingMethod objects.
 */
public interface IPDClientProdFinishingMethod extends IPDPOChild<ClientProdFinishingMethod> {

	public long getClientWithProductFinishingMethodFilter(long customerID) throws ServerArchipelException;

	public List<Client> getClientsWithProductFinishingMethodForCustomer(long customerID, long clientID) throws ServerArchipelException;

	/** @return the finishing methods that the customer's clients (or the one client, when given) keep to for the product */
	public List<Long> getFinishingMethodIDsOfClients(long customerID, long clientID, long productID) throws ServerArchipelException;

	public int getNumberOfClientProductFinishingMethodsForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException;
}
