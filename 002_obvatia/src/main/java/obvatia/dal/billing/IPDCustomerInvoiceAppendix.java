package obvatia.dal.billing;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.dal.IPDPOChild;

/**
 * Data access of CustomerInvoiceAppendix objects, implemented by PDCustomerInvoiceAppendix.
 */
public interface IPDCustomerInvoiceAppendix extends IPDPOChild<CustomerInvoiceAppendix> {
}
