/*
 * Holds one flat, read-and-write record about a single pack, with its identifiers, product, size
 * definition, finishing method, cart, distribution point, packing note, delivery point, status,
 * sterilization data and, for each handling step, the employee name, employee number and time.
 * Each value is stored by its setter and returned by its getter unchanged, with no checks,
 * conversions or derived values between fields. The order of calls does not matter. A field nobody
 * sets keeps the Java default: null for strings and dates, 0 for numbers.
 */
package obvatia.dto.ors;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class DTOORPackStatusControlPacks extends PersistentObject {

	/**
	 * The version stays fixed so serialized instances keep matching. Changing the field set
	 * without changing this value can make older serialized data deserialize with fields that are
	 * missing or ignored.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The assemble, cancel, creation, delivery, load, recall and sterilization steps each use the
	 * same pattern: a name string, an int number and a Date. The class does not tie the three
	 * together, so a caller can set the name without the number or the time.
	 */
	private String assembleEmpName;
	private int assembleEmpNumber;
	/**
	 * All Date fields are java.util.Date and are stored and returned as the same instance. A
	 * caller that mutates a Date after passing it in changes this record too.
	 */
	private Date assembleTimestamp;
	/**
	 * Many values here come as a code and description pair. The class never fills the description
	 * from the code, so each one must be set on its own.
	 */
	private String buCode;
	private String buDesc;
	private String cancelEmpName;
	private int cancelEmpNumber;
	/**
	 * Cancel, recall and reject each have their own reason code and description. None of them is
	 * cleared when another is set, so a record can carry several at once.
	 */
	private String cancelReasonCode;
	private String cancelReasonCodeDesc;
	private Date cancelTimestamp;
	/**
	 * The cart has both an int number and a string primary ID. They are separate fields, and the
	 * class does not check that they agree.
	 */
	private int cartNumber;
	private String cartPrimaryID;
	private String cartTypeCode;
	private String cartTypeDesc;
	/**
	 * The charge number is kept as a String, not as a number, so any leading zeros or letters
	 * survive as given.
	 */
	private String chargeNumber;
	private String creationEmpName;
	private int creationEmpNumber;
	private Date creationTimestamp;
	/**
	 * Long and int identifiers are primitives and cannot be null. An unset ID reads as 0, so
	 * callers cannot tell "absent" from an ID of 0.
	 */
	private long customerID;
	private String deliveryBUCode;
	private String deliveryBUDesc;
	private String deliveryEmpName;
	private int deliveryEmpNumber;
	private String deliveryPointCode;
	private String deliveryPointDesc;
	private Date deliveryTimestamp;
	/**
	 * The distribution point department has its own customer name and number. These are separate
	 * from customerID and are not checked against it.
	 */
	private String distributionPointDepartmentCustomerName;
	private int distributionPointDepartmentCustomerNumber;
	private String distributionPointDepartmentDesc;
	private int distributionPointDepartmentNumber;
	private String distributionPointDesc;
	/**
	 * The distribution point has both a long ID and an int number, each set on its own.
	 */
	private long distributionPointID;
	private int distributionPointNumber;
	/**
	 * expirationDate and stockExpirationDate are two separate dates. Neither is computed from the
	 * other or from sterilizationTimestamp.
	 */
	private Date expirationDate;
	private String finishingMethodCode;
	/**
	 * The finishing method colour is a plain String. The class does not parse or check it.
	 */
	private String finishingMethodColor;
	private String finishingMethodDesc;
	private long finishingMethodID;
	private String labelLayoutCode;
	private String labelLayoutDesc;
	private String loadEmpName;
	private int loadEmpNumber;
	private Date loadTimestamp;
	/**
	 * The packing note data covers a long ID, an int number and its own delivery date, kept apart
	 * from deliveryTimestamp.
	 */
	private Date packingNoteDeliveryDate;
	private long packingNoteID;
	private int packingNoteNumber;
	private long plantDepartmentID;
	/**
	 * The pack's primary ID is a String, separate from cartPrimaryID and from any ID inherited
	 * from PersistentObject.
	 */
	private String primaryID;
	private String productCode;
	private String productDesc;
	private long productID;
	private String recallEmpName;
	private int recallEmpNumber;
	private String recallReasonCode;
	private String recallReasonCodeDesc;
	private Date recallTimestamp;
	private String rejectReasonCode;
	private String rejectReasonCodeDesc;
	private String sizeDefinitionCode;
	private String sizeDefinitionDesc;
	private long sizeDefinitionID;
	/**
	 * The status and stay values are only stored here. The class enforces no transitions between
	 * status codes.
	 */
	private String statusCode;
	private String statusDesc;
	private String stayCode;
	private String stayDesc;
	/**
	 * sterile is held as an int, not a boolean, and the class places no limit on its range.
	 */
	private int sterile;
	private String sterilizationEmpName;
	private int sterilizationEmpNumber;
	private Date sterilizationTimestamp;
	private String sterilizerCode;
	private String sterilizerDesc;
	private Date stockExpirationDate;
	private String treatmentTypeCode;
	private String treatmentTypeDesc;

	/**
	 * The no-argument constructor leaves every field at its default. This lets the record be
	 * created empty and filled by setters.
	 */
	public DTOORPackStatusControlPacks() {
	}

	/**
	 * Getters return the field directly, with no null substitution or copying.
	 */
	public String getAssembleEmpName() {
		return assembleEmpName;
	}

	public int getAssembleEmpNumber() {
		return assembleEmpNumber;
	}

	public Date getAssembleTimestamp() {
		return assembleTimestamp;
	}

	/**
	 * The getters use the spelling BUCode and BUDesc, while the setters use setBuCode and
	 * setBuDesc. A JavaBeans introspector therefore sees BUCode and buCode as different
	 * properties, so any code that maps properties by name must use the spelling of the accessor
	 * it relies on.
	 */
	public String getBUCode() {
		return buCode;
	}

	public String getBUDesc() {
		return buDesc;
	}

	public String getCancelEmpName() {
		return cancelEmpName;
	}

	public int getCancelEmpNumber() {
		return cancelEmpNumber;
	}

	public String getCancelReasonCode() {
		return cancelReasonCode;
	}

	public String getCancelReasonCodeDesc() {
		return cancelReasonCodeDesc;
	}

	public Date getCancelTimestamp() {
		return cancelTimestamp;
	}

	public int getCartNumber() {
		return cartNumber;
	}

	public String getCartPrimaryID() {
		return cartPrimaryID;
	}

	public String getCartTypeCode() {
		return cartTypeCode;
	}

	public String getCartTypeDesc() {
		return cartTypeDesc;
	}

	public String getChargeNumber() {
		return chargeNumber;
	}

	public String getCreationEmpName() {
		return creationEmpName;
	}

	public int getCreationEmpNumber() {
		return creationEmpNumber;
	}

	public Date getCreationTimestamp() {
		return creationTimestamp;
	}

	/**
	 * Returns 0 when the customer was never set.
	 */
	public long getCustomerID() {
		return customerID;
	}

	public String getDeliveryBUCode() {
		return deliveryBUCode;
	}

	public String getDeliveryBUDesc() {
		return deliveryBUDesc;
	}

	public String getDeliveryEmpName() {
		return deliveryEmpName;
	}

	public int getDeliveryEmpNumber() {
		return deliveryEmpNumber;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public String getDeliveryPointDesc() {
		return deliveryPointDesc;
	}

	public Date getDeliveryTimestamp() {
		return deliveryTimestamp;
	}

	public String getDistributionPointDepartmentCustomerName() {
		return distributionPointDepartmentCustomerName;
	}

	public int getDistributionPointDepartmentCustomerNumber() {
		return distributionPointDepartmentCustomerNumber;
	}

	public String getDistributionPointDepartmentDesc() {
		return distributionPointDepartmentDesc;
	}

	public int getDistributionPointDepartmentNumber() {
		return distributionPointDepartmentNumber;
	}

	public String getDistributionPointDesc() {
		return distributionPointDesc;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public int getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public String getFinishingMethodColor() {
		return finishingMethodColor;
	}

	public String getFinishingMethodDesc() {
		return finishingMethodDesc;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public String getLabelLayoutCode() {
		return labelLayoutCode;
	}

	public String getLabelLayoutDesc() {
		return labelLayoutDesc;
	}

	public String getLoadEmpName() {
		return loadEmpName;
	}

	public int getLoadEmpNumber() {
		return loadEmpNumber;
	}

	public Date getLoadTimestamp() {
		return loadTimestamp;
	}

	public Date getPackingNoteDeliveryDate() {
		return packingNoteDeliveryDate;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public int getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public long getProductID() {
		return productID;
	}

	public String getRecallEmpName() {
		return recallEmpName;
	}

	public int getRecallEmpNumber() {
		return recallEmpNumber;
	}

	public String getRecallReasonCode() {
		return recallReasonCode;
	}

	public String getRecallReasonCodeDesc() {
		return recallReasonCodeDesc;
	}

	public Date getRecallTimestamp() {
		return recallTimestamp;
	}

	public String getRejectReasonCode() {
		return rejectReasonCode;
	}

	public String getRejectReasonCodeDesc() {
		return rejectReasonCodeDesc;
	}

	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}

	public String getSizeDefinitionDesc() {
		return sizeDefinitionDesc;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getStayCode() {
		return stayCode;
	}

	public String getStayDesc() {
		return stayDesc;
	}

	/**
	 * Returns whatever int was last set, and 0 by default.
	 */
	public int getSterile() {
		return sterile;
	}

	public String getSterilizationEmpName() {
		return sterilizationEmpName;
	}

	public int getSterilizationEmpNumber() {
		return sterilizationEmpNumber;
	}

	public Date getSterilizationTimestamp() {
		return sterilizationTimestamp;
	}

	public String getSterilizerCode() {
		return sterilizerCode;
	}

	public String getSterilizerDesc() {
		return sterilizerDesc;
	}

	public Date getStockExpirationDate() {
		return stockExpirationDate;
	}

	public String getTreatmentTypeCode() {
		return treatmentTypeCode;
	}

	public String getTreatmentTypeDesc() {
		return treatmentTypeDesc;
	}

	/**
	 * Setters assign without validation. Null, empty or negative values are stored as given, and
	 * the last call wins.
	 */
	public void setAssembleEmpName(String assembleEmpName) {
		this.assembleEmpName = assembleEmpName;
	}

	public void setAssembleEmpNumber(int assembleEmpNumber) {
		this.assembleEmpNumber = assembleEmpNumber;
	}

	public void setAssembleTimestamp(Date assembleTimestamp) {
		this.assembleTimestamp = assembleTimestamp;
	}

	/**
	 * This is named with lower-case "u", unlike getBUCode. Renaming either one changes the bean
	 * property name seen by reflection.
	 */
	public void setBuCode(String buCode) {
		this.buCode = buCode;
	}

	public void setBuDesc(String buDesc) {
		this.buDesc = buDesc;
	}

	public void setCancelEmpName(String cancelEmpName) {
		this.cancelEmpName = cancelEmpName;
	}

	public void setCancelEmpNumber(int cancelEmpNumber) {
		this.cancelEmpNumber = cancelEmpNumber;
	}

	public void setCancelReasonCode(String cancelReasonCode) {
		this.cancelReasonCode = cancelReasonCode;
	}

	public void setCancelReasonCodeDesc(String cancelReasonCodeDesc) {
		this.cancelReasonCodeDesc = cancelReasonCodeDesc;
	}

	public void setCancelTimestamp(Date cancelTimestamp) {
		this.cancelTimestamp = cancelTimestamp;
	}

	public void setCartNumber(int cartNumber) {
		this.cartNumber = cartNumber;
	}

	public void setCartPrimaryID(String cartPrimaryID) {
		this.cartPrimaryID = cartPrimaryID;
	}

	public void setCartTypeCode(String cartTypeCode) {
		this.cartTypeCode = cartTypeCode;
	}

	public void setCartTypeDesc(String cartTypeDesc) {
		this.cartTypeDesc = cartTypeDesc;
	}

	public void setChargeNumber(String chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	public void setCreationEmpName(String creationEmpName) {
		this.creationEmpName = creationEmpName;
	}

	public void setCreationEmpNumber(int creationEmpNumber) {
		this.creationEmpNumber = creationEmpNumber;
	}

	/**
	 * Stores the caller's Date instance itself, so a later change to it shows up in
	 * getCreationTimestamp.
	 */
	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDeliveryBUCode(String deliveryBUCode) {
		this.deliveryBUCode = deliveryBUCode;
	}

	public void setDeliveryBUDesc(String deliveryBUDesc) {
		this.deliveryBUDesc = deliveryBUDesc;
	}

	public void setDeliveryEmpName(String deliveryEmpName) {
		this.deliveryEmpName = deliveryEmpName;
	}

	public void setDeliveryEmpNumber(int deliveryEmpNumber) {
		this.deliveryEmpNumber = deliveryEmpNumber;
	}

	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}

	public void setDeliveryPointDesc(String deliveryPointDesc) {
		this.deliveryPointDesc = deliveryPointDesc;
	}

	public void setDeliveryTimestamp(Date deliveryTimestamp) {
		this.deliveryTimestamp = deliveryTimestamp;
	}

	public void setDistributionPointDepartmentCustomerName(String distributionPointDepartmentCustomerName) {
		this.distributionPointDepartmentCustomerName = distributionPointDepartmentCustomerName;
	}

	public void setDistributionPointDepartmentCustomerNumber(int distributionPointDepartmentCustomerNumber) {
		this.distributionPointDepartmentCustomerNumber = distributionPointDepartmentCustomerNumber;
	}

	public void setDistributionPointDepartmentDesc(String distributionPointDepartmentDesc) {
		this.distributionPointDepartmentDesc = distributionPointDepartmentDesc;
	}

	public void setDistributionPointDepartmentNumber(int distributionPointDepartmentNumber) {
		this.distributionPointDepartmentNumber = distributionPointDepartmentNumber;
	}

	public void setDistributionPointDesc(String distributionPointDesc) {
		this.distributionPointDesc = distributionPointDesc;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public void setDistributionPointNumber(int distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public void setFinishingMethodColor(String finishingMethodColor) {
		this.finishingMethodColor = finishingMethodColor;
	}

	public void setFinishingMethodDesc(String finishingMethodDesc) {
		this.finishingMethodDesc = finishingMethodDesc;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setLabelLayoutCode(String labelLayoutCode) {
		this.labelLayoutCode = labelLayoutCode;
	}

	public void setLabelLayoutDesc(String labelLayoutDesc) {
		this.labelLayoutDesc = labelLayoutDesc;
	}

	public void setLoadEmpName(String loadEmpName) {
		this.loadEmpName = loadEmpName;
	}

	public void setLoadEmpNumber(int loadEmpNumber) {
		this.loadEmpNumber = loadEmpNumber;
	}

	public void setLoadTimestamp(Date loadTimestamp) {
		this.loadTimestamp = loadTimestamp;
	}

	public void setPackingNoteDeliveryDate(Date packingNoteDeliveryDate) {
		this.packingNoteDeliveryDate = packingNoteDeliveryDate;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public void setPackingNoteNumber(int packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setRecallEmpName(String recallEmpName) {
		this.recallEmpName = recallEmpName;
	}

	public void setRecallEmpNumber(int recallEmpNumber) {
		this.recallEmpNumber = recallEmpNumber;
	}

	public void setRecallReasonCode(String recallReasonCode) {
		this.recallReasonCode = recallReasonCode;
	}

	public void setRecallReasonCodeDesc(String recallReasonCodeDesc) {
		this.recallReasonCodeDesc = recallReasonCodeDesc;
	}

	public void setRecallTimestamp(Date recallTimestamp) {
		this.recallTimestamp = recallTimestamp;
	}

	public void setRejectReasonCode(String rejectReasonCode) {
		this.rejectReasonCode = rejectReasonCode;
	}

	public void setRejectReasonCodeDesc(String rejectReasonCodeDesc) {
		this.rejectReasonCodeDesc = rejectReasonCodeDesc;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public void setSizeDefinitionDesc(String sizeDefinitionDesc) {
		this.sizeDefinitionDesc = sizeDefinitionDesc;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public void setStayCode(String stayCode) {
		this.stayCode = stayCode;
	}

	public void setStayDesc(String stayDesc) {
		this.stayDesc = stayDesc;
	}

	/**
	 * Any int is accepted, including negative values.
	 */
	public void setSterile(int sterile) {
		this.sterile = sterile;
	}

	public void setSterilizationEmpName(String sterilizationEmpName) {
		this.sterilizationEmpName = sterilizationEmpName;
	}

	public void setSterilizationEmpNumber(int sterilizationEmpNumber) {
		this.sterilizationEmpNumber = sterilizationEmpNumber;
	}

	public void setSterilizationTimestamp(Date sterilizationTimestamp) {
		this.sterilizationTimestamp = sterilizationTimestamp;
	}

	public void setSterilizerCode(String sterilizerCode) {
		this.sterilizerCode = sterilizerCode;
	}

	public void setSterilizerDesc(String sterilizerDesc) {
		this.sterilizerDesc = sterilizerDesc;
	}

	public void setStockExpirationDate(Date stockExpirationDate) {
		this.stockExpirationDate = stockExpirationDate;
	}

	public void setTreatmentTypeCode(String treatmentTypeCode) {
		this.treatmentTypeCode = treatmentTypeCode;
	}

	public void setTreatmentTypeDesc(String treatmentTypeDesc) {
		this.treatmentTypeDesc = treatmentTypeDesc;
	}
}
