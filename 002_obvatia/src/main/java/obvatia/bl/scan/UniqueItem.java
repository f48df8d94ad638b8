/*
 * Holds the state of one unique item: codes, product and size, customer, department and
 * distribution point, stay and status with previous values, counters, values, flags and linked
 * work orders. makeScan, makeOutOfCirculationHistory and makeReceiveInStockHistory turn that state
 * into records, each reading the clock once, storing that moment with its Calendar year, week and
 * day, and carrying the primary code, product, size, customer-owned flag and any fixed-info
 * quality grade and reason code. The makeScan that takes a session builds on the bare one.
 * getLastDepartment and getLastCustomer derive the last place from the distribution point upward,
 * falling back to stored fields.
 */
package obvatia.bl.scan;

import obvatia.dto.DTONumber;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.ProductLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.CustomerLink;
import java.util.Calendar;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.UserSession;

public class UniqueItem extends PersistentObject implements IUniqueItem {

	private static final long serialVersionUID = 1L;

	private ActiveStockLocation activeStockLocation;
	/**
	 * Raw list with no declared element type, so whatever reads it must cast the elements; the
	 * copy constructor shares this same list object rather than making a new one.
	 */
	private ArrayList allEmblems;
	private ArrayList allRepairPointers;
	private ArrayList<UniqueItemFlag> allUniqueItemActiveFlags;
	private ArrayList<UniqueItemFlag> allUniqueItemFlags;
	private ArrayList<UniqueItemModification> allUniqueItemModifications;
	private boolean allowToReplaceInActivePLPC;
	private String batchNumber;
	private BusinessUnit businessUnit;
	private LabelLayout codeLabelLayout;
	private Customer customer;
	private boolean customerOwned;
	private boolean deliveryFromStock;
	private Department department;
	/**
	 * Plain numeric ID kept apart from lastDistributionPoint; makeScan treats 0, the default, or
	 * any lower value as no distribution point and adds a link only for a positive ID.
	 */
	private long distributionPointID;
	private boolean easyCareResidualValue;
	private Date expirationDate;
	private int expirationDays;
	private FinishingMethod finishingMethod;
	private int idCodeSequenceNumber;
	private BusinessUnit internalProcessingBusinessUnit;
	private Date itemInfoUpdateDate;
	/**
	 * Stored fallback only: getLastCustomer returns it just when the department found through
	 * getLastDepartment is null or has no customer.
	 */
	private Customer lastCustomer;
	private long lastDeliveryNoteNumber;
	/**
	 * Stored fallback for getLastDepartment, used only when lastDistributionPoint is null or
	 * carries no department of its own.
	 */
	private Department lastDepartment;
	private DistributionPoint lastDistributionPoint;
	/**
	 * Kept as a Timestamp although its setter accepts any java.util.Date and converts it.
	 */
	private java.sql.Timestamp lastInScanDate;
	private Timestamp lastOutScanDate;
	private Timestamp lastScanDate;
	private WearerEmploymentLink lastWearerEmploymentLink;
	/**
	 * Boxed, so it can be null where the int counters default to 0; unboxing a null value into an
	 * int throws NullPointerException.
	 */
	private Integer leaseWeeks;
	private java.sql.Date plannedDeliveryDate;
	private ProductListPerCustomer plpc;
	/**
	 * An int rather than a boolean; the copy constructor and the setter pass it through unchanged,
	 * and nothing in this class limits its range.
	 */
	private int poolItem;
	private Status prevStatus;
	/**
	 * makeScan copies this previous stay into the scan, while prevStatus is not copied there.
	 */
	private Stay prevStay;
	private String primaryID;
	private Product product;
	private boolean reissue;
	private Customer relatedCustomer;
	private String remarkForRepairPointer;
	private int repairsTotal;
	private double replacementPrice;
	private WorkOrder replacementWorkOrder;
	private double residualValue;
	private double residualValueAmount;
	private int rewashTotal;
	private boolean scannedCorrection;
	private String secondaryID;
	private SizeDefinition sizeDefinition;
	private int startRentFrom;
	private Status status;
	private Date statusChangeDate;
	private Stay stay;
	private Date stayChangeDate;
	private WorkOrder stockDeliveryWorkOrder;
	private StockTransferUniqueItem stockTransferUniqueItem;
	private boolean stockWithStandardSize;
	private Product substituteProduct;
	private SizeDefinition substituteSizeDefinition;
	private WorkOrderLine substituteWorkOrderLine;
	private UniqueBundle uniqueBundle;
	/**
	 * Source of the quality grade and reason code for each record this class builds; when it is
	 * null, all three builders leave both values unset.
	 */
	private UniqueItemFixedInfo uniqueItemFixedInfo;
	private UniqueItemRoute uniqueItemRoute;
	private UnrelatedLoan unrelatedLoan;
	/**
	 * Copied into the receive-in-stock history as its number of washes.
	 */
	private int washesTotal;
	private WashingProcess washingProcess;
	private int numberOfImages;
	private UniqueItemBufferInfo uniqueItemBufferInfo;

	public UniqueItem() {
	}

	public UniqueItem(long id) {
		super(id);
	}

	/** the same item with all its data, to be handled as a pool or non-pool item */
	public UniqueItem(UniqueItem other) {
		// Takes ID, system user and timestamp through the inherited accessors, then assigns the
		// fields below one by one by reference, so lists and linked objects are shared: adding a
		// flag to one item's flag list shows in the other's. A field added to the class stays at
		// its default in the copy unless it is assigned here.
		super(other.getID());
		setSystemUserID(other.getSystemUserID());
		setTimestamp(other.getTimestamp());
		this.activeStockLocation = other.activeStockLocation;
		this.allEmblems = other.allEmblems;
		this.allRepairPointers = other.allRepairPointers;
		this.allUniqueItemActiveFlags = other.allUniqueItemActiveFlags;
		this.allUniqueItemFlags = other.allUniqueItemFlags;
		this.allUniqueItemModifications = other.allUniqueItemModifications;
		this.allowToReplaceInActivePLPC = other.allowToReplaceInActivePLPC;
		this.batchNumber = other.batchNumber;
		this.businessUnit = other.businessUnit;
		this.codeLabelLayout = other.codeLabelLayout;
		this.customer = other.customer;
		this.customerOwned = other.customerOwned;
		this.deliveryFromStock = other.deliveryFromStock;
		this.department = other.department;
		this.distributionPointID = other.distributionPointID;
		this.easyCareResidualValue = other.easyCareResidualValue;
		this.expirationDate = other.expirationDate;
		this.expirationDays = other.expirationDays;
		this.finishingMethod = other.finishingMethod;
		this.idCodeSequenceNumber = other.idCodeSequenceNumber;
		this.internalProcessingBusinessUnit = other.internalProcessingBusinessUnit;
		this.itemInfoUpdateDate = other.itemInfoUpdateDate;
		this.lastCustomer = other.lastCustomer;
		this.lastDeliveryNoteNumber = other.lastDeliveryNoteNumber;
		this.lastDepartment = other.lastDepartment;
		this.lastDistributionPoint = other.lastDistributionPoint;
		this.lastInScanDate = other.lastInScanDate;
		this.lastOutScanDate = other.lastOutScanDate;
		this.lastScanDate = other.lastScanDate;
		this.lastWearerEmploymentLink = other.lastWearerEmploymentLink;
		this.leaseWeeks = other.leaseWeeks;
		this.plannedDeliveryDate = other.plannedDeliveryDate;
		this.plpc = other.plpc;
		this.poolItem = other.poolItem;
		this.prevStatus = other.prevStatus;
		this.prevStay = other.prevStay;
		this.primaryID = other.primaryID;
		this.product = other.product;
		this.reissue = other.reissue;
		this.relatedCustomer = other.relatedCustomer;
		this.remarkForRepairPointer = other.remarkForRepairPointer;
		this.repairsTotal = other.repairsTotal;
		this.replacementPrice = other.replacementPrice;
		this.replacementWorkOrder = other.replacementWorkOrder;
		this.residualValue = other.residualValue;
		this.residualValueAmount = other.residualValueAmount;
		this.rewashTotal = other.rewashTotal;
		this.scannedCorrection = other.scannedCorrection;
		this.secondaryID = other.secondaryID;
		this.sizeDefinition = other.sizeDefinition;
		this.startRentFrom = other.startRentFrom;
		this.status = other.status;
		this.statusChangeDate = other.statusChangeDate;
		this.stay = other.stay;
		this.stayChangeDate = other.stayChangeDate;
		this.stockDeliveryWorkOrder = other.stockDeliveryWorkOrder;
		this.stockTransferUniqueItem = other.stockTransferUniqueItem;
		this.stockWithStandardSize = other.stockWithStandardSize;
		this.substituteProduct = other.substituteProduct;
		this.substituteSizeDefinition = other.substituteSizeDefinition;
		this.substituteWorkOrderLine = other.substituteWorkOrderLine;
		this.uniqueBundle = other.uniqueBundle;
		this.uniqueItemFixedInfo = other.uniqueItemFixedInfo;
		this.uniqueItemRoute = other.uniqueItemRoute;
		this.unrelatedLoan = other.unrelatedLoan;
		this.washesTotal = other.washesTotal;
		this.washingProcess = other.washingProcess;
		this.numberOfImages = other.numberOfImages;
	}

	public ActiveStockLocation getActiveStockLocation() {
		return activeStockLocation;
	}

	public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
		this.activeStockLocation = activeStockLocation;
	}

	public ArrayList getAllEmblems() {
		return allEmblems;
	}

	public void setAllEmblems(ArrayList allEmblems) {
		this.allEmblems = allEmblems;
	}

	public ArrayList getAllRepairPointers() {
		return allRepairPointers;
	}

	public ArrayList<UniqueItemFlag> getAllUniqueItemActiveFlags() {
		return allUniqueItemActiveFlags;
	}

	public ArrayList<UniqueItemFlag> getAllUniqueItemFlags() {
		return allUniqueItemFlags;
	}

	public void setAllUniqueItemFlags(ArrayList<UniqueItemFlag> allUniqueItemFlags) {
		this.allUniqueItemFlags = allUniqueItemFlags;
	}

	public ArrayList<UniqueItemModification> getAllUniqueItemModifications() {
		return allUniqueItemModifications;
	}

	public void setAllUniqueItemModifications(ArrayList<UniqueItemModification> allUniqueItemModifications) {
		this.allUniqueItemModifications = allUniqueItemModifications;
	}

	public boolean isAllowToReplaceInActivePLPC() {
		return allowToReplaceInActivePLPC;
	}

	public void setAllowToReplaceInActivePLPC(boolean allowToReplaceInActivePLPC) {
		this.allowToReplaceInActivePLPC = allowToReplaceInActivePLPC;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public Customer getCustomer() {
		return customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isDeliveryFromStock() {
		return deliveryFromStock;
	}

	public void setDeliveryFromStock(boolean deliveryFromStock) {
		this.deliveryFromStock = deliveryFromStock;
	}

	public Department getDepartment() {
		return department;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public boolean isEasyCareResidualValue() {
		return easyCareResidualValue;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public int getExpirationDays() {
		return expirationDays;
	}

	public void setExpirationDays(int expirationDays) {
		this.expirationDays = expirationDays;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getIdCodeSequenceNumber() {
		return idCodeSequenceNumber;
	}

	public void setIdCodeSequenceNumber(int idCodeSequenceNumber) {
		this.idCodeSequenceNumber = idCodeSequenceNumber;
	}

	public void setInternalProcessingBusinessUnit(BusinessUnit internalProcessingBusinessUnit) {
		this.internalProcessingBusinessUnit = internalProcessingBusinessUnit;
	}

	public void setItemInfoUpdateDate(Date itemInfoUpdateDate) {
		this.itemInfoUpdateDate = itemInfoUpdateDate;
	}

	/** the customer of the last department */
	public Customer getLastCustomer() {
		// Goes through getLastDepartment, so the chain is distribution point, its department, that
		// department's customer. Example: last distribution point P with department D whose
		// customer is C gives C; if D has no customer, or P has no department and lastDepartment
		// is null, the stored lastCustomer is returned.
		Department dep = getLastDepartment();
		return dep != null && dep.getCustomer() != null ? dep.getCustomer() : lastCustomer;
	}

	public long getLastDeliveryNoteNumber() {
		return lastDeliveryNoteNumber;
	}

	/** the department of the last distribution point */
	public Department getLastDepartment() {
		// A department on the last distribution point wins over the stored lastDepartment, so the
		// stored value has no effect while the distribution point has one; the result is null only
		// when neither source gives a department.
		return lastDistributionPoint != null && lastDistributionPoint.getDepartment() != null ? lastDistributionPoint.getDepartment() : lastDepartment;
	}

	public DistributionPoint getLastDistributionPoint() {
		return lastDistributionPoint;
	}

	public void setLastDistributionPoint(DistributionPoint lastDistributionPoint) {
		// Changing this can change what getLastDepartment and getLastCustomer return, even with
		// the stored fallback fields untouched.
		this.lastDistributionPoint = lastDistributionPoint;
	}

	public java.sql.Timestamp getLastInScanDate() {
		return lastInScanDate;
	}

	public void setLastInScanDate(Date lastInScanDate) {
		// Converts through epoch milliseconds so any Date subtype can be passed, and a null clears
		// the field; a Timestamp argument keeps only millisecond precision, since getTime does not
		// carry its finer nanoseconds.
		this.lastInScanDate = lastInScanDate == null ? null : new java.sql.Timestamp(lastInScanDate.getTime());
	}

	public Timestamp getLastOutScanDate() {
		return lastOutScanDate;
	}

	public void setLastOutScanDate(Timestamp lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate;
	}

	public Timestamp getLastScanDate() {
		return lastScanDate;
	}

	public void setLastScanDate(Timestamp lastScanDate) {
		this.lastScanDate = lastScanDate;
	}

	public WearerEmploymentLink getLastWearerEmploymentLink() {
		return lastWearerEmploymentLink;
	}

	public void setLastWearerEmploymentLink(WearerEmploymentLink lastWearerEmploymentLink) {
		this.lastWearerEmploymentLink = lastWearerEmploymentLink;
	}

	public Integer getLeaseWeeks() {
		return leaseWeeks;
	}

	public void setLeaseWeeks(Integer leaseWeeks) {
		this.leaseWeeks = leaseWeeks;
	}

	public java.sql.Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(java.sql.Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public int getPoolItem() {
		return poolItem;
	}

	public void setPoolItem(int poolItem) {
		this.poolItem = poolItem;
	}

	public Status getPrevStatus() {
		return prevStatus;
	}

	public void setPrevStatus(Status prevStatus) {
		this.prevStatus = prevStatus;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setReissue(boolean reissue) {
		this.reissue = reissue;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public void setRelatedCustomer(Customer relatedCustomer) {
		this.relatedCustomer = relatedCustomer;
	}

	public String getRemarkForRepairPointer() {
		return remarkForRepairPointer;
	}

	public void setRemarkForRepairPointer(String remarkForRepairPointer) {
		this.remarkForRepairPointer = remarkForRepairPointer;
	}

	public int getRepairsTotal() {
		return repairsTotal;
	}

	public void setRepairsTotal(int repairsTotal) {
		this.repairsTotal = repairsTotal;
	}

	public double getReplacementPrice() {
		return replacementPrice;
	}

	public void setReplacementPrice(double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public WorkOrder getReplacementWorkOrder() {
		return replacementWorkOrder;
	}

	public void setReplacementWorkOrder(WorkOrder replacementWorkOrder) {
		this.replacementWorkOrder = replacementWorkOrder;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public double getResidualValueAmount() {
		return residualValueAmount;
	}

	public void setResidualValueAmount(double residualValueAmount) {
		this.residualValueAmount = residualValueAmount;
	}

	public int getRewashTotal() {
		return rewashTotal;
	}

	public void setRewashTotal(int rewashTotal) {
		this.rewashTotal = rewashTotal;
	}

	public boolean isScannedCorrection() {
		return scannedCorrection;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStartRentFrom() {
		return startRentFrom;
	}

	public void setStartRentFrom(int startRentFrom) {
		this.startRentFrom = startRentFrom;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getStatusChangeDate() {
		return statusChangeDate;
	}

	public void setStatusChangeDate(Date statusChangeDate) {
		this.statusChangeDate = statusChangeDate;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Date getStayChangeDate() {
		return stayChangeDate;
	}

	public void setStayChangeDate(Date stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	public WorkOrder getStockDeliveryWorkOrder() {
		return stockDeliveryWorkOrder;
	}

	public void setStockDeliveryWorkOrder(WorkOrder stockDeliveryWorkOrder) {
		this.stockDeliveryWorkOrder = stockDeliveryWorkOrder;
	}

	public StockTransferUniqueItem getStockTransferUniqueItem() {
		return stockTransferUniqueItem;
	}

	public void setStockTransferUniqueItem(StockTransferUniqueItem stockTransferUniqueItem) {
		this.stockTransferUniqueItem = stockTransferUniqueItem;
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public Product getSubstituteProduct() {
		return substituteProduct;
	}

	public void setSubstituteProduct(Product substituteProduct) {
		this.substituteProduct = substituteProduct;
	}

	public SizeDefinition getSubstituteSizeDefinition() {
		return substituteSizeDefinition;
	}

	public void setSubstituteSizeDefinition(SizeDefinition substituteSizeDefinition) {
		this.substituteSizeDefinition = substituteSizeDefinition;
	}

	public WorkOrderLine getSubstituteWorkOrderLine() {
		return substituteWorkOrderLine;
	}

	public void setSubstituteWorkOrderLine(WorkOrderLine substituteWorkOrderLine) {
		this.substituteWorkOrderLine = substituteWorkOrderLine;
	}

	public UniqueBundle getUniqueBundle() {
		return uniqueBundle;
	}

	public void setUniqueBundle(UniqueBundle uniqueBundle) {
		this.uniqueBundle = uniqueBundle;
	}

	public UniqueItemFixedInfo getUniqueItemFixedInfo() {
		return uniqueItemFixedInfo;
	}

	public void setUniqueItemFixedInfo(UniqueItemFixedInfo uniqueItemFixedInfo) {
		this.uniqueItemFixedInfo = uniqueItemFixedInfo;
	}

	public UniqueItemRoute getUniqueItemRoute() {
		return uniqueItemRoute;
	}

	public void setUniqueItemRoute(UniqueItemRoute uniqueItemRoute) {
		this.uniqueItemRoute = uniqueItemRoute;
	}

	public UnrelatedLoan getUnrelatedLoan() {
		return unrelatedLoan;
	}

	public void setUnrelatedLoan(UnrelatedLoan unrelatedLoan) {
		this.unrelatedLoan = unrelatedLoan;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public void setWashesTotal(int washesTotal) {
		this.washesTotal = washesTotal;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	/** A full copy of the item with all it holds, e.g. to compare before and after a change. */
	public UniqueItem makeDeepCopy() {
		// Relies on the inherited makeCopy, which decides what is duplicated; the cast throws
		// ClassCastException if that call returns an object that is not a UniqueItem. The copy
		// constructor, by contrast, shares every reference it assigns.
		return (UniqueItem) makeCopy();
	}

	/**
	 * The history record of the item going out of circulation for the given rag reason, now; with
	 * a session, processed by its business unit at its workstation.
	 */
	public OutOfCirculationHistory makeOutOfCirculationHistory(UserSession userSession, RagReason ragReason) {
		OutOfCirculationHistory history = new OutOfCirculationHistory();
		// One timestamp feeds both the stored date and the Calendar, so year, week and day always
		// describe the same instant as the out-of-circulation date.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Passes this object itself, whereas the receive history and the scans get a new
		// UniqueItemLink made from the ID.
		history.setUniqueItem(this);
		history.setPrimaryID(getPrimaryID());
		history.setProduct(getProduct());
		history.setSizeDefinition(getSizeDefinition());
		history.setCustomerOwned(isCustomerOwned());
		history.setRagReason(ragReason);
		// Each record built here counts exactly one piece.
		history.setQuantity(1);
		history.setOutOfCircDate(now);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; WEEK_OF_YEAR follows the default
		// locale's first day of week and minimal days, so in the last days of a year it can read 1
		// while YEAR still gives the old year.
		history.setOutOfCircYear(cal.get(Calendar.YEAR));
		history.setOutOfCircWeek(cal.get(Calendar.WEEK_OF_YEAR));
		history.setOutOfCircDay(cal.get(Calendar.DAY_OF_WEEK));
		history.setResidualValue(getResidualValue());
		// Grade and reason code are set together or not at all, depending only on whether fixed
		// info is present.
		if (getUniqueItemFixedInfo() != null) {
			history.setQualityGrade(getUniqueItemFixedInfo().getQualityGrade());
			history.setReasonCode(getUniqueItemFixedInfo().getReasonCode());
		}
		// The session is optional here: with null, business unit and workstation code stay unset;
		// with a session but no workstation, only the business unit is set.
		if (userSession != null) {
			history.setProcessBusinessUnit(userSession.getBusinessUnit());
			if (userSession.getWorkstation() != null) {
				history.setWorkstationCode(userSession.getWorkstation().getCode());
			}
		}
		return history;
	}

	/**
	 * The history record of one piece of the item received into the stock room now, by the
	 * session's business unit and workstation, for the customer (null: none) at the given age, with
	 * the purchase order number and the reference of the receipt, in the grade and for the reason of its fixed info.
	 */
	public ReceiveInStockHistory makeReceiveInStockHistory(UserSession userSession, StockRoom stockRoom, Customer customer,
			int ageInWeeks, long purchaseOrderNumber, String reference) {
		ReceiveInStockHistory history = new ReceiveInStockHistory();
		// As in the out-of-circulation record, one timestamp feeds both the receive date and its
		// year, week and day.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Refers to the item through a new link holding only its ID.
		history.setUniqueItemLink(new UniqueItemLink(getID()));
		history.setPrimaryId(getPrimaryID());
		history.setProduct(getProduct());
		history.setSizeDefinition(getSizeDefinition());
		history.setCustomerOwned(isCustomerOwned());
		// Takes the customer argument, not this item's own customer field, so a null argument
		// leaves the history without a customer even when the item has one.
		history.setCustomer(customer);
		history.setStockRoom(stockRoom);
		history.setAgeInWeeks(ageInWeeks);
		history.setNoOfWashes(getWashesTotal());
		history.setPurchaseOrderNumber(purchaseOrderNumber);
		// The reference argument is stored as the supplier delivery note number.
		history.setSupplierDelNoteNumber(reference);
		history.setQuantity(1);
		history.setReceiveDate(now);
		// Same Calendar fields as the out-of-circulation record, so week and day numbering follow
		// the default locale here too.
		history.setReceiveYear(cal.get(Calendar.YEAR));
		history.setReceiveWeek(cal.get(Calendar.WEEK_OF_YEAR));
		history.setReceiveDay(cal.get(Calendar.DAY_OF_WEEK));
		if (getUniqueItemFixedInfo() != null) {
			history.setQualityGrade(getUniqueItemFixedInfo().getQualityGrade());
			history.setReasonCode(getUniqueItemFixedInfo().getReasonCode());
		}
		// Unlike makeOutOfCirculationHistory, the session is required: a null session throws
		// NullPointerException here, after the history has been filled but before it is returned.
		history.setProcessBusinessUnit(userSession.getBusinessUnit());
		if (userSession.getWorkstation() != null) {
			history.setWorkstationCode(userSession.getWorkstation().getCode());
		}
		return history;
	}

	/**
	 * A scan of the item by the session's business unit and workstation, of the given transaction
	 * type.
	 */
	public Scan makeScan(UserSession userSession, long transactionTypeID) {
		// Builds the bare scan first, so every item-derived field is in place, then overlays the
		// session's business unit, the workstation code as scan station when a workstation exists,
		// and the transaction type.
		Scan scan = makeScan();
		// userSession must be non-null; a null throws NullPointerException before anything is
		// returned.
		scan.setBusinessUnit(userSession.getBusinessUnit());
		if (userSession.getWorkstation() != null) {
			scan.setScanStation(userSession.getWorkstation().getCode());
		}
		// The transaction type is a new TransactionType made from the given ID alone.
		scan.setTransactionType(new TransactionType(transactionTypeID));
		return scan;
	}

	/**
	 * A scan of the item as it stands now: its codes, links to product, size, customer and
	 * distribution point, stay, status, quality and the scan's year, week and day. Business unit,
	 * station and transaction type are the caller's.
	 */
	public Scan makeScan() {
		Scan scan = new Scan();
		// One timestamp feeds the scan time and its year, week and day, with the same
		// locale-dependent week and day numbering as the history records.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		scan.setScanTimestamp(now);
		scan.setYear(cal.get(Calendar.YEAR));
		scan.setWeek(cal.get(Calendar.WEEK_OF_YEAR));
		scan.setDayNo(cal.get(Calendar.DAY_OF_WEEK));
		// Carries both codes, unlike the two history builders, which take only the primary one.
		scan.setPrimaryID(getPrimaryID());
		scan.setSecondaryID(getSecondaryID());
		scan.setUniqueItemLink(new UniqueItemLink(getID()));
		// Customer, product and size appear as new links holding only the ID, each added only when
		// the object is present, so a missing one leaves that link unset.
		if (getCustomer() != null) {
			scan.setCustomerLink(new CustomerLink(getCustomer().getID()));
		}
		// Links by the plain distributionPointID, not lastDistributionPoint; an ID of 0, the
		// field's default, adds no link.
		if (getDistributionPointID() > 0) {
			scan.setDistributionPointLink(new DistributionPointLink(getDistributionPointID()));
		}
		if (getProduct() != null) {
			scan.setProductLink(new ProductLink(getProduct().getID()));
		}
		if (getSizeDefinition() != null) {
			scan.setSizeDefinitionLink(new SizeDefinitionLink(getSizeDefinition().getID()));
		}
		// Stay, previous stay, status and washing process are passed as the item holds them, null
		// included.
		scan.setStay(getStay());
		scan.setPrevStay(getPrevStay());
		scan.setStatus(getStatus());
		scan.setCustomerOwned(isCustomerOwned());
		scan.setWashingProcess(getWashingProcess());
		// A primitive long, so an unset value reaches the scan as 0.
		scan.setLastDeliveryNoteNumber(getLastDeliveryNoteNumber());
		if (getUniqueItemFixedInfo() != null) {
			scan.setQualityGrade(getUniqueItemFixedInfo().getQualityGrade());
			scan.setReasonCode(getUniqueItemFixedInfo().getReasonCode());
		}
		return scan;
	}

	public void setCodeLabelLayout(LabelLayout codeLabelLayout) {
		this.codeLabelLayout = codeLabelLayout;
	}

	public void setLastDeliveryNoteNumber(long lastDeliveryNoteNumber) {
		this.lastDeliveryNoteNumber = lastDeliveryNoteNumber;
	}

	public void setScannedCorrection(boolean scannedCorrection) {
		this.scannedCorrection = scannedCorrection;
	}

	/** an item known by its ID and primary ID only (a DTONumber whose name is the primary ID) */
	public static UniqueItem of(DTONumber dto) {
		// dto must be non-null; every field except ID and primary code keeps its default, so
		// getters such as getProduct return null and the counters 0.
		UniqueItem ui = new UniqueItem();
		ui.setID(dto.getID());
		ui.setPrimaryID(dto.getName());
		return ui;
	}

	public void setNumberOfImages(int numberOfImages) {
		this.numberOfImages = numberOfImages;
	}

	public void setUniqueItemBufferInfo(UniqueItemBufferInfo uniqueItemBufferInfo) {
		this.uniqueItemBufferInfo = uniqueItemBufferInfo;
	}

	public void setAllRepairPointers(ArrayList allRepairPointers) {
		this.allRepairPointers = allRepairPointers;
	}

	public void setAllUniqueItemActiveFlags(ArrayList<UniqueItemFlag> allUniqueItemActiveFlags) {
		this.allUniqueItemActiveFlags = allUniqueItemActiveFlags;
	}

	/**
	 * @return the code of the scan dialog of a scan type, as the flag and instruction settings per
	 *         dialog name it; null for a type without a dialog of its own
	 */
	public static String getDialogCodeForScanType(int scanType) {
		// Each listed type returns a fixed string, and several share one: 2, 15, 16 and 17 all
		// give OutScan, 6 and 14 give CheckPointScan, 21 and 37 give Presort. Any type not listed,
		// such as 0, 5 or a negative number, returns null, so callers must handle a null result.
		switch (scanType) {
		case 1: return "InScan";
		case 2: case 15: case 16: case 17: return "OutScan";
		case 3: return "RepairScan";
		case 4: return "RewashScan";
		case 6: case 14: return "CheckPointScan";
		case 7: return "ReturnToStock";
		case 13: return "ContainerInScan";
		case 18: return "DepositStockScan";
		case 19: return "SoilReceiving";
		case 20: return "OutscanSort";
		case 21: case 37: return "Presort";
		case 22: return "OutScanSortBatch";
		case 24: return "PickingScan";
		case 25: return "TreatmentScan";
		case 32: return "AssemblePackScan";
		case 34: return "SortDeviceScan";
		case 53: return "FlagScan";
		case 54: return "OutscanDeliveryLot";
		case 55: return "TemporaryAssignPoolGarments";
		default: return null;
		}
	}
}
