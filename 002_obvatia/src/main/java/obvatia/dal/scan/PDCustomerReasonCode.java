package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.CustomerReason;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerReasonCode.
 */
@Repository
public class PDCustomerReasonCode extends PersistenceDelegate<CustomerReason> implements IPDCustomerReasonCode {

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

	@Override
	public long create(PreparedStatement stmt, CustomerReason obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerReasonCode reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, CustomerReason obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerReasonCode reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerReason obj) throws Exception {
		throw new UnsupportedOperationException("PDCustomerReasonCode reads and writes with its own queries");
	}
}
