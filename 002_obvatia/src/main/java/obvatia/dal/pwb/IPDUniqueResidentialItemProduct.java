/*
 * Declares list queries on the products of unique residential items per client, including delayed
 * products and per-client product information, on top of the generic operations of
 * IPersistenceDelegate. Only getProductsInfoPerClient returns a typed list; the other three return
 * raw ArrayList.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of UniqueResidentialItemProduct objects.
 */
public interface IPDUniqueResidentialItemProduct extends IPersistenceDelegate<UniqueResidentialItemProduct> {

	public ArrayList getAllUniqueResidentialItemProducts(long fromClientID, long productID) throws ServerArchipelException;

	public ArrayList getAllUniqueResidentialItems(long client_ID) throws ServerArchipelException;

	public ArrayList getDelayedProducts(long clientID) throws ServerArchipelException;

	public ArrayList<CustomerProdSizeFM> getProductsInfoPerClient(long clientID, long languageID) throws ServerArchipelException;
}
