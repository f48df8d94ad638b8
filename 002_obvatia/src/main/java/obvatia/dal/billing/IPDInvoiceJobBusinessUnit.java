package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of InvoiceJobBusinessUnit objects, implemented by PDInvoiceJobBusinessUnit.
 */
public interface IPDInvoiceJobBusinessUnit extends IPersistenceDelegate<InvoiceJobBusinessUnit> {
}
