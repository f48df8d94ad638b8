/*
 * Declares ClientCategoryInventory data access as a child delegate, extending IPDPOChild rather
 * than IPersistenceDelegate. It adds a detailed list by selection criteria, a list by inventory
 * category, and two boolean checks on links between client categories, inventory categories and
 * products.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of ClientCategoryInventory objects, implemented by PDClientCategoryInventory.
 */
public interface IPDClientCategoryInventory extends IPDPOChild<ClientCategoryInventory> {

	/**
	 * Both list methods return raw ArrayList.
	 */
	public ArrayList getDetailedCollection(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getAllClientCategoriesPerInvenotryCategory(long inventoryCategoryID) throws ServerArchipelException;

	public boolean hasInventoriesLinked(long clientCategoryID) throws ServerArchipelException;

	public boolean hasProductsAlreadyLinkedToClientCategory(long clientCategoryID, long inventoryCategoryID)
			throws ServerArchipelException;
}
