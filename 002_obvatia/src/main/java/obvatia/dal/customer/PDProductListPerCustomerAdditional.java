package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ProductListPerCustomerAdditional.
 */
@Repository
public class PDProductListPerCustomerAdditional implements IPDProductListPerCustomerAdditional {

}
