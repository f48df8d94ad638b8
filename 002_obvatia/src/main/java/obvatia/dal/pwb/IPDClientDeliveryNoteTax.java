/*
 * Adds one bulk deletion, keyed by a single long, to the IPersistenceDelegate contract for
 * ClientDeliveryNoteTax; it declares ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteTax;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of ClientDeliveryNoteTax objects.
 */
public interface IPDClientDeliveryNoteTax extends IPersistenceDelegate<ClientDeliveryNoteTax> {

	public void deleteAll(long cdnID) throws ServerArchipelException;
}
