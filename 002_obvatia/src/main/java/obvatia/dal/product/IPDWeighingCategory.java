package obvatia.dal.product;

import obvatia.bl.product.WeighingCategory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of WeighingCategory objects.
 */
public interface IPDWeighingCategory extends IPersistenceDelegate<WeighingCategory> {
}
