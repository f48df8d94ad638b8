/*
 * Declares the data-access contract for ProductListPerCustomer as an IPersistenceDelegate bound to
 * that type. Many lookups identify an entry by customer, product, size definition and finishing
 * method ids, often with a java.sql.Date that picks the entry for that day. Several methods come
 * as overload families that add one flag or argument at a time, such as getProductListPerCustomer,
 * existsProductListPerCustomer, getPLPCToInvoice and getCollection. Every method declares
 * ServerArchipelException, and many return a raw ArrayList whose element type the signature does
 * not fix.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.DTOSelectProductSizeFinMethod;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.dto.ra.CustomerProductDTO;

/**
 * Data access of ProductListPerCustomer objects, implemented by PDProductListPerCustomer.
 */
public interface IPDProductListPerCustomer extends IPersistenceDelegate<ProductListPerCustomer> {

	/**
	 * Returns nothing, so its outcome is visible to the caller only through later reads or a
	 * thrown ServerArchipelException.
	 */
	public void copyPLPCFromPriceList(long customerID, long generalPriceListID, Date startDate) throws ServerArchipelException;

	/**
	 * Takes customer number bounds as minCustomerNumber and maxCustomerNumber, a business unit id,
	 * and a ProxyCallbackProgressListener through which the implementation can report progress to
	 * the caller; the result is a plain long.
	 */
	public long createReportParamsForCustomerPrices(ProxyCallbackProgressListener proxyPL, Date forDate, long minCustomerNumber, long maxCustomerNumber, long buID)
			throws ServerArchipelException;

	/**
	 * Takes the residual-value date as a long, unlike the Date parameters elsewhere in this
	 * interface. It takes whole Product, SizeDefinition and FinishingMethod objects rather than
	 * their ids, and returns the price as a primitive double.
	 */
	public double determinePriceForResValueWearerReport(long customerID, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, long lresValueDate, boolean useGeneralPriceList)
			throws ServerArchipelException;

	public void disableSoilCountPerProduct(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * Despite the exists prefix it returns a ProductListPerCustomer rather than a boolean.
	 */
	public ProductListPerCustomer existsConvertedPlpc(long plpcId) throws ServerArchipelException;

	/**
	 * Takes the same three arguments as getPlpcForContractProduct but returns a long instead of
	 * the whole ProductListPerCustomer, which suits callers that need only that value.
	 */
	public long existsPlpcForContractProduct(long contractProductID, long customerLinkID, Date date)
			throws ServerArchipelException;

	/**
	 * Four overloads build on one another: this one takes only the entry, the next adds checkDate,
	 * the third sizeStar, the fourth an explicit delivery Date. All four return an int rather than
	 * a boolean, and the implementation defines what its values mean.
	 */
	public int existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException;

	public int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean checkDate) throws ServerArchipelException;

	public int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean checkDate, boolean sizeStar)
			throws ServerArchipelException;

	public int existsProductListPerCustomer(ProductListPerCustomer plpcForDVCheck, boolean checkDate, boolean sizeStar, Date deliveryDate)
			throws ServerArchipelException;

	public boolean existsSDLForPLPC(long plpcID) throws ServerArchipelException;

	/**
	 * Returns a long, not a boolean, for the given entry and date.
	 */
	public long existsSizeStarForProductListPerCustomer(ProductListPerCustomer plpcForSizeStar, Date date)
			throws ServerArchipelException;

	public ArrayList<ProductListPerCustomer> getAllActiveProductListPerCustomerPerDate(long customerID, Date deliveryDate, long processBUID)
			throws ServerArchipelException;

	/**
	 * Raw ArrayList; the SelectionCriteria shapes the query alongside the plpc id.
	 */
	public ArrayList getAllOtherPLPCs(long plpcID, SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getAllPSFMForShortCode(long customerID, String shortCode) throws ServerArchipelException;

	public ProductListPerCustomer getAllPricesForPlpc(ProductListPerCustomer plpc, Date currentDate, int frequency)
			throws ServerArchipelException;

	/**
	 * Takes eleven arguments, including three business unit ids. onlyActive is a boxed Boolean,
	 * unlike the primitive flags of other methods, so a caller can pass null and the
	 * implementation decides what that means. The allowed-types and allowed-billing lists are raw
	 * ArrayLists and uniquePoolProducts is a String, so the signature does not fix their expected
	 * contents.
	 */
	public ArrayList getAllProductListPerCustomer(long customerID, long businessUnitID, long invoiceBusinessUnitID, long internalProcessingBUID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, ArrayList allowedBillingMethods, String uniquePoolProducts, boolean replaceSizeStartWithRealSizes, boolean loadProcessingBU, boolean useCogAllowedOnlyPLPCExt)
			throws ServerArchipelException;

	public ArrayList getAllProductsPerCustomer(long customerID, long languageID, boolean onlyActive, boolean budgetRelevant)
			throws ServerArchipelException;

	/** The products of the customers in the transparency overview of the customer with the number (node 5). */
	public ArrayList<ProductListPerCustomer> getProductOverview(long customerNumber, int custType) throws ServerArchipelException;

	public ArrayList getCollectionForProductConversion(long custID, long sourceProductID, long sizeID, long fmID, Date startDate)
			throws ServerArchipelException;

	public ArrayList getCollectionForSoilCount(long dipID, long customerID, Date date, long soilCountID, boolean alsoLoanProd, long processBusinessUnitID, boolean calledFromCleanroomBatch, long washingProcessID)
			throws ServerArchipelException;

	/**
	 * Differs from getCollectionForSoilCount in taking the whole SoilCount object instead of a
	 * soilCountID, and in having no processBusinessUnitID parameter.
	 */
	public ArrayList getCollectionForSoilCountInternalCalc(long dipID, long customerID, Date date, SoilCount soilCount, boolean alsoLoanProd, boolean calledFromCleanroomBatch, long washingProcessID)
			throws ServerArchipelException;

	public String getContractCodeForPLPC(long plpcID) throws ServerArchipelException;

	public ArrayList<String> getCustomDescriptions(Date soilCountDate, long productID, long prodID, long finishingMethodID, long customerID)
			throws ServerArchipelException;

	public int getDelayedEvenExchangeFromPLCP(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date computed from the entry's four ids and an int day count,
	 * daysInCircPrevIssue.
	 */
	public Date getEndDateFullRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int daysInCircPrevIssue)
			throws ServerArchipelException;

	public long getExistingStandardProduct(long customerID, long productID) throws ServerArchipelException;

	public long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	public ProductListPerCustomer getFirstActiveProductListPerCustomer(long custID, long pID, int billingMethod, long sID, long fID, Date routeDate)
			throws ServerArchipelException;

	public long getFirstFinishingMethodForProduct(long customerID, long productID, Date date, int billingMethod, boolean useDate)
			throws ServerArchipelException;

	/**
	 * Here the Date comes first, before the ids, unlike most lookups in this interface;
	 * checkAlsoForDate is a separate flag alongside it.
	 */
	public int getFixedRentQuantity(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean checkAlsoForDate)
			throws ServerArchipelException;

	public long getHighestFreqDeliverySchemeIdFromSdl(long customerID, long dipID, Date dvDate, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public long getMostRecentInactivePLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date countDate)
			throws ServerArchipelException;

	public ProductListPerCustomer getOldProductListPerCustomer(Date deliveryDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * The second overload adds useSizeStar and names its date invoiceDate; both return the billing
	 * method as an int.
	 */
	public int getPLPCBillingMethod(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate)
			throws ServerArchipelException;

	public int getPLPCBillingMethod(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date invoiceDate, boolean useSizeStar)
			throws ServerArchipelException;

	public boolean getPLPCCustomerRelated(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public ArrayList getPLPCDeliveryHistory(SelectionCriteria sc) throws ServerArchipelException;

	public String getPLPCDescriptionForInitialUpload(long customerID, String productCode, String sizeCode)
			throws ServerArchipelException;

	public long getPLPCFinishingMethod(long customerID, long productID, long sizeID) throws ServerArchipelException;

	/**
	 * Takes its date as a long, not a Date, so callers must convert before calling.
	 */
	public long getPLPCFinishingMethodForUISI(long custID, long productID, long sizeID, long finishingMethodID, long date)
			throws ServerArchipelException;

	public ArrayList getPLPCForGDABSStandardInitialUpload(long customerID) throws ServerArchipelException;

	public ArrayList getPLPCForInitialUpload(long customerID, long plantLanguageID) throws ServerArchipelException;

	public ArrayList getPLPCForLossChargesToInvoice(Customer customer, Date invoiceDate, long plantLanguageID)
			throws ServerArchipelException;

	/**
	 * Adds a typed list of CustomerActivities to the earlier overload and names its date endDate
	 * instead of invoiceDate.
	 */
	public ArrayList getPLPCForLossChargesToInvoice(Customer customer, Date endDate, long plantLanguageID, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	public ProductListPerCustomer getPLPCForNonPoolItem(long uisiID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	public ProductListPerCustomer getPLPCForPNGeneration(Date deliveryDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public ProductListPerCustomer getPLPCForSpecialScanProduct(long customerID, long productID)
			throws ServerArchipelException;

	public ProductListPerCustomer getPLPCIfActive(long plpcID, Date startDate) throws ServerArchipelException;

	public int getPLPCSelfPayment(long customerId, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public ArrayList getPLPCSizesForInitialUpload(long customerID, long productID) throws ServerArchipelException;

	/**
	 * Takes a single invoiceDate, whereas the overloads of the same name further down take a
	 * startDate and endDate plus an invoice business unit id.
	 */
	public ArrayList getPLPCToInvoice(Customer customer, Date invoiceDate, long plantLanguageID)
			throws ServerArchipelException;

	public ProductListPerCustomer getPLPCWithFirstFinishingMethod(long customerID, long productID, long sizeDefinitionID)
			throws ServerArchipelException;

	public DTOSelectProductSizeFinMethod getPSFMForExactMatchingShortCode(long customerID, String shortCode)
			throws ServerArchipelException;

	/**
	 * Takes two dates, the delivery date and the customer's next visit date, besides the
	 * distribution point and customer ids.
	 */
	public ArrayList getPendingDeliveries(SelectionCriteria sc, long distributionPoint_id, long customer_id, Date deliveryDate, Date customerNextVisitDate)
			throws ServerArchipelException;

	public ProductListPerCustomer getPlpcForContractProduct(long contractProductID, long customerLinkID, Date date)
			throws ServerArchipelException;

	public ArrayList getPrices(long plpcID, long productID, long sizeDefinitionID, long finishingMethodID, Date today)
			throws ServerArchipelException;

	public ArrayList getProdContractSizesInPriceListPerCustomer(long customerID, long productID, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID)
			throws ServerArchipelException;

	/**
	 * The getProductListPerCustomer overloads, here and near the end, share a leading Date,
	 * customer id and product id. Beyond this three-argument form they add size definition and
	 * finishing method ids, then billingMethod and bLoadInfo, then useSizeStar,
	 * exactMatchOnStartDate, checkFutureActive and loadDeliveryDays in turn. A caller picks the
	 * overload that carries exactly the flags it needs.
	 */
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomer(Date countDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod, boolean bLoadInfo)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomer(Date referenceDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod, boolean bLoadInfo, boolean useSizeStar)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod, boolean bLoadInfo, boolean useSizeStar, boolean exactMatchOnStartDate, boolean checkFutureActive)
			throws ServerArchipelException;

	/**
	 * The longest form, and the only one with loadDeliveryDays.
	 */
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long fmID, int billingMethod, boolean bLoadInfo, boolean useSizeStar, boolean exactMatchOnStartDate, boolean checkFutureActive, boolean loadDeliveryDays)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomerForGD(long customerNumber, String productCode, String sizeCode)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomerForIssue(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomerForResValue(Date today, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date today, UniqueItem uniqueItem)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date today, UniqueItem uniqueItem, int billingMethod, boolean bLoadInfo, boolean useSizeStar)
			throws ServerArchipelException;

	/**
	 * Takes a UniqueItemNonPool instead of a UniqueItem, with the same billingMethod, bLoadInfo
	 * and useSizeStar flags as the overload above.
	 */
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date today, UniqueItemNonPool ui, int billingMethod, boolean bLoadInfo, boolean useSizeStar)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomerLoadInfo(Date deliveryDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public ArrayList getProductListsForExportToIndaut(long plantID) throws ServerArchipelException;

	public List<ProductListPerCustomer> getProductsForClientFilterOnProductAndFM(long clientID)
			throws ServerArchipelException;

	/**
	 * Returns a primitive double computed from the UniqueItem and the given date.
	 */
	public double getResidualValueWithLinearDepreciationPrice(UniqueItem ui, Date resValueDate)
			throws ServerArchipelException;

	public long getSeasonTypeID(long plpcID) throws ServerArchipelException;

	public ArrayList getSizesForSoilCount(long customerID, Date date, long productID) throws ServerArchipelException;

	public ArrayList getSizesForSoilCountFromWashPriceTable(long customerID, Date date, long productID)
			throws ServerArchipelException;

	/**
	 * Takes a list the caller has already built, along with a distribution point id and a date,
	 * and returns a raw list.
	 */
	public ArrayList getSoilCountFilteredOnDeliveryScheme(ArrayList allPLPC, long dipID, Date date)
			throws ServerArchipelException;

	public ArrayList getSoilPLPC(Customer customer, Date drivingDate) throws ServerArchipelException;

	public String getSortAddressPerCustProdSizeFmForOutscanScreen(long businessUnitID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a single long.
	 */
	public long getSpecialSizeID() throws ServerArchipelException;

	/**
	 * The two overloads reach the same int by different inputs: one from a loaded
	 * ProductListPerCustomer plus a product id, the other from a delivery date and the four ids.
	 */
	public int getSpecificPutUpTypeByPLPC(ProductListPerCustomer plpc, long productID) throws ServerArchipelException;

	public int getSpecificPutUpTypeByPLPC(Date deliveryDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public Date getStartDateForNextActivePlpc(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date referenceDate)
			throws ServerArchipelException;

	/**
	 * Returns a java.sql.Timestamp for one entry by id.
	 */
	public Timestamp getTimestampFromPLPC(long plpcID) throws ServerArchipelException;

	public void inactivatePLPCForRouteTransaction(Date date, long transactionPLPCID, long plpcID)
			throws ServerArchipelException;

	public boolean isAutomaticSales(long customerID, long productID, long sizeDefinitionID, Date today)
			throws ServerArchipelException;

	/**
	 * The EAN number is passed as a long, so any leading zeros of a printed code cannot be carried
	 * in it.
	 */
	public boolean isEANNumberUnique(long customerID, long plpcID, long eanNumber) throws ServerArchipelException;

	/**
	 * The ids are those of the previous product, size and finishing method, checked against the
	 * given customer and date.
	 */
	public boolean isFreeCleanChange(Date deliveryDate, long customerID, long prevProductID, long prevSize, long prevFM)
			throws ServerArchipelException;

	public boolean isMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException;

	public boolean isPLPCUniqueCoded(long custID) throws ServerArchipelException;

	public boolean isProductChargeWashForCog(Date deliveryDate, long customerID, long prodID, long sizeID, long fmID)
			throws ServerArchipelException;

	public boolean isProductChargeWashOnlyForCog(Date deliveryDate, long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	public boolean isProductInActiveSeasonChargedWashings(Date deliveryDate, long customerID, long productID, long sizeID, long finishingMethodID, int weekNo)
			throws ServerArchipelException;

	public boolean isSterilizationRequired(long customerID, long productID, long sizeID, long finishingMethodID, boolean useSizeStar)
			throws ServerArchipelException;

	/**
	 * onlyDeliveries narrows the raw list returned for one entry id.
	 */
	public ArrayList loadDeliveryDays(long plpcID, boolean onlyDeliveries) throws ServerArchipelException;

	public ProductListPerCustomer loadPLPCminInfo(long oldPlpcID) throws ServerArchipelException;

	public void removeStandardFromProduct(long standardPLPCID) throws ServerArchipelException;

	public ProductListPerCustomer retrievePLPCForCreatePNL(Product product, PackingNoteLine pnl)
			throws ServerArchipelException;

	/**
	 * Returns nothing, so its result can reach the caller only through the passed PackingNoteLine,
	 * Product, PackingNote or StandardDelivery objects, or through stored data.
	 */
	public void retrieveStandardDeliveryForCreatePNL(PackingNoteLine pnl, Product product, PackingNote pn, StandardDelivery sd)
			throws ServerArchipelException;

	/**
	 * A setter on a data-access interface, so an implementation can keep the given PlantProcess
	 * between calls.
	 */
	public void setPlantProcess(PlantProcess plantProcess) throws ServerArchipelException;

	public void testAllPrices() throws ServerArchipelException;

	/**
	 * The ids come as a raw ArrayList, so the signature does not check their element type.
	 */
	public void updateChargeExcess(int chargeExcess, ArrayList plpcIDs) throws ServerArchipelException;

	public void updateDeeDeliveryScheme(long plpcID, long deliverySchemeID) throws ServerArchipelException;

	/**
	 * The quantity is an int applied to the entry found by the four ids and the delivery date.
	 */
	public void updateMinQtyInProductListPerCustomer(long customerID, long productID, long sizeID, long finMethodID, int qty, Date deliveryDate)
			throws ServerArchipelException;

	public void updatePLPCForModifyBillingTransaction(ProductListPerCustomer plpc) throws ServerArchipelException;

	public void updateReturnScheduleForRouteTransaction(int returnSchedule, long plpcID)
			throws ServerArchipelException;

	public long checkProductAlreadyDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc)
			throws ServerArchipelException;

	/**
	 * Unlike the two getCollection overloads below, it returns a raw ArrayList and adds
	 * currentDateParam and checkFixedQuantityForDate.
	 */
	public ArrayList dynamicGetCollection(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity, boolean loadFixedQuantity, Date currentDateParam, boolean checkFixedQuantityForDate)
			throws ServerArchipelException;

	public ArrayList<ProductListPerCustomer> getCollection(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity, boolean loadFixedQuantity)
			throws ServerArchipelException;

	public ArrayList<ProductListPerCustomer> getCollection(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity, boolean loadFixedQuantity, Date currentDate)
			throws ServerArchipelException;

	/**
	 * These four overloads take a startDate to endDate span plus an invoice business unit id. Each
	 * later one adds withCorrections, then corectionsOnly. The last also takes a
	 * CustomerActivities list and a separate invoiceEndDate, so it carries two end dates.
	 */
	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long plantLanguageID, long invoiceBuId)
			throws ServerArchipelException;

	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long plantLanguageID, long invoiceBuId, boolean withCorrections)
			throws ServerArchipelException;

	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long plantLanguageID, long invoiceBuId, boolean withCorrections, boolean corectionsOnly)
			throws ServerArchipelException;

	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long plantLanguageID, long invoiceBuId, boolean withCorrections, ArrayList<CustomerActivities> custActivities, Date invoiceEndDate, boolean corectionsOnly)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bLoadInfo)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod)
			throws ServerArchipelException;

	/**
	 * Has exactMatchOnStartDate without the checkFutureActive flag of the longer overload.
	 */
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod, boolean bLoadInfo, boolean useSizeStar, boolean exactMatchOnStartDate)
			throws ServerArchipelException;

	public ProductListPerCustomer getProductListPerCustomerForUniqueItemLoadInfo(Date date, UniqueItem uniqueItem)
			throws ServerArchipelException;

	public ArrayList getProductsForSoilCount(long customerID, Date date, boolean internalCalcModule)
			throws ServerArchipelException;

	public ArrayList getProductsForSoilCountFromWashPriceTable(long customerID, Date date, boolean internalCalcModule)
			throws ServerArchipelException;

	/**
	 * Takes a java.util.Date, so a java.sql.Date argument is also accepted as its subclass.
	 * Despite the is prefix it returns a ProductListPerCustomer, not a boolean.
	 */
	public ProductListPerCustomer isInProductListPerCustomer(long pLPCID, long custID, long prodID, long sizeID, long fMID, java.util.Date dateActive)
			throws ServerArchipelException;

	/**
	 * Uses java.sql.Date and adds bLoadInfo.
	 */
	public ProductListPerCustomer isInProductListPerCustomer(long pLPCID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, boolean bLoadInfo)
			throws ServerArchipelException;

	public void updateRentBUFromPLPC(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException;

	/**
	 * Declared without public, but as an interface member it is public all the same.
	 */
	double getSoilWeight(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * Also implicitly public, like every interface method.
	 */
	boolean existsPLPCWithDeeSchemeDelivery(long customerID, long deliverySchemeId) throws ServerArchipelException;

	/** The products of the customers' product lists that are active on the route date, for the route assistant's handheld. */
	public List<CustomerProductDTO> getAllCustomerPlpcForRA(List<Long> customerIDList, Date routeDate) throws ServerArchipelException;
}
