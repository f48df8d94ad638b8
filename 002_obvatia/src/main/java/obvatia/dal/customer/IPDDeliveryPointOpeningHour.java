package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Time;
import java.util.List;

import obvatia.dto.ra.BusinessHoursDTO;

/**
 * Data access of DeliveryPointOpeningHour objects, implemented by PDDeliveryPointOpeningHour.
 */
public interface IPDDeliveryPointOpeningHour extends IPDPOChild<DeliveryPointOpeningHour> {

	public void createOrUpdateInfoForWS(DeliveryPointOpeningHour deliverypointopeninghour, Time openingHours, Time closingHours)
			throws ServerArchipelException;

	/**
	 * The opening hours of the delivery point, or (deliveryPointID -1) of every delivery point of
	 * the customer, for the route assistant.
	 */
	public List<BusinessHoursDTO> getBusinessHoursForRA(long deliveryPointID, long customerID) throws ServerArchipelException;
}
