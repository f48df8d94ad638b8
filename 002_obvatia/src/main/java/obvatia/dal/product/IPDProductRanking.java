package obvatia.dal.product;

import obvatia.bl.product.ProductRanking;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ProductRanking objects, implemented by PDProductRanking.
 */
public interface IPDProductRanking extends IPersistenceDelegate<ProductRanking> {
}
