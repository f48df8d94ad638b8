package obvatia.dal.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of its objects, implemented by PDDeliveryAverage.
 */
public interface IPDDeliveryAverage {

	public void processFillDeliveryAverage(PlantProcess plantprocess) throws ServerArchipelException;
}
