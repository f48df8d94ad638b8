/*
 * Declares child persistence for GarmentDispenserMessage rows, adding a lookup from a String
 * unique notification ID to a long.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of GarmentDispenserMessage objects.
 */
public interface IPDGarmentDispenserMessage extends IPDPOChild<GarmentDispenserMessage> {

	long getGDMForCode(String uniqueNotificationID) throws ServerArchipelException;
}
