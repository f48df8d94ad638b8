package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWeightDiscount;
import obvatia.dal.IPDPOChild;

/**
 * Data access of GeneralWeightDiscount objects, implemented by PDGeneralWeightDiscount.
 */
public interface IPDGeneralWeightDiscount extends IPDPOChild<GeneralWeightDiscount> {
}
