package obvatia.dal.customer;

import obvatia.bl.customer.TransportArticle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of TransportArticle objects, implemented by PDTransportArticle.
 */
public interface IPDTransportArticle extends IPersistenceDelegate<TransportArticle> {

	public TransportArticle getDefaultTransportArticle() throws ServerArchipelException;
}
