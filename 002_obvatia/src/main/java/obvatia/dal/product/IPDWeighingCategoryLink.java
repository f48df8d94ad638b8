package obvatia.dal.product;

import obvatia.bl.product.WeighingCategoryLink;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of WeighingCategoryLink objects, implemented by PDWeighingCategoryLink.
 */
public interface IPDWeighingCategoryLink extends IPersistenceDelegate<WeighingCategoryLink> {
}
