package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerStmtHandlingPrice.
 */
@Repository
public class PDCustomerStmtHandlingPrice implements IPDCustomerStmtHandlingPrice {

}
