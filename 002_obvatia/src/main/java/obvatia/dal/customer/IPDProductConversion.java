/*
 * Declares product conversion access: loading and deleting conversions, checking customer prices
 * for a product and size or for a customer product line, phase-out links, and lookups of the
 * conversion for a wearer inventory, work order, work order line or move. Many methods come as
 * overload families that add one more argument, such as a type, a distribution point or a flag.
 * Results range from raw lists and maps to typed DTOs and ProductConversionSize objects.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.StandardInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data access of ProductConversion objects, implemented by PDProductConversion.
 */
public interface IPDProductConversion extends IPersistenceDelegate<ProductConversion> {

	/**
	 * Takes a raw HashMap and returns a raw ArrayList, so key, value and element types are not
	 * checked by the compiler.
	 */
	public ArrayList loadInfoForAllProdConversions(HashMap allProdConv) throws ServerArchipelException;

	public void deleteNewConversions() throws ServerArchipelException;

	public ArrayList getAllPrices(int priceType, long plpcId, long customerId, long productId, long sizeId)
			throws ServerArchipelException;

	/**
	 * Overloaded to take one table name or an array of names; both forms return a String and take
	 * a checkToExist flag.
	 */
	public String checkCustomerPriceForProductSize(String tableToCheck, long customerId, long productId, long sizeId, boolean checkToExist)
			throws ServerArchipelException;

	public String checkCustomerPriceForProductSize(String[] tablesToCheck, long customerId, long productId, long sizeId, boolean checkToExist)
			throws ServerArchipelException;

	public String checkCustomerPriceForPlpc(String tableToCheck, long plpcId, boolean checkToExist)
			throws ServerArchipelException;

	public String checkCustomerPriceForPlpc(String[] tablesToCheck, long plpcId, boolean checkToExist)
			throws ServerArchipelException;

	public void updatePhaseOutProductConversion(long oldPhaseOutProductConversionId, long newPhaseOutProductConversionId)
			throws ServerArchipelException;

	/**
	 * Returns a primitive long id; existsProductConversion below comes in a short and a long
	 * overload, the long one adding source and destination size ids and a wearer inventory id.
	 */
	public long getPhaseOutProductConversion(long customerId, long sourceProductId) throws ServerArchipelException;

	public List<ProductConversion> getProductConversion(long customerId, long sourceProductId, long destinationProductId)
			throws ServerArchipelException;

	public boolean existsProductConversion(long customerId, long sourceProductId, long destinationProductId)
			throws ServerArchipelException;

	public boolean existsProductConversion(long customerId, long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId, long wearerInvId)
			throws ServerArchipelException;

	/**
	 * Overloaded with the next method, which adds a destination flag.
	 */
	public ProductConversion getProductConversionForWearerInventory(long wearerInventoryID, long sizestarID)
			throws ServerArchipelException;

	public ProductConversion getProductConversionForWearerInventory(long wearerInventoryID, long sizestarID, boolean destination)
			throws ServerArchipelException;

	public int getNumberOfDependentRecords(ProductListPerCustomer plpc) throws ServerArchipelException;

	public boolean checkProductConversionForMoveWearerEmployment(long customerID, long wearerEmploymentID)
			throws ServerArchipelException;

	/**
	 * Three overloads build on each other: the second adds an int type, the third a flag to ignore
	 * the conversion start date.
	 */
	public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode, long distributionPointId)
			throws ServerArchipelException;

	public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode, int type, long distributionPointId)
			throws ServerArchipelException;

	public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode, int type, long distributionPointId, boolean ignoreProductConversionStartDate)
			throws ServerArchipelException;

	public ProductConversion getProductConversionWO(long customerID, long productID, long workorderID)
			throws ServerArchipelException;

	public ProductConversion getProductConversionForMoveWearer(long customerID, long productID, int checkDate, boolean checkSource)
			throws ServerArchipelException;

	/**
	 * Returns a ProductConversionSize rather than a ProductConversion, as do the substitute, linen
	 * and garment lookups below, which take a work order line id.
	 */
	public ProductConversionSize getProductConversionForIssue(long customerID, long sourceProductID, long wearerInventoryID, long sourceSizeDefinitionID, int checkDate, boolean checkSource)
			throws ServerArchipelException;

	public ProductConversionSize getProductConversionForIssueSubstitute(long workorderlineId, int checkDate)
			throws ServerArchipelException;

	public ProductConversionSize getProductConversionForLinen(long workorderlineId) throws ServerArchipelException;

	public ProductConversionSize getProductConversionForGarment(long workorderlineId) throws ServerArchipelException;

	public ArrayList getPhaseOutDestinationProdSizeFM(long sourceProductID, long sizeDefID, long finMethodID, long prodConvID)
			throws ServerArchipelException;

	/**
	 * Returns a typed map from ProductSizeDTO to lists of Long ids.
	 */
	public HashMap<ProductSizeDTO,ArrayList<Long>> getAllProductConversionForScannedUI(long custID, long destProdID, long destSizeID, long wiID)
			throws ServerArchipelException;

	/**
	 * Accepts a list of any StandardInventory subtype.
	 */
	public ArrayList<ProductConversion> getOldPhaseOutProductForStandardInventorys(long custID, ArrayList<? extends StandardInventory> stds)
			throws ServerArchipelException;
}
