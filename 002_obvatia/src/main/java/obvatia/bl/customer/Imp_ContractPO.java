package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;

/**
 * Imp_Contract PO of the customer domain, as its callers use it.
 */
public class Imp_ContractPO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String businessUnitCode;
	private Object closeAction;
	private String contractCode;
	private String customerLegacyCode;
	private Object customerNumber;
	private Date expirationDate;
	private String finishingMethodCode;
	private Object lineNumber;
	private Object lineType;
	private boolean manualPO;
	private int maxPercentage;
	private String message;
	private Object poNumber;
	private int price;
	private Object processingTimestmap;
	private String productCode;
	private int quantity;
	private String sizeCode;
	private Date startDate;
	private Status status;
	private int value;
	private int warnLevel;
	private int wearerNumber;

	public Imp_ContractPO() {
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public Object getCloseAction() {
		return closeAction;
	}

	public String getContractCode() {
		return contractCode;
	}

	public String getCustomerLegacyCode() {
		return customerLegacyCode;
	}

	public Object getCustomerNumber() {
		return customerNumber;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(java.util.Date expirationDate) {
		this.expirationDate = expirationDate == null ? null : new Date(expirationDate.getTime());
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public Object getLineNumber() {
		return lineNumber;
	}

	public Object getLineType() {
		return lineType;
	}

	public boolean isManualPO() {
		return manualPO;
	}

	public int getMaxPercentage() {
		return maxPercentage;
	}

	public void setMaxPercentage(int maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public String getMessage() {
		return message;
	}

	public Object getPoNumber() {
		return poNumber;
	}

	public int getPrice() {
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

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public Status getStatus() {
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
}
