package obvatia.dal.customer;

import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PlpcFixedWearers objects, implemented by PDPlpcFixedWearers.
 */
public interface IPDPlpcFixedWearers {
}
