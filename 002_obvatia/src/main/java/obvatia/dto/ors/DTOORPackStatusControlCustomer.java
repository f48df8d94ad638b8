/*
 * Holds one customer row of an OR pack status overview. It carries customer, chain and ranking,
 * department, distribution and consumption points, packing note, processing business unit,
 * delivery and production dates, ordered, assembled and delivered quantities, and a remark.
 * Setters store values as given. getProductionDate is the one getter that converts, handing out a
 * fresh java.sql.Date copy on every call.
 */
package obvatia.dto.ors;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.customer.CustomerRanking;

public class DTOORPackStatusControlCustomer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The quantities are long, and no setter checks them for sign or range.
	 */
	private long assembledQty;
	private String chainCode;
	private String chainDescription;
	private String consumptionPointDescription;
	private long customerID;
	private String customerName;
	/**
	 * customerNumber, departmentNumber, distributionPointNumber and noteNumber are Object-typed,
	 * so callers must cast them, and each is null on a new instance.
	 */
	private Object customerNumber;
	/**
	 * Holds the CustomerRanking reference passed to setCustomerRanking; this class does no lookup
	 * or check on it.
	 */
	private CustomerRanking customerRanking;
	private long deliveredAmount;
	private Date deliveryDate;
	private String departmentDescription;
	private long departmentID;
	private Object departmentNumber;
	private long distributionPointID;
	private Object distributionPointNumber;
	private Object noteNumber;
	private long packingNoteID;
	private String processingBusinessUnitCode;
	private String processingBusinessUnitDesc;
	/**
	 * Stored as java.util.Date, while its getter returns java.sql.Date.
	 */
	private Date productionDate;
	private long qtyOrdered;
	private String remark;

	public DTOORPackStatusControlCustomer() {
	}

	public long getAssembledQty() {
		return assembledQty;
	}

	public String getChainCode() {
		return chainCode;
	}

	public String getChainDescription() {
		return chainDescription;
	}

	public String getConsumptionPointDescription() {
		return consumptionPointDescription;
	}

	public long getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public Object getCustomerNumber() {
		return customerNumber;
	}

	public CustomerRanking getCustomerRanking() {
		return customerRanking;
	}

	public long getDeliveredAmount() {
		return deliveredAmount;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public Object getDepartmentNumber() {
		return departmentNumber;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public Object getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public Object getNoteNumber() {
		return noteNumber;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public String getProcessingBusinessUnitCode() {
		return processingBusinessUnitCode;
	}

	public String getProcessingBusinessUnitDesc() {
		return processingBusinessUnitDesc;
	}

	/**
	 * Builds a new java.sql.Date from the stored millisecond value on each call, so a caller that
	 * changes the returned object does not change this field. Two calls return different objects
	 * holding the same time, and a null field gives null. For example, a stored Date of 86,400,000
	 * ms returns a java.sql.Date of 86,400,000 ms.
	 */
	public java.sql.Date getProductionDate() {
		return productionDate == null ? null : new java.sql.Date(productionDate.getTime());
	}

	/**
	 * Keeps the caller's Date reference without copying, so a later change to that object shows
	 * through the next getProductionDate call.
	 */
	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}

	public long getQtyOrdered() {
		return qtyOrdered;
	}

	public void setQtyOrdered(long qtyOrdered) {
		this.qtyOrdered = qtyOrdered;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setAssembledQty(long assembledQty) {
		this.assembledQty = assembledQty;
	}

	public void setChainCode(String chainCode) {
		this.chainCode = chainCode;
	}

	public void setChainDescription(String chainDescription) {
		this.chainDescription = chainDescription;
	}

	public void setConsumptionPointDescription(String consumptionPointDescription) {
		this.consumptionPointDescription = consumptionPointDescription;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerNumber(Object customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerRanking(CustomerRanking customerRanking) {
		this.customerRanking = customerRanking;
	}

	public void setDeliveredAmount(long deliveredAmount) {
		this.deliveredAmount = deliveredAmount;
	}

	/**
	 * deliveryDate is stored and returned by reference with no conversion, unlike productionDate's
	 * getter.
	 */
	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

	public void setDepartmentNumber(Object departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public void setDistributionPointNumber(Object distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public void setNoteNumber(Object noteNumber) {
		this.noteNumber = noteNumber;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public void setProcessingBusinessUnitCode(String processingBusinessUnitCode) {
		this.processingBusinessUnitCode = processingBusinessUnitCode;
	}

	public void setProcessingBusinessUnitDesc(String processingBusinessUnitDesc) {
		this.processingBusinessUnitDesc = processingBusinessUnitDesc;
	}
}
