package obvatia.dal.customer;

import obvatia.bl.customer.CustomersPerCluster;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomersPerCluster.
 */
@Repository
public class PDCustomersPerCluster implements IPDCustomersPerCluster {


	@Override
	public ArrayList<CustomersPerCluster> loadAll(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void storeAll(long customerID, ArrayList customerPerClusterDelete) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
