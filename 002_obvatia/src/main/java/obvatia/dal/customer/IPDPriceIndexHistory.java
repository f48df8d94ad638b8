package obvatia.dal.customer;

import obvatia.bl.customer.PriceIndexHistory;
import obvatia.dal.IPDPOChild;

/**
 * Data access of the steps of a price index (PriceIndexHistory), implemented by PDPriceIndexHistory.
 */
public interface IPDPriceIndexHistory extends IPDPOChild<PriceIndexHistory> {
}
