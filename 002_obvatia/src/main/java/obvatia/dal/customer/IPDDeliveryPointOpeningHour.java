package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Time;

/**
 * Data access of DeliveryPointOpeningHour objects, implemented by PDDeliveryPointOpeningHour.
 */
public interface IPDDeliveryPointOpeningHour extends IPDPOChild<DeliveryPointOpeningHour> {

	public void createOrUpdateInfoForWS(DeliveryPointOpeningHour deliverypointopeninghour, Time openingHours, Time closingHours)
			throws ServerArchipelException;
}
