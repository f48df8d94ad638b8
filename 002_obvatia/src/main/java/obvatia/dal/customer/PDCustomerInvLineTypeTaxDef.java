package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInvLineTypeTaxDef;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerInvLineTypeTaxDef.
 */
@Repository
public class PDCustomerInvLineTypeTaxDef implements IPDCustomerInvLineTypeTaxDef {


	@Override
	public void create(CustomerInvLineTypeTaxDef tax) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeCustomerInvLineTypeTaxDef(long customerID, long invLineTypeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
