package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerReissuePrice objects, implemented by PDCustomerReissuePrice.
 */
public interface IPDCustomerReissuePrice {
}
