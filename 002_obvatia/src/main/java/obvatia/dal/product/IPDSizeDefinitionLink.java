package obvatia.dal.product;

import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SizeDefinitionLink objects, implemented by PDSizeDefinitionLink.
 */
public interface IPDSizeDefinitionLink extends IPersistenceDelegate<SizeDefinitionLink> {
}
