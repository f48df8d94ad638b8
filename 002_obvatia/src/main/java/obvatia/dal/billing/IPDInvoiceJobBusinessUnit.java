package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.dal.IPDPOChild;

/**
 * Data access of InvoiceJobBusinessUnit objects, implemented by PDInvoiceJobBusinessUnit.
 */
public interface IPDInvoiceJobBusinessUnit extends IPDPOChild<InvoiceJobBusinessUnit> {
}
