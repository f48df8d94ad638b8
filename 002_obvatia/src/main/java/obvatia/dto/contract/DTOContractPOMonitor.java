/*
 * A purchase order monitor row for a contract, used through IPOChild. It holds the business unit
 * and the contract's code and description. It also holds the purchase order number, start and
 * expiration dates and value, and the invoiced amount with its percentage and the percentage
 * remaining. Warning limits in days and percent, estimated weeks remaining and a close action
 * complete it. Only systemUserID is set at construction, and every other value is written through
 * its setter. The dates are stored as java.sql.Date copies, while the timestamp and business unit
 * are kept as the references given. A single-character dbFlag travels with the row and starts as a
 * space.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.IPOChild;
import obvatia.bl.plant.BusinessUnit;

public class DTOContractPOMonitor implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character rather than the char default '\0', and only setDbFlag changes
	 * it.
	 */
	private char dbFlag = ' ';

	private BusinessUnit businessUnit;
	private int closeAction;
	private String contractCode;
	private String contractDescription;
	private int estimatedWeeksRemaining;
	/**
	 * Both dates are java.sql.Date; their setters take any java.util.Date and copy its millis.
	 */
	private Date expirationDate;
	/**
	 * The number of decimals for invoice amounts, stored next to the amounts; the amounts
	 * themselves are not rounded here.
	 */
	private int invoiceAmountDecimals;
	private double invoicedAmount;
	private double maxPercentage;
	private double percInvoicedAmount;
	private double percentageRemaining;
	private boolean productPO;
	private String purchaseOrderNumber;
	private boolean singleCustomerPO;
	private Date startDate;
	private long systemUserID;
	private Timestamp timestamp;
	private double value;
	private int warnDays;
	private double warnPercentage;

	/**
	 * Only the system user ID is set; all other numbers start at 0, flags at false and references
	 * at null.
	 */
	public DTOContractPOMonitor(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getCloseAction() {
		return closeAction;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public String getContractDescription() {
		return contractDescription;
	}

	public void setContractDescription(String contractDescription) {
		this.contractDescription = contractDescription;
	}

	public int getEstimatedWeeksRemaining() {
		return estimatedWeeksRemaining;
	}

	public void setEstimatedWeeksRemaining(int estimatedWeeksRemaining) {
		this.estimatedWeeksRemaining = estimatedWeeksRemaining;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Builds a new java.sql.Date from the argument's epoch millis, and null stays null. Later
	 * changes to the caller's Date therefore do not affect this row.
	 */
	public void setExpirationDate(java.util.Date expirationDate) {
		this.expirationDate = expirationDate == null ? null : new Date(expirationDate.getTime());
	}

	public int getInvoiceAmountDecimals() {
		return invoiceAmountDecimals;
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}

	public double getInvoicedAmount() {
		return invoicedAmount;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public double getMaxPercentage() {
		return maxPercentage;
	}

	public void setMaxPercentage(double maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public double getPercInvoicedAmount() {
		return percInvoicedAmount;
	}

	public void setPercInvoicedAmount(double percInvoicedAmount) {
		this.percInvoicedAmount = percInvoicedAmount;
	}

	public double getPercentageRemaining() {
		return percentageRemaining;
	}

	public void setPercentageRemaining(double percentageRemaining) {
		this.percentageRemaining = percentageRemaining;
	}

	public boolean isProductPO() {
		return productPO;
	}

	public void setProductPO(boolean productPO) {
		this.productPO = productPO;
	}

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public boolean isSingleCustomerPO() {
		return singleCustomerPO;
	}

	public void setSingleCustomerPO(boolean singleCustomerPO) {
		this.singleCustomerPO = singleCustomerPO;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Converts like setExpirationDate: null stays null, and otherwise the millis are copied into a
	 * new java.sql.Date.
	 */
	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getWarnDays() {
		return warnDays;
	}

	public void setWarnDays(int warnDays) {
		this.warnDays = warnDays;
	}

	public double getWarnPercentage() {
		return warnPercentage;
	}

	public void setWarnPercentage(double warnPercentage) {
		this.warnPercentage = warnPercentage;
	}

	/**
	 * Returns the space set at creation until setDbFlag is called.
	 */
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
