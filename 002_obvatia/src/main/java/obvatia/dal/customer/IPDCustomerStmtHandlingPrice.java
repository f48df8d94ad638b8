package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of CustomerStmtHandlingPrice objects, implemented by PDCustomerStmtHandlingPrice.
 */
public interface IPDCustomerStmtHandlingPrice {
}
