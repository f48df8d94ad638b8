/*
 * Persistent record of one delivery scan: what it concerns (customer, department, delivery and
 * distribution point, product, size, finishing method, unique item, wearer, locker), where and
 * when it was made, its planned dates and its piece counts. Two methods do more than get or set
 * one field: addRouteControl builds a list of route controls, and equalProductTo compares three
 * product fields with another scan. No input is validated, so references stay null and numbers
 * zero until they are set. Objects and dates are held by reference, so a caller that later changes
 * one changes what this scan reports.
 */
package obvatia.bl.scan;

import obvatia.bl.customer.CustomerLink;
import java.util.Objects;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class DeliveryScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw list that only addRouteControl fills. It stays null until the first add, and no setter
	 * replaces it.
	 */
	private ArrayList allRouteControls;
	private String batchNumber;
	private BusinessUnit businessUnit;
	/**
	 * Kept apart from plannedDeliveryDate. Setting one leaves the other unchanged, and nothing in
	 * this class keeps the two in step.
	 */
	private java.sql.Date calculatedPlannedDeliveryDate;
	private boolean chargeWashing;
	private CustomerLink customerLink;
	private int delNotAdjustment;
	/**
	 * Written by setDelNotAdjustment and read by getDelNoteAdjustment. It is zero until that
	 * setter runs.
	 */
	private int delNoteAdjustment;
	private DeliveryPointLink deliveryPointLink;
	/**
	 * A plain long ID, zero while unset; nothing in this class checks it.
	 */
	private long deliveryVariationId;
	private boolean deliveryvariationForLoan;
	private DepartmentLink departmentLink;
	private DistributionPointLink distributionPointLink;
	private FinishingMethod finishingMethod;
	private boolean fromStock;
	private GarmentBatch garmentBatch;
	private BusinessUnit internalProcessingBU;
	private Locker locker;
	private boolean multipleCalculatedPlannedDeliveryDate;
	private int numberOfDispatchCards;
	private int origin;
	private int outScanNoDelivery;
	private PackingNote packingNote;
	private java.sql.Date plannedDeliveryDate;
	private PlantDepartment plantDepartment;
	private Stay previousStay;
	private ProductLink productLink;
	private ReasonCode reasonCode;
	private RouteControl routeControl;
	private RouteStop routeStop;
	private String scanStation;
	/**
	 * Mutable java.sql.Timestamp held by reference. getScanTimeStamp hands out the same object, so
	 * a caller that calls setTime on it changes this scan too.
	 */
	private Timestamp scanTimeStamp;
	private SizeDefinitionLink sizeDefinitionLink;
	/**
	 * These three counts are independent ints with no range check, and none is derived from
	 * another. A negative or inconsistent value is stored as given.
	 */
	private int totalNotDelivered;
	private int totalNotDeliveredCOG;
	private int totalNumberOfPieces;
	private String transportArticleCode;
	private String transportArticleDesc;
	private UniqueItemLink uniqueItemLink;
	private WearerEmploymentLink wearerEmploymentLink;

	/**
	 * Relies on PersistentObject's no-argument constructor for the inherited state and leaves
	 * every field here at its Java default: null, zero or false.
	 */
	public DeliveryScan() {
	}

	/**
	 * Passes the ID to the PersistentObject constructor. The fields declared here start at their
	 * defaults, as in the no-argument form.
	 */
	public DeliveryScan(long id) {
		super(id);
	}

	/**
	 * Returns the internal list itself, not a copy, so adding to or clearing the result changes
	 * this scan. Returns null if addRouteControl was never called.
	 */
	public ArrayList getAllRouteControls() {
		return allRouteControls;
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

	/**
	 * The same java.sql.Date object is shared with the caller in both directions; the same holds
	 * for plannedDeliveryDate.
	 */
	public java.sql.Date getCalculatedPlannedDeliveryDate() {
		return calculatedPlannedDeliveryDate;
	}

	public void setCalculatedPlannedDeliveryDate(java.sql.Date calculatedPlannedDeliveryDate) {
		this.calculatedPlannedDeliveryDate = calculatedPlannedDeliveryDate;
	}

	public boolean isChargeWashing() {
		return chargeWashing;
	}

	public void setChargeWashing(boolean chargeWashing) {
		this.chargeWashing = chargeWashing;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	/**
	 * Stores the value in delNoteAdjustment, which getDelNoteAdjustment returns. For example,
	 * setDelNotAdjustment(3) makes getDelNoteAdjustment() return 3.
	 */
	public void setDelNotAdjustment(int delNotAdjustment) {
		this.delNoteAdjustment = delNotAdjustment;
	}

	public int getDelNoteAdjustment() {
		return delNoteAdjustment;
	}

	public DeliveryPointLink getDeliveryPointLink() {
		return deliveryPointLink;
	}

	public void setDeliveryPointLink(DeliveryPointLink deliveryPointLink) {
		this.deliveryPointLink = deliveryPointLink;
	}

	public long getDeliveryVariationId() {
		return deliveryVariationId;
	}

	public void setDeliveryVariationId(long deliveryVariationId) {
		this.deliveryVariationId = deliveryVariationId;
	}

	public boolean isDeliveryvariationForLoan() {
		return deliveryvariationForLoan;
	}

	public void setDeliveryvariationForLoan(boolean deliveryvariationForLoan) {
		this.deliveryvariationForLoan = deliveryvariationForLoan;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isFromStock() {
		return fromStock;
	}

	public void setFromStock(boolean fromStock) {
		this.fromStock = fromStock;
	}

	public GarmentBatch getGarmentBatch() {
		return garmentBatch;
	}

	public void setGarmentBatch(GarmentBatch garmentBatch) {
		this.garmentBatch = garmentBatch;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public void setMultipleCalculatedPlannedDeliveryDate(boolean multipleCalculatedPlannedDeliveryDate) {
		this.multipleCalculatedPlannedDeliveryDate = multipleCalculatedPlannedDeliveryDate;
	}

	public int getNumberOfDispatchCards() {
		return numberOfDispatchCards;
	}

	public void setNumberOfDispatchCards(int numberOfDispatchCards) {
		this.numberOfDispatchCards = numberOfDispatchCards;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getOutScanNoDelivery() {
		return outScanNoDelivery;
	}

	public void setOutScanNoDelivery(int outScanNoDelivery) {
		this.outScanNoDelivery = outScanNoDelivery;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public java.sql.Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(java.sql.Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public Stay getPreviousStay() {
		return previousStay;
	}

	public void setPreviousStay(Stay previousStay) {
		this.previousStay = previousStay;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public Timestamp getScanTimeStamp() {
		return scanTimeStamp;
	}

	public void setScanTimeStamp(Timestamp scanTimeStamp) {
		this.scanTimeStamp = scanTimeStamp;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public int getTotalNotDelivered() {
		return totalNotDelivered;
	}

	public void setTotalNotDelivered(int totalNotDelivered) {
		this.totalNotDelivered = totalNotDelivered;
	}

	public int getTotalNotDeliveredCOG() {
		return totalNotDeliveredCOG;
	}

	public void setTotalNotDeliveredCOG(int totalNotDeliveredCOG) {
		this.totalNotDeliveredCOG = totalNotDeliveredCOG;
	}

	public int getTotalNumberOfPieces() {
		return totalNumberOfPieces;
	}

	public void setTotalNumberOfPieces(int totalNumberOfPieces) {
		this.totalNumberOfPieces = totalNumberOfPieces;
	}

	public String getTransportArticleCode() {
		return transportArticleCode;
	}

	public void setTransportArticleCode(String transportArticleCode) {
		this.transportArticleCode = transportArticleCode;
	}

	public String getTransportArticleDesc() {
		return transportArticleDesc;
	}

	public void setTransportArticleDesc(String transportArticleDesc) {
		this.transportArticleDesc = transportArticleDesc;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	/**
	 * Creates the list on the first call, then appends. Duplicates and null are appended like any
	 * other value, so two calls with the same control A leave the list as [A, A].
	 */
	public void addRouteControl(RouteControl routeControl) {
		if (allRouteControls == null) {
			allRouteControls = new ArrayList();
		}
		allRouteControls.add(routeControl);
	}

	/**
	 * Returns false for a null argument. Otherwise it returns true only when productLink,
	 * sizeDefinitionLink and finishingMethod are each equal under Objects.equals: two nulls count
	 * as equal, and each class's own equals decides the rest. Example: if both scans hold product
	 * link P and size link S and neither has a finishing method, the result is true; if only one
	 * has finishing method F, it is false. Customer, dates, counts and every other field play no
	 * part.
	 */
	public boolean equalProductTo(DeliveryScan deliveryScan) {
		return deliveryScan != null && Objects.equals(productLink, deliveryScan.productLink)
				&& Objects.equals(sizeDefinitionLink, deliveryScan.sizeDefinitionLink)
				&& Objects.equals(finishingMethod, deliveryScan.finishingMethod);
	}
}
