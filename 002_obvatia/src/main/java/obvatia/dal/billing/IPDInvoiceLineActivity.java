package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of InvoiceLineActivity objects, implemented by PDInvoiceLineActivity.
 */
public interface IPDInvoiceLineActivity extends IPersistenceDelegate<InvoiceLineActivity> {
}
