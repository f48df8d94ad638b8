package obvatia.dal.customer;

import obvatia.bl.customer.CustomerImage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerImage.
 */
@Repository
public class PDCustomerImage implements IPDCustomerImage {


	@Override
	public byte[] getCustomerImage(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public InternalImage getImage(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
