package obvatia.dal.customer;

import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PlpcFixedWearers.
 */
@Repository
public class PDPlpcFixedWearers implements IPDPlpcFixedWearers {

}
