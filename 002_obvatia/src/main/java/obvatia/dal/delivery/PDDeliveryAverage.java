package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of DeliveryAverage.
 */
@Repository
public class PDDeliveryAverage implements IPDDeliveryAverage {


	@Override
	public void processFillDeliveryAverage(PlantProcess plantprocess) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
