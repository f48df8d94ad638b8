/*
 * Holds a product's master data: codes and descriptions, group, supplier and colour references,
 * turnover groups, quality grades, packing, stock and washing values, and child lists such as pack
 * contents, long descriptions, sizes and per-plant settings. Most members only store and return a
 * field. The logic sits in the list lookups, which scan a list in insertion order and cast each
 * element; for pack contents and long descriptions they also skip entries whose dbFlag is 'D'.
 * Child lists start null, the add methods create them on first use, and the list setters keep the
 * caller's list itself, so later changes to it show here. The static of() turns a code/description
 * DTO into a Product that carries only ID, code and description.
 */
package obvatia.bl.product;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.customer.ResidualValueScheme;

import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCodeDesc;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.ProductSortGroup;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.ors.ProductORPack;

public class Product extends PersistentObjectDesc implements IPOCodeMLDescription, IPOActive {

	private static final long serialVersionUID = 1L;

	private ResidualValueScheme defaultResidualValueScheme;

	private String abcCode;
	private boolean active;
	private TurnoverGroup advanceTurnoverGroup;
	/**
	 * Raw list: getLongDescription casts every element it reaches to DescriptionObject, so any
	 * other element type makes that lookup throw ClassCastException. It stays null until
	 * addLongDescription or setAllLongDescriptions fills it.
	 */
	private ArrayList allLongDescriptions;
	/**
	 * Scanned by getModificationGroup, which matches on each group's sequence number.
	 */
	private ArrayList<ProductModificationGroup> allModificationGroups;
	/**
	 * Raw list read as PackContents by getMaxDefRowNumber and getMaxDefPositionNumber. Entries
	 * flagged 'D' stay in the list, but neither method counts them.
	 */
	private ArrayList allPackContents;
	private ArrayList allProductFinishingMethods;
	/**
	 * Raw list with no element type; this class stores and returns it but never reads its
	 * elements.
	 */
	private ArrayList allProductSizes;
	private ArrayList allProductWashingProcesses;
	private boolean alternativeSizeReservation;
	private boolean benchmarkRelevant;
	private boolean chargeLossForPool;
	private boolean cleanRoomBatchPairScan;
	private String code;
	private Color color;
	private TurnoverGroup correctionsTurnoverGroup;
	private QualityGrade defaultMountingGrade;
	private QualityGrade defaultQualityGrade;
	private QualityGrade defaultSalesGrade;
	/**
	 * Product spells getDefaultStockroom with a lower-case r but isFixedStockRoom with a capital
	 * R. PlantProductSettings and PlantProductGroupSettings each spell the pair their own way, so
	 * name-based mapping must use each spelling as it stands.
	 */
	private StockRoom defaultStockroom;
	private int deliverFromOnPickListRSC;
	private int deliverFromOnPickListRSCMO;
	private int deliverFromOnPickListRSCSN;
	private String description;
	/**
	 * A long keeps a 13-digit number exactly but drops leading zeros, so any fixed-width form has
	 * to be rebuilt with padding when shown.
	 */
	private long eanNumber;
	private EmblemProduct emblemProduct;
	/**
	 * Held as a bare int code, as are the other int method and type fields, and nothing here
	 * limits the values they accept.
	 */
	private int exchangeMethod;
	private boolean extraBag;
	private Fabric fabric;
	private FinishingCode finishingCode;
	private boolean fixedStockRoom;
	private int fulFillmentGroup;
	private boolean garmentSet;
	private Image image;
	private String legacyProductCode;
	private TurnoverGroup loanTurnoverGroup;
	private TurnoverGroup lossTurnoverGroup;
	private boolean lotNumberRequired;
	private int materialMaintenanceProtection;
	/**
	 * A primitive here, read as 0 until set, while PlantProductSettings holds the same limit as a
	 * nullable Integer.
	 */
	private int maxCartQty;
	private int maxDefSequenceNumber;
	private int maxWashes;
	private int maximumNumberOfRepairs;
	private int minApprovalQty;
	private boolean model;
	private boolean mountingProduct;
	private MRPCode mrpCode;
	private boolean occupancyRelated;
	private int optimaFactor;
	private int orPackContentsAllowed;
	private boolean pack;
	private int packType;
	/**
	 * A short holds -32768 to 32767, and a larger int cast to short wraps: for example, (short)
	 * 40000 gives -25536.
	 */
	private short packingAmount;
	private int packingGroup;
	private int packingProductType;
	private int packingSequence;
	/**
	 * Points to another Product of this same class, and nothing here walks or checks that chain.
	 */
	private Product parentProduct;
	private int percentageFirstDelivery;
	/**
	 * Raw list of per-plant settings. setPlantsProductSetting, setPlantsProdSettings and
	 * addPlantsProductSetting all write to this one field.
	 */
	private ArrayList plantsProductSetting;
	private boolean productDefined;
	private ProductGroup productGroup;
	private ProductORPack productORPack;
	private ProductRanking productRanking;
	private int putUpType;
	private boolean recordPassiveStock;
	private RegistrationUnit registrationUnit;
	private String remarkForWeb;
	private TurnoverGroup rentNotRetTurnoverGroup;
	private TurnoverGroup rentTurnoverGroup;
	private TurnoverGroup replacementTurnoverGroup;
	private boolean salesOnly;
	private TurnoverGroup salesTurnoverGroup;
	private String shortDescription;
	private boolean showOnDisMountingOrder;
	private boolean showOnMountingOrder;
	private boolean showOnPickListRsc;
	private boolean sizeBreakDown;
	private SizeType sizeType;
	private int soilCountMethod;
	private boolean specialSize;
	private boolean storeActiveStockLocation;
	/**
	 * Held apart from description: setStrDescription and setDescription write different fields,
	 * and nothing here copies one to the other.
	 */
	private String strDescription;
	private Supplier supplier;
	private String supplierProductCode;
	private String supplierProductDesc;
	private int supplyChainPerGradeCategory;
	/**
	 * A single tax group kept apart from the per-country taxGroups list, and no code here keeps
	 * the two in step.
	 */
	private TaxGroup taxGroup;
	/** the product's tax group per country (TaxGroup with its country; ID -1 where none is defined) */
	private ArrayList taxGroups;
	private ProductSortGroup productSortGroup;
	private double theoreticalWeight;
	private int typeOfMerchandise;
	private boolean uniquePoolItem;
	private boolean useGradeCategoryDefect;
	/**
	 * A float keeps about 7 significant digits, whereas theoreticalWeight above uses a double.
	 */
	private float volumeUnits;
	private TurnoverGroup washCOGTurnoverGroup;
	private TurnoverGroup washTurnoverGroup;
	private WashingProcess washingProcess;
	private WeighingCategory weighingCategory;

	/**
	 * Leaves every field at its Java default: numbers are 0, flags false, and references and lists
	 * null.
	 */
	public Product() {
	}

	/**
	 * Sets only the ID through the superclass and fills no defaults; of() builds its products with
	 * this constructor.
	 */
	public Product(long id) {
		super(id);
	}

	/** the product with the given ID, with its default values when withDefaults */
	public Product(long id, boolean withDefaults) {
		super(id);
		// With withDefaults false this behaves exactly like Product(long); otherwise
		// fillDefaultValues runs once the ID is set.
		if (withDefaults)
			fillDefaultValues();
	}

	/**
	 * Because the name begins with two capitals, the JavaBeans Introspector derives the property
	 * name ABCCode rather than abcCode.
	 */
	public String getABCCode() {
		return abcCode;
	}

	public void setABCCode(String abcCode) {
		this.abcCode = abcCode;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public TurnoverGroup getAdvanceTurnoverGroup() {
		return advanceTurnoverGroup;
	}

	/**
	 * Keeps the given list itself, so a later addLongDescription appends to the caller's list.
	 * Passing null makes the next add start a new list.
	 */
	public void setAllLongDescriptions(ArrayList allLongDescriptions) {
		this.allLongDescriptions = allLongDescriptions;
	}

	public ArrayList<ProductModificationGroup> getAllModificationGroups() {
		return allModificationGroups;
	}

	/**
	 * Keeps the caller's list. Unlike long descriptions and plant settings, this list has no add
	 * method here, so groups arrive only through this setter.
	 */
	public void setAllModificationGroups(ArrayList<ProductModificationGroup> allModificationGroups) {
		this.allModificationGroups = allModificationGroups;
	}

	/**
	 * Returns the live list, so entries a caller adds or removes change what the row and position
	 * lookups report.
	 */
	public ArrayList getAllPackContents() {
		return allPackContents;
	}

	public void setAllPackContents(ArrayList allPackContents) {
		this.allPackContents = allPackContents;
	}

	public ArrayList getAllProductFinishingMethods() {
		return allProductFinishingMethods;
	}

	public void setAllProductFinishingMethods(ArrayList allProductFinishingMethods) {
		this.allProductFinishingMethods = allProductFinishingMethods;
	}

	public ArrayList getAllProductSizes() {
		return allProductSizes;
	}

	public void setAllProductSizes(ArrayList allProductSizes) {
		this.allProductSizes = allProductSizes;
	}

	public ArrayList getAllProductWashingProcesses() {
		return allProductWashingProcesses;
	}

	public boolean isAlternativeSizeReservation() {
		return alternativeSizeReservation;
	}

	public void setAlternativeSizeReservation(boolean alternativeSizeReservation) {
		this.alternativeSizeReservation = alternativeSizeReservation;
	}

	public boolean isBenchmarkRelevant() {
		return benchmarkRelevant;
	}

	public void setBenchmarkRelevant(boolean benchmarkRelevant) {
		this.benchmarkRelevant = benchmarkRelevant;
	}

	public void setChargeLossForPool(boolean chargeLossForPool) {
		this.chargeLossForPool = chargeLossForPool;
	}

	public boolean isCleanRoomBatchPairScan() {
		return cleanRoomBatchPairScan;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public TurnoverGroup getCorrectionsTurnoverGroup() {
		return correctionsTurnoverGroup;
	}

	public QualityGrade getDefaultMountingGrade() {
		return defaultMountingGrade;
	}

	public QualityGrade getDefaultQualityGrade() {
		return defaultQualityGrade;
	}

	public QualityGrade getDefaultSalesGrade() {
		return defaultSalesGrade;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDeliverFromOnPickListRSC(int deliverFromOnPickListRSC) {
		this.deliverFromOnPickListRSC = deliverFromOnPickListRSC;
	}

	public void setDeliverFromOnPickListRSCMO(int deliverFromOnPickListRSCMO) {
		this.deliverFromOnPickListRSCMO = deliverFromOnPickListRSCMO;
	}

	public int getDeliverFromOnPickListRSCSN() {
		return deliverFromOnPickListRSCSN;
	}

	public void setDeliverFromOnPickListRSCSN(int deliverFromOnPickListRSCSN) {
		this.deliverFromOnPickListRSCSN = deliverFromOnPickListRSCSN;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getEANNumber() {
		return eanNumber;
	}

	public void setEANNumber(long eanNumber) {
		this.eanNumber = eanNumber;
	}

	/**
	 * Returns the stored list itself; its elements are untyped, so readers cast them.
	 */
	public ArrayList getTaxGroups() {
		return taxGroups;
	}

	public void setTaxGroups(ArrayList taxGroups) {
		this.taxGroups = taxGroups;
	}

	public ProductSortGroup getProductSortGroup() {
		return productSortGroup;
	}

	public void setProductSortGroup(ProductSortGroup productSortGroup) {
		this.productSortGroup = productSortGroup;
	}

	public EmblemProduct getEmblemProduct() {
		return emblemProduct;
	}

	public void setEmblemProduct(EmblemProduct emblemProduct) {
		this.emblemProduct = emblemProduct;
	}

	public int getExchangeMethod() {
		return exchangeMethod;
	}

	public void setExchangeMethod(int exchangeMethod) {
		this.exchangeMethod = exchangeMethod;
	}

	public boolean isExtraBag() {
		return extraBag;
	}

	public Fabric getFabric() {
		return fabric;
	}

	public void setFabric(Fabric fabric) {
		this.fabric = fabric;
	}

	public FinishingCode getFinishingCode() {
		return finishingCode;
	}

	public void setFinishingCode(FinishingCode finishingCode) {
		this.finishingCode = finishingCode;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	/**
	 * Spelled with a capital F in the middle, unlike PlantProductSettings.getFulfillmentGroup, so
	 * name-based mapping must use each spelling as it stands.
	 */
	public int getFulFillmentGroup() {
		return fulFillmentGroup;
	}

	public void setFulFillmentGroup(int fulFillmentGroup) {
		this.fulFillmentGroup = fulFillmentGroup;
	}

	public boolean isGarmentSet() {
		return garmentSet;
	}

	public void setGarmentSet(boolean garmentSet) {
		this.garmentSet = garmentSet;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getLegacyProductCode() {
		return legacyProductCode;
	}

	public void setLegacyProductCode(String legacyProductCode) {
		this.legacyProductCode = legacyProductCode;
	}

	public TurnoverGroup getLoanTurnoverGroup() {
		return loanTurnoverGroup;
	}

	public TurnoverGroup getLossTurnoverGroup() {
		return lossTurnoverGroup;
	}

	public boolean isLotNumberRequired() {
		return lotNumberRequired;
	}

	public void setLotNumberRequired(boolean lotNumberRequired) {
		this.lotNumberRequired = lotNumberRequired;
	}

	public void setMaterialMaintenanceProtection(int materialMaintenanceProtection) {
		this.materialMaintenanceProtection = materialMaintenanceProtection;
	}

	public int getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(int maxCartQty) {
		this.maxCartQty = maxCartQty;
	}

	/**
	 * @return the position that follows the highest position used in the given row of this pack
	 *         (1 for an empty row; more than 4 when the row is full)
	 */
	public int getMaxDefPositionNumber(int rowNumber) {
		int max = 0;
		// A null list counts as empty rather than throwing.
		if (allPackContents != null) {
			for (Object o : allPackContents) {
				// Each element must be a PackContents, and any other type throws
				// ClassCastException here.
				PackContents pc = (PackContents) o;
				// Only live entries of the requested row count. For example, with row 2 holding
				// positions 1 and 3 and a 'D'-flagged entry at position 4, max ends at 3. Entries
				// in other rows never raise it.
				if (pc.getDbFlag() != 'D' && pc.getRowNumber() == rowNumber)
					max = Math.max(max, pc.getPositionNumber());
			}
		}
		// Gaps are not filled: with positions 1 and 3 used, the result is 4, not the free position
		// 2.
		return max + 1;
	}

	/** @return the highest row used by the contents of this pack, 0 when there are none */
	public int getMaxDefRowNumber() {
		int max = 0;
		if (allPackContents != null) {
			for (Object o : allPackContents) {
				PackContents pc = (PackContents) o;
				// Live rows 1 and 2 plus a 'D'-flagged row 5 give 2. Unlike
				// getMaxDefPositionNumber, no 1 is added, so the result is the highest used row
				// itself.
				if (pc.getDbFlag() != 'D')
					max = Math.max(max, pc.getRowNumber());
			}
		}
		return max;
	}

	/**
	 * A stored field, set through setMaxDefSequenceNumber, not derived from any list the way the
	 * two methods above are.
	 */
	public int getMaxDefSequenceNumber() {
		return maxDefSequenceNumber;
	}

	public int getMaxWashes() {
		return maxWashes;
	}

	public int getMaximumNumberOfRepairs() {
		return maximumNumberOfRepairs;
	}

	public int getMinApprovalQty() {
		return minApprovalQty;
	}

	public boolean isModel() {
		return model;
	}

	public void setModel(boolean model) {
		this.model = model;
	}

	/** @return the modification group at the given position (from 1) of this product, or null */
	public ModificationGroup getModificationGroup(short sequenceNumber) {
		// A null list or no match yields null, so callers must check the result.
		if (allModificationGroups != null) {
			// Scans in list order and returns the first group whose sequence number equals the
			// argument, so when two groups share a number the later one is never returned. The
			// group comes back typed as ModificationGroup, so reaching ProductModificationGroup
			// members needs a cast.
			for (ProductModificationGroup group : allModificationGroups) {
				if (group.getSequenceNumber() == sequenceNumber)
					return group;
			}
		}
		return null;
	}

	public boolean isMountingProduct() {
		return mountingProduct;
	}

	public MRPCode getMrpCode() {
		return mrpCode;
	}

	public void setMrpCode(MRPCode mrpCode) {
		this.mrpCode = mrpCode;
	}

	public boolean isOccupancyRelated() {
		return occupancyRelated;
	}

	public void setOccupancyRelated(boolean occupancyRelated) {
		this.occupancyRelated = occupancyRelated;
	}

	public int getOptimaFactor() {
		return optimaFactor;
	}

	public void setOptimaFactor(int optimaFactor) {
		this.optimaFactor = optimaFactor;
	}

	public int getOrPackContentsAllowed() {
		return orPackContentsAllowed;
	}

	public void setOrPackContentsAllowed(int orPackContentsAllowed) {
		this.orPackContentsAllowed = orPackContentsAllowed;
	}

	public boolean isPack() {
		return pack;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	public int getPackType() {
		return packType;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

	/**
	 * Arithmetic on the returned short promotes it to int, so storing a result back needs an
	 * explicit cast, which wraps as noted on the field.
	 */
	public short getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(short packingAmount) {
		this.packingAmount = packingAmount;
	}

	public int getPackingGroup() {
		return packingGroup;
	}

	public void setPackingGroup(int packingGroup) {
		this.packingGroup = packingGroup;
	}

	public int getPackingProductType() {
		return packingProductType;
	}

	public void setPackingProductType(int packingProductType) {
		this.packingProductType = packingProductType;
	}

	public int getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public Product getParentProduct() {
		return parentProduct;
	}

	public void setParentProduct(Product parentProduct) {
		this.parentProduct = parentProduct;
	}

	public int getPercentageFirstDelivery() {
		return percentageFirstDelivery;
	}

	public void setPercentageFirstDelivery(int percentageFirstDelivery) {
		this.percentageFirstDelivery = percentageFirstDelivery;
	}

	/** the same list as setPlantsProductSetting: the product's settings per plant */
	public void setPlantsProdSettings(ArrayList plantsProdSettings) {
		this.plantsProductSetting = plantsProdSettings;
	}

	/**
	 * Returns the live list, or null when nothing was set or added; its elements come back
	 * untyped.
	 */
	public ArrayList getPlantsProductSetting() {
		return plantsProductSetting;
	}

	public boolean isProductDefined() {
		return productDefined;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public ProductORPack getProductORPack() {
		return productORPack;
	}

	public ProductRanking getProductRanking() {
		return productRanking;
	}

	public void setProductRanking(ProductRanking productRanking) {
		this.productRanking = productRanking;
	}

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public boolean isRecordPassiveStock() {
		return recordPassiveStock;
	}

	public void setRecordPassiveStock(boolean recordPassiveStock) {
		this.recordPassiveStock = recordPassiveStock;
	}

	public RegistrationUnit getRegistrationUnit() {
		return registrationUnit;
	}

	public void setRegistrationUnit(RegistrationUnit registrationUnit) {
		this.registrationUnit = registrationUnit;
	}

	public String getRemarkForWeb() {
		return remarkForWeb;
	}

	public void setRemarkForWeb(String remarkForWeb) {
		this.remarkForWeb = remarkForWeb;
	}

	public TurnoverGroup getRentNotRetTurnoverGroup() {
		return rentNotRetTurnoverGroup;
	}

	public TurnoverGroup getRentTurnoverGroup() {
		return rentTurnoverGroup;
	}

	public TurnoverGroup getReplacementTurnoverGroup() {
		return replacementTurnoverGroup;
	}

	public boolean isSalesOnly() {
		return salesOnly;
	}

	public void setSalesOnly(boolean salesOnly) {
		this.salesOnly = salesOnly;
	}

	public TurnoverGroup getSalesTurnoverGroup() {
		return salesTurnoverGroup;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public boolean isShowOnDisMountingOrder() {
		return showOnDisMountingOrder;
	}

	public boolean isShowOnMountingOrder() {
		return showOnMountingOrder;
	}

	public void setShowOnPickListRsc(boolean showOnPickListRsc) {
		this.showOnPickListRsc = showOnPickListRsc;
	}

	public void setSizeBreakDown(boolean sizeBreakDown) {
		this.sizeBreakDown = sizeBreakDown;
	}

	public SizeType getSizeType() {
		return sizeType;
	}

	public void setSizeType(SizeType sizeType) {
		this.sizeType = sizeType;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public boolean isSpecialSize() {
		return specialSize;
	}

	public void setSpecialSize(boolean specialSize) {
		this.specialSize = specialSize;
	}

	public boolean isStoreActiveStockLocation() {
		return storeActiveStockLocation;
	}

	public void setStoreActiveStockLocation(boolean storeActiveStockLocation) {
		this.storeActiveStockLocation = storeActiveStockLocation;
	}

	public String getStrDescription() {
		return strDescription;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public void setSupplierProductDesc(String supplierProductDesc) {
		this.supplierProductDesc = supplierProductDesc;
	}

	public int getSupplyChainPerGradeCategory() {
		return supplyChainPerGradeCategory;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public boolean isUniquePoolItem() {
		return uniquePoolItem;
	}

	public void setUniquePoolItem(boolean uniquePoolItem) {
		this.uniquePoolItem = uniquePoolItem;
	}

	public boolean isUseGradeCategoryDefect() {
		return useGradeCategoryDefect;
	}

	public void setUseGradeCategoryDefect(boolean useGradeCategoryDefect) {
		this.useGradeCategoryDefect = useGradeCategoryDefect;
	}

	public float getVolumeUnits() {
		return volumeUnits;
	}

	public void setVolumeUnits(float volumeUnits) {
		this.volumeUnits = volumeUnits;
	}

	public TurnoverGroup getWashCOGTurnoverGroup() {
		return washCOGTurnoverGroup;
	}

	public TurnoverGroup getWashTurnoverGroup() {
		return washTurnoverGroup;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	/**
	 * Creates the list on first use and appends without checking whether a description in the same
	 * language already exists.
	 */
	public void addLongDescription(DescriptionObject description) {
		if (allLongDescriptions == null)
			allLongDescriptions = new ArrayList();
		// Because getLongDescription returns the first live match, a second description added for
		// the same language stays hidden until the earlier one is flagged 'D'. A null element
		// would make that scan throw NullPointerException when it reaches it.
		allLongDescriptions.add(description);
	}

	/** @return the long description in the given language that is not marked for deletion, or null */
	public DescriptionObject getLongDescription(Language language) {
		if (allLongDescriptions != null) {
			for (Object o : allLongDescriptions) {
				DescriptionObject description = (DescriptionObject) o;
				// The deletion check runs before isInLanguage, so flagged entries are never
				// matched. Among the rest, the first entry in insertion order for which
				// isInLanguage is true wins.
				if (description.getDbFlag() != 'D' && description.isInLanguage(language))
					return description;
			}
		}
		return null;
	}

	/**
	 * Appends with no duplicate check. After setPlantsProductSetting or setPlantsProdSettings, the
	 * add goes into the list the caller passed there.
	 */
	public void addPlantsProductSetting(PlantProductSettings plantProductSettings) {
		if (plantsProductSetting == null)
			plantsProductSetting = new ArrayList();
		plantsProductSetting.add(plantProductSettings);
	}

	public void setAdvanceTurnoverGroup(TurnoverGroup advanceTurnoverGroup) {
		this.advanceTurnoverGroup = advanceTurnoverGroup;
	}

	public void setAllProductWashingProcesses(ArrayList allProductWashingProcesses) {
		this.allProductWashingProcesses = allProductWashingProcesses;
	}

	public void setCleanRoomBatchPairScan(boolean cleanRoomBatchPairScan) {
		this.cleanRoomBatchPairScan = cleanRoomBatchPairScan;
	}

	public void setCorrectionsTurnoverGroup(TurnoverGroup correctionsTurnoverGroup) {
		this.correctionsTurnoverGroup = correctionsTurnoverGroup;
	}

	public void setDefaultMountingGrade(QualityGrade defaultMountingGrade) {
		this.defaultMountingGrade = defaultMountingGrade;
	}

	public void setDefaultQualityGrade(QualityGrade defaultQualityGrade) {
		this.defaultQualityGrade = defaultQualityGrade;
	}

	public void setDefaultSalesGrade(QualityGrade defaultSalesGrade) {
		this.defaultSalesGrade = defaultSalesGrade;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public void setExtraBag(boolean extraBag) {
		this.extraBag = extraBag;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public void setLoanTurnoverGroup(TurnoverGroup loanTurnoverGroup) {
		this.loanTurnoverGroup = loanTurnoverGroup;
	}

	public void setLossTurnoverGroup(TurnoverGroup lossTurnoverGroup) {
		this.lossTurnoverGroup = lossTurnoverGroup;
	}



	public void setMaxDefSequenceNumber(int maxDefSequenceNumber) {
		this.maxDefSequenceNumber = maxDefSequenceNumber;
	}

	public void setMaxWashes(int maxWashes) {
		this.maxWashes = maxWashes;
	}

	public void setMaximumNumberOfRepairs(int maximumNumberOfRepairs) {
		this.maximumNumberOfRepairs = maximumNumberOfRepairs;
	}

	public void setMinApprovalQty(int minApprovalQty) {
		this.minApprovalQty = minApprovalQty;
	}

	public void setMountingProduct(boolean mountingProduct) {
		this.mountingProduct = mountingProduct;
	}

	/**
	 * Replaces the same field as setPlantsProdSettings. Passing null clears it, and the next
	 * addPlantsProductSetting starts a fresh list.
	 */
	public void setPlantsProductSetting(ArrayList plantsProductSetting) {
		this.plantsProductSetting = plantsProductSetting;
	}

	public void setProductDefined(boolean productDefined) {
		this.productDefined = productDefined;
	}

	public void setProductORPack(ProductORPack productORPack) {
		this.productORPack = productORPack;
	}

	public void setRentNotRetTurnoverGroup(TurnoverGroup rentNotRetTurnoverGroup) {
		this.rentNotRetTurnoverGroup = rentNotRetTurnoverGroup;
	}

	public void setRentTurnoverGroup(TurnoverGroup rentTurnoverGroup) {
		this.rentTurnoverGroup = rentTurnoverGroup;
	}

	public void setReplacementTurnoverGroup(TurnoverGroup replacementTurnoverGroup) {
		this.replacementTurnoverGroup = replacementTurnoverGroup;
	}

	public void setSalesTurnoverGroup(TurnoverGroup salesTurnoverGroup) {
		this.salesTurnoverGroup = salesTurnoverGroup;
	}

	public void setShowOnDisMountingOrder(boolean showOnDisMountingOrder) {
		this.showOnDisMountingOrder = showOnDisMountingOrder;
	}

	public void setShowOnMountingOrder(boolean showOnMountingOrder) {
		this.showOnMountingOrder = showOnMountingOrder;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public void setSupplyChainPerGradeCategory(int supplyChainPerGradeCategory) {
		this.supplyChainPerGradeCategory = supplyChainPerGradeCategory;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public void setWashCOGTurnoverGroup(TurnoverGroup washCOGTurnoverGroup) {
		this.washCOGTurnoverGroup = washCOGTurnoverGroup;
	}

	public void setWashTurnoverGroup(TurnoverGroup washTurnoverGroup) {
		this.washTurnoverGroup = washTurnoverGroup;
	}

	/**
	 * @return the product itself, or one built from a DTOCodeDesc read as ID, code and description
	 *         only
	 */
	public static Product of(PersistentObject po) {
		// A null argument is not an instance of anything, so it reaches the cast and null is
		// returned. An object that is neither a DTOCodeDesc nor a Product throws
		// ClassCastException here.
		if (!(po instanceof DTOCodeDesc))
			return (Product) po;
		DTOCodeDesc dto = (DTOCodeDesc) po;
		// Uses the ID-only constructor, so fillDefaultValues is not run. Only ID, code and
		// description are set, and everything else, including active, stays false, zero or null.
		Product o = new Product(dto.getID());
		o.setCode(dto.getCode());
		o.setDescription(dto.getDescription());
		// A new Product is built on each call, so two calls with the same DTO return distinct
		// objects.
		return o;
	}

	public int getMaterialMaintenanceProtection() {
		return materialMaintenanceProtection;
	}

	public boolean isChargeLossForPool() {
		return chargeLossForPool;
	}

	public boolean isSizeBreakDown() {
		return sizeBreakDown;
	}

	public void removeAllDescriptions() {
		// Hands the superclass a new empty list instead of clearing the old one, and leaves the
		// long descriptions in allLongDescriptions as they are.
		setAllDescriptions(new java.util.ArrayList<obvatia.bl.DescriptionObject>());
	}

	public void setDefaultResidualValueScheme(ResidualValueScheme defaultResidualValueScheme) {
		this.defaultResidualValueScheme = defaultResidualValueScheme;
	}
}
