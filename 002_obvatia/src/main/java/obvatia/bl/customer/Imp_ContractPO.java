/*
 * Holds one contract line as a mutable persistent object: customer, product, size and finishing
 * method codes, PO number, price, quantity, dates and processing outcome fields. Callers fill it
 * through setters and read it back through getters. Only the two date setters transform their
 * input: each converts any java.util.Date into a java.sql.Date.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class Imp_ContractPO extends PersistentObject {

	/**
	 * Kept fixed so serialized instances stay readable after compatible edits; changing it makes
	 * earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String businessUnitCode;
	private int closeAction;
	private String contractCode;
	private String customerLegacyCode;
	private long customerNumber;
	private Date expirationDate;
	private String finishingMethodCode;
	private int lineNumber;
	private int lineType;
	private boolean manualPO;
	private int maxPercentage;
	private String message;
	private String poNumber;
	private double price;
	/**
	 * Typed as Object, so the setter accepts any value and readers must cast what the getter
	 * returns.
	 */
	private Object processingTimestmap;
	private String productCode;
	private int quantity;
	private String sizeCode;
	private Date startDate;
	/** 0 new, 1 imported, -1 intermediate record processed, any other value an error */
	private int status;
	private int value;
	private int warnLevel;
	private int wearerNumber;

	/**
	 * Leaves every field at its Java default: numbers 0, strings and dates null, and manualPO
	 * false, so a fresh record starts with status 0.
	 */
	public Imp_ContractPO() {
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public int getCloseAction() {
		return closeAction;
	}

	public String getContractCode() {
		return contractCode;
	}

	public String getCustomerLegacyCode() {
		return customerLegacyCode;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Copies the caller's millisecond value into a new java.sql.Date, so later changes to the
	 * passed object do not reach this record; null clears the field instead.
	 */
	public void setExpirationDate(java.util.Date expirationDate) {
		this.expirationDate = expirationDate == null ? null : new Date(expirationDate.getTime());
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getLineType() {
		return lineType;
	}

	public boolean isManualPO() {
		return manualPO;
	}

	public int getMaxPercentage() {
		return maxPercentage;
	}

	/**
	 * No range check: any int, including values above 100 or below 0, is stored as given.
	 */
	public void setMaxPercentage(int maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public String getMessage() {
		return message;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public double getPrice() {
		return price;
	}

	public Object getProcessingTimestmap() {
		return processingTimestmap;
	}

	public String getProductCode() {
		return productCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Same conversion as the expiration date: null clears the field, and any other value is copied
	 * by its millisecond value.
	 */
	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public int getStatus() {
		return status;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getWarnLevel() {
		return warnLevel;
	}

	public void setWarnLevel(int warnLevel) {
		this.warnLevel = warnLevel;
	}

	public int getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(int wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public void setCustomerLegacyCode(String customerLegacyCode) {
		this.customerLegacyCode = customerLegacyCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public void setManualPO(boolean manualPO) {
		this.manualPO = manualPO;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setLineType(int lineType) {
		this.lineType = lineType;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	/**
	 * Stored as a double, so fractional amounts are kept with binary floating-point rounding.
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setProcessingTimestmap(Object processingTimestmap) {
		this.processingTimestmap = processingTimestmap;
	}

	/**
	 * Stored as given, without validation.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
