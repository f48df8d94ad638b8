/*
 * Declares ProductSize child persistence through IPDPOChild, plus size lookups for a product. It
 * looks sizes up by supplier, customer price list, web user, legacy code and size definition, and
 * reads sequence, weight, bundle size and size billing group values. The four loadAll overloads
 * each add parameters to the one before, from the product, supplier product and supplier IDs up to
 * price-list filters and a check on already used sizes. Every method declares
 * ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data access of ProductSize objects, implemented by PDProductSize.
 */
public interface IPDProductSize extends IPDPOChild<ProductSize> {

	public ArrayList<ProductSize> getSizesAvailableForProductsPerSupplier(long productID, long supplierProductID, long supplierID, boolean shouldCheckAlsoAlreadyUsedSizeDef)
			throws ServerArchipelException;

	public ArrayList<ProductSize> getSizesNotDefinedForSupplier(long productID, long supplierProductID, long supplierID)
			throws ServerArchipelException;

	/**
	 * excludeSizeStar and returnFirstRecord are shared by every loadAll overload. The longer
	 * overloads append, in this order, loadPartiallySupplierProducts, the customer and
	 * finishing-method price-list filters, and shouldCheckAlsoAlreadyUsedSizeDef.
	 */
	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord)
			throws ServerArchipelException;

	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts)
			throws ServerArchipelException;

	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID)
			throws ServerArchipelException;

	public ArrayList<ProductSize> loadAll(long productID, long supplierProductID, long supplierID, boolean excludeSizeStar, boolean returnFirstRecord, boolean loadPartiallySupplierProducts, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID, boolean shouldCheckAlsoAlreadyUsedSizeDef)
			throws ServerArchipelException;

	public ArrayList getAllSizeDefForProductPerSupplierNoStar(long productID, long supplierID)
			throws ServerArchipelException;

	/**
	 * Returns a Map keyed by Long, whereas getAllProductSizes returns a list for the same product.
	 */
	public Map<Long,ProductSize> getProductAllSizes(long productID) throws ServerArchipelException;

	public ProductSize getProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException;

	public int getBundleSize(long productID, long sizeDefinitionID) throws ServerArchipelException;

	public double getWeightOfProductSize(long productID, long sizeID) throws ServerArchipelException;

	public ArrayList getProductSizeForLegacyCode(String legacyCode) throws ServerArchipelException;

	public boolean existsProductSize(long productID, long sizeID) throws ServerArchipelException;

	public SizeDefinition getFirstSize(long productID, long sizeStarID) throws ServerArchipelException;

	public short getSequenceOfProductSize(long productID, long sizeID) throws ServerArchipelException;

	public ArrayList<ProductSize> getSizeDefinitionsForWeb(long productID, long customerID, long webUserLanguageID, long sizeStarID, int webUserSizeSelection)
			throws ServerArchipelException;

	public ProductSize getStandardSizeForProductSize(long productID, long sizeID) throws ServerArchipelException;

	/**
	 * Takes a java.sql.Date delivery date besides the customer, product, distribPointID and
	 * departmentID keys.
	 */
	public ArrayList<ProductSize> getProductSizeFromCPL(long customerID, long productID, long distribPointID, long departmentID, Date deliveryDate)
			throws ServerArchipelException;

	public ArrayList<ProductSize> getAllProductSizes(long productID) throws ServerArchipelException;

	public ArrayList getProductSizeForSizeDefinition(long productID, long sizeDefinitionID) throws ServerArchipelException;

	/**
	 * Keyed by product and size definition codes, not IDs. It returns a short, while the WC
	 * variant below returns an int for the same codes; getSequenceOfProductSize is the ID-keyed
	 * form.
	 */
	public short getSequenceNumberForProductSize(String prodCode, String sizeDefinitionCode)
			throws ServerArchipelException;

	public int getSequenceNumberForProductSizeWC(String prodCode, String sizeDefinitionCode)
			throws ServerArchipelException;

	/**
	 * Takes three lists of Long IDs, the customer list plus the rsContractsProdIds and
	 * rsContractProdSizeDef lists, and returns ProductSizeDTO records.
	 */
	public List<ProductSizeDTO> getAllProductSizesForRA(List<Long> customerIDList, List<Long> rsContractsProdIds, List<Long> rsContractProdSizeDef)
			throws ServerArchipelException;

	public ArrayList<ProductSize> getAllSizesForProduct(long customerID, long productID, long languageID, Date date)
			throws ServerArchipelException;

	public ArrayList<SizeDefinition> getAllSizeDefForAggSupplierProductNoStar(long productID, long supplierID)
			throws ServerArchipelException;

	/**
	 * Returns only the group ID as a long; loadSizeBillingGroupForProductSize returns the loaded
	 * SizeBillingGroup for the same product and size definition.
	 */
	public long getSizeBillingGroup(long productID, long sizedefinitionID) throws ServerArchipelException;

	public SizeBillingGroup loadSizeBillingGroupForProductSize(long productID, long sizedefinitionID)
			throws ServerArchipelException;

	public void updateSizeBillingGroupOfProductSize(SizeDefinition sizeDef) throws ServerArchipelException;

	/**
	 * Acts on all sizes of one product, whereas isActiveProductSizeDefined checks a single product
	 * and size definition pair.
	 */
	public void setAllProductSizesToInactive(long product_id) throws ServerArchipelException;

	public boolean isActiveProductSizeDefined(long productID, long sizeDefinitionID) throws ServerArchipelException;
}
