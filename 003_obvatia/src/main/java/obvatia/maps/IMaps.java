package obvatia.maps;

import obvatia.bl.customer.Address;

/**
 * Whoever opens the map: told when geocoding found the position of an address, so it can be
 * stored.
 */
public interface IMaps {

	void fireUpdateAddress(Address address);
}
