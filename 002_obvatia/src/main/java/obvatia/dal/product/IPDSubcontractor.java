package obvatia.dal.product;

import obvatia.bl.product.Subcontractor;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of Subcontractor objects, implemented by PDSubcontractor.
 */
public interface IPDSubcontractor extends IPersistenceDelegate<Subcontractor> {
}
