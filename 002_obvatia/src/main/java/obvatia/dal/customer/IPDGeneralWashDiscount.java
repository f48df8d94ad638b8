package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWashDiscount;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of GeneralWashDiscount objects, implemented by PDGeneralWashDiscount.
 */
public interface IPDGeneralWashDiscount extends IPDPOChild<GeneralWashDiscount> {
}
