package obvatia.dal.product;

import obvatia.bl.product.ProvisionGroup;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of ProvisionGroup objects.
 */
public interface IPDProvisionGroup extends IPersistenceDelegate<ProvisionGroup> {
}
