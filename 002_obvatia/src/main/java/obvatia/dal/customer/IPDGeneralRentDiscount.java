package obvatia.dal.customer;

import obvatia.bl.customer.GeneralRentDiscount;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of GeneralRentDiscount objects, implemented by PDGeneralRentDiscount.
 */
public interface IPDGeneralRentDiscount extends IPDPOChild<GeneralRentDiscount> {
}
