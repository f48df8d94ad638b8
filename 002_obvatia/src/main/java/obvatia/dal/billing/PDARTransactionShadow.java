package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ARTransactionShadow.
 */
@Repository
public class PDARTransactionShadow implements IPDARTransactionShadow {

}
