package obvatia.dal.product;

import obvatia.bl.product.SupplierModel;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SupplierModel objects, implemented by PDSupplierModel.
 */
public interface IPDSupplierModel extends IPersistenceDelegate<SupplierModel> {
}
