package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.dal.IPDPOChild;

/**
 * Data access of InvoiceLineAdjust objects, implemented by PDInvoiceLineAdjust.
 */
public interface IPDInvoiceLineAdjust extends IPDPOChild<InvoiceLineAdjust> {
}
