package obvatia.dal.garment;

import obvatia.bl.garment.ProductSortGroup;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ProductSortGroup objects, implemented by PDProductSortGroup.
 */
public interface IPDProductSortGroup extends IPersistenceDelegate<ProductSortGroup> {
}
