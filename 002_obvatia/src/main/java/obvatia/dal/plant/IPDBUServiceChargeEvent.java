package obvatia.dal.plant;

import obvatia.bl.plant.BUServiceChargeEvent;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of BUServiceChargeEvent objects.
 */
public interface IPDBUServiceChargeEvent {

	BUServiceChargeEvent getBUServiceCharge(long processBusinessUnitID, long eventType) throws ServerArchipelException;
}
