package obvatia.dal.billing;

import obvatia.bl.billing.ARTransactionDetail;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ARTransactionDetail objects, implemented by PDARTransactionDetail.
 */
public interface IPDARTransactionDetail extends IPDPOChild<ARTransactionDetail> {
}
