/*
 * Holds one line of a customer's product list: the product with its size, finishing method and
 * emblem, the active period, and many billing, delivery, soil count, budget, stock and treatment
 * settings, mostly coded ints and flags. A few methods derive billing answers from those settings.
 * isPriceApplicable decides per price type, getRentType picks the rent type and
 * getMinQuantityToInvoice computes the underuse minimum. The three shouldInvoice forms each
 * delegate to the next fuller form and finally to isPriceApplicable. The price part keeps price
 * and discount lists per price type in maps, and one current price and discount per type in
 * hashtables. Date setters copy into java.sql.Date; other objects and lists are stored and
 * returned as given, so callers share them.
 */
package obvatia.bl.customer;

import obvatia.bl.product.WashingProcess;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.WeighingCategory;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.product.DTOProduct;

public class ProductListPerCustomer extends PersistentObject implements IPriceParent, obvatia.bl.applicationaccess.IFlexFieldsAwarePO {

	private static final long serialVersionUID = 1L;

	/** the items of the product on loan at the customer that are not returned yet */
	private int outstandingLoan;

	/**
	 * Transfer-object form of the second sales employee, set by setDTOSalesEmployee2 at the end of
	 * the class. It is independent of salesEmployee2, and neither setter touches the other.
	 */
	private DTONumber dTOSalesEmployee2;

	/**
	 * The lists here start null and are stored and handed out without copying, so a caller
	 * changing a returned list changes this line.
	 */
	private ArrayList allChangePerWeekCurrentPrices;
	private ArrayList<PLPCDistribPointNoBudget> allPLPCDistribPointNoBudget;
	private ArrayList<PlpcFixedWearers> allPlpcFixedWearers;
	private ArrayList<GenericWashPrice> allWashCurrentPrices;
	private boolean allowModificationsForRent;
	private boolean allowModificationsForSales;
	/**
	 * allowPreWash, allowReturnToStock and allowSales are ints, not flags, so they carry coded
	 * options; nothing in this class reads their values.
	 */
	private int allowPreWash;
	private int allowReturnToStock;
	private int allowSales;
	private boolean autoReplAfterLifeTime;
	private double autoSoilPercentage;
	private boolean automaticSales;
	/**
	 * isPriceApplicable and getRentType branch on billing methods 1 to 5. Any other value gives no
	 * wash price, a rent price, and a rent type decided by the remaining flags and price usage.
	 */
	private int billingMethod;
	private boolean brandless;
	private boolean budgetRelevant;
	private int budgetUsage;
	/**
	 * Read first by getRentType, so a true value gives rent type 2 whatever the other settings
	 * are. Under billing methods 1 and 5 it also lets a wash price apply when the plant charges
	 * washes.
	 */
	private boolean changesPerWeek;
	private int chargeExcess;
	private boolean chargeLossForPool;
	private int chargeLossUniquePoolDays;
	private boolean chargeOverUse;
	private boolean chargeRentInactiveSeason;
	private int chargeRentNoReturnPoolAfterWeeks;
	private int chargeRentNotReturned;
	private boolean chargeRentOnStock;
	private boolean chargeResValueNewOnly;
	private int chargeServiceCosts;
	private int chargeServiceCostsFor;
	private boolean chargeStockRoomInventory;
	/**
	 * Coded value read three ways: isCOGEnabled accepts 1 and 3, isPriceApplicable lets 3 enable
	 * the wash price under billing methods 1 and 5, and the five-argument shouldInvoice treats 4
	 * as a sales line.
	 */
	private int chargeWashesOnlyForCOG;
	private int chargeWashesPack;
	private boolean cleanCount;
	private int clientFilterStandardProductFm;
	private boolean codeUniquely;
	private Date commissionEndDate;
	private boolean commissionPayable;
	private String contractCode;
	private ContractPurchaseOrder contractPurchaseOrder;
	private ContractPurchaseOrderLine contractPurchaseOrderLine;
	private int costPriceInclCostReportPrice;
	private int costPriceInclRentPrice;
	private int costPriceInclWashSalesPrice;
	private int costPriceInclWeightPrice;
	private boolean createPackingNote;
	/**
	 * Unlike currDiscounts this table is not created with the object; it stays null until
	 * setCurrentPrice or setCurrPrices, which is why getCurrentPrice checks for null.
	 */
	private Hashtable<Integer, GenericPrice> currPrices;
	private int customBundleSize;
	private String customCode;
	private String customDescription;
	private Customer customer;
	private CustomerBudgetDefinition customerBudegetDef;
	private CustomerCostSpecification customerCostSpecification;
	/**
	 * Kept next to the customer object; setCustomer and setCustomerID are independent, so the ID
	 * and the object can name different customers unless the caller sets both.
	 */
	private long customerID;
	private boolean customerRelated;
	/**
	 * The DTO fields mirror objects held elsewhere on the line, such as dtoProduct beside product
	 * and dtoSizeDefinition beside sizeDefinition; each side has its own setter and none updates
	 * the other.
	 */
	private DTOCustomer dtoCustomer;
	private DTOCodeDesc dtoEmblemTemplate;
	private DTOCodeDesc dtoFinMethod;
	private DTOProduct dtoProduct;
	private DTOCodeDesc dtoResidualValueScheme;
	private DTONumber dtoSalesPerson;
	private DTOCodeDesc dtoSizeDefinition;
	/**
	 * The setters copy a java.util.Date into a new java.sql.Date, but the long constructor stores
	 * the java.sql.Date objects it receives, so a line built that way shares them with the caller.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	private int deeDeliveryFrequency;
	private DeliveryScheme deeDeliveryScheme;
	private StockRoom defaultStockroom;
	private Supplier defaultSupplier;
	private int delayedEvenExchange;
	private boolean deliverReplaceQty;
	private ArrayList<DeliveryDay> deliveryDays;
	private LabelLayout deliveryLabelLayout;
	private boolean depositStockAllowed;
	private String depositStockLocation;
	private Object descriptionChargeWashesOnlyForCOG;
	private long eanNumber;
	private EmblemTemplate emblemTemplate;
	private int endRentDateMethod;
	private FinishingCode finishingCode;
	private FinishingMethod finishingMethod;
	private boolean finishingMethodActive;
	private int fixedQuantity;
	private boolean fixedStockRoom;
	private int freeQtyFrequency;
	private GainLostReason gainReason;
	private Competitor gainedFrom;
	private boolean gdImportRelevant;
	/**
	 * Only its sign matters in this class: isPriceApplicable treats any value above 0 as having
	 * image care for price type 9.
	 */
	private int imageCare;
	private double internalCalcPercentageCog;
	private double internalCalcPercentageLog;
	private boolean invWashBasedOnSoil;
	private int inventoryBillingType;
	/**
	 * The base of the percentage in getMinQuantityToInvoice; totalInCirculation and
	 * totalInCirculationCharged are separate counters that method does not read.
	 */
	private int inventoryInCirc;
	private int inventoryMinDelivery;
	private boolean invoiceFreqRelatedRentPrice;
	private boolean invoicePeriodClosed;
	private boolean logEnabled;
	private String location;
	private GainLostReason lostReason;
	private Competitor lostTo;
	private int maxNumberOfRepairs;
	private int maxQtyToDeliver;
	private int maxWashes;
	private int minFrequency;
	private int minQtyToDeliver;
	private boolean minResidualValueAmount;
	/**
	 * Used per week by getMinQuantityToInvoice, but only while minimumTurnAround is exactly 0.
	 */
	private int minimumQuantity;
	/**
	 * A percentage of inventoryInCirc; any non-zero value, negative ones included, makes
	 * getMinQuantityToInvoice ignore minimumQuantity. minimumTurnAroundValue is a separate long
	 * that the method does not read.
	 */
	private double minimumTurnAround;
	private long minimumTurnAroundValue;
	private long nanNumber;
	private boolean notChargeOutstandingLoans;
	private int onSiteInventory;
	private ArrayList onSiteInventoryAdjustmentLines;
	private boolean onSiteInventoryCount;
	private boolean orderViaWeb;
	/**
	 * A float, while the long constructor receives an int and widens it, so lines built there hold
	 * whole percentages.
	 */
	private float percentageAfterDepreciation;
	private PLPCBudgetProtection plpcBudgetProtection;
	/**
	 * Coded; isPriceApplicable reads 2 and 3 under billing method 3, and getRentType gives rent
	 * type 7 for 1 once no earlier rule applied.
	 */
	private int priceUsage;
	private long processBU_ID;
	private BusinessUnit processingBU;
	private Product product;
	private boolean productActive;
	private ProductConversion productConversion;
	private int qtyFreeOfCharge;
	private int quantityReturned;
	private int raggedItemAction;
	private String remark;
	private BusinessUnit rentBusinessUnit;
	private CustomerBudgetDefinition rentCustBudgetDefinition;
	private boolean rentPriceFrequency;
	private int resetRvUponReissue;
	private ResidualValueScheme residualValueScheme;
	private boolean returnStockAllowed;
	private CustomerBudgetDefinition salesCustBudgetDefinition;
	private Employee salesEmployee2;
	private Employee salesPerson;
	private SeasonType seasonType;
	private int seasonalRent;
	private int selfPayment;
	private String shortCountCode;
	private boolean showFOCRentOnInvoice;
	private SizeDefinition sizeDefinition;
	private boolean soilBasedDelivery;
	private int soilCountMethod;
	private double soilWeight;
	/**
	 * Boxed, so it can hold null; unboxing a null into an int throws NullPointerException, so
	 * callers need a null check.
	 */
	private Integer specificFillPercentage;
	private int specificPutUpType;
	private WeighingCategory specificWeighingCategory;
	/**
	 * The src settings are stored and returned only; no method of this class derives anything from
	 * them.
	 */
	private int srcChargeRent;
	private int srcFrequency;
	private int srcMethod;
	private float srcPercentageBilledQty;
	private float srcPercentageInventory;
	private float srcPercentageSoilCount;
	private int srcQuantity;
	private boolean sterilisationRequired;
	private boolean straightEvenExchange;
	private int totalInCirculation;
	private int totalInCirculationCharged;
	private int numberWashesSpecialTreatment;
	private double depositStockChargePercentage;
	private TreatmentCheckScheme treatmentCheckScheme;
	/** the subcontractor's treatment the line's items get (a sterilisation) */
	private TreatmentsPerSubcontractor treatmentPerSubcontractor;
	private WashingProcess washProcess;
	private int wearerGarmentsBudgetValue;
	private double weeklyCharge;

	public ProductListPerCustomer() {
	}

	/**
	 * Passes the ID to PersistentObject; every setting keeps its Java default (0, false or null),
	 * the price and discount maps start empty and currPrices stays null.
	 */
	public ProductListPerCustomer(long id) {
		super(id);
	}

	/**
	 * A null Long becomes the ID -1 instead of failing on unboxing; any other value is unboxed and
	 * passed on.
	 */
	public ProductListPerCustomer(Long id) {
		super(id == null ? -1 : id.longValue());
	}

	/**
	 * Fills only the line's own columns: related objects such as product, customer and prices stay
	 * null, the per-type maps start empty, and percentageAfterDepreciation is widened from int to
	 * float. It is the only place that sets depositStockAllowed, depositStockLocation,
	 * depositStockChargePercentage, numberWashesSpecialTreatment and chargeResValueNewOnly, as
	 * they have no setters here.
	 */
	public ProductListPerCustomer(long id, long customerID, java.sql.Date dateActive, java.sql.Date dateInactive, boolean codeUniquely, double soilWeight, boolean onSiteInventoryCount, boolean rentPriceFrequency, boolean changesPerWeek, int percentageAfterDepreciation, int billingMethod, int soilCountMethod, int srcMethod, boolean cleanCount, float srcPercentageSoilCount, float srcPercentageInventory, int srcQuantity, int srcFrequency, boolean chargeOverUse, boolean chargeStockRoomInventory, double minimumTurnAround, int minimumQuantity, int qtyFreeOfCharge, String customCode, String customDescription, int customBundleSize, int delayedEvenExchange, boolean automaticSales, boolean customerRelated, boolean autoReplAfterLifeTime, int specificPutUpType, int chargeWashesOnlyForCOG, boolean returnStockAllowed, int maxWashes, int numberWashesSpecialTreatment, boolean depositStockAllowed, String depositStockLocation, double depositStockChargePercentage, boolean allowToReplace, String remark, int wearerGarmentsBudgetValue, String location, boolean chargeResValueNewOnly, boolean uniqueLocation, boolean autoReplacementDifference, int priceUsage, int srcChargeRent, long systemUserID, Timestamp timestamp) {
		// the columns of ProductListPerCustomerPDHelper's list in their order; allow to replace, unique location and
		// the auto replacement difference have no property here, as nothing reads them from a line
		super(id);
		this.customerID = customerID;
		this.dateActive = dateActive;
		this.dateInactive = dateInactive;
		this.codeUniquely = codeUniquely;
		this.soilWeight = soilWeight;
		this.onSiteInventoryCount = onSiteInventoryCount;
		this.rentPriceFrequency = rentPriceFrequency;
		this.changesPerWeek = changesPerWeek;
		this.percentageAfterDepreciation = percentageAfterDepreciation;
		this.billingMethod = billingMethod;
		this.soilCountMethod = soilCountMethod;
		this.srcMethod = srcMethod;
		this.cleanCount = cleanCount;
		this.srcPercentageSoilCount = srcPercentageSoilCount;
		this.srcPercentageInventory = srcPercentageInventory;
		this.srcQuantity = srcQuantity;
		this.srcFrequency = srcFrequency;
		this.chargeOverUse = chargeOverUse;
		this.chargeStockRoomInventory = chargeStockRoomInventory;
		this.minimumTurnAround = minimumTurnAround;
		this.minimumQuantity = minimumQuantity;
		this.qtyFreeOfCharge = qtyFreeOfCharge;
		this.customCode = customCode;
		this.customDescription = customDescription;
		this.customBundleSize = customBundleSize;
		this.delayedEvenExchange = delayedEvenExchange;
		this.automaticSales = automaticSales;
		this.customerRelated = customerRelated;
		this.autoReplAfterLifeTime = autoReplAfterLifeTime;
		this.specificPutUpType = specificPutUpType;
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
		this.returnStockAllowed = returnStockAllowed;
		this.maxWashes = maxWashes;
		this.numberWashesSpecialTreatment = numberWashesSpecialTreatment;
		this.depositStockAllowed = depositStockAllowed;
		this.depositStockLocation = depositStockLocation;
		this.depositStockChargePercentage = depositStockChargePercentage;
		this.remark = remark;
		this.wearerGarmentsBudgetValue = wearerGarmentsBudgetValue;
		this.location = location;
		this.chargeResValueNewOnly = chargeResValueNewOnly;
		this.priceUsage = priceUsage;
		this.srcChargeRent = srcChargeRent;
		// System user and timestamp go through the inherited setters, since this class declares no
		// fields for them.
		setSystemUserID(systemUserID);
		setTimestamp(timestamp);
	}

	public ArrayList getAllChangePerWeekCurrentPrices() {
		return allChangePerWeekCurrentPrices;
	}

	public void setAllChangePerWeekCurrentPrices(ArrayList allChangePerWeekCurrentPrices) {
		this.allChangePerWeekCurrentPrices = allChangePerWeekCurrentPrices;
	}

	public ArrayList<PLPCDistribPointNoBudget> getAllPLPCDistribPointNoBudget() {
		return allPLPCDistribPointNoBudget;
	}

	public ArrayList<PlpcFixedWearers> getAllPlpcFixedWearers() {
		return allPlpcFixedWearers;
	}

	public void setAllPlpcFixedWearers(ArrayList<PlpcFixedWearers> allPlpcFixedWearers) {
		this.allPlpcFixedWearers = allPlpcFixedWearers;
	}

	public ArrayList<GenericWashPrice> getAllWashCurrentPrices() {
		return allWashCurrentPrices;
	}

	public boolean isAllowModificationsForRent() {
		return allowModificationsForRent;
	}

	public void setAllowModificationsForRent(boolean allowModificationsForRent) {
		this.allowModificationsForRent = allowModificationsForRent;
	}

	public boolean isAllowModificationsForSales() {
		return allowModificationsForSales;
	}

	public void setAllowModificationsForSales(boolean allowModificationsForSales) {
		this.allowModificationsForSales = allowModificationsForSales;
	}

	public int getAllowPreWash() {
		return allowPreWash;
	}

	public void setAllowPreWash(int allowPreWash) {
		this.allowPreWash = allowPreWash;
	}

	public int getAllowReturnToStock() {
		return allowReturnToStock;
	}

	public void setAllowReturnToStock(int allowReturnToStock) {
		this.allowReturnToStock = allowReturnToStock;
	}

	public int getAllowSales() {
		return allowSales;
	}

	public void setAllowSales(int allowSales) {
		this.allowSales = allowSales;
	}

	public boolean isAutoReplAfterLifeTime() {
		return autoReplAfterLifeTime;
	}

	public void setAutoReplAfterLifeTime(boolean autoReplAfterLifeTime) {
		this.autoReplAfterLifeTime = autoReplAfterLifeTime;
	}

	public void setAutoSoilPercentage(double autoSoilPercentage) {
		this.autoSoilPercentage = autoSoilPercentage;
	}

	public boolean isAutomaticSales() {
		return automaticSales;
	}

	public void setAutomaticSales(boolean automaticSales) {
		this.automaticSales = automaticSales;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public void setBrandless(boolean brandless) {
		this.brandless = brandless;
	}

	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public int getBudgetUsage() {
		return budgetUsage;
	}

	public void setBudgetUsage(int budgetUsage) {
		this.budgetUsage = budgetUsage;
	}

	/**
	 * Customer owned goods have washes of their own (wash price type 2) when the plant setting
	 * allows it and the product charges them at a distinct price (1) or charges only them (3).
	 *
	 * @param ssCogEnabled the plant setting for customer owned goods
	 */
	public boolean isCOGEnabled(boolean ssCogEnabled) {
		// With the plant setting on, 1 or 3 give true while 0, 2 or 4 give false; with the setting
		// off every value gives false.
		return ssCogEnabled && (chargeWashesOnlyForCOG == 1 || chargeWashesOnlyForCOG == 3);
	}

	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getChargeExcess() {
		return chargeExcess;
	}

	public boolean isChargeLossForPool() {
		return chargeLossForPool;
	}

	public void setChargeLossForPool(boolean chargeLossForPool) {
		this.chargeLossForPool = chargeLossForPool;
	}

	public int getChargeLossUniquePoolDays() {
		return chargeLossUniquePoolDays;
	}

	public void setChargeLossUniquePoolDays(int chargeLossUniquePoolDays) {
		this.chargeLossUniquePoolDays = chargeLossUniquePoolDays;
	}

	public boolean isChargeOverUse() {
		return chargeOverUse;
	}

	public void setChargeOverUse(boolean chargeOverUse) {
		this.chargeOverUse = chargeOverUse;
	}

	public boolean isChargeRentInactiveSeason() {
		return chargeRentInactiveSeason;
	}

	public void setChargeRentInactiveSeason(boolean chargeRentInactiveSeason) {
		this.chargeRentInactiveSeason = chargeRentInactiveSeason;
	}

	public int getChargeRentNoReturnPoolAfterWeeks() {
		return chargeRentNoReturnPoolAfterWeeks;
	}

	public void setChargeRentNoReturnPoolAfterWeeks(int chargeRentNoReturnPoolAfterWeeks) {
		this.chargeRentNoReturnPoolAfterWeeks = chargeRentNoReturnPoolAfterWeeks;
	}

	public int getChargeRentNotReturned() {
		return chargeRentNotReturned;
	}

	public void setChargeRentNotReturned(int chargeRentNotReturned) {
		this.chargeRentNotReturned = chargeRentNotReturned;
	}

	public void setChargeRentOnStock(boolean chargeRentOnStock) {
		this.chargeRentOnStock = chargeRentOnStock;
	}

	public boolean isChargeResValueNewOnly() {
		return chargeResValueNewOnly;
	}

	public int getChargeServiceCosts() {
		return chargeServiceCosts;
	}

	public void setChargeServiceCosts(int chargeServiceCosts) {
		this.chargeServiceCosts = chargeServiceCosts;
	}

	public int getChargeServiceCostsFor() {
		return chargeServiceCostsFor;
	}

	public void setChargeServiceCostsFor(int chargeServiceCostsFor) {
		this.chargeServiceCostsFor = chargeServiceCostsFor;
	}

	public boolean isChargeStockRoomInventory() {
		return chargeStockRoomInventory;
	}

	public void setChargeStockRoomInventory(boolean chargeStockRoomInventory) {
		this.chargeStockRoomInventory = chargeStockRoomInventory;
	}

	public int getChargeWashesOnlyForCOG() {
		return chargeWashesOnlyForCOG;
	}

	public void setChargeWashesOnlyForCOG(int chargeWashesOnlyForCOG) {
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
	}

	public int getChargeWashesPack() {
		return chargeWashesPack;
	}

	public void setChargeWashesPack(int chargeWashesPack) {
		this.chargeWashesPack = chargeWashesPack;
	}

	public boolean isCleanCount() {
		return cleanCount;
	}

	public void setCleanCount(boolean cleanCount) {
		this.cleanCount = cleanCount;
	}

	public int getClientFilterStandardProductFm() {
		return clientFilterStandardProductFm;
	}

	public void setClientFilterStandardProductFm(int clientFilterStandardProductFm) {
		this.clientFilterStandardProductFm = clientFilterStandardProductFm;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	/**
	 * Stored as given, without the java.sql.Date copy that setDateActive makes, so later changes
	 * to the caller's object show here.
	 */
	public void setCommissionEndDate(Date commissionEndDate) {
		this.commissionEndDate = commissionEndDate;
	}

	public boolean isCommissionPayable() {
		return commissionPayable;
	}

	public void setCommissionPayable(boolean commissionPayable) {
		this.commissionPayable = commissionPayable;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public ContractPurchaseOrder getContractPurchaseOrder() {
		return contractPurchaseOrder;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public ContractPurchaseOrderLine getContractPurchaseOrderLine() {
		return contractPurchaseOrderLine;
	}

	public void setContractPurchaseOrderLine(ContractPurchaseOrderLine contractPurchaseOrderLine) {
		this.contractPurchaseOrderLine = contractPurchaseOrderLine;
	}

	public void setCostPriceInclCostReportPrice(int costPriceInclCostReportPrice) {
		this.costPriceInclCostReportPrice = costPriceInclCostReportPrice;
	}

	public void setCostPriceInclRentPrice(int costPriceInclRentPrice) {
		this.costPriceInclRentPrice = costPriceInclRentPrice;
	}

	public void setCostPriceInclWashSalesPrice(int costPriceInclWashSalesPrice) {
		this.costPriceInclWashSalesPrice = costPriceInclWashSalesPrice;
	}

	public void setCostPriceInclWeightPrice(int costPriceInclWeightPrice) {
		this.costPriceInclWeightPrice = costPriceInclWeightPrice;
	}

	public boolean isCreatePackingNote() {
		return createPackingNote;
	}

	public int getCustomBundleSize() {
		return customBundleSize;
	}

	public void setCustomBundleSize(int customBundleSize) {
		this.customBundleSize = customBundleSize;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Three budget definitions are held independently: this one, rentCustBudgetDefinition and
	 * salesCustBudgetDefinition; setting one leaves the others as they are.
	 */
	public CustomerBudgetDefinition getCustomerBudegetDef() {
		return customerBudegetDef;
	}

	public void setCustomerBudegetDef(CustomerBudgetDefinition customerBudegetDef) {
		this.customerBudegetDef = customerBudegetDef;
	}

	public CustomerCostSpecification getCustomerCostSpecification() {
		return customerCostSpecification;
	}

	public void setCustomerCostSpecification(CustomerCostSpecification customerCostSpecification) {
		this.customerCostSpecification = customerCostSpecification;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public DTOCustomer getDTOCustomer() {
		return dtoCustomer;
	}

	public void setDTOCustomer(DTOCustomer dtoCustomer) {
		this.dtoCustomer = dtoCustomer;
	}

	public void setDTOEmblemTemplate(DTOCodeDesc dtoEmblemTemplate) {
		this.dtoEmblemTemplate = dtoEmblemTemplate;
	}

	public DTOCodeDesc getDTOFinMethod() {
		return dtoFinMethod;
	}

	public void setDTOFinMethod(DTOCodeDesc dtoFinMethod) {
		this.dtoFinMethod = dtoFinMethod;
	}

	public DTOProduct getDTOProduct() {
		return dtoProduct;
	}

	public DTOCodeDesc getDTOResidualValueScheme() {
		return dtoResidualValueScheme;
	}

	public void setDTOResidualValueScheme(DTOCodeDesc dtoResidualValueScheme) {
		this.dtoResidualValueScheme = dtoResidualValueScheme;
	}

	public void setDTOSalesPerson(DTONumber dtoSalesPerson) {
		this.dtoSalesPerson = dtoSalesPerson;
	}

	public DTOCodeDesc getDTOSizeDefinition() {
		return dtoSizeDefinition;
	}

	public void setDTOSizeDefinition(DTOCodeDesc dtoSizeDefinition) {
		this.dtoSizeDefinition = dtoSizeDefinition;
	}

	/**
	 * Returns the stored object itself; java.sql.Date is mutable, so a caller calling setTime on
	 * it moves this line's start.
	 */
	public java.sql.Date getDateActive() {
		return dateActive;
	}

	/**
	 * Copies the instant into a new java.sql.Date, so any java.util.Date subclass may be passed
	 * and is not kept; null clears the start, which isActive then treats as open.
	 */
	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	/**
	 * As setDateActive; null leaves the line without an end, so isActive stays true for every date
	 * from the start on.
	 */
	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public int getDeeDeliveryFrequency() {
		return deeDeliveryFrequency;
	}

	public void setDeeDeliveryFrequency(int deeDeliveryFrequency) {
		this.deeDeliveryFrequency = deeDeliveryFrequency;
	}

	public DeliveryScheme getDeeDeliveryScheme() {
		return deeDeliveryScheme;
	}

	public void setDeeDeliveryScheme(DeliveryScheme deeDeliveryScheme) {
		this.deeDeliveryScheme = deeDeliveryScheme;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}

	/**
	 * isReturnMerchandiseForDeeDeliveryScheme takes such an option as an Object, so this int is
	 * tested there only after boxing, for example as an Integer.
	 */
	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public boolean isDeliverReplaceQty() {
		return deliverReplaceQty;
	}

	public void setDeliverReplaceQty(boolean deliverReplaceQty) {
		this.deliverReplaceQty = deliverReplaceQty;
	}

	public ArrayList<DeliveryDay> getDeliveryDays() {
		return deliveryDays;
	}

	public void setDeliveryDays(ArrayList<DeliveryDay> deliveryDays) {
		this.deliveryDays = deliveryDays;
	}

	public LabelLayout getDeliveryLabelLayout() {
		return deliveryLabelLayout;
	}

	public void setDeliveryLabelLayout(LabelLayout deliveryLabelLayout) {
		this.deliveryLabelLayout = deliveryLabelLayout;
	}

	public boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public String getDepositStockLocation() {
		return depositStockLocation;
	}

	public Object getDescriptionChargeWashesOnlyForCOG() {
		return descriptionChargeWashesOnlyForCOG;
	}

	public long getEANNumber() {
		return eanNumber;
	}

	public void setEANNumber(long eanNumber) {
		this.eanNumber = eanNumber;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public int getEndRentDateMethod() {
		return endRentDateMethod;
	}

	public void setEndRentDateMethod(int endRentDateMethod) {
		this.endRentDateMethod = endRentDateMethod;
	}

	public FinishingCode getFinishingCode() {
		return finishingCode;
	}

	public void setFinishingCode(FinishingCode finishingCode) {
		this.finishingCode = finishingCode;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethodActive(boolean finishingMethodActive) {
		this.finishingMethodActive = finishingMethodActive;
	}

	public void setFixedQuantity(int fixedQuantity) {
		this.fixedQuantity = fixedQuantity;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public GainLostReason getGainReason() {
		return gainReason;
	}

	public void setGainReason(GainLostReason gainReason) {
		this.gainReason = gainReason;
	}

	public Competitor getGainedFrom() {
		return gainedFrom;
	}

	public void setGainedFrom(Competitor gainedFrom) {
		this.gainedFrom = gainedFrom;
	}

	public void setGdImportRelevant(boolean gdImportRelevant) {
		this.gdImportRelevant = gdImportRelevant;
	}

	public int getImageCare() {
		return imageCare;
	}

	public void setImageCare(int imageCare) {
		this.imageCare = imageCare;
	}

	public void setInternalCalcPercentageCog(double internalCalcPercentageCog) {
		this.internalCalcPercentageCog = internalCalcPercentageCog;
	}

	public void setInternalCalcPercentageLog(double internalCalcPercentageLog) {
		this.internalCalcPercentageLog = internalCalcPercentageLog;
	}

	public boolean isInvWashBasedOnSoil() {
		return invWashBasedOnSoil;
	}

	public void setInvWashBasedOnSoil(boolean invWashBasedOnSoil) {
		this.invWashBasedOnSoil = invWashBasedOnSoil;
	}

	public int getInventoryBillingType() {
		return inventoryBillingType;
	}

	public void setInventoryBillingType(int inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public int getInventoryInCirc() {
		return inventoryInCirc;
	}

	public void setInventoryInCirc(int inventoryInCirc) {
		this.inventoryInCirc = inventoryInCirc;
	}

	public int getInventoryMinDelivery() {
		return inventoryMinDelivery;
	}

	public void setInventoryMinDelivery(int inventoryMinDelivery) {
		this.inventoryMinDelivery = inventoryMinDelivery;
	}

	public boolean isInvoiceFreqRelatedRentPrice() {
		return invoiceFreqRelatedRentPrice;
	}

	public void setInvoiceFreqRelatedRentPrice(boolean invoiceFreqRelatedRentPrice) {
		this.invoiceFreqRelatedRentPrice = invoiceFreqRelatedRentPrice;
	}

	public void setInvoicePeriodClosed(boolean invoicePeriodClosed) {
		this.invoicePeriodClosed = invoicePeriodClosed;
	}

	public boolean isLOGEnabled() {
		return logEnabled;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public Competitor getLostTo() {
		return lostTo;
	}

	public void setLostTo(Competitor lostTo) {
		this.lostTo = lostTo;
	}

	public int getMaxNumberOfRepairs() {
		return maxNumberOfRepairs;
	}

	public int getMaxQtyToDeliver() {
		return maxQtyToDeliver;
	}

	public void setMaxQtyToDeliver(int maxQtyToDeliver) {
		this.maxQtyToDeliver = maxQtyToDeliver;
	}

	public int getMaxWashes() {
		return maxWashes;
	}

	public void setMaxWashes(int maxWashes) {
		this.maxWashes = maxWashes;
	}

	public int getMinFrequency() {
		return minFrequency;
	}

	public void setMinFrequency(int minFrequency) {
		this.minFrequency = minFrequency;
	}

	public int getMinQtyToDeliver() {
		return minQtyToDeliver;
	}

	public void setMinQtyToDeliver(int minQtyToDeliver) {
		this.minQtyToDeliver = minQtyToDeliver;
	}

	/**
	 * The minimum quantity of an underuse invoice: the minimum turn around (a percentage of the
	 * inventory in circulation) or else the minimum quantity, per week of the period. Underuse
	 * method 4 sums the inventory in circulation over the weeks already, so its percentage is not
	 * multiplied again.
	 *
	 * @param underUseMethod the plant's underuse method
	 * @param noOfWeeks the number of weeks of the invoice period
	 */
	public long getMinQuantityToInvoice(int underUseMethod, int noOfWeeks) {
		// The branch depends only on minimumTurnAround being non-zero; an inventoryInCirc of 0
		// then gives 0 even when minimumQuantity is set.
		if (minimumTurnAround != 0) {
			// The percentage is computed in double and rounded half up by Math.round: a turn
			// around of 25 on 38 items gives 25 * 38 / 100 = 9.5, which becomes 10.
			long quantity = Math.round((minimumTurnAround * inventoryInCirc) / 100);
			// Continuing the example over 4 weeks: underuse method 4 returns 10, any other method
			// 10 * 4 = 40.
			return underUseMethod == 4 ? quantity : quantity * noOfWeeks;
		}
		// The product is computed in int and then widened to long; minimumQuantity 12 over 4 weeks
		// gives 48, and both values 0 give 0.
		return minimumQuantity * noOfWeeks;
	}

	public boolean isMinResidualValueAmount() {
		return minResidualValueAmount;
	}

	public void setMinResidualValueAmount(boolean minResidualValueAmount) {
		this.minResidualValueAmount = minResidualValueAmount;
	}

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(int minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public double getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public void setMinimumTurnAround(double minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	public long getMinimumTurnAroundValue() {
		return minimumTurnAroundValue;
	}

	public void setMinimumTurnAroundValue(long minimumTurnAroundValue) {
		this.minimumTurnAroundValue = minimumTurnAroundValue;
	}

	public long getNANNumber() {
		return nanNumber;
	}

	public void setNANNumber(long nanNumber) {
		this.nanNumber = nanNumber;
	}

	public void setNotChargeOutstandingLoans(boolean notChargeOutstandingLoans) {
		this.notChargeOutstandingLoans = notChargeOutstandingLoans;
	}

	public int getOnSiteInventory() {
		return onSiteInventory;
	}

	public void setOnSiteInventory(int onSiteInventory) {
		this.onSiteInventory = onSiteInventory;
	}

	public ArrayList getOnSiteInventoryAdjustmentLines() {
		return onSiteInventoryAdjustmentLines;
	}

	public boolean isOnSiteInventoryCount() {
		return onSiteInventoryCount;
	}

	public void setOnSiteInventoryCount(boolean onSiteInventoryCount) {
		this.onSiteInventoryCount = onSiteInventoryCount;
	}

	public boolean isOrderViaWeb() {
		return orderViaWeb;
	}

	public void setOrderViaWeb(boolean orderViaWeb) {
		this.orderViaWeb = orderViaWeb;
	}

	public float getPercentageAfterDepreciation() {
		return percentageAfterDepreciation;
	}

	public void setPercentageAfterDepreciation(float percentageAfterDepreciation) {
		this.percentageAfterDepreciation = percentageAfterDepreciation;
	}

	public PLPCBudgetProtection getPlpcBudgetProtection() {
		return plpcBudgetProtection;
	}

	public void setPlpcBudgetProtection(PLPCBudgetProtection plpcBudgetProtection) {
		this.plpcBudgetProtection = plpcBudgetProtection;
	}

	/**
	 * Which prices the billing method of the product uses: wash (1) with piece rate only (4), with
	 * circulating inventory (3) unless the price is for rent only, and with flat rated rent (1) or
	 * lease (5) only when washes of customer owned goods or per change are charged; rent (2) with
	 * every billing method except piece rate only and circulating inventory for wash only;
	 * replacement (3) and sales (4) always; image care (9) when the product has image care.
	 *
	 * @param priceType the price type
	 * @param hasUnderUse whether the plant has the underuse module
	 * @param chargeWashes whether the plant charges washes of customer owned goods or per change
	 */
	public boolean isPriceApplicable(int priceType, boolean hasUnderUse, boolean chargeWashes) {
		// The chargeWashes argument matters only for a wash price under billing methods 1 and 5;
		// every other answer comes from this line's own settings.
		switch (priceType) {
		case 1:
			if (billingMethod == 4) {
				return true;
			} else if (billingMethod == 3) {
				// Under billing method 3, price usage 2 blocks the wash price, while usage 1 or 3
				// keeps it.
				return priceUsage != 2;
			} else if (billingMethod == 1 || billingMethod == 5) {
				// Both parts must hold: billing method 1 with changesPerWeek true gives false when
				// the plant does not charge washes, and true once it does.
				return chargeWashes && (chargeWashesOnlyForCOG == 3 || changesPerWeek);
			}
			// Billing method 2 and any unlisted method reach here, so they never take a wash
			// price.
			return false;
		case 2:
			// Billing method 4 gives false; method 3 gives false with price usage 3 and true with
			// usage 2; methods 1, 2 and 5 give true.
			return billingMethod != 4 && !(billingMethod == 3 && priceUsage == 3);
		case 3:
		case 4:
			return true;
		case 9:
			// An imageCare of 0 or below gives false.
			return imageCare > 0;
		default:
			// Every other price type, such as 5 or 10, is never applicable through this method.
			return false;
		}
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	public long getProcessBU_ID() {
		return processBU_ID;
	}

	public void setProcessBU_ID(long processBU_ID) {
		this.processBU_ID = processBU_ID;
	}

	public BusinessUnit getProcessingBU() {
		return processingBU;
	}

	/**
	 * shouldInvoice reads the product's merchandise type and accepts a null product.
	 */
	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public boolean isProductActive() {
		return productActive;
	}

	public void setProductActive(boolean productActive) {
		this.productActive = productActive;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public int getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public void setQtyFreeOfCharge(int qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public int getRaggedItemAction() {
		return raggedItemAction;
	}

	public void setRaggedItemAction(int raggedItemAction) {
		this.raggedItemAction = raggedItemAction;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public BusinessUnit getRentBusinessUnit() {
		return rentBusinessUnit;
	}

	public CustomerBudgetDefinition getRentCustBudgetDefinition() {
		return rentCustBudgetDefinition;
	}

	public void setRentCustBudgetDefinition(CustomerBudgetDefinition rentCustBudgetDefinition) {
		this.rentCustBudgetDefinition = rentCustBudgetDefinition;
	}

	/**
	 * Second check in getRentType: it gives type 4 only when changesPerWeek is false.
	 */
	public boolean isRentPriceFrequency() {
		return rentPriceFrequency;
	}

	public void setRentPriceFrequency(boolean rentPriceFrequency) {
		this.rentPriceFrequency = rentPriceFrequency;
	}

	/**
	 * The type of rent (TYPEOFRENT of the rent prices) that the billing settings give: changes per
	 * week 2, frequency 4, per invoice frequency 8, lease (billing method 5) 6, underuse (billing
	 * method 2 with the underuse module) 5, split price (price usage 1) 7, else circulating
	 * inventory 1. The first that applies wins.
	 *
	 * @param hasUnderUse whether the plant has the underuse module
	 */
	public int getRentType(boolean hasUnderUse) {
		// Take the case where the three frequency flags are false and billing method is 2. That
		// gives 5 only when the plant has the underuse module. Without the module the check falls
		// to price usage, where 1 gives 7 and any other value gives 1.
		if (changesPerWeek) {
			return 2;
		} else if (rentPriceFrequency) {
			return 4;
		} else if (invoiceFreqRelatedRentPrice) {
			return 8;
		} else if (billingMethod == 5) {
			return 6;
		} else if (hasUnderUse && billingMethod == 2) {
			return 5;
		} else if (priceUsage == 1) {
			return 7;
		}
		return 1;
	}

	public int getResetRvUponReissue() {
		return resetRvUponReissue;
	}

	public void setResetRvUponReissue(int resetRvUponReissue) {
		this.resetRvUponReissue = resetRvUponReissue;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	/**
	 * @param value the return merchandise option (delayed even exchange) of a product
	 * @return whether merchandise returns according to the delivery scheme (option 7)
	 */
	public static boolean isReturnMerchandiseForDeeDeliveryScheme(Object value) {
		// Any Number subclass is accepted and compared through intValue. Integer 7 and Long 7 give
		// true, and so does a Double 7.9, since intValue truncates. Null and a String give false.
		return value instanceof Number && ((Number) value).intValue() == 7;
	}

	public boolean isReturnStockAllowed() {
		return returnStockAllowed;
	}

	public void setReturnStockAllowed(boolean returnStockAllowed) {
		this.returnStockAllowed = returnStockAllowed;
	}

	public CustomerBudgetDefinition getSalesCustBudgetDefinition() {
		return salesCustBudgetDefinition;
	}

	public void setSalesCustBudgetDefinition(CustomerBudgetDefinition salesCustBudgetDefinition) {
		this.salesCustBudgetDefinition = salesCustBudgetDefinition;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public Employee getSalesPerson() {
		return salesPerson;
	}

	public int getTotalInCirculation() {
		return totalInCirculation;
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

	public int getSeasonalRent() {
		return seasonalRent;
	}

	public void setSeasonalRent(int seasonalRent) {
		this.seasonalRent = seasonalRent;
	}

	public int getSelfPayment() {
		return selfPayment;
	}

	public void setSelfPayment(int selfPayment) {
		this.selfPayment = selfPayment;
	}

	public String getShortCountCode() {
		return shortCountCode;
	}

	public boolean isShowFOCRentOnInvoice() {
		return showFOCRentOnInvoice;
	}

	public void setShowFOCRentOnInvoice(boolean showFOCRentOnInvoice) {
		this.showFOCRentOnInvoice = showFOCRentOnInvoice;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public boolean isSoilBasedDelivery() {
		return soilBasedDelivery;
	}

	public void setSoilBasedDelivery(boolean soilBasedDelivery) {
		this.soilBasedDelivery = soilBasedDelivery;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public double getSoilWeight() {
		return soilWeight;
	}

	public void setSoilWeight(double soilWeight) {
		this.soilWeight = soilWeight;
	}

	public Integer getSpecificFillPercentage() {
		return specificFillPercentage;
	}

	public void setSpecificFillPercentage(Integer specificFillPercentage) {
		this.specificFillPercentage = specificFillPercentage;
	}

	public int getSpecificPutUpType() {
		return specificPutUpType;
	}

	public void setSpecificPutUpType(int specificPutUpType) {
		this.specificPutUpType = specificPutUpType;
	}

	public WeighingCategory getSpecificWeighingCategory() {
		return specificWeighingCategory;
	}

	public void setSpecificWeighingCategory(WeighingCategory specificWeighingCategory) {
		this.specificWeighingCategory = specificWeighingCategory;
	}

	public int getSrcChargeRent() {
		return srcChargeRent;
	}

	public void setSrcChargeRent(int srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}

	public int getSrcFrequency() {
		return srcFrequency;
	}

	public void setSrcFrequency(int srcFrequency) {
		this.srcFrequency = srcFrequency;
	}

	public int getSrcMethod() {
		return srcMethod;
	}

	public void setSrcMethod(int srcMethod) {
		this.srcMethod = srcMethod;
	}

	public float getSrcPercentageBilledQty() {
		return srcPercentageBilledQty;
	}

	public void setSrcPercentageBilledQty(float srcPercentageBilledQty) {
		this.srcPercentageBilledQty = srcPercentageBilledQty;
	}

	public float getSrcPercentageInventory() {
		return srcPercentageInventory;
	}

	public void setSrcPercentageInventory(float srcPercentageInventory) {
		this.srcPercentageInventory = srcPercentageInventory;
	}

	public float getSrcPercentageSoilCount() {
		return srcPercentageSoilCount;
	}

	public void setSrcPercentageSoilCount(float srcPercentageSoilCount) {
		this.srcPercentageSoilCount = srcPercentageSoilCount;
	}

	public int getSrcQuantity() {
		return srcQuantity;
	}

	public void setSrcQuantity(int srcQuantity) {
		this.srcQuantity = srcQuantity;
	}

	public boolean isSterilisationRequired() {
		return sterilisationRequired;
	}

	public boolean isStraightEvenExchange() {
		return straightEvenExchange;
	}

	public void setStraightEvenExchange(boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}

	public void setTotalInCirculation(int totalInCirculation) {
		this.totalInCirculation = totalInCirculation;
	}

	public int getTotalInCirculationCharged() {
		return totalInCirculationCharged;
	}

	public int getNumberWashesSpecialTreatment() {
		return numberWashesSpecialTreatment;
	}

	public double getDepositStockChargePercentage() {
		return depositStockChargePercentage;
	}

	public void setTotalInCirculationCharged(int totalInCirculationCharged) {
		this.totalInCirculationCharged = totalInCirculationCharged;
	}

	public TreatmentCheckScheme getTreatmentCheckScheme() {
		return treatmentCheckScheme;
	}

	public void setTreatmentCheckScheme(TreatmentCheckScheme treatmentCheckScheme) {
		this.treatmentCheckScheme = treatmentCheckScheme;
	}

	public TreatmentsPerSubcontractor getTreatmentPerSubcontractor() {
		return treatmentPerSubcontractor;
	}

	public void setTreatmentPerSubcontractor(TreatmentsPerSubcontractor treatmentPerSubcontractor) {
		this.treatmentPerSubcontractor = treatmentPerSubcontractor;
	}

	public WashingProcess getWashProcess() {
		return washProcess;
	}

	public void setWashProcess(WashingProcess washProcess) {
		this.washProcess = washProcess;
	}

	public int getWearerGarmentsBudgetValue() {
		return wearerGarmentsBudgetValue;
	}

	public void setWeeklyCharge(double weeklyCharge) {
		this.weeklyCharge = weeklyCharge;
	}

	/** A new residential line starts today when no start date is set yet. */
	public void fillDefaultValuesResidential() {
		// Uses the current instant with its time of day. isActive compares instants, so a date
		// made this way is not yet active for an earlier moment of the same day. An existing
		// start, even a past one, is kept.
		if (dateActive == null)
			dateActive = new java.sql.Date(System.currentTimeMillis());
	}

	/** Deliveries without a rental quantity adjustment are checked only for rented products. */
	public boolean shouldBeCheckedForAllowDelVarWithoutRQA() {
		// Resolves to the rent price test with every plant setting off: billing method 4 gives
		// false, billing method 3 with price usage 3 gives false, every other combination true.
		return shouldInvoice(1, 0);
	}

	/**
	 * Whether the product is invoiced for the invoice line type without the plant's settings (all
	 * taken as off): 1 rent, 2 wash, 5 sales, 26 residential wash as 2 (see the five-argument form).
	 *
	 * @param invoiceLineType the invoice line type
	 * @param invoiceLineSubType the sub type (0 or -1 at the callers; it does not change the answer)
	 */
	public boolean shouldInvoice(int invoiceLineType, int invoiceLineSubType) {
		if (invoiceLineType == 26) {
			// residential wash is billed from the wash price lists, as a wash line
			invoiceLineType = 2;
		}
		// With the plant settings false, a wash price under billing methods 1 and 5 never applies
		// here: billing method 1 with changesPerWeek true still gives false for type 2.
		return shouldInvoice(invoiceLineType, invoiceLineSubType, false, false, false);
	}

	/**
	 * Whether the product is invoiced for the invoice line type: sales (5) for merchandise type 3
	 * or a charge-only-COG value of 4, as the wash or sales line creation splits them; wash (2) for
	 * any other product whose wash price applies; rent (1) when its rent price applies. The wash
	 * price takes the plant's COG setting or its weekly wash-charge setting, as the price lookup
	 * passes them.
	 *
	 * @param invoiceLineType the invoice line type
	 * @param invoiceLineSubType the sub type (0 or -1 at the callers; it does not change the answer)
	 * @param hasUnderUse whether the plant has the underuse module
	 * @param ssCogEnabled the plant setting for customer owned goods
	 * @param chargeWashChangesWeek the plant setting CHARGEWASHCHG/WEEK
	 */
	public boolean shouldInvoice(int invoiceLineType, int invoiceLineSubType, boolean hasUnderUse, boolean ssCogEnabled,
			boolean chargeWashChangesWeek) {
		// && binds before ||, so chargeWashesOnlyForCOG 4 makes the line a sales line even without
		// a product, while merchandise type 3 needs a non-null product; a null product is never
		// dereferenced.
		boolean sales = product != null && product.getTypeOfMerchandise() == 3 || chargeWashesOnlyForCOG == 4;
		switch (invoiceLineType) {
		case 1:
			// Rent does not look at the sales test, so a sales product is still invoiced for rent
			// when its rent price applies.
			return isPriceApplicable(2, hasUnderUse, ssCogEnabled || chargeWashChangesWeek);
		case 2:
			// The two plant settings are merged into the one chargeWashes flag. With billing
			// method 5, chargeWashesOnlyForCOG 3 and the COG setting on, the line is not a sales
			// line and its wash price applies, so the answer is true.
			return !sales && isPriceApplicable(1, hasUnderUse, ssCogEnabled || chargeWashChangesWeek);
		case 5:
			return sales;
		default:
			// Any other type gives false, including 26 passed straight to this form; only the
			// two-argument form turns 26 into 2.
			return false;
		}
	}

	/**
	 * As the five-argument form; with heavy soil every wash product is invoiced for wash (2), as
	 * the wash line creation then drops only the LOG line of those whose wash price does not apply.
	 *
	 * @param unused always false at the callers; its meaning is not known
	 * @param hasHeavySoil whether the plant has the heavy soil module
	 * @param chargeWashChangesWeek the plant setting CHARGEWASHCHG/WEEK
	 */
	public boolean shouldInvoice(int invoiceLineType, int invoiceLineSubType, boolean hasUnderUse, boolean ssCogEnabled,
			boolean unused, boolean hasHeavySoil, boolean chargeWashChangesWeek) {
		// Asked first, so heavy soil can only add wash answers and never removes one that the
		// five-argument form gives.
		if (shouldInvoice(invoiceLineType, invoiceLineSubType, hasUnderUse, ssCogEnabled, chargeWashChangesWeek))
			return true;
		// The sales test uses the two-argument form with type 5, which reads only the sales
		// condition. A non-sales line with billing method 2 gets false above, since method 2 has
		// no wash price, and true here when the plant has heavy soil.
		return invoiceLineType == 2 && hasHeavySoil && !shouldInvoice(5, invoiceLineSubType);
	}

	// ---- prices and discounts per price type (IPriceParent)

	private HashMap<Integer, ArrayList> allPricesPerType = new HashMap<Integer, ArrayList>();
	/**
	 * Keyed by price type and created with the object; a type never set returns null from
	 * getAllDiscounts, and HashMap also stores a null list when one is passed.
	 */
	private HashMap<Integer, ArrayList> allDiscountsPerType = new HashMap<Integer, ArrayList>();
	/**
	 * Created eagerly, unlike currPrices; as a Hashtable it rejects null values, which is why
	 * setCurrentDiscount removes the entry instead of storing null.
	 */
	private Hashtable<Integer, GenericDiscount> currDiscounts = new Hashtable<Integer, GenericDiscount>();
	/**
	 * Held apart from allPricesPerType, so setAllPrices for any type leaves it unchanged and
	 * getAllSalesPrices never reads the map.
	 */
	private ArrayList<GenericPrice> allSalesPrices;

	public ArrayList getAllPrices(int priceType) {
		// The int is autoboxed as the key; a type with nothing stored gives null, not an empty
		// list.
		return allPricesPerType.get(priceType);
	}

	public void setAllPrices(int priceType, ArrayList prices) {
		allPricesPerType.put(priceType, prices);
	}

	public ArrayList<GenericPrice> getAllSalesPrices() {
		return allSalesPrices;
	}

	public void setAllSalesPrices(ArrayList<GenericPrice> allSalesPrices) {
		this.allSalesPrices = allSalesPrices;
	}

	/** the current prices by price type */
	public Hashtable<Integer, GenericPrice> getCurrPrices() {
		return currPrices;
	}

	public void setCurrPrices(Hashtable<Integer, GenericPrice> currPrices) {
		this.currPrices = currPrices;
	}

	@SuppressWarnings("unchecked")
	public <T extends GenericPrice> T getCurrentPrice(int priceType) {
		// The cast is unchecked because of erasure, so a price of another subclass fails with
		// ClassCastException at the caller's assignment rather than here.
		return currPrices == null ? null : (T) currPrices.get(priceType);
	}

	/** sets the current price of the price type; null removes it */
	public void setCurrentPrice(int priceType, GenericPrice price) {
		// Creates the table on first use, so this also works on a new line or after
		// setCurrPrices(null).
		if (currPrices == null)
			currPrices = new Hashtable<Integer, GenericPrice>();
		// Hashtable throws NullPointerException on a null value, so null is turned into removal of
		// the type's entry.
		if (price == null)
			currPrices.remove(priceType);
		else
			currPrices.put(priceType, price);
	}

	/** @return the amount of the current price of the price type, 0 when there is none */
	public double getCurrentPriceValue(int priceType) {
		GenericPrice price = getCurrentPrice(priceType);
		// A missing price and a stored price of 0 both give 0, so this value alone does not show
		// whether a price exists.
		return price == null ? 0 : price.getPrice();
	}

	public ArrayList getAllDiscounts(int priceType) {
		return allDiscountsPerType.get(priceType);
	}

	public void setAllDiscounts(int priceType, ArrayList discounts) {
		allDiscountsPerType.put(priceType, discounts);
	}

	public GenericDiscount getCurrentDiscount(int priceType) {
		// Returns null for a type without a current discount; the table always exists, so no null
		// check on it is needed.
		return currDiscounts.get(priceType);
	}

	/** sets the current discount of the price type; null removes it */
	public void setCurrentDiscount(int priceType, GenericDiscount discount) {
		// Same removal rule as setCurrentPrice, for the same Hashtable reason.
		if (discount == null)
			currDiscounts.remove(priceType);
		else
			currDiscounts.put(priceType, discount);
	}

	/** @return the current discount (a percentage) of the price type, 0 when there is none */
	public double getCurrentDiscountValue(int priceType) {
		GenericDiscount discount = currDiscounts.get(priceType);
		// The null check on the discount's value comes before unboxing, so a discount object
		// holding null also gives 0.
		return discount == null || discount.getDiscount() == null ? 0 : discount.getDiscount();
	}

	/** active on the date: on or after the active date and before the inactive date (open when null) */
	public boolean isActive(java.util.Date date) {
		// Take an active day D and an inactive day D+5: D and D+4 are active and D+5 is not.
		// java.sql.Date keeps the time of day it was built with, so the comparison is by instant.
		// A null argument fails only when a bound is set, since both null checks short-circuit the
		// before calls.
		return (dateActive == null || !date.before(dateActive)) && (dateInactive == null || date.before(dateInactive));
	}
	/** discounts exist for wash (1) and rent (2) prices */
	public boolean isDiscountApplicable(int priceType) {
		// Only types 1 and 2 return true; replacement, sales and every other type give false.
		return priceType == 1 || priceType == 2;
	}

	public int getFixedQuantity() {
		return fixedQuantity;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setRentBusinessUnit(BusinessUnit rentBusinessUnit) {
		this.rentBusinessUnit = rentBusinessUnit;
	}

	public void setShortCountCode(String shortCountCode) {
		this.shortCountCode = shortCountCode;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setSalesPerson(Employee salesPerson) {
		this.salesPerson = salesPerson;
	}

	public void setDTOProduct(DTOProduct dtoProduct) {
		this.dtoProduct = dtoProduct;
	}

	public void setDTOSalesEmployee2(DTONumber dTOSalesEmployee2) {
		this.dTOSalesEmployee2 = dTOSalesEmployee2;
	}

	public void setOutstandingLoan(int outstandingLoan) {
		this.outstandingLoan = outstandingLoan;
	}

	/** the values of the flexible fields of the product list dialog */
	private java.util.ArrayList<obvatia.bl.applicationaccess.DialogFlexFields> allDialogFlexFields;

	/**
	 * Stored and returned as given, without copying; null until the setter runs.
	 */
	public java.util.ArrayList<obvatia.bl.applicationaccess.DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public void setAllDialogFlexFields(java.util.ArrayList<obvatia.bl.applicationaccess.DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}
}
