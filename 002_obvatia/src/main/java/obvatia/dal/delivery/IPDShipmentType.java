package obvatia.dal.delivery;

import obvatia.bl.delivery.ShipmentType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ShipmentType objects, implemented by PDShipmentType.
 */
public interface IPDShipmentType extends IPersistenceDelegate<ShipmentType> {
}
