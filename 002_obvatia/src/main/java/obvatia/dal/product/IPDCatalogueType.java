package obvatia.dal.product;

import obvatia.bl.product.CatalogueType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of CatalogueType objects, implemented by PDCatalogueType.
 */
public interface IPDCatalogueType extends IPersistenceDelegate<CatalogueType> {
}
