package obvatia.dal.product;

import obvatia.bl.product.ProductLink;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ProductLink objects, implemented by PDProductLink.
 */
public interface IPDProductLink extends IPersistenceDelegate<ProductLink> {
}
