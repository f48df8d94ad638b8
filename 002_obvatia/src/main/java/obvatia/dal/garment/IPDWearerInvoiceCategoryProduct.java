package obvatia.dal.garment;

import obvatia.bl.garment.WearerInvoiceCategoryProduct;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of the products of a wearer invoice category, implemented by PDWearerInvoiceCategoryProduct.
 */
public interface IPDWearerInvoiceCategoryProduct extends IPersistenceDelegate<WearerInvoiceCategoryProduct> {
}
