package obvatia.dal.product;

import obvatia.bl.product.EmblemFont;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of EmblemFont objects, implemented by PDEmblemFont.
 */
public interface IPDEmblemFont extends IPersistenceDelegate<EmblemFont> {
}
