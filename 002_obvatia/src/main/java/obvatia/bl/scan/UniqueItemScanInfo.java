/*
 * Carries a flat snapshot of the values a scan needs for one unique item. These are identifiers,
 * codes and descriptions of its customer, wearer, department, delivery point, business units,
 * product, size and finishing method, and of its incoming, outgoing and planned routes. It also
 * holds the item's stay and status, loss charges, batch-job state, wash and repair counts, flags
 * and repair pointers. Values enter through setters, each storing its argument without checks, and
 * leave through getters, and only isHasImage computes anything, from imageID. With the no-argument
 * constructor every field starts at its Java default, so 0, false or null can mean a value that
 * was never set.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UniqueItemScanInfo implements Serializable {

	/**
	 * With serialVersionUID fixed at 1, adding or removing a field does not break deserialization
	 * of older streams. Fields absent from the stream keep their defaults, so readers must treat
	 * 0, false and null as possibly unset.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Numeric identifiers are primitive longs, so an identifier never set reads as 0 rather than
	 * null. Code that needs to know whether a reference exists has to treat 0 as none, as
	 * isHasImage does for imageID.
	 */
	private long activeStockDeliveryID;
	/**
	 * ageInWeeks is stored as given, and this class does not compute it from any of its dates.
	 */
	private int ageInWeeks;
	private boolean allowBundleSort;
	private boolean allowToReplaceInActivePLPC;
	private String bankCrSticker;
	private long batchJobContentID;
	private long businessUnitID;
	private boolean closedBatchJobContent;
	/**
	 * currentUniqueBundleID is typed Object, so any value is accepted. Because the class is
	 * Serializable, serializing an instance fails with NotSerializableException if the stored
	 * value is not serializable itself.
	 */
	private Object currentUniqueBundleID;
	private long customerDefaultBUID;
	/**
	 * customerID and customerNumber are set independently, and nothing here derives one from the
	 * other or checks that they name the same customer. The same holds for the related-customer
	 * fields and for the department ID and number.
	 */
	private long customerID;
	private String customerName;
	private long customerNumber;
	/**
	 * Boolean fields default to false, so a flag whose setter was never called reads as off.
	 */
	private boolean customerOwned;
	private boolean deliveryFromStock;
	private String deliveryPointCode;
	private String deliveryPointDescription;
	private String departmentDescription;
	private long departmentID;
	private long departmentNumber;
	private String departmentOnAnotherWS;
	private String depositStockLocation;
	private String depotCode;
	private String depotDescription;
	private long distributionPointID;
	private Date endDateFullRent;
	private boolean equalOutRoute;
	/**
	 * errorCode is a plain string kept apart from errorMessage, and neither is derived from the
	 * other, so a caller reporting an error sets both.
	 */
	private String errorCode;
	private String errorMessage;
	/**
	 * expirationDate and expirationDays are independent, and setting one leaves the other
	 * untouched, so a caller keeps them in agreement itself.
	 */
	private Date expirationDate;
	private int expirationDays;
	private boolean extraFreeItem;
	private String finishingMethodCode;
	private String finishingMethodDescr;
	private long finishingMethodID;
	/**
	 * flags is declared as ArrayList, not List, so setFlags accepts only an ArrayList. It stays
	 * null until set, and getFlags returns that same list object, so elements a caller adds or
	 * removes show up in this instance.
	 */
	private ArrayList<UniqueItemFlag> flags;
	private int garmentInsurance;
	private boolean hasRepairAutoFlagForCheckpointScan;
	private boolean hasRewashAutoFlagForCheckpointScan;
	/**
	 * id is this class's own long identifier, which is set only through setId since the class does
	 * not extend a persistent base.
	 */
	private long id;
	/**
	 * imageID is the field isHasImage tests, and the default 0 means no image.
	 */
	private long imageID;
	/**
	 * The incoming route's ID, number, description and driving day are set one by one and are not
	 * checked against each other.
	 */
	private String inRouteDescription;
	private int inRouteDrivingDay;
	private long inRouteID;
	private int inRouteNumber;
	private String internalBUCode;
	private String internalBUDescription;
	private long internalBUID;
	private String invoiceBUCode;
	private String invoiceBUDescription;
	private long invoiceBUID;
	private long labelLayoutID;
	private Date lastOutscanDate;
	/**
	 * lastThreeRewashesTimestamp accepts any List, and the setter does not check how many
	 * timestamps it holds. Serializing this object needs the list implementation to be
	 * serializable.
	 */
	private List<Timestamp> lastThreeRewashesTimestamp;
	private boolean lastWearerConsDescription;
	private String lockerCrSticker;
	private long lockerID;
	private Date lossChargeDate;
	private Date lossChargeDateUniqueItem;
	private long lossChargeInvoicelineID;
	private long lossChargeUniqueInvoicelineID;
	private String matLabel;
	/**
	 * outRouteDate is a java.sql.Date while plannedOutDate and the other dates are java.util.Date.
	 * Because java.sql.Date extends java.util.Date, a java.sql.Date can go into setPlannedOutDate,
	 * but a plain java.util.Date must be converted before setOutRouteDate takes it.
	 */
	private java.sql.Date outRouteDate;
	private String outRouteDayOfWeek;
	private String outRouteDescription;
	private long outRouteID;
	private int outRouteNumber;
	/**
	 * outRouteStopNr is typed Object while plannedOutStopNr is an int, so the outgoing stop number
	 * may be null or any type, and readers must check and cast it.
	 */
	private Object outRouteStopNr;
	private boolean outScanConfirmWearerChng;
	private long outStopID;
	private boolean outgoingRouteIsPlanned;
	private String parentProductCode;
	private String parentProductDescription;
	private Date plannedOutDate;
	private String plannedOutDayOfWeek;
	private String plannedOutRouteColor;
	/**
	 * The planned outgoing route has its own ID, number, description, color, day and stop fields,
	 * and the class does not keep them in step with outRouteID and the other actual outgoing
	 * fields.
	 */
	private long plannedOutRouteControlID;
	private String plannedOutRouteDescription;
	private long plannedOutRouteID;
	private int plannedOutRouteNumber;
	private long plannedOutStopID;
	private int plannedOutStopNr;
	private long plantID;
	/**
	 * poolItem is not derived from poolItemValue, so a pool item value can be stored while
	 * poolItem stays false.
	 */
	private boolean poolItem;
	private int poolItemValue;
	private long prevStayID;
	private String primaryID;
	private String processingBUCode;
	private String processingBUDescription;
	private String productCode;
	private String productColor;
	private String productDescription;
	private long productID;
	private boolean productORPackContentsAllowed;
	/**
	 * Weight and volume are doubles stored as given, with no unit conversion or range check here.
	 */
	private double productVolumeUnits;
	private double productWeight;
	private int qtyCheckOnSiteInvLimit3;
	private int reWashes;
	private String reasonCode;
	private String reasonCodeDescription;
	private long relatedCustomerID;
	private String relatedCustomerName;
	private long relatedCustomerNumber;
	private boolean releasedBatchJobContent;
	private String remarkForPackingInstructions;
	/**
	 * repairPointers is held by reference like flags: it is null until set, and the getter returns
	 * the same list.
	 */
	private ArrayList<RepairPointerInfo> repairPointers;
	/**
	 * numberOfImages is independent of imageID. Because isHasImage reads only imageID, an instance
	 * with numberOfImages at 3 and imageID 0 still reports no image.
	 */
	private int numberOfImages;
	private int repairs;
	private long replacementWorkOrderID;
	/**
	 * residualValue and residualValueAmount are two separate doubles, and this class does not
	 * compute either from the other.
	 */
	private double residualValue;
	private double residualValueAmount;
	private String secondaryID;
	private boolean showReasonCodeOutscan;
	private String sizeCodeCrSticker;
	private String sizeDefinitionCode;
	private Object sizeDefinitionDescr;
	private String sizeDescription;
	private long sizeID;
	private String sortInfoColor;
	/**
	 * sortingInfo is an int, separate from the strings sortingInfo1 and sortingInfo2, and none is
	 * derived from another.
	 */
	private int sortingInfo;
	private String sortingInfo1;
	private String sortingInfo2;
	private String sortingSystemString;
	private String sortingsystemString;
	private String statusDescription;
	/**
	 * statusID, stayID and prevStayID are independent longs. Setting stayID does not move the old
	 * value into prevStayID, so callers set both.
	 */
	private long statusID;
	private Date stayChangeDate;
	private String stayDescription;
	private long stayID;
	private int stayNr;
	private boolean sterilisationNeeded;
	private Date stockExpirationDate;
	private boolean storeActiveStockLocation;
	private String transportArticleDesc;
	/**
	 * treatmentCheckNeeded is an int, not a boolean, stored as given with 0 as its default.
	 */
	private int treatmentCheckNeeded;
	private String treatmentTypeCode;
	private String treatmentTypeColor;
	private String treatmentTypeDescription;
	/**
	 * treatmentTypeID is a boxed Long, unlike the other IDs, so it is null until set and can tell
	 * no treatment type apart from an ID of 0.
	 */
	private Long treatmentTypeID;
	private int variableServices;
	/**
	 * washes is stored as given; this class does not count washes or relate the count to the
	 * rewash timestamps.
	 */
	private int washes;
	private String washingProcessColor;
	private String wearerConsDescription;
	private long wearerConsID;
	private long wearerConsNumber;
	private long wearerEmploymentDelPointID;
	private String wearerFullName;
	private long wearerNumber;

	/**
	 * Leaves every field at its default, and callers fill the instance through the setters.
	 */
	public UniqueItemScanInfo() {
	}

	public long getActiveStockDeliveryID() {
		return activeStockDeliveryID;
	}

	public void setActiveStockDeliveryID(long activeStockDeliveryID) {
		this.activeStockDeliveryID = activeStockDeliveryID;
	}

	public int getAgeInWeeks() {
		return ageInWeeks;
	}

	public void setAgeInWeeks(int ageInWeeks) {
		this.ageInWeeks = ageInWeeks;
	}

	public void setAllowBundleSort(boolean allowBundleSort) {
		this.allowBundleSort = allowBundleSort;
	}

	public boolean isAllowToReplaceInActivePLPC() {
		return allowToReplaceInActivePLPC;
	}

	public void setAllowToReplaceInActivePLPC(boolean allowToReplaceInActivePLPC) {
		this.allowToReplaceInActivePLPC = allowToReplaceInActivePLPC;
	}

	public String getBankCrSticker() {
		return bankCrSticker;
	}

	public void setBankCrSticker(String bankCrSticker) {
		this.bankCrSticker = bankCrSticker;
	}

	public long getBatchJobContentID() {
		return batchJobContentID;
	}

	public void setBatchJobContentID(long batchJobContentID) {
		this.batchJobContentID = batchJobContentID;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public boolean isClosedBatchJobContent() {
		return closedBatchJobContent;
	}

	public void setCurrentUniqueBundleID(Object currentUniqueBundleID) {
		this.currentUniqueBundleID = currentUniqueBundleID;
	}

	public long getCustomerDefaultBUID() {
		return customerDefaultBUID;
	}

	public void setCustomerDefaultBUID(long customerDefaultBUID) {
		this.customerDefaultBUID = customerDefaultBUID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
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

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}

	public String getDeliveryPointDescription() {
		return deliveryPointDescription;
	}

	public void setDeliveryPointDescription(String deliveryPointDescription) {
		this.deliveryPointDescription = deliveryPointDescription;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDepartmentOnAnotherWS() {
		return departmentOnAnotherWS;
	}

	public String getDepositStockLocation() {
		return depositStockLocation;
	}

	public void setDepositStockLocation(String depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}

	public String getDepotCode() {
		return depotCode;
	}

	public void setDepotCode(String depotCode) {
		this.depotCode = depotCode;
	}

	public String getDepotDescription() {
		return depotDescription;
	}

	public void setDepotDescription(String depotDescription) {
		this.depotDescription = depotDescription;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public void setEndDateFullRent(Date endDateFullRent) {
		this.endDateFullRent = endDateFullRent;
	}

	public void setEqualOutRoute(boolean equalOutRoute) {
		this.equalOutRoute = equalOutRoute;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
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

	public boolean isExtraFreeItem() {
		return extraFreeItem;
	}

	public void setExtraFreeItem(boolean extraFreeItem) {
		this.extraFreeItem = extraFreeItem;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public String getFinishingMethodDescr() {
		return finishingMethodDescr;
	}

	public void setFinishingMethodDescr(String finishingMethodDescr) {
		this.finishingMethodDescr = finishingMethodDescr;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public ArrayList<UniqueItemFlag> getFlags() {
		return flags;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes the caller makes to that list
	 * are seen here too.
	 */
	public void setFlags(ArrayList<UniqueItemFlag> flags) {
		this.flags = flags;
	}

	public void setGarmentInsurance(int garmentInsurance) {
		this.garmentInsurance = garmentInsurance;
	}

	public void setHasRepairAutoFlagForCheckpointScan(boolean hasRepairAutoFlagForCheckpointScan) {
		this.hasRepairAutoFlagForCheckpointScan = hasRepairAutoFlagForCheckpointScan;
	}

	public void setHasRewashAutoFlagForCheckpointScan(boolean hasRewashAutoFlagForCheckpointScan) {
		this.hasRewashAutoFlagForCheckpointScan = hasRewashAutoFlagForCheckpointScan;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getImageID() {
		return imageID;
	}

	/** @return whether the product has an image, on which the repairs are pointed */
	public boolean isHasImage() {
		// Returns true only for a positive imageID. The default 0 gives false, 42 gives true, and
		// a negative ID such as -1 also gives false.
		return imageID > 0;
	}

	public void setImageID(long imageID) {
		this.imageID = imageID;
	}

	public String getInRouteDescription() {
		return inRouteDescription;
	}

	public void setInRouteDescription(String inRouteDescription) {
		this.inRouteDescription = inRouteDescription;
	}

	public void setInRouteDrivingDay(int inRouteDrivingDay) {
		this.inRouteDrivingDay = inRouteDrivingDay;
	}

	public long getInRouteID() {
		return inRouteID;
	}

	public void setInRouteID(long inRouteID) {
		this.inRouteID = inRouteID;
	}

	public int getInRouteNumber() {
		return inRouteNumber;
	}

	public void setInRouteNumber(int inRouteNumber) {
		this.inRouteNumber = inRouteNumber;
	}

	public String getInternalBUCode() {
		return internalBUCode;
	}

	public void setInternalBUCode(String internalBUCode) {
		this.internalBUCode = internalBUCode;
	}

	public String getInternalBUDescription() {
		return internalBUDescription;
	}

	public void setInternalBUDescription(String internalBUDescription) {
		this.internalBUDescription = internalBUDescription;
	}

	public long getInternalBUID() {
		return internalBUID;
	}

	public void setInternalBUID(long internalBUID) {
		this.internalBUID = internalBUID;
	}

	public void setInvoiceBUCode(String invoiceBUCode) {
		this.invoiceBUCode = invoiceBUCode;
	}

	public void setInvoiceBUDescription(String invoiceBUDescription) {
		this.invoiceBUDescription = invoiceBUDescription;
	}

	public void setInvoiceBUID(long invoiceBUID) {
		this.invoiceBUID = invoiceBUID;
	}

	public long getLabelLayoutID() {
		return labelLayoutID;
	}

	public void setLabelLayoutID(long labelLayoutID) {
		this.labelLayoutID = labelLayoutID;
	}

	public void setLastOutscanDate(Date lastOutscanDate) {
		this.lastOutscanDate = lastOutscanDate;
	}

	/**
	 * Stores the list reference as passed, so null stays null and later edits to the caller's list
	 * show through this object.
	 */
	public void setLastThreeRewashesTimestamp(List<Timestamp> lastThreeRewashesTimestamp) {
		this.lastThreeRewashesTimestamp = lastThreeRewashesTimestamp;
	}

	public void setLastWearerConsDescription(boolean lastWearerConsDescription) {
		this.lastWearerConsDescription = lastWearerConsDescription;
	}

	public String getLockerCrSticker() {
		return lockerCrSticker;
	}

	public void setLockerCrSticker(String lockerCrSticker) {
		this.lockerCrSticker = lockerCrSticker;
	}

	public long getLockerID() {
		return lockerID;
	}

	public void setLockerID(long lockerID) {
		this.lockerID = lockerID;
	}

	public void setLossChargeDate(Date lossChargeDate) {
		this.lossChargeDate = lossChargeDate;
	}

	public void setLossChargeDateUniqueItem(Date lossChargeDateUniqueItem) {
		this.lossChargeDateUniqueItem = lossChargeDateUniqueItem;
	}

	public long getLossChargeInvoicelineID() {
		return lossChargeInvoicelineID;
	}

	public void setLossChargeInvoicelineID(long lossChargeInvoicelineID) {
		this.lossChargeInvoicelineID = lossChargeInvoicelineID;
	}

	public long getLossChargeUniqueInvoicelineID() {
		return lossChargeUniqueInvoicelineID;
	}

	public void setLossChargeUniqueInvoicelineID(long lossChargeUniqueInvoicelineID) {
		this.lossChargeUniqueInvoicelineID = lossChargeUniqueInvoicelineID;
	}

	public String getMatLabel() {
		return matLabel;
	}

	public void setMatLabel(String matLabel) {
		this.matLabel = matLabel;
	}

	public java.sql.Date getOutRouteDate() {
		return outRouteDate;
	}

	/**
	 * Takes only java.sql.Date, so convert a java.util.Date first, for example with new
	 * java.sql.Date(date.getTime()).
	 */
	public void setOutRouteDate(java.sql.Date outRouteDate) {
		this.outRouteDate = outRouteDate;
	}

	public String getOutRouteDayOfWeek() {
		return outRouteDayOfWeek;
	}

	public void setOutRouteDayOfWeek(String outRouteDayOfWeek) {
		this.outRouteDayOfWeek = outRouteDayOfWeek;
	}

	public String getOutRouteDescription() {
		return outRouteDescription;
	}

	public void setOutRouteDescription(String outRouteDescription) {
		this.outRouteDescription = outRouteDescription;
	}

	public long getOutRouteID() {
		return outRouteID;
	}

	public void setOutRouteID(long outRouteID) {
		this.outRouteID = outRouteID;
	}

	public int getOutRouteNumber() {
		return outRouteNumber;
	}

	public void setOutRouteNumber(int outRouteNumber) {
		this.outRouteNumber = outRouteNumber;
	}

	public Object getOutRouteStopNr() {
		return outRouteStopNr;
	}

	/**
	 * Stores any object, including null, with no conversion to a number.
	 */
	public void setOutRouteStopNr(Object outRouteStopNr) {
		this.outRouteStopNr = outRouteStopNr;
	}

	public boolean isOutScanConfirmWearerChng() {
		return outScanConfirmWearerChng;
	}

	public void setOutScanConfirmWearerChng(boolean outScanConfirmWearerChng) {
		this.outScanConfirmWearerChng = outScanConfirmWearerChng;
	}

	public long getOutStopID() {
		return outStopID;
	}

	public void setOutStopID(long outStopID) {
		this.outStopID = outStopID;
	}

	public boolean isOutgoingRouteIsPlanned() {
		return outgoingRouteIsPlanned;
	}

	public void setOutgoingRouteIsPlanned(boolean outgoingRouteIsPlanned) {
		this.outgoingRouteIsPlanned = outgoingRouteIsPlanned;
	}

	public String getParentProductCode() {
		return parentProductCode;
	}

	public void setParentProductCode(String parentProductCode) {
		this.parentProductCode = parentProductCode;
	}

	public String getParentProductDescription() {
		return parentProductDescription;
	}

	public void setParentProductDescription(String parentProductDescription) {
		this.parentProductDescription = parentProductDescription;
	}

	public Date getPlannedOutDate() {
		return plannedOutDate;
	}

	/**
	 * Accepts java.util.Date, so a java.sql.Date can be passed directly, and the stored object
	 * keeps its runtime type.
	 */
	public void setPlannedOutDate(Date plannedOutDate) {
		this.plannedOutDate = plannedOutDate;
	}

	public String getPlannedOutDayOfWeek() {
		return plannedOutDayOfWeek;
	}

	public void setPlannedOutDayOfWeek(String plannedOutDayOfWeek) {
		this.plannedOutDayOfWeek = plannedOutDayOfWeek;
	}

	public String getPlannedOutRouteColor() {
		return plannedOutRouteColor;
	}

	public void setPlannedOutRouteColor(String plannedOutRouteColor) {
		this.plannedOutRouteColor = plannedOutRouteColor;
	}

	public long getPlannedOutRouteControlID() {
		return plannedOutRouteControlID;
	}

	public void setPlannedOutRouteControlID(long plannedOutRouteControlID) {
		this.plannedOutRouteControlID = plannedOutRouteControlID;
	}

	public String getPlannedOutRouteDescription() {
		return plannedOutRouteDescription;
	}

	public void setPlannedOutRouteDescription(String plannedOutRouteDescription) {
		this.plannedOutRouteDescription = plannedOutRouteDescription;
	}

	public long getPlannedOutRouteID() {
		return plannedOutRouteID;
	}

	public void setPlannedOutRouteID(long plannedOutRouteID) {
		this.plannedOutRouteID = plannedOutRouteID;
	}

	public int getPlannedOutRouteNumber() {
		return plannedOutRouteNumber;
	}

	public void setPlannedOutRouteNumber(int plannedOutRouteNumber) {
		this.plannedOutRouteNumber = plannedOutRouteNumber;
	}

	public long getPlannedOutStopID() {
		return plannedOutStopID;
	}

	public void setPlannedOutStopID(long plannedOutStopID) {
		this.plannedOutStopID = plannedOutStopID;
	}

	public int getPlannedOutStopNr() {
		return plannedOutStopNr;
	}

	public void setPlannedOutStopNr(int plannedOutStopNr) {
		this.plannedOutStopNr = plannedOutStopNr;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public boolean isPoolItem() {
		return poolItem;
	}

	public void setPoolItem(boolean poolItem) {
		this.poolItem = poolItem;
	}

	public int getPoolItemValue() {
		return poolItemValue;
	}

	public void setPoolItemValue(int poolItemValue) {
		this.poolItemValue = poolItemValue;
	}

	public long getPrevStayID() {
		return prevStayID;
	}

	public void setPrevStayID(long prevStayID) {
		this.prevStayID = prevStayID;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	/**
	 * Stores the string as given, and nothing here checks its format or compares it with
	 * secondaryID.
	 */
	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getProcessingBUCode() {
		return processingBUCode;
	}

	public void setProcessingBUCode(String processingBUCode) {
		this.processingBUCode = processingBUCode;
	}

	public String getProcessingBUDescription() {
		return processingBUDescription;
	}

	public void setProcessingBUDescription(String processingBUDescription) {
		this.processingBUDescription = processingBUDescription;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductColor() {
		return productColor;
	}

	public void setProductColor(String productColor) {
		this.productColor = productColor;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public boolean isProductORPackContentsAllowed() {
		return productORPackContentsAllowed;
	}

	public void setProductORPackContentsAllowed(boolean productORPackContentsAllowed) {
		this.productORPackContentsAllowed = productORPackContentsAllowed;
	}

	public double getProductVolumeUnits() {
		return productVolumeUnits;
	}

	public void setProductVolumeUnits(double productVolumeUnits) {
		this.productVolumeUnits = productVolumeUnits;
	}

	public double getProductWeight() {
		return productWeight;
	}

	public void setProductWeight(double productWeight) {
		this.productWeight = productWeight;
	}

	public int getQtyCheckOnSiteInvLimit3() {
		return qtyCheckOnSiteInvLimit3;
	}

	public void setQtyCheckOnSiteInvLimit3(int qtyCheckOnSiteInvLimit3) {
		this.qtyCheckOnSiteInvLimit3 = qtyCheckOnSiteInvLimit3;
	}

	public void setReWashes(int reWashes) {
		this.reWashes = reWashes;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReasonCodeDescription() {
		return reasonCodeDescription;
	}

	public void setReasonCodeDescription(String reasonCodeDescription) {
		this.reasonCodeDescription = reasonCodeDescription;
	}

	public long getRelatedCustomerID() {
		return relatedCustomerID;
	}

	public void setRelatedCustomerID(long relatedCustomerID) {
		this.relatedCustomerID = relatedCustomerID;
	}

	public String getRelatedCustomerName() {
		return relatedCustomerName;
	}

	public void setRelatedCustomerName(String relatedCustomerName) {
		this.relatedCustomerName = relatedCustomerName;
	}

	public long getRelatedCustomerNumber() {
		return relatedCustomerNumber;
	}

	public void setRelatedCustomerNumber(long relatedCustomerNumber) {
		this.relatedCustomerNumber = relatedCustomerNumber;
	}

	public boolean isReleasedBatchJobContent() {
		return releasedBatchJobContent;
	}

	public String getRemarkForPackingInstructions() {
		return remarkForPackingInstructions;
	}

	public void setRemarkForPackingInstructions(String remarkForPackingInstructions) {
		this.remarkForPackingInstructions = remarkForPackingInstructions;
	}

	public ArrayList<RepairPointerInfo> getRepairPointers() {
		return repairPointers;
	}

	/**
	 * Stores the caller's list itself, so null stays null and shared edits are visible through
	 * getRepairPointers.
	 */
	public void setRepairPointers(ArrayList<RepairPointerInfo> repairPointers) {
		this.repairPointers = repairPointers;
	}

	public void setRepairs(int repairs) {
		this.repairs = repairs;
	}

	public long getReplacementWorkOrderID() {
		return replacementWorkOrderID;
	}

	public void setReplacementWorkOrderID(long replacementWorkOrderID) {
		this.replacementWorkOrderID = replacementWorkOrderID;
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

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public boolean isShowReasonCodeOutscan() {
		return showReasonCodeOutscan;
	}

	public void setShowReasonCodeOutscan(boolean showReasonCodeOutscan) {
		this.showReasonCodeOutscan = showReasonCodeOutscan;
	}

	public String getSizeCodeCrSticker() {
		return sizeCodeCrSticker;
	}

	public void setSizeCodeCrSticker(String sizeCodeCrSticker) {
		this.sizeCodeCrSticker = sizeCodeCrSticker;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public void setSizeDefinitionDescr(Object sizeDefinitionDescr) {
		this.sizeDefinitionDescr = sizeDefinitionDescr;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public String getSortInfoColor() {
		return sortInfoColor;
	}

	public void setSortInfoColor(String sortInfoColor) {
		this.sortInfoColor = sortInfoColor;
	}

	public int getSortingInfo() {
		return sortingInfo;
	}

	public void setSortingInfo(int sortingInfo) {
		this.sortingInfo = sortingInfo;
	}

	public String getSortingInfo1() {
		return sortingInfo1;
	}

	public void setSortingInfo1(String sortingInfo1) {
		this.sortingInfo1 = sortingInfo1;
	}

	public String getSortingInfo2() {
		return sortingInfo2;
	}

	public void setSortingInfo2(String sortingInfo2) {
		this.sortingInfo2 = sortingInfo2;
	}

	public String getSortingSystemString() {
		return sortingSystemString;
	}

	public void setSortingsystemString(String sortingsystemString) {
		this.sortingSystemString = sortingsystemString;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public long getStatusID() {
		return statusID;
	}

	public void setStatusID(long statusID) {
		this.statusID = statusID;
	}

	/**
	 * Returns the stored Date object itself, so a caller that modifies it changes this snapshot.
	 */
	public Date getStayChangeDate() {
		return stayChangeDate;
	}

	public void setStayChangeDate(Date stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	public String getStayDescription() {
		return stayDescription;
	}

	public void setStayDescription(String stayDescription) {
		this.stayDescription = stayDescription;
	}

	public long getStayID() {
		return stayID;
	}

	public void setStayID(long stayID) {
		this.stayID = stayID;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	public boolean isSterilisationNeeded() {
		return sterilisationNeeded;
	}

	public void setSterilisationNeeded(boolean sterilisationNeeded) {
		this.sterilisationNeeded = sterilisationNeeded;
	}

	public Date getStockExpirationDate() {
		return stockExpirationDate;
	}

	/**
	 * stockExpirationDate is independent of expirationDate and expirationDays, and setting it
	 * changes neither.
	 */
	public void setStockExpirationDate(Date stockExpirationDate) {
		this.stockExpirationDate = stockExpirationDate;
	}

	public boolean isStoreActiveStockLocation() {
		return storeActiveStockLocation;
	}

	public void setStoreActiveStockLocation(boolean storeActiveStockLocation) {
		this.storeActiveStockLocation = storeActiveStockLocation;
	}

	public String getTransportArticleDesc() {
		return transportArticleDesc;
	}

	public void setTransportArticleDesc(String transportArticleDesc) {
		this.transportArticleDesc = transportArticleDesc;
	}

	public int getTreatmentCheckNeeded() {
		return treatmentCheckNeeded;
	}

	public void setTreatmentCheckNeeded(int treatmentCheckNeeded) {
		this.treatmentCheckNeeded = treatmentCheckNeeded;
	}

	public String getTreatmentTypeCode() {
		return treatmentTypeCode;
	}

	public void setTreatmentTypeCode(String treatmentTypeCode) {
		this.treatmentTypeCode = treatmentTypeCode;
	}

	public String getTreatmentTypeColor() {
		return treatmentTypeColor;
	}

	public void setTreatmentTypeColor(String treatmentTypeColor) {
		this.treatmentTypeColor = treatmentTypeColor;
	}

	public String getTreatmentTypeDescription() {
		return treatmentTypeDescription;
	}

	public void setTreatmentTypeDescription(String treatmentTypeDescription) {
		this.treatmentTypeDescription = treatmentTypeDescription;
	}

	/**
	 * May return null. Assigning the result to a primitive long unboxes it and throws
	 * NullPointerException when no treatment type was set.
	 */
	public Long getTreatmentTypeID() {
		return treatmentTypeID;
	}

	/**
	 * Accepts null, which clears the treatment type; a primitive long argument is autoboxed.
	 */
	public void setTreatmentTypeID(Long treatmentTypeID) {
		this.treatmentTypeID = treatmentTypeID;
	}

	public int getVariableServices() {
		return variableServices;
	}

	public void setVariableServices(int variableServices) {
		this.variableServices = variableServices;
	}

	public int getWashes() {
		return washes;
	}

	public void setWashes(int washes) {
		this.washes = washes;
	}

	public String getWashingProcessColor() {
		return washingProcessColor;
	}

	public void setWashingProcessColor(String washingProcessColor) {
		this.washingProcessColor = washingProcessColor;
	}

	public String getWearerConsDescription() {
		return wearerConsDescription;
	}

	public void setWearerConsDescription(String wearerConsDescription) {
		this.wearerConsDescription = wearerConsDescription;
	}

	public long getWearerConsID() {
		return wearerConsID;
	}

	public void setWearerConsID(long wearerConsID) {
		this.wearerConsID = wearerConsID;
	}

	public long getWearerConsNumber() {
		return wearerConsNumber;
	}

	/**
	 * wearerConsNumber is set apart from wearerConsID, and the two are not checked against each
	 * other.
	 */
	public void setWearerConsNumber(long wearerConsNumber) {
		this.wearerConsNumber = wearerConsNumber;
	}

	public long getWearerEmploymentDelPointID() {
		return wearerEmploymentDelPointID;
	}

	public void setWearerEmploymentDelPointID(long wearerEmploymentDelPointID) {
		this.wearerEmploymentDelPointID = wearerEmploymentDelPointID;
	}

	public void setWearerFullName(String wearerFullName) {
		this.wearerFullName = wearerFullName;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	/**
	 * Pairs with isClosedBatchJobContent. The closed and released batch-job flags are stored
	 * independently, so both can be true or both false at once.
	 */
	public void setClosedBatchJobContent(boolean closedBatchJobContent) {
		this.closedBatchJobContent = closedBatchJobContent;
	}

	public void setReleasedBatchJobContent(boolean releasedBatchJobContent) {
		this.releasedBatchJobContent = releasedBatchJobContent;
	}

	/**
	 * Pairs with getDepartmentOnAnotherWS and stores the string as given, null included.
	 */
	public void setDepartmentOnAnotherWS(String departmentOnAnotherWS) {
		this.departmentOnAnotherWS = departmentOnAnotherWS;
	}

	public int getNumberOfImages() {
		return numberOfImages;
	}

	/**
	 * Stores the count without checks, so a negative value is kept as it is.
	 */
	public void setNumberOfImages(int numberOfImages) {
		this.numberOfImages = numberOfImages;
	}
}
