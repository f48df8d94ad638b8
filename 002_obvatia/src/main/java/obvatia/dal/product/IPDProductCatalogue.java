package obvatia.dal.product;

import obvatia.bl.product.ProductCatalogue;
import obvatia.dal.IPDPOChild;

/**
 * Data access of the catalogues of a product (ProductCatalogue), implemented by PDProductCatalogue.
 */
public interface IPDProductCatalogue extends IPDPOChild<ProductCatalogue> {
}
