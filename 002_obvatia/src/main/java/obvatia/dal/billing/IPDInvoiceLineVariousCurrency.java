package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineVariousCurrency;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of InvoiceLineVariousCurrency objects, implemented by PDInvoiceLineVariousCurrency.
 */
public interface IPDInvoiceLineVariousCurrency extends IPersistenceDelegate<InvoiceLineVariousCurrency> {
}
