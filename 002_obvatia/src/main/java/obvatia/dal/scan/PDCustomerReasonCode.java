package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.CustomerReason;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerReasonCode.
 */
@Repository
public class PDCustomerReasonCode implements IPDCustomerReasonCode {

	@Override
	public ArrayList<CustomerReason> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList<Customer> getAllCustomersForReasonCode(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateCustomerReasonCodes(ArrayList customerReasonCodes) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteCustomerReasonCodes(long customerID, long reasonCodeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
