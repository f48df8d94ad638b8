package obvatia.dal.pwb;

import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ClientProdFinishingMethod.
 */
@Repository
public class PDClientProdFinishingMethod implements IPDClientProdFinishingMethod {

	@Override
	public long getClientWithProductFinishingMethodFilter(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public List<Client> getClientsWithProductFinishingMethodForCustomer(long customerID, long clientID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getNumberOfClientProductFinishingMethodsForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
