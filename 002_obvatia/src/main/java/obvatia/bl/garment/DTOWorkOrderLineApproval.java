/*
 * Carries one work order line as shown for approval. It holds the order and line ids, product,
 * size, quality grade, up to three modifications, two groups of priority data, ship-to and
 * delivery point details, dates and several quantities. It extends PersistentObject, and its only
 * constructor passes an id to that superclass, so every instance is created with an id. The
 * remaining fields start at Java defaults (0, false, null) until a setter runs. No method computes
 * anything: each quantity, code and date is stored exactly as given.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class DTOWorkOrderLineApproval extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The quantity fields (available, cancelled, pickable, pickable with modifications, requested,
	 * to cancel) are independent ints, and none is derived from another here. For example, setting
	 * requested to 10 and cancelled to 3 leaves every other quantity unchanged unless the caller
	 * sets it too.
	 */
	private int availableQty;
	private int cancelledQty;
	/**
	 * commonCustomerId, customerId and otherCustomerId are three customer ids kept side by side.
	 * Each is a plain long set separately and is 0 when never set.
	 */
	private long commonCustomerId;
	private long customerId;
	/**
	 * customerOwned is a String here, not a boolean as in the replenishment DTO, so it holds
	 * whatever text the caller stores and is null when unset.
	 */
	private String customerOwned;
	/**
	 * The ipo priority fields (category, code, color, description, sequence number) describe one
	 * priority. The sdo group further down has the same shape, apart from having no category.
	 */
	private int ipoPriorityCategory;
	private String ipoPriorityCode;
	private String ipoPriorityColor;
	private String ipoPriorityDescription;
	/**
	 * This is a short, so a sequence number above 32767 cannot be stored. A narrowing cast by the
	 * caller would wrap such a value to a negative number.
	 */
	private short ipoPrioritySequenceNumber;
	/**
	 * There are three fixed modification slots, each a code and a description; an unused slot
	 * stays null.
	 */
	private String modification1Code;
	private String modification1Description;
	private String modification2Code;
	private String modification2Description;
	private String modification3Code;
	private String modification3Description;
	private String orderingStockroomCode;
	private String orderingStockroomName;
	/**
	 * origin, pohShipTo and typeOfMerchandise are int codes stored as given; no value is checked.
	 */
	private int origin;
	private long otherCustomerId;
	private int pickableQty;
	private int pickableQtyWithModifications;
	/**
	 * The poh fields group the delivery point and ship-to details. The delivery point has a code
	 * and description, and the ship-to has both a customer name and number and a stockroom code
	 * and name, next to the int pohShipTo.
	 */
	private String pohDeliveryPointCode;
	private String pohDeliveryPointDescription;
	private int pohShipTo;
	private String pohShipToCustomerName;
	private long pohShipToCustomerNumber;
	private String pohShipToStockroomCode;
	private String pohShipToStockroomName;
	private String productCode;
	private String productDescription;
	private long productFinishingMethodId;
	private long productID;
	/**
	 * purchaseOrderID and purchaseOrderNumber are kept apart from workOrderID and workOrderNumber.
	 * Each pair holds an id and a number, both longs.
	 */
	private long purchaseOrderID;
	private long purchaseOrderNumber;
	private String qualityGradeCode;
	private String qualityGradeDescription;
	/**
	 * qualityGradePriority is an int stored beside the grade's id, code and description; this
	 * class does not sort by it.
	 */
	private long qualityGradeID;
	private int qualityGradePriority;
	private String reasonCode;
	private String reasonCodeDescription;
	private int requestedQty;
	private String sdoPriorityCode;
	private String sdoPriorityColor;
	private String sdoPriorityDescription;
	private short sdoPrioritySequenceNumber;
	private String sizeCode;
	private String sizeDescription;
	private String sizeGroupCode;
	private String sizeGroupDescription;
	/**
	 * sizeID identifies the size whose code, description and size group are held in the fields
	 * above.
	 */
	private long sizeID;
	private int toCancelQty;
	private int typeOfMerchandise;
	/**
	 * This id is an int, unlike the long ids elsewhere in this class, so it cannot hold a value
	 * above Integer.MAX_VALUE.
	 */
	private int wearerEmploymentLinkId;
	/**
	 * The five work order dates are java.util.Date references stored without copying. A caller
	 * that later changes a Date it passed in also changes what this object holds.
	 */
	private Date woEntryDate;
	private Date woExpectedCompleteDate;
	private Date woInternalShippingDate;
	private Date woNeededDate;
	private Date woRequestDate;
	/**
	 * wolCodeUniquely and wolPrewash are flags of the line itself, false unless set.
	 */
	private boolean wolCodeUniquely;
	private long wolID;
	private boolean wolPrewash;
	private long workOrderID;
	private long workOrderNumber;

	/**
	 * The id goes to the PersistentObject constructor. There is no no-argument constructor, so
	 * every instance needs an id at creation.
	 */
	public DTOWorkOrderLineApproval(long id) {
		super(id);
	}

	public void setAvailableQty(int availableQty) {
		this.availableQty = availableQty;
	}

	public int getCancelledQty() {
		return cancelledQty;
	}

	public void setCancelledQty(int cancelledQty) {
		this.cancelledQty = cancelledQty;
	}

	public long getCommonCustomerId() {
		return commonCustomerId;
	}

	public void setCommonCustomerId(long commonCustomerId) {
		this.commonCustomerId = commonCustomerId;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(String customerOwned) {
		this.customerOwned = customerOwned;
	}

	public void setIpoPriorityCategory(int ipoPriorityCategory) {
		this.ipoPriorityCategory = ipoPriorityCategory;
	}

	public void setIpoPriorityCode(String ipoPriorityCode) {
		this.ipoPriorityCode = ipoPriorityCode;
	}

	public void setIpoPriorityColor(String ipoPriorityColor) {
		this.ipoPriorityColor = ipoPriorityColor;
	}

	public void setIpoPriorityDescription(String ipoPriorityDescription) {
		this.ipoPriorityDescription = ipoPriorityDescription;
	}

	public void setIpoPrioritySequenceNumber(short ipoPrioritySequenceNumber) {
		this.ipoPrioritySequenceNumber = ipoPrioritySequenceNumber;
	}

	public void setModification1Code(String modification1Code) {
		this.modification1Code = modification1Code;
	}

	public void setModification1Description(String modification1Description) {
		this.modification1Description = modification1Description;
	}

	public void setModification2Code(String modification2Code) {
		this.modification2Code = modification2Code;
	}

	public void setModification2Description(String modification2Description) {
		this.modification2Description = modification2Description;
	}

	public void setModification3Code(String modification3Code) {
		this.modification3Code = modification3Code;
	}

	public void setModification3Description(String modification3Description) {
		this.modification3Description = modification3Description;
	}

	public void setOrderingStockroomCode(String orderingStockroomCode) {
		this.orderingStockroomCode = orderingStockroomCode;
	}

	public void setOrderingStockroomName(String orderingStockroomName) {
		this.orderingStockroomName = orderingStockroomName;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getOtherCustomerId() {
		return otherCustomerId;
	}

	public void setOtherCustomerId(long otherCustomerId) {
		this.otherCustomerId = otherCustomerId;
	}

	public void setPickableQty(int pickableQty) {
		this.pickableQty = pickableQty;
	}

	public void setPickableQtyWithModifications(int pickableQtyWithModifications) {
		this.pickableQtyWithModifications = pickableQtyWithModifications;
	}

	public void setPohDeliveryPointCode(String pohDeliveryPointCode) {
		this.pohDeliveryPointCode = pohDeliveryPointCode;
	}

	public void setPohDeliveryPointDescription(String pohDeliveryPointDescription) {
		this.pohDeliveryPointDescription = pohDeliveryPointDescription;
	}

	public int getPohShipTo() {
		return pohShipTo;
	}

	public void setPohShipTo(int pohShipTo) {
		this.pohShipTo = pohShipTo;
	}

	public void setPohShipToCustomerName(String pohShipToCustomerName) {
		this.pohShipToCustomerName = pohShipToCustomerName;
	}

	public void setPohShipToCustomerNumber(long pohShipToCustomerNumber) {
		this.pohShipToCustomerNumber = pohShipToCustomerNumber;
	}

	public void setPohShipToStockroomCode(String pohShipToStockroomCode) {
		this.pohShipToStockroomCode = pohShipToStockroomCode;
	}

	public void setPohShipToStockroomName(String pohShipToStockroomName) {
		this.pohShipToStockroomName = pohShipToStockroomName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getProductFinishingMethodId() {
		return productFinishingMethodId;
	}

	public void setProductFinishingMethodId(long productFinishingMethodId) {
		this.productFinishingMethodId = productFinishingMethodId;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setPurchaseOrderID(long purchaseOrderID) {
		this.purchaseOrderID = purchaseOrderID;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public String getQualityGradeCode() {
		return qualityGradeCode;
	}

	public void setQualityGradeCode(String qualityGradeCode) {
		this.qualityGradeCode = qualityGradeCode;
	}

	public void setQualityGradeDescription(String qualityGradeDescription) {
		this.qualityGradeDescription = qualityGradeDescription;
	}

	public void setQualityGradeID(long qualityGradeID) {
		this.qualityGradeID = qualityGradeID;
	}

	public int getQualityGradePriority() {
		return qualityGradePriority;
	}

	public void setQualityGradePriority(int qualityGradePriority) {
		this.qualityGradePriority = qualityGradePriority;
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

	public int getRequestedQty() {
		return requestedQty;
	}

	public void setRequestedQty(int requestedQty) {
		this.requestedQty = requestedQty;
	}

	public void setSdoPriorityCode(String sdoPriorityCode) {
		this.sdoPriorityCode = sdoPriorityCode;
	}

	public void setSdoPriorityColor(String sdoPriorityColor) {
		this.sdoPriorityColor = sdoPriorityColor;
	}

	public void setSdoPriorityDescription(String sdoPriorityDescription) {
		this.sdoPriorityDescription = sdoPriorityDescription;
	}

	public void setSdoPrioritySequenceNumber(short sdoPrioritySequenceNumber) {
		this.sdoPrioritySequenceNumber = sdoPrioritySequenceNumber;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public void setSizeGroupCode(String sizeGroupCode) {
		this.sizeGroupCode = sizeGroupCode;
	}

	public void setSizeGroupDescription(String sizeGroupDescription) {
		this.sizeGroupDescription = sizeGroupDescription;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public int getToCancelQty() {
		return toCancelQty;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public int getWearerEmploymentLinkId() {
		return wearerEmploymentLinkId;
	}

	public void setWearerEmploymentLinkId(int wearerEmploymentLinkId) {
		this.wearerEmploymentLinkId = wearerEmploymentLinkId;
	}

	public void setWoEntryDate(Date woEntryDate) {
		this.woEntryDate = woEntryDate;
	}

	public void setWoExpectedCompleteDate(Date woExpectedCompleteDate) {
		this.woExpectedCompleteDate = woExpectedCompleteDate;
	}

	public void setWoInternalShippingDate(Date woInternalShippingDate) {
		this.woInternalShippingDate = woInternalShippingDate;
	}

	public void setWoNeededDate(Date woNeededDate) {
		this.woNeededDate = woNeededDate;
	}

	public void setWoRequestDate(Date woRequestDate) {
		this.woRequestDate = woRequestDate;
	}

	public boolean isWolCodeUniquely() {
		return wolCodeUniquely;
	}

	public void setWolCodeUniquely(boolean wolCodeUniquely) {
		this.wolCodeUniquely = wolCodeUniquely;
	}

	public long getWolID() {
		return wolID;
	}

	public void setWolPrewash(boolean wolPrewash) {
		this.wolPrewash = wolPrewash;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	/**
	 * setToCancelQty and setWolID sit at the end of the class but pair with getToCancelQty and
	 * getWolID above.
	 */
	public void setToCancelQty(int toCancelQty) {
		this.toCancelQty = toCancelQty;
	}

	public void setWolID(long wolID) {
		this.wolID = wolID;
	}
}
