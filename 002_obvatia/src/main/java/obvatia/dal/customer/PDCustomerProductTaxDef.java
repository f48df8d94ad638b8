package obvatia.dal.customer;

import obvatia.bl.customer.CustomerProductTaxDef;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerProductTaxDef.
 */
@Repository
public class PDCustomerProductTaxDef implements IPDCustomerProductTaxDef {


	@Override
	public void create(CustomerProductTaxDef cptd) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void deleteCustomerProductTax(long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public ArrayList getAllCustomerProductTaxTurnoverDefs(long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
