package obvatia.dal.customer;

import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of PriceListPerMarketSegment objects, implemented by PDPriceListPerMarketSegment.
 */
public interface IPDPriceListPerMarketSegment extends IPDPOChild<PriceListPerMarketSegment> {
}
