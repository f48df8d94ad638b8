package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceFrequencyLossPeriod;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of InvoiceFrequencyLossPeriod objects, implemented by PDInvoiceFrequencyLossPeriod.
 */
public interface IPDInvoiceFrequencyLossPeriod extends IPersistenceDelegate<InvoiceFrequencyLossPeriod> {
}
