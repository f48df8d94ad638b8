/*
 * Adds to the generic ProductORPack delegate the product-level OR pack queries: label counts and
 * layouts, assembly data, customer, label, history and order listings, and the isORPackContents
 * overloads that resolve a unique item to its UniqueORPack. Many listings return raw ArrayList, so
 * the element type is fixed only by the implementation and callers must cast. Every declared
 * method throws ServerArchipelException.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.ProductORPack;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOAssemblePacks;
import obvatia.dto.ors.DTOLabelsExecutor;
import obvatia.dto.ors.DTOORPackStatusControlLabels;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of ProductORPack objects.
 */
public interface IPDProductORPack extends IPersistenceDelegate<ProductORPack> {

	public boolean existsORPackForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	public ArrayList getAllORProductsMinimalInfo() throws ServerArchipelException;

	public ArrayList getAllProductsByExpirationCode(long expirationCodeID, SelectionCriteria sc) throws ServerArchipelException;

	public long getAssemblyLabelLayoutIDFromProductORPack(long productID) throws ServerArchipelException;

	/**
	 * Returns a double, not an integer count, keyed by product, size definition and finishing
	 * method.
	 */
	public double getAvailableLabelsForProductID(long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	public List<DTOLabelsExecutor> getDTOLabelsExecutorsForPrintLabels(long workstation) throws ServerArchipelException;

	public ArrayList<DTOAssemblePacks> getDataForAssemblePacks(SelectionCriteria sc) throws ServerArchipelException;

	public Date getFirstDateWithAssemblePacksData(SelectionCriteria sc) throws ServerArchipelException;

	public int getLabelsPerORPack(long productID) throws ServerArchipelException;

	public ArrayList getORCustomerDetailsInfo(long packingNoteID) throws ServerArchipelException;

	/**
	 * Shares its whole parameter list with getORLabelsInfo below: filters, IDs, an int dateType
	 * and a from/to date range.
	 */
	public ArrayList getORCustomerInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, Date from, Date to) throws ServerArchipelException;

	public ArrayList getORHistory(SelectionCriteria sc, long uniqueItemID, boolean isRagged) throws ServerArchipelException;

	public ArrayList getORLabelsInfo(SelectionCriteria sc, int sterile, int showLabels, long customerID, long deliveryPointID, long procBusinessUnitID, long intBusinessUnitID, int dateType, Date from, Date to) throws ServerArchipelException;

	public ArrayList getOROrders(long productID, long sizeDefinitionID, long finishingMethodID, long procBUID, long intBUID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * packingDate is a boxed Long, so unlike the primitive long parameters around it, it can be
	 * null.
	 */
	public ArrayList getORProcessOrders(long procBusinessUnitID, long productID, int sterile, Long packingDate) throws ServerArchipelException;

	public ProductORPack getProductOrPack(long uniqueItemID) throws ServerArchipelException;

	public int getSterile(long productID) throws ServerArchipelException;

	public UniqueORPack getUniqueORPack(long uniqueItemID) throws ServerArchipelException;

	public UniqueORPack getUniqueORPackWithContents(long uniqueItemID, boolean isRaggedItem) throws ServerArchipelException;

	/**
	 * The four overloads take one ID and zero, one, two or four boolean switches; the
	 * three-argument form names its flags only arg1 and arg2.
	 */
	public UniqueORPack isORPackContents(long id) throws ServerArchipelException;

	public UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered) throws ServerArchipelException;

	public UniqueORPack isORPackContents(long uniqueItemID, boolean arg1, boolean arg2) throws ServerArchipelException;

	public UniqueORPack isORPackContents(long uniqueItemID, boolean checkDelivered, boolean checkInscan, boolean checkCancelled, boolean checkRecalled) throws ServerArchipelException;

	public boolean isORPackCooledDown(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Returns void, so the loaded data can only reach the caller through the Product and
	 * ProductORPack arguments.
	 */
	public void loadProductAndProductORPackForPrintLabels(long productID, Product p, ProductORPack porp) throws ServerArchipelException;

	/**
	 * deleteAll is passed as a flag next to the DTO.
	 */
	public void saveOrUpdateORLabelsPerWorkstation(DTOORPackStatusControlLabels dto, boolean deleteAll) throws ServerArchipelException;
}
