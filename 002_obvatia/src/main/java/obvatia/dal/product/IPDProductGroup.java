/*
 * Declares ProductGroup persistence: listings for one customer or a list of customers in the
 * web-user and plant languages, descriptions, and product-to-group lookups. setPlantID returns
 * nothing and takes only a plant ID, so its effect lies on the delegate, not in a result.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ProductGroup objects, implemented by PDProductGroup.
 */
public interface IPDProductGroup extends IPersistenceDelegate<ProductGroup> {

	/**
	 * The three listing methods take the two language IDs in the same order, webUserLanguageId
	 * before plantLanguageId; both are long, so swapping them still compiles.
	 */
	public ArrayList<ProductGroup> getCollectionForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId)
			throws ServerArchipelException;

	public ArrayList getCollectionForCustomer(long customerID, long webUserLanguageId, long plantLanguageId)
			throws ServerArchipelException;

	public ArrayList<ProductGroup> getCollectionForMultipleCustomers(ArrayList<Long> customerIDs, long webUserLanguageId, long plantLanguageId)
			throws ServerArchipelException;

	public String getDescription(long parentID, long languageID) throws ServerArchipelException;

	public ArrayList getProductGroupsForExportToIndaut(long languageID) throws ServerArchipelException;

	public ProductGroup getProductGroupForProduct(long productID) throws ServerArchipelException;

	public ProductGroup getProductGroupInfoForProduct(long productID) throws ServerArchipelException;

	public List<DTOCode> findAllProductGroupsForProcessBuffer(long plantID) throws ServerArchipelException;

	public void setPlantID(long plantID) throws ServerArchipelException;
}
