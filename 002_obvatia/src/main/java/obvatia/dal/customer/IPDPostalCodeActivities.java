package obvatia.dal.customer;

import obvatia.bl.customer.PostalCodeActivities;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PostalCodeActivities objects, implemented by PDPostalCodeActivities.
 */
public interface IPDPostalCodeActivities extends IPDPOChild<PostalCodeActivities> {
}
