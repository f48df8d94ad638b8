/*
 * Declares the Product persistence contract on top of IPersistenceDelegate. It covers
 * bundle-product collections, per-customer and web listings, and resolution of the business units
 * that process or invoice a product. It also covers fabric, supplier and treatment lookups,
 * type-of-merchandise lookups starting from different records, and stores of related data. Most
 * lookups take a product ID, often with a customer or language ID that shapes the result. Raw
 * ArrayList returns leave the element type to the implementation, and every method declares
 * ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.la.LAProductDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of Product objects.
 */
public interface IPDProduct extends IPersistenceDelegate<Product> {

	void createPgpcAndCustomerActivities(Product product, Customer customer) throws ServerArchipelException;

	/**
	 * The dynamic variant adds a SelectionCriteria in front of the product ID, description text
	 * and distinct flag that getBundleProductsCollection takes.
	 */
	ArrayList dynamicGetBundleProductsCollection(SelectionCriteria sc, long productID, String shortDesc, boolean distinct)
			throws ServerArchipelException;

	/**
	 * The customer counterpart of the method above: a SelectionCriteria is added to the arguments
	 * of getBundleProductsCollectionForCustomer.
	 */
	ArrayList dynamicGetBundleProductsCollectionForCustomer(SelectionCriteria sc, long customerID, String shortDesc, boolean distinct)
			throws ServerArchipelException;

	/**
	 * Takes a customer ID and a product ID together, unlike the two single-key collection methods,
	 * and returns a typed BundleProduct list.
	 */
	ArrayList<BundleProduct> getAllBundleProducts(long customerID, long productID, String shortDesc, boolean distinct)
			throws ServerArchipelException;

	/**
	 * This method and getAllProductsFromDeliveryHistory both take a list of customer IDs plus a
	 * language ID and return typed Product lists, one for web reports and one from delivery
	 * history.
	 */
	ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException;

	ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID)
			throws ServerArchipelException;

	ArrayList getAllProductsPerCustomerForResidentialItems(long customerID) throws ServerArchipelException;

	ArrayList<Product> getAvailableMerchandiseGarmentsForContract(long contractID, int contractGarmentRentSpecification)
			throws ServerArchipelException;

	ArrayList<BundleProduct> getBundleProductsCollection(long productID, String shortDesc, boolean distinct)
			throws ServerArchipelException;

	ArrayList<BundleProduct> getBundleProductsCollectionForCustomer(long customerID, String shortDesc, boolean distinct)
			throws ServerArchipelException;

	ArrayList getCollectionForProductLotNumber(long productID, String lotNumber, boolean showOnlyAvailable, long businessUnitID)
			throws ServerArchipelException;

	/**
	 * The argument order differs from getCollectionForProductLotNumber: here the business unit
	 * comes first, there the product comes first. All the IDs are long, so a swap still compiles.
	 */
	ArrayList getCollectionForProductLotNumberDetails(long businessUnitID, long productID, String lotNumber, long sizeDefinitionID, int receivedOrUsed)
			throws ServerArchipelException;

	String getDescription(long productID, long currentLanguageID) throws ServerArchipelException;

	int getFulfillmentGroup(long productID) throws ServerArchipelException;

	ArrayList<Product> getGarmentsForWeb(long customerID, long languageID) throws ServerArchipelException;

	BusinessUnit getInternalProcessingBusinessUnitForProduct(long processBUID, long customerID, long productID)
			throws ServerArchipelException;

	/**
	 * The overloads with two and three booleans add switches to the same customer-and-product
	 * lookup; callers pass them by position only.
	 */
	BusinessUnit getInvoiceBusinessUnit(long customerID, long productID) throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnit(long customerID, long productID, boolean flag, boolean flag2)
			throws ServerArchipelException;

	BusinessUnit getInvoiceBusinessUnit(long customerID, long productID, boolean flag, boolean flag2, boolean flag3)
			throws ServerArchipelException;

	ArrayList<DeliveryDay> getLinenDeliveryDays(long customerID) throws ServerArchipelException;

	String getLinkDescription(long productID, long plantLanguageID) throws ServerArchipelException;

	long getNoOfCustGDefTaxChangedForProduct(long productID, long newTaxID) throws ServerArchipelException;

	int getORPackContentsAllowed(long productID) throws ServerArchipelException;

	int getPackingSequenceForDeliveryVariations(long productID) throws ServerArchipelException;

	long getParentProductId(long productID) throws ServerArchipelException;

	BusinessUnit getProcessBusinessUnit(long customerID, long productID) throws ServerArchipelException;

	/**
	 * getProcessBusinessUnit takes the customer and then the product, while this method takes the
	 * product and then the customer; both are long, so swapped arguments compile without error.
	 */
	BusinessUnit getProcessingBUByProductGroup(long productID, long customerID) throws ServerArchipelException;

	String getProductDescriptionForProduct(long pID) throws ServerArchipelException;

	Product getProductFabricInfo(long productID, long languageID) throws ServerArchipelException;

	/**
	 * The product's fabrics in its three fabric slots (ID, code, description), always three
	 * entries, null for a slot without fabric.
	 */
	DTOCodeDesc[] getFabricsForProduct(long productID) throws ServerArchipelException;

	LAProductDTO getProductForLACustomerProduct(long productID) throws ServerArchipelException;

	Product getProductMinimalInfo(long parentProductID) throws ServerArchipelException;

	ArrayList getProductsForExportToIndaut(long currentLanguageID) throws ServerArchipelException;

	ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID) throws ServerArchipelException;

	Supplier getSupplierInfo(long productID) throws ServerArchipelException;

	TreatmentCheckScheme getTreatmentCheckScheme(long productID) throws ServerArchipelException;

	/**
	 * The merchandise type can be read as an int from a product, from a cpID record or from a PLPC
	 * record; the three methods differ only in which ID they take.
	 */
	int getTypeOfMerchandise(long productID) throws ServerArchipelException;

	int getTypeOfMerchandiseForContractProduct(long cpID) throws ServerArchipelException;

	int getTypeOfMerchandiseForPLPC(long plpcID) throws ServerArchipelException;

	boolean isAlternativeSizeReservation(long productID) throws ServerArchipelException;

	boolean isRecordPassiveStock(long productID) throws ServerArchipelException;

	ArrayList<ProductModificationGroup> loadAllModificationGroups(long productID) throws ServerArchipelException;

	/**
	 * Returns nothing, so the result is written onto the Product object the caller passes in.
	 */
	void loadPackType(Product product) throws ServerArchipelException;

	/** Stores the washing processes of the product: those of the list, no others. */
	void storeWashingProcesses(long productID, ArrayList washingProcesses, long sysUserID) throws ServerArchipelException;
}
