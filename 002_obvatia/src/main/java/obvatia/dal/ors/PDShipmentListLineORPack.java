package obvatia.dal.ors;

import obvatia.bl.ors.ShipmentListLineORPack;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ShipmentListLineORPack.
 */
@Repository
public class PDShipmentListLineORPack implements IPDShipmentListLineORPack {

	@Override
	public void remove(long shipmentListLineORPack) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
