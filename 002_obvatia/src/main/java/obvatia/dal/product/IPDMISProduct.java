package obvatia.dal.product;

import obvatia.bl.product.MISProduct;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of MISProduct objects, implemented by PDMISProduct.
 */
public interface IPDMISProduct extends IPersistenceDelegate<MISProduct> {
}
