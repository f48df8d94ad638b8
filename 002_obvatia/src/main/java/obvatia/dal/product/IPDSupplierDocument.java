package obvatia.dal.product;

import obvatia.bl.product.SupplierDocument;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SupplierDocument objects, implemented by PDSupplierDocument.
 */
public interface IPDSupplierDocument extends IPersistenceDelegate<SupplierDocument> {
}
