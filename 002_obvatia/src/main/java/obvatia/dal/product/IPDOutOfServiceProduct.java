/*
 * Adds one boolean check, keyed by an SRG ID, to the generic OutOfServiceProduct persistence; the
 * check can fail with ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.product.OutOfServiceProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of OutOfServiceProduct objects.
 */
public interface IPDOutOfServiceProduct extends IPersistenceDelegate<OutOfServiceProduct> {

	boolean isOutOfServiceSRG(long srgID) throws ServerArchipelException;
}
