package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerReissuePrice.
 */
@Repository
public class PDCustomerReissuePrice implements IPDCustomerReissuePrice {

}
