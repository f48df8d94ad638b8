package obvatia.dal.billing;

import obvatia.bl.billing.PaymentTransactionDetail;
import obvatia.dal.IPDPOChild;

/**
 * Data access of PaymentTransactionDetail objects, the lines of a payment transaction.
 */
public interface IPDPaymentTransactionDetail extends IPDPOChild<PaymentTransactionDetail> {
}
