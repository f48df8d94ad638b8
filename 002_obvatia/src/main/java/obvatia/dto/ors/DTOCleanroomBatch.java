/*
 * Cleanroom batch record built on PersistentObject. It holds batch number, quantity, weight,
 * status and cart, plus a date and a user or employee name for stages such as creation, washing,
 * drying, folding, completion, leaving the cleanroom, closing, cancelling and rejecting. It also
 * carries machine and compartment, washing process, plant department and batch card data, and
 * lists of container numbers, delivery dates and route numbers. The key goes to the superclass
 * through the constructor, and every other value is set one by one afterwards.
 */
package obvatia.dto.ors;

import java.util.Date;
import java.util.List;
import obvatia.bl.PersistentObject;

public class DTOCleanroomBatch extends PersistentObject {

	/**
	 * This subclass declares its own value of 1 for its serialized form, separate from any value
	 * in PersistentObject.
	 */
	private static final long serialVersionUID = 1L;

	private long batchCardEmployeeID;
	private String batchCardEmployeeName;
	/**
	 * java.util.Date is mutable, and every date here is stored and returned as the same object.
	 * Changing a Date after passing it in, or after getting it back, changes this batch too.
	 */
	private Date batchCardPrintedDate;
	private String batchCart;
	private long batchNumber;
	private long batchQuantity;
	/**
	 * An int code whose values this class neither defines nor checks; it is 0 until set.
	 */
	private int batchStatus;
	/**
	 * A double, so weights are binary fractions; for example, 0.1 + 0.2 is held as
	 * 0.30000000000000004, which matters when comparing or summing weights.
	 */
	private double batchWeight;
	/**
	 * Each stage has a Date and a separate user or employee string. They are set independently, so
	 * one can be present without the other, and nothing keeps them in step.
	 */
	private Date cancelledDate;
	private String cancelledEmployee;
	/**
	 * It is 0 until set, and the class does not link it to batchNumber or require the two to
	 * differ.
	 */
	private long clonedBatchNumber;
	private Date closedDate;
	private String closedUser;
	private Date completionDate;
	private String completionUser;
	private Date creationDate;
	private String creationUserName;
	/**
	 * The three lists are null until set and are stored and returned without copying. Adding to a
	 * list obtained from a getter changes this batch, and callers must handle null.
	 */
	private List<String> customerContainerNumberList;
	/**
	 * A list of java.sql.Date, while the single dates are java.util.Date. The full name separates
	 * the two because only java.util.Date is imported.
	 */
	private List<java.sql.Date> deliveryDateList;
	private Date dryingDate;
	private String dryingUser;
	private Date foldingDate;
	private String foldingUser;
	private long internalBatchCardID;
	private long internalBatchCardNumber;
	/**
	 * Holds a workstation description as text rather than a key.
	 */
	private String lastUpdatedWorkstationDesc;
	/**
	 * The machine is held by code, and the compartment by both code and ID. The class does not
	 * check that the compartment code and ID match.
	 */
	private String machineCode;
	private String machineCompartmentCode;
	private long machineCompartmentID;
	private Date minSterilizationDate;
	private Date outOfCleanroomDate;
	private String outOfCleanroomUser;
	/**
	 * The plant department is held as a code and a description, with no ID field.
	 */
	private String plantDepartmentCode;
	private String plantDepartmentDescription;
	private Date rejectedDate;
	private String rejectedEmployee;
	/**
	 * Holds the reason as free text rather than as a reason key.
	 */
	private String rejectedReasonDescription;
	private String remark;
	private boolean repairBatch;
	/**
	 * Integer elements, so the list may hold null entries, which throw NullPointerException when
	 * unboxed to int.
	 */
	private List<Integer> routeNumberList;
	private Date washingDate;
	private String washingProcessDescription;
	/**
	 * An int duration with no unit fixed by the class. It is set separately from washingProcessID
	 * and is not derived from it.
	 */
	private int washingProcessDuration;
	private long washingProcessID;
	private String washingUser;

	/**
	 * Only the key is passed on to PersistentObject; every field declared here starts at 0, false
	 * or null.
	 */
	public DTOCleanroomBatch(long id) {
		super(id);
	}

	public void setBatchCardEmployeeID(long batchCardEmployeeID) {
		this.batchCardEmployeeID = batchCardEmployeeID;
	}

	public void setBatchCardEmployeeName(String batchCardEmployeeName) {
		this.batchCardEmployeeName = batchCardEmployeeName;
	}

	public void setBatchCardPrintedDate(Date batchCardPrintedDate) {
		this.batchCardPrintedDate = batchCardPrintedDate;
	}

	public String getBatchCart() {
		return batchCart;
	}

	public void setBatchCart(String batchCart) {
		this.batchCart = batchCart;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public long getBatchQuantity() {
		return batchQuantity;
	}

	public void setBatchQuantity(long batchQuantity) {
		this.batchQuantity = batchQuantity;
	}

	public int getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	}

	public double getBatchWeight() {
		return batchWeight;
	}

	public void setBatchWeight(double batchWeight) {
		this.batchWeight = batchWeight;
	}

	public Date getCancelledDate() {
		return cancelledDate;
	}

	public void setCancelledDate(Date cancelledDate) {
		this.cancelledDate = cancelledDate;
	}

	public String getCancelledEmployee() {
		return cancelledEmployee;
	}

	public void setCancelledEmployee(String cancelledEmployee) {
		this.cancelledEmployee = cancelledEmployee;
	}

	public long getClonedBatchNumber() {
		return clonedBatchNumber;
	}

	public void setClonedBatchNumber(long clonedBatchNumber) {
		this.clonedBatchNumber = clonedBatchNumber;
	}

	public Date getClosedDate() {
		return closedDate;
	}

	public void setClosedDate(Date closedDate) {
		this.closedDate = closedDate;
	}

	public String getClosedUser() {
		return closedUser;
	}

	public void setClosedUser(String closedUser) {
		this.closedUser = closedUser;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public String getCompletionUser() {
		return completionUser;
	}

	public void setCompletionUser(String completionUser) {
		this.completionUser = completionUser;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getCreationUserName() {
		return creationUserName;
	}

	public void setCreationUserName(String creationUserName) {
		this.creationUserName = creationUserName;
	}

	public List<String> getCustomerContainerNumberList() {
		return customerContainerNumberList;
	}

	/**
	 * Keeps the caller's list, so later edits made through that list show up here.
	 */
	public void setCustomerContainerNumberList(List<String> customerContainerNumberList) {
		this.customerContainerNumberList = customerContainerNumberList;
	}

	public List<java.sql.Date> getDeliveryDateList() {
		return deliveryDateList;
	}

	public void setDeliveryDateList(List<java.sql.Date> deliveryDateList) {
		this.deliveryDateList = deliveryDateList;
	}

	public Date getDryingDate() {
		return dryingDate;
	}

	public void setDryingDate(Date dryingDate) {
		this.dryingDate = dryingDate;
	}

	public String getDryingUser() {
		return dryingUser;
	}

	public void setDryingUser(String dryingUser) {
		this.dryingUser = dryingUser;
	}

	public Date getFoldingDate() {
		return foldingDate;
	}

	public void setFoldingDate(Date foldingDate) {
		this.foldingDate = foldingDate;
	}

	public String getFoldingUser() {
		return foldingUser;
	}

	public void setFoldingUser(String foldingUser) {
		this.foldingUser = foldingUser;
	}

	public long getInternalBatchCardID() {
		return internalBatchCardID;
	}

	public void setInternalBatchCardID(long internalBatchCardID) {
		this.internalBatchCardID = internalBatchCardID;
	}

	public void setInternalBatchCardNumber(long internalBatchCardNumber) {
		this.internalBatchCardNumber = internalBatchCardNumber;
	}

	public String getLastUpdatedWorkstationDesc() {
		return lastUpdatedWorkstationDesc;
	}

	public void setLastUpdatedWorkstationDesc(String lastUpdatedWorkstationDesc) {
		this.lastUpdatedWorkstationDesc = lastUpdatedWorkstationDesc;
	}

	public String getMachineCode() {
		return machineCode;
	}

	public void setMachineCode(String machineCode) {
		this.machineCode = machineCode;
	}

	public String getMachineCompartmentCode() {
		return machineCompartmentCode;
	}

	public void setMachineCompartmentCode(String machineCompartmentCode) {
		this.machineCompartmentCode = machineCompartmentCode;
	}

	public long getMachineCompartmentID() {
		return machineCompartmentID;
	}

	public void setMachineCompartmentID(long machineCompartmentID) {
		this.machineCompartmentID = machineCompartmentID;
	}

	public Date getMinSterilizationDate() {
		return minSterilizationDate;
	}

	public void setMinSterilizationDate(Date minSterilizationDate) {
		this.minSterilizationDate = minSterilizationDate;
	}

	public Date getOutOfCleanroomDate() {
		return outOfCleanroomDate;
	}

	public void setOutOfCleanroomDate(Date outOfCleanroomDate) {
		this.outOfCleanroomDate = outOfCleanroomDate;
	}

	public String getOutOfCleanroomUser() {
		return outOfCleanroomUser;
	}

	public void setOutOfCleanroomUser(String outOfCleanroomUser) {
		this.outOfCleanroomUser = outOfCleanroomUser;
	}

	public String getPlantDepartmentCode() {
		return plantDepartmentCode;
	}

	public void setPlantDepartmentCode(String plantDepartmentCode) {
		this.plantDepartmentCode = plantDepartmentCode;
	}

	public void setPlantDepartmentDescription(String plantDepartmentDescription) {
		this.plantDepartmentDescription = plantDepartmentDescription;
	}

	public Date getRejectedDate() {
		return rejectedDate;
	}

	public void setRejectedDate(Date rejectedDate) {
		this.rejectedDate = rejectedDate;
	}

	public String getRejectedEmployee() {
		return rejectedEmployee;
	}

	public void setRejectedEmployee(String rejectedEmployee) {
		this.rejectedEmployee = rejectedEmployee;
	}

	public String getRejectedReasonDescription() {
		return rejectedReasonDescription;
	}

	public void setRejectedReasonDescription(String rejectedReasonDescription) {
		this.rejectedReasonDescription = rejectedReasonDescription;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isRepairBatch() {
		return repairBatch;
	}

	public void setRepairBatch(boolean repairBatch) {
		this.repairBatch = repairBatch;
	}

	public List<Integer> getRouteNumberList() {
		return routeNumberList;
	}

	public void setRouteNumberList(List<Integer> routeNumberList) {
		this.routeNumberList = routeNumberList;
	}

	public Date getWashingDate() {
		return washingDate;
	}

	public void setWashingDate(Date washingDate) {
		this.washingDate = washingDate;
	}

	public void setWashingProcessDescription(String washingProcessDescription) {
		this.washingProcessDescription = washingProcessDescription;
	}

	public int getWashingProcessDuration() {
		return washingProcessDuration;
	}

	public void setWashingProcessDuration(int washingProcessDuration) {
		this.washingProcessDuration = washingProcessDuration;
	}

	public long getWashingProcessID() {
		return washingProcessID;
	}

	public void setWashingProcessID(long washingProcessID) {
		this.washingProcessID = washingProcessID;
	}

	public String getWashingUser() {
		return washingUser;
	}

	public void setWashingUser(String washingUser) {
		this.washingUser = washingUser;
	}
}
