package obvatia.dal.garment;

import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of the wearer invoice categories of a customer, implemented by PDWearerInvoiceCategory.
 */
public interface IPDWearerInvoiceCategory extends IPersistenceDelegate<WearerInvoiceCategory> {
}
