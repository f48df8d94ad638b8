package obvatia.dal.product;

import obvatia.bl.product.Catalogue;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Catalogue objects, implemented by PDCatalogue.
 */
public interface IPDCatalogue extends IPersistenceDelegate<Catalogue> {
}
