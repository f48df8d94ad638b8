package obvatia.dal.customer;

import obvatia.bl.customer.AutoSoilQuantity;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of AutoSoilQuantity.
 */
@Repository
public class PDAutoSoilQuantity implements IPDAutoSoilQuantity {


	@Override
	public void create(AutoSoilQuantity asq) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public boolean existsAutoSoilThatExceedsDelQty(long plpcID, int quantity, int dayNr, long standardDeliveryLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeASQ(long plpcID, int dayNr) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void removeASQOnDeleteCustomerDeliveryDay(long customerID, long dayID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public void updateASQ(long plpcID, int dayNr, int amount) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public int getQtyForPlpcAndDay(long plpcID, int dayNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
