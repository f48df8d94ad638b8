/*
 * Declares the price and discount service. It covers lookups of generic, rent, changes-per-week,
 * wash, repair, insurance, budget-protection, special-charge, emblem, wearer and weight prices and
 * discounts at a date, plus saving and deleting customer prices and the queries behind bulk price
 * updates. Most lookups come in overload families where each extra parameter narrows the search.
 * In most families, adding an end date changes the result from one price to a raw ArrayList. Many
 * parameters and results are raw ArrayList or Hashtable, so callers must cast. All methods throw
 * ServerArchipelException except the two setters and the three shouldCharge methods.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Price and discount lookups and price maintenance of the server, implemented by PricesPDHelper
 * (a prototype bean: each caller gets its own instance with its own plant process).
 */
@SuppressWarnings("rawtypes")
public interface IPricesPDHelper {

	/**
	 * Declared without a checked exception, unlike the lookups and saves.
	 */
	void setPlantProcess(PlantProcess plantProcess);

	/**
	 * Adds an int quantity to the parameters of the findPrice overloads below.
	 */
	GenericPrice findPriceWithVolume(int priceType, PersistentObject po, Date date, int qty)
			throws ServerArchipelException;

	/**
	 * This is the base lookup by price type, object and date. The next overload adds the
	 * exactMatchPLPC flag.
	 */
	GenericPrice findPrice(int priceType, PersistentObject po, Date date)
			throws ServerArchipelException;

	GenericPrice findPrice(int priceType, PersistentObject po, Date date, boolean exactMatchPLPC)
			throws ServerArchipelException;

	/**
	 * Adding an end date makes this return a raw list rather than one GenericPrice.
	 */
	ArrayList findPrice(int priceType, ArrayList priceLists, PersistentObject po, Date date, Date endDate)
			throws ServerArchipelException;

	/**
	 * Has the same parameters as the range findPrice above, plus findAllOfThem.
	 */
	ArrayList findAllPrices(int priceType, ArrayList priceLists, PersistentObject po, Date date, Date endDate, boolean findAllOfThem)
			throws ServerArchipelException;

	/**
	 * Searches only within the raw priceLists list the caller supplies.
	 */
	GenericPrice findPrice(int priceType, ArrayList priceLists, PersistentObject po, Date date)
			throws ServerArchipelException;

	GenericPrice findPrice(int priceType, ArrayList priceLists, PersistentObject po, Date date, boolean exactMatchPLPC)
			throws ServerArchipelException;

	/**
	 * Takes two dates, dateNext before the flag and date last, so swapping them still compiles.
	 */
	GenericPrice findFuturePrice(int priceType, ArrayList priceLists, PersistentObject po, Date dateNext, boolean exactMatchPLPC, Date date)
			throws ServerArchipelException;

	GenericRepairPrice findRepairPrice(ArrayList priceLists, RepairType repairType, Customer customer, Date date)
			throws ServerArchipelException;

	/**
	 * Starts a three-step chain: the next overload adds checkFreq, and the third adds
	 * matchExactCustomerFrequency.
	 */
	ArrayList findChangesPerWeekPrices(ProductListPerCustomer po, Date date) throws ServerArchipelException;

	ArrayList findChangesPerWeekPrices(ProductListPerCustomer po, Date date, boolean checkFreq)
			throws ServerArchipelException;

	ArrayList findChangesPerWeekPrices(ProductListPerCustomer po, Date date, boolean checkFreq, boolean matchExactCustomerFrequency)
			throws ServerArchipelException;

	/**
	 * The boolean order differs between overloads: here useSysSettingSetPricePerChange follows
	 * date directly, while the two below put findBestFitPriceForGivenNoOfChanges first. A call
	 * with the wrong overload's order still compiles.
	 */
	GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean useSysSettingSetPricePerChange)
			throws ServerArchipelException;

	/**
	 * This is the shortest single-result form, with no boolean switches.
	 */
	GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
			throws ServerArchipelException;

	GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange)
			throws ServerArchipelException;

	/**
	 * Adds fromWearerInv after the two booleans of the previous overload.
	 */
	GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange, boolean fromWearerInv)
			throws ServerArchipelException;

	/**
	 * Takes a raw priceLists list between dateNext and date.
	 */
	GenericRentPrice findChangesPerWeekFuturePrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date dateNext, ArrayList priceLists, Date date)
			throws ServerArchipelException;

	/**
	 * The range forms return raw lists; the next one adds useSysSettingSetPricePerChange.
	 */
	ArrayList findChangesPerWeekPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, Date endDate)
			throws ServerArchipelException;

	ArrayList findChangesPerWeekPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, Date endDate, boolean useSysSettingSetPricePerChange)
			throws ServerArchipelException;

	/**
	 * Takes the price lists first, then the product list entry.
	 */
	ArrayList findChangesPerWeekPrices(ArrayList priceLists, ProductListPerCustomer po, Date date)
			throws ServerArchipelException;

	/**
	 * plpcID comes last in both overloads; the second inserts priceCOG before it.
	 */
	GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, long plpcID)
			throws ServerArchipelException;

	GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean priceCOG, long plpcID)
			throws ServerArchipelException;

	/**
	 * The overload below adds a raw list of price lists in front.
	 */
	ArrayList findWashPrices(ProductListPerCustomer po, Date date) throws ServerArchipelException;

	ArrayList findWashPrices(ArrayList priceLists, ProductListPerCustomer po, Date date)
			throws ServerArchipelException;

	/**
	 * The hasImageCare flag sits alongside the product ids.
	 */
	GenericPrice findInsurancePrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean hasImageCare)
			throws ServerArchipelException;

	/**
	 * Takes an int priceComponent, as the other budget-protection methods do.
	 */
	GenericPrice findBudgetProtectionPrice(long customerID, long productID, long sizeDefinitionID, int priceComponent, Date date)
			throws ServerArchipelException;

	/**
	 * Because of the end date, this returns a raw list; searchAny widens the search by its name
	 * only.
	 */
	ArrayList findCustomerPrice(int priceType, PersistentObject po, Date date, boolean searchAny, Date endDate)
			throws ServerArchipelException;

	GenericPrice findCustomerPrice(int priceType, PersistentObject po, Date date) throws ServerArchipelException;

	/**
	 * Adds exactMatchPLPC and orderStartDateDesc, in that order.
	 */
	GenericPrice findCustomerPrice(int priceType, PersistentObject po, Date date, boolean exactMatchPLPC, boolean orderStartDateDesc)
			throws ServerArchipelException;

	GenericDiscount findCustomerDiscount(int priceType, PersistentObject po, Date date)
			throws ServerArchipelException;

	/**
	 * Takes the price list as a PersistentObject and two booleans, price and forContractProduct.
	 */
	ArrayList findGeneralPrice(int priceType, PersistentObject priceList, PersistentObject po, Date date, Date endDate, boolean price, boolean forContractProduct)
			throws ServerArchipelException;

	/**
	 * Takes a typed GeneralPriceList, unlike the range overload above.
	 */
	GenericPrice findGeneralPrice(int priceType, GeneralPriceList priceList, PersistentObject po, Date date, boolean orderStartDateDesc, boolean exactMatchStartDate)
			throws ServerArchipelException;

	GenericDiscount findGeneralDiscount(int priceType, GeneralDiscountList priceList, PersistentObject po, Date date)
			throws ServerArchipelException;

	/**
	 * Starts a chain: the next form adds discount lists, and the third adds checkPriceApplicable.
	 */
	GenericDiscount findDiscount(int priceType, PersistentObject po, Date date) throws ServerArchipelException;

	GenericDiscount findDiscount(int priceType, ArrayList discountLists, PersistentObject po, Date date)
			throws ServerArchipelException;

	GenericDiscount findDiscount(int priceType, ArrayList discountLists, PersistentObject po, Date date, boolean checkPriceApplicable)
			throws ServerArchipelException;

	/**
	 * The overload below adds contractPrices; the prices argument is a raw list.
	 */
	void saveAllCustomerPrices(int priceType, PersistentObject parent, ArrayList prices)
			throws ServerArchipelException;

	void saveAllCustomerPrices(int priceType, PersistentObject parent, ArrayList prices, boolean contractPrices)
			throws ServerArchipelException;

	/**
	 * Returns the ContractPriceList it saved the prices under.
	 */
	ContractPriceList saveAllGeneralContractPrices(int priceType, Contract contract, ArrayList prices)
			throws ServerArchipelException;

	/**
	 * Returns void, so any change lands on gp or parent.
	 */
	void setSizeBillingGroup(PersistentObject parent, GenericPrice gp) throws ServerArchipelException;

	/**
	 * Three parallel creators for rent, sales and replacement, each taking a plpc and one price.
	 */
	void createSpecialCustomerRentPrices(ProductListPerCustomer plpc, CustomerRentPrice customerRentPrice)
			throws ServerArchipelException;

	void createSpecialCustomerSalesPrices(ProductListPerCustomer plpc, CustomerSalesPrice customerSalesPrice)
			throws ServerArchipelException;

	void createSpecialCustomerReplacementPrices(ProductListPerCustomer plpc, CustomerReplacementPrice customerReplacementPrice)
			throws ServerArchipelException;

	/**
	 * This is the discount counterpart of saveAllCustomerPrices.
	 */
	void saveAllCustomerDiscounts(int priceType, PersistentObject parent, ArrayList discounts)
			throws ServerArchipelException;

	ArrayList getAllCustomerPrices(int priceType, PersistentObject parent) throws ServerArchipelException;

	/**
	 * This is the budget-protection variant, filtered by an int priceComponent instead of a price
	 * type.
	 */
	ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject parent, int priceComponent)
			throws ServerArchipelException;

	ArrayList getAllCustomerDiscounts(int priceType, PersistentObject parent) throws ServerArchipelException;

	/**
	 * Deletes a single customer price; deleteCustomerDiscount below is the discount counterpart.
	 */
	void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException;

	void deleteCustomerDiscount(int priceType, GenericDiscount discount) throws ServerArchipelException;

	/**
	 * Returns a raw Hashtable, so key and value types are not checked.
	 */
	Hashtable getSpecificPriceListPriorities(long customerID, Date date) throws ServerArchipelException;

	Hashtable getSpecificDiscountListPriorities(long customerID, Date date) throws ServerArchipelException;

	/**
	 * Returns a primitive double rather than a price object.
	 */
	double findCustomerProductPrice(long customerID, long productID, Date date) throws ServerArchipelException;

	/**
	 * The price flag sits after the date here.
	 */
	ArrayList getAllActivePriceLists(Customer customer, int priceType, Date date, boolean price)
			throws ServerArchipelException;

	/**
	 * Returns a PersistentObject, so callers cast it to the concrete price or discount type.
	 */
	PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price, boolean searchPriorTo)
			throws ServerArchipelException;

	/**
	 * This is the general-list counterpart, taking the list as a PersistentObject.
	 */
	PersistentObject findGeneralWeightPriceDiscount(PersistentObject priceDiscountList, WeighingCategoryPerCustomer weighCategPerCust, Date date, boolean price, boolean searchPriorTo)
			throws ServerArchipelException;

	/**
	 * The end-date form returns a raw list; the two overloads below return one PersistentObject.
	 */
	ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, int priceType, Date endDate)
			throws ServerArchipelException;

	PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny, int priceType)
			throws ServerArchipelException;

	/**
	 * Adds exactMatchPLPC to the previous overload.
	 */
	PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny, int priceType, boolean exactMatchPLPC)
			throws ServerArchipelException;

	GenericPrice findCustomerImageCarePrice(ProductListPerCustomer plpc, Date date, boolean searchPriorTo, boolean searchAny)
			throws ServerArchipelException;

	/**
	 * The replacement flag chooses between the two price kinds in the name.
	 */
	GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer plpc, Date date, boolean replacement, boolean searchPriorTo, boolean searchAny)
			throws ServerArchipelException;

	/**
	 * Returns a typed list, unlike most list results here.
	 */
	ArrayList<GenericPrice> getAllCustomerReplacementSalesPrice(ProductListPerCustomer plpc, boolean replacement)
			throws ServerArchipelException;

	GenericRepairPrice findCustomerRepairPrice(RepairType repairType, Customer customer, Date date, boolean searchPriorTo)
			throws ServerArchipelException;

	/**
	 * Starts a chain of overloads; each adds one trailing boolean, first
	 * findBestFitPriceForGivenNoOfChanges and then useSysSettingSetPricePerChange.
	 */
	GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean orderStartDateDesc)
			throws ServerArchipelException;

	GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges)
			throws ServerArchipelException;

	GenericRentPrice findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean orderStartDateDesc, boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange)
			throws ServerArchipelException;

	/**
	 * Adds endDate and an int priority, so this returns a raw list.
	 */
	ArrayList findCustomerCWPrice(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, Date endDate, int priority, boolean orderStartDateDesc, boolean useSysSettingSetPricePerChange)
			throws ServerArchipelException;

	/**
	 * The endDate overload below returns a raw list instead.
	 */
	PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny)
			throws ServerArchipelException;

	ArrayList findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean price, boolean searchPriorTo, boolean searchAny, Date endDate)
			throws ServerArchipelException;

	ArrayList getAllCustomerChangesPerWeekPrices(ProductListPerCustomer plpc) throws ServerArchipelException;

	PersistentObject findCustomerEmblemPrice(EmblemTemplateLine emblem, Date date, boolean searchPriorTo)
			throws ServerArchipelException;

	/**
	 * The overload below adds a String text argument.
	 */
	int getSpecificPriceListPriority(long customerID, int priceType, Date date) throws ServerArchipelException;

	int getSpecificPriceListPriority(long customerID, int priceType, Date date, String text)
			throws ServerArchipelException;

	/**
	 * Takes both the employment and the inventory record.
	 */
	PersistentObject findWearerPrice(WearerEmployment wearerEmp, WearerInventory wearerInv, Date date, boolean searchPriorTo)
			throws ServerArchipelException;

	void priceUpdateAtAnniversaryDate(PersistentObject obj) throws ServerArchipelException;

	/**
	 * Takes over forty positional parameters, mostly all-flags followed by from/to code pairs.
	 * Adjacent Strings and booleans can be swapped without a compile error.
	 */
	ArrayList getProductsForPriceUpdateGPL(int priceType, int priceUpdateListType, boolean allPriceIndexCodes, String fromPriceIndexCode, String toPriceIndexCode, boolean allPriceList, String fromPriceCode, String toPriceCode, boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, boolean applyCurrency, long currencyID, boolean allChains, String fromChainCode, String toChainCode, Date startDate, Date undoPriceUpdateDate, boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent)
			throws ServerArchipelException;

	/**
	 * Returns an int and takes a GenericPrice argument. The overload below appends
	 * bgProtectionComponent.
	 */
	int getLastPriceForUpdateGPL(long generalPriceListID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bPriorTo, GenericPrice genericPrice, int simplePriceType, int simplePriceListType, boolean applyCurrencyCode, long currencyID, Date startDate)
			throws ServerArchipelException;

	int getLastPriceForUpdateGPL(long generalPriceListID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bPriorTo, GenericPrice genericPrice, int simplePriceType, int simplePriceListType, boolean applyCurrencyCode, long currencyID, Date startDate, int bgProtectionComponent)
			throws ServerArchipelException;

	/**
	 * Customer selection mirrors the product queries: all-flags with from/to ranges.
	 */
	ArrayList getCustomersForPriceUpdate(long businessUnitID, boolean allSegments, String fromSegmentCode, String toSegmentCode, boolean allChains, String fromChainCode, String toChainCode, boolean allCustomers, long fromCustomerNumber, long toCustomerNumber, boolean equalCurrency, long currencyID, Date startDate, boolean updateMoreCustomerPriceListType, boolean allIndex, String index, int indexType)
			throws ServerArchipelException;

	/**
	 * This is the per-customer counterpart of getProductsForPriceUpdateGPL, with wearer-function
	 * ranges and includeInactive added.
	 */
	ArrayList getProductsForPriceUpdatePLPC(long customerID, int priceType, int priceUpdateListType, boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, boolean allRepairTypes, boolean allSpecialCharges, boolean allWearerFunction, String fromProductGroupCode, String toProductGroupCode, String fromProductCode, String toProductCode, String fromSizeCode, String toSizeCode, String fromFinishingMethodCode, String toFinishingMethodCode, String fromWeighingCategoryCode, String toWeighingCategoryCode, long fromChanges, long toChanges, long fromFrequency, long toFrequency, String fromRepairTypeCode, String toRepairTypeCode, String fromSpecialChargeCode, String toSpecialChargeCode, String fromWearerFunctionCode, String toWearerFunctionCode, Date startDate, boolean includeInactive, Date undoPriceUpdateDate, boolean allBudgetComponents, int fromBudgetComponent, int toBudgetComponent)
			throws ServerArchipelException;

	/**
	 * Returns an int count, with rent selecting which prices to count.
	 */
	int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer plpc, boolean rent)
			throws ServerArchipelException;

	boolean isWashCOGPriceDefined() throws ServerArchipelException;

	/**
	 * This is a drill-down chain: products, then sizes for a product, then FinMethods for a
	 * product and size.
	 */
	ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException;

	ArrayList getAllSizesWithCOGPrice(long productID) throws ServerArchipelException;

	ArrayList getAllFinMethodsWithCOGPrice(long productID, long sizeDefinitionID) throws ServerArchipelException;

	/**
	 * Declared without a checked exception, like setPlantProcess.
	 */
	void setWashCOGPriceSeparate(boolean b);

	ArrayList getAllChangingDaysForPriceLists(Customer customer, Date startDate, Date endDate, boolean price)
			throws ServerArchipelException;

	/**
	 * Takes ten parameters, including two dates, four booleans and a separate priceSearchDate.
	 */
	ArrayList findInvFreqRelatedPrice(ArrayList priceLists, ProductListPerCustomer plpc, Date date, Date endDate, int invoiceFrequencyNumber, boolean descending, boolean price, boolean correction, boolean searchInInvoicePeriod, Date priceSearchDate)
			throws ServerArchipelException;

	CustomerRentPrice findCustomerChangesPerWeekFrequency(ProductListPerCustomer plpc, Date date)
			throws ServerArchipelException;

	/**
	 * Takes an end date but still returns a single GenericPrice.
	 */
	GenericPrice findSalesPrice(long customerID, ProductListPerCustomer po, Date date, Date endDate)
			throws ServerArchipelException;

	ArrayList<GenericPrice> findAllSalesPrices(ProductListPerCustomer plpc, Date date)
			throws ServerArchipelException;

	/**
	 * One of three special-charge lookups: across price lists, per customer, and per general list.
	 */
	GenericSpecialChargePrice findSpecialChargePrice(ArrayList priceLists, SpecialCharge specialCharge, Customer customer, Date startDate)
			throws ServerArchipelException;

	GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge specialCharge, Customer customer, Date date, boolean searchPriorTo)
			throws ServerArchipelException;

	GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList generalPriceList, SpecialCharge specialCharge, Date date)
			throws ServerArchipelException;

	ArrayList getAllCustomerLoanPrices(ProductListPerCustomer plpc) throws ServerArchipelException;

	GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer plpc, Date date, boolean searchPriorTo, boolean searchAny)
			throws ServerArchipelException;

	GenericPrice findCustomerResidentialRentPrice(ResidentialRent rentParent, Date startDate)
			throws ServerArchipelException;

	/**
	 * The int filter and the customer id both accompany a contract id.
	 */
	ArrayList loadBothPricelists(long contractID, int pricelTypeFilter, long customerID, Date date)
			throws ServerArchipelException;

	GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date)
			throws ServerArchipelException;

	/**
	 * The price flag accompanies a generic PersistentObject.
	 */
	void deleteGeneralPriceDiscount(int priceType, PersistentObject genericPriceDiscount, boolean price)
			throws ServerArchipelException;

	/**
	 * Filtered by a SelectionCriteria, and returns a typed list.
	 */
	List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Three shouldCharge methods take only a customer id and declare no checked exception.
	 */
	boolean shouldChargeSpecialRentPrice(long customerID);

	/**
	 * Three fill methods return void, so results can only land on plpc. Only the rent one takes
	 * exactMatchPLPC.
	 */
	void fillRentSpecialSizePrices(ArrayList priceLists, ProductListPerCustomer plpc, Date date, boolean exactMatchPLPC)
			throws ServerArchipelException;

	void fillSalesSpecialSizePrices(ArrayList priceLists, ProductListPerCustomer plpc, Date date)
			throws ServerArchipelException;

	void fillReplacementSpecialSizePrices(ArrayList priceLists, ProductListPerCustomer plpc, Date date)
			throws ServerArchipelException;

	boolean shouldChargeSpecialSalesPrice(long customerID);

	boolean shouldChargeSpecialReplacementPrice(long customerID);

	/**
	 * sizeBillingGroupID comes last, after three booleans.
	 */
	CustomerRentPrice findCustomerRentPriceBySizeBillingGroup(ProductListPerCustomer plpc, Date date, boolean exactMatchPLPC, boolean orderStartDateDesc, boolean exactMatchStartDate, long sizeBillingGroupID)
			throws ServerArchipelException;

	CustomerRentPrice findCustomerChangesPerWeekRentPriceBySizeBillingGroup(int typeOfRent, int noOfChanges, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange, long sizeBillingGroupID)
			throws ServerArchipelException;

	/**
	 * Compares a given double price for a plpc and date under a price type.
	 */
	boolean isSpecialPrice(ProductListPerCustomer plpc, Date date, double price, int priceType)
			throws ServerArchipelException;

	GenericRentPrice findRentPriceBySizeBillingGroup(ProductListPerCustomer plpc, Date date)
			throws ServerArchipelException;
}
