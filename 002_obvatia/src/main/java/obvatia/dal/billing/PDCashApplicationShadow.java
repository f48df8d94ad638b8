package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CashApplicationShadow.
 */
@Repository
public class PDCashApplicationShadow implements IPDCashApplicationShadow {

}
