/*
 * Declares the product services behind one interface that extends IGenericManager. They cover
 * reads, existence checks, saves, deletes, imports, exports and conversions over products, sizes,
 * finishing methods, suppliers, packs and plant settings, and every method declares
 * ServerArchipelException. Many results are raw ArrayList or Collection, so the signature does not
 * fix the element type and callers cast what they take out. Most ids are plain longs passed side
 * by side, so argument order matters and a swapped pair still compiles. Some methods take a
 * CallbackObject as first argument beside their inputs.
 */
package obvatia.bl.product;

import obvatia.bl.IGenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerProductContractModel;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.product.DTOProductConversion;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The product services (products, sizes, colours, finishing methods, suppliers, products per customer) as the
 * client and the server call them; the client gets it from ProxyAppServer.getInstance().getProductMgr().
 */
public interface IProductMgr extends IGenericManager {

	/**
	 * Returns a long for the added PackContents, whereas updatePackContents returns nothing and
	 * deletePackContents takes only the pack contents id.
	 */
	long addPackContents(PackContents pc) throws ServerArchipelException;

	/**
	 * Along with the id, the caller passes the flag value it holds now as oldFlag.
	 */
	boolean canChangeStockWithStandardSizeFlag(long id, boolean oldFlag) throws ServerArchipelException;

	/**
	 * Takes no ids or filters, only the CallbackObject.
	 */
	void convertOldProductsToNewProducts(CallbackObject callbackObject) throws ServerArchipelException;

	/**
	 * Ids come in from/into pairs, the product pair first and then the size pair, followed by
	 * plantID. All of them are long, so passing a product id where a size id belongs still
	 * compiles. includePriceLists and testRun are plain flags, and the result is a java.io.File.
	 */
	File convertProduct(CallbackObject callbackObject, long fromProductID, long intoProductID, long fromSizeID,
			long intoSizeID, long plantID, boolean includePriceLists, boolean testRun) throws ServerArchipelException;

	/**
	 * The source plant id comes before the destination one; copyType is a plain int, so any int
	 * value compiles.
	 */
	void copyPlantProductAndSizeSettings(long fromPlantID, long destinationPlantID, int copyType)
			throws ServerArchipelException;

	long countQualityTestTypesPerBU(long id) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so its element type is not checked at compile time.
	 */
	void createOrUpdateAllOutOfServiceProduct(ArrayList oosList) throws ServerArchipelException;

	void deleteMRPCode(long id) throws ServerArchipelException;

	void deletePackContents(long pcID) throws ServerArchipelException;

	/**
	 * Plant id first, then the row id; updatePlantProduct takes its id before plantID instead.
	 */
	void deletePlantProduct(long plantID, long id) throws ServerArchipelException;

	void deleteProduct(long id) throws ServerArchipelException;

	/**
	 * Product id first, then the id of the row; deleteProductWashingProcess takes the same order.
	 */
	void deleteProductFinishingMethod(long productID, long id) throws ServerArchipelException;

	void deleteProductWashingProcess(long productID, long id) throws ServerArchipelException;

	void deleteSizeType(long id) throws ServerArchipelException;

	/**
	 * Three long ids in the order product, product size, supplier product.
	 */
	void disconnectLaundryPSFromSupplierPS(long productID, long productSizeID, long supplierProductID)
			throws ServerArchipelException;

	boolean existAlternativeProducts(long rowID) throws ServerArchipelException;

	boolean existSupplierProductsForSupplierModel(long smID) throws ServerArchipelException;

	boolean existsActiveSuppProdWithModificationsForSupplier(long currenSupplierId) throws ServerArchipelException;

	boolean existsMaxCartTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException;

	boolean existsMaxCartTransportArticlesPerProduct(long productID) throws ServerArchipelException;

	boolean existsProductConversionForSourcePlpc(long plpcID) throws ServerArchipelException;

	boolean existsProductFinishingMethod(long productID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * allowedTypesOfMerchandizes is a raw ArrayList here, whereas the search-field methods further
	 * on take ArrayList<Integer>.
	 */
	boolean existsProductForSearchField(long businessUnitID, long id, ArrayList allowedTypesOfMerchandizes)
			throws ServerArchipelException;

	boolean existsProductSize(long destProductID, long destSizeID) throws ServerArchipelException;

	boolean existsProductsHavingThisMRPCode(long id, boolean flag) throws ServerArchipelException;

	boolean existsSupplierForDelDay(SupplierDelDays sdd) throws ServerArchipelException;

	boolean existsSupplierOrderingTermsForDelDay(long sddID) throws ServerArchipelException;

	boolean existsSupplierPriceTermsForDelDay(long sddID) throws ServerArchipelException;

	void exportProductsToLeanLift(boolean hasKARDEXSHUTTLE) throws ServerArchipelException;

	/**
	 * Two ids named id and id2 come first, followed by the minimum and maximum bounds as Strings,
	 * product group before product.
	 */
	void exportWeeklyVariations(CallbackObject callbackObject, long id, long id2, String minProductGroup,
			String maxProductGroup, String minProduct, String maxProduct) throws ServerArchipelException;

	boolean fileExist(File file) throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList<AggSupplierProduct>, while the size variant below returns a raw
	 * ArrayList.
	 */
	ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(SelectionCriteria sc)
			throws ServerArchipelException;

	ArrayList getAggSupplierProductSizeCollectionForPurchaseOrderLine(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * aggSupplierProductID comes first, then the laundry product and size ids; the result is a
	 * List, not an ArrayList.
	 */
	List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long aggSupplierProductID,
			long laundryProductID, long laundrySizeID) throws ServerArchipelException;

	ArrayList getAllAggSupplierProductSizes(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllAggSupplierProductsForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	/** @return the supplier products (with their terms) that deliver the size of the product */
	ArrayList<obvatia.dto.product.DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID,
			long sizeDefinitionID, java.util.Date referenceDate, boolean checkDate, boolean forExternalSuppliers)
			throws ServerArchipelException;

	/**
	 * Takes sizeDefinitionID before productID, the reverse of the product-then-size order most
	 * methods here use.
	 */
	ArrayList getAllAlternativeSizesForProductSize(long sizeDefinitionID, long productID)
			throws ServerArchipelException;

	ArrayList<Color> getAllColorsForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns Collection<?>, so elements can only be read as Object.
	 */
	Collection<?> getAllDetailsProducts(SelectionCriteria extraSC) throws ServerArchipelException;

	/**
	 * Four longs: customer, product and size ids, then one named only id.
	 */
	ArrayList getAllFMsForProduct(long customerID, long productID, long sizeID, long id) throws ServerArchipelException;

	ArrayList getAllFinishedSizeDefinitions(long id, boolean filterOnAlternativeSize) throws ServerArchipelException;

	ArrayList getAllFinishingMethodsForProduct(long id) throws ServerArchipelException;

	ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllMRPCodes(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllModificationGroupsForProduct(long productID, boolean flag) throws ServerArchipelException;

	ArrayList getAllModificationsPerGroup(long modificationGroupID) throws ServerArchipelException;

	ArrayList getAllProductSizesForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The second and third arguments are filter values, a customer id and a finishing method id.
	 */
	ArrayList<SizeDefinition> getAllProductSizesInPriceListPerCustomer(long productID,
			long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID)
			throws ServerArchipelException;

	ArrayList getAllProductWashingProcesses(long productID) throws ServerArchipelException;

	ArrayList getAllProductsByCatalogue(long id) throws ServerArchipelException;

	ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * These three product lookups each take a single long and return List<Product>; only the
	 * method name says which kind of id it is.
	 */
	List<Product> getAllProductsForProdSizeAggSupplModel(long supplierModelID) throws ServerArchipelException;

	List<Product> getAllProductsForProdSizeAggSupplProduct(long aggSupplierProductID) throws ServerArchipelException;

	List<Product> getAllProductsForProdSizeAggSupplProductSize(long aggSupplierProductSizeID)
			throws ServerArchipelException;

	/**
	 * Takes the searched value as Object, a char for the selected type, an int ordering choice and
	 * two ArrayList<Integer> filters; searchForNotExisting is a plain flag.
	 */
	ArrayList getAllProductsForSearchField(Object value, SelectionCriteria sc, long buID, long customerID,
			long invoicedBUID, long productGroupID, char selectedType, int orderByCondition,
			ArrayList<Integer> allowedTypesOfMerchandize, ArrayList<Integer> allowedSoilMethods,
			boolean searchForNotExisting) throws ServerArchipelException;

	/**
	 * Same filters as the search-field call above, minus the value, with the product group id
	 * named selectedPGID.
	 */
	ArrayList getAllProductsForSearchFieldTable(SelectionCriteria sc, long buID, long customerID, long invoicedBUID,
			long selectedPGID, char selectedType, int orderByCondition, ArrayList<Integer> allowedTypesOfMerchandize,
			ArrayList<Integer> allowedSoilMethods, boolean searchForNotExisting) throws ServerArchipelException;

	ArrayList<Product> getAllProductsForTouchScreenSearch(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllProductsMinimalInfo(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllProductsOrModels(SelectionCriteria sc, long buID) throws ServerArchipelException;

	/**
	 * First of five overloads. This one and the one taking invoiceBusinessUnitID put
	 * businessUnitID before customerID, while the other three put customerID first. All ids are
	 * long, so swapped ids compile and bind to the same overload.
	 */
	ArrayList getAllProductsPerCustomer(long businessUnitID, long customerID, boolean onlyActive, boolean checkInvoiceBU,
			ArrayList allowedTypesOfMerchandise) throws ServerArchipelException;

	/**
	 * The eight-argument overload below starts with these same five parameters in the same order
	 * and adds isCalledFromORS, processingBuID and internlBuID.
	 */
	ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID, boolean onlyActive,
			ArrayList allowedTypesOfMerchandise, boolean activeProducts) throws ServerArchipelException;

	/**
	 * flag is a boxed Boolean, so null can be passed, and uniquePoolProducts is a String.
	 */
	ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID, Boolean flag,
			ArrayList allowedTypesOfMerchandise, ArrayList allowedBillingMethods, String uniquePoolProducts)
			throws ServerArchipelException;

	/**
	 * Three ids in the order business unit, invoice business unit, customer; deliveryDateL is a
	 * long, not a Date.
	 */
	ArrayList getAllProductsPerCustomer(long businessUnitID, long invoiceBusinessUnitID, long customerID, boolean flag,
			boolean checkCleanCount, long deliveryDateL) throws ServerArchipelException;

	ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID, boolean onlyActive,
			ArrayList allowedTypesOfMerchandise, boolean activeProducts, boolean isCalledFromORS, long processingBuID,
			long internlBuID) throws ServerArchipelException;

	/**
	 * businessUnitID is an int here, not a long as elsewhere, so a long id must be cast to int to
	 * call this.
	 */
	ArrayList getAllProductsPerCustomerForStock(int businessUnitID, long customerID, boolean onlyActive)
			throws ServerArchipelException;

	/**
	 * Starts with an int named number; flag and flag2 are boxed Booleans that accept null, and
	 * value is an Object.
	 */
	ArrayList getAllProductsPerCustomerInvBU(int number, long customerID, Boolean flag,
			ArrayList allowedMerchandizeTypes, Object value, Boolean flag2, boolean filterInternalProcessingCurrentBU,
			boolean checkInvoiceBU, boolean checkCleanCount, long deliveryDateL) throws ServerArchipelException;

	ArrayList getAllProductsPerDistributionPoint(long customerID, long distributionPointID, long departmentID, long id,
			boolean onlySER) throws ServerArchipelException;

	/**
	 * Same as the overload above, plus isORPack.
	 */
	ArrayList getAllProductsPerDistributionPoint(long customerID, long distributionPointID, long departmentID, long id,
			boolean onlySER, boolean isORPack) throws ServerArchipelException;

	/**
	 * SelectionCriteria comes before plantID here, the reverse of getAllProductsForPlant and
	 * getAllProductSizesForPlant.
	 */
	Collection getAllProductsPerPlant(SelectionCriteria currentSelectionCriteria, long plantID)
			throws ServerArchipelException;

	ArrayList getAllProductsPerProductGroupAndActivePLPC(long productGroupID, long customerID)
			throws ServerArchipelException;

	ArrayList getAllProductsPerTreatmentCheckScheme(long tcsID, SelectionCriteria sc) throws ServerArchipelException;

	Collection getAllProductsTurnoverGroups(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList<SizeBillingGroup> getAllSizeBillingGroupsAvailable(long productGroupID) throws ServerArchipelException;

	ArrayList getAllSizeDefForAggSupplierProductNoStar(long prodID, long supplierID) throws ServerArchipelException;

	ArrayList getAllSizeDefForProductPerSupplierNoStar(long prodID, long supplierID) throws ServerArchipelException;

	ArrayList getAllSizeDefinitionsForProduct(long productID) throws ServerArchipelException;

	ArrayList<SizeDefinition> getAllSizeDefinitionsForProductAndGroup(long productID, long sizeGroupID)
			throws ServerArchipelException;

	ArrayList getAllSizeDefinitionsForProductWithoutStar(long selectedProductID) throws ServerArchipelException;

	ArrayList getAllSizeDefinitionsForSizeType(long sizeTypeID, boolean flag, long id) throws ServerArchipelException;

	Collection getAllSizeTypes(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * These three size lookups all take two longs with productID first; only the method name says
	 * which second id is expected.
	 */
	List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID, long supplierModelID)
			throws ServerArchipelException;

	List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID, long aggSupplierProductSizeID)
			throws ServerArchipelException;

	List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID, long aggSupplierProductID)
			throws ServerArchipelException;

	ArrayList getAllStockRoomProducts(long locationID) throws ServerArchipelException;

	ArrayList getAllStockRoomSize(long locationID, long productID) throws ServerArchipelException;

	List<Subcontractor> getAllSubcontractorsForCurrentPlant() throws ServerArchipelException;

	ArrayList getAllSupplierModelsForSearchFieldTable(SelectionCriteria sc) throws ServerArchipelException;

	List<Supplier> getAllSuppliersForCombo(SelectionCriteria sc) throws ServerArchipelException;

	Collection getAllTreatmentTypesForCombo(SelectionCriteria sc) throws ServerArchipelException;

	List<TreatmentsPerSubcontractor> getAllTreatmentsTypePerSubcontractor(long subcontractorID)
			throws ServerArchipelException;

	/** @return a "no tax group" (-1) for each country that defines tax, the rows of a product's tax groups */
	java.util.ArrayList getDefaultTaxGroups() throws ServerArchipelException;

	ArrayList getAllWashingProcesForWeb(long languageID, long productID) throws ServerArchipelException;

	List<WeighingCategory> getAllWeighingCategoriesForCombo(SelectionCriteria sc) throws ServerArchipelException;

	String getBusinessUnitRentForPLPC(long customerID, long productID, long sizeID, long finMethID)
			throws ServerArchipelException;

	CustomerProductContractModel getCustomerProductContractModel(long customerID, long productID, boolean all)
			throws ServerArchipelException;

	SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizeDefinitionID)
			throws ServerArchipelException;

	java.util.Collection getDetailsProductsPerSupplier(SelectionCriteria extraSC) throws ServerArchipelException;

	EmblemTemplate getEmblemTemplate(long pCustomerID, long pProductID, long pSizeDefinitionID)
			throws ServerArchipelException;

	/**
	 * Returns a long, not a Product.
	 */
	long getExistingStandardProduct(long id, long prodID) throws ServerArchipelException;

	/**
	 * Returns an array of DTOCodeDesc rather than a collection.
	 */
	DTOCodeDesc[] getFabricsForProduct(long productID) throws ServerArchipelException;

	ArrayList getFinishingMethodsForProduct(long productID, boolean onlyActive) throws ServerArchipelException;

	ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerID, long distributionPointID, int filterForSalesOnly)
			throws ServerArchipelException;

	/**
	 * Two overloads share this name. This one takes three booleans and an int filter; the next
	 * takes two booleans and four longs, with the date as a long named lDate.
	 */
	ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean poolItem, boolean codeUniquely,
			boolean flag, int filterForSalesOnly) throws ServerArchipelException;

	ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean flag, boolean flag2,
			long processingBusinessUnitId, long internalBusinessUnitId, long distrPointId, long lDate)
			throws ServerArchipelException;

	QualityGrade getGetDefaultSalesGrade(long productID) throws ServerArchipelException;

	/**
	 * value is an Object, so any argument type compiles.
	 */
	BusinessUnit getInvoiceBusinessUnitForProduct(long parentCustomerID, long productID, boolean flag, Object value)
			throws ServerArchipelException;

	double getMTheoreticalWeightForPack(long packID, long productID, long sizeDefinitionID, long id)
			throws ServerArchipelException;

	SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long laundryProductID, long suppProductSizeID)
			throws ServerArchipelException;

	ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int billingMethod, boolean excludeConvertedPlpc)
			throws ServerArchipelException;

	ArrayList getMerchandiseGarmentsPerCustomerForReplacement(long customerID) throws ServerArchipelException;

	ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerID, boolean excludeConvertedPlpc)
			throws ServerArchipelException;

	Collection getModificationsByRepairType(long repairTypeID) throws ServerArchipelException;

	ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr, boolean onlyWEB, int uniqueItemID)
			throws ServerArchipelException;

	ArrayList getNonGarmentsForWorkOrder(long customerID, long distributionPointID, int filterForSalesOnly)
			throws ServerArchipelException;

	ArrayList getNonGarmentsPerCustomer(long customerID, boolean poolItem, boolean codeUniquely, boolean flag,
			int filterForSalesOnly) throws ServerArchipelException;

	/**
	 * Returns an int; the fifth long is named only id.
	 */
	int getPLPCBillingMethod(long custID, long productID, long sizeDefinitionID, long finishingMethodID, long id)
			throws ServerArchipelException;

	ArrayList<Product> getPhaseInOutProductsForPLPC(long plpcID) throws ServerArchipelException;

	/**
	 * Takes a PlantProductGroupSettings and returns one; savePlantProductGroupSettings takes the
	 * same type.
	 */
	PlantProductGroupSettings getPlantProductGroupSettings(PlantProductGroupSettings ppgs)
			throws ServerArchipelException;

	int getPlantProductPackingGroup(long plantID, long prodID) throws ServerArchipelException;

	Product getProduct(long productID) throws ServerArchipelException;

	Product getProductComplete(long productID, boolean flag) throws ServerArchipelException;

	/**
	 * DTOProductConversion comes back from two calls. This one takes customer and product ids, a
	 * flag and an int; the next takes a second customer id and a product id only.
	 */
	DTOProductConversion getProductConversionDTO(long custID, long prodID, boolean flag, int number)
			throws ServerArchipelException;

	DTOProductConversion getProductConversionDTOForMoveWearerEmployment(long customer2ID, long prodID)
			throws ServerArchipelException;

	/**
	 * checkDate is an int here, while getAllAggSupplierProductsForProductSize takes a boolean
	 * checkDate.
	 */
	ProductConversionSize getProductConversionForIssue(long customerID, long productID, long wearerInvID, long sizeID,
			int checkDate, boolean checkSource) throws ServerArchipelException;

	ProductConversionSize getProductConversionSize(long dtopcID, long sizeID) throws ServerArchipelException;

	Product getProductInfo(long productID) throws ServerArchipelException;

	ProductListPerCustomer getProductListPerCustomerBasicInfo(long id, long customerID, long productID, long sizeID,
			long fmID) throws ServerArchipelException;

	ArrayList<ProductSize> getProductSizeFromCPL(long customerID, long productID, long distribPointID,
			long departmentID, long id) throws ServerArchipelException;

	Collection getSizeBillingGroupForProductGroup(long productGroupID) throws ServerArchipelException;

	Collection getSizeBillingGroupForSize(long productGroupID, String sizeCode) throws ServerArchipelException;

	/**
	 * Takes no arguments, like getStandardSizeBillingGroup.
	 */
	SizeDefinition getSizeDefinitionStar() throws ServerArchipelException;

	SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException;

	Collection getSupplierModelListsDynamic(SelectionCriteria conditions) throws ServerArchipelException;

	/**
	 * The fourth long is named only id; the first three are supplier, product and size ids.
	 */
	SupplierProduct getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, long id)
			throws ServerArchipelException;

	ArrayList getSuppliersFromProductSupplier(Object value) throws ServerArchipelException;

	ArrayList getTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException;

	ArrayList getTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeID)
			throws ServerArchipelException;

	ArrayList<ProductTransportArticle> getTransportArticlesPerProductSize(long productID, long productSizeID)
			throws ServerArchipelException;

	/**
	 * Takes a boxed Long, so null can be passed and a long argument is autoboxed.
	 */
	int getTypeOfMerchandiseFromPLPC(Long plpcID) throws ServerArchipelException;

	List<UniqueItemFabricCharge> getUniqueItemFabricCharge(long poID, boolean rag) throws ServerArchipelException;

	ArrayList<WashingProcess> getWashingProcessesForActiveMachinesOfPlant(long plantID) throws ServerArchipelException;

	ArrayList<WashingProcess> getWashingProcessesForMachine(long machineID) throws ServerArchipelException;

	boolean hasModels(long prodID) throws ServerArchipelException;

	boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException;

	boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException;

	void importProductAssign(CallbackObject callbackObject, boolean testRun) throws ServerArchipelException;

	/**
	 * Takes a fileName and also the lines as linesFile, an ArrayList<String>, plus an int
	 * importFormat and a long named id.
	 */
	void importSupplierCatalog(CallbackObject callbackObject, long supplierID, int importFormat, String fileName,
			long id, ArrayList<String> linesFile) throws ServerArchipelException;

	/**
	 * Two longs, objectID first, then one named only id.
	 */
	boolean isEANWNumberUnique(long objectID, long id) throws ServerArchipelException;

	boolean isEasyCareFromPLPC(long productID, long sizeID, long finishingMethodID, long customerID)
			throws ServerArchipelException;

	boolean isFabricChargeUsedOnUniqueItem(long id) throws ServerArchipelException;

	boolean isParentPack(long packID, long productID) throws ServerArchipelException;

	boolean isProductScanCleanroomPair(long productID) throws ServerArchipelException;

	boolean isSizeBillingGroupAlreadyInUse(long id) throws ServerArchipelException;

	boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long id, long productGroupID)
			throws ServerArchipelException;

	boolean isUniquePoolItem(long productID) throws ServerArchipelException;

	ArrayList loadAllActivePackContents(long productID, boolean selected, long id, int packType)
			throws ServerArchipelException;

	ArrayList loadAllQualityTestTypesPerBU(long businessUnit_ID) throws ServerArchipelException;

	Product loadProdForSearchField(String code, boolean searchForNotExisting) throws ServerArchipelException;

	/**
	 * Ten arguments, mostly generically named ids and numbers: two Strings, longs, ints, a
	 * Timestamp, a Stay and a boxed Long treatmentTypeID that accepts null. It returns a String.
	 */
	String quickLoadORSAssembler(String primaryID, String primaryID2, long id, int number, long id2, long id3,
			Timestamp date, Stay stay, int number2, Long treatmentTypeID) throws ServerArchipelException;

	ArrayList refreshProductsForConversion(long customerID, int customerSelection, long id, int productCategory)
			throws ServerArchipelException;

	/**
	 * This and the next two save calls take raw ArrayList lines, so the line types are not checked
	 * at compile time.
	 */
	void saveAllPlantProductSettings(ArrayList lines) throws ServerArchipelException;

	void saveAllPlantProductSizeSettings(ArrayList lines) throws ServerArchipelException;

	void saveOrUpdatePlantProductSettings(ArrayList lines, boolean flag) throws ServerArchipelException;

	void savePlantProductGroupSettings(PlantProductGroupSettings ppgs) throws ServerArchipelException;

	void storeAllProductsPerPlant(long plantID, ArrayList dataArray) throws ServerArchipelException;

	void updateAllTreatmentTypesPerBU(ArrayList all) throws ServerArchipelException;

	void updateContractForComponentsProducts(long contractID, boolean allowNonContractProducts)
			throws ServerArchipelException;

	void updatePLPCRentBusinessUnitForRQA(long custID, long productID, long sizeDefID, long finMethID)
			throws ServerArchipelException;

	void updatePackContents(PackContents packContents) throws ServerArchipelException;

	/**
	 * The id comes before plantID here, the reverse of deletePlantProduct.
	 */
	void updatePlantProduct(PlantProductSettings pps, long id, long plantID, boolean selected, boolean pairScan)
			throws ServerArchipelException;

	/**
	 * Takes the product id and a raw ArrayList of its finishing methods;
	 * updateProductWashingProcesses has the same shape.
	 */
	void updateProductFinishingMethods(long productID, ArrayList allProductFinishingMethods)
			throws ServerArchipelException;

	void updateProductWashingProcesses(long productID, ArrayList allProductWashingProcesses)
			throws ServerArchipelException;

	/**
	 * Takes any PersistentObject, not just a SizeDefinition, so any PersistentObject subtype
	 * compiles here.
	 */
	void updateSizeDefinition(PersistentObject currentObject) throws ServerArchipelException;
}
