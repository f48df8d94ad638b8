/*
 * Declares SizeDefinition persistence. It covers descriptions and codes, lookups of special, star
 * and unfinished size IDs, and size lists per product, stock room, customer, supplier product and
 * plant, plus DTO listings. The two load methods fill objects the caller passes in instead of
 * returning them. All methods except getSpecialSizeID declare ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.id.ItemDispenseSizeDefinitionDTO;
import obvatia.dto.ra.SizeDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data access of SizeDefinition objects, implemented by PDSizeDefinition.
 */
public interface IPDSizeDefinition extends IPersistenceDelegate<SizeDefinition> {

	public String getDescription(long parentID, long languageID) throws ServerArchipelException;

	/**
	 * Takes no argument yet may fail with ServerArchipelException, whereas getSpecialSizeID below
	 * declares no exception, so callers need no handling for that one.
	 */
	public long getSizeStarID() throws ServerArchipelException;

	/**
	 * loadProductAllSizeDefined and loadProductSizeDefined both return void and work on what the
	 * caller passes in, a raw list or one SizeDefinition, for a given customer and product.
	 */
	public void loadProductAllSizeDefined(ArrayList productContractSizeDefList, long customerID, long prodID)
			throws ServerArchipelException;

	public void loadProductSizeDefined(SizeDefinition size, long customerID, long prodID) throws ServerArchipelException;

	public ArrayList getAllSizeDefinitions(long languageID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * There are two overloads: one keyed by product and size, one by size alone.
	 */
	public long getUnfinishedSizeID(long productID, long sizeID) throws ServerArchipelException;

	public long getSpecialSizeID();

	public ArrayList getAllStockRoomSize(long locationID, long productID) throws ServerArchipelException;

	public long getUnfinishedSizeID(long sizeID) throws ServerArchipelException;

	public ArrayList getAllSizesForConversion(long customerID, String customerField, long productID)
			throws ServerArchipelException;

	/**
	 * The only lookup here that takes a start date, written as a fully qualified java.sql.Date.
	 */
	public ArrayList<ProductConvWrInventory> getAllProductConvWrInventories(long customerID, String customerField, long productId, java.sql.Date startDate)
			throws ServerArchipelException;

	public List<SizeDTO> getAllSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds)
			throws ServerArchipelException;

	public SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long productID, long aggSupplierProductSizeID)
			throws ServerArchipelException;

	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID, long aggSupplierProductSizeID)
			throws ServerArchipelException;

	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID, long aggSupplierProductID)
			throws ServerArchipelException;

	public List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID, long supplierModelID)
			throws ServerArchipelException;

	public List<DTOCode> findAllSizeDefinitionsForProcessBuffer(long productID, long plantID)
			throws ServerArchipelException;

	public List<ItemDispenseSizeDefinitionDTO> getAllSizeDefinition(List<Long> sizeDefinitionIds, long languageId)
			throws ServerArchipelException;

	public SizeBillingGroup loadSizeBillingGroupForSpecificSize(long sizedefinitionID) throws ServerArchipelException;

	/**
	 * Maps a code to an ID as a long, while getSizeDefinitionCode maps an ID back to its code
	 * String.
	 */
	public long getSizeDefinitionByCode(String sizeDefinitionCode) throws ServerArchipelException;

	public Collection getAllDescriptions(long sizeDefinitionID) throws ServerArchipelException;

	public String getSizeDefinitionCode(long sizeDefinitionID) throws ServerArchipelException;

	public void loadSizeDefinitionCodeAndDescription(SizeDefinition sizeDefinition) throws ServerArchipelException;
}
