package obvatia.dal.customer;

import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PlpcFixedWearers objects, implemented by PDPlpcFixedWearers.
 */
public interface IPDPlpcFixedWearers extends IPDPOChild<PlpcFixedWearers> {
}
