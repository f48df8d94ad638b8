package obvatia.dal.customer;

import obvatia.bl.customer.PriceListUserGroup;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PriceListUserGroup objects, implemented by PDPriceListUserGroup.
 */
public interface IPDPriceListUserGroup extends IPDPOChild<PriceListUserGroup> {
}
