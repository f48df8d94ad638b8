package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionDetail;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ARTransactionDetail objects, implemented by PDARTransactionDetail.
 */
public interface IPDARTransactionDetail extends IPersistenceDelegate<ARTransactionDetail> {
}
