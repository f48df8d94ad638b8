/*
 * Declares data access for FinishingMethod objects beyond the inherited operations: loaders that
 * act on a given object, lookups of descriptions and colours, fixed IDs fetched without arguments,
 * and lists of finishing methods filtered by customer, product, size, language, date, contract or
 * other keys. Depending on the method, callers get back an ArrayList, a List, a StringBuffer or a
 * DTO list.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.FinishingMethodDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of FinishingMethod objects, implemented by PDFinishingMethod.
 */
public interface IPDFinishingMethod extends IPersistenceDelegate<FinishingMethod> {

	/**
	 * Takes any PersistentObject and returns nothing, so any result lands on the object passed.
	 */
	public void loadSortAddress(PersistentObject obj) throws ServerArchipelException;

	public String getDescription(long parentID, long languageID) throws ServerArchipelException;

	public void loadProductSizeFMDefined(FinishingMethod fm, long customerID, long prodID, long sizeID)
			throws ServerArchipelException;

	public ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long customerId, long productId, long webUserLanguageId)
			throws ServerArchipelException;

	/**
	 * Declared with an untyped ArrayList, so callers must cast its elements.
	 */
	public ArrayList getAllFinishingMethods(long languageID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * This method and the next take no arguments and return one ID each.
	 */
	public long getFinishingMethodStarID() throws ServerArchipelException;

	public long getFinishingMethodMinID() throws ServerArchipelException;

	/**
	 * Returns a StringBuffer built for a language rather than a list of objects.
	 */
	public StringBuffer getPDACollection(Language currLanguage) throws ServerArchipelException;

	public List<FinishingMethod> getFinishingMethodsPerProduct(long customerID, long idProduct, long languageID)
			throws ServerArchipelException;

	public ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long customerID, long productID, long distribPointID, long departmentID, Date deliveryDate, long sizeDefinitionID)
			throws ServerArchipelException;

	public ArrayList<FinishingMethodDTO> getAllFinishingMethodsForRA() throws ServerArchipelException;

	public void loadFinishingMethodCodeAndDesc(PersistentObject obj) throws ServerArchipelException;

	public ArrayList getAllFinishingMethodsForConversion(long customerID, String customerField, long productID)
			throws ServerArchipelException;

	/**
	 * Takes a java.sql.Date, a day without time of day, alongside the customer, product, size and
	 * language IDs.
	 */
	public ArrayList<FinishingMethod> getAllFMsForProduct(long customerID, long productID, long sizeID, long languageID, Date date)
			throws ServerArchipelException;

	public String getFMColor(long fmID) throws ServerArchipelException;

	public long getFinishingMethodIDForStockReplenishment() throws ServerArchipelException;

	public long getFinishingMethodIDForPOLProduct(long polProductID) throws ServerArchipelException;

	public List<FinishingMethod> getFinishingMethodsForPLPC(long plpcID, long languageID) throws ServerArchipelException;

	public ArrayList<FinishingMethod> getAvailableFinishingMethodsForContractProduct(long contractID, long productID)
			throws ServerArchipelException;
}
